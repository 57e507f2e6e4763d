/*
 * Robolectric tests of WelcomeActivity's shell: the first-start guide, restoring the top fragment
 * after recreation, and the bottom tabs. They also cover login pushed by 社区, Back popping pushed
 * pages, and the two-press exit. The exit calls System.exit, so pressBackCatchingExit installs a
 * SecurityManager that records the status and throws instead of letting the JVM stop. iconOf reads
 * which drawable resource a tab icon was created from.
 */
package com.garvator.app.garvator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.view.View;

import com.garvator.app.garvator.activity.GuideActivity;
import com.garvator.app.garvator.activity.WelcomeActivity;
import com.garvator.app.garvator.fragment.ConsultingFragment;
import com.garvator.app.garvator.fragment.HomeSearchFragment;
import com.garvator.app.garvator.fragment.LoginFragment;
import com.garvator.app.garvator.fragment.NewTimeZoneFragment;
import com.garvator.app.garvator.util.SharedPrefsUtil;
import com.garvator.stub.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;

@RunWith(RobolectricTestRunner.class)
public class ShellTest {

    @Test
    public void startShowsHomeAndTheGuideWhoseButtonClosesIt() {
        WelcomeActivity activity = AppTestSupport.start();

        assertTrue(AppTestSupport.current(activity) instanceof NewTimeZoneFragment);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.welcome_bottom_menu_ll).getVisibility());
        // The guide flag is already stored after the first start, and the next start below shows
        // no guide.
        assertTrue(SharedPrefsUtil.getBooleanValue(activity, "guide", false));
        Intent guide = shadowOf(activity).getNextStartedActivity();
        assertEquals(GuideActivity.class.getName(), guide.getComponent().getClassName());

        // The guide is run from the very intent WelcomeActivity started.
        GuideActivity guideActivity = Robolectric.buildActivity(GuideActivity.class, guide).setup().get();
        guideActivity.findViewById(R.id.guide_start_btn).performClick();
        assertTrue(guideActivity.isFinishing());

        // Later starts go straight to home.
        assertNull(shadowOf(AppTestSupport.start()).getNextStartedActivity());
    }

    @Test
    public void aPageRestoredAfterRotationWorksInTheNewActivity() {
        StubServer.ensureStarted();
        // Built by hand so that its ActivityController can recreate the activity later.
        ActivityController<WelcomeActivity> controller = Robolectric.buildActivity(WelcomeActivity.class).setup();
        AppTestSupport.idle();
        WelcomeActivity activity = controller.get();
        activity.findViewById(R.id.new_time_zone_search_ll).performClick();
        AppTestSupport.idleFor(1000);
        assertTrue(AppTestSupport.current(activity) instanceof HomeSearchFragment);

        controller.recreate();
        AppTestSupport.idle();
        WelcomeActivity recreated = controller.get();
        Fragment restored = AppTestSupport.current(recreated);
        assertTrue(restored instanceof HomeSearchFragment);
        // The restored page must be inflated with the new activity as its context, not the one
        // destroyed by recreate.
        assertSame(recreated, restored.getView().getContext());
    }

    @Test
    public void tabsSwitchLoginIsPushedAndBackPopsThenLeavesOnSecondPress() {
        WelcomeActivity activity = AppTestSupport.start();

        activity.findViewById(R.id.consulting_ll).performClick();
        AppTestSupport.idle();
        Fragment consulting = AppTestSupport.current(activity);
        assertTrue(consulting instanceof ConsultingFragment);
        // The selected tab shows its _on image and the other tabs show their _off image.
        assertEquals(R.drawable.consulting_on, iconOf(activity, R.id.consulting_iv));
        assertEquals(R.drawable.home_off, iconOf(activity, R.id.home_iv));
        // The selected tab again changes nothing.
        activity.findViewById(R.id.consulting_ll).performClick();
        AppTestSupport.idle();
        // Same instance: tapping the current tab does not replace its fragment.
        assertSame(consulting, AppTestSupport.current(activity));

        // 社区 without a stored user pushes login; Back pops it once its slide has ended.
        activity.findViewById(R.id.custom_ll).performClick();
        AppTestSupport.idle();
        assertEquals("请先登录！", ShadowToast.getTextOfLatestToast());
        assertTrue(AppTestSupport.current(activity) instanceof LoginFragment);
        // 社区's icon stays off, because login was pushed instead of switching to that tab.
        assertEquals(R.drawable.custom_off, iconOf(activity, R.id.custom_iv));
        // Lets login's slide end before Back.
        AppTestSupport.idleFor(1000);
        activity.onBackPressed();
        AppTestSupport.idleFor(1000);
        assertSame(consulting, AppTestSupport.current(activity));

        // On a tab, the first Back arms the exit for 2 s, the second leaves.
        activity.onBackPressed();
        assertEquals("再按一次退出应用！", ShadowToast.getTextOfLatestToast());
        // 2.1 s outlasts the 2 s window, so the next Back only arms the exit again.
        AppTestSupport.idleFor(2100);
        ShadowToast.reset();
        activity.onBackPressed();
        assertEquals("再按一次退出应用！", ShadowToast.getTextOfLatestToast());
        // Cleared so that the intent read below is the one started by the leaving press.
        shadowOf(activity).clearNextStartedActivities();
        // Status 0 shows System.exit(0) was reached. Because checkExit throws, the home intent
        // found next must have been started before the exit call.
        assertEquals(0, pressBackCatchingExit(activity));
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
    }

    /**
     * Compares the resource the background drawable was created from, so the check is on which
     * image is set, not on its pixels.
     */
    private static int iconOf(WelcomeActivity activity, int id) {
        return shadowOf(activity.findViewById(id).getBackground()).getCreatedFromResId();
    }

    /** Presses Back and returns the status that System.exit was called with (-1: none). */
    @SuppressWarnings("removal")
    private static int pressBackCatchingExit(WelcomeActivity activity) {
        final int[] status = {-1};
        SecurityManager previous = System.getSecurityManager();
        // checkPermission allows everything, so restoring the previous manager in finally still
        // passes; only exit is intercepted.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int code) {
                status[0] = code;
                // Throwing stops System.exit before the JVM halts, and the catch below receives
                // the exception.
                throw new SecurityException("exit");
            }
        });
        try {
            activity.onBackPressed();
        } catch (SecurityException expected) {
            // System.exit was reached.
        } finally {
            System.setSecurityManager(previous);
        }
        return status[0];
    }
}
