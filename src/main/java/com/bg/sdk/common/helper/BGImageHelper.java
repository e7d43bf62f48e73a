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
        File file = new File(BGSession.getApplicationContext().getCacheDir(), "bg_img_" + BGHttp.stringToMD5(url));
        BGHttp.download(url, file.getPath(), new BGSDKListener() {
            @Override
            public void onFinish(Map<String, Object> params, String code) {
                Bitmap bitmap = "200".equals(code) ? BitmapFactory.decodeFile((String) params.get("file_path")) : null;
                if (bitmap == null) {
                    BGLog.e("图片加载失败：" + url);
                } else if (view instanceof ImageView) {
                    ((ImageView) view).setImageBitmap(bitmap);
                } else {
                    view.setBackground(new BitmapDrawable(view.getResources(), bitmap));
                }
            }
        });
    }
}
