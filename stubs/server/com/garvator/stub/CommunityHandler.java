// Stand-in for the BuLuo community server (not available here): token, user login and the community page.
// Registered by StubServer at "/buluo/"; state lives in memory for the JVM.
package com.garvator.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class CommunityHandler implements HttpHandler {

    /** tokens issued for an app key and secret */
    private final Set<String> tokens = ConcurrentHashMap.newKeySet();
    /** temporary community tokens -> user name */
    private final Map<String, String> sessions = new ConcurrentHashMap<>();

    public CommunityHandler() {
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> p = parse(ex.getRequestURI().getRawQuery());
        p.putAll(parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        try {
            if (path.endsWith("/api/token")) {
                if (empty(p.get("app_key")) || empty(p.get("app_secret"))) {
                    json(ex, fail(40001, "app_key 或 app_secret 为空"));
                    return;
                }
                String token = UUID.randomUUID().toString();
                tokens.add(token);
                json(ex, new JSONObject().put("code", 0).put("token", token));
            } else if (path.endsWith("/api/login")) {
                if (p.get("token") == null || !tokens.contains(p.get("token"))) {
                    json(ex, fail(40002, "令牌无效"));
                } else if (empty(p.get("user_id"))) {
                    json(ex, fail(40003, "缺少用户"));
                } else {
                    String name = empty(p.get("network_id")) ? p.get("user_id") : p.get("network_id");
                    String temp = UUID.randomUUID().toString();
                    sessions.put(temp, name);
                    json(ex, new JSONObject().put("code", 0).put("user_id", p.get("user_id"))
                            .put("name", name).put("temp_token", temp));
                }
            } else if (path.endsWith("/community") && sessions.containsKey(p.get("token"))) {
                send(ex, 200, "text/html", "<html><body><h3>" + sessions.get(p.get("token")).replace("<", "&lt;")
                        + "，欢迎来到社区</h3><button onclick=\"user_community.pickImage()\">上传图片</button>"
                        + "<div id=\"pics\"></div><script>function uploadPicture(b){var i=document.createElement('img');"
                        + "i.src='data:image/jpeg;base64,'+b;document.getElementById('pics').appendChild(i);}</script></body></html>");
            } else {
                send(ex, 404, "text/plain", "not found");
            }
        } catch (JSONException e) {
            send(ex, 500, "text/plain", e.toString());
        }
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private static JSONObject fail(int code, String message) throws JSONException {
        return new JSONObject().put("code", code).put("message", message);
    }

    private static Map<String, String> parse(String form) {
        Map<String, String> map = new HashMap<>();
        if (form != null && !form.isEmpty()) {
            for (String pair : form.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                map.put(URLDecoder.decode(key, StandardCharsets.UTF_8),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return map;
    }

    private static void json(HttpExchange ex, JSONObject body) throws IOException {
        send(ex, 200, "application/json", body.toString());
    }

    private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
