/*
 * Shows each ExerciseListInfo entry as one exercises_item row with its name, image and level name.
 * The image is loaded by Glide from httpUtil.server plus "/sandbag/" plus the stored path, and an
 * empty path clears the view. When a listener is set before a row is bound, tapping the row's
 * cd_exercises area passes the row position to it. No preference flag is written here.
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

public class RecycleExercisesAdapter extends RecyclerView.Adapter<RecycleExercisesAdapter.MyViewHolder> {

    /**
     * Read on every bind and count, so changes to the list show only after the adapter is
     * notified.
     */
    private List<ExerciseListInfo> items;
    private Context context;
    private OnItemClickListener listener;

    public RecycleExercisesAdapter(Context context, List<ExerciseListInfo> items) {
        this.items = items;
        this.context = context;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.exercises_item, parent, false);
        MyViewHolder holder = new MyViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        ExerciseListInfo item = items.get(position);
        // The name is set on every bind because reused holders keep the previous row's text.
        holder.exercises_name.setText(item.getName());
        // When the path is the empty string, the view is cleared instead of loading an image.
        if(!"".equals(item.getExerciseImage())) {
            // A path "x.png" loads server + "/sandbag/x.png". A null path is not caught by the ""
            // check and becomes the text "null" in the URL.
            Glide.with(context).load(httpUtil.server+"/sandbag/"+item.getExerciseImage()).into(holder.img_exercises);
        } else {
            // Loading null removes the image left from an earlier row in this reused view.
            Glide.with(context).load((String) null).into(holder.img_exercises);
        }
        // Shows the name of the exercise's level object.
        holder.tv_strengthName.setText(item.getLevel().getName());
        // Rows bound before a listener is set stay unclickable until they are bound again.
        if (listener != null) {
            holder.cd_exercises.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is the index captured at bind time.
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
     * Caches the row views by id so that binding only sets their content.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView exercises_name,tv_strengthName;
        public ImageView img_exercises;
        public LinearLayout cd_exercises;

        public MyViewHolder(View itemView) {
            super(itemView);
            img_exercises = (ImageView) itemView.findViewById(R.id.img_exercises);
            exercises_name = (TextView) itemView.findViewById(R.id.exercises_name);
            tv_strengthName = (TextView) itemView.findViewById(R.id.tv_strengthName);
            cd_exercises = (LinearLayout) itemView.findViewById(R.id.cd_exercises);
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public OnItemClickListener getListener() {
        return listener;
    }

    /**
     * Same effect as setOnItemClickListener.
     */
    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnItemClickListener {
        void onItemClickListener(View view, int position);
    }
}
