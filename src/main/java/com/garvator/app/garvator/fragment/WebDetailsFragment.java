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
import android.webkit.WebView;

import com.garvator.app.garvator.R;
import com.garvator.app.garvator.constant.Constant;
import com.garvator.app.garvator.util.APIUtils;
import com.garvator.app.garvator.util.WebViewUtils;

/**
 * 网页详情（项目、房产）：isShow时底部显示关注栏
 */
public class WebDetailsFragment extends Fragment {
    private Context context;
    private WebView content_wv;
    private String pkid;// 新闻/产品id
    private String type;// 关注类型

    public static WebDetailsFragment newInstance(Context ctx) {
        WebDetailsFragment fragment = new WebDetailsFragment();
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
        if (nextAnim != 0) {
            Animator animator = AnimatorInflater.loadAnimator(context, nextAnim);
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    Constant.isLoadFinish.compareAndSet(false, true);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            return animator;
        }
        return super.onCreateAnimator(transit, enter, nextAnim);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_web_details, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle bundle = getArguments();
        pkid = bundle.getString("pkid");
        type = bundle.getString("type");

        view.findViewById(R.id.web_details_back_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack();
            }
        });

        content_wv = (WebView) view.findViewById(R.id.web_details_content_wv);
        WebViewUtils.setWebView(context, content_wv);
        content_wv.loadUrl(bundle.getString("url"));

        // 关注栏
        View focus_ll = view.findViewById(R.id.web_details_focus_ll);
        focus_ll.setVisibility(bundle.getBoolean("isShow") ? View.VISIBLE : View.GONE);
        focus_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                APIUtils.addFocus(context, pkid, type, WebDetailsFragment.this);
            }
        });
    }
}
