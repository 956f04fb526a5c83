package com.fennovel.app.modules.device;

import com.fennovel.app.modules.HandedExtrasActivity;

/** The screen of the controls of a V50+ device, in its plainest form: it shows what it was handed. */
public class V50ControlActivity extends HandedExtrasActivity {
    public V50ControlActivity() {
        super("common_controller");
    }
}
