// Small working replacement of the outside com.bigun.http library.
package com.bigun.http;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.Map;

/**
 * Each call runs on its own worker thread; the listener is called on the main looper.
 * A non-2xx reply or an I/O error goes to onFailure, with the reply body (if any) as the message.
 */
public class BigunHttp {

    public static void post(Request request, IHttpListener listener) {
        send(request, "POST", listener);
    }

    public static void get(Request request, IHttpListener listener) {
        send(request, "GET", listener);
    }

    private static void send(final Request request, final String defaultMethod, final IHttpListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                int code = 0;
                HttpURLConnection conn = null;
                try {
                    String method = request.method != null ? request.method : defaultMethod;
                    Charset cs = request.encode ? Charset.forName("UTF-8") : Charset.defaultCharset();
                    conn = (HttpURLConnection) new URL(request.url).openConnection();
                    conn.setRequestMethod(method);
                    conn.setConnectTimeout(request.readTimeOut);
                    conn.setReadTimeout(request.readTimeOut);
                    if (!"GET".equals(method) && request.requestType == RequestType.JSON) {
                        conn.setDoOutput(true);
                        conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                        OutputStream out = conn.getOutputStream();
                        out.write(new JSONObject(request.params).toString().getBytes(cs));
                        out.close();
                    } else if (!"GET".equals(method) && request.requestType == RequestType.FileUpload) {
                        writeMultipart(conn, request, cs);
                    }
                    code = conn.getResponseCode();
                    if (code < 200 || code > 299) {
                        InputStream err = conn.getErrorStream();
                        throw new IOException(err == null ? "HTTP " + code : read(err));
                    }
                    String result;
                    if (request.requestType == RequestType.Download) {
                        File file = new File(request.downloadFilePath);
                        if (file.getParentFile() != null) file.getParentFile().mkdirs();
                        OutputStream out = new FileOutputStream(file);
                        copy(conn.getInputStream(), out);
                        out.close();
                        result = file.getPath();
                    } else {
                        result = read(conn.getInputStream());
                    }
                    deliver(listener, new Response(code, result), null, code);
                } catch (Exception e) {
                    deliver(listener, null, e, code);
                } finally {
                    if (conn != null) conn.disconnect();
                }
            }
        }).start();
    }

    private static void writeMultipart(HttpURLConnection conn, Request request, Charset cs) throws IOException {
        String boundary = "----BigunHttp" + System.currentTimeMillis();
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        OutputStream out = conn.getOutputStream();
        for (Map.Entry<String, String> e : request.params.entrySet()) {
            out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
                    + "\"\r\n\r\n" + e.getValue() + "\r\n").getBytes(cs));
        }
        for (File f : request.files) {
            out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + request.fileKey
                    + "\"; filename=\"" + f.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes(cs));
            InputStream in = new FileInputStream(f);
            copy(in, out);
            in.close();
            out.write("\r\n".getBytes(cs));
        }
        out.write(("--" + boundary + "--\r\n").getBytes(cs));
        out.close();
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        copy(in, out);
        in.close();
        return out.toString("UTF-8");
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
    }

    private static void deliver(final IHttpListener listener, final Response response, final Exception e, final int code) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (e == null) {
                    listener.onSuccess(response);
                } else {
                    listener.onFailure(e, code);
                }
            }
        });
    }
}
