/*
 * Shows a country's immigration content as two swipeable pages: a type page and a hot-project
 * page. Each page is the main view of its own ImmigrationTypeAdapter, and both adapters get the
 * same pkid, one with index 0 and one with index 1. onCreate inflates the whole layout and builds
 * both adapters up front, so onCreateView only returns the prepared view. Tapping a header tab
 * moves the ViewPager, and the page-change callbacks slide an indicator line and recolor the two
 * tab labels. The line's width and its step per page are fixed in onViewCreated, once the display
 * width can be read.
 */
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvator.app.garvator.R;
import com.garvator.app.garvator.activity.WelcomeActivity;
import com.garvator.app.garvator.adapter.ImmigrationTypeAdapter;
import com.garvator.app.garvator.constant.Constant;
import com.nineoldandroids.view.ViewHelper;

import java.util.ArrayList;
import java.util.List;

public class CountryImmigrationFragment extends Fragment {
    private Context context;
    private View mainView;
    private ViewPager content_vp;
    private RelativeLayout type_rl,hotProject_rl;
    private TextView title_tv,type_tv,hotProject_tv;
    private View menuLine;
    private int screenWidth, offsetWidth = 0;//类型条的宽

    /**
     * Holds the two page adapters in tab order. ContentAdapter reads it by position, so index 0
     * must stay the type page and index 1 the hot-project page.
     */
    private List<ImmigrationTypeAdapter> adapterList;

    /**
     * The context is used for inflation and resources, and onAttach replaces it with the host
     * activity. onViewCreated casts it to WelcomeActivity, so callers must pass that activity.
     */
    public static CountryImmigrationFragment newInstance(Context c){
        CountryImmigrationFragment fragment = new CountryImmigrationFragment();
        fragment.context = c;
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // onAttach runs before onCreate, so inflation and resource lookups use the host activity
        // even when newInstance was given a different context.
        context = activity;
    }

    @Override
    public Animator onCreateAnimator(int transit, boolean enter, int nextAnim) {
        Animator animator;
        // When a transition animator resource is given, it is loaded and, once it ends, the shared
        // Constant.isLoadFinish flag flips from false to true. With no resource the default
        // animator is returned and the flag is left alone.
        if(nextAnim != 0){
            animator= AnimatorInflater.loadAnimator(context,nextAnim);
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {}
                @Override
                public void onAnimationEnd(Animator animation) {
                    Constant.isLoadFinish.compareAndSet(false, true);
                }
                @Override
                public void onAnimationCancel(Animator animation) {}
                @Override
                public void onAnimationRepeat(Animator animation) {}
            });
        }else
            animator=super.onCreateAnimator(transit, enter,  nextAnim);
        return animator;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The views are inflated here rather than in onCreateView, so every later call to
        // onCreateView returns this same tree.
        mainView = ViewGroup.inflate(context, R.layout.fragment_country_immigration, null);
        title_tv = (TextView) mainView.findViewById(R.id.country_immigration_title_tv);

        type_rl = (RelativeLayout) mainView.findViewById(R.id.country_immigration_type_rl);
        type_tv = (TextView) mainView.findViewById(R.id.country_immigration_type_tv);

        hotProject_rl = (RelativeLayout) mainView.findViewById(R.id.country_immigration_hot_project_rl);
        hotProject_tv = (TextView) mainView.findViewById(R.id.country_immigration_hot_project_tv);

        menuLine = mainView.findViewById(R.id.country_immigration_menu_line);
        content_vp = (ViewPager) mainView.findViewById(R.id.country_immigration_content_vp);

        // Without arguments, pkid stays empty and the title keeps its layout text. With arguments,
        // the title is the country name followed by a fixed suffix.
        String pkid = "";
        if(getArguments()!=null){
            pkid = getArguments().getString("pkid");
            title_tv.setText(getArguments().getString("country")+ "移民");
        }
        // The third argument selects the page content: 0 for the type page, 1 for the hot
        // projects. Both adapters also receive this fragment.
        ImmigrationTypeAdapter typeAdapter = new ImmigrationTypeAdapter(context,pkid,0,this);
        ImmigrationTypeAdapter hotProjectAdapter = new ImmigrationTypeAdapter(context,pkid,1,this);
        adapterList = new ArrayList<>();
        adapterList.add(typeAdapter);
        adapterList.add(hotProjectAdapter);
        // adapterList must be filled before the adapter is set, because getCount reads its size.
        content_vp.setAdapter(new ContentAdapter());
        bindListener();
    }

    /**
     * Pages are the adapters' own main views. instantiateItem attaches the view and returns it as
     * the page key, which is why isViewFromObject can compare by identity.
     */
    private class ContentAdapter extends PagerAdapter {
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            container.removeView(adapterList.get(position).getMainView());
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(adapterList.get(position).getMainView());
            return adapterList.get(position).getMainView();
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
        screenWidth = ((WelcomeActivity)context).getWindow().getWindowManager().getDefaultDisplay().getWidth();
        // 动态更新类型条
        ViewGroup.LayoutParams params = menuLine.getLayoutParams();
        // The width is split evenly between the two tabs, so the line covers one tab and moves by
        // the same amount per page. For example, a 1080-pixel display gives offsetWidth 540.
        offsetWidth = params.width = screenWidth / 2;
        menuLine.setLayoutParams(params);
    }

    private void bindListener() {
        type_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tab indices here must match the order of adapterList.
                content_vp.setCurrentItem(0);
            }
        });
        hotProject_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                content_vp.setCurrentItem(1);
            }
        });
        content_vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // pos is the last selected page, and onPageScrollStateChanged snaps the line back to
            // it.
            private int pos = 0;
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                // While dragging from page 0 toward page 1, position stays 0 and positionOffset
                // runs from 0 to 1. With offsetWidth 540, an offset of 0.5 puts the line at 270.
                // An offset of exactly 0 is skipped, because at rest on page 1 it would pull the
                // line back to 0.
                if (positionOffset != 0) {
                    ViewHelper.setTranslationX(menuLine,offsetWidth * positionOffset);
                }
            }

            @Override
            public void onPageSelected(int position) {
                // Page 1 places the line at one offsetWidth. The selected tab's label gets
                // text_color and the other label gets text_light_color.
                ViewHelper.setTranslationX(menuLine, offsetWidth * position);
                pos = position;
                if(position == 0){
                    type_tv.setTextColor(context.getResources().getColor(R.color.text_color));
                    hotProject_tv.setTextColor(context.getResources().getColor(R.color.text_light_color));
                }else{
                    type_tv.setTextColor(context.getResources().getColor(R.color.text_light_color));
                    hotProject_tv.setTextColor(context.getResources().getColor(R.color.text_color));
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // When settling and when idle, the line snaps to the last selected page so a
                // partial drag never leaves it between the tabs.
                if (state == ViewPager.SCROLL_STATE_SETTLING) {
                    ViewHelper.setTranslationX(menuLine, offsetWidth * pos);
                } else if (state == ViewPager.SCROLL_STATE_IDLE) {
                    ViewHelper.setTranslationX(menuLine, offsetWidth * pos);
                }
            }
        });
    }
}
