/*
 * BGSDK calls requestMiniGame after each login. The reply's data is parsed into a MiniGameConfig
 * and sent to BGActivity in the intent extra "mini_game_config". The miniGameRun flag enforces one
 * game at a time: it is set just before the launch, and only setMiniGameRun(false) lets a later
 * request open another.
 */
package com.bg.sdk.common;

import android.content.Intent;

import com.bg.sdk.common.helper.BGParamsHelper;
import com.bg.sdk.common.http.BGHttp;
import com.bg.sdk.common.http.BGUrl;
import com.bg.sdk.common.ui.BGActivity;

import java.io.Serializable;
import java.util.Map;

import org.json.JSONObject;

/**
 * Asks the server for a mini game after login and opens it in BGActivity (one at a time).
 */
public class BGMiniGameManager {
    private static BGMiniGameManager instance;
    private boolean miniGameRun;

    private BGMiniGameManager() {
    }

    public static BGMiniGameManager getInstance() {
        if (instance == null) {
            instance = new BGMiniGameManager();
        }
        return instance;
    }

    public void setMiniGameRun(boolean run) {
        miniGameRun = run;
    }

    public void requestMiniGame() {
        BGHttp.post(BGUrl.BG_URL_MINI_GAME, BGParamsHelper.deviceParams(), false, new BGSDKListener() {
            @Override
            public void onFinish(Map<String, Object> params, String code) {
                JSONObject data = (JSONObject) params.get(BGHttp.DATA);
                MiniGameConfig config = data == null ? null : new BGGsonUtil().fromJson(data.toString(), MiniGameConfig.class);
                // A non-200 code, unparsable data, an empty url or a game already running each end
                // the request with only a debug log.
                if (!"200".equals(code) || config == null || config.url == null || config.url.isEmpty() || miniGameRun) {
                    BGLog.d("没有小游戏：" + params.get(BGHttp.MSG));
                    return;
                }
                miniGameRun = true;
                // Starts from the main activity stored by BGSDK.init.
                BGSession.getMainActivity().startActivity(new Intent(BGSession.getMainActivity(), BGActivity.class)
                        .putExtra("mini_game_config", config));
            }
        });
    }

    /**
     * Gson fills these fields by their JSON key names; Serializable lets the whole config travel
     * in the Intent.
     */
    public static class MiniGameConfig implements Serializable {
        private int is_landscape;
        private String url;
        private String detail;
        private int duration;

        public int getIs_landscape() { return is_landscape; }
        public String getUrl() { return url; }
        public String getDetail() { return detail; }
        public int getDuration() { return duration; }
    }
}
