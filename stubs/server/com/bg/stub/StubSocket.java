/*
 * A plain stand-in for the SDK's push socket server (wss://ws.sdk-service.example:443, which the test hosts
 * file maps to 127.0.0.1), for tests and the README's start command: it keeps every text a client sends
 * and sends to the clients what a test gives it. Its certificate is made by the JDK's keytool for that
 * host name and is the one this JVM's default TLS context trusts.
 */
package com.bg.stub;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.DefaultSSLWebSocketServerFactory;
import org.java_websocket.server.WebSocketServer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class StubSocket extends WebSocketServer {
    private final List<String> received = new ArrayList<>();
    private final CountDownLatch started = new CountDownLatch(1);
    private volatile Exception failure;

    public StubSocket() {
        super(new InetSocketAddress("127.0.0.1", 443));
        setReuseAddr(true);
        setDaemon(true);
        try {
            char[] password = "stub-socket".toCharArray();
            Path file = Files.createTempDirectory("stub-socket").resolve("key.p12");
            Process keytool = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
                    "-genkeypair", "-alias", "stub", "-keyalg", "RSA", "-validity", "2",
                    "-dname", "CN=ws.sdk-service.example", "-ext", "SAN=dns:ws.sdk-service.example",
                    "-keystore", file.toString(), "-storetype", "PKCS12", "-storepass", new String(password))
                    .inheritIO().start();
            if (keytool.waitFor() != 0) throw new IllegalStateException("keytool failed");
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(file.toFile())) {
                keys.load(in, password);
            }
            KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyManagers.init(keys, password);
            TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trust.init(keys);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(keyManagers.getKeyManagers(), trust.getTrustManagers(), null);
            setWebSocketFactory(new DefaultSSLWebSocketServerFactory(context));
            SSLContext.setDefault(context);
        } catch (Exception e) {
            throw new IllegalStateException("push socket certificate not made", e);
        }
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
            throw new IllegalStateException("push socket not started on 127.0.0.1:443", failure);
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

    /** Every text the clients have sent, oldest first. */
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
