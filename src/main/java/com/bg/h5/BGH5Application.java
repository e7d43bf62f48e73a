/*
 * Starts the union SDK through ITXUnionSDK.appInit as soon as the app process starts.
 */
package com.bg.h5;

import android.app.Application;

import com.prisara.union.ITXUnionSDK;

public class BGH5Application extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        ITXUnionSDK.appInit(this);
    }
}
