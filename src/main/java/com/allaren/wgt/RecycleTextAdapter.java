/*
 * Shows tag texts, with the selected list marking position by position which tags are highlighted,
 * and reports taps to the listener. A tap does not change the selection by itself. The listener's
 * owner updates selected and rebinds, and onBindViewHolder then reapplies the selected state and
 * the zhu_fense or zhu_gray color.
 */
package com.allaren.wgt;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.allaren.main.R;

import java.util.List;

/**
 * 标签横排：items 为标签文字，selected 与之一一对应，1 表示选中（高亮）；点击回调其位置。
 */
public class RecycleTextAdapter extends RecyclerView.Adapter<RecycleTextAdapter.MyViewHolder> {

	private Context context;
	private List<String> items;
	/**
	 * Parallel to items, where the value 1 means selected. A null list, a list shorter than items,
	 * or a null entry all count as not selected.
	 */
	private List<Integer> selected;
	//点击事件，对应的回调
	private OnItemClickListener listener;

	public RecycleTextAdapter(Context context, List<String> items, List<Integer> selected) {
		this.context = context;
		this.items = items;
		this.selected = selected;
	}

	@Override
	public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(context).inflate(R.layout.text_tag_item, parent, false);
		return new MyViewHolder(view);
	}

	@Override
	public void onBindViewHolder(final MyViewHolder holder, int position) {
		holder.tv_tag.setText(items.get(position));
		// The null check has to come before == 1, because comparing an Integer with an int unboxes
		// it and a null would throw NullPointerException.
		boolean isSelected = selected != null && position < selected.size()
				&& selected.get(position) != null && selected.get(position) == 1;
		holder.tv_tag.setSelected(isSelected);
		holder.tv_tag.setTextColor(ContextCompat.getColor(context, isSelected ? R.color.zhu_fense : R.color.zhu_gray));
		holder.tv_tag.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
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
		public TextView tv_tag;

		public MyViewHolder(View itemView) {
			super(itemView);
			tv_tag = (TextView) itemView.findViewById(R.id.tv_tag);
		}
	}
}
