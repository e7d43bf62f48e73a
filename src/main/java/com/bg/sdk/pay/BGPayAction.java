package com.bg.sdk.pay;

import com.bg.sdk.common.BGSDKListener;
import com.bg.sdk.common.http.BGHttp;
import com.bg.sdk.common.http.BGUrl;

public class BGPayAction {
    /**
     * Asks the server's pay switch for this order; the listener gets the BGPayConfig JSON as data.
     */
    public static void enjoyGame(BGOrderInfo orderInfo, BGSDKListener listener) {
        BGHttp.post(BGUrl.BG_URL_PAY_SWH, orderInfo.toParams(), false, listener);
    }
}
