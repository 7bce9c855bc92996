/*
 * Shows each ArticleDetail post as one circle_item row: author nickname and head photo, decoded
 * content, a short time, address with a location icon, first image, comment count and praise
 * count. The praise icon is chosen by checking whether the m_userId stored in sPreferences is
 * among the ids of the people who praised the post. A tap on the head photo opens PersonalActivity
 * for the user's own posts and UserActivity for anyone else's. The head photo handler is attached
 * whether or not a listener is set. The five action areas are attached only when a listener is set
 * before binding. Each writes a distinct isClick value (0 body, 1 comments, 2 forward, 3 more, 4
 * praise) to sPreferences and then passes the position to the listener. The receiver reads isClick
 * to tell which action was tapped.
 */
package com.allaren.wgt;

import com.allaren.net.httpUtil;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.allaren.main.PersonalActivity;
import com.allaren.main.R;
import com.allaren.main.UserActivity;
import com.allaren.model.ArticleDetail;
import com.allaren.pref.sPreferences;
import com.allaren.wheelview.Utils;

import java.util.ArrayList;
import java.util.List;

public class RecycleCircleAdapter extends RecyclerView.Adapter<RecycleCircleAdapter.MyViewHolder> {

    private List<ArticleDetail> items;
    private Context context;
    private OnItemClickListener listener;
    /**
     * Created in onCreateViewHolder; binding reads m_userId from it, so a holder must exist before
     * any bind, which RecyclerView ensures.
     */
    private sPreferences isPreferences;
    /**
     * Rebuilt on every bind, so it only holds the praiser ids of the row bound last.
     */
    private List<String> listPraised;

    public RecycleCircleAdapter(Context context, List<ArticleDetail> items) {
        this.items = items;
        this.context = context;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        isPreferences=new sPreferences(context);
        View view = LayoutInflater.from(context).inflate(R.layout.circle_item, parent, false);
        MyViewHolder holder = new MyViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        final ArticleDetail item = items.get(position);
        listPraised = new ArrayList<>();
        // Copies the praiser ids so that contains() can compare them with the stored user id as
        // strings.
        for(int i=0;i<item.getPraisedPersons().size();i++){
            listPraised.add(item.getPraisedPersons().get(i).getId());
        }
        if(listPraised.contains(isPreferences.getSp().getString("m_userId", ""))){
            holder.img_zan.setImageResource(R.drawable.zan);
        } else {
            // The gray icon must be set explicitly because a reused view may still show the
            // praised icon.
            holder.img_zan.setImageResource(R.drawable.grayzan);
        }

        //判断是否有地址，没有则隐藏位置图标
        if("".equals(item.getAddress())){
            holder.img_location.setVisibility(View.GONE);
        } else {
            // VISIBLE is restored because a reused holder may have been hidden for an earlier row.
            holder.img_location.setVisibility(View.VISIBLE);
        }
        holder.tv_address.setText(item.getAddress());
        // The counts are the list sizes and are not taken from a separate counter.
        holder.tv_comment.setText(""+item.getComments().size());
        holder.tv_zan.setText(""+item.getPraisedPersons().size());
        holder.tv_content.setText(Utils.decodeUnicode(item.getContent()));

        String time = item.getCreatedTime();
        // Uses characters 4-5, 6-7, 8-10 and 11-12 of createdTime. For example, "abcdefghijklm"
        // gives "ef-gh ijk:lm". The string needs at least 13 characters.
        holder.tv_createdTime.setText(time.substring(4, 6)+"-"+time.substring(6, 8)+" "+time.substring(8, 11)+":"+time.substring(11, 13));

        holder.tv_authorNickname.setText(item.getAuthorNickname());
        // Only the first image is shown. With no images, loading null clears the view the holder
        // may reuse.
        if(item.getImages().size()!=0){
            Log.i("qwert",""+item.getImages().get(0).getImageUrl());
            Glide.with(context).load(httpUtil.server+"/sandbag/"+item.getImages().get(0).getImageUrl()).into(holder.img_circle);
        } else {
            Glide.with(context).load((String) null).into(holder.img_circle);
        }
        Log.i("qwert",""+item.getImages());
        Glide.with(context).load(httpUtil.server+"/sandbag/"+item.getAuthorHeadPhotoUrl()).into(holder.img_circleHead);
        holder.img_circleHead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Compared with equals against the stored id, which defaults to "" when m_userId
                // is absent.
                if(isPreferences.getSp().getString("m_userId", "").equals(item.getAuthorId())) {
                    context.startActivity(new Intent(context,PersonalActivity.class));
                } else {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    // UserActivity receives the author id under the key "yujian_userId".
                    bundle.putString("yujian_userId", item.getAuthorId());
                    intent.setClass(context, UserActivity.class);
                    intent.putExtras(bundle);
                    context.startActivity(intent);
                }
            }
        });


        // Rows bound while no listener is set get none of these five handlers; position is the
        // index at bind time.
        if (listener != null) {
            holder.ll_zan.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Each handler writes its flag before calling the listener, so the listener
                    // sees the value for the view that was tapped.
                    isPreferences.updateSp("isClick", 4);
                    listener.onItemClickListener(view, position);
                }
            });
            holder.ll_forward.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    isPreferences.updateSp("isClick",2);
                    listener.onItemClickListener(view,position);
                }
            });

            holder.ll_comments.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    isPreferences.updateSp("isClick",1);
                    listener.onItemClickListener(view,position);
                }
            });
            holder.ll_more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    isPreferences.updateSp("isClick",3);
                    listener.onItemClickListener(view,position);
                }
            });
            holder.cv_circle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isPreferences.updateSp("isClick",0);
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
     * Finds each row view once by id; cv_circle is the whole post area that is treated as a body
     * tap.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView tv_comment,tv_zan,tv_address,tv_content,tv_createdTime,tv_authorNickname;
        public ImageView img_circleHead,img_circle,img_zan,img_location;
        public LinearLayout ll_comments,ll_zan,ll_forward,ll_more,cv_circle;
        public MyViewHolder(View itemView) {
            super(itemView);
            img_location=(ImageView) itemView.findViewById(R.id.img_location);
            tv_comment=(TextView) itemView.findViewById(R.id.tv_comment);
            tv_zan=(TextView) itemView.findViewById(R.id.tv_zan);
            tv_address=(TextView) itemView.findViewById(R.id.tv_address);
            cv_circle = (LinearLayout) itemView.findViewById(R.id.cv_circle);
            tv_content=(TextView) itemView.findViewById(R.id.tv_content);
            tv_createdTime=(TextView) itemView.findViewById(R.id.tv_createdTime);
            tv_authorNickname=(TextView) itemView.findViewById(R.id.tv_authorNickname);
            img_circleHead=(ImageView) itemView.findViewById(R.id.img_circleHead);
            img_circle=(ImageView) itemView.findViewById(R.id.img_circle);
            img_zan=(ImageView) itemView.findViewById(R.id.img_zan);
            ll_zan=(LinearLayout) itemView.findViewById(R.id.ll_zan);
            ll_more=(LinearLayout) itemView.findViewById(R.id.ll_more);
            ll_comments=(LinearLayout) itemView.findViewById(R.id.ll_comments);
            ll_forward=(LinearLayout) itemView.findViewById(R.id.ll_forward);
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
