/*
 * Drives the user center through the SDK entry points under Robolectric. It checks which page the
 * popup loads, the page's size and position in each orientation, how the list form marks and
 * checks entries, and which action logs reach the test server. game() installs the init model into
 * BGSession before building the activity, so every show sees those flags. popup() fails unless the
 * latest popup window is showing.
 */
package com.bg.h5;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.bg.sdk.common.BGInitModel;
import com.bg.sdk.common.BGSession;
import com.bg.sdk.common.ui.BGRedToggleButton;
import com.bg.sdk.floatwin.BGRedPoint;
import com.bg.sdk.usercenter.BGUserCenterManager;
import com.bg.sdk.usercenter.ui.BGUserCenterNavigationView;
import com.google.gson.Gson;
import com.prisara.union.ITXUnionSDK;
import com.prisara.union.listener.ITXInitListener;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class UserCenterTest extends SdkTestBase {
    private static BGUserCenterManager center() {
        return BGUserCenterManager.getInstance();
    }

    /**
     * The JSON is parsed with Gson, so "{}" leaves every model field at its default.
     */
    private static Activity game(String initModel) {
        BGSession.setInitModel(new Gson().fromJson(initModel, BGInitModel.class));
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static View popup() {
        PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return popup.getContentView();
    }

    /**
     * The index is the log count taken before the action under test, so earlier reports are
     * excluded. A set is returned, so order and repeats do not matter: types 41, 42, 41 give {41,
     * 42}.
     */
    private static Set<String> actionsFrom(int index) {
        List<Map<String, String>> all = server.requests("/v2/report/actionLog");
        Set<String> types = new HashSet<>();
        for (Map<String, String> r : all.subList(index, all.size())) types.add(r.get("data_type"));
        return types;
    }

    @Test
    public void extraEventShowsCenterPageAndBlankTapClosesIt() throws Exception {
        String url = server.url() + "/center";
        // The init reply carries float_ex_url, which the extra event later loads into the center
        // page.
        server.setInitData("{\"float_ex_url\":\"" + url + "\"}");
        // A one-element array lets the anonymous listener store the code; any non-null code counts
        // as finished.
        final Object[] init = {null};
        ITXUnionSDK.mainInit(game("{}"), 1, new ITXInitListener() {
            public void onInitFinish(Object code) { init[0] = code; }
        }, null);
        await("init", new Callable<Boolean>() {
            public Boolean call() { return init[0] != null; }
        });
        // Counting the logs here keeps reports made during init out of actionsFrom.
        final int reported = server.requests("/v2/report/actionLog").size();
        ITXUnionSDK.extraEvent();
        View content = popup();
        assertEquals(url, shadowOf((WebView) content.findViewById(R.id.bg_webview)).getLastLoadedUrl());
        content.findViewById(R.id.bg_textview).performClick();
        assertFalse(shadowOf(app()).getLatestPopupWindow().isShowing());
        // The sets must be equal, so exactly types 41 and 42, and nothing else, must be reported
        // after the count.
        await("41 and 42 reported", new Callable<Boolean>() {
            public Boolean call() { return actionsFrom(reported).equals(new HashSet<>(Arrays.asList("41", "42"))); }
        });
    }

    /**
     * All four values are compared as one list, so a failure shows them together. A height of -1
     * is MATCH_PARENT.
     */
    private static void assertPage(int w, int h, int x, int y) {
        View page = popup().findViewById(R.id.bg_webview);
        assertEquals(Arrays.asList(w, h, x, y), Arrays.asList(page.getLayoutParams().width,
                page.getLayoutParams().height, (int) page.getX(), (int) page.getY()));
    }

    @Test
    public void centerPageIsSizedForEachOrientation() {
        for (String qualifiers : new String[]{"port", "land"}) {
            // The activity is rebuilt after each qualifier change, so its display metrics follow
            // the new orientation.
            RuntimeEnvironment.setQualifiers(qualifiers);
            DisplayMetrics m = game("{}").getResources().getDisplayMetrics();
            boolean land = qualifiers.equals("land");
            assertEquals(land, m.widthPixels > m.heightPixels);
            // Example: in landscape with heightPixels 1080 the page is (int)(1080*1.05)=1134 wide,
            // fills the height, and sits at x 20. In portrait with widthPixels 1080 it is 972 wide
            // and 1458 high, centred at y (heightPixels-1458)/2.
            int w = land ? (int) (m.heightPixels * 1.05) : (int) (m.widthPixels * 0.9);
            int h = land ? -1 : (int) (w * 1.5);
            center().showUserCenter("task");
            assertPage(w, h, land ? 20 : 0, land ? 0 : (m.heightPixels - h) / 2);
            center().hideUserCenter();
            assertFalse(shadowOf(app()).getLatestPopupWindow().isShowing());
            // Without a page name the page keeps the same size but is placed at 0,0.
            center().showUserCenter();
            assertPage(w, h, 0, 0);
            popup().findViewById(R.id.bg_textview).performClick();
            assertFalse(shadowOf(app()).getLatestPopupWindow().isShowing());
        }
    }

    /**
     * Builds a fresh row view through the adapter, so it reflects the adapter's current state even
     * though no layout pass has run.
     */
    private static BGRedToggleButton entry(ListView list, int i) {
        return list.getAdapter().getView(i, null, list).findViewById(R.id.bg_btn);
    }

    /**
     * The button has no getter for red, so the private field is read by reflection.
     */
    private static boolean red(BGRedToggleButton button) throws Exception {
        Field red = BGRedToggleButton.class.getDeclaredField("red");
        red.setAccessible(true);
        return red.getBoolean(button);
    }

    @Test
    public void oldFormListsFlaggedEntriesAndShowsTheTappedPage() throws Exception {
        // With is_recommend 0 and both is_find and is_vip 1, the list holds four rows, and row 2
        // is the find entry that loads find_url.
        center().showUserCenter(game("{\"is_recommend\":0,\"is_find\":1,\"find_url\":\"u2\",\"is_vip\":1}"));
        View content = popup();
        ListView list = content.findViewById(R.id.bg_listview);
        assertEquals(4, list.getAdapter().getCount());
        // Clicking row 2 shows that entry's web view, which is also the one the manager reports.
        // Only that row's button is checked.
        list.performItemClick(null, 2, 2);
        BGUserCenterNavigationView nav = content.findViewById(R.id.bg_naviView);
        WebView page = (WebView) nav.getShowingView().getView();
        assertEquals("u2", shadowOf(page).getLastLoadedUrl());
        assertSame(page, center().getShowingWebView());
        assertTrue(entry(list, 2).isChecked());
        assertFalse(entry(list, 0).isChecked());

        // The find flag marks only the find row red. Clearing it and updating again removes the
        // mark.
        BGRedPoint point = new BGRedPoint();
        point.find = true;
        center().updateRedUI(point);
        assertTrue(red(entry(list, 2)));
        assertFalse(red(entry(list, 3)));
        point.find = false;
        center().updateRedUI(point);
        assertFalse(red(entry(list, 2)));

        // onDestory closes the popup and clears both references to the shown page.
        center().onDestory();
        assertFalse(shadowOf(app()).getLatestPopupWindow().isShowing());
        assertNull(nav.getShowingView());
        assertNull(center().getShowingWebView());
    }
}
