package com.bg.sdk.common.web;

import android.os.Looper;
import android.webkit.WebView;

import com.bg.sdk.common.BGLog;
import com.bg.sdk.common.BGSession;
import com.bg.sdk.usercenter.BGUserCenterManager;

import org.json.JSONObject;

/**
 * The "BiguoSDK" bridge of the SDK's pages. Its statics pass socket events to the SDK page that is
 * showing (the user center's), each as a call of the page's JS function of the same name.
 */
public class BGJsInterface {
    private final WebView webView;

    public BGJsInterface(WebView webView) {
        this.webView = webView;
    }

    public static void onSocketConnect() {
        callPage("onSocketConnect()");
    }

    public static void onSocketDisConnect() {
        callPage("onSocketDisConnect()");
    }

    public static void onSocketReceive(String text) {
        callPage("onSocketReceive(" + JSONObject.quote(text) + ")");
    }

    public static void addFloatWinRedPoint(String value) {
        callPage("addFloatWinRedPoint(" + JSONObject.quote(value) + ")");
    }

    private static void callPage(final String script) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                WebView page = BGUserCenterManager.getInstance().getShowingWebView();
                if (page != null) {
                    BGLog.d("js -> " + script);
                    page.evaluateJavascript(script, null);
                }
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            BGSession.getMainHandler().post(runnable);
        }
    }
}
