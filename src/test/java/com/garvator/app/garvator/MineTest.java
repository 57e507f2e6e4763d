/*
 * Drives WelcomeActivity under Robolectric through the 我的 screen: WeChat login, logout from
 * Settings, consulting a consultant, and the two 我的咨询 lists. Each test checks the session kept in
 * SharedPrefsUtil under "token" and "user", the toasts, and which fragment is on top. Login never
 * goes through the WeChat app itself. wechatAnswers launches WXEntryActivity with the intent
 * WeChat would send. tap clicks and then idles for a second, and text reads a TextView from the
 * activity or from a list row.
 */
package com.garvator.app.garvator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.garvator.app.garvator.activity.WelcomeActivity;
import com.garvator.app.garvator.entity.Member;
import com.garvator.app.garvator.fragment.ConsultingDetailsFragment;
import com.garvator.app.garvator.fragment.LoginFragment;
import com.garvator.app.garvator.fragment.MineFragment;
import com.garvator.app.garvator.fragment.SettingFragment;
import com.garvator.app.garvator.util.SharedPrefsUtil;
import com.garvator.app.garvator.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MineTest {

    /** 我的 → 登录 → WeChat answers with an auth code → the member shows on 我的. */
    @Test
    public void loginFromMineShowsTheMember() {
        WelcomeActivity activity = AppTestSupport.start();
        tap(activity, R.id.mine_ll);
        // Visible because no session is stored yet; after login the same check expects GONE.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.mine_login_tv).getVisibility());
        // The view 我的 showed before login was pushed: only its onActivityResult still updates it.
        TextView shownName = activity.findViewById(R.id.mine_name_tv);
        tap(activity, R.id.mine_login_tv);
        assertTrue(AppTestSupport.current(activity) instanceof LoginFragment);
        tap(activity, R.id.login_wechat_tv);
        // The WeChat app is not installed on the Robolectric device, so this tap only toasts.
        // wechatAnswers then plays WeChat's callback by hand.
        assertEquals("您还未安装微信客户端", ShadowToast.getTextOfLatestToast());

        // The auth code "a" becomes openid "openid-a" in the token exchange. WxLogin then answers
        // with that member's stored token, which is why "token-a" is expected below.
        wechatAnswers(WXAPIFactory.EXTRA_AUTH_CODE, "a");
        // Login pops itself back to 我的 once the token and the member are stored. The wait covers
        // the requests made in between.
        AppTestSupport.waitFor(() -> AppTestSupport.current(activity) instanceof MineFragment);
        assertEquals("token-a", SharedPrefsUtil.getStringValue(activity, "token", ""));
        // The nickname comes from the member object stored under "user", so the stored object and
        // both name views must agree on it.
        assertEquals("小陈", ((Member) SharedPrefsUtil.getObject(activity, "user")).getNickName());
        assertEquals("小陈", shownName.getText().toString());
        // Looked up again, this finds whichever mine_name_tv is in the current tree, and it must
        // agree with the captured one.
        assertEquals("小陈", text(activity, R.id.mine_name_tv));
        assertEquals(View.GONE, activity.findViewById(R.id.mine_login_tv).getVisibility());
    }

    /** A cancelled authorisation and a bad auth code both fail, store nothing and stay on login. */
    @Test
    public void loginFailuresToastAndStoreNothing() {
        WelcomeActivity activity = AppTestSupport.start();
        tap(activity, R.id.mine_ll);
        tap(activity, R.id.mine_login_tv);

        // -2 is the WeChat SDK's code for a cancel by the user. A plain idle is enough before the
        // toast check here, while the empty auth code below needs a wait because it goes through
        // the token exchange.
        wechatAnswers(WXAPIFactory.EXTRA_ERR_CODE, -2);
        AppTestSupport.idle();
        assertEquals("登录失败！", ShadowToast.getTextOfLatestToast());

        // Cleared so that the wait below cannot end on the toast from the cancel.
        ShadowToast.reset();
        // An empty code makes the token exchange answer errcode 40029 with no openid, so neither a
        // token nor a user may be stored.
        wechatAnswers(WXAPIFactory.EXTRA_AUTH_CODE, "");
        AppTestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("登录失败！", ShadowToast.getTextOfLatestToast());
        // The default "" means the key is absent or empty; either way there is no session.
        assertEquals("", SharedPrefsUtil.getStringValue(activity, "token", ""));
        assertNull(SharedPrefsUtil.getObject(activity, "user"));
        // Failure leaves LoginFragment on top instead of popping back to 我的.
        assertTrue(AppTestSupport.current(activity) instanceof LoginFragment);
    }

    /** Login pushed by the 社区 tab has no target: it stores the session and pops all the same. */
    @Test
    public void loginWithoutTargetStoresAndPops() {
        WelcomeActivity activity = AppTestSupport.start();
        tap(activity, R.id.custom_ll);
        // 社区 without a session pushes login directly, so no 我的 view is waiting for a result here.
        assertTrue(AppTestSupport.current(activity) instanceof LoginFragment);

        // An unknown openid creates a member.
        wechatAnswers(WXAPIFactory.EXTRA_AUTH_CODE, "new");
        // This waits for login to leave the top rather than for a given fragment, because the
        // screen under it is whichever tab was current, not 我的.
        AppTestSupport.waitFor(() -> !(AppTestSupport.current(activity) instanceof LoginFragment));
        // "openid-new" matches no member, so WxLogin creates one named 微信用户. Its token is "token-"
        // plus the next id from a counter that comments and orders also advance, so only the
        // token's presence is checked.
        assertEquals("微信用户", ((Member) SharedPrefsUtil.getObject(activity, "user")).getNickName());
        assertTrue(SharedPrefsUtil.getStringValue(activity, "token", "").length() > 0);
    }

    /** Logout clears the session and tells 我的; it is offered only with a token. */
    @Test
    public void logoutClearsTheSessionAndTellsMine() {
        // The session is stored before start so that 我的 opens already logged in.
        Context app = RuntimeEnvironment.getApplication();
        AppTestSupport.storeToken(app, "token-a");
        Member member = new Member();
        member.setNickName("小陈");
        SharedPrefsUtil.putObject(app, "user", member);
        WelcomeActivity activity = AppTestSupport.start();
        tap(activity, R.id.mine_ll);
        assertEquals("小陈", text(activity, R.id.mine_name_tv));
        // The view 我的 showed before Settings was pushed: only its onActivityResult still updates it.
        View shownLogin = activity.findViewById(R.id.mine_login_tv);
        tap(activity, R.id.mine_setting_rl);
        assertTrue(AppTestSupport.current(activity) instanceof SettingFragment);
        tap(activity, R.id.setting_logoug_tv);

        // Logging out pops Settings straight back to 我的, and this is checked without a wait.
        assertTrue(AppTestSupport.current(activity) instanceof MineFragment);
        assertEquals("", SharedPrefsUtil.getStringValue(activity, "token", ""));
        assertNull(SharedPrefsUtil.getObject(activity, "user"));
        assertEquals(View.VISIBLE, shownLogin.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.mine_login_tv).getVisibility());

        // Settings is opened again with no token, so the logout control must now be hidden.
        tap(activity, R.id.mine_setting_rl);
        assertEquals(View.GONE, activity.findViewById(R.id.setting_logoug_tv).getVisibility());
    }

    /** 咨询 without a token asks to log in; with a bad one the backend's error shows; with a good one it is recorded. */
    @Test
    public void consultingNeedsALoginAndIsRecordedUnderMyConsulting() throws Exception {
        WelcomeActivity activity = AppTestSupport.start();
        // Started before any tap so that the consulting and list requests made below can be
        // checked by URL at the end.
        List<Request<?>> requests = AppTestSupport.recordRequests(activity);
        tap(activity, R.id.consulting_ll);
        ListView list = activity.findViewById(R.id.consultant_lv);
        // The consultant list fills once its request returns: 3 rows, with 张明 first.
        AppTestSupport.waitFor(() -> list.getChildCount() == 3);
        assertEquals("张明", text(list.getChildAt(0), R.id.adapter_my_consulting_child_name_tv));

        // Consulting with no token toasts and pushes login instead of consulting.
        list.getChildAt(0).findViewById(R.id.adapter_my_consulting_child_consulting_tv).performClick();
        AppTestSupport.idleFor(1000);
        assertEquals("请先登录！", ShadowToast.getTextOfLatestToast());
        assertTrue(AppTestSupport.current(activity) instanceof LoginFragment);
        // After Back pops login, the rows are waited for again, because
        // clickConsultingAndWaitForToast reads them from the list on screen.
        activity.onBackPressed();
        AppTestSupport.waitFor(() -> ((ListView) activity.findViewById(R.id.consultant_lv)).getChildCount() == 3);

        // token-x matches no member, so the member lookup fails with 用户不存在，请重新登录. token-c matches
        // one, so the consultation is stored.
        AppTestSupport.storeToken(activity, "token-x");
        clickConsultingAndWaitForToast(activity, "用户不存在，请重新登录");
        AppTestSupport.storeToken(activity, "token-c");
        clickConsultingAndWaitForToast(activity, "咨询成功");

        // Member 3 (token-c, used by no other test) had asked 张明 in the seed; now 李华 is listed too.
        tap(activity, R.id.mine_ll);
        // The list comes from GetmySalsList. The service appends each consultation, so the seeded
        // one comes first and the one just made comes second.
        tap(activity, R.id.mine_my_consulting_rl);
        // The lookup is repeated inside the wait because the list view exists only once its
        // fragment is shown.
        AppTestSupport.waitFor(() -> {
            ListView mine = activity.findViewById(R.id.adapter_list_lv);
            return mine != null && mine.getChildCount() == 2;
        });
        ListView mine = activity.findViewById(R.id.adapter_list_lv);
        assertEquals("李华", text(mine.getChildAt(1), R.id.adapter_my_consulting_child_name_tv));
        // Both calls must have gone to an https address ending in the method name.
        for (String method : new String[]{"/SetConsulting", "/GetmySalsList"}) {
            assertTrue(requests.stream().anyMatch(r -> r.getUrl().startsWith("https://") && r.getUrl().endsWith(method)));
        }

        // A portrait opens that consultant's details.
        mine.getChildAt(1).findViewById(R.id.adapter_my_consulting_child_portrait_iv).performClick();
        AppTestSupport.idleFor(1000);
        assertTrue(AppTestSupport.current(activity) instanceof ConsultingDetailsFragment);
        ListView details = activity.findViewById(R.id.consultant_lv);
        AppTestSupport.waitFor(() -> details.getChildCount() == 1);
        assertEquals("李华", text(details.getChildAt(0), R.id.adapter_my_consulting_child_name_tv));
    }

    /** 我的客户 lists a consultant's customers; a customer's portrait opens that customer's details. */
    @Test
    public void aConsultantsCustomerPortraitOpensThatCustomer() {
        WelcomeActivity activity = AppTestSupport.start();
        // token-b's member is linked to a consultant, so 我的客户 lists the members who consulted that
        // consultant.
        AppTestSupport.storeToken(activity, "token-b");
        tap(activity, R.id.mine_ll);
        tap(activity, R.id.mine_my_consulting_rl);
        tap(activity, R.id.my_consulting_customer_rl);
        ViewPager pages = activity.findViewById(R.id.my_consulting_content_vp);
        // The list is looked up inside the pager's second page rather than across the whole
        // activity.
        ListView customers = pages.getChildAt(1).findViewById(R.id.adapter_list_lv);
        AppTestSupport.waitFor(() -> customers.getChildCount() == 2);
        // Each customer's portrait must open details for that same person. When no consultant has
        // the customer's Pkid, the consultant lookup answers with the member's own name and
        // portrait in a consultant row.
        for (int i = 0; i < 2; i++) {
            String name = text(customers.getChildAt(i), R.id.adapter_my_consulting_child_name_tv);
            customers.getChildAt(i).findViewById(R.id.adapter_my_consulting_child_portrait_iv).performClick();
            AppTestSupport.idleFor(1000);
            ListView details = activity.findViewById(R.id.consultant_lv);
            AppTestSupport.waitFor(() -> details.getChildCount() == 1);
            assertEquals(name, text(details.getChildAt(0), R.id.adapter_my_consulting_child_name_tv));
            // Back returns to 我的客户 before the next row is tapped. The rows are read from
            // customers, which was captured before the first tap.
            activity.onBackPressed();
            AppTestSupport.idleFor(1000);
        }
    }

    /**
     * Clicks 咨询 on the second consultant (李华) and checks the toast its request brings. The last
     * toast is cleared first so an earlier one cannot end the wait.
     */
    private static void clickConsultingAndWaitForToast(WelcomeActivity activity, String toast) {
        ShadowToast.reset();
        ListView list = activity.findViewById(R.id.consultant_lv);
        list.getChildAt(1).findViewById(R.id.adapter_my_consulting_child_consulting_tv).performClick();
        AppTestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    /** WeChat's callback: WXEntryActivity builds the token URL and broadcasts LOGINACTION. */
    private static void wechatAnswers(String extra, Object value) {
        // A command type of COMMAND_SENDAUTH marks the intent as the answer to an auth request,
        // the kind WXEntryActivity handles for login.
        Intent intent = new Intent().putExtra(WXAPIFactory.EXTRA_COMMAND_TYPE, ConstantsAPI.COMMAND_SENDAUTH);
        // The value's type picks the putExtra overload: an Integer for the error code, a String
        // for the auth code. Any other type fails the cast.
        if (value instanceof Integer) {
            intent.putExtra(extra, (Integer) value);
        } else {
            intent.putExtra(extra, (String) value);
        }
        // setup runs the activity through create, start and resume with this intent, as if WeChat
        // had launched it.
        Robolectric.buildActivity(WXEntryActivity.class, intent).setup();
    }

    /**
     * Clicks the view with this id anywhere in the activity, then idles a second so that fragment
     * changes and their slides finish before the caller looks.
     */
    private static void tap(WelcomeActivity activity, int id) {
        activity.findViewById(id).performClick();
        AppTestSupport.idleFor(1000);
    }

    /**
     * Reads a TextView's text from either the activity or a list row. Any other root fails the
     * cast.
     */
    private static String text(Object root, int id) {
        View view = root instanceof WelcomeActivity ? ((WelcomeActivity) root).findViewById(id) : ((View) root).findViewById(id);
        return ((TextView) view).getText().toString();
    }
}
