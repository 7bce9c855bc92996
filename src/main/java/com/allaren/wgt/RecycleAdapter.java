/*
 * Shows each UserProgrom entry as one plans_haveplans_item row: program name, the program image
 * and trainer photo loaded by Glide from httpUtil.server plus "/sandbag/" plus the stored path,
 * finished days, total days, level and part name. onCreateViewHolder creates the sPreferences
 * object that the click handlers write to. When a listener is set before a row is bound, a tap on
 * the program image stores isClick 0 and a tap on the trainer photo stores isClick 1, and then the
 * listener gets the row position. The receiver can read isClick to tell which view was tapped.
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
import com.allaren.model.UserProgrom;
import com.allaren.pref.sPreferences;

import java.util.List;

public class RecycleAdapter extends RecyclerView.Adapter<RecycleAdapter.MyViewHolder> {

    private List<UserProgrom> items;
    private Context context;
    private OnItemClickListener listener;
    /**
     * Replaced each time a holder is created; the handlers read this field when clicked, so they
     * all use the latest instance.
     */
    private sPreferences isPreferences;

    public RecycleAdapter(Context context, List<UserProgrom> items) {
        this.items = items;
        this.context = context;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        isPreferences=new sPreferences(context);
        View view = LayoutInflater.from(context).inflate(R.layout.plans_haveplans_item, parent, false);
        MyViewHolder holder = new MyViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        UserProgrom uPro = items.get(position);
        holder.tv_plansName.setText(uPro.getProgram().getName());
        // The URL is plain concatenation: a path "a.jpg" gives server + "/sandbag/a.jpg".
        Glide.with(context).load(httpUtil.server+"/sandbag/"+uPro.getProgram().getImageUrl()).into(holder.image);
        Glide.with(context).load(httpUtil.server+"/sandbag/"+uPro.getProgram().getTrainerHeadPhoto()).into(holder.img_tHeadPhoto);
        // Prefixing "" turns the value into text before setText.
        holder.tv_finishedDays.setText(""+uPro.getFinishedDays());
        holder.tv_planDays.setText(""+uPro.getProgram().getDays());
        holder.tv_level.setText(""+uPro.getProgram().getLevel());
        holder.tv_whichPart.setText(uPro.getProgram().getWhichParts().getName());

        //注册监听
        if (listener != null) {
            // Handlers are attached only if a listener exists at bind time; rows bound before
            // setOnItemClickListener get none until they are bound again. position is captured
            // now, so the listener gets the index from the last bind.
            holder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The flag is written before the listener runs, so the listener reads 0 for
                    // the program image.
                    isPreferences.updateSp("isClick",0);
                    listener.onItemClickListener(v, position);
                }
            });
            holder.img_tHeadPhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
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
     * Looks up each row view once by id, so binding does no findViewById calls.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        public ImageView image;
        public TextView tv_plansName, tv_level, tv_whichPart, tv_planDays,tv_finishedDays;
        public ImageView img_tHeadPhoto;

        public MyViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.pic);
            tv_plansName = (TextView) itemView.findViewById(R.id.tv_plansName);
            img_tHeadPhoto = (ImageView) itemView.findViewById(R.id.img_tHeadPhoto);
            tv_planDays = (TextView) itemView.findViewById(R.id.tv_planDays);
            tv_finishedDays = (TextView) itemView.findViewById(R.id.tv_finishedDays);
            tv_level = (TextView) itemView.findViewById(R.id.tv_level);
            tv_whichPart = (TextView) itemView.findViewById(R.id.tv_whichPart);

        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public OnItemClickListener getListener() {
        return listener;
    }

    /**
     * Sets the same field as setOnItemClickListener; either one can be used.
     */
    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnItemClickListener {
        void onItemClickListener(View view, int position);
    }
}
