package com.fennovel.app.common;

import com.fennovel.app.R;

public class C {
    /** The app's folder on external storage, appended to its path. */
    public static final String FILE_PATH = "/fennovel/voice";
    /** The saved ad pictures, under external storage. */
    public static final String ADS_PATH = "fennovel/ads/";

    /**
     * The device menu's icons, in menu order: command, alarm, fence, navigation, info, recharge, record,
     * controller, share, vehicle condition, remote control, achieve car, risk management.
     */
    public static final int[] MenuIcon = {R.drawable.menu_command, R.drawable.menu_alarm, R.drawable.menu_fence,
            R.drawable.menu_navigation, R.drawable.menu_info, R.drawable.menu_recharge, R.drawable.menu_record,
            R.drawable.menu_controller, R.drawable.menu_share, R.drawable.menu_condition, R.drawable.menu_remote,
            R.drawable.menu_achieve_car, R.drawable.menu_risk};

    /** The EventBus flags of a server method's reply: one when a reply came, one when none came. */
    public static class message {
        public static String getSuccessFlag(String method) {
            return method + ".success";
        }

        public static String getFailureFlag(String method) {
            return method + ".failure";
        }
    }
}
