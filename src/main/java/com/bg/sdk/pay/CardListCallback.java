/*
 * Handles the reply to the card-list request that BGPayManager posts on its own pay path. It reads
 * the token balance and voucher list into the shared BGPayConfig and applies the init model's
 * discount setting. It then either asks for red-packet state or opens the pay-way popup directly.
 */
package com.bg.sdk.pay;

import com.bg.sdk.common.BGGsonUtil;
import com.bg.sdk.common.BGSDKListener;
import com.bg.sdk.common.BGSession;
import com.bg.sdk.floatwin.BGFloatWinManager;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Internal callback
 */
class CardListCallback implements BGSDKListener {
    final BGPayManager manager;
    final BGPayConfig payConfig;
    final BGOrderInfo orderInfo;

    CardListCallback(BGPayManager manager, BGPayConfig payConfig, BGOrderInfo orderInfo) {
        this.manager = manager;
        this.payConfig = payConfig;
        this.orderInfo = orderInfo;
    }

    @Override
    public void onFinish(Map<String, Object> params, String ret) {
        // Zero balance and an empty list stay as defaults when the reply is not "200", so the
        // popup still opens, just without vouchers.
        int txb = 0;
        List<BGCard> cardList = new ArrayList<BGCard>();
        if (ret.equals("200")) {
            JSONObject jsonObject = (JSONObject) params.get("data");
            txb = jsonObject.optInt("txb");
            JSONArray vouchers = jsonObject.optJSONArray("vouchers");
            cardList = new BGGsonUtil().fromJson(
                    vouchers.toString(),
                    new TypeToken<List<BGCard>>() {
                    }.getType());
        } else {
            // 获取可用优惠券错误
        }

        payConfig.setTxb(txb);
        payConfig.setCardList(cardList);
        // The discount is applied only when is_discount equals 1; otherwise payConfig keeps
        // whatever discount state it already had.
        if(BGSession.getInitModel().getIs_discount() == 1) {
	    	payConfig.setIsDiscount(true);
	    	payConfig.setDiscountValue(BGSession.getInitModel().getDiscount());
	    }
        // 判断是否开启红包权限
        if (BGFloatWinManager.getInstance().isRedEnvelopeState()) {
            // 请求是否可以使用红包
            manager.requestRedState(orderInfo,payConfig);
        } else {
            // Without red-envelope permission the popup opens at once; with it, RedPacketCallback
            // opens the same popup after the red-packet check.
            manager.normalPopWin(orderInfo ,payConfig);
        }
    }
}
