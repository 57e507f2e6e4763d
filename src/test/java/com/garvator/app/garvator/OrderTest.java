/*
 * Robolectric tests of ordering: from a recommended project to SubmitOrderFragment, choosing a
 * consultant on the WheelView popup, and submitting to reach MakeSureOrderFragment. Further tests
 * cover the wheel's own scrolling rules and the submit errors. A member stored in SharedPrefsUtil
 * fills the contact fields, and its token decides what the server answers. drag sends a down, two
 * moves and an up, so a wheel moves by the distance between the two y values. openWheel keeps
 * clicking until the consultant popup shows.
 */
package com.garvator.app.garvator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.Request;
import com.garvator.app.garvator.activity.WelcomeActivity;
import com.garvator.app.garvator.entity.Member;
import com.garvator.app.garvator.fragment.MakeSureOrderFragment;
import com.garvator.app.garvator.fragment.SubmitOrderFragment;
import com.garvator.app.garvator.util.SharedPrefsUtil;
import com.garvator.app.garvator.widget.wheel.OnWheelChangedListener;
import com.garvator.app.garvator.widget.wheel.OnWheelScrollListener;
import com.garvator.app.garvator.widget.wheel.WheelItemAdapter;
import com.garvator.app.garvator.widget.wheel.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OrderTest {

    @Test
    public void orderFromRecommendedProjectsPicksAConsultantOnTheWheelAndShowsTheOrderNumber() throws Exception {
        WelcomeActivity activity = AppTestSupport.start();
        storeMember(activity, TOKEN);
        activity.findViewById(R.id.new_time_zone_recommended_project_ll).performClick();
        AppTestSupport.idleFor(1000);
        final ListView projects = (ListView) activity.findViewById(R.id.recommended_project_content_lv);
        AppTestSupport.waitFor(() -> projects.getAdapter().getCount() > 0);
        // getView with a null convert view builds a fresh row from the adapter, so the click does
        // not depend on the list having laid out its children.
        View row = projects.getAdapter().getView(0, null, projects);
        String title = ((TextView) row.findViewById(R.id.adapter_rcommended_project_title_tv)).getText().toString();
        row.findViewById(R.id.adapter_rcommended_project_order_ll).performClick();
        AppTestSupport.idleFor(1000);
        assertTrue(AppTestSupport.current(activity) instanceof SubmitOrderFragment);
        assertEquals(title, text(activity, R.id.submit_order_project_name_tv));
        assertEquals("小陈", text(activity, R.id.submit_order_name_tv));
        assertEquals("13800000001", text(activity, R.id.submit_order_phone_tv));
        assertEquals("user1@example.com", text(activity, R.id.submit_order_email_tv));

        // 未选顾问就提交
        activity.findViewById(R.id.submit_order_submit_tv).performClick();
        // Checked right after the click without idling, because the missing consultant is caught
        // on the click itself.
        assertEquals("请选择顾问！", ShadowToast.getTextOfLatestToast());

        // 不滚动直接确定：选中显示的第一个顾问
        List<Request<?>> requests = AppTestSupport.recordRequests(activity);
        PopupWindow pw = openWheel(activity);
        View pop = pw.getContentView();
        WheelView wheel = (WheelView) pop.findViewById(R.id.choice_consultant_content_wv);
        // With five visible rows the current item sits in the middle child, index 2, and is drawn
        // larger than its neighbours.
        assertEquals(5, wheel.getChildCount());
        TextView first = (TextView) wheel.getChildAt(2);
        String firstName = first.getText().toString();
        assertTrue(first.getTextSize() > ((TextView) wheel.getChildAt(3)).getTextSize());
        // Confirming without scrolling takes the item already in the middle.
        pop.findViewById(R.id.choice_consultant_sure_tv).performClick();
        assertFalse(pw.isShowing());
        assertEquals(firstName, text(activity, R.id.submit_order_consultant_tv));

        // 向上拖过一行：第二个顾问成为当前项，放大并高亮
        pw = openWheel(activity);
        pop = pw.getContentView();
        wheel = (WheelView) pop.findViewById(R.id.choice_consultant_content_wv);
        // h, the height of one row, turns row counts into drag distances; an h of 0 would make the
        // drags below move nothing.
        int h = wheel.getChildAt(2).getHeight();
        assertTrue(h > 0);
        // Dragging up by exactly h moves the next consultant into the middle child.
        drag(wheel, 300, 300 - h);
        TextView second = (TextView) wheel.getChildAt(2);
        String secondName = second.getText().toString();
        assertFalse(secondName.equals(firstName));
        assertTrue(second.getTextSize() > ((TextView) wheel.getChildAt(1)).getTextSize());
        // The middle row also takes the submit_order_wheel_current colour.
        assertEquals(activity.getResources().getColor(R.color.submit_order_wheel_current), second.getCurrentTextColor());
        pop.findViewById(R.id.choice_consultant_sure_tv).performClick();
        assertFalse(pw.isShowing());
        assertEquals(secondName, text(activity, R.id.submit_order_consultant_tv));

        // 滚到第三个再取消：仍是第二个，订单也发给他
        pw = openWheel(activity);
        // Scrolls two rows up, then Cancel: the scrolled position is discarded and the consultant
        // chosen before stays.
        drag(pw.getContentView().findViewById(R.id.choice_consultant_content_wv), 300, 300 - 2 * h);
        pw.getContentView().findViewById(R.id.choice_consultant_cancel_tv).performClick();
        assertEquals(secondName, text(activity, R.id.submit_order_consultant_tv));

        // A successful submit replaces the form with MakeSureOrderFragment, which receives the
        // order number as the argument orderid.
        activity.findViewById(R.id.submit_order_submit_tv).performClick();
        AppTestSupport.waitFor(() -> AppTestSupport.current(activity) instanceof MakeSureOrderFragment);
        AppTestSupport.idleFor(1000);
        String orderId = text(activity, R.id.make_sure_order_orderid_tv);
        assertFalse(orderId.isEmpty());
        assertEquals(orderId, AppTestSupport.current(activity).getArguments().getString("orderid"));
        // The request is found by its URL ending; get fails the test if no /SetOrder call was
        // recorded.
        Request<?> order = requests.stream().filter(r -> r.getUrl().endsWith("/SetOrder")).findFirst().get();
        assertTrue(order.getUrl().startsWith("https://"));
        // The form body must name the consultant chosen on the wheel, the second one, not the
        // third that Cancel discarded.
        assertTrue(new String(order.getBody()).contains("salseId=502"));
    }

    /**
     * Tests WheelView alone, with no activity: six items, five visible, and listeners that log
     * each change plus the start and end of each scroll. It is measured 400 wide with unbounded
     * height, so the wheel picks its own height.
     */
    @Test
    public void wheelDragMovesByItemsSettlesOnTheNearestAndNotifies() {
        Context context = RuntimeEnvironment.getApplication();
        WheelView wheel = new WheelView(context);
        WheelItemAdapter adapter = new WheelItemAdapter(context, Arrays.asList("A", "B", "C", "D", "E", "F"), 0, 20, 15);
        wheel.setVisibleItems(5);
        wheel.setViewAdapter(adapter);
        final List<String> events = new ArrayList<>();
        wheel.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView w, int oldValue, int newValue) {
                events.add(oldValue + ">" + newValue);
            }
        });
        wheel.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView w) {
                events.add("start");
            }

            @Override
            public void onScrollingFinished(WheelView w) {
                events.add("end@" + w.getCurrentItem());
            }
        });
        wheel.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        wheel.layout(0, 0, 400, wheel.getMeasuredHeight());
        int h = wheel.getChildAt(0).getHeight();
        assertEquals(5 * h, wheel.getHeight());
        // Two empty padding rows come before the first item, so item 0 can sit in the middle
        // child.
        assertEquals(Arrays.asList("", "", "A", "B", "C"), rows(wheel));

        // 上拖1.6行：移过一行，松手时停到最近的第三项
        drag(wheel, 500, 500 - h * 8 / 5);
        // Worked case: with h = 50 the drag is 80 px. Crossing the 50 px boundary reports 0>1
        // while moving. On release, 1.6 rows rounds to 2, reported as 1>2 before the end event.
        assertEquals(Arrays.asList("start", "0>1", "1>2", "end@2"), events);
        assertEquals(Arrays.asList("A", "B", "C", "D", "E"), rows(wheel));
        // The wheel settles exactly on a row, leaving no scroll offset.
        assertEquals(0, wheel.getScrollY());

        // 不到半行：回到原处，不通知变化
        events.clear();
        drag(wheel, 500, 500 + h * 2 / 5);
        // 0.4 of a row rounds back to item 2, so the scroll starts and ends but no change is
        // reported.
        assertEquals(Arrays.asList("start", "end@2"), events);

        // 拖过头：停在第一项
        events.clear();
        // Nine rows down from item 2 would pass the start. The wheel stops at item 0 and reports
        // each row crossed, one step at a time.
        drag(wheel, 0, h * 9);
        assertEquals(Arrays.asList("start", "2>1", "1>0", "end@0"), events);

        events.clear();
        // setCurrentItem jumps directly, giving one change event 0>5. Setting the same item again
        // reports nothing.
        wheel.setCurrentItem(5);
        wheel.setCurrentItem(5);
        assertEquals(Arrays.asList("0>5"), events);
        // Item 5, F, sits in the middle, with two empty rows after the last item.
        assertEquals(Arrays.asList("D", "E", "F", "", ""), rows(wheel));
    }

    /**
     * Shows SubmitOrderFragment directly, with a title, a project pkid and a token that matches no
     * member. It then checks the server's failure message and the offline check.
     */
    @Test
    public void submitNeedsNetworkAndShowsTheServersErrorMessage() {
        WelcomeActivity activity = AppTestSupport.start();
        storeMember(activity, "bad-token");
        SubmitOrderFragment fragment = SubmitOrderFragment.newInstance(activity);
        Bundle bundle = new Bundle();
        bundle.putString("title", "项目");
        bundle.putString("pkid", "1");
        fragment.setArguments(bundle);
        activity.getFragmentManager().beginTransaction().replace(R.id.welcome_fl, fragment).commit();
        AppTestSupport.idle();

        // The wheel is set by code instead of dragged; a consultant must be chosen before submit
        // reaches the server.
        PopupWindow pw = openWheel(activity);
        ((WheelView) pw.getContentView().findViewById(R.id.choice_consultant_content_wv)).setCurrentItem(1);
        pw.getContentView().findViewById(R.id.choice_consultant_sure_tv).performClick();
        ShadowToast.reset();
        activity.findViewById(R.id.submit_order_submit_tv).performClick();
        AppTestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("用户不存在，请重新登录", ShadowToast.getTextOfLatestToast());
        // A failed order leaves the form in place.
        assertTrue(AppTestSupport.current(activity) instanceof SubmitOrderFragment);

        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the submit toasts at once, with no wait, since the check runs on
        // the click itself.
        shadowOf(cm).setActiveNetworkInfo(null);
        activity.findViewById(R.id.submit_order_submit_tv).performClick();
        assertEquals("无网络连接！", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Token of the member ordering in the first test; the error test uses bad-token, which matches
     * no member.
     */
    private static final String TOKEN = "token-a";

    /**
     * Stores the contact fields the order form shows and the token that identifies the member to
     * the server.
     */
    private static void storeMember(Context context, String token) {
        Member member = new Member();
        member.setNickName("小陈");
        member.setRealName("陈一");
        member.setTel("13800000001");
        member.setEmail("user1@example.com");
        SharedPrefsUtil.putObject(context, "user", member);
        AppTestSupport.storeToken(context, token);
    }

    /** 点选择顾问，直到顾问列表到达后弹出滚轮 */
    private static PopupWindow openWheel(WelcomeActivity activity) {
        final View consultant = activity.findViewById(R.id.submit_order_consultant_ll);
        AppTestSupport.waitFor(() -> {
            consultant.performClick();
            AppTestSupport.idle();
            PopupWindow pw = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            return pw != null && pw.isShowing();
        });
        // Returns the window opened by the last click, which the wait above found showing.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /**
     * Sends a gesture from fromY to toY at x 10 over 30 ms, with a move at the midpoint. The final
     * idle lets the wheel settle after the up.
     */
    private static void drag(View view, int fromY, int toY) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, fromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 10, (fromY + toY) / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 10, toY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 10, toY, 0));
        AppTestSupport.idle();
    }

    /**
     * Texts of the wheel's children from top to bottom, empty for padding rows.
     */
    private static List<String> rows(LinearLayout wheel) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < wheel.getChildCount(); i++) {
            texts.add(((TextView) wheel.getChildAt(i)).getText().toString());
        }
        return texts;
    }

    private static String text(WelcomeActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
