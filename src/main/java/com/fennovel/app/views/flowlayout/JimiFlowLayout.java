/*
 * Builds one tag view per adapter item and keeps the selected positions in a sorted set. The set
 * is mirrored onto each view's selected state and onto the adapter's onSelected and unSelected
 * hooks. setAdapter rebuilds everything and applies the adapter's initial selection. Each tap runs
 * toggle first and then the click listener. The default maxSelectCount of -1 means no limit.
 */
package com.fennovel.app.views.flowlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.zhy.view.flowlayout.FlowLayout;

import java.util.Set;
import java.util.TreeSet;

/**
 * Selectable tags in wrapping rows. A tap selects or unselects a tag, keeping at most maxSelectCount
 * (with 1, a tap moves the selection); the last selected tag stays unless selectedOneIsCancel.
 */
public class JimiFlowLayout extends FlowLayout {
    /**
     * Sorted, so getSelectedNum and the single-choice swap take the lowest selected position.
     */
    private final Set<Integer> selected = new TreeSet<>();
    private TagAdapter tagAdapter;
    private int maxSelectCount = -1;
    private boolean selectedOneIsCancel = true;
    private OnTagClickListener onTagClickListener;

    public interface OnTagClickListener {
        void onTagClick(View view, int position, FlowLayout parent);
    }

    public JimiFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMaxSelectCount(int count) {
        maxSelectCount = count;
    }

    public void setSelectedOneIsCancel(boolean cancel) {
        selectedOneIsCancel = cancel;
    }

    public void setOnTagClickListener(OnTagClickListener listener) {
        onTagClickListener = listener;
    }

    @SuppressWarnings("unchecked")
    public void setAdapter(TagAdapter adapter) {
        tagAdapter = adapter;
        removeAllViews();
        selected.clear();
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            final View tag = adapter.getView(this, i, adapter.getItem(i));
            addView(tag);
            tag.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggle(position, tag);
                    if (onTagClickListener != null) {
                        onTagClickListener.onTagClick(tag, position, JimiFlowLayout.this);
                    }
                }
            });
        }
        // Initial selections ignore maxSelectCount, and positions outside the children are
        // skipped.
        for (Object position : adapter.getSelectedList()) {
            int index = (Integer) position;
            if (index >= 0 && index < getChildCount()) {
                select(index);
            }
        }
    }

    private void toggle(int position, View tag) {
        if (selected.contains(position)) {
            // The last remaining selection is only removed when selectedOneIsCancel is set; with
            // it false and only tag 2 selected, tapping 2 keeps tag 2 selected.
            if (selected.size() > 1 || selectedOneIsCancel) {
                selected.remove(position);
                tag.setSelected(false);
                tagAdapter.unSelected(position, tag);
            }
        } else if (maxSelectCount == 1 && !selected.isEmpty()) {
            int old = selected.iterator().next();
            selected.clear();
            getChildAt(old).setSelected(false);
            tagAdapter.unSelected(old, getChildAt(old));
            select(position);
        } else if (maxSelectCount < 0 || selected.size() < maxSelectCount) {
            select(position);
        }
    }

    private void select(int position) {
        selected.add(position);
        getChildAt(position).setSelected(true);
        tagAdapter.onSelected(position, getChildAt(position));
    }

    /** The selected tag when one may be selected; -1 when none is. */
    public int getSelectedNum() {
        return selected.isEmpty() ? -1 : selected.iterator().next();
    }

    public Set<Integer> getSelectedList() {
        // A copy, so callers cannot change the layout's selection through it.
        return new TreeSet<>(selected);
    }
}
