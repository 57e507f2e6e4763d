/*
 * Helpers for the wheel picker: finding an item's position in a list and restyling the adapter's
 * text rows.
 */
package com.garvator.app.garvator.util;

import android.widget.TextView;

import com.garvator.app.garvator.widget.wheel.WheelItemAdapter;

import java.util.List;

/**
 * 滚轮的工具方法
 */
public class WheelUtil {

    /*@description(name在列表中的位置，找不到时为第一项)*/
    public static int getItemIndex(String name, List<String> list) {
        int index = list.indexOf(name);
        // Falls back to 0, so an unknown name selects the first item.
        return index == -1 ? 0 : index;
    }

    /*@description(文字为currentText的项设为当前项样式，其它项恢复普通样式)*/
    public static void setTextviewColor(String currentText, WheelItemAdapter adapter) {
        for (TextView textView : adapter.getTextViews()) {
            // Rows are matched by exact displayed text, so every row with that text gets the
            // current style.
            adapter.setTextStyle(textView, currentText.equals(textView.getText().toString()));
        }
    }
}
