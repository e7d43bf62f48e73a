/*
 * Builds a PopupWindow over the activity from the content view, size and focus flags, with a
 * transparent background drawable; the short constructor passes outsideTouchable as false, and
 * closePopWin dismisses only while showing.
 */
package com.bg.sdk.common.ui;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.PopupWindow;

/**
 * The SDK's popup: a transparent-backed PopupWindow over the given activity.
 */
public class BGPopWindow extends PopupWindow {

    public BGPopWindow(Activity activity, View contentView, int width, int height, boolean focusable) {
        this(activity, contentView, width, height, focusable, false);
    }

    public BGPopWindow(Activity activity, View contentView, int width, int height, boolean focusable, boolean outsideTouchable) {
        super(activity);
        setContentView(contentView);
        setWidth(width);
        setHeight(height);
        setFocusable(focusable);
        setOutsideTouchable(outsideTouchable);
        // The transparent drawable lets the content view's own background show through.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public void closePopWin() {
        // Makes closePopWin a no-op when the window was never shown or is already closed.
        if (isShowing()) {
            dismiss();
        }
    }
}
