package com.fennovel.app.modules.device;

import com.fennovel.app.common.SharedPre;
import com.fennovel.app.modules.HandedExtrasActivity;

/** The planned route to a station, in its plainest form: start, destination and the phone's map apps it was handed. */
public class BaiduNavigationActivity extends HandedExtrasActivity {
    public BaiduNavigationActivity() {
        super("navagation_go_to_navigation");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //重置导航
        SharedPre.getInstance(this).setNaviOnDestroy(true);
    }
}
