/*
 * Checks how RedPacketCallback sets BGPayConfig's red_flag from a red-packet info reply: redFlag
 * seeds a config with a starting flag, passes onFinish a "data" object holding the three amounts
 * as strings, asserts the pay window showing the bg_pay_zfb view opened, and returns the flag read
 * back.
 */
package com.bg.sdk.pay;

import android.app.Activity;
import android.widget.PopupWindow;

import com.bg.h5.SdkTestBase;
import com.bg.sdk.common.helper.BGUIHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RedPacketCallbackTest extends SdkTestBase {
    @Test
    public void redFlagFollowsBalancePriceTodayAndLimitAndParseErrorKeepsIt() throws Exception {
        Robolectric.buildActivity(Activity.class).setup();
        // Price 30 against balance 50 and today's 100 should turn the flag on; it should end off
        // when balance equals price, price is 20001, or today's amount is below price.
        assertTrue(redFlag(30, "50", "100", "", false));
        assertFalse(redFlag(30, "30", "100", "", true));
        assertFalse(redFlag(20001, "30000", "30000", "", true));
        assertFalse(redFlag(30, "50", "20", "", true));
        // A limit of 40 should outweigh today's 20, a limit of 20 should turn it off, and an
        // unparsable balance should leave a true flag true.
        assertTrue(redFlag(30, "50", "20", "40", false));
        assertFalse(redFlag(30, "50", "100", "20", true));
        assertTrue(redFlag(30, "abc", "100", "", true));
    }

    /** Runs the callback on a config whose red_flag starts as before; the pay window must show either way. */
    private static boolean redFlag(int price, String balance, String today, String limit, boolean before) throws Exception {
        BGPayConfig config = new BGPayConfig();
        config.setRed_flag(before);
        Map<String, Object> reply = new HashMap<String, Object>();
        reply.put("data", new JSONObject().put("red_packet_money", balance)
                .put("red_packet_today_can_use_money", today).put("red_packet_limit_money", limit));
        new RedPacketCallback(BGPayManager.getInstance(), new BGOrderInfo().setMoney(price), config).onFinish(reply, "200");
        PopupWindow window = shadowOf(app()).getLatestPopupWindow();
        assertTrue(window.isShowing() && window.getContentView().findViewById(BGUIHelper.ID("bg_pay_zfb")) != null);
        Field flag = BGPayConfig.class.getDeclaredField("red_flag");
        flag.setAccessible(true);
        return flag.getBoolean(config);
    }
}
