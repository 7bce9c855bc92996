/*
 * A vertical picker that shows visibleItems rows centred on currentItem. It rebuilds every row
 * whenever the index, the adapter, the row count or the adapter's data changes. Every index change
 * from touch goes through setCurrentItem, which clamps to the adapter's range and notifies
 * listeners only when the value actually moves. onInterceptTouchEvent takes all touches from the
 * children, and onTouchEvent turns drags, flings and taps into index changes.
 */
package com.allaren.wheelview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.allaren.wheelview.adapters.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮: 竖直显示 visibleItems 行, 当前项在中间; 上下拖动逐项滚动, 快速滑动一次滚动多项, 点击某行选中该行
 */
public class WheelView extends LinearLayout {

	private WheelViewAdapter viewAdapter;
	private int visibleItems = 5;
	private int currentItem = 0;
	private float dragStartY;
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private final GestureDetector gestureDetector;

	private final DataSetObserver dataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			rebuild();
		}
	};

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER_HORIZONTAL);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// 每 1000 像素/秒 多滚一项
				setCurrentItem(currentItem - (int) (velocityY / 1000));
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				// Rows are counted from the top. With 5 visible rows, a tap in row 4 moves the
				// index by 4 - 2 = 2. With no rows laid out, the tap counts as the middle row and
				// changes nothing.
				int row = itemHeight() > 0 ? (int) (e.getY() / itemHeight()) : visibleItems / 2;
				setCurrentItem(currentItem + row - visibleItems / 2);
				return true;
			}
		});
	}

	public void setViewAdapter(WheelViewAdapter adapter) {
		if (viewAdapter != null) {
			viewAdapter.unregisterDataSetObserver(dataObserver);
		}
		viewAdapter = adapter;
		if (viewAdapter != null) {
			viewAdapter.registerDataSetObserver(dataObserver);
		}
		// Set directly rather than through setCurrentItem, so listeners are not told when the
		// adapter is replaced.
		currentItem = 0;
		rebuild();
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		rebuild();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		if (viewAdapter == null || viewAdapter.getItemsCount() == 0) {
			return;
		}
		// Example with 10 items: 12 becomes 9 and -3 becomes 0.
		index = Math.max(0, Math.min(index, viewAdapter.getItemsCount() - 1));
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			rebuild();
			for (OnWheelChangedListener listener : changingListeners) {
				listener.onChanged(this, old, currentItem);
			}
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		gestureDetector.onTouchEvent(event);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			dragStartY = event.getY();
			if (getParent() != null) {
				// Keeps the parent from taking over the gesture, so dragging the wheel does not
				// also scroll an enclosing container.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// 拖过一行的高度就滚动一项
			int h = itemHeight();
			if (h > 0) {
				// Dragging up gives positive steps. Example with h 40, start 200 and the finger at
				// 110: 90 / 40 = 2 steps, and the start becomes 120, so the leftover 10 px count
				// toward the next step.
				int steps = (int) ((dragStartY - event.getY()) / h);
				if (steps != 0) {
					dragStartY -= steps * h;
					setCurrentItem(currentItem + steps);
				}
			}
			break;
		default:
			break;
		}
		return true;
	}

	private int itemHeight() {
		return getChildCount() > 0 ? getChildAt(0).getHeight() : 0;
	}

	// 按当前项重新生成可见的各行
	private void rebuild() {
		// The old row views are collected before removeAllViews and handed to the adapter row by
		// row as convert views, so it can reuse them.
		List<View> old = new ArrayList<View>();
		for (int i = 0; i < getChildCount(); i++) {
			old.add(getChildAt(i));
		}
		removeAllViews();
		if (viewAdapter == null) {
			return;
		}
		// With an even count such as 4, half is 2. The rows then show currentItem-2 through
		// currentItem+1, and the third row is the highlighted one.
		int half = visibleItems / 2;
		for (int row = 0; row < visibleItems; row++) {
			int index = currentItem - half + row;
			View convert = row < old.size() ? old.get(row) : null;
			View item = index >= 0 && index < viewAdapter.getItemsCount()
					? viewAdapter.getItem(index, convert, this)
					: viewAdapter.getEmptyItem(convert, this);
			item.setAlpha(row == half ? 1f : 0.4f);
			addView(item, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}
	}
}
