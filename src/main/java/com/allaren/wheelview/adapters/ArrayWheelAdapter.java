/*
 * Feeds WheelView from an array, showing each element as centred single-line text and null as
 * empty. Out-of-range indexes and the padding rows above and below the list get empty text.
 */
package com.allaren.wheelview.adapters;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 数组数据的滚轮适配器, 每个元素显示为一行文字
 */
public class ArrayWheelAdapter<T> implements WheelViewAdapter {

	private final Context context;
	private final T[] items;
	private final List<DataSetObserver> observers = new ArrayList<DataSetObserver>();

	public ArrayWheelAdapter(Context context, T[] items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		if (index < 0 || index >= getItemsCount()) {
			return getEmptyItem(convertView, parent);
		}
		TextView tv = textView(convertView);
		tv.setText(items[index] == null ? "" : items[index].toString());
		return tv;
	}

	@Override
	public int getItemsCount() {
		return items == null ? 0 : items.length;
	}

	@Override
	public View getEmptyItem(View convertView, ViewGroup parent) {
		TextView tv = textView(convertView);
		tv.setText("");
		return tv;
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		observers.add(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		observers.remove(observer);
	}

	/**
	 * Reuses convertView when it is already a TextView, which is what WheelView passes back from
	 * its previous rebuild. Otherwise it creates a new centred 16sp single-line TextView.
	 */
	private TextView textView(View convertView) {
		if (convertView instanceof TextView) {
			return (TextView) convertView;
		}
		TextView tv = new TextView(context);
		tv.setGravity(Gravity.CENTER);
		tv.setTextSize(16);
		tv.setSingleLine(true);
		// 8dp is converted to pixels by the display density; for example, density 2 gives 16 px
		// above and below.
		int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
		tv.setPadding(0, pad, 0, pad);
		return tv;
	}
}
