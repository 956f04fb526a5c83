package com.fennovel.app.views.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * A view that refreshes when pulled down at its start, or loads more when pulled up at its end. The
 * pulled end shows its loading row until onRefreshComplete.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {
    public enum Mode { DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH }

    public interface OnRefreshListener {
        void onRefresh(PullToRefreshBase refreshView);
    }

    private final int pullDistance;
    private Mode mode = Mode.PULL_FROM_START;
    private OnRefreshListener listener;
    private float downY;
    private boolean headerShown;
    private boolean footerShown;
    protected final T refreshableView;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        pullDistance = ViewConfiguration.get(context).getScaledTouchSlop() * 3;
        refreshableView = createRefreshableView(context, attrs);
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    protected abstract boolean isReadyForPullStart();

    protected abstract boolean isReadyForPullEnd();

    /** Shows or hides the loading row of one end. */
    protected abstract void showLoading(boolean start, boolean show);

    public T getRefreshableView() {
        return refreshableView;
    }

    public void setMode(Mode pullMode) {
        mode = pullMode;
    }

    public void setOnRefreshListener(OnRefreshListener refreshListener) {
        listener = refreshListener;
    }

    public boolean isHeaderShown() {
        return headerShown;
    }

    public boolean isFooterShown() {
        return footerShown;
    }

    /** Shows the start's loading row, as when refreshing; the listener is not called. */
    public void setRefreshing() {
        setShown(true, true);
    }

    /** Shows the end's loading row while more is loaded by other means; the listener is not called. */
    public void setAutoPullUpLoading(boolean loading) {
        setShown(false, loading);
    }

    public void onRefreshComplete() {
        setShown(true, false);
        setShown(false, false);
    }

    private void setShown(boolean start, boolean shown) {
        if (start) {
            headerShown = shown;
        } else {
            footerShown = shown;
        }
        showLoading(start, shown);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
            return false;
        }
        return event.getActionMasked() == MotionEvent.ACTION_MOVE && pullAt(event.getY() - downY) != 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP && !headerShown && !footerShown) {
            int pull = pullAt(event.getY() - downY);
            if (pull != 0) {
                setShown(pull > 0, true);
                if (listener != null) {
                    listener.onRefresh(this);
                }
            }
        }
        return true;
    }

    /** 1 for a pull down at the start, -1 for a pull up at the end, else 0. */
    private int pullAt(float distance) {
        boolean start = mode == Mode.BOTH || mode == Mode.PULL_FROM_START;
        boolean end = mode == Mode.BOTH || mode == Mode.PULL_FROM_END;
        if (distance > pullDistance && start && isReadyForPullStart()) {
            return 1;
        }
        if (distance < -pullDistance && end && isReadyForPullEnd()) {
            return -1;
        }
        return 0;
    }
}
