package com.allaren.wheelview;

/**
 * A pair of callbacks marking the start and the end of a wheel scroll.
 */
public interface OnWheelScrollListener {
	
    /**
     * 开始滚动
     * @param wheel
     */
    void onScrollingStarted(WheelView wheel);
    
    /**
     * 滚动结束
     * @param wheel
     */
    void onScrollingFinished(WheelView wheel);
}
