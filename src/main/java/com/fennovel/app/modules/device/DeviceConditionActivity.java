package com.fennovel.app.modules.device;

import com.fennovel.app.modules.HandedExtrasActivity;

/** The screen of the vehicle's condition, in its plainest form: it shows what it was handed. */
public class DeviceConditionActivity extends HandedExtrasActivity {
    public DeviceConditionActivity() {
        super("common_vehicle_condition");
    }
}
