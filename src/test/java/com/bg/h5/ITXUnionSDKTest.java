/*
 * Tests the union SDK's entry points: app-level init and activity tracking, main init behind a
 * user agreement with a signed init request, the exit confirm, and the forwarding of lifecycle
 * calls to the current channel. The agreement tests switch is_use_user_agree on through setParam
 * and restore it in finally, since channel params outlive a test. Popups and dialogs are read
 * through Robolectric's shadows and driven by clicking their buttons.
 */
package com.bg.h5;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.widget.PopupWindow;

import com.bg.sdk.common.BGSession;
import com.bg.sdk.common.helper.BGParamsHelper;
import com.bg.sdk.common.ui.BGUserAgreePopWindow;
import com.bg.sdk.usercenter.BGUserCenterManager;
import com.prisara.union.ITXUnionSDK;
import com.prisara.union.common.ITXApi;
import com.prisara.union.common.ITXChannelManager;
import com.prisara.union.common.ITXDefaultChannel;
import com.prisara.union.common.ITXSession;
import com.prisara.union.listener.ITXInitListener;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.*;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class ITXUnionSDKTest extends SdkTestBase {

    static PopupWindow latestPopup() {
        return shadowOf(app()).getLatestPopupWindow();
    }

    @Test
    public void appInitChoosesDefaultChannelAddsVersionsAndFollowsTopActivity() {
        // With no channel configured, app init uses the default channel and points the session at
        // the test application.
        assertTrue(ITXChannelManager.getInstance().Channel() instanceof ITXDefaultChannel);
        assertSame(app(), BGSession.getApplicationContext());
        Map<String, String> params = BGParamsHelper.deviceParams();
        // Device params carry both SDK versions, so requests built from them report these
        // versions.
        assertEquals(ITXUnionSDK.VERSION, params.get("tx_sdk_version"));
        assertEquals(ITXUnionSDK.VERSION_CASUAL_GAMES, params.get("tx_casual_game_version"));
        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        ActivityController<Activity> second = Robolectric.buildActivity(Activity.class).setup();
        assertSame(second.get(), BGSession.getMainActivity());
        assertSame(second.get(), ITXSession.getCurrentActivity());
        // Both session holders follow the latest resumed activity: once first is resumed again, it
        // replaces second.
        second.pause();
        first.pause().resume();
        assertSame(first.get(), BGSession.getMainActivity());
        assertSame(first.get(), ITXSession.getCurrentActivity());
    }

    @Test
    public void mainInitAgreementThenSignedInitBecomesModel() throws Exception {
        String old = setParam("is_use_user_agree", "1");
        try {
            server.setInitData(new JSONObject().put("is_h5_game", 1).put("h5_game_url", "http://127.0.0.1/g").toString());
            List<Object> finished = new ArrayList<>();
            // Each finish result is appended, so size counts finishes and get(0) is the first
            // result.
            ITXInitListener listener = finished::add;
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            int inits = server.requests("/v2/init/init").size();
            ITXUnionSDK.mainInit(activity, 1, listener, null);
            // 10 ms of looper time lets the agreement popup be posted and shown.
            idleFor(10);
            PopupWindow popup = latestPopup();
            assertTrue(popup.isShowing());
            // Cancel does not close the agreement; it opens a dialog asking to quit, which
            // mentions agreeing to the agreement.
            popup.getContentView().findViewById(R.id.bg_btn_cancel).performClick();
            AlertDialog quit = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(shadowOf(quit).getMessage().toString().contains("同意该协议"));
            // Confirming closes that dialog, and no init request is sent while the agreement is
            // not accepted.
            quit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idleFor(0);
            assertFalse(quit.isShowing());
            assertEquals(inits, server.requests("/v2/init/init").size());

            // The read button accepts: the popup closes and init runs, reporting "200" to the
            // listener.
            popup.getContentView().findViewById(R.id.bg_btn_read).performClick();
            assertFalse(popup.isShowing());
            await("init", () -> finished.size() == 1);
            assertEquals("200", finished.get(0));
            assertEquals("http://127.0.0.1/g", BGSession.getInitModel().getH5_game_url());
            Map<String, String> sent = server.requests("/v2/init/init").get(inits);
            // Rebuilds the sign: every field but sign, sorted by key, joined as key=value& with a
            // trailing &, then MD5; e.g. fields a=1 and b=2 hash the text a=1&b=2&.
            StringBuilder s = new StringBuilder();
            for (Map.Entry<String, String> e : new TreeMap<>(sent).entrySet()) {
                if (!e.getKey().equals("sign")) s.append(e.getKey()).append('=').append(e.getValue()).append('&');
            }
            byte[] md5 = MessageDigest.getInstance("MD5").digest(s.toString().getBytes("UTF-8"));
            // %032x pads with leading zeros to 32 lowercase hex digits, matching the sent sign.
            assertEquals(String.format("%032x", new BigInteger(1, md5)), sent.get("sign"));

            // A second main init finishes without a new agreement popup, since the latest popup is
            // unchanged.
            ITXUnionSDK.mainInit(activity, 1, listener, null);
            await("second init", () -> finished.size() == 2);
            assertSame(popup, latestPopup());
        } finally {
            setParam("is_use_user_agree", old);
        }
    }

    @Test
    public void exitConfirmCallsOnExitFinish() {
        Robolectric.buildActivity(Activity.class).setup();
        List<Object> exited = new ArrayList<>();
        ITXUnionSDK.exit(exited::add);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // Nothing is reported until the positive button is clicked.
        assertTrue(exited.isEmpty());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleFor(0);
        assertEquals(1, exited.size());
    }

    @Test
    public void lifecycleReachesChannelAndOnDestroyTearsDownViews() throws Exception {
        List<String> calls = new ArrayList<>();
        ITXApi channel = ITXChannelManager.getInstance().Channel();
        // A recording channel replaces the current one; the original is put back in finally so
        // later tests use it again.
        ITXChannelManager.getInstance().setChannel(new ITXDefaultChannel() {
            public void onCreate(Bundle b) { calls.add("create"); }
            public void onStart() { calls.add("start"); }
            public void onRestart() { calls.add("restart"); }
            public void onResume() { calls.add("resume"); }
            public void onPause() { calls.add("pause"); }
            public void onStop() { calls.add("stop"); }
            // destroy also calls super, so the default channel's teardown still runs.
            public void onDestroy() { calls.add("destroy"); super.onDestroy(); }
            public void onNewIntent(Intent i) { calls.add("intent"); }
            public void onActivityResult(Activity a, int q, int r, Intent d) { calls.add("result"); }
            public void onRequestPermissionsResult(Activity a, int q, String[] p, int[] g) { calls.add("perm"); }
            public void onConfigurationChanged(Configuration c) { calls.add("config"); }
            public void onWindowFocusChanged(boolean f) { calls.add("focus"); }
            public void onWindowFocusChanged(Activity a, boolean f) { calls.add("focus2"); }
        });
        String old = setParam("is_use_user_agree", "1");
        try {
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            // extraEvent opens the user center popup, whose WebView the user center manager then
            // holds.
            ITXUnionSDK.extraEvent();
            PopupWindow center = latestPopup();
            // A second popup, the agreement, is opened so that teardown of both can be checked.
            BGUserAgreePopWindow.getInstance().showUserAgreement(null);
            idleFor(10);
            PopupWindow agreement = latestPopup();
            assertTrue(center.isShowing() && agreement.isShowing() && center != agreement);
            assertNotNull(BGUserCenterManager.getInstance().getWebView());

            ITXUnionSDK.onCreate(null);
            ITXUnionSDK.onStart();
            ITXUnionSDK.onRestart();
            ITXUnionSDK.onResume();
            ITXUnionSDK.onPause();
            ITXUnionSDK.onStop();
            ITXUnionSDK.onNewIntent(new Intent());
            ITXUnionSDK.onActivityResult(activity, 1, 0, null);
            ITXUnionSDK.onRequestPermissionsResult(activity, 1, new String[0], new int[0]);
            // These three are instance methods, so they are called on a new object; the others are
            // static.
            ITXUnionSDK sdk = new ITXUnionSDK();
            sdk.onConfigurationChanged(new Configuration());
            sdk.onWindowFocusChanged(true);
            sdk.onWindowFocusChanged(activity, true);
            ITXUnionSDK.onDestroy();
            // Each call reaches the channel once, in the order it was made.
            assertEquals(List.of("create", "start", "restart", "resume", "pause", "stop", "intent", "result", "perm",
                    "config", "focus", "focus2", "destroy"), calls);
            // onDestroy closes both popups and drops the user center WebView.
            assertFalse(center.isShowing());
            assertNull(BGUserCenterManager.getInstance().getWebView());
            assertFalse(agreement.isShowing());
            // After teardown, showing the agreement builds a new popup instead of reusing the
            // dismissed one.
            BGUserAgreePopWindow.getInstance().showUserAgreement(null);
            idleFor(10);
            assertTrue(latestPopup() != agreement && latestPopup().isShowing());
        } finally {
            ITXChannelManager.getInstance().setChannel(channel);
            setParam("is_use_user_agree", old);
        }
    }
}
