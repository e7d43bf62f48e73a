/*
 * Animates an ImageView's background with one Runnable on the main handler that shows the next
 * frame and reposts itself every interval ms. Frames are either drawable ids or image paths; each
 * public constructor leaves the other null, and ids wins when both are set. The loop keeps running
 * while the view is not yet attached. It ends at the first tick that finds the view detached after
 * once seeing it attached, and zero frames end it at once.
 */
package com.bg.adsdk.common.hepler;

import android.widget.ImageView;

import com.bg.sdk.common.BGSession;
import com.bg.sdk.common.helper.BGImageHelper;

/**
 * Cycles an ImageView's background through frames (drawable ids or image urls/paths) every
 * interval ms on the main looper, until the view leaves its window; its image stays in front.
 */
public class BGFramesAnimationHelper {
    private final ImageView imageView;
    private final int[] ids;
    private final String[] paths;
    private final int interval;
    private int index;
    private boolean attached;

    public BGFramesAnimationHelper(ImageView imageView, int[] ids, int interval) {
        this(imageView, ids, null, interval);
    }

    public BGFramesAnimationHelper(ImageView imageView, String[] paths, int interval) {
        this(imageView, null, paths, interval);
    }

    private BGFramesAnimationHelper(ImageView imageView, int[] ids, String[] paths, int interval) {
        this.imageView = imageView;
        this.ids = ids;
        this.paths = paths;
        this.interval = interval;
    }

    public void start() {
        BGSession.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                int count = ids != null ? ids.length : (paths != null ? paths.length : 0);
                if (imageView.isAttachedToWindow()) {
                    attached = true;
                } else if (attached) {
                    return;
                }
                if (count == 0) {
                    return;
                }
                // With 3 frames the ticks show frames 0, 1, 2, 0 and so on.
                int i = index++ % count;
                if (ids != null) {
                    imageView.setBackgroundResource(ids[i]);
                } else {
                    BGImageHelper.loadImage(paths[i], imageView, true);
                }
                BGSession.getMainHandler().postDelayed(this, interval);
            }
        });
    }
}
