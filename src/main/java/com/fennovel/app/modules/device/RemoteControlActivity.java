package com.fennovel.app.modules.device;

import com.fennovel.app.modules.HandedExtrasActivity;

/** The screen of the device's remote monitoring, in its plainest form: it shows what it was handed. */
public class RemoteControlActivity extends HandedExtrasActivity {
    public RemoteControlActivity() {
        super("home_menu_remote_control");
    }
}
