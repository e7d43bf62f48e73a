/*
 * Checks a saved order against the server's order-status endpoint. Once the server reports the
 * order paid, it drops the order from local storage through BGSPHelper. The single instance holds
 * no state, and all the work happens in the HTTP callback.
 */
package com.bg.sdk.pay;

import com.bg.sdk.common.BGLog;
import com.bg.sdk.common.BGSDKListener;
import com.bg.sdk.common.helper.BGParamsHelper;
import com.bg.sdk.common.helper.BGSPHelper;
import com.bg.sdk.common.http.BGHttp;
import com.bg.sdk.common.http.BGUrl;

import java.util.Map;

import org.json.JSONObject;

public class BGOrderManager {
    private static BGOrderManager instance = null;

    private BGOrderManager() {
    }

    /**
     * The instance is built on the first call and then reused; it has no fields, so callers share
     * only its behavior.
     */
    public static BGOrderManager getInstance() {
        if (instance == null) {
            instance = new BGOrderManager();
        }
        return instance;
    }

    /**
     * Asks the server for the order's status: a paid order (status 1) is dropped from the saved
     * orders, an unpaid one stays saved.
     */
    public void dealOrder(final String orderId) {
        Map<String, String> params = BGParamsHelper.deviceParams();
        params.put("order_id", orderId);
        BGHttp.post(BGUrl.BG_URL_ORDER_STATUS, params, false, new BGSDKListener() {
            @Override
            public void onFinish(Map<String, Object> map, String code) {
                // The cast expects BGHttp to put a JSONObject, or nothing, under "data". A missing
                // data object or any code other than "200" counts as unpaid, so the order stays
                // saved for a later check.
                JSONObject data = (JSONObject) map.get("data");
                if ("200".equals(code) && data != null && data.optInt("status") == 1) {
                    BGSPHelper.delOrder(orderId);
                    BGSPHelper.delOrderInfo(orderId);
                    BGLog.d("订单已支付：" + orderId);
                } else {
                    BGLog.d("订单未支付：" + orderId);
                }
            }
        });
    }
}
