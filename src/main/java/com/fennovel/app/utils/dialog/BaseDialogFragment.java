/*
 * A DialogFragment set up by init, which has to run before show or before the fragment is created.
 * init stores the host activity and a DialogLayoutCallback and applies a no-title style with the
 * callback's theme. The callback then inflates and wires the view in onCreateView, styles the
 * window in onStart, and hears cancel and dismiss.
 */
package com.fennovel.app.utils.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fennovel.app.modules.BaseActivity;

/** A dialog whose look and set-up come from a DialogLayoutCallback. */
public class BaseDialogFragment extends DialogFragment {
    protected BaseActivity mActivity;
    private DialogLayoutCallback mCallback;

    public BaseDialogFragment init(BaseActivity activity, DialogLayoutCallback callback) {
        mActivity = activity;
        mCallback = callback;
        // setStyle affects only a dialog not yet created, so it is applied here, before show.
        setStyle(STYLE_NO_TITLE, callback.bindTheme());
        return this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(mCallback.bindLayout(), container, false);
        mCallback.initView(this, view);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // getDialog returns null when the fragment isn't shown as a dialog. By onStart the
        // dialog's window exists, so it can be styled.
        if (getDialog() != null) {
            mCallback.setWindowStyle(getDialog().getWindow());
        }
    }

    public void show() {
        // The tag is the runtime class's simple name, so a subclass is tagged with its own name.
        show(mActivity.getSupportFragmentManager(), getClass().getSimpleName());
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        mCallback.onCancel(this);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (mCallback != null) {
            mCallback.onDismiss(this);
        }
    }
}
