/*
 * Resolves resource ids by name at run time through BGUtils.getIdByName and the session's
 * application context, each public method fixing the resource type so callers pass only the name.
 */
package com.bg.sdk.common.helper;

import com.bg.sdk.common.BGSession;
import com.bg.sdk.common.BGUtils;

/** Resource ids looked up by name in the app's package. */
public class BGUIHelper {

    /**
     * getIdByName takes the type before the name, the reverse of this helper's own parameter
     * order.
     */
    private static int id(String name, String type) {
        return BGUtils.getIdByName(BGSession.getApplicationContext(), type, name);
    }

    public static int layoutID(String name) {
        return id(name, "layout");
    }

    public static int ID(String name) {
        return id(name, "id");
    }

    public static int styleID(String name) {
        return id(name, "style");
    }

    public static int drawableID(String name) {
        return id(name, "drawable");
    }
}
