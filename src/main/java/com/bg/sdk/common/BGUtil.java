/*
 * Parses numbers with errors that name the bad key, logs and reports crashes to BGReportManager,
 * and wipes the app's cache, preferences and files through the application context set in
 * BGSDK.appInit.
 */
package com.bg.sdk.common;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.bg.sdk.report.BGReportManager;

import java.io.File;

public class BGUtil {

    /** Whole number from "300" or "300.0"; a non-number throws, naming the key. */
    public static int getInteger(String key, String value) {
        try {
            // Parses as a double and truncates toward zero, so "300.9" gives 300 and "-1.5" gives
            // -1.
            return (int) Double.parseDouble(value);
        } catch (NumberFormatException e) {
            throw new NumberFormatException(key + " 不是数字: " + value);
        }
    }

    public static void formatCrashMsgAndReport(Exception e, String level) {
        String msg = Log.getStackTraceString(e);
        BGLog.e(msg);
        BGReportManager.getInstance().reportLog(msg, level, null);
    }

    public static void clearCache() {
        deleteContents(BGSession.getApplicationContext().getCacheDir());
    }

    /** Clears every SharedPreferences file of the app and the files dir. */
    public static void clearData() {
        Application context = BGSession.getApplicationContext();
        File[] prefs = new File(context.getApplicationInfo().dataDir, "shared_prefs").listFiles();
        if (prefs != null) {
            for (File pref : prefs) {
                String name = pref.getName().replaceAll("\\.xml$", "");
                context.getSharedPreferences(name, Context.MODE_PRIVATE).edit().clear().commit();
            }
        }
        deleteContents(context.getFilesDir());
    }

    /**
     * Recurses first because File.delete fails on a directory that still holds files; the top
     * directory itself stays, and failed deletes are ignored.
     */
    private static void deleteContents(File dir) {
        File[] files = dir.listFiles();
        if (files == null) return;
        for (File file : files) {
            if (file.isDirectory()) deleteContents(file);
            file.delete();
        }
    }
}
