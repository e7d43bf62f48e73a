package com.bg.sdk.common.helper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.bg.sdk.common.BGLog;
import com.bg.sdk.common.BGSDKListener;
import com.bg.sdk.common.BGSession;
import com.bg.sdk.common.http.BGHttp;

import java.io.File;
import java.util.Map;

public class BGImageHelper {

    /** Downloads url into the cache dir and shows it on view (the listener runs on the main looper). */
    public static void loadImage(final String url, final View view) {
        loadImage(url, view, !(view instanceof ImageView));
    }

    /** As above, set as the view's background when asBackground, else as the ImageView's image. */
    public static void loadImage(final String url, final View view, final boolean asBackground) {
        File file = new File(BGSession.getApplicationContext().getCacheDir(), "bg_img_" + BGHttp.stringToMD5(url));
        BGHttp.download(url, file.getPath(), new BGSDKListener() {
            @Override
            public void onFinish(Map<String, Object> params, String code) {
                Bitmap bitmap = "200".equals(code) ? BitmapFactory.decodeFile((String) params.get("file_path")) : null;
                if (bitmap == null) {
                    BGLog.e("图片加载失败：" + url);
                } else if (asBackground) {
                    view.setBackground(new BitmapDrawable(view.getResources(), bitmap));
                } else {
                    ((ImageView) view).setImageBitmap(bitmap);
                }
            }
        });
    }
}
