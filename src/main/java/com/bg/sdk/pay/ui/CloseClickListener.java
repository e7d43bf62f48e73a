/*
 * Closes the BGBFZPopWin popup and clears its popUpWindow reference, which the next show sets
 * again.
 */
package com.bg.sdk.pay.ui;

import android.view.View;

/**
 * Closes the payment popup window.
 */
class CloseClickListener implements View.OnClickListener {
    final BGBFZPopWin win;

    CloseClickListener(BGBFZPopWin win) {
        this.win = win;
    }

    @Override
    public void onClick(View v) {
        win.popUpWindow
                .closePopWin();
        win.popUpWindow = null;
    }
}
