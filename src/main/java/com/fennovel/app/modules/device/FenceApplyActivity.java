package com.fennovel.app.modules.device;

import com.fennovel.app.modules.HandedExtrasActivity;

/** The screen of the device's fences, in its plainest form: it shows what it was handed. */
public class FenceApplyActivity extends HandedExtrasActivity {
    public FenceApplyActivity() {
        super("common_fence");
    }
}
