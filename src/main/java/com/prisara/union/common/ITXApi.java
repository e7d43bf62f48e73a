/*
 * Declares the calls the union layer makes on a channel. The setup, login, pay, logout, exit,
 * report and extra-event methods are abstract, and each channel must implement them. The
 * Activity-lifecycle hooks have empty bodies, and a channel overrides only the ones it needs.
 * channelInfo is a public field that each channel sets to name itself.
 */
package com.prisara.union.common;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.prisara.union.entity.ITXDataEntity;
import com.prisara.union.entity.ITXOrderEntity;
import com.prisara.union.listener.ITXExitGameListener;
import com.prisara.union.listener.ITXInitListener;
import com.prisara.union.listener.ITXLoginListener;

/**
 * What a channel does for ITXUnionSDK. Lifecycle calls do nothing unless a channel needs them.
 */
public abstract class ITXApi {
    /**
     * Stays null unless a subclass assigns it, as ITXDefaultChannel does in its constructor.
     */
    public String channelInfo;

    public abstract void appInit(Application application);

    public abstract void mainInit(Activity activity, int screenOrientation, ITXInitListener initListener);

    public abstract void login(ITXLoginListener loginListener);

    public abstract void pay(ITXOrderEntity orderEntity);

    public abstract void loginOut();

    public abstract void exit(ITXExitGameListener exitListener);

    public abstract void reportData(ITXDataEntity dataEntity);

    public abstract void extraEvent();

    public void onCreate(Bundle savedInstanceState) {}
    public void onStart() {}
    public void onRestart() {}
    public void onResume() {}
    public void onPause() {}
    public void onStop() {}
    public void onDestroy() {}
    public void onNewIntent(Intent intent) {}
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {}
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {}
    public void onConfigurationChanged(Configuration newConfig) {}
    /**
     * There are two overloads, with and without the activity, and both are empty here; a channel
     * overrides the one its caller uses.
     */
    public void onWindowFocusChanged(boolean hasFocus) {}
    public void onWindowFocusChanged(Activity activity, boolean hasFocus) {}
}
