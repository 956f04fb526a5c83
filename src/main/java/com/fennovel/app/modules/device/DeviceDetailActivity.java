package com.fennovel.app.modules.device;

import com.fennovel.app.modules.HandedExtrasActivity;

/** The screen of the device's information, in its plainest form: it shows what it was handed. */
public class DeviceDetailActivity extends HandedExtrasActivity {
    public DeviceDetailActivity() {
        super("common_info");
    }
}
