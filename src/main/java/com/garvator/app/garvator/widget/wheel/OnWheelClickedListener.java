package com.garvator.app.garvator.widget.wheel;

/**
 * Wheel clicked listener interface. <br>
 * Item被点击的监听
 */
public interface OnWheelClickedListener {
	/**
	 * Callback method to be invoked when current item clicked
	 * 
	 * @param wheel
	 *            the wheel view
	 * @param itemIndex
	 *            the index of clicked item
	 */
	void onItemClicked(WheelView wheel, int itemIndex);
}
