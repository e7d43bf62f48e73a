/*
 * Holds the server's shortcut fields, filled by Gson and only read: id keys the shortcut and its
 * saved mark, name is the label, url the target, icon an optional image URL.
 */
package com.bg.sdk.common.shortcut.bean;

/** A home-screen shortcut sent by the server (Gson). */
public class BGShortcutModel {
    private String id;
    private String name;
    private String url;
    private String icon;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public String getIcon() {
        return icon;
    }
}
