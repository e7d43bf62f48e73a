/*
 * Gson target for a push-socket message: a numeric code, an action, a text message, a free-form
 * info map and a nested Data with content and url. Only action and info have setters, so code can
 * rewrite those two on a received message.
 */
package com.bg.sdk.common.websocket;

import java.util.HashMap;
import java.util.Map;

/**
 * A push-socket message (Gson).
 */
public class BGMessage {
    private int code;
    private String action;
    private String msg;
    private Map<String, Object> info;
    private Data data;

    public int getCode() {
        return code;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getMsg() {
        return msg;
    }

    public Map<String, Object> getInfo() {
        // A missing info gives a new empty map so callers read without null checks; entries put
        // into that map are not kept on the message.
        return info == null ? new HashMap<String, Object>() : info;
    }

    public void setInfo(Map<String, Object> info) {
        this.info = info;
    }

    public Data getData() {
        return data;
    }

    public static class Data {
        private String content;
        private String url;

        public String getContent() {
            return content;
        }

        public String getUrl() {
            return url;
        }
    }
}
