/*
 * Static facade that a game calls for platform setup, login, payment, logout, exit, data reporting
 * and Activity lifecycle events, forwarding nearly every call to the channel object held by the
 * ITXChannelManager singleton. appInit runs once per process, registering lifecycle callbacks that
 * keep ITXSession and BGSession pointed at the latest created or resumed Activity and drive the ad
 * standby manager by Activity class name. mainInit is meant to follow from the main Activity,
 * storing that Activity and the logout listener before the channel initialises. getITXUserInfo and
 * getITXParams read user data and channel parameters directly from the bg SDK rather than through
 * the channel.
 */
package com.prisara.union;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.bg.sdk.common.BGCHParams;
import com.bg.sdk.common.BGSession;
import com.bg.sdk.common.helper.BGParamsHelper;
import com.bg.sdk.common.hotfix.BGHotFixManager;
import com.prisara.ad.common.ITXAdStandbyManager;
import com.prisara.union.common.ITXChannelManager;
import com.prisara.union.common.ITXLog;
import com.prisara.union.common.ITXSession;
import com.prisara.union.entity.ITXDataEntity;
import com.prisara.union.entity.ITXOrderEntity;
import com.prisara.union.listener.ITXExitGameListener;
import com.prisara.union.listener.ITXInitListener;
import com.prisara.union.listener.ITXLoginListener;
import com.prisara.union.listener.ITXLoginOutListener;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ITXUnionSDK {
    /**
     * Set by the first appInit call and never cleared, so any later appInit call returns at once.
     */
    public static boolean isInit;

    public static final String VERSION = "5.3.7";
    public static final String VERSION_CASUAL_GAMES = "5.3";

    /**
     * 推荐在App的入口类中调用(Application 子类中)
     */
    public static void appInit(Application application, String oaidVersion) {
        // The OAID version is stored before delegating, so it is already set when the channel's
        // appInit runs.
        BGHotFixManager.getInstance().init(application);
        BGSession.setOaidVersion(oaidVersion);
        appInit(application);
    }

    /**
     * The first call to ITXChannelManager.getInstance() happens here in most setups, which is when
     * the channel implementation is looked up and created.
     */
    public static void appInit(final Application application) {
        if (isInit) return;
        isInit = true;
        BGHotFixManager.getInstance().init(application);
        // Created and resumed both record the Activity, so the session always holds the most
        // recently created or resumed one.
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                ITXSession.setCurrentActivity(activity);
                BGSession.setMainActivity(activity);
                // The ad standby manager is keyed by local class name: it is updated on create,
                // its mask view is removed on resume, and it is paused on stop.
                ITXAdStandbyManager.getInstance().updateCurClassName(activity.getLocalClassName());
            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {
                ITXSession.setCurrentActivity(activity);
                BGSession.setMainActivity(activity);
                ITXAdStandbyManager.getInstance().removeMaskView(activity.getLocalClassName());
                ITXLog.e("class name => " + activity.getLocalClassName());
            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {
                ITXAdStandbyManager.getInstance().pause(activity.getLocalClassName());
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });

        ITXLog.e("当前SDK版本--:" + VERSION);
        ITXLog.e("当前休闲游戏版本--:" + VERSION_CASUAL_GAMES);
        ITXLog.e("当前游戏包名--:" + application.getPackageName());

        // Channel setup runs after the callbacks are registered, so Activities the channel opens
        // during setup are already tracked.
        ITXChannelManager.getInstance().Channel().appInit(application);
        // Both version strings are added to the bg SDK's extended parameters, which the bg SDK may
        // attach to its requests.
        BGParamsHelper.addExtendParams("tx_sdk_version", VERSION);
        BGParamsHelper.addExtendParams("tx_casual_game_version", VERSION_CASUAL_GAMES);
    }

    /**
     * 推荐在应用主Activity的OnCreate中调用
     */
    public static void mainInit(Activity activity, int screenOrientation,
                                ITXInitListener initListener, ITXLoginOutListener loginOutListener) {
        // Activity and listener are stored before delegating, so they are already set while the
        // channel's mainInit runs.
        ITXSession.setMainActivity(activity);
        ITXSession.setLoginOutListener(loginOutListener);
        ITXChannelManager.getInstance().Channel().mainInit(activity, screenOrientation, initListener);
    }

    /**
     * 推荐在应用需要调登录结果的时候调用该接口，非必要，可由其他接口分装，或按需调用
     */
    public static void login(ITXLoginListener loginListener) {
        ITXChannelManager.getInstance().Channel().login(loginListener);
    }

    /**
     * 调支付接口
     */
    public static void pay(ITXOrderEntity orderEntity) {
        ITXChannelManager.getInstance().Channel().pay(orderEntity);
    }

    /**
     * 调注销接口
     */
    public static void loginOut() {
        ITXChannelManager.getInstance().Channel().loginOut();
    }

    /**
     * 调退出接口
     */
    public static void exit(ITXExitGameListener exitListener) {
        ITXChannelManager.getInstance().Channel().exit(exitListener);
    }

    /**
     * 调数据上报接口
     */
    public static void reportData(ITXDataEntity dataEntity) {
        try {
            // Only reportData catches exceptions: a failing report is logged and dropped, while
            // the other forwarders let channel exceptions reach the caller.
            ITXChannelManager.getInstance().Channel().reportData(dataEntity);
        } catch (Exception e) {
            ITXLog.e("上报数据异常：" + e.toString());
        }
    }

    /**
     * 额外事件
     */
    public static void extraEvent() {
        ITXChannelManager.getInstance().Channel().extraEvent();
    }

    /**
     * 获取用户信息
     *
     * @return JSONObject
     */
    public static JSONObject getITXUserInfo() {
        Class<?> classz;
        JSONObject json = new JSONObject();
        try {
            // The static BGSession.getUserInfo method is found and invoked by reflection with a
            // null target.
            classz = Class.forName("com.bg.sdk.common.BGSession");
            Method method = classz.getDeclaredMethod("getUserInfo");
            json = (JSONObject) method.invoke(null);
        } catch (ClassNotFoundException e1) {
            e1.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        // On any of the four caught reflection failures this is the empty JSONObject created
        // above; if getUserInfo itself returns null, null is returned.
        return json;
    }

    /**
     * 获取参数接口
     */
    @Deprecated
    public static Map<String, String> getITXParams() {
        // Always holds exactly the two keys ad_position_id and package_id, each set to whatever
        // BGCHParams returns for its channel parameter name.
        Map<String, String> map = new HashMap<>();
        map.put("ad_position_id", BGCHParams.getParams("TX_AD_POSITION_ID"));
        map.put("package_id", BGCHParams.getParams("TX_PACKAGE_ID"));
        ITXLog.e("getITXParams ==== >>>>>>>>>>动态获取参数！");
        return map;
    }

    ///////////////////////////////////////生命周期回调///////////////////////////////////////////////////

    public static void onCreate(Bundle savedInstanceState) {
        // The lifecycle forwarders pass each call straight to the current channel, so the game
        // must call each one from the matching Activity callback.
        ITXChannelManager
                .getInstance()
                .Channel()
                .onCreate(savedInstanceState);
    }

    public static void onStart() {
        ITXChannelManager
                .getInstance()
                .Channel()
                .onStart();
    }

    public static void onRestart() {
        ITXChannelManager
                .getInstance()
                .Channel()
                .onRestart();
    }

    public static void onResume() {
        ITXChannelManager
                .getInstance()
                .Channel()
                .onResume();
    }

    public static void onPause() {
        ITXChannelManager
                .getInstance()
                .Channel()
                .onPause();
    }

    public static void onStop() {
        ITXChannelManager
                .getInstance()
                .Channel()
                .onStop();
    }

    public static void onDestroy() {
        ITXChannelManager
                .getInstance()
                .Channel()
                .onDestroy();
    }

    public static void onNewIntent(Intent intent) {
        ITXChannelManager
                .getInstance()
                .Channel()
                .onNewIntent(intent);
    }

    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        ITXChannelManager
                .getInstance()
                .Channel()
                .onActivityResult(activity, requestCode, resultCode, data);
    }

    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        ITXChannelManager
                .getInstance()
                .Channel()
                .onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }

    /**
     * Unlike the other forwarders these three are instance methods, so the caller needs an
     * ITXUnionSDK instance.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        ITXChannelManager.getInstance().Channel().onConfigurationChanged(newConfig);
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        ITXChannelManager.getInstance().Channel().onWindowFocusChanged(hasFocus);
    }

    public void onWindowFocusChanged(Activity activity, boolean hasFocus) {
        ITXChannelManager.getInstance().Channel().onWindowFocusChanged(activity, hasFocus);
    }
}
