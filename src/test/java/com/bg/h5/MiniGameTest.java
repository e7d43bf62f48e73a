/*
 * Tests the mini game flow started by login. When the server returns mini game data, login
 * launches a BGActivity that loads the given URL in the requested orientation and shows a tip
 * popup once the duration in seconds has passed. On confirm the tip closes the web socket, records
 * the first open, clears the run flag and finishes the activity. Private fields are read by
 * reflection to check that shared state.
 */
package com.bg.h5;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bg.sdk.common.BGMiniGameManager;
import com.bg.sdk.common.helper.BGSPHelper;
import com.bg.sdk.common.ui.BGActivity;
import com.bg.sdk.common.websocket.BGWebSocketManager;
import com.prisara.union.ITXUnionSDK;
import com.prisara.union.entity.ITXLoginEntity;
import com.prisara.union.listener.ITXLoginListener;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class MiniGameTest extends SdkTestBase {
    /**
     * Reads a field declared on the object's own class; inherited fields are not found this way.
     */
    private static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    @Test
    public void loginOpensMiniGameAndConfirmEndsIt() throws Exception {
        String url = server.url() + "/mini";
        server.setMiniGame("{\"is_landscape\":1,\"url\":\"" + url + "\",\"detail\":\"tip\",\"duration\":3}");
        Robolectric.buildActivity(Activity.class).setup();
        final Intent[] started = {null};
        try {
            ITXUnionSDK.login(new ITXLoginListener() {
                public void loginSuccess(ITXLoginEntity entity) { }
                public void loginFail(Object msg) { }
            });
            await("mini game started", new Callable<Boolean>() {
                public Boolean call() { return (started[0] = shadowOf(app()).getNextStartedActivity()) != null; }
            });
        } finally {
            // Resetting to {} keeps later logins from starting the mini game.
            server.setMiniGame("{}");
        }
        assertEquals(BGActivity.class.getName(), started[0].getComponent().getClassName());
        // The started intent is replayed into a BGActivity so its setup sees the intent's data.
        BGActivity mini = Robolectric.buildActivity(BGActivity.class, started[0]).setup().get();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, mini.getRequestedOrientation());
        assertEquals(url, shadowOf((WebView) mini.findViewById(R.id.bg_webview)).getLastLoadedUrl());
        // Duration 3 means the tip appears at 3000 ms: none at 2900, shown after 100 more.
        idleFor(2900);
        assertNull(shadowOf(app()).getLatestPopupWindow());
        idleFor(100);
        PopupWindow tip = shadowOf(app()).getLatestPopupWindow();
        assertEquals("tip", ((TextView) tip.getContentView().findViewById(R.id.tv_tips)).getText().toString());

        assertNotNull(field(BGWebSocketManager.getInstance(), "mWebSocket"));
        tip.getContentView().findViewById(R.id.iv_confirm).performClick();
        assertFalse(tip.isShowing());
        assertNull(field(BGWebSocketManager.getInstance(), "mWebSocket"));
        assertEquals("1", BGSPHelper.loadCustom("tx_mini_game_first_open"));
        assertEquals(false, field(BGMiniGameManager.getInstance(), "miniGameRun"));
        assertTrue(mini.isFinishing());

        // Without the intent's data, BGActivity builds no WebView, stays open, and shows no new
        // tip even after a second.
        BGActivity empty = Robolectric.buildActivity(BGActivity.class).setup().get();
        idleFor(1000);
        assertNull(empty.findViewById(R.id.bg_webview));
        assertFalse(empty.isFinishing());
        assertEquals(tip, shadowOf(app()).getLatestPopupWindow());
    }
}
