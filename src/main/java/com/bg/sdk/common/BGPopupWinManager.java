package com.bg.sdk.common;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * Shows one popup at a time over the main activity.
 */
public class BGPopupWinManager {
    private static BGPopupWinManager instance = null;
    private PopupWindow popupWindow = null;

    private BGPopupWinManager() {
    }

    public static BGPopupWinManager getInstance() {
        if (instance == null) {
            instance = new BGPopupWinManager();
        }
        return instance;
    }

    /**
     * Closes any popup already shown, then shows contentView at (x, y) from gravity on the main
     * activity, dimming what is behind it by dimAmount (0 to 1). animStyle 0 shows no animation.
     * Either listener may be null; onClickListener is set on contentView.
     */
    public void showPopupWindow(View contentView, int x, int y, int width, int height, int gravity,
                                float dimAmount, boolean focusable, boolean outsideTouchable,
                                int animStyle, int softInputMode, int inputMethodMode,
                                PopupWindow.OnDismissListener onDismissListener,
                                View.OnClickListener onClickListener) {
        closePopWin();
        Activity activity = BGSession.getMainActivity();
        popupWindow = new PopupWindow(contentView, width, height, focusable);
        // A background lets outside touches and the back key reach the popup on older devices.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(outsideTouchable);
        popupWindow.setAnimationStyle(animStyle);
        popupWindow.setSoftInputMode(softInputMode);
        popupWindow.setInputMethodMode(inputMethodMode);
        popupWindow.setOnDismissListener(onDismissListener);
        if (onClickListener != null) {
            contentView.setOnClickListener(onClickListener);
        }
        popupWindow.showAtLocation(activity.getWindow().getDecorView(), gravity, x, y);

        View root = popupWindow.getContentView().getRootView();
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) root.getLayoutParams();
        params.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        params.dimAmount = dimAmount;
        activity.getWindowManager().updateViewLayout(root, params);
    }

    /**
     * Dismisses the popup if one is shown; its dismiss listener runs.
     */
    public void closePopWin() {
        if (popupWindow != null) {
            PopupWindow showing = popupWindow;
            popupWindow = null;
            showing.dismiss();
        }
    }
}
