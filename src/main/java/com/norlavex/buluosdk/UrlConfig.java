/*
 * Builds the three endpoint URLs from HOST once, during class initialisation, so server.url must
 * be set before this class first loads; a later change affects only direct resolve calls.
 */
package com.norlavex.buluosdk;

/**
 * 社区服务器地址。系统属性 server.url 设置时替换其协议、主机和端口。
 */
public class UrlConfig {

    static final String HOST = "https://203.0.113.30:8080";

    /** 获取令牌：app_key, app_secret */
    public static final String TOKEN_URL = resolve(HOST + "/buluo/api/token");
    /** 用户登录：user_id, network_id, token */
    public static final String LOGIN_URL = resolve(HOST + "/buluo/api/login");
    /** 社区首页，参数为临时令牌 */
    public static final String COMMUNITY_URL = resolve(HOST + "/buluo/community?token=%s");

    /** 把地址的协议、主机和端口换成 server.url（未设置时原样返回） */
    public static String resolve(String url) {
        String server = System.getProperty("server.url");
        if (server == null || server.isEmpty()) {
            return url;
        }
        int slash = url.indexOf('/', url.indexOf("://") + 3);
        String path = slash < 0 ? "" : url.substring(slash);
        return (server.endsWith("/") ? server.substring(0, server.length() - 1) : server) + path;
    }
}
