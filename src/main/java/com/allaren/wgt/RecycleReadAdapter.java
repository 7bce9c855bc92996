/*
 * Binds a list of CommonMessage items into news_read_item rows. Each row shows the notifying
 * person's nickname and avatar, the message body, a formatted created time and the first image of
 * the linked article. onCreateViewHolder inflates the row and builds the sPreferences helper the
 * adapter holds, and onBindViewHolder fills each holder from items and wires two click targets.
 * Each click passes "isClick" to updateSp, with 1 for cd_newsaite and 0 for the avatar, and then
 * calls the listener, so a listener must be set before any row is clicked.
 */
package com.allaren.wgt;

import com.allaren.net.httpUtil;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.allaren.main.R;
import com.allaren.model.CommonMessage;
import com.allaren.pref.sPreferences;

import java.util.List;

public class RecycleReadAdapter extends RecyclerView.Adapter<RecycleReadAdapter.MyViewHolder> {
    /**
     * Held as passed, not copied; getItemCount and onBindViewHolder read it directly, so a caller
     * that changes it must notify the adapter.
     */
    private List<CommonMessage> items;
    private Context context;
    private OnItemClickListener listener;
    private sPreferences isPreferences;

    public TextView tv_createdTime;
    public LinearLayout img_newsaite;
    public ImageView img_newsImage;
    public RelativeLayout rl_gz;
    public TextView tv_Message;
    public TextView tv_newsName;
    public ImageView img_images;
    public LinearLayout cd_newsaite;
    public ImageView img_circle;

    public RecycleReadAdapter(Context context, List<CommonMessage> items) {
        this.items = items;
        this.context = context;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.news_read_item, parent, false);
        // Rebuilt for every new holder but stored in one field, so click handlers use whichever
        // instance was built last.
        isPreferences = new sPreferences(context);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        final CommonMessage item = items.get(position);
        holder.tv_Message.setText(item.getMessageBody());
        // Each message must carry a notifying person, and an article with a non-null image list,
        // because both are read directly here and below.
        holder.tv_newsName.setText(item.getNotifyingPerson().getNickname());
        // An empty photo path clears the avatar, so only a non-empty relative path is appended to the
        // base URL.
        if (!"".equals(item.getNotifyingPerson().getHeadPhotoUrl())) {
            Glide.with(context).load(httpUtil.server+"/sandbag/" + item.getNotifyingPerson().getHeadPhotoUrl()).into(holder.img_newsImage);
        } else {
            Glide.with(context).load((String) null).into(holder.img_newsImage);
        }
        String time = item.getCreatedTime();
        // Takes characters 4–5, 6–7, 8–10 and 11–12 of the stored time, so "abcdefghijklm" shows
        // as "ef-gh ijk:lm"; a string shorter than 13 characters makes substring throw
        // StringIndexOutOfBoundsException.
        holder.tv_createdTime.setText(time.substring(4, 6) + "-" + time.substring(6, 8) + " " + time.substring(8, 11) + ":" + time.substring(11, 13));
        // Only the first image is shown, and an empty list clears the image.
        if (item.getArticle().getImages().size() != 0) {
            Glide.with(context).load(httpUtil.server+"/sandbag/" + item.getArticle().getImages().get(0).getImageUrl()).into(holder.img_images);
        } else {
            Glide.with(context).load((String) null).into(holder.img_images);
        }
        // Both handlers capture the position from this bind, so the callback reports the index the
        // row had when it was bound.
        holder.cd_newsaite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //保存键值对
                isPreferences.updateSp("isClick", 1);
                listener.onItemClickListener(v, position);
            }
        });
        holder.img_newsImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The avatar writes 0 where the content area writes 1; the clicked view is also
                // passed on as v.
                isPreferences.updateSp("isClick", 0);
                listener.onItemClickListener(v, position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Each child is found once when the holder is created, so rebinding a recycled row needs no
     * further lookups.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tv_createdTime, tv_newsName, tv_Message;
        ImageView img_newsImage, img_images;
        LinearLayout img_newsaite, cd_newsaite;

        public MyViewHolder(View itemView) {
            super(itemView);
            tv_createdTime = (TextView) itemView.findViewById(R.id.tv_createdTime);
            img_newsImage = (ImageView) itemView.findViewById(R.id.img_newsImage);
            tv_newsName = (TextView) itemView.findViewById(R.id.tv_newsName);
            tv_Message = (TextView) itemView.findViewById(R.id.tv_Message);
            img_images = (ImageView) itemView.findViewById(R.id.img_images);
            img_newsaite = (LinearLayout) itemView.findViewById(R.id.img_newsaite);
            cd_newsaite = (LinearLayout) itemView.findViewById(R.id.cd_newsaite);
        }
    }

    // 定义一个按钮点击时候触发的回调方法
    public interface OnItemClickListener {
        void onItemClickListener(View view, int position);
    }

    /**
     * setOnItemClickListener and setListener assign the same field, so either one replaces the
     * previous listener.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public OnItemClickListener getListener() {
        return listener;
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }
}
