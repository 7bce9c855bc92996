/*
 * Shows a list of users as rows with a nickname, an avatar loaded by Glide from a path under the
 * server address, and the energy each user consumed followed by a calorie label. It reuses the
 * exercises_item layout and its view ids, showing user fields where that layout shows exercise
 * fields. Rows follow the order of the list given to the constructor, since nothing here sorts it.
 * A row click reaches the listener only if one was set before that row was bound.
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
import com.allaren.model.UserCal;

import java.util.List;

public class RecycleRankAdapter extends RecyclerView.Adapter<RecycleRankAdapter.MyViewHolder> {


    private List<UserCal> items;
    private Context context;

    //用于回调的监听
    private OnItemClickListener listener;

    public RecycleRankAdapter(Context context, List<UserCal> list) {
        this.items = list;
        this.context = context;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The holder looks up ids from exercises_item, so this layout and the holder's ids must
        // stay in step.
        View view = LayoutInflater.from(context).inflate(R.layout.exercises_item, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        final UserCal item = items.get(position);

        holder.exercises_name.setText(item.getNickname());
        // Only a head photo url exactly equal to "" skips the load; it clears the avatar instead.
        if (!("".equals(item.getHeadPhotoUrl()))) {
            Glide.with(context)
                    .load(httpUtil.server+"/sandbag/" + item.getHeadPhotoUrl())
                    .into(holder.img_exercises);
        } else {
            // Loading a null model replaces any avatar a reused holder still shows.
            Glide.with(context).load((String) null).into(holder.img_exercises);
        }
        // Example: a consumeEnergy of 120 shows as "120  Cal", with two spaces before the label.
        holder.tv_strengthName.setText(item.getConsumeEnergy() + "  Cal");

        // The handler is attached only when a listener is already set at bind time, and it passes
        // the bind-time position.
        if (listener != null) {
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
     * Holds the four child views of exercises_item, looked up once per inflated row.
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
