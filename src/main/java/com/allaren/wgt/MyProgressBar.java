package com.allaren.wgt;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * 计划完成度进度条：总是水平样式，范围 0-100，用 setProgress 设置。
 */
public class MyProgressBar extends ProgressBar {

	public MyProgressBar(Context context) {
		// Delegates so that bars created in code get the same style and range.
		this(context, null);
	}

	public MyProgressBar(Context context, AttributeSet attrs) {
		// Passed as the default style attribute, so a style set in XML still takes precedence over
		// it.
		super(context, attrs, android.R.attr.progressBarStyleHorizontal);
		setIndeterminate(false);
		setMax(100);
	}
}
