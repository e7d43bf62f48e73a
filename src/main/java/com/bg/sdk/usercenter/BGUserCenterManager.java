/*
 * Shows and manages a user-center popup over the main activity through one shared instance that
 * holds the open BGPopWindow, a weak reference to its WebView and, for the list layout, a
 * navigation view fed by a list of items. Every show method returns early while mPopWin is
 * non-null, and each close path sets it back to null so the next call can build a new window. The
 * router variant sizes and places the WebView by screen orientation, keeps a weak reference to it,
 * stores the router in the session init model and reports data types 41 and 42. Red-point updates
 * set flags on the list items and redraw the adapter, and tapping an item shows its URL and sends
 * a label to the websocket manager. onDestory closes the window and then clears the navigation
 * view, web storage, cookies and the stored WebView.
 */
package com.bg.sdk.usercenter;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bg.sdk.common.BGLog;
import com.bg.sdk.common.BGSession;
import com.bg.sdk.common.helper.BGDeviceHelper;
import com.bg.sdk.common.helper.BGUIHelper;
import com.bg.sdk.common.ui.BGPopWindow;
import com.bg.sdk.common.ui.BGRedToggleButton;
import com.bg.sdk.common.web.BGWebHelper;
import com.bg.sdk.common.websocket.BGWebSocketManager;
import com.bg.sdk.floatwin.BGRedPoint;
import com.bg.sdk.report.BGDataEntity;
import com.bg.sdk.report.BGReportAction;
import com.bg.sdk.usercenter.ui.BGUserCenterNavigationView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

/**
 * 用户中心管理类
 */
public class BGUserCenterManager {

    /**
     * Single shared instance, created on the first getInstance call and never reset by this class.
     */
    private static BGUserCenterManager instance = null;


    /**
     * Items for the list layout; it is cleared and rebuilt on each showUserCenter(Activity) call
     * and handed by reference to UCAdapter, so flags changed in updateItemViewByType appear after
     * notifyDataSetChanged.
     */
    private List<UCItem> datas = new ArrayList<UCItem>();
    /**
     * Open popup, or null when none is shown; while it is non-null every showUserCenter variant
     * returns without doing anything.
     */
    private BGPopWindow mPopWin;
    /**
     * Only cancelled in onDestory; a cancelled java.util.Timer accepts no further tasks.
     */
    private Timer timer = new Timer();
    private UCAdapter adapter;
    /**
     * Held weakly so the manager does not keep the WebView and its activity alive; get() can
     * return null once it is collected.
     */
    private WeakReference<WebView> webView;

    /**
     * Set only by the list-based showUserCenter(Activity); getShowingWebView prefers its visible
     * page, and updateRedUI changes item flags only while it is non-null.
     */
    private BGUserCenterNavigationView mNavigationView;

    public static final String MESSAGE = "Message";
    public static final String CENTER = "Center";
    public static final String FIND = "Find";
    public static final String GAME = "Game";
    public static final String QUESTION = "Question";
    public static final String GIFT = "Gift";
    public static final String VIP = "Vip";

    public static BGUserCenterManager getInstance() {
        if (instance == null) {
            instance = new BGUserCenterManager();
        }
        return instance;
    }

    private BGUserCenterManager() {
    }

    /**
     * Returns the WebView of the page the navigation view is showing when there is one, otherwise
     * the one stored by setWebView; null when neither exists or the weak reference was cleared.
     * The cast assumes the showing page's getView() is a WebView.
     */
    public WebView getShowingWebView(){
        if (mNavigationView!=null&&mNavigationView.getShowingView()!=null){
            return (WebView) mNavigationView.getShowingView().getView();
        }else {
            if (webView!=null){
                return webView.get();
            }else {
                return null;
            }
        }
    }

    /**
     * Unlike getShowingWebView, this ignores the navigation view and reads only the stored
     * reference.
     */
    public WebView getWebView() {
        return webView == null ? null : webView.get();
    }

    /**
     * 关闭用户中心窗口
     */
    public void hideUserCenter() {
        if (mPopWin != null) {
            mPopWin.closePopWin();
            // Clearing the field lets the next show call build a fresh window.
            mPopWin = null;
        }
    }

    /**
     * 结束关闭用户中心；销毁布局
     */
    public void onDestory() {
        // The window is closed before the navigation view and WebView are torn down.
        hideUserCenter();
        timer.cancel();
        if (mNavigationView != null) {
            mNavigationView.onDestroy();
        }
        // Both checks matter: the reference can exist while its WebView has already been
        // collected, and destroyWebView calls get() without checking.
        if (webView != null) {
            if (webView.get() != null)
                destroyWebView();
        }
    }

    private void destroyWebView() {
        WebView webView= BGUserCenterManager.this.webView.get();

        // WebStorage is process-wide, so this deletes web storage for every origin, not only the
        // pages of this view.
        WebStorage.getInstance().deleteAllData();

        // Built from the application context, so the cookie sync manager does not hold the
        // activity.
        CookieSyncManager.createInstance(webView.getContext()
                .getApplicationContext());
        CookieManager cookieManager = CookieManager.getInstance();
        // removeSessionCookies and flush need API 21, so on older devices no cookies are removed
        // here.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            cookieManager.removeSessionCookies(null);
            cookieManager.removeAllCookie();
            cookieManager.flush();
        }


        // Stops the page, drops history and cache, and loads a blank page; pauseTimers pauses
        // JavaScript timers for all WebViews in the process.
        webView.stopLoading();
        webView.clearHistory();
        webView.clearCache(true);
        webView.loadUrl("about:blank");
        webView.pauseTimers();

        // Clearing the reference makes a second onDestory skip this method.
        BGUserCenterManager.this.webView=null;
        BGLog.d("=============销毁了==============");

    }

    public void setWebView(WebView centerWebView) {
        this.webView = new WeakReference<>(centerWebView);
    }

    /**
     * Renders each UCItem as a row; selectedPosition starts at 0, so the first row shows as
     * selected until a click changes it.
     */
    private class UCAdapter extends BaseAdapter {
        private int selectedPosition;

        public void setSelectedPosition(int position) {
            selectedPosition = position;
        }

        List<UCItem> datas;
        Activity activity;

        public UCAdapter(Activity activity, List<UCItem> datas) {
            this.datas = datas;
            this.activity = activity;
        }

        @Override
        public int getCount() {
            return datas.size();
        }

        @Override
        public Object getItem(int position) {
            return datas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call; convertView is not reused.
            View itemView = LayoutInflater.from(activity).inflate(
                    BGUIHelper.layoutID("biguo_usercenter_item"), null);
            TextView textView = itemView
                    .findViewById(BGUIHelper.ID("bg_tv_name"));
            BGRedToggleButton toggleButton = itemView
                    .findViewById(BGUIHelper.ID("bg_btn"));
            // The selected row gets a checked toggle and #38bbed text, every other row gray; with
            // selectedPosition 2 only the third row is highlighted.
            toggleButton.setChecked(selectedPosition == position);
            textView.setTextColor(selectedPosition == position ? Color
                    .parseColor("#38bbed") : Color.GRAY);
            textView.setText(datas.get(position).name);
            // drawableId holds a drawable resource name, resolved to an ID through BGUIHelper.
            toggleButton.setBackgroundResource(BGUIHelper.drawableID(datas.get(position).drawableId));

            // The red dot follows the item's isRedPoint flag, which updateItemViewByType sets.
            if (datas.get(position).isRedPoint) {
                toggleButton.showRed();
            } else {
                toggleButton.hideRed();
            }
            return itemView;
        }
    }

    public enum UCType {
        ACCOUNT, CUSTOMER, RECOMMEND, FOUND, GIFT, MESSAGE, CARD,WHAT,VIP
    }

    /**
     * One list entry; isRedPoint stays false until updateRedUI sets it.
     */
    private class UCItem {
        public String name;
        public String drawableId;
        public String url;
        public UCType ucType;
        public boolean isRedPoint;

        public UCItem(String name, String drawableId, UCType type, String url) {
            this.name = name;
            this.drawableId = drawableId;
            this.url = url;
            this.ucType = type;
        }
    }

    /**
     * 显示用户中心
     */
    public void showUserCenter() {
        if (mPopWin != null) {
            BGLog.d("存在的");
            return;
        }
        final Activity activity = BGSession.getMainActivity();
        final int width = BGDeviceHelper.deviceWidth(activity);
        final int height = BGDeviceHelper.deviceHeight(activity);

        View view = LayoutInflater.from(activity).inflate(
                BGUIHelper.layoutID("biguo_usercenter"), null);
        View decor = activity.getWindow().getDecorView();
        // Tapping bg_textview closes the popup and clears mPopWin.
        view.findViewById(BGUIHelper.ID("bg_textview")).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        mPopWin.closePopWin();
                        mPopWin = null;
                        BGLog.d("点击空白，个人中心消失");
                    }
                });

        // Landscape (width > height): w = 1.05 × height at full height, e.g. 1920×1080 gives w =
        // 1134. Portrait: w = 0.9 × width and h = 1.5 × w, e.g. 1080×1920 gives w = 972, h = 1458.
        int w, h;
        if (width > height) {
            w = (int) (height * 1.05);
            h = RelativeLayout.LayoutParams.MATCH_PARENT;
        } else {
            w = (int) (width * 0.9);
            h = (int) (w * 1.5);
        }

        // The popup fills the screen; only the WebView inside it is sized to w and h afterwards.
        mPopWin = new BGPopWindow(activity, view,
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT, true);
        mPopWin.showAtLocation(decor, Gravity.START, 0, 0);

        WebView centerWebView = view.findViewById(BGUIHelper.ID("bg_webview"));
        BGWebHelper.setUpWebConfig(centerWebView);
        // The URL is float_ex_url from the session init model.
        centerWebView.loadUrl(BGSession.getInitModel().getFloat_ex_url());
        // The cast assumes the WebView sits directly in a FrameLayout in this layout.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) centerWebView
                .getLayoutParams();

        params.width = w;
        params.height = h;
        centerWebView.setLayoutParams(params);
    }

    /**
     * 显示用户中心
     *
     * @param router
     */
    public void showUserCenter(final String router) {
        // Any exception while building or showing the window is caught and only printed, so
        // callers never see it.
        try {
            if (mPopWin != null) {
                BGLog.d("窗体已存在");
                return;
            }
            final Activity activity = BGSession.getMainActivity();
            final int width = BGDeviceHelper.deviceWidth(activity);
            final int height = BGDeviceHelper.deviceHeight(activity);


            int w, h;
            // Offsets for the WebView: x = 20 in landscape; in portrait y centres it vertically,
            // e.g. height 1920 and h 1458 give y = 231.
            int y = 0, x = 0;

            View view = LayoutInflater.from(activity).inflate(
                    BGUIHelper.layoutID("biguo_usercenter"), null);
            View decor = activity.getWindow().getDecorView();
            view.findViewById(BGUIHelper.ID("bg_textview")).setOnClickListener(
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            mPopWin.closePopWin();
                            mPopWin = null;

                            // Closing through the blank area reports data type 42.
                            BGReportAction.reportActionLog(BGDataEntity.create().
                                    setDataType(42));
                        }
                    });

            if (width > height) {
                w = (int) (height * 1.05);
                h = FrameLayout.LayoutParams.MATCH_PARENT;
                x = 20;
            } else {
                w = (int) (width * 0.9);
                h = (int) (w * 1.5);
                y = (height-h)/2;
            }

            mPopWin = new BGPopWindow(activity, view,
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT, true);

            // The animation style is set before showAtLocation so it applies when the window
            // appears.
            mPopWin.setAnimationStyle(BGUIHelper.styleID("bg_popwin_user_center_anim_style"));
            mPopWin.showAtLocation(decor, Gravity.START, 0, 0);

            WebView centerWebView = view.findViewById(BGUIHelper.ID("bg_webview"));
            BGWebHelper.setUpWebConfig(centerWebView);
            centerWebView.loadUrl(BGSession.getInitModel().getFloat_ex_url());
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) centerWebView
                    .getLayoutParams();

            params.width = w;
            params.height = h;
            centerWebView.setLayoutParams(params);


            // setX and setY move the WebView within its parent by the offsets computed above.
            centerWebView.setX(x);
            centerWebView.setY(y);


            // Stored weakly so getWebView, getShowingWebView and onDestory can reach this WebView
            // later.
            setWebView(centerWebView);

            // The router status is reset before the new router is stored.
            BGSession.getInitModel().resetRouterStatus();
            BGSession.getInitModel().setRouter(router);

            //调用成功报数
            BGReportAction.reportActionLog(BGDataEntity.create().
                    setDataType(41));

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 老的接口
     *
     * @param activity
     */
    @Deprecated
    public void showUserCenter(final Activity activity) {
        //显示个人中心
        if (mPopWin != null) {
            BGLog.d("存在的");
            return;
        }

        // The layout name is chosen by orientation: the _p layout in portrait, the _l layout
        // otherwise.
        String layoutId = BGDeviceHelper.isPortrait(activity)?"biguo_usercenter_view_p"
                :"biguo_usercenter_view_l";

        View view = LayoutInflater.from(activity).inflate(
                BGUIHelper.layoutID(layoutId), null);
        View decor = activity.getWindow().getDecorView();
        mPopWin = new BGPopWindow(activity, view,
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT, true);
        mPopWin.showAtLocation(decor, Gravity.START, 0, 0);

        mNavigationView = view
                .findViewById(BGUIHelper.ID("bg_naviView"));
        ListView listView = view.findViewById(BGUIHelper.ID("bg_listview"));
        view.findViewById(BGUIHelper.ID("bg_textview")).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        mPopWin.closePopWin();
                        mPopWin = null;
                    }
                });

        // The list is rebuilt from scratch: account and customer always come first, then each
        // optional entry in fixed order only when its flag equals 1. With only is_find and is_vip
        // set, the list is account, customer, find, VIP, a count of 4.
        datas.clear();

        datas.add(new UCItem("账户", "ibiguo_usercenter_item_user_toggle",
                UCType.ACCOUNT, BGSession.getInitModel().getUser_url()));

        datas.add(new UCItem("客服", "ibiguo_usercenter_item_customer_toggle",
                UCType.CUSTOMER, BGSession.getInitModel().getCustomer_url()));

        if (BGSession.getInitModel().getIs_recommend() == 1)
            datas.add(new UCItem("推荐", "ibiguo_usercenter_item_recomand_toggle",
                    UCType.RECOMMEND, BGSession.getInitModel()
                    .getRecommend_url()));

        if (BGSession.getInitModel().getIs_find() == 1)
            datas.add(new UCItem("发现", "ibiguo_usercenter_item_find_toggle",
                    UCType.FOUND, BGSession.getInitModel().getFind_url()));

        if (BGSession.getInitModel().getIs_gift_package() == 1)
            datas.add(new UCItem("礼包", "ibiguo_usercenter_item_gift_toggle",
                    UCType.GIFT, BGSession.getInitModel().getGift_package_url()));

        if (BGSession.getInitModel().getIs_news() == 1)
            datas.add(new UCItem("消息", "ibiguo_usercenter_item_message_toggle",
                    UCType.MESSAGE, BGSession.getInitModel().getNews_url()));

        if (BGSession.getInitModel().getIs_coupon() == 1)
            datas.add(new UCItem("卡卷", "ibiguo_usercenter_item_card_toggle",
                    UCType.CARD, BGSession.getInitModel().getCoupon_url()));

        if (BGSession.getInitModel().getIs_vip() == 1)
            datas.add(new UCItem("VIP", "ibiguo_usercenter_item_vip_toggle",
                    UCType.VIP, BGSession.getInitModel().getVip_url()));

        // The navigation view gets the item count before the adapter is attached.
        mNavigationView.setDataCount(datas.size());
        adapter = new UCAdapter(activity, datas);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // A click highlights the row, redraws the list, shows that item's URL in the
                // navigation view, then reports the item's type to the socket.
                adapter.setSelectedPosition(position);
                adapter.notifyDataSetChanged();
                mNavigationView.showView(position, datas.get(position).url);

                notifySocket(datas.get(position).ucType);
            }
        });

    }

    /**
     * Maps an item type to a socket label; null returns without sending, and WHAT falls to
     * default, so an empty label is sent.
     */
    private void notifySocket(UCType ucType) {
        if (ucType == null) {
            return;
        }

        String label = "";
        switch (ucType) {
            case MESSAGE:
                label = "news";
                break;
            case CUSTOMER:
                label = "customer";
                break;
            case RECOMMEND:
                label = "recommend";
                break;
            case FOUND:
                label = "find";
                break;
            case GIFT:
                label = "gift_package";
                break;
            case CARD:
                label = "coupon";
                break;
            case VIP:
                label = "vip";
                break;
            case ACCOUNT:
                label = "user";
                break;
            default:
                break;
        }
        BGWebSocketManager.getInstance().clickPoint(label);
    }

    /**
     * 当有红点需要更新时调用
     */
    public void updateRedUI(BGRedPoint redPoint) {
        // Flags change only while the navigation view exists; the adapter refresh below runs
        // either way. The field coupont is read as named.
        if (mNavigationView != null) {
            updateItemViewByType(UCType.RECOMMEND, redPoint.recommend);
            updateItemViewByType(UCType.CARD, redPoint.coupont);
            updateItemViewByType(UCType.CUSTOMER, redPoint.customer);
            updateItemViewByType(UCType.FOUND, redPoint.find);
            updateItemViewByType(UCType.MESSAGE, redPoint.news);
            updateItemViewByType(UCType.ACCOUNT, redPoint.user);
            updateItemViewByType(UCType.VIP, redPoint.vip);

            updateItemViewByType(UCType.GIFT, redPoint.gift_package);
        }
        if (adapter != null)
            adapter.notifyDataSetChanged();

    }

    /**
     * Sets the flag on every item of the given type; if no item has that type, nothing changes.
     */
    private void updateItemViewByType(UCType ucType, boolean isRedPoint) {
        if (mNavigationView != null) {
            for (UCItem item : datas) {
                if (item.ucType == ucType) {
                    item.isRedPoint = isRedPoint;
                }
            }
        }
    }

}
