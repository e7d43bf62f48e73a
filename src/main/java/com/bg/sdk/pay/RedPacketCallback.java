/*
 * Decides whether the red packet may pay for the current order and stores the result as red_flag
 * on BGPayConfig. The pay-way popup is opened in every case, including errors.
 */
package com.bg.sdk.pay;

import android.text.TextUtils;

import com.bg.sdk.common.BGSDKListener;

import java.util.Map;

import org.json.JSONObject;

/**
 * Internal callback
 */
class RedPacketCallback implements BGSDKListener {
    final BGPayManager manager;
    final BGOrderInfo orderInfo;
    final BGPayConfig payConfig;

    RedPacketCallback(BGPayManager manager, BGOrderInfo orderInfo, BGPayConfig payConfig) {
        this.manager = manager;
        this.orderInfo = orderInfo;
        this.payConfig = payConfig;
    }

    @Override
    public void onFinish(Map<String, Object> map, String ret) {
        if (ret.equals("200")) {
            JSONObject data = (JSONObject) map.get("data");
            String money_red = data.optString("red_packet_money");
            String canUseTodayMoney = data.optString("red_packet_today_can_use_money");
            String canUseLastMoney = data.optString("red_packet_limit_money");

            boolean redFlag = false;
            try {
                int price = orderInfo.getMoney();
                // The red packet must hold strictly more than the price: with money_red "50" and
                // price 30, 50 > 30 passes, and the flag then also needs price ≤ 20000 and price ≤
                // today's allowance.
                redFlag = Float.parseFloat(money_red) > price;
                if (redFlag) {
                    redFlag = (price <= 20000 && price <= Float.parseFloat(canUseTodayMoney));
                    // When red_packet_limit_money is non-empty, the flag becomes just price ≤ that
                    // limit, so with limit "10" and price 30 it ends false.
                    if(!TextUtils.isEmpty(canUseLastMoney)){
                        redFlag = price <= Float.parseFloat(canUseLastMoney);
                    }

                }
                payConfig.setRed_flag(redFlag);
                manager.normalPopWin(orderInfo,payConfig);
                return;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        manager.normalPopWin(orderInfo,payConfig);
    }
}
