/*
 * Tests the H5 shell: which page it loads for each init mode and demo param, the exit prompt, and
 * the page-facing bridge calls for login, logout, role reports, user info and params. Each test
 * starts the shell with startGame, calls the bridge object directly and reads the answer from the
 * last JavaScript the SDK evaluated in the WebView, e.g. javascript:onITXLogin({...},true).
 * Server-side effects are checked against request counts taken before each call.
 */
package com.bg.h5;

import android.app.AlertDialog;
import android.webkit.WebView;

import com.bg.sdk.common.BGCHParams;
import com.bg.sdk.common.BGSession;
import com.bg.sdk.common.helper.BGSPHelper;
import com.prisara.union.ITXUnionSDK;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import static com.bg.h5.ITXUnionSDKTest.setParam;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class H5ShellTest extends SdkTestBase {
    private BGH5GameActivity activity;
    private WebView webView;

    /** Starts the shell against the stand-in and runs it past init and the game-page delay. */
    private BGH5JsInterface startGame(int isH5Game) throws Exception {
        server.setInitData(new JSONObject().put("is_h5_game", isH5Game).put("h5_game_url", game()).toString());
        // Clearing the init model makes the await below wait for this start's init rather than a
        // leftover model.
        BGSession.setInitModel(null);
        activity = startShell();
        webView = BGH5InvokeJs.getInstance().getWebView();
        await("init", () -> BGSession.getInitModel().getH5_game_url() != null);
        idleFor(500);
        return (BGH5JsInterface) shadowOf(webView).getJavascriptInterface(BGH5JsInterface.INTERFACE_NAME);
    }

    private static String game() {
        return server.url() + "/game";
    }

    private String js() {
        return shadowOf(webView).getLastEvaluatedJavascript();
    }

    /**
     * Takes the JSON between the first '{' and the last '}', e.g. onITXLogin({"tx_id":"a"},true)
     * gives {"tx_id":"a"}.
     */
    private static JSONObject arg(String js) throws Exception {
        return new JSONObject(js.substring(js.indexOf('{'), js.lastIndexOf('}') + 1));
    }

    /**
     * True if any request to that report path carried this role id and data_type; type is compared
     * as text, so 4 matches "4".
     */
    private static boolean reported(String path, String roleId, int type) {
        return server.requests("/v2/report/" + path).stream()
                .anyMatch(p -> roleId.equals(p.get("role_id")) && ("" + type).equals(p.get("data_type")));
    }

    @Test
    public void shellLoadsGamePagesAsksBeforeExitAndChecksItsMode() throws Exception {
        BGH5JsInterface page = startGame(1);
        // Mode 1 loads the h5_game_url returned by init.
        assertEquals(game(), shadowOf(webView).getLastLoadedUrl());
        // ext with 1 loads the given URL in the same WebView.
        page.ext(server.url() + "/other", 1);
        idleFor(0);
        assertEquals(server.url() + "/other", shadowOf(webView).getLastLoadedUrl());
        // Back press shows a confirm dialog instead of leaving at once.
        activity.onBackPressed();
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(exit.isShowing());
        assertEquals("确定退出游戏吗？", shadowOf(exit).getMessage().toString());

        int logs = server.requests("/v2/report/log").size();
        startGame(0);
        // Mode 0 loads no page, shows error 2001 and sends a log report whose msg names the game
        // URL.
        assertNull(shadowOf(webView).getLastLoadedUrl());
        assertEquals("错误2001，加载游戏失败", ShadowToast.getTextOfLatestToast());
        await("error report", () -> server.requests("/v2/report/log").size() > logs);
        assertTrue(server.requests("/v2/report/log").get(logs).get("msg").contains(game()));

        // With IS_DEMO set, HARD_URL replaces the init URL; old values are restored in finally
        // because channel params outlive the test.
        String demo = setParam("IS_DEMO", "1");
        String hard = setParam("HARD_URL", server.url() + "/hard");
        try {
            startGame(1);
            assertEquals(server.url() + "/hard", shadowOf(webView).getLastLoadedUrl());
        } finally {
            setParam("IS_DEMO", demo);
            setParam("HARD_URL", hard);
        }
    }

    @Test
    public void loginMakesGuestThenReusesSavedTokenAndPassesRefusalToPage() throws Exception {
        BGH5JsInterface page = startGame(1);
        int guests = server.requests("/v2/user/fastAccount").size();
        // The first login has no saved token, so it creates a guest account through fastAccount.
        page.login();
        await("first login", () -> js() != null && js().startsWith("javascript:onITXLogin("));
        String first = js();
        // The trailing true is the success flag passed to the page.
        assertTrue(first.endsWith(",true)"));
        String txId = arg(first).getString("tx_id");
        assertEquals(guests + 1, server.requests("/v2/user/fastAccount").size());

        // A second login reuses the saved token: same tx_id and no new fastAccount request.
        page.login();
        await("second login", () -> !first.equals(js()));
        String second = js();
        assertTrue(second.endsWith(",true)"));
        assertEquals(txId, arg(second).getString("tx_id"));
        assertEquals(guests + 1, server.requests("/v2/user/fastAccount").size());

        // A token the stub never issued makes the server refuse the next login, which reaches the
        // page as false with the refusal message.
        BGSPHelper.saveToken(BGSession.getLoginInfo().getAccount(), "not-issued");
        page.login();
        await("refused login", () -> !second.equals(js()));
        assertTrue(js().endsWith(",false)"));
        assertTrue(arg(js()).getString("msg").contains("refused"));
    }

    @Test
    public void loginOutFailureKeepsSessionAndSuccessClearsTokenAndReloadsGame() throws Exception {
        BGH5JsInterface page = startGame(1);
        page.login();
        await("login", () -> BGSession.getLoginInfo() != null);
        // Moving the page away first lets the test see that a successful logout loads the game URL
        // again.
        page.ext(server.url() + "/other", 1);
        idleFor(0);
        // One 503 on loginOut makes the first logout fail; the page gets false while session and
        // token stay.
        server.failNext("/v2/user/loginOut", 503);
        page.loginOut();
        await("failed logout", () -> js().startsWith("javascript:onITXLoginOut(") && js().endsWith(",false)"));
        assertNotNull("session stays", BGSession.getLoginInfo());
        assertNotNull(BGSPHelper.loadToken());
        page.loginOut();
        // On success the page gets onITXLoginOut(1,true), session and token are cleared and the
        // game page is reloaded.
        await("logout", () -> "javascript:onITXLoginOut(1,true)".equals(js()));
        assertNull(BGSession.getLoginInfo());
        assertNull(BGSPHelper.loadToken());
        assertEquals(game(), shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void roleReportsReachTheirUrlsAndAFailedOneIsOnlyLogged() throws Exception {
        BGH5JsInterface page = startGame(1);
        // paths[i] is the report for dataType i + 2, e.g. dataType 4 goes to roleUpgrade.
        String[] paths = {"roleCreate", "roleEnterGame", "roleUpgrade", "roleOnlineTime", "actionLog"};
        for (int type = 2; type <= 6; type++) {
            page.uploadUserData("{\"dataType\":" + type + ",\"roleId\":\"role8\",\"serverId\":\"s1\"}");
        }
        await("role reports", () -> {
            for (int i = 0; i < paths.length; i++) if (!reported(paths[i], "role8", i + 2)) return false;
            return true;
        });
        page.uploadUserData("{\"roleId\":\"role8-no-type\"}"); // not reported, and no crash
        server.failNext("/v2/report/roleUpgrade", 500);
        // dataType given as the string "4" is still routed to roleUpgrade; the 500 makes the SDK
        // log the failure, yet the request was sent.
        page.uploadUserData("{\"dataType\":\"4\",\"roleId\":\"role8-fail\"}");
        await("failure logged", () -> ShadowLog.getLogsForTag("BGSDK").stream()
                .anyMatch(item -> item.msg.startsWith("角色上报失败 data_type:4")));
        assertTrue(reported("roleUpgrade", "role8-fail", 4));
    }

    @Test
    public void userInfoIsTheLoggedInUsersAndParamsComeFromChannel() throws Exception {
        BGH5JsInterface page = startGame(1);
        page.login();
        await("login", () -> js() != null && js().startsWith("javascript:onITXLogin("));
        // The user info holds the same tx_id the page got at login.
        assertEquals(arg(js()).getString("tx_id"), ITXUnionSDK.getITXUserInfo().getString("tx_id"));
        Map<String, String> expected = Map.of("ad_position_id", BGCHParams.getParams("TX_AD_POSITION_ID"),
                "package_id", BGCHParams.getParams("TX_PACKAGE_ID"));
        // Empty params would let the equality checks below pass without proving anything.
        assertFalse(expected.containsValue(""));
        assertEquals(expected, ITXUnionSDK.getITXParams());
        // The bridge returns params as a JSON string holding the same two channel values.
        JSONObject js = new JSONObject(page.getParams());
        assertEquals(expected, Map.of("ad_position_id", js.get("ad_position_id"), "package_id", js.get("package_id")));
    }
}
