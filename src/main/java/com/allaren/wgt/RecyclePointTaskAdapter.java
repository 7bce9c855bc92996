/*
 * Lists point tasks read-only, with daily tasks first, the rest after, and a group title above the
 * first row of each group. The constructor builds the adapter's own ordered list once.
 * onBindViewHolder places titles by the dailySize passed in, not by that split, so callers must
 * pass the number of items whose itemType is "1".
 */
package com.allaren.wgt;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.allaren.main.R;
import com.allaren.model.AccumulatePointsItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 积分任务（只读）：先列 itemType 为 "1" 的每日任务（共 dailySize 项），再列其他任务，
 * 两组的第一行上方各显示组标题。
 */
public class RecyclePointTaskAdapter extends RecyclerView.Adapter<RecyclePointTaskAdapter.MyViewHolder> {

	private Context context;
	private List<AccumulatePointsItem> items;
	private int dailySize;

	public RecyclePointTaskAdapter(Context context, List<AccumulatePointsItem> list, int dailySize) {
		this.context = context;
		this.dailySize = dailySize;
		//每日任务在前，其余在后，各自保持原顺序
		items = new ArrayList<AccumulatePointsItem>();
		// list must not be null. "1".equals(...) sends an item with a null type to others without
		// throwing.
		List<AccumulatePointsItem> others = new ArrayList<AccumulatePointsItem>();
		for (AccumulatePointsItem item : list) {
			if ("1".equals(item.getItemType())) {
				items.add(item);
			} else {
				others.add(item);
			}
		}
		// items is a new ArrayList, so later changes to the caller's list are not seen by the
		// adapter.
		items.addAll(others);
	}

	@Override
	public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(context).inflate(R.layout.point_task_item, parent, false);
		return new MyViewHolder(view);
	}

	@Override
	public void onBindViewHolder(MyViewHolder holder, int position) {
		AccumulatePointsItem item = items.get(position);
		// Example with dailySize 3: row 0 gets the daily title, row 3 the other title, and rows 1,
		// 2 and 4 get none. With dailySize 0 the first branch is skipped and row 0 gets the other
		// title.
		if (position == 0 && dailySize > 0) {
			holder.tv_title.setVisibility(View.VISIBLE);
			holder.tv_title.setText(context.getString(R.string.wgt_task_daily));
		} else if (position == dailySize) {
			holder.tv_title.setVisibility(View.VISIBLE);
			holder.tv_title.setText(context.getString(R.string.wgt_task_other));
		} else {
			// Holders are recycled, so the title must be hidden explicitly on rows that are not
			// group starts.
			holder.tv_title.setVisibility(View.GONE);
		}
		holder.tv_name.setText(item.getItemName() == null ? "" : item.getItemName());
		holder.tv_points.setText("+" + item.getAccumulatePoints());
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	class MyViewHolder extends RecyclerView.ViewHolder {
		public TextView tv_title, tv_name, tv_points;

		public MyViewHolder(View itemView) {
			super(itemView);
			tv_title = (TextView) itemView.findViewById(R.id.tv_title);
			tv_name = (TextView) itemView.findViewById(R.id.tv_name);
			tv_points = (TextView) itemView.findViewById(R.id.tv_points);
		}
	}
}
