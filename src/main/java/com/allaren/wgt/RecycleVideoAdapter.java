/*
 * Binds a list of ExerciseListInfo to RecyclerView rows, and the last position uses a separate
 * bottom layout. A parallel list, selNumber, holds one flag for each item at the same index. The
 * mode passed to the constructor decides how a row looks: in mode 1 a tick shows for flag 1 and a
 * click reports the position, while any other mode shows the level name. Creating a bottom row
 * also writes 1 under the key video_bottom through sPreferences.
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
import com.allaren.pref.sPreferences;

import java.util.List;

public class RecycleVideoAdapter extends RecyclerView.Adapter<RecycleVideoAdapter.MyViewHolder> {

    private List<ExerciseListInfo> items;
    /**
     * Needs an entry at every index that items has, since onBindViewHolder calls
     * selNumber.get(position) for each bound row; a value of 1 marks that row as selected.
     */
    private List<Integer> selNumber;
    //1->单选模式
    private int select;
    private Context context;

    /**
     * Created anew on each onCreateViewHolder call and used only there.
     */
    private sPreferences isPreferences;
    /**点击监听->在activity中setOnItemClickLitener**/
    private OnItemClickListener listener;

    /**
     * These are the values getItemViewType returns. onCreateViewHolder tests only for BOTTOM_ITEM,
     * so any other type gets the normal layout.
     */
    private static final int NORMAL_ITEM=0;

    private static final int BOTTOM_ITEM =2;

    public RecycleVideoAdapter(Context context, List<ExerciseListInfo> items, List<Integer> selNumber, int sel){
        this.items = items;
        this.context = context;
        this.selNumber = selNumber;
        select = sel;

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        MyViewHolder holder = null;
        isPreferences = new sPreferences(context);
        View view;
        if(viewType==BOTTOM_ITEM) {
            view = LayoutInflater.from(context).inflate(R.layout.exercises_item_bottom, parent, false);
            // The flag is written when a bottom row is created, not when it is bound, so rebinding
            // a recycled bottom row does not write it again.
            isPreferences.updateSp("video_bottom",1);
        }else{
            view = LayoutInflater.from(context).inflate(R.layout.exercises_item, parent, false); // 牢记标签需要加上fasle
        }
        holder = new MyViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        ExerciseListInfo item = items.get(position);
        int sel = selNumber.get(position);
        //1->单选模式
        if(select==1){

            // In single-select mode the level label is hidden and the tick follows the flag; for
            // example, selNumber [0,1,0] shows the tick only on the second row.
            holder.tv_strengthName.setVisibility(View.GONE);
            if(sel==1){
                holder.img_sel.setVisibility(View.VISIBLE);
            }else{
                holder.img_sel.setVisibility(View.GONE);
            }
            if(listener!=null){
                // The click target is the whole cd_exercises layout, the listener is set only in
                // mode 1, and the reported position is the one captured at bind time.
                holder.cd_exercises.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onItemClickListener(v,position);
                    }
                });
            }

        }else{
            // Outside mode 1 this branch shows the level name and leaves img_sel as the layout
            // inflated it.
            holder.tv_strengthName.setVisibility(View.VISIBLE);
            holder.tv_strengthName.setText(item.getLevel().getName());
        }


        // The image is cleared only for ""; the relative path is prefixed with the server base
        // URL.
        if(!"".equals(item.getExerciseImage()))
            Glide.with(context).load(httpUtil.server+"/sandbag/"+ item.getExerciseImage()).into(holder.img_exercises);
        else
            Glide.with(context).load((String) null).into(holder.img_exercises);
        holder.exercises_name.setText(item.getName());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * 给普通Item 赋值
     * 给最后一个（显示）加载Footer布局
     */
    @Override
    public int getItemViewType(int position) {

        // With 5 items, position 4 returns BOTTOM_ITEM and positions 0 to 3 return NORMAL_ITEM.
        // With one item, its only row uses the bottom layout.
        if (position == items.size() - 1) {
            return BOTTOM_ITEM;
        } else {
            return NORMAL_ITEM;
        }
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
     * Caches the row's views; img_sel and cd_exercises are touched only in mode 1.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout cd_exercises;
        public ImageView img_exercises;
        public ImageView img_sel;
        public TextView exercises_name;
        public TextView tv_strengthName;
        public MyViewHolder(View itemView) {
            super(itemView);
            img_sel = (ImageView) itemView.findViewById(R.id.img_sel);
            img_exercises = (ImageView) itemView.findViewById(R.id.img_exercises);
            exercises_name = (TextView) itemView.findViewById(R.id.exercises_name);
            tv_strengthName = (TextView)itemView.findViewById(R.id.tv_strengthName);
            cd_exercises = (LinearLayout)itemView.findViewById(R.id.cd_exercises);
        }
    }
}
