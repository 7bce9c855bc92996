package com.allaren.wheelview;

/**
 * 滚轮改变监听接口
 */
public interface OnWheelChangedListener {
	/**
	 * 滚动
	 * @param wheel  滚动的滚轮
	 * @param oldValue  滚轮原来的编号
	 * @param newValue  滚轮现在的编号
	 */
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
