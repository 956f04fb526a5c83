/*
 * Builds a horizontal row of equal-width text tabs on demand and keeps it in step with an optional
 * ViewPager. setTabText grows the row until the index exists, and each new tab keeps its own
 * position for its tap handler. A tap moves the pager, when one is set, and then recolours every
 * tab through selectTab. selectTab and toFirstTab only touch tabs that already exist, so tabs
 * should be added first.
 */
package com.fennovel.app.views;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennovel.app.R;

/** A row of tabs over a ViewPager; the selected tab is highlighted and a tap shows its page. */
public class CustomTabLayout extends LinearLayout {
    private ViewPager viewPager;

    public CustomTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setTabText(int index, String text) {
        // Adds tabs one at a time until index exists, so setTabText(3, ...) on an empty row
        // creates tabs 0 to 3, and the skipped ones stay blank.
        while (getChildCount() <= index) {
            // Read before addView, so it equals the index the new tab is about to get.
            final int position = getChildCount();
            TextView tab = new TextView(getContext());
            tab.setGravity(Gravity.CENTER);
            tab.setBackgroundResource(R.drawable.tab_indicator);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (viewPager != null) {
                        viewPager.setCurrentItem(position);
                    }
                    selectTab(position);
                }
            });
            // A width of 0 with weight 1 shares the row equally among all tabs.
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        ((TextView) getChildAt(index)).setText(text);
    }

    public void setViewPager(ViewPager pager) {
        viewPager = pager;
    }

    public void selectTab(int index) {
        for (int i = 0; i < getChildCount(); i++) {
            // Marks only index as selected; an index outside the row leaves every tab unselected.
            getChildAt(i).setSelected(i == index);
            ((TextView) getChildAt(i)).setTextColor(ContextCompat.getColor(getContext(),
                    i == index ? R.color.color_3E7FFF : R.color.common_color_919191));
        }
    }

    public void toFirstTab() {
        if (viewPager != null) {
            viewPager.setCurrentItem(0);
        }
        selectTab(0);
    }
}
