/*
 * Hosts the H5 game in a full-window WebView and forwards each lifecycle, intent, activity-result
 * and permission callback to ITXUnionSDK. onCreate sets the window flags, builds the WebView and
 * registers it with BGH5InvokeJs so native code can call into the page, then runs
 * ITXUnionSDK.mainInit. When init finishes, channel params choose the page. With IS_DEMO equal to
 * "1", a non-empty HARD_URL is loaded; otherwise the demo address loads with caching, cookies and
 * DOM storage turned off. In every other case, the session's game URL loads after a 500 ms delay,
 * and a successful logout reloads that URL.
 */
package com.bg.h5;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.Toast;

import com.bg.sdk.BGSDK;
import com.bg.sdk.common.BGCHParams;
import com.bg.sdk.common.BGLog;
import com.bg.sdk.common.BGSDKListener;
import com.bg.sdk.common.BGSession;
import com.bg.sdk.common.helper.BGApkHelper;
import com.bg.sdk.report.BGDataEntity;
import com.bg.sdk.report.BGReportManager;
import com.prisara.union.ITXUnionSDK;
import com.prisara.union.listener.ITXExitGameListener;
import com.prisara.union.listener.ITXInitListener;
import com.prisara.union.listener.ITXLoginOutListener;

import java.util.Map;

public class BGH5GameActivity extends Activity {

    private WebView mWebView;

    public static final String VERSION = "1.1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //去掉标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Comparing from the literal side makes a missing (null) param count as not fullscreen.
        if ("1".equals(BGCHParams.getParams("is_full_screen"))) {
            //设置全屏
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            View decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            decorView.setSystemUiVisibility(uiOptions);
        }

        //不锁屏
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        //去除虚拟按键
        Window window = getWindow();
        // These navigation flags are applied whatever the fullscreen param says.
        WindowManager.LayoutParams params = window.getAttributes();
        params.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        window.setAttributes(params);

        //适配刘海屏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) { //android 9
            // Lets content extend into the display cutout on Android 9 and later, where this field
            // exists.
            getWindow().getAttributes().layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }

        BGLog.e("h5版本：" + VERSION);
        BGLog.e("当前线程" + "BGH5GameActivity" + "：" + Thread.currentThread().getName() + "---:" + Thread.currentThread().getId());

        // initWebView assigns mWebView, so it must run before setWebView below and before any mode
        // method loads a URL.
        setContentView(initWebView());

        BGH5InvokeJs.getInstance().setWebView(mWebView);

        ITXUnionSDK.onCreate(savedInstanceState);

        initSDK();
    }

    //初始化SDK
    private void initSDK() {

        ITXUnionSDK.mainInit(this, 1, new ITXInitListener() {
            @Override
            public void onInitFinish(Object object) {

                // Unlike the fullscreen check, these call equals and length on the params
                // themselves, so IS_DEMO and HARD_URL must be non-null.
                if (BGCHParams.getParams("IS_DEMO").equals("1")) {

                    if (BGCHParams.getParams("HARD_URL").length() > 0) {
                        hardMode();
                    } else {
                        //测试环境
                        demoMode();
                    }

                } else {
                    //标准模式
                    standardMode();
                }
            }
        }, new ITXLoginOutListener() {
            @Override
            public void loginOutSuccess(Object object) {
                BGH5InvokeJs.getInstance().onLoginOut(object, true);
                // mGameUrl is set only by loadGameUrl in standard mode, so in hard or demo mode a
                // logout does not reload the page.
                if (mGameUrl != null) {
                    mWebView.loadUrl(mGameUrl);
                }
            }

            @Override
            public void loginOutFail(Object object) {

                BGH5InvokeJs.getInstance().onLoginOut(object, false);
            }
        });
    }

    //硬编码模式
    private void hardMode() {
        BGLog.d("哈哈哈哈哈：" + "hardMode");

        mWebView.loadUrl(BGCHParams.getParams("HARD_URL"));
    }

    //测试模式
    private void demoMode() {
        String demoUrl = "http://192.168.3.149:8080";
        //禁用缓存
        mWebView.getSettings().setAppCacheEnabled(false);
        //禁止保存cookie
        CookieManager.getInstance().setAcceptCookie(false);
        //禁用local storage
        mWebView.getSettings().setDomStorageEnabled(false);
        //加载
        mWebView.loadUrl(demoUrl);
        // Returning false leaves the long press unhandled, so the WebView's own long-press
        // handling still runs.
        mWebView.setLongClickable(true);
        mWebView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return false;
            }
        });
    }

    private String mGameUrl;

    //标准模式-加载SDK传递的URL
    private void standardMode() {
        BGLog.d("哈哈哈哈哈：" + "standardMode");

        // new Handler() binds to the calling thread's looper, so onInitFinish must arrive on a
        // thread that has one.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                // Only an init model flagged 1 loads its URL. Any other value shows error toast
                // 2001 and sends an error log containing the URL, and the log's result is ignored.
                if (BGSession.getInitModel().getIs_h5_game() == 1) {
                    loadGameUrl(BGSession.getInitModel().getH5_game_url());
                } else {
                    toast("错误2001，加载游戏失败");
                    BGReportManager.getInstance().reportLog("h5错误，加载游戏失败,游戏地址:" + BGSession.getInitModel().getH5_game_url(), "ERROR", new BGSDKListener() {

                        @Override
                        public void onFinish(Map<String, Object> params, String code) {
                        }

                    });
                }
                // Data type 12 is uploaded after either outcome, following the type 11 upload made
                // while the WebView was built.
                BGSDK.dataUpload(BGDataEntity.create().setDataType(12));

            }
        }, 500);
    }

    private void loadGameUrl(String url) {
        // Kept so a successful logout can reload the same game page.
        mGameUrl = url;
        mWebView.loadUrl(url);
    }

    private WebView initWebView() {
        mWebView = new WebView(this);
        mWebView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        //设置webview参数

        BGH5WebHelper.setUpWebConfig(mWebView);
        mWebView.setVerticalScrollBarEnabled(false);

        // Transparent so the splash drawable set as the WebView background below shows behind the
        // page content.
        mWebView.setBackgroundColor(Color.TRANSPARENT);

        BGSDK.dataUpload(BGDataEntity.create().setDataType(11));


        //设置闪屏图片
        if (!BGCHParams.getParams("IS_DEMO").equals("1")) {
            // Outside demo mode, the splash comes from assets: the .jpg name is tried first and
            // the .png only when no bitmap comes back. If neither loads, no background is set.
            Bitmap bitmap = BGApkHelper.getImageFromAssetsFile(this, "itx_splash.jpg");

            if (bitmap == null) {
                bitmap = BGApkHelper.getImageFromAssetsFile(this, "itx_splash.png");
            }

            if (bitmap != null) {
                Drawable drawable = new BitmapDrawable(bitmap);
                mWebView.setBackground(drawable);
            }
        }
        return mWebView;
    }

    @Override
    public void onBackPressed() {

        // Back does not close the activity directly; only when the union SDK reports exit finished
        // does it finish and end the whole process.
        ITXUnionSDK.exit(new ITXExitGameListener() {
            @Override
            public void onExitFinish(Object object) {
                BGH5GameActivity.this.finish();
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(0);
            }
        });
    }

    @Override
    protected void onPause() {
        // Each lifecycle override calls the superclass first and then forwards the same callback
        // to ITXUnionSDK.
        super.onPause();
        ITXUnionSDK.onPause();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ITXUnionSDK.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ITXUnionSDK.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        ITXUnionSDK.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        ITXUnionSDK.onStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        ITXUnionSDK.onRestart();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        ITXUnionSDK.onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ITXUnionSDK.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        ITXUnionSDK.onRequestPermissionsResult(this, requestCode, permissions, grantResults);

    }

    private void toast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

}
