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
import android.widget.TextView;

import com.garvator.app.garvator.R;
import com.garvator.app.garvator.constant.Constant;

/*@description(确认订单界面：显示提交成功的订单号)*/
public class MakeSureOrderFragment extends Fragment {
    private Context context;

    public static MakeSureOrderFragment newInstance(Context context) {
        MakeSureOrderFragment fragment = new MakeSureOrderFragment();
        fragment.context = context;
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = activity;
    }

    @Override
    public Animator onCreateAnimator(int transit, boolean enter, int nextAnim) {
        if (nextAnim != 0) {
            Animator animator = AnimatorInflater.loadAnimator(context, nextAnim);
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    Constant.isLoadFinish.compareAndSet(false, true);
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
            return animator;
        }
        return super.onCreateAnimator(transit, enter, nextAnim);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_make_sure_order, container, false);
        LinearLayout back_ll = (LinearLayout) view.findViewById(R.id.make_sure_order_back_ll);
        TextView orderId_tv = (TextView) view.findViewById(R.id.make_sure_order_orderid_tv);
        orderId_tv.setText(getArguments().getString("orderid"));
        back_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack();
            }
        });
        return view;
    }
}
