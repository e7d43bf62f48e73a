/*
 * Tests BGWebSocketManager's handling of pushed socket actions and BGWebview's single web popup.
 * Before each test, the manager singleton is disconnected and replaced by reflection. login() logs
 * in through the SDK and stores the server's end of the new socket in me. push() sends an action
 * on it and waits for the client's callback. sent() searches the texts the server received from an
 * index on. BGWebview's private popWindow is null when no popup exists, and its WebViewClient is
 * driven by hand.
 */
package com.bg.sdk.common.websocket;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ShortcutManager;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.PopupWindow;

import com.bg.h5.SdkTestBase;
import com.bg.sdk.common.BGSession;
import com.bg.sdk.common.BGTipsManager;
import com.bg.sdk.common.helper.BGSPHelper;
import com.bg.sdk.common.helper.BGUIHelper;
import com.bg.sdk.common.ui.BGWebview;
import com.bg.sdk.common.web.BGWebHelper;
import com.bg.sdk.common.web.BGWebListener;
import com.bg.sdk.usercenter.BGUserCenterManager;
import com.google.gson.Gson;
import com.prisara.union.ITXUnionSDK;
import com.prisara.union.entity.ITXLoginEntity;
import com.prisara.union.listener.ITXLoginListener;

import org.java_websocket.WebSocket;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Web popups and socket pushes. Pushes go to this JVM's client only: other test runs may connect to port 443 too. */
public class PushAndWebPopupTest extends SdkTestBase {
    private static final String URL = "http://127.0.0.1/";
    private WebSocket me;

    @Before
    public void freshManager() throws Exception {
        // The old instance is disconnected first, so its socket stops before the new instance
        // replaces it.
        Field field = BGWebSocketManager.class.getDeclaredField("instance");
        field.setAccessible(true);
        ((BGWebSocketManager) field.get(null)).disConnect(true);
        Constructor<BGWebSocketManager> constructor = BGWebSocketManager.class.getDeclaredConstructor();
        constructor.setAccessible(true);
        field.set(null, constructor.newInstance()); // its heartbeat and reconnect posts on this test's looper
        socket();
        startShell();
    }

    private static Object field(Class<?> type, String name, Object of) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(of);
    }

    /** The stand-in's end of the manager's open socket, or null. */
    private static WebSocket mine() throws Exception {
        com.neovisionaries.ws.client.WebSocket client = (com.neovisionaries.ws.client.WebSocket)
                field(BGWebSocketManager.class, "mWebSocket", BGWebSocketManager.getInstance());
        for (WebSocket conn : socket().getConnections()) {
            // The connection whose remote port equals the client's local port is this process's
            // own among all of the server's connections.
            if (client.isOpen() && conn.getRemoteSocketAddress().getPort() == client.getSocket().getLocalPort()) return conn;
        }
        return null;
    }

    private ITXLoginEntity login() throws Exception {
        final ITXLoginEntity[] user = new ITXLoginEntity[1];
        ITXUnionSDK.login(new ITXLoginListener() {
            public void loginSuccess(ITXLoginEntity entity) { user[0] = entity; }
            public void loginFail(Object o) { }
        });
        // The socket connects after login succeeds, so the check waits for both and sets me in the
        // same step.
        await("login and socket", () -> user[0] != null && (me = mine()) != null);
        return user[0];
    }

    /** Waits for a text sent from index from on holding every part (' for "). */
    private static void sent(int from, String... parts) throws Exception {
        // Example: the part 'action':'ping' matches the text "action":"ping".
        await(Arrays.toString(parts), () -> socket().received().stream().skip(from)
                .anyMatch(text -> Arrays.stream(parts).allMatch(part -> text.contains(part.replace('\'', '"')))));
    }

    /** Sends {'code':200,body} to this client and waits for the callback naming its action. */
    private int push(String body) throws Exception {
        // The index is taken before sending, so only replies to this push are searched. It is
        // returned so callers can look for later texts.
        int from = socket().received().size();
        String json = ("{'code':200," + body + "}").replace('\'', '"');
        me.send(json);
        sent(from, "'action':'callback'", "'callback':'" + new JSONObject(json).getString("action") + "'");
        return from;
    }

    private static PopupWindow popup() throws Exception {
        return (PopupWindow) field(BGWebview.class, "popWindow", BGWebview.getInstance());
    }

    private static WebView web() throws Exception {
        return popup().getContentView().findViewById(BGUIHelper.ID("bg_webview"));
    }

    private static WebViewClient client() throws Exception {
        return shadowOf(web()).getWebViewClient();
    }

    private static WebResourceRequest request(String url, boolean mainFrame) {
        // Only getUrl and isForMainFrame are answered; any other method returns null.
        return (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (proxy, method, args) -> method.getName().equals("getUrl")
                        ? Uri.parse(url) : method.getName().equals("isForMainFrame") ? mainFrame : null);
    }

    /** Lets the web popup's page (url) finish; returns the popup once shown. */
    private static PopupWindow loadedPopup(String url) throws Exception {
        await("web popup", () -> popup() != null);
        assertEquals(url, shadowOf(web()).getLastLoadedUrl());
        assertFalse(popup().isShowing());
        // The page loads while the popup is hidden, and the popup shows only after onPageFinished.
        client().onPageFinished(web(), url);
        await("popup shown", () -> popup().isShowing());
        return popup();
    }

    private static void closePopup() throws Exception {
        PopupWindow shown = popup();
        BGWebview.getInstance().close();
        await("popup closed", () -> popup() == null && !shown.isShowing());
    }

    @Test
    public void loginConnectsWithQueryAndSendsSdkData() throws Exception {
        // The socket URL's query carries tx_id, ad_position_id and the SDK version. The client
        // then sends sdkData with the user id and, as token, the authorize code.
        int from = socket().received().size();
        ITXLoginEntity user = login();
        assertEquals("/?tx_id=" + user.getUserId() + "&ad_position_id=1001&tx_sdk_version=" + ITXUnionSDK.VERSION,
                me.getResourceDescriptor());
        sent(from, "'action':'sdkData'", "'tx_id':'" + user.getUserId() + "'", "'token':'" + user.getAuthorizeCode() + "'");
        // A second login opens a new socket and must close the first.
        WebSocket first = me;
        login();
        await("first socket closed", first::isClosed);
    }

    @Test
    public void actionsChangeState() throws Exception {
        ITXLoginEntity user = login();
        push("'action':'redPoint','info':{'redPointList':['user','vip']}");
        assertEquals(Arrays.asList("user", "vip"), BGWebSocketManager.Session.redPoints);
        sent(push("'action':'getSDKInfo'"), "'action':'sdkData'", "'token':'" + user.getAuthorizeCode() + "'");
        // floatIcon copies float_icon_url into the init model, and an empty info removes it.
        push("'action':'floatIcon','info':{'float_icon_url':'http://127.0.0.1/icon.png'}");
        assertTrue(new Gson().toJson(BGSession.getInitModel()).contains("\"float_icon_url\":\"http://127.0.0.1/icon.png\""));
        push("'action':'floatIcon','info':{}");
        assertFalse(new Gson().toJson(BGSession.getInitModel()).contains("float_icon_url"));

        // The extra event opens the user center, which gives addRedPoint a page to run
        // addFloatWinRedPoint on.
        ITXUnionSDK.extraEvent();
        push("'action':'addRedPoint','info':{'red_point':'vip'}");
        assertEquals("addFloatWinRedPoint(\"vip\")",
                shadowOf(BGUserCenterManager.getInstance().getShowingWebView()).getLastEvaluatedJavascript());
        // quickApp pins a shortcut with the given id and stores 1 for it. The later data clear
        // resets it to 0.
        push("'action':'quickApp','info':{'id':'s1','name':'Shop','url':'http://127.0.0.1/shop'}");
        assertEquals("s1", app().getSystemService(ShortcutManager.class).getPinnedShortcuts().get(0).getId());
        assertEquals("1", BGSPHelper.loadShortcutInfo("s1"));
        push("'action':'payNotice','info':{'order_id':'o77'}");
        await("order check", () -> server.requests("/v2/payment/checkOrderStatus").stream()
                .anyMatch(p -> "o77".equals(p.get("order_id"))));

        // logout clears the login info and stored token, closes the socket, and sends the old
        // token to loginOut.
        push("'action':'logout','msg':'bye'");
        WebSocket old = me;
        await("logged out", () -> BGSession.getLoginInfo() == null && old.isClosed());
        assertNull(BGSPHelper.loadToken());
        assertEquals(user.getAuthorizeCode(), server.requests("/v2/user/loginOut").get(0).get("token"));

        login();
        File cached = new File(app().getCacheDir(), "c.tmp");
        assertTrue(cached.createNewFile());
        // A cache clear deletes cache files but keeps the token. A data clear also removes the
        // token.
        push("'action':'clear','info':{'type':'cache'}");
        assertFalse(cached.exists());
        assertNotNull(BGSPHelper.loadToken());
        push("'action':'clear','info':{'type':'data'}");
        assertNull(BGSPHelper.loadToken());
        assertEquals("0", BGSPHelper.loadShortcutInfo("s1"));
        WebSocket dropped = me;
        dropped.close();
        // Each check idles 10 seconds of looper time, so the reconnect can run after the
        // server-side close.
        await("reconnected", () -> {
            idleFor(10000);
            return mine() != null && mine() != dropped;
        });
    }

    @Test
    public void actionsOpenWindows() throws Exception {
        login();
        push("'action':'openWebview','info':{'url':'http://127.0.0.1/a'}");
        // Without a custom size, the popup's width wraps its content.
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, loadedPopup(URL + "a").getWidth());
        closePopup();
        // custom is a JSON string whose width and height set the web view layout's size.
        push("'action':'openWebview','info':{'url':'http://127.0.0.1/b','custom':'{\\'width\\':300,\\'height\\':200}'}");
        ViewGroup.LayoutParams size = loadedPopup(URL + "b").getContentView()
                .findViewById(BGUIHelper.ID("bg_webview_layout")).getLayoutParams();
        assertEquals(300, size.width);
        assertEquals(200, size.height);
        closePopup();
        push("'action':'taskAchieve','info':{'url':'http://127.0.0.1/task'}");
        // taskAchieve's popup matches the parent's width.
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, loadedPopup(URL + "task").getWidth());
        closePopup();

        // message shows an alert with the content, and its positive button opens url in the web
        // popup.
        push("'action':'message','info':{},'data':{'content':'Hello','url':'http://127.0.0.1/news'}");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Hello", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        loadedPopup(URL + "news");
    }

    @Test
    public void repliesHeartbeatAndRedPointTouch() throws Exception {
        login();
        int from = socket().received().size();
        // A server ping gets no callback, while getSDKInfo's info is echoed back in its callback.
        me.send("{\"code\":200,\"action\":\"ping\"}");
        push("'action':'getSDKInfo','info':{'k':'v'}");
        sent(from, "'action':'callback'", "'callback':'getSDKInfo'", "'k':'v'");
        assertFalse(socket().received().stream().skip(from).anyMatch(text -> text.contains("\"callback\":\"ping\"")));
        from = socket().received().size();
        // A minute of looper time makes the client send its own ping.
        idleFor(60000);
        sent(from, "'action':'ping'");
        // sendMessage sends a redPointTouch action with the name lower-cased, never the raw text.
        BGWebSocketManager.getInstance().sendMessage("Vip");
        sent(from, "'action':'redPointTouch'", "'red_point':'vip'");
        assertFalse(socket().received().contains("Vip"));
    }

    @Test
    public void webPopupOneAtATime() throws Exception {
        BGWebview.getInstance().show(URL, "center");
        PopupWindow first = loadedPopup(URL);
        // A second show while a popup is up closes the first and opens nothing; only the next show
        // loads the new page.
        BGWebview.getInstance().show(URL + "other", "center");
        await("closed by the second show", () -> popup() == null && !first.isShowing());
        BGWebview.getInstance().show(URL + "other", "center");
        loadedPopup(URL + "other");
        closePopup();
    }

    @Test
    public void webPopupFailureShowsErrorPanelAndRefreshReloads() throws Exception {
        BGWebview.getInstance().show(URL, "center");
        WebView web = web();
        View error = popup().getContentView().findViewById(BGUIHelper.ID("bg_web_error_rl"));
        List<Boolean> results = new ArrayList<>();
        BGWebListener popupListener = BGWebview.getInstance().mBGWebListener;
        // The popup's listener is wrapped, so each load result is both recorded and passed on.
        BGWebview.getInstance().mBGWebListener = load -> {
            results.add(load);
            popupListener.onFinishWebLoad(load);
        };
        client().onPageStarted(web, URL, null);
        // An error on a sub-resource must not end the load.
        client().onReceivedError(web, request(URL + "a.png", false), null); // only an image of the page
        assertTrue(results.isEmpty());
        client().onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "net::ERR_NAME_NOT_RESOLVED", URL);
        await("error panel shown", () -> popup().isShowing() && error.getVisibility() == View.VISIBLE);
        // This must not report a second result, and the web view stays hidden.
        client().onPageFinished(web, URL); // Android ends a failed load with onPageFinished too
        idleFor(0);
        assertEquals(Collections.singletonList(false), results);
        assertEquals(View.GONE, web.getVisibility());
        // The web view is moved away first, which proves that refresh reloads the original URL,
        // hides the panel and shows the web view.
        web.loadUrl("about:blank");
        popup().getContentView().findViewById(BGUIHelper.ID("bg_btn_refresh")).performClick();
        assertEquals(URL, shadowOf(web).getLastLoadedUrl());
        assertEquals(View.GONE, error.getVisibility());
        assertEquals(View.VISIBLE, web.getVisibility());
    }

    @Test
    public void webLoadTimerAndOutsideSchemes() throws Exception {
        BGWebview.getInstance().show(URL, "center");
        final Boolean[] tipsLoad = new Boolean[1];
        BGTipsManager.getInstance().mBGWebListener = load -> tipsLoad[0] = load;
        // A started page that never finishes reports false after about 5 seconds of looper time. A
        // finish for the same or a redirected URL cancels that, so nothing is reported.
        client().onPageStarted(web(), URL, null);
        idleFor(4900);
        assertNull(tipsLoad[0]);
        idleFor(200);
        assertSame(Boolean.FALSE, tipsLoad[0]);
        tipsLoad[0] = null;
        client().onPageStarted(web(), URL, null);
        client().onPageFinished(web(), URL);
        idleFor(6000);
        assertNull(tipsLoad[0]);
        client().onPageStarted(web(), URL, null);
        client().onPageFinished(web(), URL + "moved"); // redirected
        idleFor(6000);
        assertNull(tipsLoad[0]);
        // Reset so this listener records nothing for later tests.
        BGTipsManager.getInstance().mBGWebListener = null;

        // http URLs stay in the web view. Other schemes return true: tel starts an activity, and
        // once activity checks are on it still returns true with no match. An app scheme with no
        // app installed shows a toast.
        assertFalse(client().shouldOverrideUrlLoading(web(), URL + "next"));
        assertTrue(client().shouldOverrideUrlLoading(web(), "tel:10086"));
        assertEquals("tel:10086", shadowOf(mainActivity()).getNextStartedActivity().getDataString());
        shadowOf(app()).checkActivities(true);
        assertTrue(client().shouldOverrideUrlLoading(web(), "tel:10086")); // no dialer
        assertTrue(client().shouldOverrideUrlLoading(web(), "weixin://dl/business"));
        assertEquals("请先安装微信", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pagesGetImagesOnlyFromTheCacheAndNoFileOrMixedContentAccess() throws Exception {
        BGWebview.getInstance().show(URL, "center");
        File image = new File(app().getCacheDir(), "bg_img_a");
        Files.write(image.toPath(), new byte[]{1});
        // Only files inside the cache directory are served. A path that leaves it through .. gets
        // no response, even though the file exists.
        assertNotNull(client().shouldInterceptRequest(web(), request(BGWebHelper.IMG_KEY + image.getPath(), true)));
        Files.write(new File(app().getCacheDir().getParentFile(), "private.txt").toPath(), new byte[]{2});
        assertNull(client().shouldInterceptRequest(web(),
                request(BGWebHelper.IMG_KEY + app().getCacheDir() + "/../private.txt", true)));

        WebSettings settings = web().getSettings();
        assertFalse(settings.getAllowFileAccessFromFileURLs());
        assertFalse(settings.getAllowUniversalAccessFromFileURLs());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, settings.getMixedContentMode());
        // An SSL error must not relax the mixed-content mode.
        client().onReceivedSslError(web(), new SslErrorHandler() { }, new SslError(SslError.SSL_UNTRUSTED, (SslCertificate) null, URL));
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, settings.getMixedContentMode());
    }
}
