/*
 * Gives a wheel one text row per list entry, inflating rows from a layout and reusing the views
 * the wheel passes back. The entry at the constructor's currentItem gets the large size and the
 * highlight colour; the others get the small size and the light colour. Every newly inflated row
 * is also kept in a list, so WheelUtil.setTextviewColor can restyle all rows when the selection
 * moves.
 */
package com.garvator.app.garvator.widget.wheel;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garvator.app.garvator.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 文字滚轮的适配器：每项一个TextView，当前项用大号字和高亮色，其它项用小号字。
 */
public class WheelItemAdapter implements WheelViewAdapter {
    private Context context;
    private List<String> list;
    /**
     * Fixed at construction; getItem styles rows against this value, so later highlight changes go
     * through setTextStyle.
     */
    private int currentItem;
    private int maxsize;
    private int minsize;
    /*@description(已创建的项，用于切换当前项的样式)*/
    private ArrayList<TextView> textViews = new ArrayList<>();
    /**
     * Holds the observers the wheel registers; registerDataSetObserver and
     * unregisterDataSetObserver delegate to it.
     */
    private DataSetObservable observable = new DataSetObservable();

    public WheelItemAdapter(Context context, List<String> list, int currentItem, int maxsize, int minsize) {
        this.context = context;
        this.list = list;
        this.currentItem = currentItem;
        this.maxsize = maxsize;
        this.minsize = minsize;
    }

    @Override
    public int getItemsCount() {
        return list.size();
    }

    public CharSequence getItemText(int index) {
        return list.get(index);
    }

    @Override
    public View getItem(int index, View cachedView, ViewGroup parent) {
        TextView textView = getTextView(cachedView, parent);
        textView.setText(list.get(index));
        // The style is set on every bind because a reused view may still carry the other style
        // from its previous item.
        setTextStyle(textView, index == currentItem);
        return textView;
    }

    @Override
    public View getEmptyItem(View convertView, ViewGroup parent) {
        TextView textView = getTextView(convertView, parent);
        textView.setText("");
        return textView;
    }

    /*@description(复用缓存的TextView，没有则新建)*/
    private TextView getTextView(View cachedView, ViewGroup parent) {
        // Only a TextView can be reused; any other cached view is ignored and a new row is
        // inflated. The inflated layout's root must be a TextView, or the cast fails.
        if (cachedView instanceof TextView) {
            return (TextView) cachedView;
        }
        TextView textView = (TextView) LayoutInflater.from(context).inflate(R.layout.item_submit_order_consultant, parent, false);
        // Only new rows are recorded, so reusing a view does not add it twice; the list grows by
        // one with each inflation.
        textViews.add(textView);
        return textView;
    }

    /*@description(当前项：大号字、高亮色；其它项：小号字、浅色)*/
    public void setTextStyle(TextView textView, boolean isCurrent) {
        // setTextSize(float) uses scaled pixels, so maxsize and minsize are sp values.
        textView.setTextSize(isCurrent ? maxsize : minsize);
        textView.setTextColor(context.getResources().getColor(isCurrent ? R.color.submit_order_wheel_current : R.color.text_light_color));
    }

    public ArrayList<TextView> getTextViews() {
        return textViews;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        observable.registerObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        observable.unregisterObserver(observer);
    }
}
