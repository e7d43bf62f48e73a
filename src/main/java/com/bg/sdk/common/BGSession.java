/*
 * Holds process-wide static state shared by the SDK. It keeps the application context from
 * appInit, the main activity from init and the init model. It also keeps the login entity and the
 * user data, which are set at login and cleared at logout. Nothing here is persisted, so it all
 * starts empty in each process. Getters return null until their setter has run, except
 * getInitModel, which makes an empty model.
 */
package com.bg.sdk.common;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.prisara.union.entity.ITXLoginEntity;

import java.util.Map;

import org.json.JSONObject;

public class BGSession {
    /**
     * Bound to the main looper at class load, so whatever is posted to it runs on the UI thread,
     * whichever thread posts it.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static Application applicationContext;
    private static Activity mainActivity;
    private static BGInitModel initModel;
    private static ITXLoginEntity loginInfo;
    private static JSONObject userInfo;
    private static String oaidVersion;
    // Set by an OAID provider or an account switch when a build has one; none is built in here.
    private static Map<String, Object> oaidInfo;
    private static boolean switching;

    public static Application getApplicationContext() {
        return applicationContext;
    }

    public static void setApplicationContext(Application application) {
        applicationContext = application;
    }

    public static Activity getMainActivity() {
        return mainActivity;
    }

    public static void setMainActivity(Activity activity) {
        mainActivity = activity;
    }

    public static Handler getMainHandler() {
        return mainHandler;
    }

    // An empty model until init brings the server's.
    public static BGInitModel getInitModel() {
        // Created lazily; a setInitModel(null) from a failed parse brings this fallback back.
        if (initModel == null) {
            initModel = new BGInitModel();
        }
        return initModel;
    }

    public static void setInitModel(BGInitModel model) {
        initModel = model;
    }

    public static ITXLoginEntity getLoginInfo() {
        return loginInfo;
    }

    public static void setLoginInfo(ITXLoginEntity info) {
        loginInfo = info;
    }

    // The login reply's data; read by reflection in ITXUnionSDK.getITXUserInfo.
    public static JSONObject getUserInfo() {
        return userInfo;
    }

    public static void setUserInfo(JSONObject info) {
        userInfo = info;
    }

    public static String getInsidePackageId() {
        return BGCHParams.getParams("TX_INSIDE_PACKAGE_ID");
    }

    public static boolean isIsInsideGame() {
        // getParams never returns null, so the length check is enough; any non-empty
        // TX_INSIDE_PACKAGE_ID marks an inside game.
        return getInsidePackageId().length() > 0;
    }

    public static void setOaidVersion(String version) {
        oaidVersion = version;
    }

    /**
     * Null unless something has set it.
     */
    public static Map<String, Object> getOaidInfo() {
        return oaidInfo;
    }

    // No advertising-id provider is built in, so the device gives none.
    public static String getGaid() {
        return "";
    }

    public static boolean isSwitching() {
        return switching;
    }
}
