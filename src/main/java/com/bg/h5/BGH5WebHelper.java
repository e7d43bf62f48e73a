package com.bg.h5;

import android.webkit.WebView;

import com.bg.sdk.common.web.BGWebHelper;

public class BGH5WebHelper {
    // The SDK's web setup plus the game's JS bridge (ITXH5SDK).
    public static void setUpWebConfig(WebView webView) {
        BGWebHelper.setUpWebConfig(webView);
        webView.addJavascriptInterface(new BGH5JsInterface(webView), BGH5JsInterface.INTERFACE_NAME);
    }
}
