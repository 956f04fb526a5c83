/*
 * Shows one page of a shared menu list in a grid. The adapter sees only the slice starting at
 * pageIndex * pageSize and maps its local positions onto that slice. Each cell shows the entry's
 * "icon" resource id and "text" string.
 */
package com.fennovel.app.modules.device.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennovel.app.R;

import java.util.HashMap;
import java.util.List;

/** One page of the device menu: the entries pageIndex * pageSize onwards, each an "icon" and a "text". */
public class HomeMenuViewPagerGridAdapter extends BaseAdapter {
    private final List<HashMap<String, Object>> datas;
    private final Context context;
    private final int pageIndex;
    private final int pageSize;

    public HomeMenuViewPagerGridAdapter(List<HashMap<String, Object>> datas, Context context, GridView grid,
                                        int pageIndex, int pageSize) {
        this.datas = datas;
        this.context = context;
        this.pageIndex = pageIndex;
        this.pageSize = pageSize;
    }

    @Override
    public int getCount() {
        // Counts the entries left from the page start, capped at pageSize and floored at zero;
        // e.g. with 10 entries and pageSize 8, page 0 shows 8, page 1 shows 2 and page 2 shows 0.
        return Math.max(0, Math.min(pageSize, datas.size() - pageIndex * pageSize));
    }

    @Override
    public HashMap<String, Object> getItem(int position) {
        return datas.get(pageIndex * pageSize + position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the entry's index in the whole list, not its place on the page.
        return pageIndex * pageSize + position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled cells are reused, and both fields are set again on every bind.
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.main_home_menu_item, parent, false);
        // "icon" must hold an Integer resource id and "text" a String, or the casts below throw.
        HashMap<String, Object> item = getItem(position);
        ((ImageView) view.findViewById(R.id.menu_item_icon)).setImageResource((Integer) item.get("icon"));
        ((TextView) view.findViewById(R.id.menu_item_text)).setText((String) item.get("text"));
        return view;
    }
}
