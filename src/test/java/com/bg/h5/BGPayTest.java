/*
 * Drives the SDK's payment path against the stub server. A page-side pay call through the
 * JavaScript bridge opens a pay window, and its buttons either create an order and open a pay page
 * or report that the window was closed. The union pay entry stops before login, on an amount that
 * is not whole, and while real-name is due. The order manager keeps unpaid saved orders and drops
 * paid ones. Each test reads request counts first and compares later counts to them, because the
 * static server keeps its records across tests.
 */
package com.bg.h5;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.bg.sdk.common.BGSession;
import com.bg.sdk.common.helper.BGSPHelper;
import com.bg.sdk.common.helper.BGUIHelper;
import com.bg.sdk.pay.BGOrderManager;
import com.bg.sdk.pay.BGOrderInfo;
import com.bg.sdk.pay.BGPayRequest;
import com.prisara.union.ITXUnionSDK;
import com.prisara.union.entity.ITXLoginEntity;
import com.prisara.union.entity.ITXOrderEntity;
import com.prisara.union.listener.ITXLoginListener;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BGPayTest extends SdkTestBase {
    /**
     * Order JSON as the page hands it to the bridge; money 6 is whole, and trade number t1 is what
     * createOrder must carry as cp_order_id.
     */
    private static final String ORDER = "{\"tradeNo\":\"t1\",\"money\":\"6\",\"productName\":\"gems\"}";

    @Test
    public void bridgePayShowsWindowAndOpensChosenWayOrReportsClose() throws Exception {
        // Red envelopes and a 0.9 discount are switched on so the pay window shows a voucher
        // spinner and the discount text.
        server.setInitData("{\"is_h5_game\":1,\"h5_game_url\":\"http://127.0.0.1/game\",\"is_red_envelope\":1,"
                + "\"is_discount\":1,\"discount\":\"0.9\"}");
        // One voucher whose condition 6 equals the order's money; the test later expects its id v1
        // as card_id.
        server.setVouchers("[{\"id\":\"v1\",\"name\":\"five\",\"money\":\"5\",\"condition\":\"6\"}]");
        BGH5GameActivity activity = startShell();
        await("init", () -> BGSession.getInitModel().getIs_red_envelope() == 1);
        ITXUnionSDK.login(new ITXLoginListener() {
            public void loginSuccess(ITXLoginEntity entity) { }
            public void loginFail(Object object) { }
        });
        await("login", () -> BGSession.getLoginInfo() != null);
        BGH5JsInterface js = (BGH5JsInterface) shadowOf(BGH5InvokeJs.getInstance().getWebView())
                .getJavascriptInterface(BGH5JsInterface.INTERFACE_NAME);
        // Baseline count: opening the window must fetch red-packet info exactly once more.
        int redInfo = server.requests("/v2/redEnvelope/getRedPacketInfo").size();

        View window = payWindow(js);
        // Later windows get an empty voucher list; only the first window's request is checked for
        // a voucher.
        server.setVouchers("[]");
        assertEquals(redInfo + 1, server.requests("/v2/redEnvelope/getRedPacketInfo").size());
        assertEquals("gems", ((TextView) window.findViewById(BGUIHelper.ID("bg_pay_product"))).getText().toString());
        assertTrue(((TextView) window.findViewById(BGUIHelper.ID("bg_pay_discount"))).getText().toString().contains("0.9"));
        ((Spinner) window.findViewById(BGUIHelper.ID("bg_pay_card"))).setSelection(1);
        // The expected page URL uses the next order number the stub hands out, e.g. with 2 stored
        // orders it is /pay/3?pay_way=zhifubao.
        String page = server.url() + "/pay/" + (server.orders().size() + 1) + "?pay_way=zhifubao";
        window.findViewById(BGUIHelper.ID("bg_pay_zfb")).performClick();
        // The pay page opens in a popup WebView found by its detailWebView id, not in the shell's
        // WebView.
        await("Alipay popup", () -> latestPopup().getContentView().findViewById(BGUIHelper.ID("detailWebView")) != null);
        WebView alipay = latestPopup().getContentView().findViewById(BGUIHelper.ID("detailWebView"));
        assertEquals(page, shadowOf(alipay).getLastLoadedUrl());
        List<Map<String, String>> created = server.requests("/v2/payment/createOrder");
        assertEquals("t1", created.get(created.size() - 1).get("cp_order_id"));
        assertEquals("v1", created.get(created.size() - 1).get("card_id"));

        // Answering swh with 1 sends the next pay another way: the wx button then starts an
        // ACTION_VIEW activity instead of a popup.
        server.replyRawNext("/v2/payment/swh", "{\"code\":200,\"data\":{\"swh\":\"1\"}}"); // the SDK's own pay
        View wx = payWindow(js).findViewById(BGUIHelper.ID("bg_pay_wx"));
        String wxPage = server.url() + "/pay/" + (server.orders().size() + 1) + "?pay_way=weixin";
        wx.performClick();
        // peek leaves the intent queued so getNextStartedActivity below can still read its URL.
        await("WeChat intent", () -> {
            Intent intent = shadowOf(activity).peekNextStartedActivity();
            return intent != null && Intent.ACTION_VIEW.equals(intent.getAction());
        });
        assertEquals(wxPage, shadowOf(activity).getNextStartedActivity().getDataString());

        int reports = server.requests("/v2/report/actionLog").size();
        payWindow(js).findViewById(BGUIHelper.ID("bg_pay_close")).performClick();
        await("failed pay report", () -> server.requests("/v2/report/actionLog").size() > reports);
        // The first report after the baseline must have data_type 31, the one sent when the window
        // is closed without paying.
        assertEquals("31", server.requests("/v2/report/actionLog").get(reports).get("data_type"));
        assertFalse(latestPopup().isShowing());
    }

    @Test
    public void payStopsBeforeLoginOnAnAmountNotWholeOrWhenRealNameIsDue() throws Exception {
        // Baseline swh count: none of the refused pays below may reach the pay switch request.
        int swh = server.requests("/v2/payment/swh").size();
        ITXUnionSDK.pay(ITXOrderEntity.create().setTradeNo("t0").setMoney(6));
        // Without a login the pay call only shows the not-logged-in toast.
        await("toast", () -> "你尚未登录！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(swh, server.requests("/v2/payment/swh").size());

        startShell();
        ITXUnionSDK.login(new ITXLoginListener() {
            public void loginSuccess(ITXLoginEntity entity) { }
            public void loginFail(Object object) { }
        });
        await("login", () -> BGSession.getLoginInfo() != null);
        ((BGH5JsInterface) shadowOf(BGH5InvokeJs.getInstance().getWebView())
                .getJavascriptInterface(BGH5JsInterface.INTERFACE_NAME)).pay("{\"tradeNo\":\"t4\",\"money\":\"6.5\"}");
        // Drains the main looper so queued work runs before the count is compared.
        idleFor(0);
        assertEquals(swh, server.requests("/v2/payment/swh").size());
        int realName = server.requests("/v2/util/realNameSwitch").size();
        int cards = server.requests("/v2/payment/payChooseInfo").size();
        // With real-name switched on, pay asks realNameSwitch and stops with a toast before
        // fetching pay choices.
        server.setRealNameOpen(true);
        try {
            ITXUnionSDK.pay(ITXOrderEntity.create().setTradeNo("t3").setMoney(6));
            await("real-name toast", () -> server.requests("/v2/util/realNameSwitch").size() > realName
                    && "ok".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(cards, server.requests("/v2/payment/payChooseInfo").size());
        } finally {
            // Resets the flag so later tests in the same JVM see real-name off.
            server.setRealNameOpen(false);
        }
    }

    @Test
    public void dealOrderKeepsUnpaidAndDropsPaid() throws Exception {
        // The new order's id will be at index count of the server's order list.
        int count = server.orders().size();
        // Creates an order straight through the pay request helper, with no window; its id is
        // saved locally and recorded by the server.
        BGPayRequest.requestOrderId(new BGOrderInfo().setTradeNo("t2").setMoney(6), null);
        await("order saved", () -> server.orders().size() > count
                && BGSPHelper.loadOrders().containsKey(server.orders().get(count)));
        String id = server.orders().get(count);
        BGOrderManager.getInstance().dealOrder(id);
        // An unpaid order is answered by a log line ending in the unpaid text plus the id, and it
        // stays in the saved orders.
        await("unpaid answer", () -> ShadowLog.getLogs().stream().anyMatch(l -> l.msg.endsWith("订单未支付：" + id)));
        assertTrue(BGSPHelper.loadOrders().containsKey(id));
        // Once the server marks it paid, the same call removes it from the local store.
        server.markPaid(id);
        BGOrderManager.getInstance().dealOrder(id);
        await("paid order dropped", () -> !BGSPHelper.loadOrders().containsKey(id));
    }

    /**
     * Calls bridge pay with ORDER and waits until the newest popup is showing and holds the zfb
     * button, which marks it as a pay window rather than a pay page popup.
     */
    private static View payWindow(BGH5JsInterface js) throws Exception {
        js.pay(ORDER);
        await("pay window", () -> latestPopup() != null && latestPopup().isShowing()
                && latestPopup().getContentView().findViewById(BGUIHelper.ID("bg_pay_zfb")) != null);
        return latestPopup().getContentView();
    }

    /**
     * Robolectric records the most recently shown popup on the application shadow; it is null
     * before any popup was shown.
     */
    private static PopupWindow latestPopup() {
        return shadowOf(app()).getLatestPopupWindow();
    }
}
