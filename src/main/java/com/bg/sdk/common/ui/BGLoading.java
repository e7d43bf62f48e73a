/*
 * Keeps at most one ProgressDialog in a static field, created over BGSession's main activity by
 * show and dropped by dismiss. Both do their work through onMain, so the field is touched only on
 * the main looper and calls from any thread are ordered there.
 */
package com.bg.sdk.common.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Looper;

import com.bg.sdk.common.BGSession;

/**
 * A single loading indicator over the main activity, shown and dismissed on the main looper.
 */
public class BGLoading {
    private static ProgressDialog dialog;

    public static void show() {
        onMain(new Runnable() {
            @Override
            public void run() {
                Activity activity = BGSession.getMainActivity();
                // A dialog already held makes show a no-op so repeated calls don't stack; a
                // missing or finishing activity skips showing.
                if (dialog != null || activity == null || activity.isFinishing()) {
                    return;
                }
                dialog = new ProgressDialog(activity);
                dialog.setMessage("加载中...");
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            }
        });
    }

    public static void dismiss() {
        onMain(new Runnable() {
            @Override
            public void run() {
                if (dialog == null) {
                    return;
                }
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                    // the activity's window is already gone
                }
                // Cleared even when dismiss threw, so the next show can create a new dialog.
                dialog = null;
            }
        });
    }

    private static void onMain(Runnable runnable) {
        // Off the main thread the work is posted and runs later, after this call has returned.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            BGSession.getMainHandler().post(runnable);
        }
    }
}
