/*
 * Displays RaiAlarmInfo alarms in one row layout with two forms chosen by status. Hotel alarms
 * ("HOTEL_RAI", any case) show the hotel name, an optional stay line and the full push time. All
 * others show a fixed hint title, an optional risk level and only the part of the push time before
 * the first space. The device_point icon on each row hands its alarm to the
 * OnStartDevicePointListener registered through setOnClickListener.
 */
package com.fennovel.app.modules.device.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.entitys.RaiAlarmInfo;
import com.fennovel.app.modules.BaseViewHolderAdapter;

public class RiskManagementAlarmAdapter extends BaseViewHolderAdapter<RaiAlarmInfo, RiskManagementAlarmAdapter.ViewHolder> {

    /**
     * Despite its name this holds the custom OnStartDevicePointListener, not a
     * View.OnClickListener; it is called directly from each row's device_point click.
     */
    private OnStartDevicePointListener onClickListener;

    public void setOnClickListener(OnStartDevicePointListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    /**
     * Callback that receives the alarm whose device_point icon was tapped.
     */
    public interface OnStartDevicePointListener{
        void onStartDevicePoint(RaiAlarmInfo raiAlarmInfo);
    }

    public RiskManagementAlarmAdapter(Context ctx) {
        super(ctx, null);
    }

    @Override
    public View createItemView(LayoutInflater inflater, ViewGroup parent, int viewType) {
        return inflater.inflate(R.layout.item_risk_management_alarm, parent, false);
    }

    @Override
    public ViewHolder createAndBindViewHolder(View view, int type) {
        ViewHolder holder = new ViewHolder();
        holder.img = (ImageView) view.findViewById(R.id.img);
        holder.name = (TextView) view.findViewById(R.id.name);
        holder.riskLevel = (TextView) view.findViewById(R.id.riskLevel);
        holder.stay = (TextView) view.findViewById(R.id.stay);
        holder.pushTime = (TextView) view.findViewById(R.id.pushTime);
        holder.device_point = (ImageView) view.findViewById(R.id.device_point);
        return holder;
    }

    @Override
    public void bindDataToView(ViewHolder holder, RaiAlarmInfo raiAlarmInfo, int position) {
        // Each branch sets the visibility of both riskLevel and stay, so the row shows only the
        // fields of its own form.
        if(raiAlarmInfo.getStatus().equalsIgnoreCase("HOTEL_RAI")){
            holder.img.setImageResource(R.drawable.rcene_rai_alarm);
            holder.riskLevel.setVisibility(View.GONE);
            if(TextUtils.isEmpty(raiAlarmInfo.stay)){
                holder.stay.setVisibility(View.GONE);
            }else{
                holder.stay.setVisibility(View.VISIBLE);
                holder.stay.setText(mCtx.getString(R.string.stay_rai,raiAlarmInfo.stay));
            }

            // Hotel rows show pushTime unchanged, unlike the other form, which cuts it down.
            holder.pushTime.setText(raiAlarmInfo.pushTime);
            holder.name.setText(raiAlarmInfo.hotelName);
        }else{
            holder.name.setText(mCtx.getString(R.string.hint_risk_management));
            holder.stay.setVisibility(View.GONE);

            holder.img.setImageResource(R.drawable.intellect_rai_alarm);
            if(TextUtils.isEmpty(raiAlarmInfo.riskLevel)){
                holder.riskLevel.setVisibility(View.GONE);
            }else{
                holder.riskLevel.setVisibility(View.VISIBLE);
                // Any non-empty level other than HIGH (case ignored) shows the middle-risk text,
                // so "LOW" would also read as middle risk.
                if(raiAlarmInfo.riskLevel.equalsIgnoreCase("HIGH")){
                    holder.riskLevel.setText(mCtx.getString(R.string.high_risk_management));
                }else{
                    holder.riskLevel.setText(mCtx.getString(R.string.middle_risk_management));
                }
            }
            // Only the text before the first space is kept: a value "day time" shows as "day", a
            // value without a space shows whole, and null or "" gives empty text.
            if(TextUtils.isEmpty(raiAlarmInfo.pushTime)){
                holder.pushTime.setText("");
            }else{
                holder.pushTime.setText(raiAlarmInfo.pushTime.split(" ")[0]);
            }
        }

        // A fresh listener is set on each bind so it captures this row's alarm. It calls
        // onClickListener directly, so a listener must be registered before the icon is tapped.
        holder.device_point.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickListener.onStartDevicePoint(raiAlarmInfo);
            }
        });
    }

    // Unused variant; items are inflated with their parent group instead
    @Override
    public View createItemView(LayoutInflater inflater, int type) {
        return null;
    }

    class ViewHolder{
        ImageView img;
        TextView name;
        TextView riskLevel;
        TextView stay;
        TextView pushTime;
        ImageView device_point;
    }
}
