/*
 * Binds ConcernedPersonListInfo items into tell_item rows, each showing a person's nickname and
 * avatar. onCreateViewHolder inflates the row and builds the sPreferences helper. onBindViewHolder
 * fills the row and wires two click targets, but only if a listener is already set. The avatar
 * passes "isClick" with 2 and ll_tell passes it with 1 to updateSp, and then the listener receives
 * the clicked view and position.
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
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.allaren.main.R;
import com.allaren.model.ConcernedPersonListInfo;
import com.allaren.pref.sPreferences;

import java.util.List;

public class RecycleTellAdapter extends RecyclerView.Adapter<RecycleTellAdapter.MyViewHolder> {
    private List<ConcernedPersonListInfo> items;
    private Context context;
    private OnItemClickListener listener;
    /**
     * Built in onCreateViewHolder, which runs before a holder is bound, so click handlers always
     * find it set.
     */
    private sPreferences isPreferences;

    public RecycleTellAdapter(Context context, List<ConcernedPersonListInfo> items) {
        this.items = items;
        this.context = context;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.tell_item, parent, false);
        isPreferences = new sPreferences(context);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        final ConcernedPersonListInfo item = items.get(position);
        holder.sociality_name.setText(item.getNickname());
        // An empty photo path clears the avatar.
        if (!"".equals(item.getHeadPhotoUrl())) {
            Glide.with(context).load(httpUtil.server+"/sandbag/" + item.getHeadPhotoUrl()).into(holder.img_sociality);
        } else {
            Glide.with(context).load((String) null).into(holder.img_sociality);
        }
        // 如果监听器对象不为null，要求必须实现事件监听传递到Activity
        if (listener != null) {
            holder.img_sociality.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //保存键值对
                    isPreferences.updateSp("isClick", 2);
                    // Sends the position captured at bind time, not one read again at click time.
                    listener.onItemClickListener(v, position);
                }
            });
            holder.ll_tell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isPreferences.updateSp("isClick", 1);
                    listener.onItemClickListener(v, position);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    /**
     * Finds the three children once so that rebinding reuses them.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        public ImageView img_sociality;
        public TextView sociality_name;
        public LinearLayout ll_tell;
        public MyViewHolder(View itemView) {
            super(itemView);
            img_sociality = (ImageView) itemView.findViewById(R.id.img_sociality);
            sociality_name = (TextView) itemView.findViewById(R.id.sociality_name);
            ll_tell = (LinearLayout) itemView.findViewById(R.id.ll_tell);
        }
    }

    // 定义一个按钮点击时候触发的回调方法
    public interface OnItemClickListener {
        void onItemClickListener(View view, int position);
    }

    /**
     * Either setter replaces the stored listener.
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
