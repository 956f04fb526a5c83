package com.fennovel.app.modules.device;

import com.fennovel.app.modules.HandedExtrasActivity;

/** The screen of navigation to the device, in its plainest form: it shows what it was handed. */
public class NavigationActivity extends HandedExtrasActivity {
    public NavigationActivity() {
        super("common_navagation");
    }
}
