/*
 * Static entry point that keeps the application context, the id of the last request sent and the
 * current CommunityManager. openCommunity sends a token request handled by LoginHandler,
 * loginAndOpenCommunity sends a login request handled by LoadUserHandler, and openCommunityUrl
 * creates a manager that loads the community page. The last two are package-private, so they are
 * reached only from this package. init must come first, since every request is sent with the
 * context stored there.
 */
package com.norlavex.buluosdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import com.norlavex.buluosdk.api.RequestFactory;
import com.norlavex.buluosdk.exception.AbsException;
import com.norlavex.buluosdk.net.Request;
import com.norlavex.buluosdk.net.RequestManager;
import com.norlavex.buluosdk.session.SessionStore;
import com.norlavex.buluosdk.util.ContextUtils;
import com.norlavex.buluosdk.util.SdkUtils;

public class BuLuo {

    /** 上次创建的未结束的http请求的编号 */
    private static int requestId = -1;

    private static Context appContext;

    public static Context getAppContext() {
        return appContext;
    }

    public static void init(Context context) {
        // getAppContext returns this value to every RequestManager.send call, so init precedes
        // openCommunity.
        appContext = context;

        SdkUtils.init();

        // 读取sdk的key & secret
        SessionStore.setAppCredentials(
                ContextUtils.getMetaData(appContext, "buluo_app_key"),
                ContextUtils.getMetaData(appContext, "buluo_app_secret")
        );
    }

    /**
     * First step of the chain: the request id is stored so userLogout can cancel it.
     */
    private static void startCommunity(final Activity activity, final WebView webView, final OpenUser user,
                                       final AccessListener listener, final WebViewOperateCallback webViewOperateCallback) {

        Request request = RequestFactory.createTokenRequest();

        // 发起http请求，并记录其request id
        // 以备不时之需，在用户登出时，可以手动中断该 Http 请求
        requestId = RequestManager.getInstance().send(
                getAppContext(), request, new LoginHandler(listener, activity, webView, user, webViewOperateCallback)
        );
    }

    static void loginAndOpenCommunity(final Activity activity, final WebView webView, final OpenUser user,
                                      final AccessListener listener, final WebViewOperateCallback webViewOperateCallback, String token) {

        // Uses the user's id and network id together with the token passed in; the new id replaces
        // the token request's id.
        Request request = RequestFactory.createLoginRequest(user.getId(), user.getNetworkId(), token);

        // 发起 login 请求，并记录其request id
        // 以备不时之需，在用户登出时，可以手动中断该 Http 请求
        requestId = RequestManager.getInstance().send(
                getAppContext(), request, new LoadUserHandler(listener, activity, webView, user, webViewOperateCallback)
        );
    }

    /**
     * 打开社区
     *
     * @param tempToken 临时令牌
     */
    static void openCommunityUrl(Activity activity, WebView webView, String tempToken, WebViewOperateCallback webViewOperateCallback) {
        // Inserts tempToken into the format placeholder of COMMUNITY_URL.
        String communityUrl = String.format(UrlConfig.COMMUNITY_URL, tempToken);
        String userId = SessionStore.getUserId();

        // 打开社区网页
        if (activity == null || webView == null) {
            return;
        }
        // Each call replaces the previous manager, so only the latest page receives activity
        // results.
        communityManager = new CommunityManager();
        communityManager.loadCommunity(activity, webView, communityUrl, userId, webViewOperateCallback);
    }

    static AbsException createException(String message, int code) {
        AbsException exception = new AbsException();
        exception.message = message;
        exception.code = code;
        return exception;
    }

    public static void openCommunity(Activity activity, WebView webView, final OpenUser user, AccessListener listener, WebViewOperateCallback webViewOperateCallback) {
        startCommunity(activity, webView, user, listener, webViewOperateCallback);
    }

    private static CommunityManager communityManager;

    /**
     * Call from Activity.onActivityResult so picked images reach the current page. Until
     * openCommunityUrl has created a manager, there is no page and the result is not for it.
     */
    public static void uploadImage(int requestCode, int resultCode, Intent data) {
        if (communityManager != null) {
            communityManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * 用户登出
     */
    public static void userLogout(Context context) {
        // Cancels the request recorded at the last send, then clears stored user data and session
        // user info.
        RequestManager.getInstance().cancel(requestId);
        ContextUtils.clearUserData(context);
        ContextUtils.reset();
        SessionStore.setUserInfo(null, null);
    }
}
