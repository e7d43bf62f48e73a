/*
 * Pins a home-screen shortcut that opens a model's URL with ACTION_VIEW. requestAddShortcut skips
 * ids already marked "1" in BGSPHelper, downloads the icon into the cache dir when one is given,
 * then calls pin with the decoded bitmap or null. pin needs Android O's ShortcutManager with pin
 * support and marks the id only when the launcher accepts the request.
 */
package com.bg.sdk.common.shortcut;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Build;

import com.bg.sdk.common.BGLog;
import com.bg.sdk.common.BGSDKListener;
import com.bg.sdk.common.BGSession;
import com.bg.sdk.common.helper.BGSPHelper;
import com.bg.sdk.common.http.BGHttp;
import com.bg.sdk.common.shortcut.bean.BGShortcutModel;

import java.io.File;
import java.util.Map;

public class BGShortcutManager {

    /** Asks the launcher to pin a shortcut that opens the model's url; each id is asked once. */
    public static void requestAddShortcut(final BGShortcutModel model) {
        // The mark is written in pin only after an accepted request, so a refused or unsupported
        // attempt is tried again on a later call.
        if ("1".equals(BGSPHelper.loadShortcutInfo(model.getId()))) return;
        if (model.getIcon() == null || model.getIcon().length() == 0) {
            pin(model, null);
            return;
        }
        File file = new File(BGSession.getApplicationContext().getCacheDir(), "bg_shortcut_" + model.getId());
        BGHttp.download(model.getIcon(), file.getPath(), new BGSDKListener() {
            @Override
            public void onFinish(Map<String, Object> params, String code) {
                // A failed download or an undecodable file still pins the shortcut, only without
                // an icon.
                pin(model, "200".equals(code) ? BitmapFactory.decodeFile((String) params.get("file_path")) : null);
            }
        });
    }

    private static void pin(BGShortcutModel model, Bitmap icon) {
        Application context = BGSession.getApplicationContext();
        // ShortcutManager exists from API 26; below that the manager stays null and the
        // unsupported branch logs and returns.
        ShortcutManager manager = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? context.getSystemService(ShortcutManager.class) : null;
        if (manager == null || !manager.isRequestPinShortcutSupported()) {
            BGLog.e("桌面不支持添加快捷方式");
            return;
        }
        ShortcutInfo.Builder builder = new ShortcutInfo.Builder(context, model.getId())
                .setShortLabel(model.getName())
                .setIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(model.getUrl())));
        if (icon != null) {
            builder.setIcon(Icon.createWithBitmap(icon));
        }
        // A true result means the request reached the launcher, not that the user confirmed it; no
        // callback intent is passed.
        if (manager.requestPinShortcut(builder.build(), null)) {
            BGSPHelper.saveShortcutInfo(model.getId(), "1");
        }
    }
}
