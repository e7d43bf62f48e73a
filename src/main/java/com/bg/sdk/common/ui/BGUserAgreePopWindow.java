/*
 * Holds a process-wide singleton that gates entry on a user agreement popup. showUserAgreement
 * checks a guard flag, the channel param is_use_user_agree and an acceptance flag in the
 * "UserInfo" preferences. If the agreement is disabled or already accepted, it calls back at once.
 * Otherwise it posts to the main activity's decor view a runnable that builds the popup, wires the
 * accept and cancel buttons and loads the agreement page with app and channel details in the
 * query. Accepting stores the flag, calls back and closes the popup; cancelling either exits the
 * process or shows a warning dialog.
 */
package com.bg.sdk.common.ui;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.bg.sdk.common.BGCHParams;
import com.bg.sdk.common.BGLog;
import com.bg.sdk.common.BGSDKListener;
import com.bg.sdk.common.BGSession;
import com.bg.sdk.common.helper.BGDeviceHelper;
import com.bg.sdk.common.helper.BGUIHelper;
import com.bg.sdk.common.web.BGWebHelper;
import com.prisara.union.common.ITXChannelManager;
import com.prisara.union.common.ITXLog;

import java.lang.ref.SoftReference;
import java.util.HashMap;

/**
 * 用户协议弹窗
 *
 */
public class BGUserAgreePopWindow {

    /**
     * A SoftReference lets the collector reclaim the WebView, so onBackPress and onDestroy check
     * get() for null before using it.
     */
    private SoftReference<WebView> mWebView;
    // 特殊的SharedPreferences工具类
    private static void setIsAuthdUserAgreement(Activity activity) {
        // apply() writes the flag asynchronously.
        SharedPreferences sharedUserInFo = activity.getSharedPreferences("UserInfo",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedUserInFo.edit();
        editor.putString("IsAuthdUserAgreement", "1");
        editor.apply();
    }

    /**
     * The default "0" makes a fresh install or cleared data count as not accepted; only the exact
     * string "1" counts as accepted.
     */
    private static boolean getIsAuthdUserAgreement(Activity activity) {
        SharedPreferences sharedUserInFo = activity.getSharedPreferences("UserInfo",
                Context.MODE_PRIVATE);
        String userAgree = sharedUserInFo.getString("IsAuthdUserAgreement", "0");
        return "1".equals(userAgree);
    }

    private String userAgreeUrl;
    private boolean isUse3rdUserAgree = false;
    private BGSDKListener userAgreeListener;
    private BGPopWindow mUserAgreePopWindow;

    private BGUserAgreePopWindow() {
    }

    /**
     * The first call creates the instance and later calls return it, so every field here is shared
     * state across all callers.
     */
    public static BGUserAgreePopWindow getInstance() {
        if (instance == null) {

            instance = new BGUserAgreePopWindow();

        }

        return instance;
    }

    private static BGUserAgreePopWindow instance;

    public void setUse3rdUserAgree(boolean isUse3rdUserAgree) {
        this.isUse3rdUserAgree = isUse3rdUserAgree;
    }

    public void setUserAgreeUrl(String userAgreeUrl) {
        this.userAgreeUrl = userAgreeUrl;
    }

    private boolean isOpenPopwin = false;

    /**
     * This global listener is notified in callback before the per-call listener, each with null
     * data and code "200".
     */
    public void setUserAgreeListener(BGSDKListener listener) {
        this.userAgreeListener = listener;
    }

    public void showUserAgreement(final BGSDKListener listener) {

        // Empty labels fail the length checks below, so the layout's default button texts stay.
        showUserAgreement("", "", listener);
    }

    private View rootView;

    public void showUserAgreement(final String confirmText, final String cancelText, final BGSDKListener listener) {

        // Only callback() and onDestroy clear this guard. Cancel either exits or shows a dialog
        // and never clears it, so later calls return here while the popup is up.
        if (isOpenPopwin) {
            BGLog.e("窗体已存在!!!");
            return;
        }
        // The guard is set before the early returns, and each of them goes through callback, which
        // clears it again.
        isOpenPopwin = true;
        //检查是否开启
        String user_agree = BGCHParams.getParams("is_use_user_agree");

        // Any value other than "1", including an absent param, skips the popup and reports
        // success.
        if (!"1".equals(user_agree)) {
            BGLog.d("do not need open user policy.");
            callback(listener);
            return;
        }

        // BGSession.getMainActivity must already be set; both this preference lookup and the decor
        // view below depend on it.
        if (BGUserAgreePopWindow.getIsAuthdUserAgreement(BGSession.getMainActivity())) {
            BGLog.d("has opening user policy.");
            callback(listener);
            return;
        }
        // post runs the builder on the UI thread on a later pass, so this method returns before
        // the popup exists.
        rootView = BGSession.getMainActivity().getWindow().getDecorView();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                View view = LayoutInflater.from(BGSession.getApplicationContext()).inflate(BGUIHelper.layoutID("biguo_agreement_view"), null);

                mUserAgreePopWindow = new BGPopWindow(BGSession.getMainActivity(), view, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true, false);

                // 设置popwindow显示位置
                mUserAgreePopWindow.setAnimationStyle(BGUIHelper.styleID("bg_popwin_bulletin_anim_style")); // 弹窗的动画
                // A non-focusable popup leaves key events such as back with the activity window
                // instead of the popup.
                mUserAgreePopWindow.setFocusable(false);
                mUserAgreePopWindow.showAtLocation(rootView, Gravity.CENTER, 0, 0); // 居中显示

                if (confirmText != null && confirmText.length() > 0) {
                    ((TextView) view.findViewById(BGUIHelper.ID("bg_btn_read"))).setText(confirmText);
                }


                view.findViewById(BGUIHelper.ID("bg_btn_read")).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Storing the flag makes every later call take the already-accepted path
                        // and skip the popup.
                        BGUserAgreePopWindow.setIsAuthdUserAgreement(BGSession.getMainActivity());

                        // callback runs before the popup closes, and the guard is cleared inside
                        // callback.
                        callback(listener);

                        mUserAgreePopWindow.closePopWin();
                        mUserAgreePopWindow = null;
                    }
                });

                if (cancelText != null && cancelText.length() > 0) {
                    ((TextView) view.findViewById(BGUIHelper.ID("bg_btn_cancel"))).setText(cancelText);
                }

                view.findViewById(BGUIHelper.ID("bg_btn_cancel")).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Packages whose name ends in ".mi" exit at once, without the warning
                        // dialog.
                        if (BGDeviceHelper.getPackageName(BGSession.getMainActivity()).endsWith(".mi")) {
                            System.exit(0);
                            return;
                        }
                        // The dialog's confirm only dismisses it and leaves the agreement popup
                        // up; its cancel button ends the process.
                        BGToastView.getInstance()
                                .setTitle("提示")
                                .setMessage("请认真阅读本协议，并同意该协议方可进行游戏。")
                                .setConfirmBtnText("确定")
                                .setCancelBtnText("退出游戏")
                                .setPositiveListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        BGToastView.getInstance().dismiss();
                                    }
                                })
                                .setNegativeListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        System.exit(0);
                                    }
                                })
                                .show();
                    }
                });

                WebView webView = view.findViewById(BGUIHelper.ID("bg_webview"));
                BGWebHelper.setUpWebConfig(webView);
                HashMap<String, String> config = new HashMap<>();
                config.put("packageName", BGSession.getApplicationContext().getPackageName());
                config.put("appName", BGDeviceHelper.getAppName(BGSession.getMainActivity()));
                config.put("channel", ITXChannelManager.getInstance().Channel().channelInfo);
                config.put("txPackageId", BGCHParams.getParams("TX_PACKAGE_ID"));


                // Only a configured user_agree_url containing "http" anywhere is used; otherwise a
                // fixed default page is loaded.
                String url = BGCHParams.getParams("user_agree_url").contains("http") ? BGCHParams.getParams("user_agree_url") : "http://www.examplecorp.example/static/privacy_common.html";
                String separator = url.contains("?") ? "&" : "?";
                //package_name  app_name  channel  package_id  company, sdk_version为sdk的版本号
                String agreementUrl = url + separator + "package_name=" + BGSession.getApplicationContext().getPackageName()
                        + "&app_name=" + BGDeviceHelper.getAppName(BGSession.getMainActivity())
                        + "&channel=" + ITXChannelManager.getInstance().Channel().channelInfo
                        + "&package_id=" + BGCHParams.getParams("TX_PACKAGE_ID")
                        + "&company=" + (BGCHParams.getParams("company").length() > 0 ? BGCHParams.getParams("company") : "examplecorp")
                        + "&sdk_version=" + "5.3.8";

                webView.loadUrl(agreementUrl);


                ITXLog.d("地址：" + webView.getUrl());
                // The WebView is kept only through this soft reference, for back navigation and
                // destruction.
                mWebView = new SoftReference<>(webView);


            }
        };
        rootView.post(runnable);
    }

    /**
     * Both listeners get the same result; listener must be non-null, and if it throws, the guard
     * reset after it is skipped.
     */
    private void callback(BGSDKListener listener) {
        if (userAgreeListener != null) {
            userAgreeListener.onFinish(null, "200");
        }

        listener.onFinish(null, "200");
        isOpenPopwin = false;
    }

    /**
     * Goes back one page when the agreement WebView has history; otherwise nothing happens and the
     * popup stays.
     */
    public void onBackPress() {
        if (mWebView != null && mWebView.get() != null) {
            if (mWebView.get().canGoBack()) {
                mWebView.get().goBack();
            }
        }
    }

    public void onDestroy() {
        // The popup goes with the activity, and so does the guard, so a new activity can show it again.
        if (mUserAgreePopWindow != null) {
            mUserAgreePopWindow.closePopWin();
            mUserAgreePopWindow = null;
        }
        isOpenPopwin = false;
        if (mWebView == null || mWebView.get() == null) {
            return;
        }
        // destroy frees the WebView's resources; clearing the reference makes a second onDestroy
        // return at the null check.
        mWebView.get().destroy();
        mWebView = null;
    }
}
