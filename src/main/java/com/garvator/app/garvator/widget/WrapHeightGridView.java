/*
 * A GridView that measures itself tall enough for all its rows, so it can sit inside a scrolling
 * parent and show every item.
 */
package com.garvator.app.garvator.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 高度随内容撑开的GridView，可放在ScrollView中显示全部条目
 */
public class WrapHeightGridView extends GridView {

    public WrapHeightGridView(Context context) {
        super(context);
    }

    public WrapHeightGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WrapHeightGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 以最大高度测量，使所有条目都显示
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        // Integer.MAX_VALUE >> 2 is the largest size that fits beside a MeasureSpec's mode bits;
        // with AT_MOST, GridView adds up the height of all its rows.
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
