/*
 * Posts one action report made of the device parameters merged with the entity's fields. Any reply
 * other than "200" is logged with the data type and the server message, and nothing else happens.
 */
package com.bg.sdk.report;

import com.bg.sdk.common.BGLog;
import com.bg.sdk.common.BGSDKListener;
import com.bg.sdk.common.helper.BGParamsHelper;
import com.bg.sdk.common.http.BGHttp;
import com.bg.sdk.common.http.BGUrl;

import java.util.Map;

public class BGReportAction {

    /** Reports a user action; a failure is only logged. */
    public static void reportActionLog(final BGDataEntity entity) {
        Map<String, String> params = BGParamsHelper.deviceParams();
        // The entity's fields are added after the device params, so a key present in both takes
        // the entity's value.
        params.putAll(entity.toParams());
        BGHttp.post(BGUrl.BG_URL_REPORT_ACTION, params, false, new BGSDKListener() {
            @Override
            public void onFinish(Map<String, Object> result, String code) {
                if (!"200".equals(code)) {
                    BGLog.e("行为上报失败 data_type:" + entity.getDataType() + " " + result.get(BGHttp.MSG));
                }
            }
        });
    }
}
