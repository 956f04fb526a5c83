package com.fennovel.app.modules.device;

import com.fennovel.app.modules.HandedExtrasActivity;

/** The screen of following the device live, in its plainest form: it shows what it was handed. */
public class DeviceTrackActivity extends HandedExtrasActivity {
    public DeviceTrackActivity() {
        super("common_track");
    }
}
