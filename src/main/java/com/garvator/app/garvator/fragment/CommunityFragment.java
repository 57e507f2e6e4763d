/*
 * Community tab that opens the community web page in a WebView as the logged-in member through
 * BuLuo.openCommunity. The view is inflated first, and then openCommunity runs with the progress
 * bar and WebView already found. Load progress drives the bar, and access errors show as toasts.
 * As a tab page, it lets the host handle back with a double press to exit.
 */
package com.garvator.app.garvator.fragment;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.volley.util.NetWorkUtil;
import com.garvator.app.garvator.R;
import com.garvator.app.garvator.constant.Constant;
import com.garvator.app.garvator.entity.Member;
import com.garvator.app.garvator.util.SharedPrefsUtil;
import com.norlavex.buluosdk.AccessListener;
import com.norlavex.buluosdk.BuLuo;
import com.norlavex.buluosdk.OpenUser;
import com.norlavex.buluosdk.WebViewOperateCallback;
import com.norlavex.buluosdk.exception.AbsException;

/*@description(社区：已登录会员通过部落SDK打开社区网页)*/
public class CommunityFragment extends BaseFragment {

    /**
     * Set by newInstance and then replaced by the Activity in onAttach, before any animator or
     * view is created.
     */
    private Context context;

    //加载进度
    private ProgressBar progress_pb;
    //社区网页
    private WebView community_wv;

    public static CommunityFragment newInstance(Context ct) {
        CommunityFragment fragment = new CommunityFragment();
        fragment.context = ct;
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = activity;
    }

    public CommunityFragment() {
    }

    /*@description(切换页面时产生的animator动画)*/
    @Override
    public Animator onCreateAnimator(int transit, boolean enter, int nextAnim) {
        // With no custom animation, the base result is returned and the listener is skipped, so
        // isLoadFinish is not touched.
        if (nextAnim == 0) {
            return super.onCreateAnimator(transit, enter, nextAnim);
        }
        Animator animator = AnimatorInflater.loadAnimator(context, nextAnim);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Sets the flag to true once a pushed-page animation ends; a value that is already
                // true is left alone.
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

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_community, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        progress_pb = (ProgressBar) view.findViewById(R.id.community_pb);
        community_wv = (WebView) view.findViewById(R.id.community_wv);
        // Runs after both views are found, because openCommunity and its progress callback use
        // them.
        openCommunity();
    }

    /*@description(以当前会员进入社区)*/
    private void openCommunity() {
        // When offline, the WebView stays blank and the community is not reopened until the view
        // is created again.
        if (!NetWorkUtil.isNetWorkConnected(context)) {
            Toast.makeText(context, "无网络连接！", Toast.LENGTH_SHORT).show();
            return;
        }
        // Relies on a Member saved under "user" at login; the result is cast straight to Member.
        Member member = (Member) SharedPrefsUtil.getObject(context, "user");
        // The member's pkid as a string and their nickname form the community identity.
        OpenUser user = new OpenUser(String.valueOf(member.getPkid()), member.getNickName());
        BuLuo.openCommunity(getActivity(), community_wv, user, new AccessListener() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onFailure(AbsException e) {
                // Shows the SDK's own failure message.
                Toast.makeText(context, e.message, Toast.LENGTH_SHORT).show();
            }
        }, new WebViewOperateCallback() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progress_pb.setProgress(newProgress);
                // A value below 100 keeps the bar visible; 100 hides it. For example, 40 shows the
                // bar at 40 percent.
                progress_pb.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
            }
        });
    }

    @Override
    public boolean onBackPressed() {
        // Returning true lets the host treat back presses on this tab as press twice to exit.
        return true;
    }
}
