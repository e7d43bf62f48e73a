/*
 * Static holders, shared across the process, for the current activity, the main activity and the
 * logout listener. Nothing here clears them, so each value stays until its setter replaces it.
 * Each getter returns null until its setter has been called.
 */
package com.prisara.union.common;

import android.app.Activity;

import com.prisara.union.listener.ITXLoginOutListener;

public class ITXSession {
    private static Activity currentActivity;
    private static Activity mainActivity;
    private static ITXLoginOutListener loginOutListener;

    public static Activity getCurrentActivity() {
        return currentActivity;
    }

    public static void setCurrentActivity(Activity activity) {
        currentActivity = activity;
    }

    public static Activity getMainActivity() {
        return mainActivity;
    }

    public static void setMainActivity(Activity activity) {
        mainActivity = activity;
    }

    public static ITXLoginOutListener getLoginOutListener() {
        return loginOutListener;
    }

    public static void setLoginOutListener(ITXLoginOutListener listener) {
        loginOutListener = listener;
    }
}
