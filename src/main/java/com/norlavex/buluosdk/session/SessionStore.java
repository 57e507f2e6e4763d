/*
 * Static in-memory holder for the app key and secret, which token requests read, and for the user
 * id; setUserInfo stores only its first argument. Values last for the life of the process.
 */
package com.norlavex.buluosdk.session;

/**
 * 内存中的会话：应用的 key/secret 和已登录社区的用户
 */
public class SessionStore {

    private static String appKey;
    private static String appSecret;
    private static String userId;

    public static void setAppCredentials(String key, String secret) {
        appKey = key;
        appSecret = secret;
    }

    public static String getAppKey() {
        return appKey;
    }

    public static String getAppSecret() {
        return appSecret;
    }

    public static void setUserInfo(String id, String name) {
        userId = id;
    }

    public static String getUserId() {
        return userId;
    }
}
