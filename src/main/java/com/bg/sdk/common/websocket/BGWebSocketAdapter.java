package com.bg.sdk.common.websocket;

import com.bg.sdk.common.BGLog;
import com.neovisionaries.ws.client.WebSocket;
import com.neovisionaries.ws.client.WebSocketAdapter;
import com.neovisionaries.ws.client.WebSocketFrame;

import java.util.List;
import java.util.Map;

/**
 * nv-websocket's adapter with the three events the SDK handles, declared without checked exceptions
 * so subclasses can call super directly.
 */
public class BGWebSocketAdapter extends WebSocketAdapter {

    @Override
    public void onConnected(WebSocket websocket, Map<String, List<String>> headers) {
        BGLog.d("socket connected");
    }

    @Override
    public void onDisconnected(WebSocket websocket, WebSocketFrame serverCloseFrame, WebSocketFrame clientCloseFrame, boolean closedByServer) {
        BGLog.d("socket disconnected, by server: " + closedByServer);
    }

    @Override
    public void onTextMessage(WebSocket websocket, String text) {
        BGLog.d("socket received: " + text);
    }
}
