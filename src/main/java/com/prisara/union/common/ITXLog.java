/*
 * Thin wrappers over android.util.Log that tag every message "ITXSDK".
 */
package com.prisara.union.common;

import android.util.Log;

public class ITXLog {
    private static final String TAG = "ITXSDK";

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void d(String msg) {
        Log.d(TAG, msg);
    }
}
