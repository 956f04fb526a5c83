/*
 * Shows an untitled agreement dialog with agree and cancel buttons. The button labels, and the
 * title and body chosen by setType, come from LanguageUtil. Either button dismisses the dialog
 * through the shared onClick, and only agree then calls the confirm listener, if one is set.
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

/** An agreement the user must accept before going on; type 1 is the agreement to unbind all devices. */
public class XieYiDialog extends Dialog implements View.OnClickListener {
    private OnClickXieYiConfirmListener listener;

    public interface OnClickXieYiConfirmListener {
        void onClickXieYi();
    }

    public XieYiDialog(Context context) {
        super(context);
        // Must come before setContentView, because the window feature has to be requested first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_xieyi);
        LanguageUtil language = LanguageUtil.getInstance();
        ((Button) findViewById(R.id.xieyi_confirm)).setText(language.getString("xieyi_agree"));
        ((Button) findViewById(R.id.xieyi_cancel)).setText(language.getString("version_common_action_cancel"));
        findViewById(R.id.xieyi_confirm).setOnClickListener(this);
        findViewById(R.id.xieyi_cancel).setOnClickListener(this);
    }

    /** Which agreement shows: 1 unbinding all devices. */
    public void setType(int type) {
        // Keys are built from the type, so type 1 reads xieyi_title_1 and xieyi_text_1; until
        // setType runs, the title and body keep what the layout holds.
        LanguageUtil language = LanguageUtil.getInstance();
        ((TextView) findViewById(R.id.xieyi_title)).setText(language.getString("xieyi_title_" + type));
        ((TextView) findViewById(R.id.xieyi_text)).setText(language.getString("xieyi_text_" + type));
    }

    public void setOnClickXieYiConfirmListener(OnClickXieYiConfirmListener confirmListener) {
        listener = confirmListener;
    }

    @Override
    public void onClick(View view) {
        // Dismisses before the listener runs, so the listener sees the dialog already closed.
        dismiss();
        if (view.getId() == R.id.xieyi_confirm && listener != null) {
            listener.onClickXieYi();
        }
    }
}
