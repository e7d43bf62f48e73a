/*
 * Wraps one shared Gson so that a parse failure logs the JSON and yields null instead of throwing.
 */
package com.bg.sdk.common;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/** Gson reading that answers null (and logs) on bad JSON. */
public class BGGsonUtil {
    private static final Gson GSON = new Gson();

    public <T> T fromJson(String json, Class<T> classOfT) {
        // The cast picks the Type overload, so both entry points share one try.
        return fromJson(json, (Type) classOfT);
    }

    public <T> T fromJson(String json, Type typeOfT) {
        try {
            return GSON.fromJson(json, typeOfT);
        } catch (Exception e) {
            BGLog.e("JSON解析失败：" + e + " " + json);
            return null;
        }
    }
}
