/*
 * Shows two groups in one list: exchange commodities first, then lottery commodities, each group
 * starting with a row that uses the group layout and sets a group title. A row at position p binds
 * exchange data when p is below the exchange list's size; otherwise it reads lotteryCommodityList
 * at the same index p, and getItemCount takes the row count from the lottery list alone. Every
 * click writes a code from 1 to 4 to the "isClick" preference before calling the listener with the
 * position, so the listener can tell which control in which group was tapped.
 */
package com.allaren.wgt;

import com.allaren.net.httpUtil;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.allaren.main.R;
import com.allaren.model.ExchangeCommodity;
import com.allaren.model.LotteryCommodity;
import com.allaren.pref.sPreferences;

import java.util.List;

public class RecyclePointsAdapter extends RecyclerView.Adapter<RecyclePointsAdapter.MyViewHolder> {

    // 两种状态，表示当前View的样式
    private static final int NORMAL_ITEM = 0;
    private static final int GROUP_ITEM = 1;

    private Context context;

    /**
     * sp
     */
    private sPreferences isPreferences;

    /**
     * Its size is the boundary between the two groups, used both in binding and in choosing view
     * types.
     */
    private List<ExchangeCommodity> exchangeCommodityList;
    private List<LotteryCommodity> lotteryCommodityList;

    //点击事件，对应的回调
    private OnItemClickListener listener;

    public RecyclePointsAdapter(Context context, List<ExchangeCommodity> exchangeCommodityList, List<LotteryCommodity> lotteryCommodityList) {
        this.exchangeCommodityList = exchangeCommodityList;
        this.lotteryCommodityList = lotteryCommodityList;
        this.context = context;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Replaced on each holder creation; click handlers read the field when they run, so they
        // use the latest instance.
        isPreferences = new sPreferences(context);
        View view;
        // GROUP_ITEM inflates the group layout. Every other type
        // inflates point_item.
        if(viewType == GROUP_ITEM){
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.point_group_item, parent, false);
        }else{
            view = LayoutInflater.from(context).inflate(R.layout.point_item, parent, false);
        }

        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        // Example: with 3 exchange items, positions 0 to 2 bind exchange data and positions from 3
        // on bind lotteryCommodityList.get(3) onward, so lottery indexes below 3 are not read.
        if(exchangeCommodityList.size() > position){

            final ExchangeCommodity exchangeCommodity = exchangeCommodityList.get(position);

            Glide.with(context)
                    .load(httpUtil.server+"/sandbag/" + exchangeCommodity.getImageUrl())
                    .into(holder.img_prizes);
            holder.tv_name.setText(exchangeCommodity.getName());
            holder.btn_status.setText(context.getString(R.string.tv_exchange));
            holder.tv_amount.setText(context.getString(R.string.tv_need) + exchangeCommodity.getAccumulatePoints());
            holder.tv_dealTime.setText(context.getString(R.string.tv_remain) + exchangeCommodity.getBalance());
            // 兑换组的标题: 复用的组头可能还带着抽奖组的标题
            if(holder.tv_title != null){
                holder.tv_title.setText(context.getString(R.string.tv_points_exchange));
            }

            if (listener != null) {
                // Same guard for a layout that has no btn_status.
                if (holder.btn_status != null) {
                    holder.btn_status.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Code 1 marks the exchange button and 3 the exchange row; the lottery
                            // group uses 2 for its button and 4 for its row.
                            isPreferences.updateSp("isClick", 1);
                            listener.onItemClickListener(v, position);//传入position
                        }
                    });
                }
            }

            if (listener != null) {
                holder.ll_points.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        isPreferences.updateSp("isClick", 3);
                        listener.onItemClickListener(v, position);//传入position
                    }
                });
            }
        }else{
            // The lottery list is indexed by the absolute position, not by position minus the
            // exchange count, so it must hold more than position entries.
            final LotteryCommodity lotteryCommodity = lotteryCommodityList.get(position);

            Glide.with(context)
                    .load(httpUtil.server+"/sandbag/" + lotteryCommodity.getImageUrl())
                    .into(holder.img_prizes);
            holder.tv_name.setText(lotteryCommodity.getName());
            holder.btn_status.setText(context.getString(R.string.tv_try_luck));
            holder.tv_amount.setText(context.getString(R.string.tv_need) + lotteryCommodity.getAccumulatePoints());
            holder.tv_dealTime.setText(context.getString(R.string.tv_remain) + lotteryCommodity.getBalance());
            if(holder.tv_title != null){
                holder.tv_title.setText(context.getString(R.string.tv_lucky));
            }

            if (listener != null) {
                if (holder.btn_status != null) {
                    holder.btn_status.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            isPreferences.updateSp("isClick", 2);
                            listener.onItemClickListener(v, position);//传入position
                        }
                    });
                }
            }

            if (listener != null) {
                holder.ll_points.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        isPreferences.updateSp("isClick", 4);
                        listener.onItemClickListener(v, position);//传入position
                    }
                });
            }

        }

    }

    @Override
    public int getItemCount() {
        // 抽奖列表已按兑换商品数补位, 其长度即总行数
        return lotteryCommodityList.size();
    }

    //暴露接口 向外提供的方法listener

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }


    @Override
    public int getItemViewType(int position) {
        // Example: with 3 exchange items, positions 0 and 3 are group rows; with an empty exchange
        // list both tests match position 0, so it is the only group row and every row binds
        // lottery data.
        if(position == 0 || position == (exchangeCommodityList.size()))
            return GROUP_ITEM;
        return NORMAL_ITEM;
    }

    public interface OnItemClickListener {
        void onItemClickListener(View view, int position);//传入view
    }

    public OnItemClickListener getListener() {
        return listener;
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Serves both layouts; a field whose id is missing from the inflated layout stays null, which
     * is why binding checks tv_title and btn_status.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {

        public LinearLayout ll_points;
        public TextView tv_title;
        public ImageView img_prizes;
        public TextView tv_name;
        public Button btn_status;
        public TextView tv_amount;
        public TextView tv_dealTime;


        public MyViewHolder(View itemView) {
            super(itemView);

            // 获取子view
            ll_points = (LinearLayout) itemView.findViewById(R.id.ll_points);
            btn_status = (Button) itemView.findViewById(R.id.btn_status);
            tv_dealTime = (TextView) itemView.findViewById(R.id.tv_dealTime);
            tv_amount = (TextView) itemView.findViewById(R.id.tv_amount);
            tv_title = (TextView) itemView.findViewById(R.id.tv_title);
            img_prizes = (ImageView) itemView.findViewById(R.id.img_prizes);
            tv_name = (TextView) itemView.findViewById(R.id.tv_name);

        }
    }


}
