package com.garvator.app.garvator.fragment;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvator.app.garvator.R;
import com.garvator.app.garvator.constant.Constant;
import com.garvator.app.garvator.entity.Member;
import com.garvator.app.garvator.util.NetworkPicUtil;
import com.garvator.app.garvator.util.SharedPrefsUtil;
import com.garvator.app.garvator.widget.RoundImageView;

/**
 * 我的
 */
public class MineFragment extends BaseFragment {
    private Context context;
    private RoundImageView portrait_iv;
    private TextView name_tv;
    private TextView login_tv;
    private RelativeLayout myConsulting_rl;
    private RelativeLayout watchHistory_rl;
    private RelativeLayout setting_rl;

    private NetworkPicUtil picUtil = new NetworkPicUtil(0);

    public static MineFragment newInstance(Context ctx) {
        MineFragment fragment = new MineFragment();
        fragment.context = ctx;
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = activity;
    }

    @Override
    public Animator onCreateAnimator(int transit, boolean enter, int nextAnim) {
        Animator anim;
        if (nextAnim != 0) {
            anim = AnimatorInflater.loadAnimator(context, nextAnim);
            anim.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    // 动画加载完成
                    Constant.isLoadFinish.compareAndSet(false, true);
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                }

                @Override
                public void onAnimationRepeat(Animator animator) {
                }
            });
        } else {
            anim = super.onCreateAnimator(transit, enter, nextAnim);
        }
        return anim;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_mine, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        portrait_iv = (RoundImageView) view.findViewById(R.id.mine_portrait_iv);
        name_tv = (TextView) view.findViewById(R.id.mine_name_tv);
        login_tv = (TextView) view.findViewById(R.id.mine_login_tv);
        myConsulting_rl = (RelativeLayout) view.findViewById(R.id.mine_my_consulting_rl);
        watchHistory_rl = (RelativeLayout) view.findViewById(R.id.mine_watch_history_rl);
        setting_rl = (RelativeLayout) view.findViewById(R.id.mine_setting_rl);

        refresh();
        bindListener();
    }

    /**
     * 显示用户信息（未登录时显示登录）
     */
    private void refresh() {
        Member member = (Member) SharedPrefsUtil.getObject(context, "user");
        if (member == null) {
            name_tv.setVisibility(View.GONE);
            login_tv.setVisibility(View.VISIBLE);
            portrait_iv.setImageDrawable(null);
        } else {
            name_tv.setVisibility(View.VISIBLE);
            login_tv.setVisibility(View.GONE);
            name_tv.setText(member.getNickName());
            picUtil.downloadPic(member.getPic(), portrait_iv);
        }
    }

    private void bindListener() {
        login_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 登录
                LoginFragment loginFragment = LoginFragment.newInstance(context);
                loginFragment.setTargetFragment(MineFragment.this, 1);
                push(loginFragment);
            }
        });

        myConsulting_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 我的咨询
                push(MyConsultingFragment.newInstance(context));
            }
        });

        watchHistory_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 观看历史
                push(WatchHistoryFragment.newInstance(context));
            }
        });

        setting_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 设置（退出登录后返回本页面刷新）
                SettingFragment settingFragment = SettingFragment.newInstance(context);
                settingFragment.setTargetFragment(MineFragment.this, 2);
                push(settingFragment);
            }
        });
    }

    /**
     * 进入下一页面
     */
    private void push(Fragment fragment) {
        Constant.isEnterNext.compareAndSet(false, true);
        // 动画加载未完成
        Constant.isLoadFinish.compareAndSet(true, false);
        FragmentTransaction tran = getFragmentManager().beginTransaction();
        tran.setCustomAnimations(R.animator.slide_right_to_left_in, R.animator.slide_right_to_left_out,
                R.animator.slide_left_to_right_in, R.animator.slide_left_to_right_out);
        tran.replace(R.id.welcome_fl, fragment).addToBackStack(MineFragment.class.getSimpleName()).commit();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 登录（1）、退出登录（2）后刷新
        if (resultCode == Activity.RESULT_OK) {
            refresh();
        }
    }

    @Override
    public boolean onBackPressed() {
        return true;
    }
}
