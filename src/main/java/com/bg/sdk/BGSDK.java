/*
 * Implements the SDK's init, login, logout, payment, exit and data reporting on top of BGHttp,
 * BGSession and BGSPHelper. init shows the user agreement first, then fetches the server config
 * into BGSession. login either replays the saved account and token or creates a guest account, and
 * both routes finish in the private login. That method fills the session, saves the token and
 * starts the socket and the mini game request. loginOut clears that state again only after the
 * server agrees. Every request callback gets a map with DATA and MSG entries and a string code,
 * and each check here treats only "200" as success.
 */
package com.bg.sdk;

import android.app.Activity;
import android.app.Application;
import android.view.View;

import com.bg.sdk.common.BGCHParams;
import com.bg.sdk.common.BGGsonUtil;
import com.bg.sdk.common.BGInitModel;
import com.bg.sdk.common.BGLog;
import com.bg.sdk.common.BGMiniGameManager;
import com.bg.sdk.common.BGSDKListener;
import com.bg.sdk.common.BGSession;
import com.bg.sdk.common.helper.BGParamsHelper;
import com.bg.sdk.common.helper.BGSPHelper;
import com.bg.sdk.common.http.BGHttp;
import com.bg.sdk.common.http.BGUrl;
import com.bg.sdk.common.ui.BGToastView;
import com.bg.sdk.common.ui.BGUserAgreePopWindow;
import com.bg.sdk.common.websocket.BGWebSocketManager;
import com.bg.sdk.pay.BGOrderInfo;
import com.bg.sdk.pay.BGPayManager;
import com.bg.sdk.report.BGDataEntity;
import com.bg.sdk.report.BGReportAction;
import com.prisara.union.common.ITXSession;
import com.prisara.union.entity.ITXLoginEntity;
import com.prisara.union.listener.ITXExitGameListener;
import com.prisara.union.listener.ITXInitListener;
import com.prisara.union.listener.ITXLoginListener;
import com.prisara.union.listener.ITXLoginOutListener;

import java.util.Map;

import org.json.JSONObject;

/**
 * The SDK's own calls, reached through ITXDefaultChannel.
 */
public class BGSDK {

    // Role reports by the game's dataType: 2 create, 3 enter game, 4 upgrade, 5 online time.
    // Any other type (e.g. 11/12 from the H5 shell) is an action log.
    private static final String[] ROLE_URLS = {BGUrl.BG_URL_ROLE_CREATE, BGUrl.BG_URL_ENTER_GAME,
            BGUrl.BG_URL_ROLE_UPGRADE, BGUrl.BG_URL_ROLE_ONLINE_TIME};

    /**
     * Must run before anything reads the application context, such as BGCHParams and most
     * BGDeviceHelper methods.
     */
    public static void appInit(Application application) {
        BGSession.setApplicationContext(application);
    }

    /**
     * BGMiniGameManager later starts its activity from the activity stored here.
     */
    public static void init(Activity activity, final ITXInitListener listener) {
        BGSession.setMainActivity(activity);
        BGUserAgreePopWindow.getInstance().showUserAgreement(new BGSDKListener() {
            @Override
            public void onFinish(Map<String, Object> agreeParams, String agreeCode) {
                // The init request goes out only once the agreement popup calls back; the popup's
                // own params are not used.
                BGHttp.post(BGUrl.BG_URL_INIT, BGParamsHelper.deviceParams(), false, new BGSDKListener() {
                    @Override
                    public void onFinish(Map<String, Object> params, String code) {
                        Object data = params.get(BGHttp.DATA);
                        if ("200".equals(code) && data != null) {
                            // fromJson answers null on bad JSON, which leaves no model;
                            // BGSession.getInitModel then hands out an empty one.
                            BGSession.setInitModel(new BGGsonUtil().fromJson(data.toString(), BGInitModel.class));
                        } else {
                            BGLog.e("初始化失败：" + params.get(BGHttp.MSG));
                        }
                        // Called on success and on failure alike, so the game must check the code
                        // itself.
                        listener.onInitFinish(code);
                    }
                });
            }
        });
    }

    /**
     * The saved token logs in again; without one a guest account is made first.
     */
    public static void login(final ITXLoginListener listener) {
        String[] saved = BGSPHelper.loadToken();
        // saved holds the account at 0 and the token at 1; a missing token falls through to the
        // guest path.
        if (saved != null && saved[1] != null) {
            Map<String, String> params = BGParamsHelper.deviceParams();
            params.put("account", saved[0]);
            params.put("token", saved[1]);
            // No password is passed, so a token login adds nothing to the account history.
            login(params, null, listener);
            return;
        }
        BGHttp.post(BGUrl.BG_URL_FAST_ACCOUNT, BGParamsHelper.deviceParams(), true, new BGSDKListener() {
            @Override
            public void onFinish(Map<String, Object> result, String code) {
                JSONObject data = replyData(result, code, listener);
                if (data == null) return;
                Map<String, String> params = BGParamsHelper.deviceParams();
                params.put("account", data.optString("account"));
                params.put("password", data.optString("password"));
                // The guest password is passed on so that it is saved to the account history once
                // the login succeeds.
                login(params, data.optString("password"), listener);
            }
        });
    }

    /**
     * Both login routes end here; password is null for a token login.
     */
    private static void login(Map<String, String> params, final String password, final ITXLoginListener listener) {
        BGHttp.post(BGUrl.BG_URL_LOGIN, params, true, new BGSDKListener() {
            @Override
            public void onFinish(Map<String, Object> result, String code) {
                JSONObject data = replyData(result, code, listener);
                if (data == null) return;
                // The ad position and package ids come from the channel params and are "" when the
                // file lacks them.
                ITXLoginEntity entity = new ITXLoginEntity().setUserId(data.optString("tx_id"))
                        .setAuthorizeCode(data.optString("token")).setAge(data.optString("age"))
                        .setAccount(data.optString("account"))
                        .setAdPositionId(BGCHParams.getParams("TX_AD_POSITION_ID"))
                        .setPackageId(BGCHParams.getParams("TX_PACKAGE_ID"));
                BGSession.setLoginInfo(entity);
                BGSession.setUserInfo(data);
                // The public login reads this account and token back on the next call.
                BGSPHelper.saveToken(entity.getAccount(), entity.getAuthorizeCode());
                if (password != null) {
                    BGSPHelper.saveAccountHistory(entity.getAccount(), password);
                }
                // The socket and the mini game request start only after the session holds the
                // login info and the user data.
                BGWebSocketManager.getInstance().connect();
                BGMiniGameManager.getInstance().requestMiniGame();
                // The game hears of success last, after all session state is set.
                listener.loginSuccess(entity);
            }
        });
    }

    // The reply's data, or null after telling the listener that the login failed.
    private static JSONObject replyData(Map<String, Object> result, String code, ITXLoginListener listener) {
        // BGHttp must put a JSONObject or nothing under DATA; any other type makes this cast
        // throw.
        JSONObject data = (JSONObject) result.get(BGHttp.DATA);
        if (!"200".equals(code) || data == null) {
            // The message is passed as the raw object from the reply, which may be null.
            listener.loginFail(result.get(BGHttp.MSG));
            return null;
        }
        return data;
    }

    public static void pay(BGOrderInfo orderInfo) {
        BGPayManager.getInstance().pay(orderInfo);
    }

    /**
     * Ends the session (token, login info, socket) when the server answers 200 and tells the game's
     * logout listener; on a failed reply the session stays and the listener hears loginOutFail.
     */
    public static void loginOut() {
        // The game may not have set a logout listener, so every call on it is guarded.
        final ITXLoginOutListener listener = ITXSession.getLoginOutListener();
        ITXLoginEntity info = BGSession.getLoginInfo();
        // Without a login there is nothing to end, so no request is sent.
        if (info == null) {
            if (listener != null) listener.loginOutFail("未登录");
            return;
        }
        Map<String, String> params = BGParamsHelper.deviceParams();
        params.put("tx_id", info.getUserId());
        params.put("token", info.getAuthorizeCode());
        BGHttp.post(BGUrl.BG_URL_LOGIN_OUT, params, true, new BGSDKListener() {
            @Override
            public void onFinish(Map<String, Object> result, String code) {
                if (!"200".equals(code)) {
                    if (listener != null) listener.loginOutFail(result.get(BGHttp.MSG));
                    return;
                }
                // Local state is cleared only after the server's 200, all in one step.
                BGSPHelper.clearToken();
                BGSession.setLoginInfo(null);
                BGSession.setUserInfo(null);
                BGWebSocketManager.getInstance().disconnect();
                if (listener != null) listener.loginOutSuccess(null);
            }
        });
    }

    public static void exit(final ITXExitGameListener listener) {
        BGToastView.getInstance().setTitle("提示").setMessage("确定退出游戏吗？")
                .setConfirmBtnText("退出").setCancelBtnText("取消")
                .setPositiveListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only the confirm button reaches the game; cancel has no listener, so the
                        // game hears nothing.
                        listener.onExitFinish(null);
                    }
                })
                .setNegativeListener(null)
                .show();
    }

    public static void dataUpload(final BGDataEntity data) {
        // dataType 2 gives index 0 (role create) and 5 gives 3 (online time); 1 gives -1 and 11
        // gives 9, both out of range, so both go to the action log.
        int index = data.getDataType() - 2;
        if (index < 0 || index >= ROLE_URLS.length) {
            BGReportAction.reportActionLog(data);
            return;
        }
        Map<String, String> params = BGParamsHelper.deviceParams();
        // These are added after the device params, so the entity's keys win over any device key of
        // the same name.
        params.putAll(data.toParams());
        BGHttp.post(ROLE_URLS[index], params, false, new BGSDKListener() {
            @Override
            public void onFinish(Map<String, Object> result, String code) {
                if (!"200".equals(code)) {
                    // A failed role report is only logged; nothing is retried and the game is not
                    // told.
                    BGLog.e("角色上报失败 data_type:" + data.getDataType() + " " + result.get(BGHttp.MSG));
                }
            }
        });
    }
}
