/*
 * Checks how BGSPHelper keeps tokens, account history, orders, order infos, patch lists, the
 * real-name pass time and one-shot custom values in shared preferences. Setting
 * TX_INSIDE_PACKAGE_ID moves token and history storage into files prefixed with that id.
 * BGSession's private switching flag, set by reflection, makes the token load return null. file()
 * reads a preference file's raw entries.
 */
package com.bg.sdk.common.helper;

import android.content.Context;

import com.bg.h5.SdkTestBase;
import com.bg.sdk.common.BGSession;
import com.bg.sdk.common.hotfix.Patch;

import org.junit.After;
import org.junit.Test;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

public class BGSPHelperTest extends SdkTestBase {
    private static void switching(boolean on) throws Exception {
        Field f = BGSession.class.getDeclaredField("switching");
        f.setAccessible(true);
        f.setBoolean(null, on);
    }

    private static Map<String, ?> file(String name) {
        return app().getSharedPreferences(name, Context.MODE_PRIVATE).getAll();
    }

    /**
     * This runs even after a failure, so neither the game id nor the switching flag leaks into the
     * next test.
     */
    @After
    public void outsideGame() throws Exception {
        setParam("TX_INSIDE_PACKAGE_ID", null);
        switching(false);
    }

    @Test
    public void tokenFileHoldsOneAccountAndInsideGameSyncsAndPrefersSdkToken() throws Exception {
        // A second account replaces the first: the file keeps one entry, keyed by user id, and its
        // stored value is not the plain token.
        BGSPHelper.saveToken("u1", "t0");
        BGSPHelper.saveToken("u2", "t1");
        assertArrayEquals(new String[]{"u2", "t1"}, BGSPHelper.loadToken());
        assertEquals(1, file("biguoSPToken").size());
        assertNotEquals("t1", file("biguoSPToken").get("u2"));

        // With an id set but the game file empty, loading falls back to the SDK file. While
        // switching is set, loading gives null.
        setParam("TX_INSIDE_PACKAGE_ID", "77");
        assertArrayEquals("empty game file falls back to the SDK's", new String[]{"u2", "t1"}, BGSPHelper.loadToken());
        switching(true);
        assertNull(BGSPHelper.loadToken());
        switching(false);
        // Saving the same account inside the game also updates the SDK file.
        BGSPHelper.saveToken("u2", "g1");
        assertEquals(1, file("77biguoSPToken").size());
        setParam("TX_INSIDE_PACKAGE_ID", null);
        assertArrayEquals("same account synced to the SDK", new String[]{"u2", "g1"}, BGSPHelper.loadToken());
        // When both files hold the same account, the SDK file's token wins.
        BGSPHelper.saveToken("u2", "s1");
        setParam("TX_INSIDE_PACKAGE_ID", "77");
        assertArrayEquals("SDK token preferred", new String[]{"u2", "s1"}, BGSPHelper.loadToken());
        // A different account stays in the game file only.
        BGSPHelper.saveToken("u3", "g2");
        assertArrayEquals(new String[]{"u3", "g2"}, BGSPHelper.loadToken());
        setParam("TX_INSIDE_PACKAGE_ID", null);
        assertArrayEquals("other account not synced", new String[]{"u2", "s1"}, BGSPHelper.loadToken());
        setParam("TX_INSIDE_PACKAGE_ID", "77");
        // A raw value that cannot be decrypted loads as a two-element array of nulls, not as null.
        app().getSharedPreferences("77biguoSPToken", Context.MODE_PRIVATE).edit().putString("u3", "bad").commit();
        assertArrayEquals("undecryptable", new String[2], BGSPHelper.loadToken());
    }

    @Test
    public void accountHistoryNewestFirstDecryptedAndReplaced() throws Exception {
        // History loads newest first. Saving an existing name replaces its entry and moves it to
        // the front.
        BGSPHelper.saveAccountHistory("amy", "p1");
        Thread.sleep(2); // the history key starts with the save time in ms
        BGSPHelper.saveAccountHistory("zed", "");
        Thread.sleep(2);
        BGSPHelper.saveAccountHistory("amy", "p2");
        assertEquals(Arrays.asList(Collections.singletonMap("amy", "p2"), Collections.singletonMap("zed", "")),
                BGSPHelper.loadAccountHistory());
        Thread.sleep(2);
        // These names are substrings of an existing name and of every key's time part, yet each
        // gets its own entry. So replacement matches whole names only.
        BGSPHelper.saveAccountHistory("am", "p4"); // within amy's name
        Thread.sleep(2);
        BGSPHelper.saveAccountHistory("1", "p5"); // within every key's save time
        assertEquals(Arrays.asList(Collections.singletonMap("1", "p5"), Collections.singletonMap("am", "p4"),
                Collections.singletonMap("amy", "p2"), Collections.singletonMap("zed", "")),
                BGSPHelper.loadAccountHistory());

        // Inside a game, history goes to its own file, and loading reads only that file.
        setParam("TX_INSIDE_PACKAGE_ID", "77");
        BGSPHelper.saveAccountHistory("kid", "p3");
        assertEquals(1, file("77biguoSPHistory").size());
        assertEquals(Collections.singletonList(Collections.singletonMap("kid", "p3")), BGSPHelper.loadAccountHistory());
    }

    @Test
    public void ordersAndOrderInfosSaveLoadAndDelete() {
        // Deleting one order keeps the others. A deleted order info loads as an empty string.
        BGSPHelper.saveOrder("o1", 6);
        BGSPHelper.saveOrder("o2", 30);
        BGSPHelper.delOrder("o1");
        assertEquals(Collections.singletonMap("o2", 30), new HashMap<>(BGSPHelper.loadOrders()));
        BGSPHelper.saveOrderInfo("o1", "{\"money\":6}");
        BGSPHelper.saveOrderInfo("o2", "{\"money\":30}");
        assertEquals("{\"money\":6}", BGSPHelper.loadOrderInfo("o1"));
        BGSPHelper.delOrderInfo("o1");
        assertEquals("", BGSPHelper.loadOrderInfo("o1"));
        assertEquals(Collections.singletonMap("o2", "{\"money\":30}"), new HashMap<>(BGSPHelper.loadOrderInfos()));
    }

    @Test
    public void hotFixListReplacedRealNameTimeKeptAndCustomReadOnce() {
        // A new patch list replaces the stored list rather than merging with it.
        BGSPHelper.saveAndUpdateHotFixPathInfo(Arrays.asList(new Patch().setMd5("a").setFile("/a"),
                new Patch().setMd5("b").setFile("/b")));
        BGSPHelper.saveAndUpdateHotFixPathInfo(Collections.singletonList(new Patch().setMd5("c").setFile("/c")));
        List<Patch> patches = BGSPHelper.loadHotFixPathInfo();
        assertEquals(1, patches.size());
        assertEquals("/c", patches.get(0).getFile());

        BGSPHelper.savePassRealnameTime(1000L);
        BGSPHelper.savePassRealnameTime(2000L);
        assertEquals(2000L, BGSPHelper.loadPassRealnameTime());

        // Reading removes the value, so a second read gives an empty string.
        BGSPHelper.saveCustom("k", "v");
        assertEquals("v", BGSPHelper.loadCustomOnce("k"));
        assertEquals("", BGSPHelper.loadCustomOnce("k"));
    }
}
