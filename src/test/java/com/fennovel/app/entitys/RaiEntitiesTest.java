/*
 * Checks, under Robolectric, how a risk-management bean turns a remaining time in milliseconds
 * into a label relative to a given current time, and how an alarm info derives a whole-day window
 * from its push time.
 */
package com.fennovel.app.entitys;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class RaiEntitiesTest {
    private static final long HOUR = 3600_000L;

    /**
     * Stores the remaining time as a decimal string, as the bean holds it, and asks for the label
     * at the given time, with the Robolectric application as context.
     */
    private static String remain(long remainMillis, long now) {
        RiskManagementBean bean = new RiskManagementBean();
        bean.remainTime = String.valueOf(remainMillis);
        Context context = RuntimeEnvironment.getApplication();
        return bean.getRemainTime(context, now);
    }

    /**
     * Today's date at the given hour with minutes, seconds and milliseconds zeroed, so "now" is a
     * fixed clock time in each case.
     */
    private static long todayAt(int hour) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    @Test
    public void remainTimeCountsWholeDaysThenTodaysClockThenOneDay() {
        // Whole days are counted down: 36 hours gives 1 day, and 72 hours plus 1 ms gives 3.
        assertEquals("剩余1天", remain(36 * HOUR, todayAt(8)));
        assertEquals("剩余3天", remain(3 * 24 * HOUR + 1, todayAt(8)));
        // From 08:00, two hours end at 10:00 today, so the clock time is shown; from 23:00 the
        // same two hours cross midnight, and the label is one day.
        assertEquals("今天10:00:00到期", remain(2 * HOUR, todayAt(8)));
        assertEquals("剩余1天", remain(2 * HOUR, todayAt(23)));
        // A bean with no remaining time set gives an empty label.
        assertEquals("", new RiskManagementBean().getRemainTime(RuntimeEnvironment.getApplication(), 0));
    }

    @Test
    public void alarmDayWindowKeepsTheDateOfPushTime() {
        RaiAlarmInfo info = new RaiAlarmInfo();
        info.pushTime = "2026-12-17 13:45:10";
        assertEquals("2026-12-17 00:00", info.getStartTime());
        assertEquals("2026-12-17 23:59", info.getEndTime());
        info.pushTime = null;
        assertEquals("", info.getStartTime());
        assertEquals("", info.getStatus());
    }
}
