/*
 * Supplies @JavascriptInterface methods for page script to call. Such calls arrive on a WebView
 * bridge thread, not the main thread. Every method except getParams posts its work to a
 * main-looper Handler before it touches ITXUnionSDK or the WebView. Login results go back to the
 * page through BGH5InvokeJs. pay and uploadUserData parse a JSON string from the page into SDK
 * entities; input that fails to parse only prints a stack trace and is dropped. getParams returns
 * a JSON snapshot of the SDK params taken on the main thread after construction.
 */
package com.bg.h5;

import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.bg.sdk.common.BGLog;
import com.prisara.union.ITXUnionSDK;
import com.prisara.union.common.ITXLog;
import com.prisara.union.entity.ITXDataEntity;
import com.prisara.union.entity.ITXLoginEntity;
import com.prisara.union.entity.ITXOrderEntity;
import com.prisara.union.listener.ITXLoginListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description js调用java
 */
public class BGH5JsInterface {
    // 统一的js调用Java方法存放类名
    public static final String INTERFACE_NAME = "ITXH5SDK";

    private WebView webView;

    //Handler
    private Handler handler;

    //参数字符串
    private String paramString = "";

    public BGH5JsInterface(WebView webView) {
        // The params snapshot is built in a posted task, so getParams returns an empty string
        // until that task has run on the main thread.
        handler = new Handler(Looper.getMainLooper());

        //获取参数字串
        handler.post(new Runnable() {
            @Override
            public void run() {

                // The params map is turned into a JSON string once; later changes to the params do
                // not reach getParams.
                JSONObject jsonObject = new JSONObject(ITXUnionSDK.getITXParams());
                paramString = jsonObject.toString();
            }
        });

        this.webView = webView;
    }

    /**
     * 登陆
     */
    @JavascriptInterface
    public void login() {
        ITXLog.d("JavascriptInterface:" + "login");

        handler.post(new Runnable() {
            @Override
            public void run() {

                BGLog.e("当前线程2：" + Thread.currentThread().getName() + "---:" + Thread.currentThread().getId());
                ITXUnionSDK.login(new ITXLoginListener() {

                    @Override
                    public void loginSuccess(ITXLoginEntity entity) {
                        // Both outcomes go to onLoginCallBack, whose success flag picks the JSON
                        // shape the page receives.
                        BGH5InvokeJs.getInstance().onLoginCallBack(entity, true);
                    }

                    @Override
                    public void loginFail(Object object) {
                        BGH5InvokeJs.getInstance().onLoginCallBack(object, false);
                    }
                });
            }
        });
    }

    @JavascriptInterface
    public void loginOut() {
        handler.post(new Runnable() {
            @Override
            public void run() {

                // The logout result comes back through the logout listener registered in
                // BGH5GameActivity.initSDK, not here.
                ITXUnionSDK.loginOut();
            }
        });
    }

    /**
     * 获取所有参数
     */
    @JavascriptInterface
    public String getParams() {
        ITXLog.d("JavascriptInterface:" + "getParams");
        // Runs directly on the bridge thread; it only returns the stored string.
        return paramString;
    }

    /**
     * 拉取支付
     */
    @JavascriptInterface
    public void pay(final String jsParams) {
        handler.post(new Runnable() {
            @Override
            public void run() {

                try {
                    JSONObject jsonObject = new JSONObject(jsParams);

                    ITXOrderEntity entity = ITXOrderEntity.create();

                    // optString returns an empty string for an absent key, so every missing field
                    // below becomes "".
                    String tradeNo = jsonObject.optString("tradeNo");
                    String money = jsonObject.optString("money");
                    String roleName = jsonObject.optString("roleName");
                    String roleId = jsonObject.optString("roleId");
                    String productName = jsonObject.optString("productName");
                    String roleLevel = jsonObject.optString("roleLevel");
                    String serverId = jsonObject.optString("serverId");
                    String serverName = jsonObject.optString("serverName");
                    String productValue = jsonObject.optString("productValue");
                    String notifyUrl = jsonObject.optString("notifyUrl");
                    String currency = jsonObject.optString("currency");
                    String custom = jsonObject.optString("custom");

                    // payFrom is always "1" here. money must be an integer string, such as "600"
                    // giving 600; an empty or "6.00" value throws NumberFormatException, and the
                    // order is dropped.
                    entity.setTradeNo(tradeNo)
                            .setRoleName(roleName)
                            .setMoney(Integer.valueOf(money))
                            .setRoleId(roleId)
                            .setProductName(productName)
                            .setRoleLevel(roleLevel)
                            .setServerId(serverId)
                            .setServerName(serverName)
                            .setProductValue(productValue)
                            .setNotifyUrl(notifyUrl)
                            .setPayFrom("1")
                            .setCustom(custom);

                    // An empty or absent currency means setCurrency is not called.
                    if (!currency.equals("")) {
                        entity.setCurrency(currency);
                    }

                    ITXUnionSDK.pay(entity);

                } catch (JSONException | NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @JavascriptInterface
    public void uploadUserData(final String jsParams) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                //传字串
                //{"dataType:"xxx","roleName:"xxx","roleId":"xxx","roleLevel":"xxx","serverId":"xxx","serverName":"xxx","ext":"xxx"}
                try {

                    JSONObject jsonObject = new JSONObject(jsParams);

                    String roleName = jsonObject.optString("roleName");
                    String roleId = jsonObject.optString("roleId");
                    String roleLevel = jsonObject.optString("roleLevel");
                    String serverId = jsonObject.optString("serverId");
                    String serverName = jsonObject.optString("serverName");
                    // dataType may come as a number or a numeric string, and optInt handles both,
                    // giving 0 when it is absent or not numeric. A value of 0 then falls back to
                    // parsing the raw string, so a missing dataType throws NumberFormatException
                    // and nothing is reported.
                    int dataType = jsonObject.optInt("dataType");
                    String dataTypeStr = jsonObject.optString("dataType");
                    String ext = jsonObject.optString("ext");

                    ITXDataEntity entity = ITXDataEntity.create();
                    entity.setRoleName(roleName)
                            .setRoleId(roleId)
                            .setRoleLevel(roleLevel)
                            .setServerId(serverId)
                            .setServerName(serverName);

                    if (dataType != 0) {
                        entity.setDataType(dataType);
                    } else {
                        entity.setDataType(Integer.valueOf(dataTypeStr));
                    }

                    ITXUnionSDK.reportData(entity);

                } catch (JSONException | NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 扩展接口 type为1时加载data指定的页面
     */
    @JavascriptInterface
    public void ext(final String data, final int type) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Any type other than 1 is ignored; for 1, data is loaded as a URL into the
                // WebView passed to the constructor.
                if (type == 1) {
                    webView.loadUrl(data);
                }
            }
        });
    }

}
