/*
 * Stand-in for the app's servers, which can't be had here: the backend (AppService.asmx, see
 * AppService), the WeChat token exchange (/sns/oauth2/access_token), the community server
 * (/buluo/, CommunityHandler), blank placeholder images (/img/) and plain pages (/page/) for the
 * item links. One JDK HttpServer on 127.0.0.1 and a free port, started once per JVM; it sets the
 * system property server.url, which the app's network code uses in place of the fixed addresses.
 */
package com.garvator.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public final class StubServer {

    private static String baseUrl;

    private StubServer() {
    }

    /** Starts the server once, sets server.url to it and returns that address. */
    public static synchronized String ensureStarted() {
        if (baseUrl == null) {
            try {
                HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
                baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
                AppService service = new AppService(baseUrl, System.getProperty("stub.seed", "stubs/server/seed.json"));
                server.createContext("/AppService.asmx/", ex -> {
                    String method = ex.getRequestURI().getPath().substring("/AppService.asmx/".length());
                    send(ex, 200, "application/json; charset=utf-8",
                            service.call(method, params(ex)).toString().getBytes(StandardCharsets.UTF_8));
                });
                server.createContext("/sns/oauth2/access_token", ex -> send(ex, 200, "application/json; charset=utf-8",
                        AppService.accessToken(params(ex)).toString().getBytes(StandardCharsets.UTF_8)));
                server.createContext("/img/", ex -> send(ex, 200, "image/png", PNG));
                server.createContext("/page/", ex -> send(ex, 200, "text/html; charset=utf-8",
                        ("<html><body><h3>" + ex.getRequestURI().getPath().substring(6) + "</h3></body></html>")
                                .getBytes(StandardCharsets.UTF_8)));
                server.createContext("/buluo/", new CommunityHandler());
                server.setExecutor(Executors.newCachedThreadPool(r -> {
                    Thread t = new Thread(r, "stub-server");
                    t.setDaemon(true);
                    return t;
                }));
                server.start();
            } catch (IOException e) {
                throw new IllegalStateException("stub server did not start", e);
            }
        }
        System.setProperty("server.url", baseUrl);
        return baseUrl;
    }

    /** The query string and a form body, decoded. */
    static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> map = new HashMap<>();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String query = ex.getRequestURI().getRawQuery();
        for (String part : ((query == null ? "" : query) + "&" + body).split("&")) {
            int eq = part.indexOf('=');
            if (eq > 0) {
                map.put(URLDecoder.decode(part.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(part.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return map;
    }

    static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** A blank light-grey 64x64 PNG (8-bit greyscale), built once. */
    private static final byte[] PNG = png(64, 0xDD);

    private static byte[] png(int size, int grey) {
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
                for (int y = 0; y < size; y++) {
                    z.write(0);
                    for (int x = 0; x < size; x++) {
                        z.write(grey);
                    }
                }
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
            chunk(png, "IHDR", new byte[]{0, 0, 0, (byte) size, 0, 0, 0, (byte) size, 8, 0, 0, 0, 0});
            chunk(png, "IDAT", raw.toByteArray());
            chunk(png, "IEND", new byte[0]);
            return png.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] head = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(head);
        crc.update(data);
        out.write(int32(data.length));
        out.write(head);
        out.write(data);
        out.write(int32((int) crc.getValue()));
    }

    private static byte[] int32(int v) {
        return new byte[]{(byte) (v >>> 24), (byte) (v >>> 16), (byte) (v >>> 8), (byte) v};
    }
}
