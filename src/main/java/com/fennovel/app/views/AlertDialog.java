/*
 * Wraps a platform Dialog built from dialog_alert with no title bar. createDialog has to run
 * before any setter, show or dismiss, since each of them reaches the dialog through findViewById.
 * The buttons get localized OK and cancel labels from LanguageUtil, and cancel dismisses by
 * default until setCancelOnClickListener replaces that. OK does nothing until setOkOnClickListener
 * gives it a listener.
 */
package com.fennovel.app.views;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.common.LanguageUtil;

/** The app's confirm dialog: an optional warning icon, a message, OK and cancel. */
public class AlertDialog {
    private final Context context;
    private Dialog dialog;

    public AlertDialog(Context context) {
        this.context = context;
    }

    public AlertDialog createDialog() {
        dialog = new Dialog(context);
        // Has to come before setContentView, because a window feature can't be requested once
        // content is added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_alert);
        ((Button) dialog.findViewById(R.id.alert_ok)).setText(LanguageUtil.getInstance().getString("common_text_OK"));
        ((Button) dialog.findViewById(R.id.alert_cancel)).setText(LanguageUtil.getInstance().getString("version_common_action_cancel"));
        setCancelOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return this;
    }

    public void setMsg(String msg) {
        ((TextView) dialog.findViewById(R.id.alert_message)).setText(msg);
    }

    public void setButtonOkText(String text) {
        ((Button) dialog.findViewById(R.id.alert_ok)).setText(text);
    }

    public void setWarnIconVisibity(boolean visible) {
        // GONE rather than INVISIBLE, so the hidden icon takes up no space.
        dialog.findViewById(R.id.alert_warn_icon).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setOkOnClickListener(View.OnClickListener listener) {
        dialog.findViewById(R.id.alert_ok).setOnClickListener(listener);
    }

    public void setCancelOnClickListener(View.OnClickListener listener) {
        dialog.findViewById(R.id.alert_cancel).setOnClickListener(listener);
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
