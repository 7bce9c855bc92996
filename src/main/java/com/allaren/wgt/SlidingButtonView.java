/*
 * A row that hides a delete button behind a horizontal scroll, where the scroll range is the width
 * of the child tv_delete. Every down and move is reported to the listener. On release the row
 * snaps open or shut, and onMenuIsOpen fires only when it goes from closed to open. isOpen is kept
 * so onLayout can restore the position after a layout change.
 */
package com.allaren.wgt;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;

import com.allaren.main.R;

/**
 * 侧滑删除的行：内容（layout_content，宽度由适配器设为屏宽）右侧是删除按钮 tv_delete。
 * 左滑超过按钮一半宽度松手即展开（通知 onMenuIsOpen），否则收回；按下或滑动时通知 onDownOrMove，
 * 以便适配器收起别的已展开行。
 */
public class SlidingButtonView extends HorizontalScrollView {

	private IonSlidingButtonListener mListener;
	private boolean isOpen = false;

	public SlidingButtonView(Context context) {
		this(context, null);
	}

	public SlidingButtonView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SlidingButtonView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		setOverScrollMode(OVER_SCROLL_NEVER);
		setHorizontalScrollBarEnabled(false);
	}

	//删除按钮的宽度，即可滑动的距离
	private int getScrollWidth() {
		View delete = findViewById(R.id.tv_delete);
		return delete == null ? 0 : delete.getWidth();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (changed) {
			scrollTo(isOpen ? getScrollWidth() : 0, 0);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			if (mListener != null) {
				mListener.onDownOrMove(this);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			super.onTouchEvent(ev);
			// Example with a 160-pixel button: released at scrollX 80 or more the row opens, and
			// below that it closes. The width check stops a row whose button is not measured yet
			// (width 0) from opening, since 0 >= 0 would hold.
			if (getScrollX() >= getScrollWidth() / 2 && getScrollWidth() > 0) {
				openMenu();
			} else {
				closeMenu();
			}
			return true;
		default:
			break;
		}
		return super.onTouchEvent(ev);
	}

	public void openMenu() {
		smoothScrollTo(getScrollWidth(), 0);
		if (!isOpen) {
			isOpen = true;
			if (mListener != null) {
				mListener.onMenuIsOpen(this);
			}
		}
	}

	public void closeMenu() {
		smoothScrollTo(0, 0);
		isOpen = false;
	}

	public boolean isOpen() {
		return isOpen;
	}

	public void setSlidingButtonListener(IonSlidingButtonListener listener) {
		mListener = listener;
	}

	public interface IonSlidingButtonListener {
		void onMenuIsOpen(View view);

		void onDownOrMove(SlidingButtonView slidingButtonView);
	}
}
