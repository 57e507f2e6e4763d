/*
 * Handles the token reply on the main thread. A non-zero or missing code goes to onFailure;
 * otherwise the token is passed to BuLuo.loginAndOpenCommunity together with the stored activity,
 * view, user and callbacks.
 */
package com.norlavex.buluosdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.webkit.WebView;

import org.json.JSONObject;

/**
 * 令牌请求的应答（主线程）：成功后登录用户并打开社区
 */
class LoginHandler extends Handler {

    private final AccessListener listener;
    private final Activity activity;
    private final WebView webView;
    private final OpenUser user;
    private final WebViewOperateCallback callback;

    LoginHandler(AccessListener listener, Activity activity, WebView webView, OpenUser user, WebViewOperateCallback callback) {
        // Main looper, so handleMessage runs on the UI thread.
        super(Looper.getMainLooper());
        this.listener = listener;
        this.activity = activity;
        this.webView = webView;
        this.user = user;
        this.callback = callback;
    }

    @Override
    public void handleMessage(Message msg) {
        JSONObject answer = (JSONObject) msg.obj;
        if (answer.optInt("code", -1) != 0) {
            listener.onFailure(BuLuo.createException(answer.optString("message"), answer.optInt("code", -1)));
            return;
        }
        // The user and callbacks captured at construction carry over to the next step; a missing
        // token arrives as an empty string, because optString returns that by default.
        BuLuo.loginAndOpenCommunity(activity, webView, user, listener, callback, answer.optString("token"));
    }
}
