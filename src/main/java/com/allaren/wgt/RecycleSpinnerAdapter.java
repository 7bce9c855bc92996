/*
 * Shows options as one text row each and reports a tapped row's position to the listener set
 * through setOnItemClickListener. Elements may be of any type, since each is shown through
 * toString, and a null element shows as empty.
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
 * 筛选下拉列表：每行一个选项文字，点击回调其位置。
 */
public class RecycleSpinnerAdapter extends RecyclerView.Adapter<RecycleSpinnerAdapter.MyViewHolder> {

	private Context context;
	/**
	 * List<?> lets the same adapter take option lists of any element type; the adapter only reads
	 * from it.
	 */
	private List<?> items;
	//点击事件，对应的回调
	private OnItemClickListener listener;

	public RecycleSpinnerAdapter(Context context, List<?> items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(context).inflate(R.layout.spinner_item, parent, false);
		return new MyViewHolder(view);
	}

	@Override
	public void onBindViewHolder(final MyViewHolder holder, int position) {
		Object item = items.get(position);
		holder.tv_spinner.setText(item == null ? "" : item.toString());
		holder.tv_spinner.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener field is read at click time, so a listener set after binding still
				// receives taps. With none set, taps do nothing.
				if (listener != null) {
					listener.onItemClickListener(v, holder.getAdapterPosition());
				}
			}
		});
	}

	@Override
	public int getItemCount() {
		return items == null ? 0 : items.size();
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		this.listener = listener;
	}

	public interface OnItemClickListener {
		void onItemClickListener(View view, int position);
	}

	class MyViewHolder extends RecyclerView.ViewHolder {
		public TextView tv_spinner;

		public MyViewHolder(View itemView) {
			super(itemView);
			tv_spinner = (TextView) itemView.findViewById(R.id.tv_spinner);
		}
	}
}
