package com.fennovel.app.utils.dialog;

import android.view.View;
import android.view.Window;

/** What a BaseDialogFragment shows: its theme and layout, how its views are set up and its window styled. */
public interface DialogLayoutCallback {
    int bindTheme();

    int bindLayout();

    void initView(BaseDialogFragment dialogFragment, View view);

    void onDismiss(BaseDialogFragment dialogFragment);

    void onCancel(BaseDialogFragment dialogFragment);

    void setWindowStyle(Window window);
}
