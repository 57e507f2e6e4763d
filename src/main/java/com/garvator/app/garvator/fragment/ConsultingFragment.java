package com.garvator.app.garvator.fragment;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garvator.app.garvator.R;
import com.garvator.app.garvator.adapter.ConsultantAdapter;
import com.garvator.app.garvator.constant.Constant;

/**
 * 咨询标签页：全部咨询顾问
 */
public class ConsultingFragment extends BaseFragment {
    private Context context;
    private LinearLayout back_ll;
    private TextView title_tv;
    private ListView consultant_lv;

    public static ConsultingFragment newInstance(Context ctx) {
        ConsultingFragment fragment = new ConsultingFragment();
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
        return inflater.inflate(R.layout.fragment_consultant, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        back_ll = (LinearLayout) view.findViewById(R.id.consultant_back_ll);
        title_tv = (TextView) view.findViewById(R.id.consultant_title_tv);
        consultant_lv = (ListView) view.findViewById(R.id.consultant_lv);
        // 标签页没有返回按钮
        back_ll.setVisibility(View.GONE);
        title_tv.setText("咨询");
        consultant_lv.setAdapter(new ConsultantAdapter(context, null, ""));
    }

    @Override
    public boolean onBackPressed() {
        return true;
    }
}
