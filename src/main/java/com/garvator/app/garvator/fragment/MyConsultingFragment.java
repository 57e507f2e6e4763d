package com.garvator.app.garvator.fragment;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvator.app.garvator.R;
import com.garvator.app.garvator.activity.WelcomeActivity;
import com.garvator.app.garvator.adapter.MyConsultingContentAdapter;
import com.garvator.app.garvator.constant.Constant;
import com.nineoldandroids.view.ViewHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的咨询：我的咨询（wdzx）、我的客户（wdkh）两页
 */
public class MyConsultingFragment extends Fragment {
    private Context context;
    private View mainView;
    private LinearLayout back_ll;
    private ViewPager content_vp;
    private RelativeLayout consulting_rl, customer_rl;
    private TextView consulting_tv, customer_tv;
    private View menuLine;
    private int offsetWidth = 0;// 类型条的宽

    private List<MyConsultingContentAdapter> adapterList;

    public static MyConsultingFragment newInstance(Context ctx) {
        MyConsultingFragment fragment = new MyConsultingFragment();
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
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mainView = ViewGroup.inflate(context, R.layout.fragment_my_consulting, null);
        back_ll = (LinearLayout) mainView.findViewById(R.id.my_consulting_back_ll);
        consulting_rl = (RelativeLayout) mainView.findViewById(R.id.my_consulting_consulting_rl);
        consulting_tv = (TextView) mainView.findViewById(R.id.my_consulting_consulting_tv);
        customer_rl = (RelativeLayout) mainView.findViewById(R.id.my_consulting_customer_rl);
        customer_tv = (TextView) mainView.findViewById(R.id.my_consulting_customer_tv);
        menuLine = mainView.findViewById(R.id.my_consulting_menu_line);
        content_vp = (ViewPager) mainView.findViewById(R.id.my_consulting_content_vp);

        // 0 - 我的咨询 ; 1 - 我的客户
        adapterList = new ArrayList<>();
        adapterList.add(new MyConsultingContentAdapter(context, "wdzx"));
        adapterList.add(new MyConsultingContentAdapter(context, "wdkh"));
        content_vp.setAdapter(new ContentAdapter());
        bindListener();
    }

    private class ContentAdapter extends PagerAdapter {
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(adapterList.get(position).getContentView());
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(adapterList.get(position).getContentView());
            return adapterList.get(position).getContentView();
        }

        @Override
        public int getCount() {
            return adapterList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return mainView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        int screenWidth = ((WelcomeActivity) context).getWindow().getWindowManager().getDefaultDisplay().getWidth();
        // 动态更新类型条
        ViewGroup.LayoutParams params = menuLine.getLayoutParams();
        offsetWidth = params.width = screenWidth / 2;
        menuLine.setLayoutParams(params);
    }

    private void bindListener() {
        back_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 返回
                getFragmentManager().popBackStack();
            }
        });
        consulting_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                content_vp.setCurrentItem(0);
            }
        });
        customer_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                content_vp.setCurrentItem(1);
            }
        });
        content_vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                ViewHelper.setTranslationX(menuLine, offsetWidth * (position + positionOffset));
            }

            @Override
            public void onPageSelected(int position) {
                ViewHelper.setTranslationX(menuLine, offsetWidth * position);
                consulting_tv.setTextColor(context.getResources().getColor(position == 0 ? R.color.text_color : R.color.text_light_color));
                customer_tv.setTextColor(context.getResources().getColor(position == 1 ? R.color.text_color : R.color.text_light_color));
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }
}
