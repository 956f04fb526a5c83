/*
 * Backs a list view with its own copy of the items. getView makes a row only when the list hands
 * over no recycled view, keeps the subclass's holder in that row's tag, and binds the item on
 * every call. setData replaces the items and addData appends them; both tell the list to redraw.
 */
package com.fennovel.app.modules;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.fennovel.app.common.LanguageUtil;

import java.util.ArrayList;
import java.util.List;

/** A list adapter whose rows keep a view holder: subclasses make the row, its holder, and bind an item. */
public abstract class BaseViewHolderAdapter<T, VH> extends BaseAdapter {
    protected Context mCtx;
    protected LanguageUtil mLanguageUtil = LanguageUtil.getInstance();
    /**
     * Filled by copying the caller's elements, so later changes to the caller's list reach the
     * rows only through setData or addData.
     */
    private final List<T> mList = new ArrayList<>();

    public BaseViewHolderAdapter(Context context, List<T> list) {
        mCtx = context;
        if (list != null) {
            mList.addAll(list);
        }
    }

    /** Makes a row in its parent; by default the form without a parent. */
    public View createItemView(LayoutInflater inflater, ViewGroup parent, int viewType) {
        // getView calls this form; a subclass overrides it to inflate against the parent, or else
        // the parentless abstract form is used.
        return createItemView(inflater, viewType);
    }

    public abstract View createItemView(LayoutInflater inflater, int viewType);

    public abstract VH createAndBindViewHolder(View view, int viewType);

    public abstract void bindDataToView(VH holder, T item, int position);

    public void setData(List<T> list) {
        mList.clear();
        if (list != null) {
            mList.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void addData(List<T> list) {
        if (list != null) {
            mList.addAll(list);
        }
        notifyDataSetChanged();
    }

    public List<T> getList() {
        // The live list, not a copy: changes made through it show only after notifyDataSetChanged.
        return mList;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public T getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is only the position, so an item's id changes when items before it are added or
        // removed.
        return position;
    }

    @Override
    @SuppressWarnings("unchecked")
    public View getView(int position, View convertView, ViewGroup parent) {
        int viewType = getItemViewType(position);
        View view = convertView;
        // A holder is made once per new row; a recycled row brings its holder in the tag, which
        // the next step casts back to VH.
        if (view == null) {
            view = createItemView(LayoutInflater.from(mCtx), parent, viewType);
            view.setTag(createAndBindViewHolder(view, viewType));
        }
        bindDataToView((VH) view.getTag(), getItem(position), position);
        return view;
    }
}
