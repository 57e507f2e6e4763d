/*
 * Robolectric tests of the country immigration page and the overseas estate search reached from
 * the home tab. Each test starts WelcomeActivity, taps views and then checks the fixed titles and
 * ids the replies carry, such as 美国移民, pkid 3002 and six houses. The tests do not click on-screen
 * rows; they build each row with getView and tap that view, which runs the same listeners. pages
 * sorts the immigration pager's two lists, assertDetails checks that the details page was pushed
 * and goes back from it, and pick, search, titles and text read and drive the estate condition
 * grids.
 */
package com.garvator.app.garvator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.garvator.app.garvator.activity.WelcomeActivity;
import com.garvator.app.garvator.fragment.ConsultantFragment;
import com.garvator.app.garvator.fragment.LoginFragment;
import com.garvator.app.garvator.fragment.OverseasEstateFragment;
import com.garvator.app.garvator.fragment.WebDetailsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Each test gets a freshly started activity from AppTestSupport.start, so no test depends on what
 * another one opened.
 */
@RunWith(RobolectricTestRunner.class)
public class EstateImmigrationTest {

    @Test
    public void aCountryShowsItsTypesAndHotProjectsWhoseButtonsOpenTheirPages() {
        WelcomeActivity activity = AppTestSupport.start();
        AdapterView<?> countries = (AdapterView<?>) activity.findViewById(R.id.new_time_zone_country_gv);
        // The country grid fills after a reply arrives, so the first cell is tapped only once
        // there is one.
        AppTestSupport.waitFor(() -> countries.getAdapter().getCount() > 0);
        // An item click on the AdapterView goes to its item listener with position 0; the view
        // passed is one built by the adapter, not one on screen.
        countries.performItemClick(countries.getAdapter().getView(0, null, countries), 0, 0);
        // Gives the fragment transaction and its animation time to end before the current fragment
        // is read.
        AppTestSupport.idleFor(1000);
        View page = AppTestSupport.current(activity).getView();
        assertEquals("美国移民", text(page, R.id.country_immigration_title_tv));

        // 移民类型: each type with its own projects, the sale state drawn from IsSale.
        ListView[] lists = pages(page);
        // The type list, in slot 0 from pages, must settle at two types.
        AppTestSupport.waitFor(() -> lists[0].getAdapter().getCount() == 2);
        View type = lists[0].getAdapter().getView(0, null, lists[0]);
        assertEquals("投资移民", text(type, R.id.adapter_country_immigration_name_tv));
        // Each type row holds its own ListView of projects, which is filled together with the row.
        ListView children = (ListView) type.findViewById(R.id.adapter_country_immigration_child_list_lv);
        assertEquals(2, children.getAdapter().getCount());
        View child = children.getAdapter().getView(1, null, children);
        assertEquals("美国EB-5区域中心项目", text(child, R.id.adapter_immigration_type_child_title_tv));
        // Drawables do not compare by content, so the shadow's source resource id is checked
        // against ran_out.
        assertEquals(R.drawable.ran_out, shadowOf(child.findViewById(R.id.adapter_country_immigration_sales_state_iv)
                .getBackground()).getCreatedFromResId());
        // The type's advantage link opens the class page for 2011, and the child's progress link
        // opens the project page for 3002; assertDetails goes back after each one.
        type.findViewById(R.id.adapter_country_immigration_advantage_tv).performClick();
        assertDetails(activity, "2011", "/page/class-2011");
        child.findViewById(R.id.adapter_immigration_type_child_new_progress_ll).performClick();
        assertDetails(activity, "3002", "/page/project-3002");

        // The tabs move the line and switch the colours.
        page = AppTestSupport.current(activity).getView();
        ViewPager pager = (ViewPager) page.findViewById(R.id.country_immigration_content_vp);
        View line = page.findViewById(R.id.country_immigration_menu_line);
        TextView typeTab = (TextView) page.findViewById(R.id.country_immigration_type_tv);
        TextView hotTab = (TextView) page.findViewById(R.id.country_immigration_hot_project_tv);
        page.findViewById(R.id.country_immigration_hot_project_rl).performClick();
        AppTestSupport.idleFor(1000);
        assertEquals(1, pager.getCurrentItem());
        // After the second tab is chosen, the line is moved by one width of itself, with a
        // tolerance of 0.5 px.
        assertEquals(line.getLayoutParams().width, line.getTranslationX(), 0.5f);
        assertEquals(activity.getResources().getColor(R.color.text_color), hotTab.getCurrentTextColor());
        assertEquals(activity.getResources().getColor(R.color.text_light_color), typeTab.getCurrentTextColor());

        // 热门项目 in their sort order; the advantage text expands and collapses.
        ListView hot = lists[1];
        // The hot list is the one pages put in slot 1, and it must reach three projects.
        AppTestSupport.waitFor(() -> hot.getAdapter().getCount() == 3);
        View project = hot.getAdapter().getView(0, null, hot);
        assertEquals("美国EB-5投资移民", text(project, R.id.adapter_hot_project_title_tv));
        TextView advantage = (TextView) project.findViewById(R.id.adapter_hot_project_advantage_tv);
        View more = project.findViewById(R.id.adapter_hot_project_advantage_more_ll);
        more.performClick();
        // Expanding lifts the line limit to Integer.MAX_VALUE and the label reads 简略信息; a second
        // tap brings back 2 lines and 显示全部.
        assertEquals(Integer.MAX_VALUE, advantage.getMaxLines());
        assertEquals("简略信息", text(project, R.id.adapter_hot_project_advantage_more_tv));
        more.performClick();
        assertEquals(2, advantage.getMaxLines());
        assertEquals("显示全部", text(project, R.id.adapter_hot_project_advantage_more_tv));

        // 咨询 lists the consultants of the project; 关注 without a login asks for it.
        project.findViewById(R.id.adapter_hot_project_consulting_ll).performClick();
        AppTestSupport.idleFor(1000);
        Fragment consultant = AppTestSupport.current(activity);
        assertTrue(consultant instanceof ConsultantFragment);
        // The consultant page gets the project's pkid as a string argument, 3001 for this first
        // hot project.
        assertEquals("3001", consultant.getArguments().getString("pkid"));
        ListView consultants = activity.findViewById(R.id.consultant_lv);
        // This counts rows the ListView has laid out, not adapter entries, so the one consultant
        // must actually be shown.
        AppTestSupport.waitFor(() -> consultants.getChildCount() == 1);
        assertEquals("张明", text(consultants.getChildAt(0), R.id.adapter_my_consulting_child_name_tv));
        // Returns to the country page so the same project row can be used for the 关注 tap.
        activity.onBackPressed();
        AppTestSupport.idleFor(1000);
        project.findViewById(R.id.adapter_hot_project_focus_ll).performClick();
        AppTestSupport.idleFor(1000);
        assertEquals("请先登录！", ShadowToast.getTextOfLatestToast());
        assertTrue(AppTestSupport.current(activity) instanceof LoginFragment);
    }

    /** A project no consultant is linked to lists none. */
    @Test
    public void aProjectWithoutConsultantsListsNone() {
        WelcomeActivity activity = AppTestSupport.start();
        // Built directly with pkid 3999 instead of through a tap, so only the empty answer is
        // tested.
        ConsultantFragment consultant = ConsultantFragment.newInstance(activity);
        Bundle args = new Bundle();
        args.putString("pkid", "3999");
        consultant.setArguments(args);
        activity.getFragmentManager().beginTransaction().replace(R.id.welcome_fl, consultant).addToBackStack(null).commit();
        // Runs the commit at once, so consultant_lv exists when it is looked up on the next line.
        activity.getFragmentManager().executePendingTransactions();
        Adapter adapter = ((ListView) activity.findViewById(R.id.consultant_lv)).getAdapter();
        boolean[] answered = {false};
        // The count is 0 both before and after an empty reply, so waiting on the count cannot tell
        // whether the reply came; a change notice marks that it did.
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                answered[0] = true;
            }
        });
        AppTestSupport.waitFor(() -> answered[0]);
        assertEquals(0, adapter.getCount());
    }

    @Test
    public void estateGridSearchesWithMoreConditionsAndACellOpensItsDetails() {
        WelcomeActivity activity = AppTestSupport.start();
        View page = openEstate(activity);
        AdapterView<?> grid = (AdapterView<?>) page.findViewById(R.id.overseas_estate_content_gv);
        // Without conditions the grid holds all six houses.
        assertEquals(6, grid.getAdapter().getCount());

        page.findViewById(R.id.overseas_estate_more_condition_tv).performClick();
        // More conditions shows the condition panel and hides the result grid until the next
        // search.
        assertEquals(View.VISIBLE, page.findViewById(R.id.overseas_estate_condition_rl).getVisibility());
        assertEquals(View.GONE, grid.getVisibility());
        pick(page, R.id.overseas_estate_country_gv, "澳大利亚");
        assertEquals("澳大利亚", text(page, R.id.overseas_estate_choice_country_tv));
        AdapterView<?> areas = (AdapterView<?>) page.findViewById(R.id.overseas_estate_area_gv);
        // Picking a country loads that country's areas: 全部 plus its two cities, three cells in
        // all.
        AppTestSupport.waitFor(() -> areas.getAdapter().getCount() == 3);
        assertEquals(Arrays.asList("全部", "悉尼", "墨尔本"), titles(areas));

        assertEquals(Arrays.asList("悉尼学区公寓", "墨尔本联排别墅"), search(page));
        // A search hides the condition panel again.
        assertEquals(View.GONE, page.findViewById(R.id.overseas_estate_condition_rl).getVisibility());
        // Position 1 is the second house found, 墨尔本联排别墅, whose details carry pkid 5004.
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
        assertDetails(activity, "5004", "/page/house-5004");

        // Back on the page, the conditions show 全部 again, and so do the searches.
        View back = AppTestSupport.current(activity).getView();
        assertEquals("全部", text(back, R.id.overseas_estate_choice_country_tv));
        // After going back the conditions read 全部 again, and a search returns all six houses.
        assertEquals(6, search(back).size());
    }

    @Test
    public void areaAllFallsBackToTheCountryAndEachConditionSetsItsId() {
        WelcomeActivity activity = AppTestSupport.start();
        View page = openEstate(activity);
        pick(page, R.id.overseas_estate_country_gv, "美国");
        AdapterView<?> areas = (AdapterView<?>) page.findViewById(R.id.overseas_estate_area_gv);
        AppTestSupport.waitFor(() -> areas.getAdapter().getCount() == 3);

        pick(page, R.id.overseas_estate_area_gv, "纽约");
        assertEquals(Arrays.asList("纽约长岛别墅"), search(page));
        pick(page, R.id.overseas_estate_area_gv, "全部");
        assertEquals("全部", text(page, R.id.overseas_estate_choice_area_tv));
        assertEquals(Arrays.asList("洛杉矶市中心公寓", "纽约长岛别墅"), search(page));

        pick(page, R.id.overseas_estate_type_gv, "公寓");
        assertEquals(Arrays.asList("洛杉矶市中心公寓"), search(page));
        pick(page, R.id.overseas_estate_type_gv, "全部");
        pick(page, R.id.overseas_estate_price_gv, "500万以上");
        assertEquals(Arrays.asList("纽约长岛别墅"), search(page));
        pick(page, R.id.overseas_estate_price_gv, "全部");
        pick(page, R.id.overseas_estate_bedroom_num_gv, "两室");
        assertEquals(Arrays.asList("洛杉矶市中心公寓"), search(page));
        pick(page, R.id.overseas_estate_bedroom_num_gv, "全部");
        pick(page, R.id.overseas_estate_construction_area_gv, "150㎡以上");
        assertEquals(Arrays.asList("纽约长岛别墅"), search(page));
    }

    /**
     * Taps the estate entry on the home tab and waits until the unfiltered grid holds its six
     * houses.
     */
    private static View openEstate(WelcomeActivity activity) {
        activity.findViewById(R.id.new_time_zone_overseas_estate_ll).performClick();
        AppTestSupport.idleFor(1000);
        Fragment estate = AppTestSupport.current(activity);
        assertTrue(estate instanceof OverseasEstateFragment);
        View page = estate.getView();
        AdapterView<?> grid = (AdapterView<?>) page.findViewById(R.id.overseas_estate_content_gv);
        AppTestSupport.waitFor(() -> grid.getAdapter().getCount() == 6);
        return page;
    }

    /** Taps the condition cell with this title. */
    private static void pick(View page, int gridId, String title) {
        AdapterView<?> grid = (AdapterView<?>) page.findViewById(gridId);
        // Condition lists arrive on their own, so this waits until the title is present; indexOf
        // takes the first cell that carries it.
        AppTestSupport.waitFor(() -> titles(grid).contains(title));
        View cell = grid.getAdapter().getView(titles(grid).indexOf(title), null, grid);
        // The listener sits on the cell's TextView, so that view is clicked rather than the grid
        // item.
        cell.findViewById(R.id.adapter_search_condtion_tv).performClick();
        AppTestSupport.idle();
    }

    /** Taps 搜索 and returns the names of the houses found. */
    private static List<String> search(View page) {
        AdapterView<?> grid = (AdapterView<?>) page.findViewById(R.id.overseas_estate_content_gv);
        page.findViewById(R.id.overseas_estate_search_tv).performClick();
        // Right after the tap the grid must be empty, so the wait below cannot pass on the results
        // of an earlier search.
        assertEquals(0, grid.getAdapter().getCount());
        AppTestSupport.waitFor(() -> grid.getAdapter().getCount() > 0);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            names.add(text(grid.getAdapter().getView(i, null, grid), R.id.adapter_overseas_estate_name_tv));
        }
        return names;
    }

    /**
     * Builds every cell through getView and reads its condition title, in adapter order.
     */
    private static List<String> titles(AdapterView<?> grid) {
        List<String> list = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            list.add(text(grid.getAdapter().getView(i, null, grid), R.id.adapter_search_condtion_tv));
        }
        return list;
    }

    /**
     * The pager's children need not be in tab order, so each list goes into a slot by its adapter:
     * a class name starting with "Hot" goes to slot 1 and any other to slot 0.
     */
    private static ListView[] pages(View page) {
        ViewPager pager = (ViewPager) page.findViewById(R.id.country_immigration_content_vp);
        AppTestSupport.waitFor(() -> pager.getChildCount() == 2);
        ListView[] lists = new ListView[2];
        for (int i = 0; i < 2; i++) {
            ListView lv = (ListView) pager.getChildAt(i).findViewById(R.id.adapter_country_immigration_lv);
            lists[lv.getAdapter().getClass().getSimpleName().startsWith("Hot") ? 1 : 0] = lv;
        }
        return lists;
    }

    /** The page pushed is the details of this pkid and url; Back returns. */
    private static void assertDetails(WelcomeActivity activity, String pkid, String url) {
        // The details page is expected to have been pushed by the tap just before this call.
        AppTestSupport.idleFor(1000);
        Fragment details = AppTestSupport.current(activity);
        assertTrue(details instanceof WebDetailsFragment);
        assertEquals(pkid, details.getArguments().getString("pkid"));
        // Only the end of the URL is compared, because the argument also holds the server part in
        // front of the path.
        assertTrue(details.getArguments().getString("url").endsWith(url));
        activity.onBackPressed();
        AppTestSupport.idleFor(1000);
    }

    private static String text(View root, int id) {
        // A missing id throws NullPointerException and a view that is not a TextView throws
        // ClassCastException, and either fails the test.
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
