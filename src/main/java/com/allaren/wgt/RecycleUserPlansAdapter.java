/*
 * Binds each ProgramWithStatus in a list to a RecyclerView row built from the plans_addplans_item
 * layout. onCreateViewHolder inflates the row, and MyViewHolder looks up its child views once.
 * onBindViewHolder then fills those views from the item at the given position and loads both
 * images with Glide from paths under the server base URL. One optional click listener is held in a
 * single field that two setters write; it is attached to the cover image when a row is bound and
 * receives that row's position.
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
import com.allaren.model.ProgramWithStatus;

import java.util.List;

public class RecycleUserPlansAdapter extends RecyclerView.Adapter<RecycleUserPlansAdapter.MyViewHolder> {

    /**
     * Held by reference, not copied; getItemCount and onBindViewHolder read it on every call.
     */
    private List<ProgramWithStatus> items;
    private Context context;

    public RecycleUserPlansAdapter(Context context, List<ProgramWithStatus> items){
        this.items = items;
        this.context = context;
    }
    /**
     * Read only at bind time, so a listener set after a row is bound reaches that row only once
     * the row is bound again.
     */
    private OnItemClickListener listener;/**点击监听->在activity中setOnItemClickLitener**/

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        MyViewHolder holder = null;
        // Passing parent with attachToRoot false gives the row the parent's layout params while
        // leaving the attaching to RecyclerView.
        View view =  LayoutInflater.from(context).inflate(R.layout.plans_addplans_item, parent, false); // 牢记标签需要加上fasle
        holder = new MyViewHolder(view);

        return holder;
    }

    @Override
    public void onBindViewHolder(final RecycleUserPlansAdapter.MyViewHolder holder, final int position) {

        // The position comes from RecyclerView and must be a valid index into items, which holds
        // while items matches getItemCount.
        ProgramWithStatus item = items.get(position);

        /** 设置显示**/
        if(item.getFlag()==1){//正在进行
            // Flag 1 shows the in-progress label, flag 4 the completed label, and any other flag
            // hides the label with GONE so it takes no space. Every branch sets visibility because
            // a recycled row may still carry the previous item's state.
            holder.tv_isPlans.setVisibility(View.VISIBLE);
            holder.tv_isPlans.setText(context.getString(R.string.tv_playing));
        }else if(item.getFlag()==4){//已完成
            holder.tv_isPlans.setVisibility(View.VISIBLE);
            holder.tv_isPlans.setText(context.getString(R.string.tv_wancheng_plan));
        }else{
            holder.tv_isPlans.setVisibility(View.GONE);
        }
        holder.tv_plansName.setText(item.getProgram().getName());
        // Image paths are relative and are appended to the server base URL. The cover is cleared
        // only for null, while the trainer photo below is cleared only for "".
        if(item.getProgram().getImageUrl()!=null) {
            Glide.with(context).load(httpUtil.server+"/sandbag/"+ item.getProgram().getImageUrl()).into(holder.image);
        }else{
            // Loading a null model makes Glide clear the view, so a recycled row does not keep the
            // previous item's picture.
            Glide.with(context).load((String) null).into(holder.image);
        }
        if(!"".equals(item.getProgram().getTrainerHeadPhoto())){
            Glide.with(context).load(httpUtil.server+"/sandbag/"+ item.getProgram().getTrainerHeadPhoto()).into(holder.img_tHeadPhoto);
        }else{
            Glide.with(context).load((String) null).into(holder.img_tHeadPhoto);
        }
        // Appending "" turns the number into a String, so setText shows it as text instead of
        // treating it as a string resource id.
        holder.tv_planDays.setText(item.getProgram().getDays()+"");
        holder.tv_level.setText(item.getProgram().getLevel()+"");
        holder.tv_whichPart.setText(item.getProgram().getWhichParts().getName());

        /** 设置点击事件**/
        if(listener!=null){
            // The listener receives the position captured when this row was bound.
            holder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClickListener(v,position);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public interface OnItemClickListener{
        void onItemClickListener(View v, int postions);
    }

    /**
     * This setter and setListener write the same field, so whichever is called last wins.
     */
    public void setOnItemClickListener(OnItemClickListener listener){
        this.listener = listener;
    }

    public OnItemClickListener getListener() {
        return listener;
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }
    /**
     * Caches the row's child views by id so that binding only sets their content.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        public ImageView image;
        public ImageView img_tHeadPhoto;
        public TextView tv_plansName;
        public TextView tv_planDays;
        public TextView tv_level;
        public TextView tv_whichPart;
        public TextView tv_isPlans;

        public MyViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.pic);
            tv_plansName = (TextView) itemView.findViewById(R.id.tv_plansName);
            img_tHeadPhoto = (ImageView)itemView.findViewById(R.id.img_tHeadPhoto);
            tv_planDays = (TextView)itemView.findViewById(R.id.tv_planDays);
            tv_level = (TextView)itemView.findViewById(R.id.tv_level);
            tv_whichPart = (TextView)itemView.findViewById(R.id.tv_whichPart);
            tv_isPlans = (TextView)itemView.findViewById(R.id.tv_isPlans);
        }
    }
}
