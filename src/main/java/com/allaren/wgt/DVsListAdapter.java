/*
 * SimpleAdapter subclass that lets the parent bind every from/to pair and then reworks only the
 * second bound view, setting its text, selected state and optional click listener from the row's
 * selection value.
 */
package com.allaren.wgt;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

/**
 * 设备列表适配器：按 SimpleAdapter 绑定 from/to；第二项（是否选中，"0"/"1"）显示为勾而不是文字。
 * onSelectClick 不为 null 时设到勾选控件上。
 */
public class DVsListAdapter extends SimpleAdapter {

	private List<? extends Map<String, ?>> data;
	private String[] from;
	private int[] to;
	private View.OnClickListener onSelectClick;

	public DVsListAdapter(Context context, List<? extends Map<String, ?>> data, int resource,
			String[] from, int[] to, View.OnClickListener onSelectClick) {
		super(context, data, resource, from, to);
		this.data = data;
		this.from = from;
		this.to = to;
		this.onSelectClick = onSelectClick;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// super.getView binds every column first, including the raw selection value as text in the
		// second view, which the code below then overwrites.
		View view = super.getView(position, convertView, parent);
		// With fewer than two columns there is no selection column, so the row is returned as
		// bound.
		if (from.length > 1 && to.length > 1) {
			View v = view.findViewById(to[1]);
			Object isSelect = data.get(position).get(from[1]);
			// toString lets the value be a String or another type such as the Integer 1; anything
			// other than "1", including null, counts as not selected.
			boolean selected = isSelect != null && "1".equals(isSelect.toString());
			if (v instanceof TextView) {
				((TextView) v).setText(selected ? "\u2713" : "");
			}
			if (v != null) {
				v.setSelected(selected);
				if (onSelectClick != null) {
					// The same listener is set on every row's view; it receives only the view, not
					// the position, so it has to work out the row itself.
					v.setOnClickListener(onSelectClick);
				}
			}
		}
		return view;
	}
}
