/*
 * Keeps one WebSocket connection to the SDK service per logged-in user and acts on what the server
 * sends. The singleton's constructor starts two loops that reschedule themselves on a Handler: a
 * ping every 60 s, and a check every 10 s that reconnects a CLOSED socket unless disconnect() set
 * dontConn. connect() builds the URL from the login info and registers an adapter that sends
 * device and token data once connected. Each text message is moved to the main thread, where it
 * goes to an optional SocketListener and the JS bridge, is parsed as a BGMessage and, if its code
 * is 200, shows a tip window or runs the action it names. Every parsed message except a ping is
 * then echoed back with action "callback". All sends go through sendMessage, which swallows errors
 * and turns certain page names into red-point touch events.
 */
package com.bg.sdk.common.websocket;

import android.os.Handler;

import com.bg.sdk.BGSDK;
import com.bg.sdk.common.BGCHParams;
import com.bg.sdk.common.BGGsonUtil;
import com.bg.sdk.common.BGLog;
import com.bg.sdk.common.BGSession;
import com.bg.sdk.common.BGTipsManager;
import com.bg.sdk.common.BGUtil;
import com.bg.sdk.common.helper.BGParamsHelper;
import com.bg.sdk.common.shortcut.BGShortcutManager;
import com.bg.sdk.common.shortcut.bean.BGShortcutModel;
import com.bg.sdk.common.ui.BGWebview;
import com.bg.sdk.common.web.BGJsInterface;
import com.bg.sdk.pay.BGOrderManager;
import com.google.gson.Gson;
import com.neovisionaries.ws.client.WebSocket;
import com.neovisionaries.ws.client.WebSocketFactory;
import com.neovisionaries.ws.client.WebSocketFrame;
import com.neovisionaries.ws.client.WebSocketState;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BGWebSocketManager {
    private WebSocket mWebSocket;
    /**
     * Set by disconnect() so checkConnect stops reconnecting; connect() clears it.
     */
    private boolean dontConn = false;
    private BGWebSocketAdapter mSocketAdapter;
    private WebSocketFactory mWebSocketFactory;
    /**
     * Receives every text message on the main thread, before the message is parsed.
     */
    public SocketListener mSocketlistener;

    public void setSocketlistener(SocketListener mSocketlistener) {
        this.mSocketlistener = mSocketlistener;
    }


    public static class Session {
        /**
         * Red-point names from the last "redPoint" message whose info was not empty; each such
         * message replaces the whole list.
         */
        public static List<String> redPoints = new ArrayList<String>();
    }

    /**
     * Created eagerly, which starts the ping and check loops. Handler() with no argument binds to
     * the creating thread's Looper, so the class must first be used on a thread that has one.
     */
    private static BGWebSocketManager instance = new BGWebSocketManager();

    private BGWebSocketManager() {

        // Connection attempts give up after 5000 ms.
        mWebSocketFactory = new WebSocketFactory()
                .setConnectionTimeout(5000);
        // At this point mWebSocket is null, so this first ping sends nothing; only the rescheduled
        // pings go out.
        heart();
        checkConnect();
    }

    public static BGWebSocketManager getInstance() {
        return instance;
    }

    public void connect() {
        try {
            // A new login replaces the old socket and turns the reconnect check back on after a logout.
            disConnect(false);
            dontConn = false;

            // The query carries the user id, the ad position parameter and the SDK version. Only
            // IOException is caught, so any other exception thrown while building the URL reaches
            // the caller.
            String url = "wss://ws.sdk-service.example" + "?" + "tx_id=" + BGSession.getLoginInfo().getUserId()
                    + "&ad_position_id=" + BGCHParams.getParams("TX_AD_POSITION_ID") + "&tx_sdk_version=" + BGParamsHelper.getSDKVersion();
            mWebSocket = mWebSocketFactory.createSocket(url);

            mSocketAdapter = new BGWebSocketAdapter() {
                @Override
                public void onConnected(WebSocket websocket, Map<String, List<String>> headers) {
                    super.onConnected(websocket, headers);
                    // Tells the server whose connection this is, sending the token and device
                    // parameters; unlike text messages, this is not posted to the main handler.
                    sendSDKData();
                    BGJsInterface.onSocketConnect();  //socket 连接成功回调
                }

                @Override
                public void onDisconnected(WebSocket websocket, WebSocketFrame serverCloseFrame, WebSocketFrame clientCloseFrame, boolean closedByServer) {
                    super.onDisconnected(websocket, serverCloseFrame, clientCloseFrame, closedByServer);
                    BGJsInterface.onSocketDisConnect();  //socket 断开连接回调
                }

                @Override
                public void onTextMessage(final WebSocket socket, final String text) {
                    super.onTextMessage(socket, text);
                    // Moves listener calls, UI work and session updates onto the main thread.
                    BGSession.getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (mSocketlistener != null) {
                                    mSocketlistener.onTextMessage(socket, text);
                                }
                                BGJsInterface.onSocketReceive(text); //socket 接收到消息

                                BGMessage message = new BGGsonUtil().fromJson(text, BGMessage.class);
                                // Replies to login and codes other than 200 skip dispatch but
                                // still get the callback echo below.
                                if (message != null && message.getCode() == 200 && !message.getAction().equals("login")) {
                                    // A message with data opens a tip window with its content and
                                    // url; jump_type comes from info and defaults to "0".
                                    if(message.getData()!=null){
                                        Map info = message.getInfo();
                                        BGTipsManager.getInstance().showMessageWindow(BGSession.getMainActivity(), message.getData().getContent(), message.getData().getUrl(), info.get("jump_type") != null ? info.get("jump_type").toString() : "0");
                                    }else {
                                        String action = message.getAction();
                                        final Map info = message.getInfo();
                                        if ("redPoint".equals(action)) {

                                            // An empty info keeps the previous red-point list.
                                            if (info.size() > 0) {
                                                Session.redPoints = (List<String>) info.get("redPointList");
                                            }

                                        } else if ("getSDKInfo".equals(action)) {
                                            sendSDKData();
                                        } else if ("logout".equals(action)) {
                                            BGLog.toast(message.getMsg());
                                            BGSDK.loginOut();
                                        } else if ("floatIcon".equals(action)) {
                                            // A missing float_icon_url clears the stored icon URL.
                                            if (info.get("float_icon_url") != null) {
                                                BGSession.getInitModel().setFloat_icon_url(info.get("float_icon_url").toString());
                                            } else {
                                                BGSession.getInitModel().setFloat_icon_url(null);
                                            }

                                        } else if ("addRedPoint".equals(action)) {
                                            BGJsInterface.addFloatWinRedPoint(info.get("red_point").toString());
                                        } else if ("quickApp".equals(action)) {
                                            BGLog.e(message.getMsg());
                                            // Parses the raw text again so the "info" object can
                                            // be converted straight into a BGShortcutModel.
                                            JSONObject jsonObject = new JSONObject(text);
                                            BGShortcutModel model = new BGGsonUtil().fromJson(jsonObject.get("info").toString(), BGShortcutModel.class);
                                            if (model != null) {
                                                BGShortcutManager.requestAddShortcut(model);
                                            }

                                        } else if ("openWebview".equals(action)) {
                                            final Object url = info.get("url");
                                            if (url != null) {
                                                // This already runs on the main thread; posting
                                                // again delays showing the page until the current
                                                // message, including its callback echo, is done.
                                                BGSession.getMainHandler().post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        Object type = info.get("type");
                                                        Object custom = info.get("custom");
                                                        // custom is a JSON string whose width and height are
                                                        // normalised with BGUtil.getInteger. If that fails,
                                                        // map may be null or only partly converted, and show
                                                        // is still called with it.
                                                        if(custom!=null && custom.toString().length()>0){
                                                            Map map = null;
                                                            try{
                                                                map = new BGGsonUtil().fromJson(custom.toString(), Map.class);
                                                                map.put("width", BGUtil.getInteger("width", map.get("width").toString()));
                                                                map.put("height", BGUtil.getInteger("height", map.get("height").toString()));
                                                            }catch (Exception e){
                                                                BGLog.e("socket - 设置自定义弹窗宽高错误。");
                                                                e.printStackTrace();
                                                            }
                                                            BGWebview.getInstance().show(url.toString(), type==null?"":type.toString(), map);
                                                        } else {
                                                            BGWebview.getInstance().show(url.toString(), type==null?"":type.toString());
                                                        }
                                                    }
                                                });
                                            }

                                        } else if ("payNotice".equals(action)) {
                                            String order_id = info.get("order_id").toString();
                                            BGOrderManager.getInstance().dealOrder(order_id);
                                        }else if("taskAchieve".equals(action)){
                                            String url = info.get("url").toString();
                                            // Task pages always open with type "screen" and no
                                            // custom size map.
                                            BGWebview.getInstance().show(url,"screen",null);
                                        } else if("clear".equals(action)){
                                            // Type "cache" clears the cache and "data" clears the
                                            // data; any other or missing type does nothing.
                                            Object type = info.get("type");
                                            if(type!=null){
                                                if("cache".equals(type.toString())){ //清除缓存
                                                    BGUtil.clearCache();
                                                }

                                                if("data".equals(type.toString())){ //清除数据
                                                    BGUtil.clearData();
                                                }
                                            }
                                        }
                                    }
                                }

                                // send a 'callback' message to server
                                if (message != null && !"ping".equals(message.getAction())) {
                                    // Edits the parsed message in place:
                                    // {action:"floatIcon",info:{…}} goes back as
                                    // {action:"callback",info:{…,callback:"floatIcon"}}.
                                    Map<String, Object> info = message.getInfo();
                                    info.put("callback", message.getAction());
                                    message.setInfo(info);
                                    message.setAction("callback");
                                    sendMessage(new Gson().toJson(message));
                                }
                            } catch (Exception e) {
                                // An exception thrown earlier skips the callback echo; the raw
                                // text is attached as "socket_msg" to the crash report.
                                e.printStackTrace();

                                BGParamsHelper.addTempParams("socket_msg", text);
                                BGUtil.formatCrashMsgAndReport(new Exception("处理socket消息异常", e), "ERROR");
                            }
                        }

                    });
                }
            };
            mWebSocket.addListener(mSocketAdapter);
            // Returns at once; the outcome arrives through the adapter's callbacks.
            mWebSocket.connectAsynchronously();
        } catch (IOException e) {
            e.printStackTrace();
            BGLog.e("socket异常：" + e.toString());
        }

    }

    //检测连接
    private void checkConnect() {
        // Reconnects only a socket that exists and is CLOSED. Before the first connect() or after
        // disConnect(false), mWebSocket is null and nothing happens.
        if (mWebSocket != null && !dontConn) {
            if (mWebSocket.getState() == WebSocketState.CLOSED) {
                connect();
            }
        }
        // Reschedules itself every 10000 ms with no end, on the Looper of the thread where it
        // runs.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                checkConnect();
            }
        }, 10000);
    }

    /**
     * Keeps the socket reference but sets dontConn, so once the socket is CLOSED, checkConnect
     * leaves it alone until the next connect().
     */
    public void disconnect() {
        if (mWebSocket != null) {
            dontConn = true;
            mWebSocket.disconnect();
        }
    }

    /**
     * Drops the reference, so checkConnect sees null and does not reconnect; dontConn is left as
     * it is.
     */
    public void disConnect(boolean un) {
        if (mWebSocket != null) {
            mWebSocket.disconnect();
            mWebSocket = null;
        }
    }

    /**
     * Without a socket this does nothing, so messages sent before connect() are lost, not queued.
     * A text equal to one of the seven page names handled by notifySocket is sent as a red-point
     * touch instead of as text.
     */
    public void sendMessage(String message) {
        try {
            if (mWebSocket != null) {
                if (notifySocket(message)) return;
                mWebSocket.sendText(message);
            }
        } catch (Exception e) {
            e.printStackTrace();
            BGLog.d("错误5001：" + e.toString());
        }
    }

    public void sendTestMessage() {
        BGMessage message = new BGMessage();
        message.setAction("test");
        sendMessage(new Gson().toJson(message, BGMessage.class));
    }

    /**
     * 心跳包
     */
    private void heart() {
        BGMessage message = new BGMessage();
        message.setAction("ping");
        sendMessage(new Gson().toJson(message, BGMessage.class));
        BGLog.d("发送心跳包");

        // Reschedules the ping every 60000 ms with no end.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                heart();
            }
        }, 60000);
    }

    /**
     * 获取红点
     */
    public void queryRedPoint() {
        BGMessage message = new BGMessage();
        message.setAction("redPoint");
        sendMessage(new Gson().toJson(message, BGMessage.class));
    }


    /**
     * Maps a page name to its red-point key, e.g. "Gift" to "gift_package", and returns true once
     * a touch event has been sent. Null and any other string, JSON messages included, return
     * false.
     */
    public boolean notifySocket(String script) {
        if (script == null) {
            return false;
        }
        String red_point = "";
        switch (script) {
            case "Center"://用户中心
                red_point = "user";
                break;
            case "Vip"://vip中心
                red_point = "vip";
                break;
            case "Question":
                red_point = "customer";
                break;
            case "Game":
                red_point = "game";
                break;
            case "Gift"://礼包中心
                red_point = "gift_package";
                break;
            case "Find"://发现
                red_point = "find";
                break;
            case "Message"://消息
                red_point = "news";
                break;
        }
        if (!red_point.isEmpty()) {
            getInstance().clickPoint(red_point);
            return true;
        }
        return false;

    }

    /**
     * 点击事件
     */
    public void clickPoint(String redPoint) {
        BGMessage message = new BGMessage();
        message.setAction("redPointTouch");
        String msg = new Gson().toJson(message, BGMessage.class);
        try {
            // The red_point key is added as a top-level field beside what Gson writes for the
            // message. This JSON never equals a page name, so sendMessage sends it as plain text.
            JSONObject jsonObject = new JSONObject(msg);
            jsonObject.put("red_point", redPoint);
            sendMessage(jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Sends the device parameters plus tx_id and token; any exception, such as from reading login
     * info, drops the message without a trace.
     */
    public void sendSDKData() {
        try {
            BGMessage message = new BGMessage();
            message.setAction("sdkData");
            Map<String, Object> sdkData = new HashMap<>();
            sdkData.putAll(BGParamsHelper.deviceParams());
            sdkData.put("tx_id", BGSession.getLoginInfo().getUserId());
            sdkData.put("token", BGSession.getLoginInfo().getAuthorizeCode());
            message.setInfo(sdkData);
            sendMessage(new Gson().toJson(message, BGMessage.class));
        } catch (Exception e) {
            //ignore
        }
    }

    //更新悬浮图标
    public void sendUpdateFloatIcon() {
        BGMessage message = new BGMessage();
        message.setAction("floatIcon");
        sendMessage(new Gson().toJson(message, BGMessage.class));
    }

    public static interface SocketListener {
        public void onTextMessage(WebSocket websocket, String text);
    }


}
