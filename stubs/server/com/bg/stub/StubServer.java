/*
 * A plain stand-in for the SDK's sign-in and billing server (a game's server is not rebuilt), for tests and
 * the README's start command. It listens on a free loopback port; with BGUrl.REPLACE_DOMIN = url() every
 * BGHttp call arrives here as "/v2/...". Each answer comes from the requests it got: the accounts and tokens
 * it issued, the orders it created (unpaid unless a test calls markPaid) and the reports it kept. Init data,
 * mini game, patches, real-name switch and card list are what a test or run sets.
 */
package com.bg.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer implements HttpHandler {
    private HttpServer server;
    private final Map<String, String[]> accounts = new HashMap<>(); // account -> {tx_id, password}
    private final Map<String, String> tokens = new HashMap<>();     // live token -> account
    private final Map<String, Boolean> orders = new LinkedHashMap<>(); // order_id -> paid
    private final Map<String, String> patchMd5 = new LinkedHashMap<>(); // name -> md5
    private final Map<String, byte[]> patchBytes = new HashMap<>();
    private final Map<String, Integer> failures = new HashMap<>();  // path -> http status of its next reply
    private final List<Map.Entry<String, Map<String, String>>> requests = new ArrayList<>();
    private final Map<String, String> raw = new HashMap<>();   // path -> body of its next reply, as is
    private final Map<String, String> files = new HashMap<>(); // upload field name -> file content
    private String initData = "{}", miniGame = "{}", vouchers = "[]";
    private boolean realNameOpen;

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public synchronized void setInitData(String json) { initData = json; }
    public synchronized void setMiniGame(String json) { miniGame = json; }
    public synchronized void setRealNameOpen(boolean open) { realNameOpen = open; }
    public synchronized void setVouchers(String jsonArray) { vouchers = jsonArray; }
    public synchronized void failNext(String path, int httpStatus) { failures.put(path, httpStatus); }
    public synchronized void replyRawNext(String path, String body) { raw.put(path, body); }
    public synchronized Map<String, String> files() { return new HashMap<>(files); }
    public synchronized void markPaid(String orderId) { orders.replace(orderId, true); }
    public synchronized List<String> orders() { return new ArrayList<>(orders.keySet()); }

    public synchronized void addPatch(String md5, String name, byte[] bytes) {
        patchMd5.put(name, md5);
        patchBytes.put(name, bytes);
    }

    /** The params of every request received for path ("/v2/..."), oldest first. */
    public synchronized List<Map<String, String>> requests(String path) {
        List<Map<String, String>> list = new ArrayList<>();
        for (Map.Entry<String, Map<String, String>> r : requests) {
            if (r.getKey().equals(path)) list.add(r.getValue());
        }
        return list;
    }

    @Override
    public synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        try {
            if ("GET".equals(ex.getRequestMethod())) {
                String name = path.substring(path.lastIndexOf('/') + 1);
                byte[] body = path.startsWith("/patch/") ? patchBytes.get(name) : null;
                if (path.startsWith("/pay/") && orders.containsKey(name)) {
                    body = ("<html><body>order " + name + (orders.get(name) ? " paid" : " unpaid")
                            + "</body></html>").getBytes(StandardCharsets.UTF_8);
                }
                reply(ex, body == null ? 404 : 200, body == null ? "not found".getBytes() : body);
                return;
            }
            Map<String, String> p = params(ex);
            requests.add(new AbstractMap.SimpleEntry<>(path, p));
            Integer fail = failures.remove(path);
            if (raw.containsKey(path)) {
                reply(ex, 200, raw.remove(path).getBytes(StandardCharsets.UTF_8));
                return;
            }
            JSONObject out = fail != null ? error(fail, "failed by test")
                    : !sign(p).equals(p.get("sign")) ? error(403, "sign error") : answer(path, p);
            int status = fail != null ? fail : out == null ? 404 : 200;
            reply(ex, status, (out == null ? error(404, "not found") : out).toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            reply(ex, 500, e.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private JSONObject answer(String path, Map<String, String> p) throws Exception {
        JSONObject data = new JSONObject();
        switch (path) {
            case "/v2/init/init":
                return ok(new JSONObject(initData));
            case "/v2/user/fastAccount":
                String account = "guest" + (accounts.size() + 1);
                String password = UUID.randomUUID().toString().substring(0, 8);
                accounts.put(account, new String[]{"" + (10000 + accounts.size() + 1), password});
                return ok(data.put("account", account).put("password", password));
            case "/v2/user/login":
                String token = p.get("token");
                boolean byToken = token != null && token.length() > 0;
                String acc = byToken ? tokens.get(token) : p.get("account");
                String[] a = acc == null ? null : accounts.get(acc);
                if (a == null || !byToken && !a[1].equals(p.get("password"))) {
                    return error(1001, "login refused: unknown account, wrong password or token not issued");
                }
                String newToken = UUID.randomUUID().toString();
                tokens.put(newToken, acc);
                // age 0: this server holds no real-name data for any account
                return ok(data.put("tx_id", a[0]).put("account", acc).put("token", newToken).put("age", 0));
            case "/v2/user/loginOut":
                tokens.remove(p.get("token"));
                return ok(data);
            case "/v2/report/roleCreate":
            case "/v2/report/roleEnterGame":
            case "/v2/report/roleUpgrade":
            case "/v2/report/roleOnlineTime":
            case "/v2/report/actionLog":
            case "/v2/report/log":
                return ok(data); // kept in requests
            case "/v2/util/realNameSwitch":
                return ok(data.put("is_open", realNameOpen ? 1 : 0));
            case "/v2/payment/swh":
                return ok(data.put("swh", ""));
            case "/v2/payment/payChooseInfo":
                return ok(data.put("txb", 0).put("vouchers", new JSONArray(vouchers)));
            case "/v2/redEnvelope/getRedPacketInfo":
                // No red packets are issued here, so every balance is 0.
                return ok(data.put("red_packet_money", 0).put("red_packet_today_can_use_money", 0)
                        .put("red_packet_limit_money", 0));
            case "/v2/payment/createOrder":
                String id = "" + (orders.size() + 1);
                orders.put(id, false);
                String way = p.containsKey("pay_way") ? p.get("pay_way") : "";
                return ok(data.put("order_id", id).put("pay_way", way)
                        .put("h5_url", url() + "/pay/" + id + "?pay_way=" + URLEncoder.encode(way, "UTF-8")));
            case "/v2/payment/checkOrderStatus":
                Boolean paid = orders.get(p.get("order_id"));
                if (paid == null) return error(1002, "no such order");
                return ok(data.put("order_id", p.get("order_id")).put("status", paid ? 1 : 0));
            case "/v2/util/miniGame":
                return ok(new JSONObject(miniGame));
            case "/v2/util/hotUpdate":
                JSONArray patches = new JSONArray();
                for (Map.Entry<String, String> e : patchMd5.entrySet()) {
                    patches.put(new JSONObject().put("md5", e.getValue()).put("file", url() + "/patch/" + e.getKey()));
                }
                return ok(data.put("patches", patches));
            default:
                return null;
        }
    }

    /** A flat JSON object of strings, or the text parts of a multipart upload (its files go to files); null values left out. */
    private Map<String, String> params(HttpExchange ex) throws Exception {
        byte[] raw = ex.getRequestBody().readAllBytes();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        Map<String, String> p = new HashMap<>();
        if (type != null && type.startsWith("multipart/form-data")) {
            Pattern name = Pattern.compile("name=\"([^\"]*)\"(; *filename=)?");
            String body = new String(raw, StandardCharsets.ISO_8859_1);
            for (String part : body.split("--" + type.substring(type.indexOf("boundary=") + 9))) {
                Matcher m = name.matcher(part);
                int at = part.indexOf("\r\n\r\n");
                if (at > 0 && m.find()) {
                    byte[] value = part.substring(at + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
                    (m.group(2) == null ? p : files).put(m.group(1), new String(value, StandardCharsets.UTF_8));
                }
            }
        } else if (raw.length > 0) {
            JSONObject o = new JSONObject(new String(raw, StandardCharsets.UTF_8));
            for (Iterator<String> it = o.keys(); it.hasNext(); ) {
                String k = it.next();
                if (!o.isNull(k)) p.put(k, String.valueOf(o.get(k)));
            }
        }
        return p;
    }

    /** md5 (lowercase hex) of "k=v&" over the keys in ascending order, "sign" left out. */
    static String sign(Map<String, String> p) throws Exception {
        StringBuilder s = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(p).entrySet()) {
            if (!e.getKey().equals("sign")) s.append(e.getKey()).append('=').append(e.getValue()).append('&');
        }
        byte[] md5 = MessageDigest.getInstance("MD5").digest(s.toString().getBytes(StandardCharsets.UTF_8));
        return String.format("%032x", new BigInteger(1, md5));
    }

    private static JSONObject ok(JSONObject data) throws Exception {
        return new JSONObject().put("code", 200).put("msg", "ok").put("data", data);
    }

    private static JSONObject error(int code, String msg) throws Exception {
        return new JSONObject().put("code", code).put("msg", msg);
    }

    private static void reply(HttpExchange ex, int status, byte[] body) throws IOException {
        ex.sendResponseHeaders(status, body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }
}
