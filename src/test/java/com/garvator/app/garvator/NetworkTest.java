/*
 * Runs two Robolectric tests on the recommended-projects list reached from the home screen. One
 * waits for the list's rows to arrive. The other fakes a disconnected Wi-Fi network and expects a
 * toast and an empty list. openRecommendedProjects taps the home entry, idles, and returns the
 * list inside the fragment then on top.
 */
package com.garvator.app.garvator;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.ListView;

import com.garvator.app.garvator.activity.WelcomeActivity;
import com.garvator.app.garvator.fragment.RecommendedProjectFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/**
 * The network layer: requests go through JSONMapRequest and NetManager to the address that
 * server.url names; with no connection the screen only says 无网络连接！.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkTest {

    @Test
    public void recommendedProjectsLoadFromTheServerThatTheSettingNames() {
        WelcomeActivity activity = AppTestSupport.start();
        ListView list = openRecommendedProjects(activity);

        // The code names 203.0.113.10, which answers nothing here: the rows come from server.url.
        AppTestSupport.waitFor(() -> list.getAdapter().getCount() > 0);
        // The exact count follows the server's data; the wait above only ensures that the first
        // rows have arrived.
        assertEquals(8, list.getAdapter().getCount());
    }

    @Test
    public void withNoConnectionTheScreenSaysSoAndStaysEmpty() {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // This network exists, is available and is Wi-Fi, but is DISCONNECTED. The app therefore
        // has to look at the connection state, not merely at whether a network is present.
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        WelcomeActivity activity = AppTestSupport.start();
        // Reset after start so that the toast checked below can only come from opening the list.
        ShadowToast.reset();

        ListView list = openRecommendedProjects(activity);

        assertEquals("无网络连接！", ShadowToast.getTextOfLatestToast());
        // Idled again so that any rows arriving late would show up in the count.
        AppTestSupport.idleFor(1000);
        assertEquals(0, list.getAdapter().getCount());
    }

    private static ListView openRecommendedProjects(WelcomeActivity activity) {
        activity.findViewById(R.id.new_time_zone_recommended_project_ll).performClick();
        AppTestSupport.idleFor(1000);
        RecommendedProjectFragment fragment = (RecommendedProjectFragment) AppTestSupport.current(activity);
        return (ListView) fragment.getView().findViewById(R.id.recommended_project_content_lv);
    }
}
