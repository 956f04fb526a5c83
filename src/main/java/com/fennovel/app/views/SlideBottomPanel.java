package com.fennovel.app.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.fennovel.app.R;

/**
 * The device panel at the bottom of a map: hidden, showing its title part only, or open with its content
 * (the child main_home_foot_show_content).
 */
public class SlideBottomPanel extends LinearLayout {
    private View content;
    private OnSilideBottomPanelListener panelListener;
    private OnSlideBottomPanelTitleListiner titleListener;

    public interface OnSilideBottomPanelListener {
        /** The content opened (true) or closed (false). */
        void onSilideBottomPanel(boolean showPanel);
    }

    public interface OnSlideBottomPanelTitleListiner {
        void onSlidBottomPanelTitleShow(int height);

        void onSlidBottomPanelTitleHide();
    }

    public SlideBottomPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        content = findViewById(R.id.main_home_foot_show_content);
        setVisibility(GONE);
    }

    public void setOnSilideBottomPanelListener(OnSilideBottomPanelListener listener) {
        panelListener = listener;
    }

    public void setOnSlideBottomPanelTitleListiner(OnSlideBottomPanelTitleListiner listener) {
        titleListener = listener;
    }

    public boolean isPanelTitleShowing() {
        return getVisibility() == VISIBLE;
    }

    public boolean isPanelShowing() {
        return isPanelTitleShowing() && content.getVisibility() == VISIBLE;
    }

    public boolean getIsShowingPanel() {
        return isPanelShowing();
    }

    /** Shows the title part, the content closed. */
    public void showPanelTitle() {
        boolean wasHidden = !isPanelTitleShowing();
        content.setVisibility(GONE);
        setVisibility(VISIBLE);
        if (wasHidden && titleListener != null) {
            titleListener.onSlidBottomPanelTitleShow(getHeight());
        }
    }

    /** Shows the panel open. */
    public void displayPanel() {
        showPanelTitle();
        showPanel();
        if (panelListener != null) {
            panelListener.onSilideBottomPanel(true);
        }
    }

    /** Opens the content again, so the panel's height follows it. */
    public void showPanel() {
        content.setVisibility(VISIBLE);
        requestLayout();
    }

    /** Closes the content; the title part stays. */
    public void hidePanel() {
        content.setVisibility(GONE);
        if (panelListener != null) {
            panelListener.onSilideBottomPanel(false);
        }
    }

    /** Hides the whole panel. */
    public void hidePanelTitle() {
        if (isPanelTitleShowing()) {
            setVisibility(GONE);
            if (titleListener != null) {
                titleListener.onSlidBottomPanelTitleHide();
            }
        }
    }
}
