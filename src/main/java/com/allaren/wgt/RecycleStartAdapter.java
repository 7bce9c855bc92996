/*
 * Binds ExerciseInProgram items into plans_start_item rows. Each row shows an exercise's name, its
 * image loaded from the server's "/sandbag/" path, and its times value. onCreateViewHolder only
 * inflates the row, and onBindViewHolder reads every value straight from the item, so each item
 * needs a non-null exercise.
 */
package com.allaren.wgt;

import com.allaren.net.httpUtil;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.allaren.main.R;
import com.allaren.model.ExerciseInProgram;

import java.util.List;

public class RecycleStartAdapter extends RecyclerView.Adapter<RecycleStartAdapter.MyViewHolder> {
    private List<ExerciseInProgram> items;
    private Context context;
    private OnItemClickListener listener;
    int i=0;
    public RecycleStartAdapter(Context context, List<ExerciseInProgram> items) {
        this.items = items;
        this.context = context;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.plans_start_item, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        final ExerciseInProgram item = items.get(position);
        holder.tv_name.setText(item.getExercise().getName());
        // The image path is appended without an empty check, so an empty value requests the bare
        // "/sandbag/" URL.
        Glide.with(context).load(httpUtil.server+"/sandbag/" + item.getExercise().getExerciseImage()).into(holder.img_image);
        // Appending "" turns the value into a String, so setText(CharSequence) is called whatever
        // type getTimes returns.
        holder.tv_lastTime.setText("" + item.getTimes());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    /**
     * Child views are found once when the holder is created.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        public ImageView img_image;
        public TextView tv_name;
        public TextView tv_lastTime;

        public MyViewHolder(View itemView) {
            super(itemView);
            img_image = (ImageView) itemView.findViewById(R.id.img_image);
            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
            tv_lastTime = (TextView) itemView.findViewById(R.id.tv_lastTime);
        }
    }

    // 定义一个按钮点击时候触发的回调方法
    public interface OnItemClickListener {
        void onItemClickListener(View view, int position);
    }

    /**
     * Both setters store the same field, so the last call replaces the listener.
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
