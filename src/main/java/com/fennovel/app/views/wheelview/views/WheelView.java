/*
 * Shows visibleItems rows centred on currentItem and builds them anew from the adapter after every
 * setter and item change. On release, a touch's vertical travel divided by one row's height moves
 * the current item. Listeners are told on down and after the move. In cyclic mode indices wrap
 * around the item count; otherwise they are clamped.
 */
package com.fennovel.app.views.wheelview.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.fennovel.app.views.wheelview.adapters.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A column of items with a current one. A drag up or down moves the current item by the rows dragged
 * over; the scrolling listeners hear when a drag starts and when it settles.
 */
public class WheelView extends LinearLayout {
    private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<>();
    private WheelViewAdapter adapter;
    private int currentItem;
    /**
     * Odd counts centre the current row; with an even count it sits one above the middle.
     */
    private int visibleItems = 3;
    private float shadowItems;
    private boolean cyclic;
    private float downY;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setVisibleItems(int count) {
        visibleItems = Math.max(1, count);
        rebuild();
    }

    /** How many rows next to the current one are shown faded. */
    public void setShadowItems(float rows) {
        shadowItems = rows;
        rebuild();
    }

    public void setCyclic(boolean isCyclic) {
        cyclic = isCyclic;
        rebuild();
    }

    public void setViewAdapter(WheelViewAdapter viewAdapter) {
        adapter = viewAdapter;
        rebuild();
    }

    public WheelViewAdapter getViewAdapter() {
        return adapter;
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        int count = adapter == null ? 0 : adapter.getItemsCount();
        if (count == 0) {
            currentItem = Math.max(0, index);
        } else if (cyclic) {
            // The double modulo keeps negatives in range: index -1 with 10 items gives 9, and
            // index 12 gives 2.
            currentItem = ((index % count) + count) % count;
        } else {
            // Non-cyclic indices are clamped: -3 becomes 0, and 15 with 10 items becomes 9.
            currentItem = Math.max(0, Math.min(count - 1, index));
        }
        rebuild();
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    private void rebuild() {
        removeAllViews();
        if (adapter == null || adapter.getItemsCount() == 0) {
            return;
        }
        int count = adapter.getItemsCount();
        // Offsets run from first for visibleItems rows: 3 rows give -1, 0, 1; 4 rows give -1 to 2,
        // since the division truncates toward zero.
        int first = -(visibleItems - 1) / 2;
        for (int offset = first; offset < first + visibleItems; offset++) {
            int index = currentItem + offset;
            if (cyclic) {
                index = ((index % count) + count) % count;
            }
            // Non-cyclic indices past either end are passed as they are, and a null row is left
            // out.
            View item = adapter.getItem(index, null, this);
            if (item != null) {
                // Rows at distance 1 up to shadowItems from the current one are half transparent;
                // the current row and farther rows are opaque. With shadowItems 1 and 5 rows,
                // offsets ±1 fade and ±2 do not.
                item.setAlpha(offset == 0 || Math.abs(offset) > shadowItems ? 1f : 0.5f);
                addView(item);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                for (OnWheelScrollListener listener : scrollingListeners) {
                    listener.onScrollingStarted(this);
                }
                // Returning true on down keeps the later events of the gesture coming here.
                return true;
            case MotionEvent.ACTION_UP:
                // With no row, or an unmeasured one, the row height is the platform's app icon
                // size dimension.
                int rowHeight = getChildCount() == 0 || getChildAt(0).getHeight() == 0
                        ? getResources().getDimensionPixelSize(android.R.dimen.app_icon_size) : getChildAt(0).getHeight();
                // Dragging up makes downY minus y positive and moves forward: 130 px up over 60 px
                // rows rounds 2.17 to 2 items.
                setCurrentItem(currentItem + Math.round((downY - event.getY()) / rowHeight));
                // Finished listeners run after setCurrentItem, so getCurrentItem already gives the
                // new item.
                for (OnWheelScrollListener listener : scrollingListeners) {
                    listener.onScrollingFinished(this);
                }
                return true;
            default:
                return true;
        }
    }
}
