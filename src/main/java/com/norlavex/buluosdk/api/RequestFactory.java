/*
 * Builds the form POST requests for the token and login endpoints. The token request reads the key
 * and secret from SessionStore at call time, so setAppCredentials must run first; RequestManager
 * sends unset values as empty strings. LinkedHashMap fixes the order in which RequestManager
 * encodes the parameters.
 */
package com.norlavex.buluosdk.api;

import com.norlavex.buluosdk.UrlConfig;
import com.norlavex.buluosdk.net.Request;
import com.norlavex.buluosdk.session.SessionStore;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 社区接口的请求
 */
public class RequestFactory {

    /** 用应用的 key/secret 换取令牌 */
    public static Request createTokenRequest() {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("app_key", SessionStore.getAppKey());
        params.put("app_secret", SessionStore.getAppSecret());
        return new Request(UrlConfig.TOKEN_URL, params);
    }

    /** 用令牌登录用户，应答带社区的临时令牌 */
    public static Request createLoginRequest(String userId, String networkId, String token) {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("user_id", userId);
        params.put("network_id", networkId);
        params.put("token", token);
        return new Request(UrlConfig.LOGIN_URL, params);
    }
}
