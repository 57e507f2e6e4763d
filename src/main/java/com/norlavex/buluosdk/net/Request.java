/*
 * Holds a URL and form parameters; RequestManager reads both fields directly within the package.
 */
package com.norlavex.buluosdk.net;

import java.util.Map;

/**
 * 一个表单POST请求：地址和参数
 */
public class Request {

    final String url;
    final Map<String, String> params;

    public Request(String url, Map<String, String> params) {
        this.url = url;
        this.params = params;
    }
}
