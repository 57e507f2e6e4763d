package com.garvator.app.garvator.inter;

import com.garvator.app.garvator.fragment.BaseFragment;

/**
 * 由宿主Activity实现，记录当前显示的Fragment以便处理返回键
 */
public interface BackHandledInterface {
    void setSelectedFragment(BaseFragment selectedFragment);
}
