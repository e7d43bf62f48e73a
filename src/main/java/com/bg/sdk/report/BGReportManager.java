/*
 * Sends a message and its level to the server's log endpoint over BGHttp. The single eagerly built
 * instance holds no state, and the caller's listener receives the reply.
 */
package com.bg.sdk.report;

import com.bg.sdk.common.BGSDKListener;
import com.bg.sdk.common.helper.BGParamsHelper;
import com.bg.sdk.common.http.BGHttp;
import com.bg.sdk.common.http.BGUrl;

import java.util.Map;

public class BGReportManager {
    private static final BGReportManager INSTANCE = new BGReportManager();

    public static BGReportManager getInstance() {
        return INSTANCE;
    }

    /** Sends a log line (msg, level) to the server's log. */
    public void reportLog(String msg, String level, BGSDKListener listener) {
        Map<String, String> params = BGParamsHelper.deviceParams();
        // msg and level are added after the device parameters, so they overwrite any device key
        // with the same name.
        params.put("msg", msg);
        params.put("level", level);
        BGHttp.post(BGUrl.BG_URL_LOG, params, false, listener);
    }
}
