package com.fennovel.app.modules.device;

import com.fennovel.app.modules.HandedExtrasActivity;

/** The screen of the device's controls, in its plainest form: it shows what it was handed. */
public class DeviceControlActivity extends HandedExtrasActivity {
    public DeviceControlActivity() {
        super("common_controller");
    }
}
