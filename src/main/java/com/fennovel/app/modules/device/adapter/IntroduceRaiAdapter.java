/*
 * Binds each RiskManagementBean to a row with its product name, its remaining time counted from a
 * settable clock, a trial-or-view button, and one checkbox per buy option. Each checkbox writes
 * straight into its BuyType's isCheck flag, so the bean list itself holds the selection. Every
 * change hands that whole list to the listener, while the trial button passes only its own bean.
 */
package com.fennovel.app.modules.device.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.entitys.RiskManagementBean;
import com.fennovel.app.modules.BaseViewHolderAdapter;

import java.util.List;

/**
 * The risk-alert products: each one's name, its trial (or remaining time), and its packages to check for
 * buying. Every check change hands the whole list to the listener.
 */
public class IntroduceRaiAdapter extends BaseViewHolderAdapter<RiskManagementBean, IntroduceRaiAdapter.ViewHolder> {
    private final OnRiskManagementListener listener;
    /**
     * Starts at the device clock until setCurrentTimeMillis replaces it; remaining times are
     * computed from this value at bind time, so a new value shows only after rows rebind.
     */
    private long currentTimeMillis = System.currentTimeMillis();

    public interface OnRiskManagementListener {
        void onTrialClickListener(RiskManagementBean bean);

        void onBuyRaiListener(List<RiskManagementBean> beans);
    }

    public IntroduceRaiAdapter(Context context, OnRiskManagementListener listener) {
        super(context, null);
        this.listener = listener;
    }

    /** The server's clock, which the remaining time is counted from. */
    public void setCurrentTimeMillis(long millis) {
        currentTimeMillis = millis;
    }

    @Override
    public View createItemView(LayoutInflater inflater, ViewGroup parent, int viewType) {
        return inflater.inflate(R.layout.item_introduce_rai, parent, false);
    }

    @Override
    public View createItemView(LayoutInflater inflater, int viewType) {
        return null;
    }

    @Override
    public ViewHolder createAndBindViewHolder(View view, int viewType) {
        ViewHolder holder = new ViewHolder();
        holder.name = view.findViewById(R.id.rai_name);
        holder.remain = view.findViewById(R.id.rai_remain);
        holder.trial = view.findViewById(R.id.rai_trial);
        holder.buyTypes = view.findViewById(R.id.rai_buy_types);
        return holder;
    }

    @Override
    public void bindDataToView(ViewHolder holder, final RiskManagementBean bean, int position) {
        // The name depends only on product kind: scene products get scene_rai, all others
        // intellect_rai.
        holder.name.setText(mCtx.getString(bean.isSceneRAI() ? R.string.scene_rai : R.string.intellect_rai));
        holder.remain.setText(bean.getRemainTime(mCtx, currentTimeMillis));
        // Only a status of "NOT_TRY", in any letter case, offers the free trial with its day
        // count; any other status, null included, shows the view text instead.
        boolean notTried = "NOT_TRY".equalsIgnoreCase(bean.status);
        holder.trial.setText(notTried ? mCtx.getString(R.string.free_trial, bean.getFreeDay()) : mCtx.getString(R.string.view_rai));
        holder.trial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onTrialClickListener(bean);
            }
        });
        // Rows are recycled, so options left from a previous bean are cleared first; a bean with
        // no buy types ends with an empty option area.
        holder.buyTypes.removeAllViews();
        if (bean.buyType == null) {
            return;
        }
        for (final RiskManagementBean.BuyType buyType : bean.buyType) {
            CheckBox option = (CheckBox) LayoutInflater.from(mCtx).inflate(R.layout.item_rai_buy_type, holder.buyTypes, false);
            option.setText(mCtx.getString(R.string.rai_buy_type, buyType.month, buyType.price));
            // The checked state is set before the listener is attached, so restoring it on bind
            // does not fire a purchase update.
            option.setChecked(buyType.isCheck);
            option.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton button, boolean checked) {
                    buyType.isCheck = checked;
                    listener.onBuyRaiListener(getList());
                }
            });
            holder.buyTypes.addView(option);
        }
    }

    static class ViewHolder {
        TextView name;
        TextView remain;
        TextView trial;
        LinearLayout buyTypes;
    }
}
