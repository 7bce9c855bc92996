/*
 * Lists point records, one row each with the item name, the points value and the creation date.
 * onBindViewHolder rewrites createdTime from day-month-year digits into year-month-day with
 * dashes. A null name or time shows as empty text.
 */
package com.allaren.wgt;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.allaren.main.R;
import com.allaren.model.AccumulatePointsDetail;

import java.util.List;

/**
 * 积分明细：每行为获得/使用积分的事项、积分数和日期（createdTime 为 ddMMyyyy…，显示为 yyyy-MM-dd）。
 */
public class RecyclePointDetailAdapter extends RecyclerView.Adapter<RecyclePointDetailAdapter.MyViewHolder> {

	private Context context;
	private List<AccumulatePointsDetail> items;

	public RecyclePointDetailAdapter(Context context, List<AccumulatePointsDetail> items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(context).inflate(R.layout.point_detail_item, parent, false);
		return new MyViewHolder(view);
	}

	@Override
	public void onBindViewHolder(MyViewHolder holder, int position) {
		AccumulatePointsDetail item = items.get(position);
		holder.tv_name.setText(item.getItemName() == null ? "" : item.getItemName());
		holder.tv_points.setText(String.valueOf(item.getAccumulatePoints()));
		String time = item.getCreatedTime();
		// Only strings of at least eight characters are rearranged, and anything after the eighth
		// character is dropped. Shorter strings are shown unchanged. Example: "12345678" gives
		// "5678-34-12".
		if (time != null && time.length() >= 8) {
			time = time.substring(4, 8) + "-" + time.substring(2, 4) + "-" + time.substring(0, 2);
		}
		holder.tv_time.setText(time == null ? "" : time);
	}

	@Override
	public int getItemCount() {
		// A null list gives zero rows instead of throwing.
		return items == null ? 0 : items.size();
	}

	class MyViewHolder extends RecyclerView.ViewHolder {
		public TextView tv_name, tv_points, tv_time;

		public MyViewHolder(View itemView) {
			super(itemView);
			tv_name = (TextView) itemView.findViewById(R.id.tv_name);
			tv_points = (TextView) itemView.findViewById(R.id.tv_points);
			tv_time = (TextView) itemView.findViewById(R.id.tv_time);
		}
	}
}
