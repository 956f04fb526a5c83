package com.fennovel.app.modules.setting;

import com.fennovel.app.modules.HandedExtrasActivity;

/** The SIM recharge screen, in its plainest form: it shows the SIM ("simNo", "sim_type") it was handed; it takes no payment. */
public class PayActivity extends HandedExtrasActivity {
    public PayActivity() {
        super("common_recharge");
    }
}
