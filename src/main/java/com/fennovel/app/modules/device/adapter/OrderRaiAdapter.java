/*
 * Renders each RaiOrderInfo as an order card in a list. The three overrides split the work:
 * createItemView inflates item_order_rai, createAndBindViewHolder looks up the card's views once
 * into a ViewHolder, and bindDataToView fills them for one order. The card shows an icon and title
 * chosen by RAI kind, the IMEI, an optional expiration date, the payment type, order code and
 * amount, and a colored status badge. The copy icon puts the order code on the clipboard and shows
 * a toast.
 */
package com.fennovel.app.modules.device.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.common.ToastUtil;
import com.fennovel.app.entitys.RaiOrderInfo;
import com.fennovel.app.modules.BaseViewHolderAdapter;
import com.fennovel.app.utils.KeyboardUtil;

public class OrderRaiAdapter extends BaseViewHolderAdapter<RaiOrderInfo, OrderRaiAdapter.ViewHolder> {

    public OrderRaiAdapter(Context context) {
        super(context, null);
    }

    @Override
    public View createItemView(LayoutInflater inflater, ViewGroup parent, int viewType) {
        return inflater.inflate(R.layout.item_order_rai, parent, false);
    }

    @Override
    public ViewHolder createAndBindViewHolder(View view, int type) {
        // Looking up every child view here keeps bindDataToView free of findViewById calls; each
        // holder field holds the view whose layout id has the same name.
        ViewHolder holder = new ViewHolder();
        holder.img = (ImageView) view.findViewById(R.id.img);
        holder.order_copy = (ImageView) view.findViewById(R.id.order_copy);
        holder.rayType = (TextView) view.findViewById(R.id.rayType);
        holder.status = (TextView) view.findViewById(R.id.status);
        holder.expirationDate = (TextView) view.findViewById(R.id.expirationDate);
        holder.imei = (TextView) view.findViewById(R.id.imei);
        holder.payType = (TextView) view.findViewById(R.id.payType);
        holder.order_code = (TextView) view.findViewById(R.id.order_code);
        holder.payMoney = (TextView) view.findViewById(R.id.payMoney);
        return holder;
    }

    @Override
    public void bindDataToView(ViewHolder holder, RaiOrderInfo raiOrderInfo, int position) {
        // Scene and intellect orders differ only in icon and in the RAI name placed into the
        // shared order_money_title format, whose second argument is payMonth.
        if(raiOrderInfo.isSceneRAI()){
            holder.img.setImageResource(R.drawable.order_scene_rai);
            holder.rayType.setText(mCtx.getString(R.string.order_money_title,mCtx.getString(R.string.scene_rai),raiOrderInfo.payMonth));
        }else{
            holder.img.setImageResource(R.drawable.order_intellect_rai);
            holder.rayType.setText(mCtx.getString(R.string.order_money_title,mCtx.getString(R.string.intellect_rai),raiOrderInfo.payMonth));
        }

        holder.imei.setText(mCtx.getString(R.string.order_imei,raiOrderInfo.imei));
        // TextUtils.isEmpty is true for both null and "", so either hides the line; both branches
        // set visibility so the view never keeps a state left from another order.
        if(TextUtils.isEmpty(raiOrderInfo.expirationDate)){
            holder.expirationDate.setVisibility(View.GONE);
        }else{
            holder.expirationDate.setVisibility(View.VISIBLE);
            holder.expirationDate.setText(mCtx.getString(R.string.order_expirationDate,raiOrderInfo.expirationDate));
        }
        // The payment type text comes from getRayType on the order, which is given the context.
        holder.payType.setText(mCtx.getString(R.string.order_payType,raiOrderInfo.getRayType(mCtx)));
        holder.order_code.setText(mCtx.getString(R.string.order_code,raiOrderInfo.orderCode));
        holder.payMoney.setText(mCtx.getString(R.string.order_money,raiOrderInfo.payMoney));
        // The badge starts hidden, so a status other than the four matched below leaves no badge.
        // Matching ignores case, so "using" and "USING" both give the green USING badge.
        holder.status.setVisibility(View.GONE);
        // Each matched status sets its own text, background drawable and text color together, so
        // all three must change together when a status is restyled.
        if(raiOrderInfo.getStatus().equalsIgnoreCase("USING")){
            holder.status.setVisibility(View.VISIBLE);
            holder.status.setText(mCtx.getString(R.string.order_status_using));
            holder.status.setTextColor(ContextCompat.getColor(mCtx,R.color.color_27C48D));
            holder.status.setBackgroundResource(R.drawable.order_using_bg);
        }else if(raiOrderInfo.getStatus().equalsIgnoreCase("FAILED")){
            holder.status.setVisibility(View.VISIBLE);
            holder.status.setText(mCtx.getString(R.string.order_status_failed));
            holder.status.setBackgroundResource(R.drawable.risk_management_grade_bg);
            holder.status.setTextColor(ContextCompat.getColor(mCtx,R.color.color_F24040));
        }else if(raiOrderInfo.getStatus().equalsIgnoreCase("TOBEUSE")){
            holder.status.setVisibility(View.VISIBLE);
            holder.status.setText(mCtx.getString(R.string.order_status_tobeuse));
            holder.status.setBackgroundResource(R.drawable.risk_management_grade_middle_bg);
            holder.status.setTextColor(ContextCompat.getColor(mCtx,R.color.color_FF8D2F));
        }else if(raiOrderInfo.getStatus().equalsIgnoreCase("EXPIRED")){
            holder.status.setVisibility(View.VISIBLE);
            holder.status.setText(mCtx.getString(R.string.order_status_expired));
            holder.status.setBackgroundResource(R.drawable.order_expired_bg);
            holder.status.setTextColor(ContextCompat.getColor(mCtx,R.color.color_7C7C7C));
        }

        // A new listener is set on every bind and captures this order, so the copy icon always
        // copies the code of the order it currently shows. The toast text is looked up by the key
        // "clip_success" through mLanguageUtil, not through R.string.
        holder.order_copy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyboardUtil.clip(mCtx, raiOrderInfo.orderCode);
                ToastUtil.showToast(mLanguageUtil.getString("clip_success"));
            }
        });
    }

    // Unused variant; items are inflated with their parent group instead
    @Override
    public View createItemView(LayoutInflater inflater, int type) {
        return null;
    }

    /**
     * Plain field holder for one card's views, filled once in createAndBindViewHolder and written
     * again on every bind.
     */
    class ViewHolder{
        ImageView img;
        ImageView order_copy;
        TextView rayType;
        TextView status;
        TextView expirationDate;
        TextView imei;
        TextView payType;
        TextView order_code;
        TextView payMoney;
    }
}
