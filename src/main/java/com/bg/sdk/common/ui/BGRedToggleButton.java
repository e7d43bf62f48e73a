/*
 * Extends ToggleButton with a red flag: showRed and hideRed set it and invalidate, and onDraw
 * paints the dot after the normal button drawing so it sits on top.
 */
package com.bg.sdk.common.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ToggleButton;

/**
 * A ToggleButton that can draw a small red dot in its top-right corner.
 */
public class BGRedToggleButton extends ToggleButton {
    /**
     * Anti-aliasing gives the small circle smooth edges.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean red;

    public BGRedToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.RED);
    }

    public void showRed() {
        red = true;
        invalidate();
    }

    public void hideRed() {
        red = false;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (red) {
            // The radius is an eighth of the shorter side: a 96 by 48 button gets r = 6, centered
            // at (90, 6), so the dot touches the top and right edges.
            float r = Math.min(getWidth(), getHeight()) / 8f;
            canvas.drawCircle(getWidth() - r, r, r, paint);
        }
    }
}
