package com.fennovel.app.common;

import java.util.TimeZone;

public class TimeZoneUtil {

    /**
     * The phone's zone as "GMT+08:00", a form TimeZone.getTimeZone reads back.
     */
    public static String getCurrentTimeZone() {
        int offsetMinutes = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60000;
        char sign = offsetMinutes < 0 ? '-' : '+';
        offsetMinutes = Math.abs(offsetMinutes);
        return String.format("GMT%c%02d:%02d", sign, offsetMinutes / 60, offsetMinutes % 60);
    }
}
