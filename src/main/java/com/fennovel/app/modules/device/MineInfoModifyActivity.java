package com.fennovel.app.modules.device;

import com.fennovel.app.modules.HandedExtrasActivity;

/** The nickname ("modify" 0) or e-mail ("modify" 2) change, in its plainest form: it shows what it was handed. */
public class MineInfoModifyActivity extends HandedExtrasActivity {
    public MineInfoModifyActivity() {
        super("common_nick");
    }

    @Override
    public void initNavigationBar() {
        getNavigation().setNavTitle(mLanguageUtil.getString(getIntent().getIntExtra("modify", 0) == 2 ? "common_email" : "common_nick"));
    }
}
