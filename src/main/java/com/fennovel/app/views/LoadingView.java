/*
 * Shows one of three states, waiting, network error or no result, through one text and a progress
 * bar. Every show method makes the view visible and sets the text through show. Only the error
 * state makes the text clickable, and a tap then switches back to waiting before calling the retry
 * listener. Texts come from LanguageUtil by key.
 */
package com.fennovel.app.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.common.LanguageUtil;

/** Covers content while it loads, when the network failed (a tap retries) or when there is nothing to show. */
public class LoadingView extends FrameLayout {
    private final ProgressBar progress;
    private final TextView text;
    private onNetworkRetryListener retryListener;

    public interface onNetworkRetryListener {
        void onNetworkRetryEvent();
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_loading, this, true);
        progress = findViewById(R.id.loading_progress);
        text = findViewById(R.id.loading_text);
        text.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (retryListener != null) {
                    // Switches to waiting before calling the listener, so the retry starts with
                    // the spinner showing and the text no longer clickable; further taps do
                    // nothing until the next error.
                    showLoadingView();
                    retryListener.onNetworkRetryEvent();
                }
            }
        });
    }

    public void setNetworkRetryListener(onNetworkRetryListener listener) {
        retryListener = listener;
    }

    public void showLoadingView() {
        show(true, LanguageUtil.getInstance().getString("common_wait_text"));
        text.setClickable(false);
    }

    public void showNetworkError() {
        showNetworkError(LanguageUtil.getInstance().getString("common_network_error1"));
    }

    public void showNetworkError(String message) {
        // The retry hint goes on a new line under the given message.
        show(false, message + "\n" + LanguageUtil.getInstance().getString("common_tap_retry"));
        text.setClickable(true);
    }

    public void showNoResultData() {
        showNoResultData(LanguageUtil.getInstance().getString("common_not_result"));
    }

    public void showNoResultData(String message) {
        show(false, message);
        text.setClickable(false);
    }

    private void show(boolean loading, String message) {
        setVisibility(VISIBLE);
        progress.setVisibility(loading ? VISIBLE : GONE);
        text.setText(message);
    }
}
