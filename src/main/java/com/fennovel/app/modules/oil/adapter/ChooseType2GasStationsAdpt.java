/*
 * Lists a fixed array of choice strings in a RecyclerView, colours the one matching the selected
 * value, and reports taps by position to an optional listener.
 */
package com.fennovel.app.modules.oil.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fennovel.app.R;

/** The choices of a station-list popup (sorting or grade); the chosen one is highlighted. */
public class ChooseType2GasStationsAdpt extends RecyclerView.Adapter<ChooseType2GasStationsAdpt.ChoiceHolder> {
    private final Context context;
    private final String[] items;
    private final String selected;
    private OnClick onClick;

    public interface OnClick {
        void OnItemClick(int position);
    }

    public ChooseType2GasStationsAdpt(Context context, String[] items, String selected) {
        this.context = context;
        this.items = items;
        this.selected = selected;
    }

    public void setOnItemClick(OnClick click) {
        onClick = click;
    }

    @Override
    public ChoiceHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ChoiceHolder(LayoutInflater.from(context).inflate(R.layout.item_choose_type, parent, false));
    }

    @Override
    public void onBindViewHolder(ChoiceHolder holder, final int position) {
        TextView text = (TextView) holder.itemView;
        text.setText(items[position]);
        // An item counts as chosen if it equals the selected value or that value followed by "#";
        // e.g. a selected value of "92" highlights both "92" and "92#".
        boolean chosen = items[position].equals(selected) || items[position].equals(selected + "#");
        // The colour is set on every bind, both ways, so recycled views do not keep an old
        // highlight.
        text.setTextColor(ContextCompat.getColor(context, chosen ? R.color.color_3E7FFF : R.color.color_3B3A3A));
        text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClick != null) {
                    // The position was captured at bind time, and the listener maps it back into
                    // the items array.
                    onClick.OnItemClick(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.length;
    }

    static class ChoiceHolder extends RecyclerView.ViewHolder {
        ChoiceHolder(View itemView) {
            super(itemView);
        }
    }
}
