package com.fennovel.app.common;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateToStringUtils {

    /**
     * The clock time "HH:mm:ss" of a millisecond instant, in the TimeZoneUtil zone.
     */
    public static String longToHourMinAndSecondStr(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
        format.setTimeZone(TimeZone.getTimeZone(TimeZoneUtil.getCurrentTimeZone()));
        return format.format(new Date(millis));
    }
}
