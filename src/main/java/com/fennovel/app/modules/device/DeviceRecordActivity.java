package com.fennovel.app.modules.device;

import com.fennovel.app.modules.HandedExtrasActivity;

/** The screen of the device's recordings, in its plainest form: it shows what it was handed. */
public class DeviceRecordActivity extends HandedExtrasActivity {
    public DeviceRecordActivity() {
        super("common_redio");
    }
}
