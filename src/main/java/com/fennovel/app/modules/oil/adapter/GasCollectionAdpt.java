/*
 * Binds each saved GasStations entry to a row with name, address, price, price reduction and
 * distance. Taps on the navigate area are passed on as the row position to an optional listener.
 * Taps that Functions.isFastClick flags as coming too quickly are dropped.
 */
package com.fennovel.app.modules.oil.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.common.Functions;
import com.fennovel.app.entitys.gas.GasStations;
import com.fennovel.app.modules.BaseViewHolderAdapter;

import java.util.List;

/** The favourite stations: name, address, price and distance, and a tap to navigate there. */
public class GasCollectionAdpt extends BaseViewHolderAdapter<GasStations, GasCollectionAdpt.ViewHolder> {
    private OnClick onClick;

    public interface OnClick {
        void OnNavClick(int position);
    }

    public GasCollectionAdpt(Context context, List<GasStations> list) {
        super(context, list);
    }

    public void setOnClick(OnClick click) {
        onClick = click;
    }

    @Override
    public View createItemView(LayoutInflater inflater, ViewGroup parent, int viewType) {
        return inflater.inflate(R.layout.item_rv_oil_gas, parent, false);
    }

    @Override
    public View createItemView(LayoutInflater inflater, int viewType) {
        return null;
    }

    @Override
    public ViewHolder createAndBindViewHolder(View view, int viewType) {
        ViewHolder holder = new ViewHolder();
        holder.name = view.findViewById(R.id.tv_gas_name);
        holder.address = view.findViewById(R.id.tv_gas_addr);
        holder.price = view.findViewById(R.id.tv_oil_price);
        holder.reducePrice = view.findViewById(R.id.tv_reducePrice);
        holder.distance = view.findViewById(R.id.tv_gas_distance);
        holder.navigate = view.findViewById(R.id.ll_gas_nav);
        return holder;
    }

    @Override
    public void bindDataToView(ViewHolder holder, GasStations station, final int position) {
        holder.name.setText(station.getGasName());
        holder.address.setText(station.getGasAddress());
        holder.price.setText(station.getPriceYfq());
        // The reduction follows the fixed label 直降¥, e.g. a reduction of 5 reads 直降¥5.
        holder.reducePrice.setText("直降¥" + station.getReducePrice());
        // Distance is printed to two decimals with a km suffix, e.g. 3.14159 becomes 3.14km; the
        // default locale decides the decimal separator.
        holder.distance.setText(String.format("%.2fkm", station.getDistance()));
        holder.navigate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both checks run at click time: with no listener nothing happens, and isFastClick
                // filters repeated taps before the position captured at bind is reported.
                if (onClick != null && !Functions.isFastClick()) {
                    onClick.OnNavClick(position);
                }
            }
        });
    }

    static class ViewHolder {
        TextView name;
        TextView address;
        TextView price;
        TextView reducePrice;
        TextView distance;
        View navigate;
    }
}
