/*
 * Carries a finished call's result map and its code as a string.
 */
package com.bg.sdk.common;

import java.util.Map;

public interface BGSDKListener {
    void onFinish(Map<String, Object> params, String code);
}
