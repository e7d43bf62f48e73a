package com.bg.sdk.pay;

import com.bg.sdk.pay.ui.BGPayPopWin;

import java.util.Map;

/**
 * A listener which responds to all event happended in popWin.
 * If user select a pay way, it will call performOrder() in BGPayManager;
 * If user close the popWin, it can cancel the payment.
 */
class PayWayPopWinListener implements BGPayPopWin.BGPayWayListener {
    final BGPayManager manager;
    final BGOrderInfo orderInfo;

    PayWayPopWinListener(BGPayManager manager, BGOrderInfo orderInfo) {
        this.manager = manager;
        this.orderInfo = orderInfo;
    }

    /**
     * Passes the choice straight on. A null payWay, sent on close, cancels the payment in
     * performOrder.
     */
    @Override
    public void payWay(String payWay, Map<String, String> cardInfo) {
        // pay way listener
        manager.performOrder(orderInfo, payWay, cardInfo);
    }
}
