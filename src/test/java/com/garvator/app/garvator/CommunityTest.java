/*
 * Robolectric tests of the 社区 tab and the community SDK it drives. openCommunity stores a member
 * with pkid 7 and token t7, starts WelcomeActivity, taps the tab and waits until community_wv has
 * loaded a URL; it also fills the activity and webView fields that the later tests read. The tests
 * check the loaded URL, the user agent and JavaScript, that empty credentials reach the listener
 * as an error, and what the page's file chooser and image picker hand back. nextPick finds the
 * picker the page started, and image writes the 40×30 PNG that is picked.
 */
package com.garvator.app.garvator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Base64;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.garvator.app.garvator.activity.WelcomeActivity;
import com.garvator.app.garvator.entity.Member;
import com.garvator.app.garvator.util.SharedPrefsUtil;
import com.garvator.stub.StubServer;
import com.norlavex.buluosdk.AccessListener;
import com.norlavex.buluosdk.BuLuo;
import com.norlavex.buluosdk.CommunityManager;
import com.norlavex.buluosdk.OpenUser;
import com.norlavex.buluosdk.exception.AbsException;
import com.norlavex.buluosdk.session.SessionStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** 社区标签：部落SDK的令牌、登录、打开社区网页，以及页面的选图和上传。 */
@RunWith(RobolectricTestRunner.class)
public class CommunityTest {

    /**
     * Null until openCommunity runs, so every test that reads activity or webView calls
     * openCommunity first.
     */
    private WelcomeActivity activity;
    private WebView webView;

    /** A logged-in member taps 社区; waits until the WebView loads the community page. */
    private void openCommunity() {
        Context app = RuntimeEnvironment.getApplication();
        Member member = new Member();
        member.setPkid(7);
        member.setNickName("小明");
        // The member goes under the key "user" and a token is stored before start, so the activity
        // starts logged in; pkid 7 is the number the user-agent check below expects.
        SharedPrefsUtil.putObject(app, "user", member);
        AppTestSupport.storeToken(app, "t7");
        activity = AppTestSupport.start();
        activity.findViewById(R.id.custom_ll).performClick();
        // The tap only queues the switch to the community page, so the looper runs before
        // community_wv is looked up.
        AppTestSupport.idle();
        webView = (WebView) activity.findViewById(R.id.community_wv);
        // The URL is loaded only after the SDK's login answers, so the test waits for a non-null
        // last URL instead of reading it at once.
        AppTestSupport.waitFor(() -> shadowOf(webView).getLastLoadedUrl() != null);
    }

    @Test
    public void communityTabLogsMemberInAndOpensCommunityPage() throws Exception {
        openCommunity();
        String url = shadowOf(webView).getLastLoadedUrl();
        // Only the prefix is fixed: server.url plus /buluo/community?token=, and the token value
        // itself is checked against the server below.
        assertTrue(url, url.startsWith(System.getProperty("server.url") + "/buluo/community?token="));
        // The user agent has to begin with sendUser: followed by the pkid stored in openCommunity,
        // here "sendUser:7;".
        assertTrue(webView.getSettings().getUserAgentString().startsWith("sendUser:7;"));
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        // the temporary token is one the community server issued for this member
        try (InputStream in = new URL(url).openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("小明"));
        }
    }

    @Test
    public void aResultBeforeAnyCommunityPageIsLeftToTheHost() throws Exception {
        // As at the app's start: no community page has been opened yet.
        Field manager = BuLuo.class.getDeclaredField("communityManager");
        // The field is private and static, so it is read by reflection, and set(null, null) clears
        // the static value because the instance argument is ignored.
        manager.setAccessible(true);
        manager.set(null, null);
        WelcomeActivity activity = AppTestSupport.start();
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
        // A picker the community SDK never started, with request code 1, is answered as cancelled;
        // the activity must keep running rather than finish.
        activity.startActivityForResult(pick, 1);
        shadowOf(activity).receiveResult(pick, Activity.RESULT_CANCELED, null);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void emptyKeyAndSecretReachListenerAsException() {
        // The SDK's login needs the test server to be running before openCommunity is called.
        StubServer.ensureStarted();
        // A plain Activity is used, so only the SDK acts on the WebView and none of
        // WelcomeActivity's own code runs.
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        WebView wv = new WebView(a);
        // One-element array, so the anonymous listener can store the exception in a local that is
        // effectively final.
        AbsException[] failure = new AbsException[1];
        SessionStore.setAppCredentials("", "");
        try {
            BuLuo.openCommunity(a, wv, new OpenUser("7", "小明"), new AccessListener() {
                @Override
                public void onSuccess() {
                    fail("logged in without key and secret");
                }

                @Override
                public void onFailure(AbsException e) {
                    failure[0] = e;
                }
            }, null);
            AppTestSupport.waitFor(() -> failure[0] != null);
        } finally {
            // In finally, so init runs even when the wait fails or throws.
            BuLuo.init(a.getApplicationContext());
        }
        // The failure must carry code 40001 and a message that is not empty, and nothing may be
        // loaded into the WebView.
        assertEquals(40001, failure[0].code);
        assertFalse(failure[0].message.isEmpty());
        assertNull(shadowOf(wv).getLastLoadedUrl());
    }

    @Test
    public void fileChooserGetsPickedFileOrNullWhenCancelled() throws Exception {
        openCommunity();
        Uri picked = Uri.fromFile(image());
        // The chrome client the community page installed; both of its file-chooser entry points
        // are driven through it.
        WebChromeClient chrome = shadowOf(webView).getWebChromeClient();

        Uri[][] files = new Uri[1][];
        // Returning true tells the WebView that the client keeps the callback; null is passed for
        // the chooser parameters.
        assertTrue(chrome.onShowFileChooser(webView, value -> files[0] = value, null));
        shadowOf(activity).receiveResult(nextPick(), Activity.RESULT_OK, new Intent().setData(picked));
        AppTestSupport.waitFor(() -> files[0] != null);
        assertEquals(picked, files[0][0]);

        // Preset to a non-null marker, so assertNull proves the callback ran with null and not
        // that it never ran.
        Object[] file = {"unanswered"};
        // The older three-argument chooser hands back a single value instead of an array.
        chrome.openFileChooser(value -> file[0] = value, "image/*", "");
        shadowOf(activity).receiveResult(nextPick(), Activity.RESULT_CANCELED, null);
        assertNull(file[0]);
    }

    @Test
    public void pickImageSendsBase64PictureToPage() throws Exception {
        openCommunity();
        File png = image();
        ((CommunityManager) shadowOf(webView).getJavascriptInterface("user_community")).pickImage();
        shadowOf(activity).receiveResult(nextPick(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        // The answer reaches the page as a javascript: URL loaded into the WebView, so the test
        // waits for that scheme.
        AppTestSupport.waitFor(() -> shadowOf(webView).getLastLoadedUrl().startsWith("javascript:"));

        String script = shadowOf(webView).getLastLoadedUrl();
        String prefix = "javascript:uploadPicture('";
        assertTrue(script, script.startsWith(prefix) && script.endsWith("')"));
        // Cuts the prefix and the two closing characters "')", so
        // "javascript:uploadPicture('QUJD')" leaves "QUJD" for decoding.
        byte[] jpeg = Base64.decode(script.substring(prefix.length(), script.length() - 2), Base64.DEFAULT);
        Bitmap sent = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        // The decoded picture keeps the 40×30 size written by image().
        assertEquals(40, sent.getWidth());
        assertEquals(30, sent.getHeight());
    }

    /** The picker the page started: request 5155. */
    private Intent nextPick() {
        // Takes started-for-result intents in order and drops every one whose request code is not
        // 5155; it stops at null once none are left.
        ShadowActivity.IntentForResult started;
        do {
            started = shadowOf(activity).getNextStartedActivityForResult();
        } while (started != null && started.requestCode != 5155);
        // Reaching null means no picker with that code was started, and the test fails here.
        assertNotNull("no image picker started", started);
        return started.intent;
    }

    private static File image() throws Exception {
        // Always the same name in the cache directory, so each call overwrites the previous
        // picture.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pick.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 has no effect on the written bytes.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
