/*
 * Shows text lines, one per row, straight from the caller's list. A null entry shows as empty text
 * and a null list as no rows.
 */
package com.allaren.wgt;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.allaren.main.R;

import java.util.List;

/**
 * 教练简历：每行一段文字（电话、地址、简介……）。
 */
public class RecycleResumeAdapter extends RecyclerView.Adapter<RecycleResumeAdapter.MyViewHolder> {

	private Context context;
	/**
	 * Held by reference, so callers that change the list must notify the adapter afterwards.
	 */
	private List<String> items;

	public RecycleResumeAdapter(Context context, List<String> items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(context).inflate(R.layout.resume_item, parent, false);
		return new MyViewHolder(view);
	}

	@Override
	public void onBindViewHolder(MyViewHolder holder, int position) {
		String text = items.get(position);
		holder.tv_resume.setText(text == null ? "" : text);
	}

	@Override
	public int getItemCount() {
		return items == null ? 0 : items.size();
	}

	class MyViewHolder extends RecyclerView.ViewHolder {
		public TextView tv_resume;

		public MyViewHolder(View itemView) {
			super(itemView);
			tv_resume = (TextView) itemView.findViewById(R.id.tv_resume);
		}
	}
}
