/*
 * Handles the login reply on the main thread. A non-zero code is reported as a failure; otherwise
 * the session user is stored and the community opens with the reply's temp_token.
 */
package com.norlavex.buluosdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.webkit.WebView;

import com.norlavex.buluosdk.session.SessionStore;

import org.json.JSONObject;

/**
 * 登录请求的应答（主线程）：保存会话用户，用临时令牌打开社区
 */
class LoadUserHandler extends Handler {

    private final AccessListener listener;
    private final Activity activity;
    private final WebView webView;
    private final OpenUser user;
    private final WebViewOperateCallback callback;

    LoadUserHandler(AccessListener listener, Activity activity, WebView webView, OpenUser user, WebViewOperateCallback callback) {
        // Bound to the main looper, so the WebView and the listener are used on the UI thread
        // whichever thread sends the message.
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
        // msg.obj must be a JSONObject; a missing code counts as -1 and is treated as failure.
        if (answer.optInt("code", -1) != 0) {
            listener.onFailure(BuLuo.createException(answer.optString("message"), answer.optInt("code", -1)));
            return;
        }
        // user_id falls back to the OpenUser's own id when the reply leaves it out.
        SessionStore.setUserInfo(answer.optString("user_id", user.getId()), answer.optString("name"));
        BuLuo.openCommunityUrl(activity, webView, answer.optString("temp_token"), callback);
        // Success is reported only after the community URL has been opened.
        listener.onSuccess();
    }
}
