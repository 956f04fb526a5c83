/*
 * Inflates a two-text row into itself, fills the left text once from the leftText XML attribute,
 * and exposes the right text so callers can set or style it later.
 */
package com.fennovel.app.modules.oil.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennovel.app.R;

/** A row of an order's detail: its label (attribute leftText) and its value. */
public class GasOrderItemView extends LinearLayout {
    private final TextView rightText;

    public GasOrderItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_gas_order_item, this, true);
        rightText = findViewById(R.id.gas_order_item_right);
        // The styled attributes are read, applied and recycled at once, since TypedArray instances
        // are pooled and must not be kept.
        TypedArray values = context.obtainStyledAttributes(attrs, R.styleable.GasOrderItemView);
        ((TextView) findViewById(R.id.gas_order_item_left)).setText(values.getString(R.styleable.GasOrderItemView_leftText));
        values.recycle();
    }

    public void setRightText(String text) {
        rightText.setText(text);
    }

    public TextView getRightText() {
        return rightText;
    }
}
