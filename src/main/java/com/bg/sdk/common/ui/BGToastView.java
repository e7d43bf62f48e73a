/*
 * A lazily created singleton holds the texts, both click listeners and the current AlertDialog.
 * Callers chain the setters and then call show, which takes BGSession's main activity and, on its
 * UI thread, closes any earlier dialog and builds a non-cancelable one from the stored fields.
 * Fields persist between shows, so a value not set again reuses the previous caller's. Button
 * clicks reach the View listeners through click.
 */
package com.bg.sdk.common.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.bg.sdk.common.BGLog;
import com.bg.sdk.common.BGSession;

/**
 * A confirm dialog (title, message, confirm and cancel buttons) on the main activity.
 */
public class BGToastView {
    /**
     * Created on first getInstance and kept for the process, so the fields below are shared by
     * every caller.
     */
    private static BGToastView instance;
    private String title;
    private String message;
    private String confirmBtnText;
    private String cancelBtnText;
    private View.OnClickListener positiveListener;
    private View.OnClickListener negativeListener;
    /**
     * The dialog last shown, or null; each show replaces it and dismiss clears it.
     */
    private AlertDialog dialog;

    private BGToastView() {
    }

    public static BGToastView getInstance() {
        if (instance == null) {
            instance = new BGToastView();
        }
        return instance;
    }

    public BGToastView setTitle(String title) {
        this.title = title;
        return this;
    }

    public BGToastView setMessage(String message) {
        this.message = message;
        return this;
    }

    public BGToastView setConfirmBtnText(String confirmBtnText) {
        this.confirmBtnText = confirmBtnText;
        return this;
    }

    public BGToastView setCancelBtnText(String cancelBtnText) {
        this.cancelBtnText = cancelBtnText;
        return this;
    }

    public BGToastView setPositiveListener(View.OnClickListener positiveListener) {
        this.positiveListener = positiveListener;
        return this;
    }

    public BGToastView setNegativeListener(View.OnClickListener negativeListener) {
        this.negativeListener = negativeListener;
        return this;
    }

    public void show() {
        final Activity activity = BGSession.getMainActivity();
        // Without an activity the request is dropped with a log, and the stored fields stay for a
        // later show.
        if (activity == null) {
            BGLog.e("BGToastView: no activity to show on");
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Closing the previous dialog first keeps one on screen; each show replaces it.
                dismiss();
                // Not cancelable, so back presses and outside touches don't close it; a button tap
                // closes it, and the field keeps pointing at it until the next show or dismiss.
                dialog = new AlertDialog.Builder(activity)
                        .setTitle(title)
                        .setMessage(message)
                        .setCancelable(false)
                        .setPositiveButton(confirmBtnText, click(positiveListener))
                        .setNegativeButton(cancelBtnText, click(negativeListener))
                        .show();
            }
        });
    }

    /**
     * Does nothing when no dialog is held.
     */
    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    // Hands a button click on to the caller's View.OnClickListener with the button as the view.
    private DialogInterface.OnClickListener click(final View.OnClickListener listener) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                if (listener != null) {
                    // which is the clicked button's constant, so getButton(which) gives that
                    // Button and the listener receives it as its view.
                    listener.onClick(((AlertDialog) d).getButton(which));
                }
            }
        };
    }
}
