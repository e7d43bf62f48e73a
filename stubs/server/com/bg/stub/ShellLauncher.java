/*
 * The README's start command, not a test (Surefire's default includes don't match its name): starts the
 * stand-in server with the given game URL (-Dgame.url) as its init data, launches the H5 shell as Android
 * would under Robolectric (BGH5Application, then BGH5GameActivity created, started and resumed), idles the
 * main looper until the game page is loading and prints the URL the WebView loaded.
 */
package com.bg.stub;

import android.os.Looper;
import android.webkit.WebView;

import com.bg.h5.BGH5GameActivity;
import com.bg.h5.BGH5InvokeJs;
import com.bg.sdk.common.http.BGUrl;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ShellLauncher {
    @Test
    public void launch() throws Exception {
        StubServer server = new StubServer();
        server.start();
        String gameUrl = System.getProperty("game.url", server.url() + "/game");
        server.setInitData(new JSONObject().put("is_h5_game", 1).put("h5_game_url", gameUrl).toString());
        BGUrl.REPLACE_DOMIN = server.url();
        RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(BGH5GameActivity.class).create().start().resume().visible();
        WebView webView = BGH5InvokeJs.getInstance().getWebView();
        long end = System.currentTimeMillis() + 20000;
        while (shadowOf(webView).getLastLoadedUrl() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        System.out.println("Loaded URL: " + shadowOf(webView).getLastLoadedUrl());
        server.stop();
    }
}
