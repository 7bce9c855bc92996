package com.allaren.wheelview;

/**
 * Reports a tap on a wheel item, giving the item's index in that wheel.
 */
public interface OnWheelClickedListener {
	/**
	 * 点击监听
	 * @param wheel 当前滚轮
	 * @param itemIndex 元素所在的滚轮编号
	 */
	void onItemClicked(WheelView wheel, int itemIndex);

}
