package com.bg.sdk.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.bg.sdk.common.helper.BGParamsHelper;
import com.bg.sdk.common.http.BGHttp;
import com.bg.sdk.common.http.BGUrl;
import com.bg.sdk.common.ui.BGWebview;
import com.bg.sdk.common.web.BGWebListener;

import org.json.JSONObject;

import java.util.Map;

/**
 * Tips the SDK puts in front of the player: the real-name check and pushed message windows.
 */
public class BGTipsManager {
    private static BGTipsManager instance;
    public BGWebListener mBGWebListener;

    private BGTipsManager() {
    }

    public static BGTipsManager getInstance() {
        if (instance == null) {
            instance = new BGTipsManager();
        }
        return instance;
    }

    /**
     * Asks the server whether a real-name step is due for this action ("pay", ...). The listener is
     * called unless the server answers is_open 1; then the server's msg is toasted instead.
     */
    public void showRealName(String type, final BGSDKListener listener) {
        Map<String, String> params = BGParamsHelper.deviceParams();
        params.put("type", type);
        BGHttp.post(BGUrl.BG_URL_REALNAME, params, false, new BGSDKListener() {
            @Override
            public void onFinish(Map<String, Object> map, String code) {
                Object data = map == null ? null : map.get(BGHttp.DATA);
                if ("200".equals(code) && data instanceof JSONObject && ((JSONObject) data).optInt("is_open") == 1) {
                    BGLog.toast(String.valueOf(map.get(BGHttp.MSG)));
                    return;
                }
                listener.onFinish(map, code);
            }
        });
    }

    /**
     * Shows a pushed message; its button opens url in the SDK's web popup for jump type "0",
     * outside the app otherwise.
     */
    public void showMessageWindow(final Activity activity, String content, final String url, final String jumpType) {
        if (activity == null) {
            BGLog.e("message window: no activity");
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle("提示")
                .setMessage(content)
                .setNegativeButton("关闭", null);
        if (url != null && url.length() > 0) {
            builder.setPositiveButton("查看", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if ("0".equals(jumpType)) {
                        BGWebview.getInstance().show(url, "center");
                        return;
                    }
                    try {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (Exception e) {
                        BGLog.e("message window: cannot open " + url + ", " + e);
                    }
                }
            });
        }
        builder.show();
    }
}
