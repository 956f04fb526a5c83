/*
 * Turns text fields from a risk management record into display values: free days as an int,
 * scene-type detection, and a localized remaining-time message. getRemainTime uses isToday to pick
 * between a day count and a time-of-day expiry.
 */
package com.fennovel.app.entitys;

import android.content.Context;
import android.text.TextUtils;

import com.fennovel.app.R;
import com.fennovel.app.common.DateToStringUtils;
import com.fennovel.app.common.TimeZoneUtil;

import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

public class RiskManagementBean {
    public String freeDay;
    public String detailType;
    public String expirationDate;
    public String status;
    public List<BuyType> buyType;
    public String remainTime;
    public String currentTime;
    public String raiType;

    /**
     * Null or empty gives 0; other text goes through Integer.parseInt, so non-numeric text throws
     * NumberFormatException.
     */
    public int getFreeDay() {
        if (TextUtils.isEmpty(freeDay)) {
            return 0;
        }
        return Integer.parseInt(freeDay);
    }

    public static class BuyType {
        public String typeId;
        public String price;
        public String month;
        public boolean isCheck;
    }

    public boolean isSceneRAI() {
        return !TextUtils.isEmpty(raiType) && raiType.equals("SCENE_RAI");
    }

    public String getRemainTime(Context context, long currentTime) {
        if (TextUtils.isEmpty(remainTime)) {
            return "";
        }

        // remainTime is read as milliseconds and truncated to whole days, e.g. 90,000,000 ms is 25
        // hours and gives 1 day, while 3,600,000 ms gives 0.
        long remainTimeLong = Long.parseLong(remainTime);
        //单位天
        int remainDays = (int) (remainTimeLong / 1000 / 60 / 60 / 24);
        if (remainDays > 0) {
            return context.getString(R.string.on_trial_02, remainDays + "天");
        } else {
            //remainTime 小于一天，看是否是当天过期
            remainTimeLong =  remainTimeLong + currentTime;

            // Adding currentTime turns the remaining span into the expiry instant; an expiry past
            // today's midnight still shows one day.
            if (isToday(remainTimeLong)) {
                return context.getString(R.string.on_trial_04, DateToStringUtils.longToHourMinAndSecondStr(remainTimeLong));
            } else {
                 //如果不是当天过期则按一天计算
                return context.getString(R.string.on_trial_02, 1 + "天");
            }
        }
    }

    /**
     * 判断时间戳是否为今天
     */
    private boolean isToday(long mill) {
        // Today's fields must be read before setTimeInMillis overwrites this Calendar; both dates
        // use TimeZoneUtil's zone, and today comes from the device clock, not getRemainTime's
        // argument.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(TimeZone.getTimeZone(TimeZoneUtil.getCurrentTimeZone()));
        int nowYear = calendar.get(Calendar.YEAR);
        int nowMonth = calendar.get(Calendar.MONTH);
        int nowDay = calendar.get(Calendar.DAY_OF_MONTH);

        calendar.setTimeInMillis(mill);
        int lastYear = calendar.get(Calendar.YEAR);
        int lastMonth = calendar.get(Calendar.MONTH);
        int lastDay = calendar.get(Calendar.DAY_OF_MONTH);

        return nowYear == lastYear && nowMonth == lastMonth && nowDay == lastDay;
    }
}
