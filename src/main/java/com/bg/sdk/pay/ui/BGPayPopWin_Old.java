package com.bg.sdk.pay.ui;

import java.util.Map;

/**
 * The former pay-way window; only its listener type is still used.
 */
public class BGPayPopWin_Old {
    public interface BGPayWayListener {
        void payWay(String payWay, Map<String, String> cardInfo);
    }
}
