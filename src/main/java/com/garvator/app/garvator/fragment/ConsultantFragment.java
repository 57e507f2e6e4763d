package com.garvator.app.garvator.fragment;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.garvator.app.garvator.R;
import com.garvator.app.garvator.adapter.ConsultantAdapter;
import com.garvator.app.garvator.constant.Constant;

/**
 * 项目的咨询顾问（pkid - 项目的pkid）
 */
public class ConsultantFragment extends Fragment {
    protected Context context;
    private LinearLayout back_ll;
    private ListView consultant_lv;

    public static ConsultantFragment newInstance(Context ctx) {
        ConsultantFragment fragment = new ConsultantFragment();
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
        consultant_lv = (ListView) view.findViewById(R.id.consultant_lv);
        consultant_lv.setAdapter(createAdapter(view));

        back_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 返回
                getFragmentManager().popBackStack();
            }
        });
    }

    /** 项目的顾问；顾问详情换成一个顾问 */
    protected ConsultantAdapter createAdapter(View view) {
        return new ConsultantAdapter(context, "pid", getArguments().getString("pkid"));
    }
}
