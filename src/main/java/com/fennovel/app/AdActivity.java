/*
 * Reads a push message and a system notice text from the starting intent, opens the main screen
 * with the push message attached, puts the notice screen on top when there is notice text, and
 * closes itself.
 */
package com.fennovel.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.fennovel.app.entitys.NotifiPushModel;
import com.fennovel.app.modules.user.SystemNoticeActivity;

/** The open-screen ad's step between the splash and the main screen: it hands the push message and the notice on. */
public class AdActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NotifiPushModel notifyMsg = (NotifiPushModel) getIntent().getSerializableExtra("nofitymsg");
        String systemMsg = getIntent().getStringExtra("systemMsg");
        Intent main = new Intent(this, MainActivity.class);
        if (notifyMsg != null) {
            main.putExtra("msg_click", true);
            main.putExtra("msg_model", notifyMsg);
        }
        // Main starts before the notice so the notice opens above it, and finish takes this step
        // off the back stack.
        startActivity(main);
        if (!TextUtils.isEmpty(systemMsg)) {
            startActivity(new Intent(this, SystemNoticeActivity.class).putExtra("top_title", systemMsg));
        }
        finish();
    }
}
