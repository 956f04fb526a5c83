/*
 * Shows the details of one gas order, passed under "order", as labelled rows, and copies the order
 * id to the clipboard when the copy icon is tapped. The oil number is drawn as a coloured tag
 * after the station name.
 */
package com.fennovel.app.modules.oil.view;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fennovel.app.R;
import com.fennovel.app.common.Functions;
import com.fennovel.app.entitys.gas.GasOrder;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.utils.KeyboardUtil;
import com.fennovel.app.views.TagTextView;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

@ContentView(R.layout.activity_gas_order_detail)
public class GasOrderDetailActivity extends BaseActivity {

    @ViewInject(R.id.item_gas_order_no)
    GasOrderItemView item_gas_order_no;

    @ViewInject(R.id.item_gas_name)
    GasOrderItemView item_gas_name;

    @ViewInject(R.id.item_order_status)
    GasOrderItemView item_order_status;

    @ViewInject(R.id.item_pre_price)
    GasOrderItemView item_pre_price;

    @ViewInject(R.id.item_special_pirce)
    GasOrderItemView item_special_pirce;

    @ViewInject(R.id.item_discount_amount)
    GasOrderItemView item_discount_amount;

    @ViewInject(R.id.item_address)
    GasOrderItemView item_address;

    @ViewInject(R.id.item_litre)
    GasOrderItemView item_litre;

    @ViewInject(R.id.item_order_date)
    GasOrderItemView item_order_date;

    @ViewInject(R.id.iv_copy_order_no)
    ImageView ivCopyOrderNo;

    /**
     * Kept so the copy handler can reach the id after initData.
     */
    private String mOrderId;

    @Override
    public void initNavigationBar() {
        getNavigation().setNavTitle(getString(R.string.gas_order_detail));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initData dereferences the order, so the launching screen must pass this extra.
        GasOrder order = getIntent().getParcelableExtra("order");
        initData(order);
    }



    private void initData(GasOrder order) {
        mOrderId = order.getOrderId();
        String gasName = order.getGasName();
        String orderTime = order.getOrderTime();
        String orderStatusName = order.getOrderStatusName();
        String amountGun = order.getAmountGun();
        String amountPay = order.getAmountPay();
        String amountDiscounts = order.getAmountDiscounts();
        String oilNo = order.getOilNo();
        String litre = order.getLitre();

        item_gas_order_no.setRightText(mOrderId);
        item_gas_name.setRightText(gasName);
        item_order_date.setRightText(orderTime);
        item_order_status.setRightText(orderStatusName);
        // Amounts are shown as given, with a currency prefix. The discount gets a minus sign, so
        // "5.00" shows as "-¥5.00".
        item_pre_price.setRightText("¥"+amountGun);
        item_special_pirce.setRightText("¥"+amountPay);
        item_discount_amount.setRightText("-¥"+amountDiscounts);
        item_litre.setRightText(litre+"升");

        // Attaches the oil number tag view to the name row's right-hand text.
        TagTextView.addTagToTextView(this, item_gas_name.getRightText(), gasName, oilNo, createTagView(oilNo));
    }

    @OnClick({R.id.iv_copy_order_no})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_copy_order_no:
                // Copies the order id and confirms with a long toast in the centre of the screen.
                KeyboardUtil.clip(this, mOrderId);
                Toast toast = Toast.makeText(this, mLanguageUtil.getString("clip_success"), Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                break;
        }
    }

    /**
     * Builds the tag: white 12sp text on the bg_oil_no background, with 3dp horizontal padding
     * converted to pixels.
     */
    private TextView createTagView(String oilNo) {
        TextView tvTag = new TextView(this);
        tvTag.setText(oilNo);
        tvTag.setTextSize(12);
        tvTag.setTextColor(getResources().getColor(R.color.common_white));
        tvTag.setBackground(getResources().getDrawable(R.drawable.bg_oil_no));
        tvTag.setPadding(Functions.dip2px(this, 3), 0, Functions.dip2px(this, 3), 0);
        tvTag.setGravity(Gravity.CENTER_VERTICAL);
        return tvTag;
    }
}
