/*
 * Robolectric tests of the classroom section: the category tabs and list, the course details page
 * with praise, comments, follow and share, the login redirect and return through WXEntryActivity,
 * watch history, and WXEntryActivity's own results. Each test starts WelcomeActivity through
 * AppTestSupport and drives views with performClick. It uses waitFor where answers come from
 * worker threads and idleFor where fragment transitions must end. Expected texts and counts depend
 * on the answers of the server that AppTestSupport starts; some checks accept a range or either of
 * two messages, so earlier praise or follow actions do not fail them.
 */
package com.garvator.app.garvator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.Request;
import com.garvator.app.garvator.activity.WelcomeActivity;
import com.garvator.app.garvator.entity.Category;
import com.garvator.app.garvator.entity.Member;
import com.garvator.app.garvator.fragment.LittleClassroomDetailsFragment;
import com.garvator.app.garvator.fragment.LittleClassroomFragment;
import com.garvator.app.garvator.fragment.LoginFragment;
import com.garvator.app.garvator.fragment.WatchHistoryFragment;
import com.garvator.app.garvator.util.SharedPrefsUtil;
import com.garvator.app.garvator.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ClassroomTest {

    /**
     * Covers the first classroom page, opening the details of row 0, going back, and switching
     * tabs.
     */
    @Test
    public void classroomTabListsCategoriesAndARowOpensItsDetails() {
        WelcomeActivity activity = AppTestSupport.start();
        ListView list = superClassList(activity);
        TextView tab = (TextView) ((ViewGroup) activity.findViewById(R.id.little_classroom_tabs_ll)).getChildAt(0);
        assertEquals("超级课堂", tab.getText().toString());
        // Row 0 uses the first-item layout with a thumbnail, and other rows use the titled layout,
        // which is checked on row 1.
        assertNotNull(list.getChildAt(0).findViewById(R.id.adapter_little_classroom_super_class_first_item_thumbnail_iv));
        assertEquals("超级课堂：加拿大移民政策", text(list.getChildAt(1), R.id.adapter_little_classroom_super_class_title_tv));

        LittleClassroomDetailsFragment details = openRow(activity, list, 0);
        assertEquals("超级课堂：美国投资移民全解析", text(details.getView(), R.id.little_classroom_title_tv));
        assertEquals("张明", text(details.getView(), R.id.little_classroom_name_tv));
        assertEquals("2016-05-11 20:00", text(details.getView(), R.id.little_classroom_time_tv));
        // Checks for at least 12 rather than an exact count, so praise given to this course
        // earlier in the server's life still passes.
        assertTrue(Integer.parseInt(text(details.getView(), R.id.little_classroom_praise_tv)) >= 12);
        ListView comments = details.getView().findViewById(R.id.little_classroom_comments_lv);
        // Comments arrive in a separate request after the page opens, hence the wait instead of a
        // plain idle.
        AppTestSupport.waitFor(() -> comments.getAdapter().getCount() >= 2);
        // Without a stored token, the details page hides the bottom menu, shows the login prompt
        // and hides the comment box.
        assertEquals(View.GONE, activity.findViewById(R.id.welcome_bottom_menu_ll).getVisibility());
        assertEquals(View.VISIBLE, details.getView().findViewById(R.id.little_classroom_login_tv).getVisibility());
        assertEquals(View.GONE, details.getView().findViewById(R.id.little_classroom_add_comments_rl).getVisibility());

        // Lets the open transition finish so that back pops to the list fragment; the second idle
        // lets the pop finish before the checks.
        AppTestSupport.idleFor(1000);
        activity.onBackPressed();
        AppTestSupport.idleFor(1000);
        assertTrue(AppTestSupport.current(activity) instanceof LittleClassroomFragment);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.welcome_bottom_menu_ll).getVisibility());
        // A tab shows its category's page.
        ViewGroup tabs = activity.findViewById(R.id.little_classroom_tabs_ll);
        tabs.getChildAt(2).performClick();
        AppTestSupport.idleFor(1000);
        assertEquals(2, ((ViewPager) activity.findViewById(R.id.little_classroom_content_vp)).getCurrentItem());
        assertTrue(tabs.getChildAt(2).isSelected() && !tabs.getChildAt(0).isSelected());
    }

    /**
     * The replaced category answer holds one complete course followed by one with only Pkid; the
     * page must list exactly one row, so parsing keeps what it read before the fault.
     */
    @Test
    public void aClassroomPageKeepsTheCoursesReadBeforeAFaultyOne() throws Exception {
        WelcomeActivity activity = AppTestSupport.start();
        String good = "{\"Pkid\":1,\"Title\":\"课一\",\"Images\":\"\",\"Descn\":\"\",\"CategoruName\":\"\",\"Type\":\"wkt\","
                + "\"Mianji\":\"\",\"Huxing\":\"\",\"Price\":\"\",\"CreateTime\":\"\",\"Forward\":0,\"Follow\":\"0\",\"Praise\":0,"
                + "\"Url\":\"\",\"Author\":\"\",\"PicURL\":\"\"}";
        AppTestSupport.withReply("GetCategoryInfoList", "{\"error\":\"0\",\"CategoryList\":[" + good + ",{\"Pkid\":2}]}", () -> {
            // Opened inside withReply, because server.url points at the replacing server only
            // until body returns.
            activity.findViewById(R.id.small_class_ll).performClick();
            AppTestSupport.idle();
            ViewPager pager = activity.findViewById(R.id.little_classroom_content_vp);
            // Fails with an AssertionError after 10 s if the count never becomes 1, for example
            // when the faulty course empties the list or is listed too.
            AppTestSupport.waitFor(() -> pager.getChildCount() > 0
                    && ((ListView) pager.getChildAt(0).findViewById(R.id.adapter_country_immigration_lv)).getCount() == 1);
        });
    }

    /**
     * Without a token, share and praise each show the login toast and open LoginFragment; a login
     * answer then returns to the same details page in its logged-in state.
     */
    @Test
    public void withoutTokenPraiseAndShareAskForLoginAndLoginComesBackWithThePortrait() {
        WelcomeActivity activity = AppTestSupport.start();
        LittleClassroomDetailsFragment details = openRow(activity, superClassList(activity), 1);

        details.getView().findViewById(R.id.little_classroom_share_ll).performClick();
        AppTestSupport.idle();
        assertEquals("请先登录！", ShadowToast.getTextOfLatestToast());
        assertTrue(AppTestSupport.current(activity) instanceof LoginFragment);
        AppTestSupport.idleFor(1000);
        activity.onBackPressed();
        AppTestSupport.idleFor(1000);
        assertSame(details, AppTestSupport.current(activity));

        // Clears the share toast so the next check sees a toast raised by praise.
        ShadowToast.reset();
        details.getView().findViewById(R.id.little_classroom_praise_ll).performClick();
        AppTestSupport.idle();
        assertEquals("请先登录！", ShadowToast.getTextOfLatestToast());
        LoginFragment login = (LoginFragment) AppTestSupport.current(activity);
        // Praise opens login with the details page as the target fragment.
        assertSame(details, login.getTargetFragment());
        AppTestSupport.idleFor(1000);

        // WeChat answers the login: the app logs in as the member whose openid the code gives.
        wx(ConstantsAPI.COMMAND_SENDAUTH, BaseResp.ErrCode.ERR_OK, "a");
        // Waits until details is current again with a non-null view, since the checks that follow
        // read that view.
        AppTestSupport.waitFor(() -> AppTestSupport.current(activity) == details && details.getView() != null);
        AppTestSupport.idleFor(1000);
        View view = details.getView();
        assertEquals(View.GONE, view.findViewById(R.id.little_classroom_login_tv).getVisibility());
        assertEquals(View.VISIBLE, view.findViewById(R.id.little_classroom_add_comments_rl).getVisibility());
        ImageView portrait = view.findViewById(R.id.little_classroom_portrait_iv);
        // The portrait loads asynchronously after login, so a drawable appears only later.
        AppTestSupport.waitFor(() -> portrait.getDrawable() != null);
    }

    /**
     * With a stored token, the details page allows praise, comments, follow and share; requests
     * are recorded from before the page opens, so the comment POST can be checked.
     */
    @Test
    public void withTokenPraiseCommentCollectAndShareWork() throws Exception {
        WelcomeActivity activity = AppTestSupport.start();
        AppTestSupport.storeToken(activity, "token-a");
        List<Request<?>> requests = AppTestSupport.recordRequests(activity);
        LittleClassroomDetailsFragment details = openRow(activity, superClassList(activity), 2);
        View view = details.getView();

        TextView praise = view.findViewById(R.id.little_classroom_praise_tv);
        int before = Integer.parseInt(praise.getText().toString());
        view.findViewById(R.id.little_classroom_praise_ll).performClick();
        AppTestSupport.waitFor(() -> praise.getText().toString().equals(String.valueOf(before + 1)));
        assertEquals("点赞成功！", ShadowToast.getTextOfLatestToast());

        // An empty comment shows the server's message; a text is posted and the list reloads.
        view.findViewById(R.id.little_classroom_add_comments_tv).performClick();
        AppTestSupport.waitFor(() -> "评论内容不能为空".equals(ShadowToast.getTextOfLatestToast()));
        // nanoTime makes the text unique, so a comment left on the server by an earlier run cannot
        // match.
        String mine = "好课" + System.nanoTime();
        TextView box = view.findViewById(R.id.little_classroom_comments_et);
        box.setText(mine);
        view.findViewById(R.id.little_classroom_add_comments_tv).performClick();
        ListView comments = view.findViewById(R.id.little_classroom_comments_lv);
        // The newest comment is expected at adapter position 0 after the reload; getView with a
        // null convertView builds a fresh row to read.
        AppTestSupport.waitFor(() -> comments.getChildCount() > 0
                && mine.equals(text(comments.getAdapter().getView(0, null, comments), R.id.adapter_little_classroom_comment_content_tv)));
        assertEquals("", box.getText().toString());
        // Checks the URL as the app built it: it must use https and end with the SetCommnet method
        // name.
        assertTrue(requests.stream().anyMatch(r -> r.getUrl().startsWith("https://") && r.getUrl().endsWith("/SetCommnet")));

        view.findViewById(R.id.little_classroom_collect_ll).performClick();
        // Either message passes, since the course may already be followed; String.valueOf turns a
        // missing toast into "null", so matches never throws while waiting.
        AppTestSupport.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).matches("关注成功|已关注"));

        view.findViewById(R.id.little_classroom_share_ll).performClick();
        AppTestSupport.idle();
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        // The popup content is 100 dp tall in pixels: a density of 1.0 gives 100, and a density of
        // 2.0 gives 200.
        assertEquals(Math.round(100 * view.getResources().getDisplayMetrics().density), pop.getContentView().getHeight());
        pop.getContentView().findViewById(R.id.pop_share_wx_friend_ll).performClick();
        assertEquals("您还未安装微信客户端", ShadowToast.getTextOfLatestToast());
    }

    /**
     * A Category built in the test, with praise 3, is placed directly into welcome_fl with type
     * and classroom arguments; the praise answer is an error whose message is toasted, and the
     * count stays 3.
     */
    @Test
    public void praiseErrorAnswerShowsItsMessageAndKeepsTheCount() {
        WelcomeActivity activity = AppTestSupport.start();
        AppTestSupport.storeToken(activity, "token-a");
        Category gone = new Category();
        gone.setPkid(9999);
        gone.setPraise(3);
        Bundle bundle = new Bundle();
        bundle.putInt("type", 0);
        bundle.putSerializable("classroom", gone);
        LittleClassroomDetailsFragment details = LittleClassroomDetailsFragment.newInstance(activity);
        details.setArguments(bundle);
        activity.getFragmentManager().beginTransaction().replace(R.id.welcome_fl, details).addToBackStack(null).commit();
        AppTestSupport.idleFor(1000);

        details.getView().findViewById(R.id.little_classroom_praise_ll).performClick();
        AppTestSupport.waitFor(() -> "课程不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("3", text(details.getView(), R.id.little_classroom_praise_tv));
    }

    /**
     * A stored token and a Member under "user" set up the logged-in state; watch history then
     * shows two rows, a GetPraise request is sent, and row 0 opens its details.
     */
    @Test
    public void watchHistoryListsPraisedCoursesAndARowOpensTheDetails() throws Exception {
        WelcomeActivity activity = AppTestSupport.start();
        AppTestSupport.storeToken(activity, "token-a");
        // Logged in as LoginFragment leaves it: the member is kept with the token.
        Member member = new Member();
        member.setRealName("陈一");
        SharedPrefsUtil.putObject(activity, "user", member);
        List<Request<?>> requests = AppTestSupport.recordRequests(activity);
        activity.findViewById(R.id.mine_ll).performClick();
        AppTestSupport.idle();
        activity.findViewById(R.id.mine_watch_history_rl).performClick();
        AppTestSupport.idleFor(1000);
        WatchHistoryFragment history = (WatchHistoryFragment) AppTestSupport.current(activity);
        ListView list = history.getView().findViewById(R.id.watch_history_content_lv);
        AppTestSupport.waitFor(() -> list.getChildCount() == 2);
        assertEquals("EB-5新政解读", text(list.getChildAt(0), R.id.adapter_little_classroom_title_tv));
        assertTrue(requests.stream().anyMatch(r -> r.getUrl().startsWith("https://") && r.getUrl().endsWith("/GetPraise")));

        list.performItemClick(list.getChildAt(0), 0, 0);
        AppTestSupport.idleFor(1000);
        LittleClassroomDetailsFragment details = (LittleClassroomDetailsFragment) AppTestSupport.current(activity);
        assertEquals("EB-5新政解读", text(details.getView(), R.id.little_classroom_title_tv));
        assertEquals("2016-05-21 21:30", text(details.getView(), R.id.little_classroom_time_tv));
        assertEquals("张明", text(details.getView(), R.id.little_classroom_name_tv));
    }

    /**
     * Drives WXEntryActivity directly with three results: auth success and cancel each broadcast a
     * login result, while a share result only toasts. The activity finishes itself in every case.
     */
    @Test
    public void wxEntryBroadcastsLoginResultsToastsSharesAndAlwaysFinishes() {
        AppTestSupport.start();
        Activity entry = wx(ConstantsAPI.COMMAND_SENDAUTH, BaseResp.ErrCode.ERR_OK, "c1");
        Intent sent = lastBroadcast();
        assertEquals(WXEntryActivity.LOGINACTION, sent.getAction());
        assertEquals(RuntimeEnvironment.getApplication().getPackageName(), sent.getPackage());
        assertTrue(sent.getBooleanExtra("success", false));
        // The auth code passed in appears in infoUrl as code=c1 with an authorization_code grant
        // type.
        assertTrue(sent.getStringExtra("infoUrl").contains("code=c1&grant_type=authorization_code"));
        assertTrue(entry.isFinishing());

        entry = wx(ConstantsAPI.COMMAND_SENDAUTH, BaseResp.ErrCode.ERR_USER_CANCEL, null);
        assertFalse(lastBroadcast().getBooleanExtra("success", true));
        assertTrue(entry.isFinishing());

        // Counts broadcasts before the share, so the check proves that the share sent none.
        int sentBefore = broadcasts().size();
        entry = wx(ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX, BaseResp.ErrCode.ERR_OK, null);
        assertEquals("分享成功！", ShadowToast.getTextOfLatestToast());
        assertEquals(sentBefore, broadcasts().size());
        assertTrue(entry.isFinishing());
    }

    /** Taps 小课堂 and returns the list of its first page (category 394) once it has filled. */
    private static ListView superClassList(WelcomeActivity activity) {
        activity.findViewById(R.id.small_class_ll).performClick();
        AppTestSupport.idle();
        ViewPager pager = activity.findViewById(R.id.little_classroom_content_vp);
        // Waits for the adapter to hold 3 courses, not merely for the page view to exist, so
        // callers can open rows 0 to 2.
        AppTestSupport.waitFor(() -> pager.getChildCount() > 0
                && ((ListView) pager.getChildAt(0).findViewById(R.id.adapter_country_immigration_lv)).getAdapter().getCount() == 3);
        AppTestSupport.idleFor(100);
        return pager.getChildAt(0).findViewById(R.id.adapter_country_immigration_lv);
    }

    private static LittleClassroomDetailsFragment openRow(WelcomeActivity activity, ListView list, int row) {
        // Passes row as both position and id, then waits out the fragment transition; the cast
        // fails if a different fragment is shown.
        list.performItemClick(list.getChildAt(row), row, row);
        AppTestSupport.idleFor(1000);
        return (LittleClassroomDetailsFragment) AppTestSupport.current(activity);
    }

    /** Starts WXEntryActivity with the callback extras that the WeChat stand-in reads. */
    private static Activity wx(int command, int errCode, String code) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class)
                .putExtra(WXAPIFactory.EXTRA_COMMAND_TYPE, command)
                .putExtra(WXAPIFactory.EXTRA_ERR_CODE, errCode)
                .putExtra(WXAPIFactory.EXTRA_AUTH_CODE, code);
        // setup runs create, start and resume, so the activity handles the intent before the
        // caller checks results.
        return Robolectric.buildActivity(WXEntryActivity.class, intent).setup().get();
    }

    private static List<Intent> broadcasts() {
        return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
    }

    private static Intent lastBroadcast() {
        List<Intent> sent = broadcasts();
        // Throws IndexOutOfBoundsException if nothing has been broadcast yet.
        return sent.get(sent.size() - 1);
    }

    private static String text(View parent, int id) {
        // Fails with ClassCastException if the view is not a TextView, or NullPointerException if
        // the id is absent.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
