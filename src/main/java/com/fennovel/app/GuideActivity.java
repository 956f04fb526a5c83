/*
 * Shows the welcome layout without the navigation bar; its start button clears the just-installed
 * flag in SharedPre, opens the login and closes the page.
 */
package com.fennovel.app;

import android.os.Bundle;
import android.view.View;

import com.fennovel.app.common.SharedPre;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.modules.user.LoginActivity;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.event.OnClick;

/** The first start's welcome page; it leads to the login. */
@ContentView(R.layout.activity_guide)
public class GuideActivity extends BaseActivity {

    @Override
    public void initNavigationBar() {
        getNavigation().setVisibility(View.GONE);
    }

    @OnClick(R.id.guide_start)
    public void onClick(View view) {
        SharedPre.getInstance(this).saveJustInstall(false);
        startActivity(LoginActivity.class);
        // Finishing keeps Back on the login from returning to this page.
        finish();
    }
}
