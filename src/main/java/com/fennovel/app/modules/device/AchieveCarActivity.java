package com.fennovel.app.modules.device;

import com.fennovel.app.modules.HandedExtrasActivity;

/** The screen of the driving analysis, in its plainest form: it shows what it was handed. */
public class AchieveCarActivity extends HandedExtrasActivity {
    public AchieveCarActivity() {
        super("achieve_car_title");
    }
}
