package com.fennovel.app.modules.device;

import com.fennovel.app.modules.HandedExtrasActivity;

/** The screen of the device's trace, in its plainest form: it shows what it was handed. */
public class DevicePointActivity extends HandedExtrasActivity {
    public DevicePointActivity() {
        super("common_trace");
    }
}
