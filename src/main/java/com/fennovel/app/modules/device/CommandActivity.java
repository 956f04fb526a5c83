package com.fennovel.app.modules.device;

import com.fennovel.app.modules.HandedExtrasActivity;

/** The screen of the device's commands, in its plainest form: it shows what it was handed. */
public class CommandActivity extends HandedExtrasActivity {
    public CommandActivity() {
        super("common_commond");
    }
}
