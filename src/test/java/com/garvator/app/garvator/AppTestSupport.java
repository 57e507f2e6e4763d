package com.garvator.app.garvator;

import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Context;
import android.os.Looper;

import com.android.volley.Request;
import com.android.volley.util.MyException;
import com.android.volley.util.NetManager;
import com.garvator.app.garvator.activity.WelcomeActivity;
import com.garvator.app.garvator.constant.Constant;
import com.garvator.app.garvator.util.SharedPrefsUtil;
import com.garvator.stub.StubServer;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Shared test steps: the stand-in server, the app's start, and waiting for answers that arrive on
 * the paused main looper.
 */
public final class AppTestSupport {

    private AppTestSupport() {
    }

    /** Starts the stand-in server (once per JVM), resets the static flags and starts WelcomeActivity. */
    public static WelcomeActivity start() {
        StubServer.ensureStarted();
        Constant.isEnterNext.set(false);
        Constant.isLoadFinish.set(true);
        ActivityController<WelcomeActivity> controller = Robolectric.buildActivity(WelcomeActivity.class).setup();
        idle();
        return controller.get();
    }

    /** Runs what is due on the main looper. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets animations end: advances the main looper's clock. */
    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Idles the main looper until the condition holds (network answers come from other threads). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met within 10 s");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The fragment now in welcome_fl. */
    public static Fragment current(WelcomeActivity activity) {
        return activity.getFragmentManager().findFragmentById(R.id.welcome_fl);
    }

    /** Records each request that the app's queue finishes from now on, as the app built it. */
    public static List<Request<?>> recordRequests(Context context) throws MyException {
        final List<Request<?>> requests = Collections.synchronizedList(new ArrayList<Request<?>>());
        NetManager.getNetInstance(context).addRequestFinishedListener(requests::add);
        return requests;
    }

    /**
     * While body runs, the app's requests go to a server that answers the AppService method with
     * json and passes every other request on to the stand-in.
     */
    public static void withReply(String method, String json, Runnable body) throws IOException {
        String stub = StubServer.ensureStarted();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            byte[] in = ex.getRequestBody().readAllBytes();
            byte[] out;
            if (ex.getRequestURI().getPath().endsWith("/" + method)) {
                out = json.getBytes(StandardCharsets.UTF_8);
            } else {
                HttpURLConnection c = (HttpURLConnection) new URL(stub + ex.getRequestURI()).openConnection();
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", ex.getRequestHeaders().getFirst("Content-Type"));
                c.getOutputStream().write(in);
                out = c.getInputStream().readAllBytes();
            }
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders(200, out.length);
            ex.getResponseBody().write(out);
            ex.close();
        });
        server.start();
        System.setProperty("server.url", "http://127.0.0.1:" + server.getAddress().getPort());
        try {
            body.run();
        } finally {
            System.setProperty("server.url", stub);
            server.stop(0);
        }
    }

    /** Stores a token as login does (the member is stored by the tests that need one). */
    public static void storeToken(Context context, String token) {
        SharedPrefsUtil.putStringValue(context, "token", token);
    }
}
