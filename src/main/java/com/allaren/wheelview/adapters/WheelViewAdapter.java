/*
 * Declares what a wheel-style view asks of its data: an item count, a view for each index that may
 * reuse convertView, a view for empty slots, and observer registration so the view hears about
 * data changes.
 */
package com.allaren.wheelview.adapters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

public interface WheelViewAdapter {

    /**
     * 通过元素的位置获得元素数据
     * convertView是一个View类型，是复用的对象，当解析的列表项离开屏幕不见时，它就会被放入缓存，而当列表项重新进入屏幕视野时，它就会被复用，避免重新加载布子
     */
    View getItem(int index, View convertView, ViewGroup parent);

    /**
     * 返回元素的个数
     */
    int getItemsCount();

    /**
     * 返回空元素
     */
    View getEmptyItem(View convertView, ViewGroup parent);

    /**
     * adapter数据改变的监听
     */
    void registerDataSetObserver(DataSetObserver observer);

    /**
     * adapter数据改变取消的监听
     */
    void unregisterDataSetObserver(DataSetObserver observer);
}
