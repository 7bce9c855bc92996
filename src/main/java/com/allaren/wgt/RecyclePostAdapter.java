/*
 * Shows a list of people as rows with a nickname and an avatar that Glide loads from a path under
 * the server address, plus a section whose visibility follows a second list of integers. Row p
 * reads items.get(p) and listZan.get(p), so listZan needs at least as many entries as items, while
 * the row count comes from items alone. Tapping a row calls the listener with the position it had
 * at bind time.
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
import com.allaren.model.ConcernedPersonListInfo;
import com.allaren.pref.sPreferences;

import java.util.List;

public class RecyclePostAdapter extends RecyclerView.Adapter<RecyclePostAdapter.MyViewHolder> {


    private List<ConcernedPersonListInfo> items;
    private Context context;
    /**
     * sp
     */
    private sPreferences isPreferences;


    //点击事件，对应的回调
    private OnItemClickListener listener;

    /**
     * Parallel to items by index: a value of 0 hides rl_gz for that row, any other value shows it.
     */
    private List<Integer> listZan;

    public RecyclePostAdapter(Context context, List<ConcernedPersonListInfo> list, List<Integer> listZan) {
        this.items = list;
        this.context = context;
        this.listZan = listZan;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.circle_post_item, parent, false);
        // A new preferences helper replaces the field on every holder creation.
        isPreferences = new sPreferences(context);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        final ConcernedPersonListInfo item = items.get(position);
        int zan = listZan.get(position);
        // Both branches set the visibility, so a reused holder always shows the state of the row
        // it is now bound to.
        if(zan == 0){
            holder.rl_gz.setVisibility(View.GONE);
        }else{
            holder.rl_gz.setVisibility(View.VISIBLE);
        }

        holder.circle_name.setText(item.getNickname());
        // Only a head photo url exactly equal to "" skips the load; it clears the avatar instead.
        if (!"".equals(item.getHeadPhotoUrl())) {
            Glide.with(context)
                    .load(httpUtil.server+"/sandbag/" + item.getHeadPhotoUrl())
                    .into(holder.img_circle);
        } else {
            // Loading a null model replaces any avatar a reused holder still shows.
            Glide.with(context).load((String) null).into(holder.img_circle);
        }

        // The handler is attached without checking the listener; it reads the field at tap time,
        // so a listener set after binding is still used, and a null field at tap time throws
        // NullPointerException.
        holder.cd_circle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onItemClickListener(view,position);
            }
        });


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

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnItemClickListener {
        void onItemClickListener(View view, int position);
    }


    /**
     * Looks up the row's child views.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        /**
         * Holds the five child views of circle_post_item, looked up once per inflated row.
         */
        public ImageView img_circle;
        public TextView circle_name;
        public LinearLayout cd_circle;
        public ImageView btn_gz;
        public LinearLayout rl_gz;

        public MyViewHolder(View view) {
            super(view);
            rl_gz =  (LinearLayout) view.findViewById(R.id.rl_gz);
            img_circle = (ImageView) view.findViewById(R.id.img_circle);
            circle_name = (TextView) view.findViewById(R.id.circle_name);
            btn_gz = (ImageView) view.findViewById(R.id.btn_gz);
            cd_circle = (LinearLayout) view.findViewById(R.id.cd_circle);
        }
    }


}
