/*
 * Shows an H5 payment page in a WebView inside a popup from BGPopupWinManager, through one lazily
 * created instance. show inflates the layout, loads the URL, opens the popup and wires the close
 * button to CloseClickListener. That listener reads and clears popUpWindow. Any exception during
 * setup is caught and reported as a payment-failed toast.
 */
package com.bg.sdk.pay.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bg.sdk.common.BGLog;
import com.bg.sdk.common.BGPopupWinManager;
import com.bg.sdk.common.BGUtils;

/**
 * Popup window showing the Alipay H5 payment page
 */
public class BGBFZPopWin {

    private BGBFZPopWin() {
    }

    private static BGBFZPopWin instance = null;

    public static BGBFZPopWin getInstance() {
        if (instance == null)
            instance = new BGBFZPopWin();
        return instance;
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void show(Activity activity,String url) {
        try {
            LayoutInflater inflater = activity.getLayoutInflater();
            View contentView = inflater.inflate(BGUtils.getIdByName(
                    activity, "layout", "alihtml_layout"), null);
            // The popup takes the full display height and 93% of the width, e.g. a 1080 px wide
            // display gives (int) 1004.4 = 1004.
            int height = activity.getWindowManager().getDefaultDisplay()
                    .getHeight();
            int width = (int) (activity.getWindowManager().getDefaultDisplay()
                    .getWidth() * 0.93);
            webView = contentView.findViewById(BGUtils.getIdByName(
                    activity, "id", "detailWebView"));
            webView.getSettings().setJavaScriptEnabled(true);
            webView.loadUrl(url);
            webView.setWebViewClient(new ZFBWebViewClient());

            popUpWindow = BGPopupWinManager.getInstance();
            popUpWindow.showPopupWindow(
                    contentView, 0, 0, width, height,
                    Gravity.CENTER, 0.2f, true, true, 0, 0, 0,
                    null,null);
            contentView.findViewById(
                    BGUtils.getIdByName(activity, "id", "closeLayout_bt"))
                    .setOnClickListener(new CloseClickListener(this));
        } catch (Exception e) {
            e.printStackTrace();
            BGLog.toast("支付失败");
        }
    }

    /**
     * Set in show and cleared by CloseClickListener; package-private so that listener can reach
     * it.
     */
    BGPopupWinManager popUpWindow = null;

    private class ZFBWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url.startsWith("cbg://lq")) {

                return true;
            }
            if (url.indexOf("wap.cmt.openapi.video.play") != -1) {

                return true;
            }
            view.loadUrl(url);
            return true;

        }
    }

    private WebView webView;
}
