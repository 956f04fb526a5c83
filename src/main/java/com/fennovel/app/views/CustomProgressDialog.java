/*
 * A platform Dialog showing dialog_progress that a touch outside doesn't close. show(text) sets
 * the message line, hiding it for null or empty text, and then shows the dialog.
 */
package com.fennovel.app.views;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.fennovel.app.R;

/** The app's waiting dialog: a spinner and a line of text. */
public class CustomProgressDialog extends Dialog {
    private final TextView message;

    public CustomProgressDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_progress);
        setCanceledOnTouchOutside(false);
        message = findViewById(R.id.progress_message);
    }

    public void show(String text) {
        message.setText(text);
        // GONE for empty text, so the spinner isn't followed by a blank line.
        message.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        show();
    }

    public boolean isShow() {
        return isShowing();
    }
}
