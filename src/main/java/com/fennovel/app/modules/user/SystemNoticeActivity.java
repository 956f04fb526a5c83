/*
 * Shows the text passed in the "top_title" extra with an OK button that closes the screen; the
 * button and title text come from the language table.
 */
package com.fennovel.app.modules.user;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.modules.BaseActivity;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/** The system notice from the server, given as "top_title". */
@ContentView(R.layout.activity_system_notice)
public class SystemNoticeActivity extends BaseActivity {
    @ViewInject(R.id.notice_text)
    private TextView mNotice;
    @ViewInject(R.id.notice_ok)
    private Button mOk;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra gives null, which leaves the notice blank.
        mNotice.setText(getIntent().getStringExtra("top_title"));
        mOk.setText(mLanguageUtil.getString("common_text_OK"));
    }

    @Override
    public void initNavigationBar() {
        getNavigation().setNavTitle(mLanguageUtil.getString("system_notice_title"));
    }

    @OnClick(R.id.notice_ok)
    public void onClick(View view) {
        // Closing is the only action, and no result goes back to the caller.
        finish();
    }
}
