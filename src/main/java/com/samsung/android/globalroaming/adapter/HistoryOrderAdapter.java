/*
 * Lists past orders in a RecyclerView and opens the detail screen for the tapped one. Each row is
 * inflated from item_history_order. MyViewHolder caches its seven views and installs the click
 * listener once per inflated view, while onBindViewHolder fills those views from the HistoryOrder
 * at the bound position. The adapter holds the caller's list by reference, so the row count and
 * the order opened on a click both come from that list as it stands at that moment.
 */
package com.samsung.android.globalroaming.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.samsung.android.globalroaming.R;
import com.samsung.android.globalroaming.activity.OrderDetailActivity;
import com.samsung.android.globalroaming.util.LogUtil;

import java.util.List;

public class HistoryOrderAdapter extends RecyclerView.Adapter<HistoryOrderAdapter.MyViewHolder> {

    private Context context;
    private List<HistoryOrder> mDatas;

    public HistoryOrderAdapter(Context context, List<HistoryOrder> data) {
        if (context == null || data == null)
            return;
        this.context = context;
        this.mDatas = data;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        //加载布局文件，返回一个自己创建的ViewHolder
        View view = LayoutInflater.from(context).inflate(R.layout.item_history_order, parent, false);
        MyViewHolder holder = new MyViewHolder(view);

        return holder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        holder.orderArea.setText(mDatas.get(position).getOrderArea());
        holder.orderNumber.setText(mDatas.get(position).getOrderNumber());
        holder.orderPackage.setText(mDatas.get(position).getOrderPackage());
        // The amount is stored without a sign, so an amount of 99 shows as ￥99.
        holder.payMount.setText("￥" + mDatas.get(position).getPayMount());

        String paidTime = mDatas.get(position).getPayTime();
        // A null or empty time hides the whole pay-time row, label included. The visible branch is
        // still needed because a recycled holder may carry GONE from the item it showed before.
        if (paidTime == null) {
            holder.payTimeLL.setVisibility(View.GONE);
        } else if (paidTime != null && paidTime.equals("")) {
            holder.payTimeLL.setVisibility(View.GONE);
        } else {
            holder.payTimeLL.setVisibility(View.VISIBLE);
            holder.payTime.setText(paidTime);
        }


        // Below, the status code is checked against five codes in turn, each mapped to a string
        // resource: TER terminated, OVD overdue, RFS refund success, RFI refunding, RFF refund
        // failed.
        LogUtil.d("onBindViewHolder : holder status is " + holder.status);
        //订单状态
        if (mDatas.get(position).getStatus().equals("TER")) {
            holder.status.setText(context.getString(R.string.status_terminated));
        } else if (mDatas.get(position).getStatus().equals("OVD")) {
            holder.status.setText(context.getString(R.string.status_overdue));
        } else if (mDatas.get(position).getStatus().equals("RFS")) {
            holder.status.setText(context.getString(R.string.status_refund_success));
        } else if (mDatas.get(position).getStatus().equals("RFI")) {
            holder.status.setText(context.getString(R.string.status_refunding));
        } else if (mDatas.get(position).getStatus().equals("RFF")) {
            holder.status.setText(context.getString(R.string.status_refund_failed));
        }
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    /**
     * Inner rather than static, so the click listener can reach the adapter's context and list.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView orderArea;
        TextView orderNumber;
        TextView orderPackage;
        TextView payMount;
        LinearLayout payTimeLL;
        TextView payTime;
        TextView status;

        public MyViewHolder(View view) {
            super(view);
            orderArea = (TextView) view.findViewById(R.id.id_history_order_area);
            orderNumber = (TextView) view.findViewById(R.id.id_history_order_number);
            orderPackage = (TextView) view.findViewById(R.id.id_history_order_package);
            payMount = (TextView) view.findViewById(R.id.id_history_order_paid_mount);
            payTimeLL = (LinearLayout) view.findViewById(R.id.ll_history_order_paid_time);
            payTime = (TextView) view.findViewById(R.id.id_history_order_paid_time);
            status = (TextView) view.findViewById(R.id.id_history_order_status);

            // Set once per inflated view here rather than in onBindViewHolder, so rebinding a
            // recycled view adds no new listener.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time, so it stays right after items move.
                    // NO_POSITION means the holder is no longer tied to an item, and the click is
                    // ignored.
                    int adapterPosition = getAdapterPosition();
                    if (adapterPosition == RecyclerView.NO_POSITION)
                        return;
                    Intent intent = new Intent(context, OrderDetailActivity.class);
                    intent.putExtra("arguments_order_id", mDatas.get(adapterPosition).getOrderNumber());
                    context.startActivity(intent);
                }
            });
        }
    }

}
