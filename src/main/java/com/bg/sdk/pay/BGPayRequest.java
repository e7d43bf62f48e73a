package com.bg.sdk.pay;

import com.bg.sdk.common.BGLog;
import com.bg.sdk.common.BGSDKListener;
import com.bg.sdk.common.http.BGHttp;
import com.bg.sdk.common.http.BGUrl;
import com.bg.sdk.common.helper.BGSPHelper;
import com.bg.sdk.report.BGDataEntity;
import com.bg.sdk.report.BGReportAction;
import com.google.gson.Gson;

import java.util.Map;

import org.json.JSONObject;

public class BGPayRequest {
    /** Data type of the action report sent when a pay fails or is cancelled. */
    public static final int DATA_TYPE_PAY_FAIL = 31;

    /**
     * Creates the order on the server with the chosen pay way and voucher (cardInfo may be null).
     * A created order is saved until BGOrderManager finds it paid; H5PayCallback opens its page.
     */
    public static void requestOrderId(final BGOrderInfo orderInfo, Map<String, String> cardInfo) {
        Map<String, String> params = orderInfo.toParams();
        if (cardInfo != null) {
            params.putAll(cardInfo);
        }
        BGHttp.post(BGUrl.BG_URL_PAY_ORDER, params, true, new BGSDKListener() {
            @Override
            public void onFinish(Map<String, Object> map, String code) {
                if ("200".equals(code)) {
                    String orderId = ((JSONObject) map.get("data")).optString("order_id");
                    BGSPHelper.saveOrder(orderId, orderInfo.getMoney());
                    BGSPHelper.saveOrderInfo(orderId, new Gson().toJson(orderInfo));
                }
                new H5PayCallback(BGPayManager.getInstance()).onFinish(map, code);
            }
        });
    }

    /**
     * Tells the player the pay did not go through and reports it.
     */
    public static void callbackEventIfPayFailed() {
        BGLog.d("支付失败或取消");
        BGLog.toast("支付失败或已取消");
        BGReportAction.reportActionLog(BGDataEntity.create().setDataType(DATA_TYPE_PAY_FAIL));
    }
}
