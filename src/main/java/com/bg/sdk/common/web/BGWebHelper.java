/*
 * Sets up an Android WebView for SDK pages: it turns on JavaScript, DOM storage and cookies, and
 * exposes a JS bridge. It then installs either a client the caller passes in or a default client
 * built here. The default client starts a 5-second timeout for each URL when the page starts and
 * cancels it when the page finishes. The timeouts are kept in a static map shared by every WebView
 * set up here. A timeout or a main-frame error posts failure handling to the main thread, and a
 * finished page with no error reports success to the BGWebview singleton's listener. It also hands
 * tel: and weixin: links to other apps and serves images whose URL carries a marker prefix from
 * files in the app's cache folder.
 */
package com.bg.sdk.common.web;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.bg.sdk.common.BGLog;
import com.bg.sdk.common.BGSession;
import com.bg.sdk.common.BGTipsManager;
import com.bg.sdk.common.ui.BGWebview;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;

public class BGWebHelper {


    public final static String IMG_KEY = "http://androidimg";
    /**
     * Milliseconds a started page may take before its timer runs loadFailView.
     */
    private static final long timeout = 5000;

    /**
     * Pending timeout runnables keyed by the URL given to onPageStarted. Because it is static, it
     * is shared by every WebView set up here, and each URL holds at most one timer.
     */
    private static HashMap<String, Runnable> timerMap = new HashMap<>();

    /**
     * Passes a null client, so the default client below is installed.
     */
    public static void setUpWebConfig(WebView webView) {
        setUpWebConfig(webView,null);
    }

    /**
     * A non-null webViewClient replaces the default client entirely, so with it there are no
     * timeouts, no tel:/weixin: handling, no local images and no load-result reports.
     */
    public static void setUpWebConfig(final WebView webView, WebViewClient webViewClient) {
        webView.setLongClickable(true);
        // Returning true consumes every long press, so the WebView's own long-press behaviour,
        // such as text selection, never starts.
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                return true;
            }
        });

        // Page scripts reach BGJsInterface under the global name "BiguoSDK".
        webView.addJavascriptInterface(new BGJsInterface(webView), "BiguoSDK");

        WebSettings settings = webView.getSettings();
        settings.setAppCacheEnabled(true);
        CookieManager.getInstance().setAcceptCookie(true);
        settings.setJavaScriptEnabled(true); //支持js
        //设置js可以直接打开窗口，如window.open()
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        //开启本地DOM存储
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setAllowFileAccess(true);
        settings.setLoadsImagesAutomatically(true);

        // File access stays on for loading file URLs, but such pages may not read other files or
        // cross-origin content.
        settings.setAllowUniversalAccessFromFileURLs(false);
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setBlockNetworkImage(false);

        // The mixed-content setting exists only from API 21; NEVER_ALLOW blocks http resources
        // inside https pages.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        if (webViewClient != null) {
            webView.setWebViewClient(webViewClient);
        } else {
            webView.setWebViewClient(new WebViewClient() {
                // Set by a main-frame error, so the page's onPageFinished that follows is no success.
                private boolean failed;

                @Override
                public void onPageStarted(final WebView view, final String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                    BGLog.e("onPageStarted");
                    // Cleared so that an error from an earlier load cannot suppress this page's
                    // success report.
                    failed = false;
                    // Restarting the same URL first cancels its older timer, so the old runnable
                    // is not left queued after its map entry is overwritten.
                    if(timerMap.get(url)!=null){
                        removeTimer(url);
                    }

                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            BGLog.e("webview loading url fail.");
                            loadFailView(url);
                        }
                    };
                    // Runs after 5000 ms unless onPageFinished or loadFailView removes it first.
                    BGSession.getMainHandler().postDelayed(runnable, timeout);
                    timerMap.put(url,runnable);
                    BGLog.e("开启定时器, url:"+ url +", 当前定时器总数:" + timerMap.keySet().size());
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    BGLog.e("onPageFinished");
                    // After a redirect url is the final address; the timer is under the one it started with.
                    removeTimer(url);
                    removeTimer(view.getOriginalUrl());
                    // Success is reported only if no main-frame error came since onPageStarted; an
                    // error has already reported false.
                    if (!failed) {
                        loadViewResult(true);
                    }
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    BGLog.d("shouldOverrideUrlLoading = " + url);
                    if(url.startsWith("tel:")){
                        try{
                            view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        }catch(Exception e){
                            e.printStackTrace();
                        }
                        return true;
                    }else if(url.startsWith("weixin:")){
                        try{
                            webView.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        }catch(Exception e){
                            // startActivity throws when no app handles the scheme, and the toast
                            // then asks the user to install the app for it.
                            Toast.makeText(webView.getContext(), "请先安装微信", Toast.LENGTH_LONG).show();
                            e.printStackTrace();
                        }
                        return true;
                    }
                    return false;
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                    // The request URL is read only on API 21 and up; below that, every URL is left
                    // for the WebView to load.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        BGLog.d("shouldOverrideUrlLoading = " + request.getUrl().toString());
                        String url = request.getUrl().toString();
                        if(url.startsWith("tel:")){
                            try{
                                view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                            }catch(Exception e){
                                e.printStackTrace();
                            }
                            return true;
                        }else if(url.startsWith("weixin:")){
                            try{
                                webView.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                            }catch(Exception e){
                                Toast.makeText(webView.getContext(), "请先安装微信", Toast.LENGTH_LONG).show();
                                e.printStackTrace();
                            }
                            return true;
                        }
                    }
                    return false;
                }


                @Override
                public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                    BGLog.e("onReceivedSslError:" + error.toString());
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
                    }
                    // Refuses the load on any certificate error instead of proceeding.
                    handler.cancel();
                }


                // 加载本地图片处理: only files inside the app's cache folder, where the SDK keeps its images
                @Override
                public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                    // Below API 21 the URL stays empty, so contains(IMG_KEY) is false and every
                    // request takes the default path.
                    String url = "";
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        url = request.getUrl().toString();
                    }
                    if (url.contains(IMG_KEY)) {
                        String path = url.replace(IMG_KEY, "");
                        try {
                            // Turns escapes back into characters, e.g. "%20" becomes a space; if
                            // decoding fails, the undecoded path is used.
                            path = URLDecoder.decode(path, "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        BGLog.d("本地图片路径：" + path.trim());
                        File f = new File(path.trim());
                        try {
                            // The canonical path resolves ".." and symbolic links, so "cache/../x"
                            // fails the prefix test, and the trailing separator stops a sibling
                            // folder such as "cache2" from matching. A rejected path is thrown as
                            // FileNotFoundException and caught below, so the request falls through
                            // to the default.
                            if (!f.getCanonicalPath().startsWith(view.getContext().getCacheDir().getCanonicalPath() + File.separator)) {
                                throw new FileNotFoundException(path);
                            }
                            FileInputStream is = new FileInputStream(f);
                            // Served as "image/jpg" whatever the file's real format is; the
                            // WebView reads from the opened stream.
                            return new WebResourceResponse("image/jpg", "UTF-8", is);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    // Reached for URLs without the marker, for rejected paths and for files that
                    // cannot be opened.
                    return super.shouldInterceptRequest(view, request);
                }

                @Override
                public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                    super.onReceivedError(view, request, error);
                    // A failed image or script of the page is no failure of the page.
                    if (!request.isForMainFrame()) {
                        return;
                    }
                    BGLog.e("获取到webview网页异常："+error.toString()+", " + request.toString());
                    failed = true;
                    // The fail handling is queued before the false result, so it runs first on the
                    // main thread.
                    loadFailView(view.getUrl());
                    loadViewResult(false);
                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    super.onReceivedError(view, errorCode, description, failingUrl);
                    BGLog.e("获取到webview网页异常：" + errorCode + ", " + description + ", " + failingUrl);
                    failed = true;
                    loadFailView(view.getUrl());
                    loadViewResult(false);
                }
            });
        }

    }

    /**
     * Cancels the queued runnable and drops its entry; an unknown or null URL does nothing.
     */
    private static void removeTimer(String url){
        Runnable runnable = timerMap.get(url);
        if(runnable!=null){
            BGSession.getMainHandler().removeCallbacks(runnable);
            timerMap.remove(url);
            BGLog.e("移除定时器, url:" + url + ", 当前定时器总数:" + timerMap.keySet().size());
        }

    }

    /**
     * Posted to the main thread; if the BGWebview singleton has no listener, the result is
     * dropped.
     */
    private static void loadViewResult(final boolean result){
        BGSession.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (BGWebview.getInstance().mBGWebListener != null) {
                    BGWebview.getInstance().mBGWebListener.onFinishWebLoad(result);
                }
            }
        });
    }

    /**
     * When the timer itself calls this, its runnable has already run, so removeTimer only drops
     * the map entry. Each listener branch below removes the timer for the URL it was given.
     */
    private static void loadFailView(final String url){
        BGSession.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                /**
                 * tips web error
                 */
                if (BGTipsManager.getInstance().mBGWebListener != null) {
                    BGTipsManager.getInstance().mBGWebListener.onFinishWebLoad(false);
                    removeTimer(url);
                }

                /**
                 * webview error
                 */
                if (BGWebview.getInstance().mBGWebListener != null) {
                    removeTimer(url);
                }
            }
        });
    }
}
