/*
 * Logs under the BGSDK tag. toast posts to the main handler, so it works from any thread, and it
 * uses the application context rather than an activity.
 */
package com.bg.sdk.common;

import android.util.Log;
import android.widget.Toast;

public class BGLog {
    private static final String TAG = "BGSDK";

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void toast(final String msg) {
        BGSession.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(BGSession.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
