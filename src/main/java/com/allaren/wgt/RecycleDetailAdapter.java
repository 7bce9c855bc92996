/*
 * RecyclerView adapter showing one CircularImage per entry of items: each bind loads the path
 * through Glide from the server's /sandbag/ location or shows the default head drawable, and a
 * click on the image reports the holder's current position to the listener set through
 * setOnItemClickListener.
 */
package com.allaren.wgt;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.allaren.main.R;
import com.allaren.net.httpUtil;
import com.bumptech.glide.Glide;

import java.util.List;

/**
 * 一排圆形头像（点赞的人、提醒的人），items 为头像的相对路径，点击头像回调其位置。
 */
public class RecycleDetailAdapter extends RecyclerView.Adapter<RecycleDetailAdapter.MyViewHolder> {

	private Context context;
	private List<String> items;
	//点击事件，对应的回调
	private OnItemClickListener listener;

	public RecycleDetailAdapter(Context context, List<String> items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(context).inflate(R.layout.detail_head_item, parent, false);
		return new MyViewHolder(view);
	}

	@Override
	public void onBindViewHolder(final MyViewHolder holder, int position) {
		// The list is read directly, so changes to it need the matching notify call before the
		// next bind.
		String url = items.get(position);
		if (url != null && !"".equals(url)) {
			Glide.with(context).load(httpUtil.server + "/sandbag/" + url).into(holder.img_head);
		} else {
			// Clearing first cancels a load started for the holder's previous item, so a late
			// result cannot replace the default head.
			Glide.clear(holder.img_head);
			holder.img_head.setImageResource(R.drawable.head);
		}
		// A new listener is set on every bind; it reads the listener field at click time, so a
		// listener set after binding still receives clicks.
		holder.img_head.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					// getAdapterPosition is read at click time, so the position stays right after
					// inserts or removals without a rebind; it can be NO_POSITION (-1) while a
					// layout is pending.
					listener.onItemClickListener(v, holder.getAdapterPosition());
				}
			}
		});
	}

	@Override
	public int getItemCount() {
		// A null list shows no items.
		return items == null ? 0 : items.size();
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		this.listener = listener;
	}

	public interface OnItemClickListener {
		void onItemClickListener(View view, int position);
	}

	class MyViewHolder extends RecyclerView.ViewHolder {
		public CircularImage img_head;

		public MyViewHolder(View itemView) {
			super(itemView);
			// Cast directly, so the img_head view in detail_head_item must be a CircularImage.
			img_head = (CircularImage) itemView.findViewById(R.id.img_head);
		}
	}
}
