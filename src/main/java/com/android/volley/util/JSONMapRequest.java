/*
 * Sends a Volley request with the given map as its form parameters and hands the parsed JSON
 * object to the listener. Volley builds the body from getParams, decodes the reply in
 * parseNetworkResponse, and then passes the result to deliverResponse.
 */
package com.android.volley.util;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * 以表单方式提交参数（params 为 null 时不带参数），把返回的 JSON 交给 listener。
 */
public class JSONMapRequest extends Request<JSONObject> {

    private final Map<String, String> params;
    private final Response.Listener<JSONObject> listener;

    public JSONMapRequest(int method, String url, Map<String, String> params,
                          Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.params = params;
        this.listener = listener;
        // 同一地址不同参数的 POST 不能共用缓存
        setShouldCache(false);
    }

    @Override
    protected Map<String, String> getParams() {
        return params;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            // The charset comes from the Content-Type header and defaults to utf-8. An unknown
            // charset, or a body that is not a JSON object, goes to the error listener as a
            // ParseError.
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
            return Response.success(new JSONObject(json), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException | JSONException e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(JSONObject response) {
        // A null listener makes a successful reply a silent no-op.
        if (listener != null) {
            listener.onResponse(response);
        }
    }
}
