/*
 * Shows each ConfigDocWitAnalytics entry as one ganhuo_item row. The doc part supplies the
 * picture, a date and the title. The analytics part supplies the praise, view and comment counts.
 * Either part may be null, and then its views are blanked so that a reused row shows no stale
 * data. Every row's ll_article forwards taps to the listener with the row position. No preference
 * flag is written here.
 */
package com.allaren.wgt;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.allaren.function.comFunction;
import com.allaren.main.R;
import com.allaren.model.ConfigDocWitAnalytics;

import java.util.List;

public class RecycleArticleMoreAdapter extends RecyclerView.Adapter<RecycleArticleMoreAdapter.MyViewHolder> {

    private List<ConfigDocWitAnalytics> items;
    private Context context;
    private OnItemClickListener listener;

    public RecycleArticleMoreAdapter(Context context, List<ConfigDocWitAnalytics> items) {
        this.items = items;
        this.context = context;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.ganhuo_item, parent, false);
        MyViewHolder holder = new MyViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        // Each row is rebuilt fully from its item because holders are reused across positions.
        ConfigDocWitAnalytics item = items.get(position);
        // If the doc or the analytics part is missing, the matching views are cleared.
        if(item.getConfigDoc()!=null){
            String criatedTime=item.getConfigDoc().getCreatedTime();
            // The doc HTML is rendered with Html.fromHtml and turned into a String. Element 0 of
            // the array that comFunction.getImgs returns for that text becomes the image source.
            Glide.with(context).load(comFunction.getImgs(String.valueOf(Html.fromHtml(item.getConfigDoc().getDoc())))[0]).into(holder.pic);
            // The date is built from the first four characters: characters 2-3 go before 月 and
            // characters 0-1 go before 日. For example, "0315" gives "15月03日". A createdTime
            // shorter than four characters throws StringIndexOutOfBoundsException.
            holder.tv_createdTime.setText(criatedTime.substring(2, 4)+"月"+criatedTime.substring(0,2)+"日");
            // Prefixing "" shows a null title as the text "null" rather than failing.
            holder.tv_plansName.setText(""+item.getConfigDoc().getTitle());
        } else {
            // Loading null clears the picture a reused view may still hold.
            Glide.with(context).load((String) null).into(holder.pic);
            holder.tv_createdTime.setText("");
            holder.tv_plansName.setText("");
        }
        if(item.getConfigDocAnalytics()!=null) {
            // The three counts are converted to text by the "" prefix.
            holder.tv_ghlike.setText(""+item.getConfigDocAnalytics().getPraiseCount());
            holder.tv_eyes.setText(""+item.getConfigDocAnalytics().getViewCount());
            holder.tv_ghpl.setText(""+item.getConfigDocAnalytics().getCommentCount());
        } else {
            holder.tv_ghlike.setText("");
            holder.tv_eyes.setText("");
            holder.tv_ghpl.setText("");
        }
        //设置点击事件
        holder.ll_article.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener field is read at click time, so a listener set after binding still
                // receives the tap.
                listener.onItemClickListener(v, position);
            }
        });

    }

    @Override
    public int getItemCount() {
        return items.size();
    }
    /**
     * Holds the row views found once by id; pic is the img_images view.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView tv_createdTime,tv_plansName,tv_ghpl,tv_ghlike,tv_eyes;
        public ImageView pic;
        public LinearLayout ll_article;

        public MyViewHolder(View itemView) {
            super(itemView);
            tv_createdTime = (TextView) itemView.findViewById(R.id.tv_createdTime);
            tv_ghpl = (TextView) itemView.findViewById(R.id.tv_ghpl);
            tv_ghlike = (TextView) itemView.findViewById(R.id.tv_ghlike);
            tv_eyes =  (TextView) itemView.findViewById(R.id.tv_eyes);
            pic = (ImageView) itemView.findViewById(R.id.img_images);
            tv_plansName = (TextView) itemView.findViewById(R.id.tv_plansName);
            ll_article=(LinearLayout) itemView.findViewById(R.id.ll_article);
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
