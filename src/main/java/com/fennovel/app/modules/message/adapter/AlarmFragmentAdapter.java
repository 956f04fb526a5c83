/*
 * Binds AlarmInfo rows with status name, device name and IMEI, push time, and a recharge button.
 * The button appears only for alarms carrying an ICCID and reports that alarm's IMEI and ICCID to
 * a listener. The listener can be replaced at any time or left null.
 */
package com.fennovel.app.modules.message.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.entitys.AlarmInfo;
import com.fennovel.app.modules.BaseViewHolderAdapter;

import java.util.List;

/** The alarm rows: what, which device, when and where; an alarm naming a SIM offers its recharge. */
public class AlarmFragmentAdapter extends BaseViewHolderAdapter<AlarmInfo, AlarmFragmentAdapter.ViewHolder> {
    private OnAlarmPayClickListener onAlarmPayClickListener;

    public interface OnAlarmPayClickListener {
        void onAlarmPayClick(String imei, String iccid);
    }

    public AlarmFragmentAdapter(Context context, List<AlarmInfo> list, OnAlarmPayClickListener listener) {
        super(context, list);
        onAlarmPayClickListener = listener;
    }

    public void setOnAlarmPayClickListener(OnAlarmPayClickListener listener) {
        onAlarmPayClickListener = listener;
    }

    /** Puts newly arrived alarms at the top. */
    public void addNewData(List<AlarmInfo> list) {
        // The new alarms go in front in their given order, so the first of this batch becomes the
        // list's first row; the whole list is then redrawn.
        getList().addAll(0, list);
        notifyDataSetChanged();
    }

    @Override
    public View createItemView(LayoutInflater inflater, ViewGroup parent, int viewType) {
        return inflater.inflate(R.layout.item_alarm, parent, false);
    }

    @Override
    public View createItemView(LayoutInflater inflater, int viewType) {
        return null;
    }

    @Override
    public ViewHolder createAndBindViewHolder(View view, int viewType) {
        ViewHolder holder = new ViewHolder();
        holder.status = view.findViewById(R.id.alarm_status);
        holder.device = view.findViewById(R.id.alarm_device);
        holder.time = view.findViewById(R.id.alarm_time);
        holder.recharge = view.findViewById(R.id.alarm_recharge);
        return holder;
    }

    @Override
    public void bindDataToView(ViewHolder holder, final AlarmInfo alarm, int position) {
        holder.status.setText(alarm.statusName);
        // Device name and IMEI fill the alarm_device format string in that order.
        holder.device.setText(mCtx.getString(R.string.alarm_device, alarm.devName, alarm.imei));
        holder.time.setText(alarm.pushTime);
        holder.recharge.setText(mLanguageUtil.getString("common_recharge"));
        // An empty or null ICCID hides the button; visibility is set on each bind because rows are
        // recycled.
        holder.recharge.setVisibility(TextUtils.isEmpty(alarm.iccid) ? View.GONE : View.VISIBLE);
        holder.recharge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so one set after binding still gets the tap,
                // and a null one makes the tap do nothing.
                if (onAlarmPayClickListener != null) {
                    onAlarmPayClickListener.onAlarmPayClick(alarm.imei, alarm.iccid);
                }
            }
        });
    }

    static class ViewHolder {
        TextView status;
        TextView device;
        TextView time;
        TextView recharge;
    }
}
