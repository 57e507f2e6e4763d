/*
 * Robolectric tests of the home tab of WelcomeActivity: the country grid, keyword search with its
 * stored history, the recommended projects and the details page with 关注. Tests tap views, let the
 * looper run and then read AppTestSupport.current to see which fragment was pushed and which
 * arguments it got. Actions that need a login are tried without one and must show 请先登录！ and push
 * LoginFragment with the asking page as target. focus returns the toast of one 关注 tap, search runs
 * one search from the editor and comes back, and firstRecommended opens the recommended list when
 * needed and returns its first row.
 */
package com.garvator.app.garvator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garvator.app.garvator.activity.WelcomeActivity;
import com.garvator.app.garvator.fragment.ConsultantFragment;
import com.garvator.app.garvator.fragment.CountryImmigrationFragment;
import com.garvator.app.garvator.fragment.HomeSearchFragment;
import com.garvator.app.garvator.fragment.HomeSearchResultFragment;
import com.garvator.app.garvator.fragment.LoginFragment;
import com.garvator.app.garvator.fragment.NewTimeZoneFragment;
import com.garvator.app.garvator.fragment.RecommendedProjectFragment;
import com.garvator.app.garvator.fragment.WebDetailsFragment;
import com.garvator.app.garvator.util.SharedPrefsUtil;
import com.garvator.app.garvator.widget.LineBreakLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/**
 * Each test starts its own activity; the search history test depends on SharedPrefsUtil keeping
 * values across a second start.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Test
    public void aCountryOnTheHomeTabOpensItsImmigrationPageAndBackReturns() {
        WelcomeActivity activity = AppTestSupport.start();
        AdapterView<?> countries = (AdapterView<?>) activity.findViewById(R.id.new_time_zone_country_gv);
        AppTestSupport.waitFor(() -> countries.getAdapter().getCount() > 0);
        View cell = countries.getAdapter().getView(0, null, countries);
        // The name is read before the tap, so it can be compared with the argument the immigration
        // page gets.
        String country = text(cell, R.id.adapter_new_time_zone_country_tv);
        countries.performItemClick(cell, 0, 0);
        AppTestSupport.idleFor(1000);

        Fragment page = AppTestSupport.current(activity);
        assertTrue(page instanceof CountryImmigrationFragment);
        assertEquals(country, page.getArguments().getString("country"));
        // parseInt throws when pkid is not a whole number, which fails the test.
        Integer.parseInt(page.getArguments().getString("pkid"));
        activity.onBackPressed();
        AppTestSupport.idleFor(1000);
        assertTrue(AppTestSupport.current(activity) instanceof NewTimeZoneFragment);
    }

    @Test
    public void aHotKeywordListsTheMatchingProjectsAndARowOpensItsDetails() {
        WelcomeActivity activity = AppTestSupport.start();
        openSearch(activity);
        LineBreakLayout chips = (LineBreakLayout) activity.findViewById(R.id.home_search_keyword_vg);
        // The hot keywords arrive after a reply, so the first chip is taken only once one is
        // shown.
        AppTestSupport.waitFor(() -> chips.getChildCount() > 0);
        TextView chip = (TextView) chips.getChildAt(0);
        String key = chip.getText().toString();
        chip.performClick();
        AppTestSupport.idleFor(1000);

        assertTrue(AppTestSupport.current(activity) instanceof HomeSearchResultFragment);
        // Looked up from the window's decor view, so the title is found wherever the result page
        // placed it.
        assertEquals(key, text(activity.getWindow().getDecorView(), R.id.home_search_result_title_tv));
        ListView results = (ListView) activity.findViewById(R.id.home_search_result_content_lv);
        AppTestSupport.waitFor(() -> results.getAdapter().getCount() > 0);
        for (int i = 0; i < results.getAdapter().getCount(); i++) {
            String title = text(results.getAdapter().getView(i, null, results), R.id.adapter_home_search_result_title_tv);
            // Each row's title must contain the keyword, for example every row for 美国 must have 美国
            // in its title.
            assertTrue(title, title.contains(key));
        }
        results.performItemClick(results.getAdapter().getView(0, null, results), 0, 0);
        AppTestSupport.idleFor(1000);

        assertTrue(AppTestSupport.current(activity) instanceof WebDetailsFragment);
        // Details opened from a search result get type "8", and the focus button is shown there.
        assertEquals("8", AppTestSupport.current(activity).getArguments().getString("type"));
        WebView web = (WebView) activity.findViewById(R.id.web_details_content_wv);
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("http"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.web_details_focus_ll).getVisibility());
        // 返回到结果页
        activity.findViewById(R.id.web_details_back_ll).performClick();
        AppTestSupport.idleFor(1000);
        assertTrue(AppTestSupport.current(activity) instanceof HomeSearchResultFragment);
    }

    @Test
    public void recommendedProjectsConsultAndOrderWithoutLoginAsksForIt() {
        WelcomeActivity activity = AppTestSupport.start();
        View row = firstRecommended(activity);
        // The consulting button's tag holds the project's pkid, which the consultant page must
        // later receive.
        String pkid = row.findViewById(R.id.adapter_rcommended_project_consulting_ll).getTag().toString();

        row.findViewById(R.id.adapter_rcommended_project_order_ll).performClick();
        AppTestSupport.idleFor(1000);
        assertEquals("请先登录！", ShadowToast.getTextOfLatestToast());
        Fragment login = AppTestSupport.current(activity);
        assertTrue(login instanceof LoginFragment);
        // The login page keeps the recommended list as its target, so it can return there after
        // logging in.
        assertTrue(login.getTargetFragment() instanceof RecommendedProjectFragment);
        activity.onBackPressed();
        AppTestSupport.idleFor(1000);

        // Built again after going back, because the list's views are created anew;
        // firstRecommended skips the home tap when the list is already open.
        row = firstRecommended(activity);
        row.findViewById(R.id.adapter_rcommended_project_consulting_ll).performClick();
        AppTestSupport.idleFor(1000);
        assertTrue(AppTestSupport.current(activity) instanceof ConsultantFragment);
        assertEquals(pkid, AppTestSupport.current(activity).getArguments().getString("pkid"));
    }

    @Test
    public void recommendedProjectsKeepTheEntriesReadBeforeAFaultyOne() throws Exception {
        WelcomeActivity activity = AppTestSupport.start();
        // A complete entry with every field; the second entry has only Pkid.
        String good = "{\"Pkid\":1,\"Title\":\"项目一\",\"Images\":\"\",\"Descn\":\"\",\"IsSale\":true,\"Price\":\"1\","
                + "\"Content\":\"\",\"Type\":\"\",\"Country\":\"美国\",\"Url\":\"\"}";
        AppTestSupport.withReply("GetImmigrantProlistIsSort", "{\"error\":\"0\",\"ym_Prolist\":[" + good + ",{\"Pkid\":2}]}", () -> {
            View row = firstRecommended(activity);
            ListView projects = (ListView) activity.findViewById(R.id.recommended_project_content_lv);
            // The list must end with one row: the complete entry is kept and the faulty one after
            // it is dropped.
            AppTestSupport.waitFor(() -> projects.getCount() == 1);
            assertEquals("项目一", text(row, R.id.adapter_rcommended_project_title_tv));
        });
    }

    @Test
    public void searchHistoryKeepsEachKeyOnceOutlivesARestartAndIsCleared() {
        WelcomeActivity activity = AppTestSupport.start();
        openSearch(activity);
        search(activity, "美国");
        search(activity, "澳洲");
        search(activity, "美国");
        // Searching 美国, 澳洲, 美国 stores each key once, and the repeat does not move 美国 from first
        // place.
        assertEquals(Arrays.asList("美国", "澳洲"), SharedPrefsUtil.getList(activity, "homeSearchHistory"));
        // 历史记录一行再次搜索
        ListView history = (ListView) activity.findViewById(R.id.home_search_history_lv);
        assertEquals(2, history.getAdapter().getCount());
        // Tapping the second history row searches 澳洲 again.
        history.performItemClick(history.getAdapter().getView(1, null, history), 1, 1);
        AppTestSupport.idleFor(1000);
        assertEquals("澳洲", AppTestSupport.current(activity).getArguments().getString("key"));

        // The second start must read both keys back from the stored preferences.
        activity = AppTestSupport.start();
        openSearch(activity);
        history = (ListView) activity.findViewById(R.id.home_search_history_lv);
        assertEquals(2, history.getAdapter().getCount());
        // The history list's height is set to fit its rows, and clearing the history sets it to 0.
        assertTrue(history.getLayoutParams().height > 0);
        activity.findViewById(R.id.home_search_remove_history_lv).performClick();
        assertEquals(0, history.getAdapter().getCount());
        assertEquals(0, history.getLayoutParams().height);
        // 取消返回首页，空的记录被写回
        activity.findViewById(R.id.home_search_cancel_tv).performClick();
        AppTestSupport.idleFor(1000);
        assertTrue(AppTestSupport.current(activity) instanceof NewTimeZoneFragment);
        assertTrue(SharedPrefsUtil.getList(activity, "homeSearchHistory").isEmpty());
    }

    @Test
    public void focusFromTheDetailsNeedsALoginThenIsRecordedOnce() {
        WelcomeActivity activity = AppTestSupport.start();
        // Tapping a project's image opens its details page.
        firstRecommended(activity).findViewById(R.id.adapter_rcommended_project_iv).performClick();
        AppTestSupport.idleFor(1000);
        Fragment details = AppTestSupport.current(activity);
        assertTrue(details instanceof WebDetailsFragment);

        activity.findViewById(R.id.web_details_focus_ll).performClick();
        AppTestSupport.idleFor(1000);
        assertEquals("请先登录！", ShadowToast.getTextOfLatestToast());
        Fragment login = AppTestSupport.current(activity);
        assertTrue(login instanceof LoginFragment);
        // The login page targets the same details page, and Back returns to that very instance.
        assertSame(details, login.getTargetFragment());
        activity.onBackPressed();
        AppTestSupport.idleFor(1000);
        assertSame(details, AppTestSupport.current(activity));

        // A token no member owns is refused with 用户不存在，请重新登录.
        AppTestSupport.storeToken(activity, "token-x");
        assertEquals("用户不存在，请重新登录", focus(activity));
        AppTestSupport.storeToken(activity, TOKEN);
        // With a member's token the first 关注 succeeds and the second reports 已关注, so the follow is
        // stored once.
        assertEquals("关注成功", focus(activity));
        assertEquals("已关注", focus(activity));
    }

    /** Member 2: the other tests follow as other members, and the stand-in keeps follows per JVM. */
    private static final String TOKEN = "token-b";

    /** Taps 关注 and waits for the answer's toast. */
    private static String focus(WelcomeActivity activity) {
        // Clears the earlier toasts, or the previous toast would end the wait before the new
        // answer arrives.
        ShadowToast.reset();
        activity.findViewById(R.id.web_details_focus_ll).performClick();
        AppTestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    private static void openSearch(WelcomeActivity activity) {
        activity.findViewById(R.id.new_time_zone_search_ll).performClick();
        AppTestSupport.idleFor(1000);
        assertTrue(AppTestSupport.current(activity) instanceof HomeSearchFragment);
    }

    /** Searches from the editor, then goes back to the search page. */
    private static void search(WelcomeActivity activity, String key) {
        EditText editor = (EditText) activity.findViewById(R.id.home_search_key_et);
        editor.setText(key);
        // Sends the keyboard's search action, so the search runs the same way as a tap on the
        // search key.
        editor.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AppTestSupport.idleFor(1000);
        // The pushed result page carries the typed key as its argument.
        assertEquals(key, AppTestSupport.current(activity).getArguments().getString("key"));
        activity.onBackPressed();
        AppTestSupport.idleFor(1000);
        assertTrue(AppTestSupport.current(activity) instanceof HomeSearchFragment);
    }

    private static View firstRecommended(WelcomeActivity activity) {
        // The home entry is tapped only from the home tab; when the list is already open, it is
        // read as it is.
        if (AppTestSupport.current(activity) instanceof NewTimeZoneFragment) {
            activity.findViewById(R.id.new_time_zone_recommended_project_ll).performClick();
            AppTestSupport.idleFor(1000);
        }
        ListView projects = (ListView) activity.findViewById(R.id.recommended_project_content_lv);
        AppTestSupport.waitFor(() -> projects.getAdapter().getCount() > 0);
        // Returns a row built by getView, not one on screen; taps on its buttons still run the
        // adapter's listeners.
        return projects.getAdapter().getView(0, null, projects);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
