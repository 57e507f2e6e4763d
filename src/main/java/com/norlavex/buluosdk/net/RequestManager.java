/*
 * Sends form POST requests on a cached thread pool and hands each JSON answer to the given
 * Handler's thread. send files the Future under a sequential id. The worker runs execute, then
 * posts a delivery that fires only if the id is still pending, so cancel stops delivery even after
 * the HTTP call has finished. I/O and parse failures come back as an answer with code -1.
 */
package com.norlavex.buluosdk.net;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * 在后台线程发送请求，把服务器的JSON应答作为 Message.obj 交给 handler 所在的线程。
 * 网络失败时应答为 {"code":-1,"message":"网络连接失败"}。
 */
public class RequestManager {

    private static final RequestManager INSTANCE = new RequestManager();

    private final ExecutorService executor = Executors.newCachedThreadPool();
    /** 未结束的请求 */
    private final Map<Integer, Future<?>> pending = new ConcurrentHashMap<>();
    /**
     * Changed only inside synchronized send, so ids are distinct; past Integer.MAX_VALUE it wraps
     * to negative values.
     */
    private int nextId = 0;

    public static RequestManager getInstance() {
        return INSTANCE;
    }

    /**
     * @return 请求编号，用于 cancel
     */
    public synchronized int send(Context context, final Request request, final Handler handler) {
        final int id = nextId++;
        pending.put(id, executor.submit(new Runnable() {
            @Override
            public void run() {
                final JSONObject answer = execute(request);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // 已取消的请求不再回调
                        if (pending.remove(id) != null) {
                            // Runs synchronously on the handler thread, with what 0 and the
                            // JSONObject as obj.
                            handler.dispatchMessage(Message.obtain(handler, 0, answer));
                        }
                    }
                });
            }
        }));
        return id;
    }

    /** 中断请求，它的应答不会再送达 */
    public void cancel(int id) {
        Future<?> future = pending.remove(id);
        if (future != null) {
            future.cancel(true);
        }
    }

    /**
     * Form-encodes the params in map order, so {user_id=a b, token=x} becomes user_id=a+b&token=x,
     * then parses the whole reply as one JSON object.
     */
    private static JSONObject execute(Request request) {
        try {
            StringBuilder body = new StringBuilder();
            for (Map.Entry<String, String> e : request.params.entrySet()) {
                if (body.length() > 0) {
                    body.append('&');
                }
                // A null value is sent as an empty string, so the encode does not fail on it.
                String value = e.getValue() == null ? "" : e.getValue();
                body.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
            }
            HttpURLConnection conn = (HttpURLConnection) new URL(request.url).openConnection();
            // A timeout raises an IOException, which is answered with code -1.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body.toString().getBytes("UTF-8"));
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // A status of 400 or above reads the error stream, so a server error body is still
            // parsed; a null stream leaves the body empty, and parsing then fails.
            try (InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream()) {
                byte[] buf = new byte[4096];
                for (int n; in != null && (n = in.read(buf)) > 0; ) {
                    bytes.write(buf, 0, n);
                }
            }
            return new JSONObject(bytes.toString("UTF-8"));
        } catch (IOException | JSONException e) {
            try {
                return new JSONObject().put("code", -1).put("message", "网络连接失败");
            } catch (JSONException never) {
                throw new IllegalStateException(never);
            }
        }
    }
}
