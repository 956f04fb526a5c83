/*
 * Lists each RaiUseStatusBean as a selectable RAI entry, showing its name, a trial marker and a
 * check icon styled by its status. Binding stores a Boolean tag on the row layout saying whether
 * the entry may be opened. The click handler reads that tag: blocked rows show a not_pay_rai
 * toast, while open rows get classObj set to SceneRaiActivity or IntellectActivity and the bean is
 * passed to the listener given to setOnChooseRaiListener. That listener has to be set before an
 * openable row is clicked, because the handler calls it directly.
 */
package com.fennovel.app.modules.device.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.common.ToastUtil;
import com.fennovel.app.entitys.RaiUseStatusBean;
import com.fennovel.app.modules.BaseViewHolderAdapter;
import com.fennovel.app.modules.rai.ChooseRaiPopup;
import com.fennovel.app.modules.rai.activity.IntellectActivity;
import com.fennovel.app.modules.rai.activity.SceneRaiActivity;

public class RiskManagementAdapter extends BaseViewHolderAdapter<RaiUseStatusBean, RiskManagementAdapter.ViewHolder> {

    public void setOnChooseRaiListener(ChooseRaiPopup.OnChooseRaiListener onChooseRaiListener) {
        this.onChooseRaiListener = onChooseRaiListener;
    }

    private ChooseRaiPopup.OnChooseRaiListener onChooseRaiListener;

    public RiskManagementAdapter(Context ctx) {
        super(ctx, null);
    }

    @Override
    public View createItemView(LayoutInflater inflater, ViewGroup parent, int viewType) {
        return inflater.inflate(R.layout.item_risk_management, parent, false);
    }

    @Override
    public ViewHolder createAndBindViewHolder(View view, int type) {
        ViewHolder holder = new ViewHolder();
        holder.rai_name = (TextView) view.findViewById(R.id.rai_name);
        holder.on_trial = (ImageView) view.findViewById(R.id.on_trial);
        holder.risk_management_click = (ImageView) view.findViewById(R.id.risk_management_click);
        holder.layout = (RelativeLayout) view.findViewById(R.id.layout);
        return holder;
    }

    @Override
    public void bindDataToView(ViewHolder holder, RaiUseStatusBean raiUseStatusBean, int position) {
        if(raiUseStatusBean.isSceneRAI()){
            holder.rai_name.setText(mCtx.getString(R.string.scene_rai));
        }else{
            holder.rai_name.setText(mCtx.getString(R.string.intellect_rai));
        }

        // Every bind first resets the row to its defaults: hidden trial marker, selected icon,
        // dark name color. A status outside the four cases below keeps these defaults, so it looks
        // active but its tag stays false.
        holder.on_trial.setVisibility(View.INVISIBLE);
        holder.risk_management_click.setImageResource(R.drawable.risk_management_click_s);
        holder.rai_name.setTextColor(ContextCompat.getColor(mCtx, R.color.color_3B3A3A));
        // The tag tells the click handler whether this RAI may be opened
        holder.layout.setTag(false);
        // A String switch compares with equals, so the match is exact and case-sensitive.
        switch (raiUseStatusBean.getRaiStatus()){
            // Never-tried and expired RAIs share the grey name and unselected icon and stay
            // blocked.
            case "NOT_TRY":
            case "EXPIRED":
                holder.risk_management_click.setImageResource(R.drawable.risk_management_click_n);
                holder.rai_name.setTextColor(ContextCompat.getColor(mCtx, R.color.common_color_999999));
                break;
            // A trial counts as usable: the row can be opened and the on_trial marker shows.
            case "TRYING":
                holder.layout.setTag(true);
                holder.risk_management_click.setImageResource(R.drawable.risk_management_click_s);
                holder.on_trial.setVisibility(View.VISIBLE);
                break;
            // A bought RAI can be opened but shows no trial marker.
            case "BUYED":
                holder.layout.setTag(true);
                holder.risk_management_click.setImageResource(R.drawable.risk_management_click_s);
                break;
        }

        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag is read from the clicked view rather than from the bean, so the click
                // uses the state set during the latest bind.
                if(!((boolean)v.getTag())){
                    ToastUtil.showToast(mCtx.getString(R.string.not_pay_rai));
                }else{
                    // classObj is set at click time so the listener receives the activity class
                    // that matches the RAI kind along with the bean.
                    if(raiUseStatusBean.isSceneRAI()){
                        raiUseStatusBean.classObj = SceneRaiActivity.class;
                    }else{
                        raiUseStatusBean.classObj = IntellectActivity.class;
                    }
                    onChooseRaiListener.onChooseRai(raiUseStatusBean);
                }
            }
        });
    }

    // Unused variant; items are inflated with their parent group instead
    @Override
    public View createItemView(LayoutInflater inflater, int type) {
        return null;
    }

    class ViewHolder{
        TextView rai_name;
        ImageView on_trial;
        ImageView risk_management_click;
        RelativeLayout layout;
    }
}
