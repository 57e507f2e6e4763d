package com.garvator.app.garvator.widget.wheel;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * @说明 : 滚轮的数据适配器<br>
 */
public interface WheelViewAdapter {

	/**
	 * 填充item view 填入文本数据、图片等
	 * <br>
	 * 
	 * @param index
	 *            item的位置<br>
	 * @param cachedView
	 *            曾经存放这个index对应的view的缓存，null表示没有<br>
	 * @param parent
	 *            item的父view<br>
	 * @return the wheel item View.
	 */
	View getItem(int index, View cachedView, ViewGroup parent);

	/**
	 * @return the adapter items count that to be displayed.
	 */
	int getItemsCount();

	/**
	 * Register an observer that is called when changes happen to the data used
	 * by this adapter.
	 * 
	 * @param observer
	 *            the object that gets notified when the data set changes.
	 */
	void registerDataSetObserver(DataSetObserver observer);

	/**
	 * Unregister an observer that has previously been registered with this
	 * adapter via {@link #registerDataSetObserver}.
	 * 
	 * @param observer
	 *            the object to unregister.
	 */
	void unregisterDataSetObserver(DataSetObserver observer);

	/**
	 * 项目view的隐藏区域<br>
	 * 
	 * @param convertView
	 *            缓存的view，null表示没有
	 * @param parent
	 *            item的父view
	 * @return the empty item view
	 */
	View getEmptyItem(View convertView, ViewGroup parent);
}
