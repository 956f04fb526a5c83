/*
 * Makes a list as wide as its widest item whenever the parent does not fix the width. onMeasure
 * asks getMaxWidth, which builds and measures every adapter item, and passes that width on as
 * exact.
 */
package com.fennovel.app.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/** A list as wide as its widest item. */
public class ListViewAdaptWidth extends ListView {

    public ListViewAdaptWidth(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The width of the widest item, measured without limits. */
    public int getMaxWidth() {
        ListAdapter adapter = getAdapter();
        int widest = 0;
        int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            // Each item gets a fresh view with no recycled one, so the cost grows with the item
            // count.
            View item = adapter.getView(i, null, this);
            item.measure(unspecified, unspecified);
            widest = Math.max(widest, item.getMeasuredWidth());
        }
        // With no adapter or no items, the result is just the horizontal padding.
        return widest + getPaddingLeft() + getPaddingRight();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // An EXACTLY width, such as a fixed layout width, is kept as given.
        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.EXACTLY) {
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(getMaxWidth(), MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
