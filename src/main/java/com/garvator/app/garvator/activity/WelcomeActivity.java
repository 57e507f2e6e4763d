/*
 * Runs the app's main screen, which shows one of five tab fragments in the welcome_fl container,
 * chosen from a bottom menu whose icons switch between on and off drawables. onCreate inflates the
 * layout, builds all five fragments, sends first-time users to GuideActivity and places the time
 * zone fragment on a fresh start. Clicks and back presses share the static flags
 * Constant.isEnterNext and Constant.isLoadFinish with other code: isEnterNext marks a pushed
 * screen such as login, and the back stack is cleared before the next tab switch. Back presses
 * either pop that stack or ask the registered fragment, which may lead to a press-twice-to-exit
 * timer driven by a Handler.
 */
package com.garvator.app.garvator.activity;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.garvator.app.garvator.R;
import com.garvator.app.garvator.constant.Constant;
import com.garvator.app.garvator.fragment.BaseFragment;
import com.garvator.app.garvator.fragment.CommunityFragment;
import com.garvator.app.garvator.fragment.ConsultingFragment;
import com.garvator.app.garvator.fragment.LittleClassroomFragment;
import com.garvator.app.garvator.fragment.LoginFragment;
import com.garvator.app.garvator.fragment.MineFragment;
import com.garvator.app.garvator.fragment.NewTimeZoneFragment;
import com.garvator.app.garvator.inter.BackHandledInterface;
import com.garvator.app.garvator.util.SharedPrefsUtil;

/**
 * 首页
 */
public class WelcomeActivity extends BaseActivity implements BackHandledInterface {
    /**
     * Holds the activity itself and is passed to the fragment factories, the preference helper and
     * the toasts.
     */
    private Context context;
    //Fragment
    private NewTimeZoneFragment newTimeZoneFragment;
    /**
     * Each tab fragment is built once per onCreate, and that same instance is reused on every
     * switch to its tab.
     */
    private CommunityFragment communityFragment;
    private ConsultingFragment consultingFragment;
    private LittleClassroomFragment littleClassroomFragment;
    private MineFragment mineFragment;
    //底部菜单栏
    private LinearLayout bottomMenu_ll;
    /**
     * Click targets of the bottom menu; all five share clickListener.
     */
    private LinearLayout home_ll, custom_ll, consulting_ll, smallClass_ll, mine_ll;
    /**
     * Tab icons whose backgrounds are swapped so that only the selected tab shows its on drawable.
     */
    private ImageView home_iv, custom_iv, consulting_iv, smallClass_iv, mine_iv;
    //选中底部的标签
    private int selectIndex = 0;
    //退出
    private boolean isExit = false;
    /**
     * The fragment last reported through setSelectedFragment; onBackPressed asks it whether the
     * back press should lead to exit().
     */
    private BaseFragment baseFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_welcome);

        // initView runs after setContentView because findViewById only finds views in the layout
        // that has already been inflated.
        initView();
        newTimeZoneFragment = NewTimeZoneFragment.newInstance(context);
        communityFragment = CommunityFragment.newInstance(context);
        consultingFragment = ConsultingFragment.newInstance(context);
        littleClassroomFragment = LittleClassroomFragment.newInstance(context);
        mineFragment = MineFragment.newInstance(context);

        // The "guide" flag is set to true the first time, and GuideActivity is started only then.
        if (!SharedPrefsUtil.getBooleanValue(context, "guide", false)) {
            // The flag is written before the guide starts, so later launches skip the guide
            // however it is left; the guide opens on top while this activity finishes its setup
            // underneath.
            SharedPrefsUtil.putBooleanValue(context, "guide", true);
            Intent intent = new Intent(context, GuideActivity.class);
            startActivity(intent);
        }

        // When savedInstanceState is non-null, the FragmentManager restores the fragment that was
        // shown, so the home fragment is only placed on a fresh start.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().replace(R.id.welcome_fl, newTimeZoneFragment).commit();
        }
    }

    /**
     * 菜单点击事件
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // One transaction is begun per click; it is committed only by branches that actually
            // switch tabs, and is otherwise dropped.
            FragmentTransaction tran = getFragmentManager().beginTransaction();
            switch (v.getId()) {
                // Every tab follows the same pattern: if a pushed screen is open (isEnterNext),
                // the whole back stack is cleared and the flag reset; the fragment is swapped only
                // when selectIndex differs, so tapping the selected tab changes nothing beyond
                // clearing the stack.
                case R.id.home_ll:
                    if (Constant.isEnterNext.get()) {
                        // A null name with POP_BACK_STACK_INCLUSIVE pops every entry, and doing it
                        // immediately removes a pushed login screen before the replace below runs.
                        getFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                        Constant.isEnterNext.compareAndSet(true, false);
                        if (selectIndex != 0) {
                            selectIndex = 0;
                            custom_iv.setBackgroundResource(R.drawable.custom_off);
                            consulting_iv.setBackgroundResource(R.drawable.consulting_off);
                            smallClass_iv.setBackgroundResource(R.drawable.small_class_off);
                            mine_iv.setBackgroundResource(R.drawable.mine_off);
                            home_iv.setBackgroundResource(R.drawable.home_on);
                            tran.replace(R.id.welcome_fl, newTimeZoneFragment).commit();
                        }
                    } else {
                        if (selectIndex != 0) {
                            selectIndex = 0;
                            custom_iv.setBackgroundResource(R.drawable.custom_off);
                            consulting_iv.setBackgroundResource(R.drawable.consulting_off);
                            smallClass_iv.setBackgroundResource(R.drawable.small_class_off);
                            mine_iv.setBackgroundResource(R.drawable.mine_off);
                            home_iv.setBackgroundResource(R.drawable.home_on);
                            tran.replace(R.id.welcome_fl, newTimeZoneFragment).commit();
                        }
                    }
                    break;

                case R.id.custom_ll:
                    // No stored "user" object means no one is logged in. The login screen is then
                    // pushed instead of the community tab, with isEnterNext set and isLoadFinish
                    // cleared, while selectIndex and the icons stay as they were.
                    if (SharedPrefsUtil.getObject(context, "user") == null) {
                        Toast.makeText(context, "请先登录！", Toast.LENGTH_SHORT).show();
                        Constant.isLoadFinish.compareAndSet(true, false);
                        Constant.isEnterNext.compareAndSet(false, true);
                        LoginFragment loginFragment = LoginFragment.newInstance(context);
                        // The first two animators play when login slides in, the last two when its
                        // back stack entry is popped.
                        tran.setCustomAnimations(R.animator.slide_right_to_left_in,
                                R.animator.slide_right_to_left_out,
                                R.animator.slide_left_to_right_in,
                                R.animator.slide_left_to_right_out);
                        // Adding to the back stack lets a back press return to the tab shown
                        // before login; the entry name is not used for lookup, since clearing uses
                        // a null name.
                        tran.replace(R.id.welcome_fl, loginFragment).addToBackStack(WelcomeActivity.class.getSimpleName()).commit();
                    } else {
                        // Logged-in path, identical to the other tabs, with community at index 1.
                        if (Constant.isEnterNext.get()) {
                            getFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                            Constant.isEnterNext.compareAndSet(true, false);
                            if (selectIndex != 1) {
                                selectIndex = 1;
                                custom_iv.setBackgroundResource(R.drawable.custom_on);
                                consulting_iv.setBackgroundResource(R.drawable.consulting_off);
                                smallClass_iv.setBackgroundResource(R.drawable.small_class_off);
                                mine_iv.setBackgroundResource(R.drawable.mine_off);
                                home_iv.setBackgroundResource(R.drawable.home_off);
                                tran.replace(R.id.welcome_fl, communityFragment).commit();
                            }
                        } else {
                            if (selectIndex != 1) {
                                home_iv.setBackgroundResource(R.drawable.home_off);
                                consulting_iv.setBackgroundResource(R.drawable.consulting_off);
                                smallClass_iv.setBackgroundResource(R.drawable.small_class_off);
                                mine_iv.setBackgroundResource(R.drawable.mine_off);
                                custom_iv.setBackgroundResource(R.drawable.custom_on);
                                selectIndex = 1;
                                tran.replace(R.id.welcome_fl, communityFragment).commit();
                            }
                        }
                    }
                    break;

                // Consulting tab uses index 2.
                case R.id.consulting_ll:
                    if (Constant.isEnterNext.get()) {
                        getFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                        Constant.isEnterNext.compareAndSet(true, false);
                        if (selectIndex != 2) {
                            selectIndex = 2;
                            home_iv.setBackgroundResource(R.drawable.home_off);
                            custom_iv.setBackgroundResource(R.drawable.custom_off);
                            smallClass_iv.setBackgroundResource(R.drawable.small_class_off);
                            mine_iv.setBackgroundResource(R.drawable.mine_off);
                            consulting_iv.setBackgroundResource(R.drawable.consulting_on);
                            tran.replace(R.id.welcome_fl, consultingFragment).commit();
                        }
                    } else {
                        if (selectIndex != 2) {
                            home_iv.setBackgroundResource(R.drawable.home_off);
                            custom_iv.setBackgroundResource(R.drawable.custom_off);
                            smallClass_iv.setBackgroundResource(R.drawable.small_class_off);
                            mine_iv.setBackgroundResource(R.drawable.mine_off);
                            consulting_iv.setBackgroundResource(R.drawable.consulting_on);
                            selectIndex = 2;
                            tran.replace(R.id.welcome_fl, consultingFragment).commit();
                        }
                    }
                    break;

                // Small class tab uses index 3.
                case R.id.small_class_ll:
                    if (Constant.isEnterNext.get()) {
                        getFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                        Constant.isEnterNext.compareAndSet(true, false);
                        if (selectIndex != 3) {
                            selectIndex = 3;
                            home_iv.setBackgroundResource(R.drawable.home_off);
                            custom_iv.setBackgroundResource(R.drawable.custom_off);
                            consulting_iv.setBackgroundResource(R.drawable.consulting_off);
                            mine_iv.setBackgroundResource(R.drawable.mine_off);
                            smallClass_iv.setBackgroundResource(R.drawable.small_class_on);
                            tran.replace(R.id.welcome_fl, littleClassroomFragment).commit();
                        }
                    } else {
                        if (selectIndex != 3) {
                            home_iv.setBackgroundResource(R.drawable.home_off);
                            custom_iv.setBackgroundResource(R.drawable.custom_off);
                            consulting_iv.setBackgroundResource(R.drawable.consulting_off);
                            mine_iv.setBackgroundResource(R.drawable.mine_off);
                            smallClass_iv.setBackgroundResource(R.drawable.small_class_on);
                            selectIndex = 3;
                            tran.replace(R.id.welcome_fl, littleClassroomFragment).commit();
                        }
                    }
                    break;

                // Mine tab uses index 4; e.g. with consulting selected (2), a tap sets index 4,
                // turns the other icons off and shows mineFragment.
                case R.id.mine_ll:
                    if (Constant.isEnterNext.get()) {
                        getFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                        Constant.isEnterNext.compareAndSet(true, false);
                        if (selectIndex != 4) {
                            selectIndex = 4;
                            home_iv.setBackgroundResource(R.drawable.home_off);
                            custom_iv.setBackgroundResource(R.drawable.custom_off);
                            consulting_iv.setBackgroundResource(R.drawable.consulting_off);
                            smallClass_iv.setBackgroundResource(R.drawable.small_class_off);
                            mine_iv.setBackgroundResource(R.drawable.mine_on);
                            // switchContent begins its own transaction, so tran is left
                            // uncommitted on this path.
                            switchContent(mineFragment);
                        }
                    } else {
                        if (selectIndex != 4) {
                            home_iv.setBackgroundResource(R.drawable.home_off);
                            custom_iv.setBackgroundResource(R.drawable.custom_off);
                            consulting_iv.setBackgroundResource(R.drawable.consulting_off);
                            smallClass_iv.setBackgroundResource(R.drawable.small_class_off);
                            mine_iv.setBackgroundResource(R.drawable.mine_on);
                            selectIndex = 4;
                            tran.replace(R.id.welcome_fl, mineFragment).commit();
                        }
                    }
                    break;

                default:
                    break;

            }
        }
    };

    /**
     * Binds the bottom menu views by id; it must run before any click or hideShowBottomMenu call,
     * since those use these fields.
     */
    private void initView() {
        bottomMenu_ll = (LinearLayout) findViewById(R.id.welcome_bottom_menu_ll);
        home_ll = (LinearLayout) findViewById(R.id.home_ll);
        home_iv = (ImageView) findViewById(R.id.home_iv);
        custom_ll = (LinearLayout) findViewById(R.id.custom_ll);
        custom_iv = (ImageView) findViewById(R.id.custom_iv);
        consulting_ll = (LinearLayout) findViewById(R.id.consulting_ll);
        consulting_iv = (ImageView) findViewById(R.id.consulting_iv);
        smallClass_ll = (LinearLayout) findViewById(R.id.small_class_ll);
        smallClass_iv = (ImageView) findViewById(R.id.small_class_iv);
        mine_ll = (LinearLayout) findViewById(R.id.mine_ll);
        mine_iv = (ImageView) findViewById(R.id.mine_iv);

        // A single listener serves all five tabs and tells them apart by view id.
        home_ll.setOnClickListener(clickListener);
        custom_ll.setOnClickListener(clickListener);
        consulting_ll.setOnClickListener(clickListener);
        smallClass_ll.setOnClickListener(clickListener);
        mine_ll.setOnClickListener(clickListener);
    }

    /**
     * Replaces the shown fragment without a back stack entry or animation, so back cannot return
     * to the previous content.
     */
    public void switchContent(Fragment to) {
        getFragmentManager().beginTransaction().replace(R.id.welcome_fl, to).commit();
    }

    /**
     * 隐藏、显示底部菜单栏
     */
    public void hideShowBottomMenu(int hideShow) {
        // hideShow is passed straight to setVisibility, so it is expected to be View.VISIBLE,
        // View.INVISIBLE or View.GONE.
        bottomMenu_ll.setVisibility(hideShow);
    }

    @Override
    public void setSelectedFragment(BaseFragment selectedFragment) {
        // Fragments call this through BackHandledInterface to register themselves as the receiver
        // of back presses.
        this.baseFragment = selectedFragment;
    }

    @Override
    public void onBackPressed() {

        // A pushed screen whose loading has finished is popped one entry at a time. Otherwise the
        // registered fragment decides: true starts or completes the exit sequence, and false means
        // the fragment handled the press itself.
        if (Constant.isEnterNext.get() && Constant.isLoadFinish.get()) {
            this.getFragmentManager().popBackStack();
        } else if (baseFragment.onBackPressed()) {
            exit();
        }
    }


    /**
     * 按两次退出应用程序
     */
    private void exit() {
        // First press: isExit is set and message 1 is posted to arrive after 2000 ms. E.g. a press
        // at 0 ms shows the toast, a press at 1500 ms exits, and a press at 2500 ms finds isExit
        // already cleared and starts over.
        if (!isExit) {
            isExit = true;
            Toast.makeText(context, "再按一次退出应用！", Toast.LENGTH_SHORT).show();

            handler.sendEmptyMessageDelayed(1, 2000);
        } else {
            // An ACTION_MAIN intent with CATEGORY_HOME brings the home screen to the front before
            // System.exit(0) ends the process.
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            context.startActivity(intent);
            System.exit(0);
        }
    }


    /**
     * Created as a field during construction on the main thread, so it handles messages on the
     * main looper; what 1 clears isExit to close the two-second window, and other codes are
     * ignored.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    isExit = false;
                    break;

                default:
                    break;
            }
        }

    };
}
