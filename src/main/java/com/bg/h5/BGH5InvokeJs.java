/*
 * Pushes native login and logout results into the page held in the shared WebView. It builds
 * "javascript:" call strings and runs them on the UI thread of the WebView's activity. Login
 * results call onITXLogin with a JSON object and a success flag. Logout results call onITXLoginOut
 * with a quoted string, or with 1 when there is no object.
 */
package com.bg.h5;

import android.app.Activity;
import android.os.Build;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.prisara.union.common.ITXLog;
import com.prisara.union.entity.ITXLoginEntity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description java调用js函数
 */
public class BGH5InvokeJs {

    private static final String FUNC_NAME_ON_LOGIN = "onITXLogin";
    private static final String FUNC_NAME_ON_LOGIN_OUT = "onITXLoginOut";

    private static BGH5InvokeJs mInstance;

    private WebView mWebView;

    private BGH5InvokeJs() {
    }

    public static BGH5InvokeJs getInstance() {
        if (mInstance == null) {
            mInstance = new BGH5InvokeJs();
        }
        return mInstance;
    }

    public WebView getWebView() {
        return mWebView;
    }

    public void setWebView(WebView webView) {
        this.mWebView = webView;
    }

    /**
     * 执行js命令
     */
    public void evaluateJavascript(final String js, final ValueCallback<String> resultCallback) {
        // setWebView must have been called first with a WebView whose context is an Activity,
        // since that context is cast to reach its UI thread.
        ITXLog.e("执行js命令：" + js);

        ((Activity) mWebView.getContext()).runOnUiThread(new Runnable() {

            public void run() {
                // From KitKat on, the script is evaluated with the optional result callback;
                // earlier versions load it as a URL, and the callback is not used there.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    mWebView.evaluateJavascript(js, resultCallback);
                } else { // 低版本通过loadUrl执行js
                    mWebView.loadUrl(js);
                }
            }
        });
    }

    /**
     * 登陆回调 object为ITXLoginEntity或String  success表示登陆成功与否
     */
    public void onLoginCallBack(Object object, boolean success) {
        JSONObject jsonObject = new JSONObject();
        try {
            if (success) {
                // On success the object must be an ITXLoginEntity, or the cast throws
                // ClassCastException; the user id reaches the page as tx_id.
                ITXLoginEntity entity = (ITXLoginEntity) object;
                jsonObject.put("age", entity.getAge());
                jsonObject.put("ad_position_id", entity.getAdPositionId());
                jsonObject.put("package_id", entity.getPackageId());
                jsonObject.put("tx_id", entity.getUserId());
                jsonObject.put("authorize_code", entity.getAuthorizeCode());

            } else {
                // String concatenation turns a null failure object into the text "null".
                jsonObject.put("msg", object + "");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Example: a failure with message x produces javascript:onITXLogin({"msg":"x"},false).
        String func = "javascript:" + FUNC_NAME_ON_LOGIN + "(" + jsonObject.toString() + "," + success + ")";
        evaluateJavascript(func, null);
    }

    /**
     * 登出回调 object为空时传1  success表示登出成功与否
     */
    public void onLoginOut(Object object, boolean success) {

        String argument = "1";

        if (object != null) {
            // quote escapes the text and wraps it in double quotes, so logging out with "bye"
            // gives javascript:onITXLoginOut("bye",true).
            argument = JSONObject.quote(object + "");
        }

        String func = "javascript:" + FUNC_NAME_ON_LOGIN_OUT + "(" + argument + "," + success + ")";
        evaluateJavascript(func, null);
    }
}
