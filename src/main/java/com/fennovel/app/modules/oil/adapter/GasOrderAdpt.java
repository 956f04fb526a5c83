/*
 * Binds each GasOrder to a row with the station name and grade joined by two spaces, the status
 * name, the order time, and the amount paid after a yuan sign. The adapter keeps no state of its
 * own.
 */
package com.fennovel.app.modules.oil.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.entitys.gas.GasOrder;
import com.fennovel.app.modules.BaseViewHolderAdapter;

import java.util.List;

/** The fuel orders: station and grade, time, amount paid and status. */
public class GasOrderAdpt extends BaseViewHolderAdapter<GasOrder, GasOrderAdpt.ViewHolder> {

    public GasOrderAdpt(Context context, List<GasOrder> list) {
        super(context, list);
    }

    @Override
    public View createItemView(LayoutInflater inflater, ViewGroup parent, int viewType) {
        return inflater.inflate(R.layout.item_gas_order, parent, false);
    }

    @Override
    public View createItemView(LayoutInflater inflater, int viewType) {
        return null;
    }

    @Override
    public ViewHolder createAndBindViewHolder(View view, int viewType) {
        ViewHolder holder = new ViewHolder();
        holder.name = view.findViewById(R.id.gas_order_name);
        holder.status = view.findViewById(R.id.gas_order_status);
        holder.time = view.findViewById(R.id.gas_order_time);
        holder.amount = view.findViewById(R.id.gas_order_amount);
        return holder;
    }

    @Override
    public void bindDataToView(ViewHolder holder, GasOrder order, int position) {
        // Plain concatenation is used, so a null name or grade appears as the word null instead of
        // failing.
        holder.name.setText(order.getGasName() + "  " + order.getOilNo());
        holder.status.setText(order.getOrderStatusName());
        holder.time.setText(order.getOrderTime());
        // The amount is shown exactly as its value converts to text, with no rounding or currency
        // formatting.
        holder.amount.setText("¥" + order.getAmountPay());
    }

    static class ViewHolder {
        TextView name;
        TextView status;
        TextView time;
        TextView amount;
    }
}
