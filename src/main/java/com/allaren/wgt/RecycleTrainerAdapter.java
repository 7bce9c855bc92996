/*
 * Binds TrainerListInfo items into trainers_item rows, each showing a trainer's nickname, avatar,
 * student count, distance and a gender icon. onBindViewHolder turns each raw field into display
 * text or an image, with local defaults for empty values and for the -1 student count. It also
 * attaches a click handler to cd_trainers when a listener is already set. The handler calls the
 * listener directly, with no preference update.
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
import com.allaren.model.TrainerListInfo;

import java.util.List;

public class RecycleTrainerAdapter extends RecyclerView.Adapter<RecycleTrainerAdapter.MyViewHolder> {
    private List<TrainerListInfo> items;
    private Context context;
    private OnItemClickListener listener;

    public RecycleTrainerAdapter(Context context, List<TrainerListInfo> items) {
        this.items = items;
        this.context = context;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.trainers_item, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        final TrainerListInfo item = items.get(position);
        holder.trainer_name.setText(item.getNickname());
        // An empty path shows the bundled head drawable; any other value is appended to the base
        // URL.
        if ("".equals(item.getHeadPhotoUrl())) {
            Glide.with(context).load(R.drawable.head).into(holder.img_trainer);
        } else {
            Glide.with(context).load(httpUtil.server+"/sandbag/" + item.getHeadPhotoUrl()).into(holder.img_trainer);
        }
        // A count of -1 is shown as "0" and any other count as it is; appending "" makes it text,
        // so setText does not read the int as a resource id.
        if (item.getStudentNum() == -1) {
            holder.tv_studentNum.setText("0");
        } else {
            holder.tv_studentNum.setText(item.getStudentNum() + "");
        }
        // Keeps the text up to one character after the first ".", so "3.456" becomes "3.4km". A
        // trailing "." is kept as it is. With no "." at all, the whole text is kept before "km".
        if (!"".equals(item.getDistance())) {
            int i = item.getDistance().indexOf(".");
            // For "12" there is no ".", so end is 2 and the row shows "12km"; for "12.05", i is 2,
            // end is min(4, 5) = 4, and the row shows "12.0km".
            int end = i < 0 ? item.getDistance().length() : Math.min(i + 2, item.getDistance().length());
            holder.tv_distance.setText(item.getDistance().substring(0, end) + "km");
        } else {
            // An empty distance stays empty, with no "km" suffix.
            holder.tv_distance.setText(item.getDistance());
        }
        // Only 1 selects the woman drawable; every other value, 0 included, selects man. Setting
        // the image on every bind keeps a recycled row from showing the previous trainer's icon.
        if (item.getGender() == 1) {
            holder.img_gender.setImageResource(R.drawable.woman);
        } else {
            holder.img_gender.setImageResource(R.drawable.man);
        }
        // 如果监听器对象不为null，要求必须实现事件监听传递到Activity
        if (listener != null) {
            holder.cd_trainers.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClickListener(v, position);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    class MyViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout cd_trainers;
        public ImageView img_trainer;
        public TextView trainer_name;
        public TextView tv_distance;
        public ImageView img_gender;
        public TextView tv_studentNum;

        public MyViewHolder(View itemView) {
            super(itemView);
            img_gender = (ImageView) itemView.findViewById(R.id.img_gender);
            cd_trainers = (LinearLayout) itemView.findViewById(R.id.cd_trainers);
            img_trainer = (ImageView) itemView.findViewById(R.id.img_trainer);
            trainer_name = (TextView) itemView.findViewById(R.id.trainer_name);
            tv_studentNum = (TextView) itemView.findViewById(R.id.tv_studentNum);
            tv_distance = (TextView) itemView.findViewById(R.id.tv_distance);
        }
    }

    // 定义一个按钮点击时候触发的回调方法
    public interface OnItemClickListener {
        void onItemClickListener(View view, int position);
    }

    /**
     * Both setters write the same field.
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
