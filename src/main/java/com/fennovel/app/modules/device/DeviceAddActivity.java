package com.fennovel.app.modules.device;

import com.fennovel.app.modules.HandedExtrasActivity;

/** The screen of adding a device, in its plainest form: it shows what it was handed. */
public class DeviceAddActivity extends HandedExtrasActivity {
    public DeviceAddActivity() {
        super("device_add_title");
    }
}
