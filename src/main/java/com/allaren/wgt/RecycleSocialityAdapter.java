/*
 * Binds ConcernedPersonListInfo items into sociality_item rows, each showing a person's nickname,
 * avatar and a follow-status button. onCreateViewHolder inflates the row and builds the
 * sPreferences helper. onBindViewHolder takes the button's text, color and background from
 * getConcernedStatus. When a listener is present at bind time, the avatar and ll_gz get click
 * handlers. Each handler passes "isClick" to updateSp, with 2 for the avatar and 1 for ll_gz, and
 * then reports the view and position to the listener.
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

public class RecycleSocialityAdapter extends RecyclerView.Adapter<RecycleSocialityAdapter.MyViewHolder> {
    private List<ConcernedPersonListInfo> items;
    private Context context;
    private OnItemClickListener listener;
    /**
     * Assigned in onCreateViewHolder, which runs before any holder is bound, so it is set before a
     * row can be clicked.
     */
    private sPreferences isPreferences;

    public RecycleSocialityAdapter(Context context, List<ConcernedPersonListInfo> items) {
        this.items = items;
        this.context = context;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.sociality_item, parent, false);
        isPreferences = new sPreferences(context);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        final ConcernedPersonListInfo item = items.get(position);
        //关注状态
        if ("0".equals(item.getConcernedStatus())) {
            holder.tv_ygz.setText(context.getString(R.string.btn_gz));
            holder.tv_ygz.setTextColor(holder.tv_ygz.getResources().getColor(R.color.zhu_fense));
            holder.ll_nogz.setBackgroundResource(R.drawable.nogz);

        } else {
            holder.ll_nogz.setBackgroundResource(R.drawable.gz);
            holder.tv_ygz.setText(context.getString(R.string.btn_ygz));
            holder.tv_ygz.setTextColor(holder.tv_ygz.getResources().getColor(R.color.zhu_white));
        }
        holder.sociality_name.setText(item.getNickname());
        // An empty photo path clears the avatar instead of loading one.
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
                    // Sends the position captured when this row was bound.
                    listener.onItemClickListener(v, position);
                }
            });
            holder.ll_gz.setOnClickListener(new View.OnClickListener() {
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
     * Child views are found once here and reused each time this holder is rebound.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout cd_sociality;
        public LinearLayout ll_gz;
        public LinearLayout ll_nogz;
        public TextView sociality_name;
        public TextView tv_ygz;
        public ImageView img_sociality;

        public MyViewHolder(View itemView) {
            super(itemView);
            ll_nogz = (LinearLayout) itemView.findViewById(R.id.ll_nogz);
            ll_gz = (LinearLayout) itemView.findViewById(R.id.ll_gz);
            img_sociality = (ImageView) itemView.findViewById(R.id.img_sociality);
            sociality_name = (TextView) itemView.findViewById(R.id.sociality_name);
            cd_sociality = (LinearLayout) itemView.findViewById(R.id.cd_sociality);
            tv_ygz = (TextView) itemView.findViewById(R.id.tv_ygz);
        }
    }


    // 定义一个按钮点击时候触发的回调方法
    public interface OnItemClickListener {
        void onItemClickListener(View view, int position);
    }

    /**
     * Both setters assign the same field, and the last call wins.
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
