/*
 * Holds one alarm record as public text fields and derives a whole-day time range from pushTime.
 */
package com.fennovel.app.entitys;

import android.text.TextUtils;

public class RaiAlarmInfo {
    public String hotelName;
    public String distance;
    public String stay;
    public String pushTime; //去掉时分秒只留年月日，开始时间为年月日0时，结束时间为年月日23时59分
    public String imei;
    public String status; //告警状态
    public String alarmType;
    public String riskLevel;
    public String otherInfo;

    public String getStatus() {
        if (TextUtils.isEmpty(status)) {
            return "";
        }
        return status;
    }

    /**
     * Keeps the text before the first space of pushTime and appends " 00:00"; getEndTime appends "
     * 23:59" the same way; an empty pushTime gives "", and with no space the whole string gets the
     * suffix.
     */
    public String getStartTime() {
        if (TextUtils.isEmpty(pushTime)) {
            return "";
        }
        return pushTime.split(" ")[0] + " 00:00";
    }

    public String getEndTime() {
        if (TextUtils.isEmpty(pushTime)) {
            return "";
        }

        return pushTime.split(" ")[0] + " 23:59";
    }
}
