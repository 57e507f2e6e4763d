package com.garvator.app.garvator;

import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Context;
import android.os.Looper;

import com.garvator.app.garvator.activity.WelcomeActivity;
import com.garvator.app.garvator.constant.Constant;
import com.garvator.app.garvator.util.SharedPrefsUtil;
import com.garvator.stub.StubServer;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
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

    /** Stores a token as login does (the member is stored by the tests that need one). */
    public static void storeToken(Context context, String token) {
        SharedPrefsUtil.putStringValue(context, "token", token);
    }
}
