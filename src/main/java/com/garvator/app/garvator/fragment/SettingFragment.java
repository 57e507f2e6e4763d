/*
 * A settings screen with back, clear-image-cache, about and logout actions. onViewCreated finds
 * the views and hides logout when no token is stored, then calls bindListener, which needs those
 * views already found. Logout clears the stored user and token, logs out of the BuLuo SDK, reports
 * RESULT_OK to the target fragment and pops back. The about action clears the shared
 * Constant.isLoadFinish flag before its transition, and the animator listener sets it again when a
 * custom transition ends.
 */
package com.garvator.app.garvator.fragment;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvator.app.garvator.R;
import com.garvator.app.garvator.constant.Constant;
import com.garvator.app.garvator.util.SharedPrefsUtil;
import com.norlavex.buluosdk.BuLuo;
import com.nostra13.universalimageloader.core.ImageLoader;

/*@description(设置界面)*/
public class SettingFragment extends Fragment {

    /**
     * Set by newInstance and replaced by the host activity in onAttach.
     */
    private Context context;

    //返回按钮
    private LinearLayout back_ll;
    //清除缓存
    private RelativeLayout clearCache_rl;
    //关于我们
    private RelativeLayout about_rl;
    //版本信息
    private RelativeLayout version_rl;
    //退出登录按钮
    private TextView logout_tv;

    /**
     * Use this instead of the constructor so the context is set before onCreateAnimator and
     * onViewCreated read it.
     */
    public static SettingFragment newInstance(Context ct) {
        SettingFragment fragment = new SettingFragment();
        fragment.context = ct;
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = activity;
    }

    public SettingFragment() {
    }

    /*@description(切换页面时产生的animator动画)*/
    @Override
    public Animator onCreateAnimator(int transit, boolean enter, int nextAnim) {
        Animator animator;
        // A zero nextAnim means no custom animation, so the default is used and no listener sets
        // the load flag.
        if (nextAnim != 0) {
            animator = AnimatorInflater.loadAnimator(context, nextAnim);
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Only moves the flag from false to true; a flag that is already true is left
                    // alone.
                    Constant.isLoadFinish.compareAndSet(false, true);

                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        } else {
            return super.onCreateAnimator(transit, enter, nextAnim);
        }

        return animator;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_setting, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        back_ll = (LinearLayout) view.findViewById(R.id.setting_back_ll);
        clearCache_rl = (RelativeLayout) view.findViewById(R.id.setting_clear_cache_rl);
        about_rl = (RelativeLayout) view.findViewById(R.id.setting_about_rl);
        version_rl = (RelativeLayout) view.findViewById(R.id.setting_version_rl);
        logout_tv = (TextView) view.findViewById(R.id.setting_logoug_tv);
        // Logout is hidden when the stored token is empty or absent, since "" is the default.
        if (TextUtils.isEmpty(SharedPrefsUtil.getStringValue(context, "token", ""))) {
            logout_tv.setVisibility(View.GONE);
        }
        bindListener();
    }

    /*@description(初始化事件)*/
    private void bindListener() {
        back_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack();
            }
        });
        clearCache_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears both the disk and memory caches of the shared ImageLoader, so images load
                // from the network again the next time they are shown.
                ImageLoader.getInstance().clearDiskCache();
                ImageLoader.getInstance().clearMemoryCache();
            }
        });
        about_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cleared before the transition; the incoming fragment's animator listener is
                // expected to set it when its slide ends.
                Constant.isLoadFinish.compareAndSet(true, false);

                AboutFragment fragment = AboutFragment.newInstance(context);
                FragmentTransaction tran = getFragmentManager()
                        .beginTransaction();
                tran.setCustomAnimations(R.animator.slide_right_to_left_in, R.animator
                                .slide_right_to_left_out, R.animator.slide_left_to_right_in,
                        R.animator.slide_left_to_right_out);
                tran.replace(R.id.welcome_fl, fragment).addToBackStack
                        (LittleClassroomFragment.class.getSimpleName()).commit();
            }
        });
        logout_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // User and token are cleared before the target is told, so when its
                // onActivityResult runs the stored preferences already read as logged out.
                SharedPrefsUtil.putObject(context, "user", null);
                SharedPrefsUtil.putStringValue(context, "token", "");
                BuLuo.userLogout(context);
                // Requires that whoever opened this screen called setTargetFragment; the target
                // gets the request code given then, RESULT_OK and an empty Intent.
                getTargetFragment().onActivityResult(getTargetRequestCode(), Activity
                        .RESULT_OK, new Intent());
                // Popping after notifying the target returns to the previous screen with the
                // logout already reported.
                getFragmentManager().popBackStack();
            }
        });
    }


}
