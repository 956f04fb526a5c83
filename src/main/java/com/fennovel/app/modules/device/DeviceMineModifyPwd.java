package com.fennovel.app.modules.device;

import com.fennovel.app.modules.HandedExtrasActivity;

/** The password change, in its plainest form: it shows what it was handed. */
public class DeviceMineModifyPwd extends HandedExtrasActivity {
    public DeviceMineModifyPwd() {
        super("common_modify_pwd");
    }
}
