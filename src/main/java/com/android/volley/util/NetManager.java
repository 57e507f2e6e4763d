/*
 * Keeps one process-wide Volley queue with a disk cache and an HTTP stack. Every request URL
 * passes through rewrite just before it is sent, so the server.url property can be changed at
 * runtime.
 */
package com.android.volley.util;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;

import java.io.File;

/**
 * 全局唯一的请求队列。系统属性 server.url（如 http://127.0.0.1:8080）在请求时替换每个地址的协议、主机和端口，未设置时地址不变。
 */
public class NetManager extends RequestQueue {

    private static NetManager instance;

    private NetManager(Context context) {
        super(new DiskBasedCache(new File(context.getCacheDir(), "volley")), new BasicNetwork(new HurlStack(
                new HurlStack.UrlRewriter() {
                    @Override
                    public String rewriteUrl(String originalUrl) {
                        return rewrite(originalUrl);
                    }
                })));
        // Starts the dispatcher threads; requests added before this call would sit unprocessed.
        start();
    }

    /**
     * Synchronized lazy creation, so there is only one queue. Once the queue exists, the context
     * argument is ignored, even when it is null.
     */
    public static synchronized NetManager getNetInstance(Context context) throws MyException {
        if (instance == null) {
            if (context == null) {
                throw new MyException("没有可用的 Context，无法建立请求队列");
            }
            // The application context is preferred so the long-lived queue does not hold on to an
            // Activity.
            instance = new NetManager(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return instance;
    }

    public <T> Request<T> addToRequestQueue(Request<T> request) {
        return add(request);
    }

    /*@description(按 server.url 改写地址)*/
    static String rewrite(String url) {
        String server = System.getProperty("server.url");
        if (server == null || server.isEmpty()) {
            return url;
        }
        return url.replaceFirst("^[A-Za-z][A-Za-z0-9+.-]*://[^/?#]*", java.util.regex.Matcher.quoteReplacement(server.replaceAll("/+$", "")));
    }
}
