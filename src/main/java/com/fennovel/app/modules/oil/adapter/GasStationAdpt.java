/*
 * Binds a list of gas stations to RecyclerView rows. Each row's child views are looked up once in
 * onCreateViewHolder and kept on the holder. onBindViewHolder then fills them from the GasStations
 * at that position. Tapping a row opens GasDetailActivity with the station as the "gas" extra.
 * Tapping the navigation area passes the row position to the listener given to setOnClick. The
 * list is kept by reference as passed to the constructor, and getItemCount reads its size
 * directly, so it must not be null.
 */
package com.fennovel.app.modules.oil.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.fennovel.app.R;
import com.fennovel.app.common.Functions;
import com.fennovel.app.entitys.gas.GasStations;
import com.fennovel.app.modules.oil.view.GasDetailActivity;
import com.fennovel.app.utils.GlideRoundTransform;

import java.util.List;

public class GasStationAdpt extends RecyclerView.Adapter<GasStationAdpt.StationViewHolder> {
    private Activity context;
    private List<GasStations> gasStationsList;
    private OnClick onClick;

    public GasStationAdpt(Activity context, List<GasStations> gasStationsList) {
        this.context = context;
        this.gasStationsList = gasStationsList;
    }

    @Override
    public StationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row is inflated with the parent for layout params but not attached (false), because
        // RecyclerView attaches rows itself.
        View view = LayoutInflater.from(context).inflate(R.layout.item_rv_oil_gas, parent, false);
        StationViewHolder holder = new StationViewHolder(view);
        holder.iv_gas = (ImageView) view.findViewById(R.id.iv_gas);
        holder.tv_gas_name = (TextView) view.findViewById(R.id.tv_gas_name);
        holder.tv_gas_addr = (TextView) view.findViewById(R.id.tv_gas_addr);
        holder.tv_oil_price = (TextView) view.findViewById(R.id.tv_oil_price);
        holder.tv_reducePrice = (TextView) view.findViewById(R.id.tv_reducePrice);
        holder.tv_gas_distance = (TextView) view.findViewById(R.id.tv_gas_distance);
        holder.ll_gas_nav = (LinearLayout) view.findViewById(R.id.ll_gas_nav);
        return holder;
    }

    @Override
    public void onBindViewHolder(StationViewHolder viewHolder, final int position) {
        final GasStations gasStations = gasStationsList.get(position);
        double distance = gasStations.getDistance();
        String gasAddress = gasStations.getGasAddress();
        String gasLogoSmall = gasStations.getGasLogoSmall();
        String priceYfq = gasStations.getPriceYfq();
        String reducePrice = gasStations.getReducePrice();
        String gasName = gasStations.getGasName();

        // Distance is treated as kilometres: below 1.0 it is multiplied into metres with the raw
        // double text, so 0.5 gives "500.0m"; otherwise it is formatted to two decimals, so 1.5
        // gives "1.50km" (the separator follows the default locale).
        String dis = distance < 1.0 ? distance * 1000 + "m" : String.format("%.2f", distance) + "km";

        // Glide is only called for a non-empty logo URL; a row without one gets the placeholder, so
        // a recycled row does not keep the logo of the station it showed before.
        if (!TextUtils.isEmpty(gasLogoSmall)) {
            Glide.with(context).load(gasLogoSmall)
                    .placeholder(R.drawable.ic_gas_station_placeholder)
                    .error(R.drawable.ic_gas_station_placeholder)
                    .transform(new CenterCrop(context), new GlideRoundTransform(context, 8))
                    .into(viewHolder.iv_gas);
        } else {
            Glide.clear(viewHolder.iv_gas);
            viewHolder.iv_gas.setImageResource(R.drawable.ic_gas_station_placeholder);
        }

        viewHolder.tv_gas_name.setText(gasName);
        viewHolder.tv_gas_addr.setText(gasAddress);
        viewHolder.tv_oil_price.setText(priceYfq);
        viewHolder.tv_reducePrice.setText("直降¥" + reducePrice);
        viewHolder.tv_gas_distance.setText(dis);

        // The station is captured as a final local, so a tap always opens the station bound to
        // this row at bind time.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //进入加油站详情
                Intent intent = new Intent(context, GasDetailActivity.class);
                intent.putExtra("gas", gasStations);
                context.startActivity(intent);
            }
        });

        // The listener is read when the tap happens, not at bind time, so a listener set after
        // binding still receives taps. Taps are dropped while it is null or when
        // Functions.isFastClick returns true.
        viewHolder.ll_gas_nav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //导航去加油站
                if (onClick == null) return;
                if (Functions.isFastClick()) return;
                // The callback gets the adapter position captured at bind time, not the station
                // itself; the receiver looks the station up again in its own list.
                onClick.OnNavClick(position);
            }
        });
    }


    /**
     * The fields are filled by onCreateViewHolder rather than by this constructor, so a holder
     * built elsewhere would have them all null.
     */
    class StationViewHolder extends RecyclerView.ViewHolder {
        ImageView iv_gas;
        TextView tv_gas_name;
        TextView tv_gas_addr;
        TextView tv_oil_price;
        TextView tv_reducePrice;
        TextView tv_gas_distance;
        LinearLayout ll_gas_nav;

        public StationViewHolder(View itemView) {
            super(itemView);
        }
    }

    @Override
    public int getItemCount() {
        return gasStationsList.size();
    }

    public void setOnClick(OnClick onClick) {
        this.onClick = onClick;
    }

    /**
     * Single callback for the navigation area of a row; the position is an index into the list
     * given to the constructor.
     */
    public interface OnClick {
        void OnNavClick(int position);
    }
}
