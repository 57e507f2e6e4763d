/*
 * A vertical wheel picker that shows visibleItems rows centred on the current item, filled by a
 * WheelViewAdapter, and changes the selection by dragging. Dragging adds up a pixel offset; each
 * full row height of drag steps the current item, and releasing snaps to the nearest row. Every
 * selection change goes through setCurrentItem, which clamps the index, rebuilds the rows and
 * notifies change listeners. Scroll listeners hear only when a drag starts and when it ends.
 */
package com.garvator.app.garvator.widget.wheel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮控件：以当前项为中心显示 visibleItems 行，拖动时按行移动，松手后停在最近的一行。
 */
public class WheelView extends LinearLayout {
    /*@description(显示的行数)*/
    private int visibleItems = 5;
    /*@description(当前项)*/
    private int currentItem = 0;
    private WheelViewAdapter viewAdapter;
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<>();
    private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<>();

    /*@description(拖动状态：上次的触点和未满一行的偏移)*/
    private boolean isScrolling;
    private float lastY;
    private int offset;

    public WheelView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setVisibleItems(int count) {
        // The rows are rebuilt at once, and extra children are trimmed when the count shrinks.
        visibleItems = count;
        buildRows();
    }

    public void setViewAdapter(WheelViewAdapter adapter) {
        viewAdapter = adapter;
        // Old rows are removed first, so views from the previous adapter are never offered to the
        // new one for reuse.
        removeAllViews();
        buildRows();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /*@description(设置当前项，变化时通知监听)*/
    public void setCurrentItem(int index) {
        if (viewAdapter != null) {
            // Clamps into range: with 10 items, 12 becomes 9 and -3 becomes 0. With an empty
            // adapter the upper bound is -1, so the index ends at 0.
            index = Math.min(index, viewAdapter.getItemsCount() - 1);
        }
        index = Math.max(0, index);
        // No rebuild and no notification when the item is unchanged, including when clamping lands
        // back on the current item at either end.
        if (index == currentItem) {
            return;
        }
        int old = currentItem;
        currentItem = index;
        buildRows();
        for (OnWheelChangedListener listener : changingListeners) {
            listener.onChanged(this, old, currentItem);
        }
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    /*@description(填充当前项上下的行，超出范围的用空行)*/
    private void buildRows() {
        if (viewAdapter == null) {
            return;
        }
        // Rows start half the window above the current item: with 5 rows and current item 1,
        // indexes run from -1 to 3, and row 0 gets an empty item.
        int first = currentItem - visibleItems / 2;
        for (int row = 0; row < visibleItems; row++) {
            int index = first + row;
            View cached = getChildAt(row);
            View view = index >= 0 && index < viewAdapter.getItemsCount()
                    ? viewAdapter.getItem(index, cached, this)
                    : viewAdapter.getEmptyItem(cached, this);
            // The child already at this row is offered for reuse; only when the adapter returns a
            // different view is that view swapped in at the same position.
            if (view != cached) {
                if (cached != null) {
                    removeViewAt(row);
                }
                addView(view, row);
            }
        }
        // Drops rows left over from a larger visibleItems.
        while (getChildCount() > visibleItems) {
            removeViewAt(getChildCount() - 1);
        }
    }

    /*@description(一行的高度)*/
    private int itemHeight() {
        // Taken from the first row's laid-out height, so it is 0 until layout has run.
        return getChildCount() > 0 ? getChildAt(0).getHeight() : 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Before layout or without an adapter there is nothing to drag, so the event goes to
        // LinearLayout.
        if (viewAdapter == null || itemHeight() == 0) {
            return super.onTouchEvent(event);
        }
        int height = itemHeight();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                // Returning true on DOWN is needed to receive the MOVE and UP events that follow.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!isScrolling) {
                    isScrolling = true;
                    for (OnWheelScrollListener listener : scrollingListeners) {
                        listener.onScrollingStarted(this);
                    }
                }
                // offset is the drag distance not yet turned into item steps; moving the finger
                // down makes it positive.
                offset += (int) (event.getY() - lastY);
                lastY = event.getY();
                // 向下拖动显示前面的项，向上拖动显示后面的项
                while (offset >= height && currentItem > 0) {
                    // With 40 px rows, a 95 px drag down steps back one item (offset 55), then
                    // another (offset 15). At item 0 the loop stops, and the offset is then capped
                    // at one row.
                    offset -= height;
                    setCurrentItem(currentItem - 1);
                }
                while (offset <= -height && currentItem < viewAdapter.getItemsCount() - 1) {
                    offset += height;
                    setCurrentItem(currentItem + 1);
                }
                // 到头时最多再拖出一行
                offset = Math.max(-height, Math.min(height, offset));
                // Scrolling by -offset shifts the rows down by offset, so they follow the finger.
                scrollTo(0, -offset);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // 松手后停在最近的一行
                if (offset > height / 2) {
                    // Past half a row the wheel steps once more: with 40 px rows, an offset of 25
                    // moves to the previous item and 15 stays put. The clamp in setCurrentItem
                    // keeps this in range at either end.
                    setCurrentItem(currentItem - 1);
                } else if (offset < -height / 2) {
                    setCurrentItem(currentItem + 1);
                }
                offset = 0;
                scrollTo(0, 0);
                // Finish listeners fire only if a MOVE started the scroll, so a tap without
                // movement notifies no one.
                if (isScrolling) {
                    isScrolling = false;
                    for (OnWheelScrollListener listener : scrollingListeners) {
                        listener.onScrollingFinished(this);
                    }
                }
                return true;
        }
        return super.onTouchEvent(event);
    }
}
