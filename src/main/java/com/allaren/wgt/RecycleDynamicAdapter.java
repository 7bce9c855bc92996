/*
 * Shows posts as a grid of image cells. onBindViewHolder takes the first image of each
 * ArticleListInfo, builds its URL from httpUtil.server plus "/sandbag/" plus the stored path, and
 * has Glide load it center-cropped into img_dynamic. A tap on a cell goes to the listener set
 * through setOnItemClickListener, with the cell's current adapter position. The caller's list is
 * held by reference, so after changing it the caller must call the adapter's notify methods.
 */
package com.allaren.wgt;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.allaren.main.R;
import com.allaren.model.ArticleImage;
import com.allaren.model.ArticleListInfo;
import com.allaren.net.httpUtil;
import com.bumptech.glide.Glide;

import java.util.List;

/**
 * 帖子图片网格（动态、精华）：每格显示帖子的第一张图，点击回调其位置。
 */
public class RecycleDynamicAdapter extends RecyclerView.Adapter<RecycleDynamicAdapter.MyViewHolder> {

	private Context context;
	private List<ArticleListInfo> items;
	//点击事件，对应的回调
	private OnItemClickListener listener;

	public RecycleDynamicAdapter(Context context, List<ArticleListInfo> items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(context).inflate(R.layout.dynamic_item, parent, false);
		return new MyViewHolder(view);
	}

	@Override
	public void onBindViewHolder(final MyViewHolder holder, int position) {
		ArticleListInfo item = items.get(position);
		List<ArticleImage> images = item.getImages();
		// A null image list, an empty one, or a first image with no path all take the else branch
		// instead of loading.
		if (images != null && images.size() > 0 && images.get(0).getImageUrl() != null) {
			Glide.with(context).load(httpUtil.server + "/sandbag/" + images.get(0).getImageUrl()).centerCrop().into(holder.img_dynamic);
		} else {
			// Holders are recycled, so the pending Glide request and the drawable must be cleared
			// here. Otherwise a post without images would show the previous post's picture.
			Glide.clear(holder.img_dynamic);
			holder.img_dynamic.setImageDrawable(null);
		}
		holder.img_dynamic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					// The position is read at click time, so rows inserted or removed after
					// binding do not shift the reported index. It can be RecyclerView.NO_POSITION
					// (-1) if the row has already been removed.
					listener.onItemClickListener(v, holder.getAdapterPosition());
				}
			}
		});
	}

	@Override
	public int getItemCount() {
		// A null list gives zero rows instead of throwing.
		return items == null ? 0 : items.size();
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		this.listener = listener;
	}

	public interface OnItemClickListener {
		void onItemClickListener(View view, int position);
	}

	class MyViewHolder extends RecyclerView.ViewHolder {
		public ImageView img_dynamic;

		public MyViewHolder(View itemView) {
			super(itemView);
			img_dynamic = (ImageView) itemView.findViewById(R.id.img_dynamic);
		}
	}
}
