/*
 * Shows a list of exercise entries as rows, each with a name, a picture that Glide loads from a
 * path under the server address, and the name of the entry's level. The list given to the
 * constructor is held by reference, so its size is the row count and each row reads the entry at
 * its own position. A row click reaches the listener only if one was set before that row was
 * bound, because onBindViewHolder attaches the click handler only when the listener field is
 * non-null at that moment.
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
import com.allaren.model.ExerciseListInfo;

import java.util.List;

public class RecyclePointAdapter extends RecyclerView.Adapter<RecyclePointAdapter.MyViewHolder> {


    /**
     * Held by reference, so additions or removals show on screen only after the adapter is
     * notified of the change.
     */
    private List<ExerciseListInfo> items;
    private Context context;

    //用于回调的监听
    private OnItemClickListener listener;

    public RecyclePointAdapter(Context context, List<ExerciseListInfo> list) {
        this.items = list;
        this.context = context;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent with false gives the row the parent's layout params without attaching
        // it, since RecyclerView adds the row itself.
        View view = LayoutInflater.from(context).inflate(R.layout.exercises_item, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        final ExerciseListInfo item = items.get(position);

        holder.exercises_name.setText(item.getName());
        // Only an image name exactly equal to "" clears the image instead of loading. Any other
        // value is appended to the base path.
        if (!("".equals(item.getExerciseImage()))) {
            Glide.with(context)
                    .load(httpUtil.server+"/sandbag/" + item.getExerciseImage())
                    .into(holder.img_exercises);
        } else {
            // Loading a null model into the view replaces any picture that a reused holder still
            // shows from an earlier row.
            Glide.with(context)
                    .load((String) null)
                    .into(holder.img_exercises);
        }
        // getLevel() must return non-null for every entry, or this line throws
        // NullPointerException.
        holder.tv_strengthName.setText(item.getLevel().getName());

        if (listener != null) {
            // The handler keeps the position as it was at bind time and hands that number to the
            // listener.
            holder.cd_exercises.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClickListener(v, position);//传入position
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    //暴露接口 向外提供的方法listener

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public OnItemClickListener getListener() {
        return listener;
    }

    /**
     * Writes the same field as setOnItemClickListener, so either setter gives the same result.
     */
    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnItemClickListener {
        void onItemClickListener(View view, int position);//传入view
    }


    /**
     * Looks up the four child views once per inflated row, so each later bind only sets their
     * contents.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {

        public ImageView img_exercises;
        public TextView exercises_name;
        public LinearLayout cd_exercises;
        public TextView tv_strengthName;

        public MyViewHolder(View itemView) {
            super(itemView);

            // 获取子view
            img_exercises = (ImageView) itemView.findViewById(R.id.img_exercises);
            exercises_name = (TextView) itemView.findViewById(R.id.exercises_name);
            tv_strengthName = (TextView) itemView.findViewById(R.id.tv_strengthName);
            cd_exercises = (LinearLayout) itemView.findViewById(R.id.cd_exercises);

        }
    }


}
