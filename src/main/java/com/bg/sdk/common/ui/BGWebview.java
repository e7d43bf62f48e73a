/*
 * Holds a singleton that shows a web page in a popup over the main activity, either centered or
 * full screen. show swaps in a test host when one is set, inflates the layout for the position,
 * optionally resizes the web container, creates the popup and loads the page. The popup appears
 * only when something calls onFinishWebLoad on the public mBGWebListener field; on failure, a
 * refresh button reloads the same URL. close posts dismissal to the main handler and drops the
 * listener. Calling show while a popup exists closes it instead of opening a new one.
 */
package com.bg.sdk.common.ui;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.bg.sdk.common.BGLog;
import com.bg.sdk.common.BGSession;
import com.bg.sdk.common.helper.BGUIHelper;
import com.bg.sdk.common.http.BGUrl;
import com.bg.sdk.common.web.BGWebHelper;
import com.bg.sdk.common.web.BGWebListener;
import com.google.gson.Gson;

import java.util.Map;

public class BGWebview {
    private static BGWebview instance;
    /**
     * Replaced on every show call and set to null by close.
     */
    public BGWebListener mBGWebListener;
    private BGWebview() {
    }

    public static BGWebview getInstance() {
        if (instance == null) {
            instance = new BGWebview();
        }
        return instance;
    }

    /**
     * At most one popup is tracked; non-null means one was created and not yet closed.
     */
    private BGPopWindow popWindow=null;

    public void show(String url, String position) {
        show(url, position, null);
    }

    public void show(String url, String position, Map<String, Object> displayMetrics) {

        // When a test H5 base is configured, each occurrence of the production base in the URL is
        // replaced with it.
        if (!TextUtils.isEmpty(BGUrl.BG_URL_TEST_H5)) {
            url = url.replace(BGUrl.BG_URL_H5, BGUrl.BG_URL_TEST_H5);
        }

        final String fullUrl = url;
        int layoutId = 0;
        int width = WindowManager.LayoutParams.WRAP_CONTENT;
        int height = WindowManager.LayoutParams.WRAP_CONTENT;

        // The caller must call show again afterwards; since close dismisses asynchronously, an
        // immediate retry can still find popWindow set and close again.
        if (popWindow!=null){
            BGLog.e("this current view has opening popWindow, trying to close, and do this again please.");
            close();
            return;
        }

        try {
            // "" or "center" picks the centered layout at wrap-content size; "screen" picks the
            // full-screen layout at match-parent. Any other value leaves layoutId at 0, inflation
            // throws and the catch below shows nothing.
            if ("".equals(position) || "center".equals(position)) {
                layoutId = BGUIHelper.layoutID("biguo_webview_center");
            } else if ("screen".equals(position)) {
                layoutId = BGUIHelper.layoutID("biguo_webview_screen");

                width = WindowManager.LayoutParams.MATCH_PARENT;
                height = WindowManager.LayoutParams.MATCH_PARENT;
            }

            View view = LayoutInflater.from(BGSession.getMainActivity()).inflate(layoutId, null);

            // Custom sizes apply only outside full screen, as Integer pixels;
            // {"width":800,"height":600} sizes the container to 800x600. A missing key unboxes
            // null and throws, which the catch handles.
            if (!"screen".equals(position) && displayMetrics != null && displayMetrics.size() > 0) {
                BGLog.d("print custom displayMetrics: " + new Gson().toJson(displayMetrics));
                View webviewLayout = view.findViewById(BGUIHelper.ID("bg_webview_layout"));
                ViewGroup.LayoutParams layoutParams = webviewLayout.getLayoutParams();
                layoutParams.width = (Integer) displayMetrics.get("width");
                layoutParams.height = (Integer) displayMetrics.get("height");
                webviewLayout.setLayoutParams(layoutParams);
            }

            // The popup is created here but shown only from the load listener below.
            popWindow = new BGPopWindow(BGSession.getMainActivity(), view, width, height, true, false);

            final View rootview = BGSession.getMainActivity().getWindow().getDecorView().findViewById(android.R.id.content);

            popWindow.setAnimationStyle(BGUIHelper.styleID("bg_popwin_bulletin_anim_style"));

            final WebView webView = view.findViewById(BGUIHelper.ID("bg_webview"));
            BGWebHelper.setUpWebConfig(webView);
            if ("screen".equals(position)) {
                // A transparent WebView background in full screen lets whatever the page leaves
                // transparent show the activity beneath.
                webView.setBackgroundColor(Color.TRANSPARENT);
                webView.getBackground().setAlpha(0);
            }
            webView.loadUrl(url);

            final RelativeLayout errorRl = view.findViewById(BGUIHelper.ID("bg_web_error_rl"));
            // The popup is shown once the page reports its load. On failure, the error panel
            // replaces the WebView inside it.
            mBGWebListener = new BGWebListener() {
                @Override
                public void onFinishWebLoad(boolean load) {
                    if (load) {
                        popWindow.showAtLocation(rootview, Gravity.CENTER, 0, 0);
                    } else {
                        BGLog.e("loading web failed.");
                        webView.setVisibility(load ? View.VISIBLE : View.GONE);
                        errorRl.setVisibility(load ? View.GONE : View.VISIBLE);
                        popWindow.showAtLocation(rootview, Gravity.CENTER, 0, 0);
                    }
                }
            };
            // The reload uses fullUrl, the address after the test-host swap, and restores the
            // WebView over the error panel.
            view.findViewById(BGUIHelper.ID("bg_btn_refresh")).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BGLog.e("reloading web url.");
                    errorRl.setVisibility(View.GONE);
                    webView.setVisibility(View.VISIBLE);
                    webView.loadUrl(fullUrl);
                }
            });

        } catch (Exception e) {
            // A failure after the popup is created leaves popWindow set, so the next show call
            // closes it instead of opening one.
            e.printStackTrace();
            return;
        }
    }

    /**
     * Does nothing when no popup is open. Dismissal is posted to the main handler, so close can be
     * called from any thread; the null check repeats inside because another queued close may run
     * first.
     */
    public void close() {
        if (popWindow == null) {
          return;
        }
        BGSession.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (popWindow != null) {
                    popWindow.closePopWin();
                    popWindow = null;
                }

                if (mBGWebListener != null) {
                    mBGWebListener = null;
                }
            }
        });
    }
}
