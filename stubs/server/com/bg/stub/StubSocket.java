/*
 * A plain stand-in for the SDK's push socket server (ws://ws.sdk-service.example:80, which the test hosts
 * file maps to 127.0.0.1), for tests and the README's start command: it keeps every text a client sends
 * and sends to the clients what a test gives it.
 */
package com.bg.stub;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class StubSocket extends WebSocketServer {
    private final List<String> received = new ArrayList<>();
    private final CountDownLatch started = new CountDownLatch(1);
    private volatile Exception failure;

    public StubSocket() {
        super(new InetSocketAddress("127.0.0.1", 80));
        setReuseAddr(true);
        setDaemon(true);
    }

    /** Starts and waits (up to 5 s) until the port is bound; throws if it could not be. */
    @Override
    public void start() {
        super.start();
        try {
            started.await(5, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        if (failure != null || started.getCount() > 0) {
            throw new IllegalStateException("push socket not started on 127.0.0.1:80", failure);
        }
    }

    @Override
    public void stop() {
        try {
            super.stop(1000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Waits up to millis for the first client; returns its request path ("/?tx_id=..."), or null. */
    public synchronized List<String> received() {
        return new ArrayList<>(received);
    }

    /** Sends text to every open client. */
    public void send(String text) {
        broadcast(text);
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
    }

    @Override
    public synchronized void onMessage(WebSocket conn, String message) {
        received.add(message);
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        if (conn == null) {
            failure = ex;
            started.countDown();
        }
    }

    @Override
    public void onStart() {
        started.countDown();
    }
}
