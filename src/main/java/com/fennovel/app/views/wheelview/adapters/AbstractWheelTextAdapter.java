/*
 * Builds one wheel row per call by inflating itemResource, putting the item's text and size into
 * its text view, then letting a subclass restyle it; subclasses give the count and each text.
 */
package com.fennovel.app.views.wheelview.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

/** Wheel items made from a layout whose text view (itemTextResource) shows each item's text. */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {
    protected Context context;
    private final int itemResource;
    private final int textSizeSp;
    private int itemTextResource;
    private final ArrayList<View> builtViews = new ArrayList<>();

    protected AbstractWheelTextAdapter(Context context, int itemResource, int textSizeSp) {
        this.context = context;
        this.itemResource = itemResource;
        this.textSizeSp = textSizeSp;
    }

    public void setItemTextResource(int id) {
        itemTextResource = id;
    }

    protected abstract CharSequence getItemText(int index);

    /** Called whenever an item's text is shown, to style it. */
    protected void drawTextView(TextView textView, CharSequence text) {
    }

    /** The text views of the items built so far. */
    public ArrayList<View> getTestViews() {
        return builtViews;
    }

    @Override
    public View getItem(int index, View convertView, ViewGroup parent) {
        // Out-of-range indices give null, which WheelView skips, so a non-cyclic wheel shows fewer
        // rows near its ends.
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        // convertView is not reused; every call inflates a new row.
        View view = LayoutInflater.from(context).inflate(itemResource, parent, false);
        // An itemTextResource of 0 means the inflated root is itself the TextView.
        TextView text = itemTextResource == 0 ? (TextView) view : (TextView) view.findViewById(itemTextResource);
        CharSequence itemText = getItemText(index);
        text.setText(itemText);
        // The size is in sp; drawTextView runs after it, so its styling wins.
        text.setTextSize(textSizeSp);
        drawTextView(text, itemText);
        // Every built row's text view is appended, so the list also keeps those that a later
        // rebuild removed.
        builtViews.add(text);
        return view;
    }
}
