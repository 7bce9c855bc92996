/*
 * Binds ProgramWithUser items into plan rows, each showing level, body-part name, day count, name,
 * a flag marker, a cover image and the trainer's avatar. getItemViewType marks two positions as
 * header rows, and onCreateViewHolder inflates the group layout with a fixed title for them.
 * onBindViewHolder fills the same fields for every type. The publicNumber passed by the caller
 * must match how items is ordered, or the headers fall on the wrong rows.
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
import com.allaren.model.ProgramWithUser;

import java.util.List;

/**
 * Lists ProgramWithUser rows, public programs first. The first row and the first private row
 * (position publicNumber) carry a header, chosen through the view type of their position.
 */
public class RecycleTrainerPlanAdapter extends RecyclerView.Adapter<RecycleTrainerPlanAdapter.MyViewHolder> {
    private List<ProgramWithUser> items;
    private Context context;
    private OnItemClickListener listener;
    /**
     * Fixed at construction with no setter, so a list with a different public count needs a new
     * adapter.
     */
    private int publicNumber;

    public RecycleTrainerPlanAdapter(Context context, List<ProgramWithUser> items, int publicNumber) {
        this.items = items;
        this.context = context;
        this.publicNumber = publicNumber;
    }

    /** 0 the first row, 1 the first private row, 2 any other row. */
    @Override
    public int getItemViewType(int position) {
        // With publicNumber 3, position 0 gives 0, position 3 gives 1, and positions 1, 2, 4 and
        // on give 2. With publicNumber 0, position 0 still gives 0 because that test comes first,
        // so no row gets type 1.
        return position == 0 ? 0 : position == publicNumber ? 1 : 2;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        // The first row uses the group layout.
        if (viewType == 0) {
            view = LayoutInflater.from(context).inflate(R.layout.trainer_plans_group_item, parent, false);
            // With zero public programs the title becomes tv_no_publicplan; otherwise the layout's
            // own title stays.
            if (publicNumber == 0) {
                TextView tv_trainerPrograms = (TextView) view.findViewById(R.id.tv_trainerPrograms);
                tv_trainerPrograms.setText(context.getString(R.string.tv_no_publicplan));
            }
        } else {
            // The first private row is headed tv_siren.
            if (viewType == 1) {
                // The title is set here at inflation, not at bind, which works because each header
                // type maps to a single position.
                view = LayoutInflater.from(context).inflate(R.layout.trainer_plans_group_item, parent, false);
                TextView tv_trainerPrograms = (TextView) view.findViewById(R.id.tv_trainerPrograms);
                tv_trainerPrograms.setText(context.getString(R.string.tv_siren));
            } else {
                view = LayoutInflater.from(context).inflate(R.layout.trainer_plans_item, parent, false);
            }
        }
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        // Every view type is bound with the same fields, so trainer_plans_group_item must contain
        // every id the holder looks up, or the calls below act on null views.
        final ProgramWithUser item = items.get(position);
        // Only flag 1 shows the tv_isPlans text; the else branch clears it, so a recycled row does
        // not keep it.
        if (item.getFlag() == 1) {
            holder.tv_isPlans.setText(context.getString(R.string.tv_isPlans));
        } else {
            holder.tv_isPlans.setText("");
        }
        holder.tv_level.setText(item.getProgram().getLevel());
        holder.tv_whichPart.setText(item.getProgram().getWhichParts().getName() + "");
        // Appending "" turns the value into a String, so setText(CharSequence) is called whatever
        // type getDays returns.
        holder.tv_planDays.setText(item.getProgram().getDays() + "");
        holder.tv_plansName.setText(item.getProgram().getName());
        // 如果监听器对象不为null，要求必须实现事件监听Fragment
        if (listener != null) {
            holder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClickListener(v, position);
                }
            });
        }
        // Both images load without an empty check, so an empty path requests the bare "/sandbag/"
        // URL.
        Glide.with(context).load(httpUtil.server+"/sandbag/" + item.getProgram().getImageUrl()).into(holder.image);
        Glide.with(context).load(httpUtil.server+"/sandbag/" + item.getProgram().getTrainerHeadPhoto()).into(holder.img_tHeadPhoto);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        public ImageView image;
        public TextView tv_level;
        public TextView tv_whichPart;
        public TextView tv_planDays;
        public TextView tv_plansName;
        public TextView tv_isPlans;
        public ImageView img_tHeadPhoto;

        public MyViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.pic);
            tv_isPlans = (TextView) itemView.findViewById(R.id.tv_isPlans);
            tv_plansName = (TextView) itemView.findViewById(R.id.tv_plansName);
            img_tHeadPhoto = (ImageView) itemView.findViewById(R.id.img_tHeadPhoto);
            tv_planDays = (TextView) itemView.findViewById(R.id.tv_planDays);
            tv_level = (TextView) itemView.findViewById(R.id.tv_level);
            tv_whichPart = (TextView) itemView.findViewById(R.id.tv_whichPart);

        }
    }

    // 定义一个按钮点击时候触发的回调方法
    public interface OnItemClickListener {
        void onItemClickListener(View view, int position);
    }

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
