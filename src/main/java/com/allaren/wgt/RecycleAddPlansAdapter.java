/*
 * Shows each ProgramWithUser entry as one plans_addplans_item row: a marker text when the entry's
 * flag is 1, program name, program image, trainer photo, days, level and part name. Images come
 * from Glide with httpUtil.server plus "/sandbag/" plus the path. A null or empty path clears the
 * view instead. As in the other plan list, the handlers are attached only when a listener was set
 * before binding. A tap on the image stores isClick 0 and a tap on the trainer photo stores
 * isClick 1 in sPreferences before the listener receives the position.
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
import com.allaren.pref.sPreferences;

import java.util.List;

public class RecycleAddPlansAdapter extends RecyclerView.Adapter<RecycleAddPlansAdapter.MyViewHolder> {

    private List<ProgramWithUser> items;
    private Context context;
    private OnItemClickListener listener;
    /**
     * Created in onCreateViewHolder, so it exists before any click handler can run.
     */
    private sPreferences isPreferences;

    public RecycleAddPlansAdapter(Context context, List<ProgramWithUser> items) {
        this.items = items;
        this.context = context;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        isPreferences=new sPreferences(context);
        View view = LayoutInflater.from(context).inflate(R.layout.plans_addplans_item, parent, false);
        MyViewHolder holder = new MyViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        ProgramWithUser pWU = items.get(position);
        // Flag 1 shows the tv_isPlans string. Any other value shows nothing.
        if(pWU.getFlag() == 1){
            holder.tv_isPlans.setText(context.getString(R.string.tv_isPlans));
        } else {
            // Reused holders keep old text, so the marker must be cleared here for rows whose flag
            // is not 1.
            holder.tv_isPlans.setText("");
        }
        holder.tv_plansName.setText(pWU.getProgram().getName());
        // When the image path is null, the view is cleared instead of loaded.
        if(pWU.getProgram().getImageUrl()!=null) {
            Glide.with(context).load(httpUtil.server+"/sandbag/" + pWU.getProgram().getImageUrl()).into(holder.image);
        } else {
            // Loading null replaces the previous row's image in this reused view.
            Glide.with(context).load((String) null).into(holder.image);
        }
        // The view is cleared instead of loaded only when the trainer photo path is the empty string.
        if(!"".equals(pWU.getProgram().getTrainerHeadPhoto())) {
            // Only "" is skipped. A null path is still concatenated and appears as the text "null"
            // in the URL.
            Glide.with(context).load(httpUtil.server+"/sandbag/" + pWU.getProgram().getTrainerHeadPhoto()).into(holder.img_tHeadPhoto);
        } else {
            Glide.with(context).load((String) null).into(holder.img_tHeadPhoto);
        }
        // Prefixing "" turns the value into text before setText.
        holder.tv_planDays.setText(""+pWU.getProgram().getDays());
        holder.tv_level.setText(""+pWU.getProgram().getLevel());
        holder.tv_whichPart.setText(pWU.getProgram().getWhichParts().getName());

        // Rows bound while no listener is set get no handlers; position is the index at bind time.
        if (listener != null) {
            holder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isPreferences.updateSp("isClick",0);
                    listener.onItemClickListener(v, position);
                }
            });
            holder.img_tHeadPhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // isClick 1 marks a tap on the trainer photo; 0 above marks the program image.
                    isPreferences.updateSp("isClick",1);
                    listener.onItemClickListener(view,position);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
    /**
     * Caches the row's views by id once per inflated ganhuo-style plan row.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        public ImageView image;
        public TextView tv_plansName, tv_level, tv_whichPart, tv_planDays,tv_isPlans;
        public ImageView img_tHeadPhoto;

        public MyViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.pic);
            tv_plansName = (TextView) itemView.findViewById(R.id.tv_plansName);
            img_tHeadPhoto = (ImageView) itemView.findViewById(R.id.img_tHeadPhoto);
            tv_planDays = (TextView) itemView.findViewById(R.id.tv_planDays);
            tv_level = (TextView) itemView.findViewById(R.id.tv_level);
            tv_whichPart = (TextView) itemView.findViewById(R.id.tv_whichPart);
            tv_isPlans = (TextView) itemView.findViewById(R.id.tv_isPlans);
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
