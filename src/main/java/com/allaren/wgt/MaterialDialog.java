/*
 * Dialog using the iDialog theme whose whole content is the view passed in; it does not show
 * itself, so the caller must call show().
 */
package com.allaren.wgt;

import android.content.Context;
import android.view.View;

import com.allaren.main.R;

/**
 * 以 iDialog 样式显示给定内容视图的模态对话框。
 */
public class MaterialDialog extends android.app.Dialog {

	public MaterialDialog(Context context, View contentView) {
		super(context, R.style.iDialog);
		setContentView(contentView);
	}
}
