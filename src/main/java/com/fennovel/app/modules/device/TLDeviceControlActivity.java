package com.fennovel.app.modules.device;

import com.fennovel.app.modules.HandedExtrasActivity;

/** The screen of the controls of a TL310 device, in its plainest form: it shows what it was handed. */
public class TLDeviceControlActivity extends HandedExtrasActivity {
    public TLDeviceControlActivity() {
        super("common_controller");
    }
}
