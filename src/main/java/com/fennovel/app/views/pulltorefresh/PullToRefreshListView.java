/*
 * Wraps a ListView for the pull-to-refresh base. It builds the list with one loading row as a
 * header and another as a footer, and tells the base whether the list sits at its top or bottom
 * edge. It shows the header or footer spinner when the base asks; the remaining public methods
 * pass straight to the inner list.
 */
package com.fennovel.app.views.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.common.LanguageUtil;

/** A list that refreshes when pulled down and loads more when pulled up; its first row is the refresh row. */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {
    private View headerRow;
    private View footerRow;

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        ListView list = new ListView(context);
        headerRow = loadingRow(context, list);
        footerRow = loadingRow(context, list);
        // Header and footer take no data and are not selectable, so item clicks reach only the
        // adapter's rows; position 0 of the list is this header row.
        list.addHeaderView(headerRow, null, false);
        list.addFooterView(footerRow, null, false);
        return list;
    }

    private static View loadingRow(Context context, ListView list) {
        View row = LayoutInflater.from(context).inflate(R.layout.view_pull_loading, list, false);
        ((TextView) row.findViewById(R.id.pull_loading_text)).setText(LanguageUtil.getInstance().getString("common_wait_text"));
        // The spinner part starts hidden, and only showLoading makes it visible.
        row.findViewById(R.id.pull_loading_content).setVisibility(GONE);
        return row;
    }

    @Override
    protected void showLoading(boolean start, boolean show) {
        (start ? headerRow : footerRow).findViewById(R.id.pull_loading_content).setVisibility(show ? VISIBLE : GONE);
    }

    @Override
    protected boolean isReadyForPullStart() {
        // An empty list counts as being at the top; otherwise the header row must be the first
        // child, and its top must not be above the top padding.
        return refreshableView.getChildCount() == 0 || (refreshableView.getFirstVisiblePosition() == 0
                && refreshableView.getChildAt(0).getTop() >= refreshableView.getPaddingTop());
    }

    @Override
    protected boolean isReadyForPullEnd() {
        int count = refreshableView.getChildCount();
        // getCount includes the header and footer rows, so this needs the loading footer itself to
        // lie fully inside the list's height.
        return count == 0 || (refreshableView.getLastVisiblePosition() == refreshableView.getCount() - 1
                && refreshableView.getChildAt(count - 1).getBottom() <= refreshableView.getHeight());
    }

    public void setAdapter(ListAdapter adapter) {
        refreshableView.setAdapter(adapter);
    }

    public void addFooterView(View view) {
        // Added after footerRow, so these footers sit below the loading row.
        refreshableView.addFooterView(view);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        refreshableView.setOnItemClickListener(listener);
    }

    public void setSelection(int position) {
        refreshableView.setSelection(position);
    }
}
