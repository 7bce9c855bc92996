package com.allaren.wheelview;

public interface WheelAdapter {


    /**
     * Text-based wheel data: each item is a String addressed by index.
     */
    String getItem(int index);


    int getItemsCount();

    /**
     * 所有元素最长长度
     * @return the maximum length
     */
    int getMaximumLength();
}
