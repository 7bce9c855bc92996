/*
 * Shows the user's commodities as rows with a name, an amount, a reformatted deal time, a status
 * button and a picture. The button text comes from the row's shipment status id, and for each of
 * four known ids a click handler is attached. Every click on the button or the picture first
 * writes an "isClick" preference naming what was clicked, then calls the listener with the row
 * position, so the listener can read that preference to tell the kinds of click apart. The
 * preferences helper is created in onCreateViewHolder, so it exists before any handler set in
 * onBindViewHolder can run.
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
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.allaren.main.R;
import com.allaren.model.MyCommodity;
import com.allaren.pref.sPreferences;

import java.util.List;

public class RecyclePointPrizesAdapter extends RecyclerView.Adapter<RecyclePointPrizesAdapter.MyViewHolder> {


    //点击事件，对应的回调
    private OnItemClickListener listener;
    private Context context;
    /**
     * sp
     */
    private sPreferences isPreferences;
    private List<MyCommodity> items;

    public RecyclePointPrizesAdapter(Context context, List<MyCommodity> list) {
        this.items = list;
        this.context = context;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        isPreferences = new sPreferences(context);
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.point_prizes_item, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // The row reads the entry at its own position in the constructor's list, whose size is
        // also the row count.
        final MyCommodity myCommodity = items.get(position);

        if (myCommodity.getName() != null) {
            holder.tv_name.setText(myCommodity.getName());
        }
        if (myCommodity.getAmount() != null) {
            // The amount is appended directly after the tv_value string, with no separator added
            // here.
            holder.tv_amount.setText(context.getString(R.string.tv_value) + myCommodity.getAmount());
        }
        if (myCommodity.getDealTime() != null) {
            String dealTime = myCommodity.getDealTime();
            // dealTime is read as day in characters 0-1, month in 2-3 and year in 4-7, then shown
            // as year-month-day, so "ddMMyyyy" becomes "yyyy-MM-dd"; a string shorter than 8
            // characters throws StringIndexOutOfBoundsException.
            String year = dealTime.substring(4, 8);
            String month = dealTime.substring(2, 4);
            String day = dealTime.substring(0, 2);
            holder.tv_dealTime.setText(context.getString(R.string.tv_ruihuan) + year + "-" + month + "-" + day);
        }
        if (myCommodity.getShipmentStatusId() != null) {
            // Four status ids are recognised; any other id sets neither the button text nor its
            // click handler in this bind.
            if (myCommodity.getShipmentStatusId().equals("ADDRESS_INCOMPLETE")) {
                holder.btn_status.setText(context.getString(R.string.tv_address_not));

                // Handlers are attached only when a listener is already set at bind time.
                if (listener != null) {
                    holder.btn_status.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Writing the status before the callback lets the listener read from
                            // preferences which state the clicked row was in.
                            isPreferences.updateSp("isClick", "ADDRESS_INCOMPLETE");
                            listener.onItemClickListener(v, position);//传入position
                        }
                    });
                }

            } else if (myCommodity.getShipmentStatusId().equals("NOT_SEND_OUT")) {
                holder.btn_status.setText(context.getString(R.string.tv_not_deliver));

                if (listener != null) {
                    holder.btn_status.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            isPreferences.updateSp("isClick", "NOT_SEND_OUT");
                            listener.onItemClickListener(v, position);//传入position
                        }
                    });
                }

            } else if (myCommodity.getShipmentStatusId().equals("SIGNED")) {
                holder.btn_status.setText(context.getString(R.string.tv_have_sign));

                if (listener != null) {
                    holder.btn_status.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            isPreferences.updateSp("isClick", "SIGNED");
                            listener.onItemClickListener(v, position);//传入position
                        }
                    });
                }

            } else if (myCommodity.getShipmentStatusId().equals("SEND_OUT")) {
                holder.btn_status.setText(context.getString(R.string.tv_shipped));

                if (listener != null) {
                    holder.btn_status.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            isPreferences.updateSp("isClick", "SEND_OUT");
                            listener.onItemClickListener(v, position);//传入position
                        }
                    });
                }

            }

        }

        // The picture handler is attached for every row whatever its status, as long as a listener
        // is set.
        if (listener != null) {
            holder.img_prizes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An empty string marks a picture click, distinct from the four status values
                    // the button writes.
                    isPreferences.updateSp("isClick", "");
                    listener.onItemClickListener(v, position);//传入position
                }
            });
        }
        // A null image url clears the image. Any other value is appended to the base path.
        if (myCommodity.getImageUrl() != null) {
            Glide.with(context)
                    .load(httpUtil.server+"/sandbag/" + myCommodity.getImageUrl())
                    .into(holder.img_prizes);
        } else {
            Glide.with(context)
                    .load((String) null)
                    .into(holder.img_prizes);
        }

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
        void onItemClickListener(View view, int position);//传入view
    }


    /**
     * Holds the five child views of point_prizes_item, looked up once when the row is inflated.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {

        public ImageView img_prizes;
        public TextView tv_name;
        public Button btn_status;
        public TextView tv_amount;
        public TextView tv_dealTime;

        public MyViewHolder(View itemView) {
            super(itemView);

            // 获取子view
            img_prizes = (ImageView) itemView.findViewById(R.id.img_prizes);
            btn_status = (Button) itemView.findViewById(R.id.btn_status);
            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
            tv_amount = (TextView) itemView.findViewById(R.id.tv_amount);
            tv_dealTime = (TextView) itemView.findViewById(R.id.tv_dealTime);
        }
    }


}
