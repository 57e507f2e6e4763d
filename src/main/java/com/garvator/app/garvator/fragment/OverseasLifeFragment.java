package com.garvator.app.garvator.fragment;

import android.app.Fragment;

/**
 * 海外生活（代码中只用其类名作为返回栈的名称）
 */
public class OverseasLifeFragment extends Fragment {
}
