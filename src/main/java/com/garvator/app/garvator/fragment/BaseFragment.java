/*
 * Base class for the bottom tab pages. On every start, a page registers itself with the host for
 * back handling, shows the bottom menu and clears isEnterNext. The host Activity must implement
 * BackHandledInterface and be a WelcomeActivity, because both casts run on start.
 */
package com.garvator.app.garvator.fragment;

import android.app.Fragment;
import android.view.View;

import com.garvator.app.garvator.activity.WelcomeActivity;
import com.garvator.app.garvator.constant.Constant;
import com.garvator.app.garvator.inter.BackHandledInterface;

/**
 * 底部菜单各标签页的基类：显示时登记为当前页，并重新显示底部菜单
 */
public abstract class BaseFragment extends Fragment {

    /**
     * @return true 时由宿主按两次退出处理返回键
     */
    public abstract boolean onBackPressed();

    @Override
    public void onStart() {
        super.onStart();
        ((BackHandledInterface) getActivity()).setSelectedFragment(this);
        ((WelcomeActivity) getActivity()).hideShowBottomMenu(View.VISIBLE);
        // Covers returning to a tab after a pushed page is popped, since the tab page starts
        // again.
        Constant.isEnterNext.set(false);
    }
}
