/*
 * Shows a TagItem's names as a RecyclerView of tags, marks the tag at the TagItem's index as
 * selected, and reports tapped positions to an optional listener. The TagItem is held as given, so
 * its names and index are read again on every bind.
 */
package com.fennovel.app.modules.oil.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.entitys.gas.TagItem;

/** A grid of tags (grades or guns) from a TagItem; the tag at its index is selected. */
public class GasOilGunTagAdpt extends RecyclerView.Adapter<GasOilGunTagAdpt.TagHolder> {
    private final Context context;
    private final TagItem tagItem;
    private OnClick onClick;

    public interface OnClick {
        void onItemClick(int position);
    }

    public GasOilGunTagAdpt(Context context, TagItem tagItem) {
        this.context = context;
        this.tagItem = tagItem;
    }

    public void setOnClick(OnClick click) {
        onClick = click;
    }

    @Override
    public TagHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TagHolder(LayoutInflater.from(context).inflate(R.layout.item_gas_tag, parent, false));
    }

    @Override
    public void onBindViewHolder(TagHolder holder, final int position) {
        TextView tag = (TextView) holder.itemView;
        tag.setText(tagItem.getTagName().get(position));
        // Selection is set on every bind, true or false, so recycled views drop an old selection;
        // a changed index shows only after the rows rebind.
        tag.setSelected(position == tagItem.getIndex());
        tag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClick != null) {
                    onClick.onItemClick(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null name list counts as zero tags, so nothing is bound.
        return tagItem.getTagName() == null ? 0 : tagItem.getTagName().size();
    }

    static class TagHolder extends RecyclerView.ViewHolder {
        TagHolder(View itemView) {
            super(itemView);
        }
    }
}
