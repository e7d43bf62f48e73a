/*
 * Runs a full-screen activity that plays a mini game in a WebView, configured by a serializable
 * extra on the launching intent. onCreate sets immersive, cutout-aware window flags and then calls
 * miniGame, which sets the orientation, inflates the layout, loads the game URL and, after the
 * configured delay in seconds, shows a centered popup with tip text. A tap on the popup body or
 * its confirm image, or any exception during setup, goes through closeMiniGame. That method
 * dismisses the popup, disconnects the shared websocket, records the first open in preferences,
 * clears the manager's running flag and finishes the activity. Back presses exit the process only
 * when the channel-login preference is "1".
 */
package com.bg.sdk.common.ui;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bg.sdk.common.BGLog;
import com.bg.sdk.common.BGMiniGameManager;
import com.bg.sdk.common.helper.BGSPHelper;
import com.bg.sdk.common.helper.BGUIHelper;
import com.bg.sdk.common.web.BGWebHelper;
import com.bg.sdk.common.websocket.BGWebSocketManager;
import com.prisara.union.ITXUnionSDK;
import com.prisara.union.listener.ITXExitGameListener;

public class BGActivity extends Activity {

private WebView webView;

private BGPopWindow popWindow;



@Override
protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // requestWindowFeature must come before setContentView, which miniGame calls later; Android
    // throws if a feature is requested after content is added.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    //去掉导航栏和状态栏
    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
            | View.SYSTEM_UI_FLAG_FULLSCREEN
            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    Window window = getWindow();
    WindowManager.LayoutParams lp = window.getAttributes();
    // This replaces the window attribute's visibility with hide-navigation plus non-sticky
    // immersive, on top of the decor view flags set just above.
    lp.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE;
    window.setAttributes(lp);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
        // On Android 9 and later, short-edges mode lets the layout extend into the display cutout
        // along the short screen edges.
        getWindow().getAttributes().layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
    }
    miniGame();
}


private void miniGame() {
    try {
        // The config arrives as a Serializable extra; when it is missing, the method returns with
        // no content view set and the activity is not finished.
        BGMiniGameManager.MiniGameConfig miniGameConfig = (BGMiniGameManager.MiniGameConfig) getIntent().getSerializableExtra("mini_game_config");
        if (miniGameConfig == null) {
            BGLog.e("miniGameConfig为空，不弹出小游戏");
            return;
        }
        // An is_landscape of 0 selects portrait; any other value, such as 1, selects landscape.
        setRequestedOrientation(miniGameConfig.getIs_landscape() == 0 ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        setContentView(BGUIHelper.layoutID("biguo_mini_game_view"));
        webView = findViewById(BGUIHelper.ID("bg_webview"));
        BGWebHelper.setUpWebConfig(webView);
        String url = miniGameConfig.getUrl();
        webView.loadUrl(url);
        // A Handler made on the main thread posts back to it, so the popup is built on the UI
        // thread. The delay is duration times 1000L in long arithmetic, so a duration of 5 waits
        // 5000 ms.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    View view = LayoutInflater.from(BGActivity.this).inflate(BGUIHelper.layoutID("biguo_mini_game_body_view"), null);
                    popWindow = new BGPopWindow(BGActivity.this, view, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true);

                    // android.R.id.content is the frame holding the inflated game layout and
                    // serves as the anchor for showAtLocation.
                    View rootview = getWindow().getDecorView().findViewById(android.R.id.content);

                    // 设置popwindow显示位置
                    popWindow.setAnimationStyle(BGUIHelper.styleID("bg_popwin_bulletin_anim_style")); // 弹窗的动画
                    popWindow.showAtLocation(rootview, Gravity.CENTER, 0, 0); // 居中显示
                    //设置点击屏幕其他部分弹窗消失
                    popWindow.setOutsideTouchable(true);


                    TextView tvTips = view.findViewById(BGUIHelper.ID("tv_tips"));
                    final ImageView ivConfirm = view.findViewById(BGUIHelper.ID("iv_confirm"));
                    tvTips.setText(miniGameConfig.getDetail());

                    // Tapping anywhere on the popup's root view ends the whole activity, not just
                    // the popup.
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            closeMiniGame();
                        }
                    });

                    ivConfirm.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            closeMiniGame();
                        }
                    });
                } catch (Exception ex) {

                    // A failure while building the popup ends the activity rather than leaving the
                    // game running without its tip.
                    closeMiniGame();
                }


            }
        }, miniGameConfig.getDuration() * 1000L);
    } catch (Exception e) {
        // Any setup failure, including a ClassCastException from an extra of another type,
        // finishes the activity.
        closeMiniGame();
    }
}


private void closeMiniGame() {
    try {
        // Called on the UI thread, runOnUiThread runs the block at once; from another thread it is
        // queued, so the steps below can run before the popup is dismissed.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (popWindow != null) {
                    popWindow.closePopWin();
                    popWindow = null;
                }
            }
        });
    } catch (Exception e) {
        e.printStackTrace();
    }

    //disconnect websocket
    BGWebSocketManager.getInstance().disConnect(false);
    // Storing "1" under this key records that the mini game has been opened, for later reads of
    // the same preference.
    BGSPHelper.saveCustom("tx_mini_game_first_open", "1");
    BGMiniGameManager.getInstance().setMiniGameRun(false);
    finish();
}

@Override
public void onBackPressed() {
    // Back is handled only for channel logins; super is not called, so in every case the back key
    // neither closes the game nor finishes the activity.
    if ("1".equals(BGSPHelper.loadCustom("is_channel_login"))) {
        ITXUnionSDK.exit(new ITXExitGameListener() {
            @Override
            public void onExitFinish(Object o) {
                // System.exit(0) ends the whole process once the union SDK reports its exit flow
                // finished.
                System.exit(0);
            }
        });
    }
}
}
