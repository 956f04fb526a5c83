/*
 * Holds one device's details as plain public fields, most of them text. The field initialisers
 * supply defaults, such as status "0" and simType "1", for any value not set later. The getters
 * return the fields as they are, except getSpeed, which adds the unit.
 */
package com.fennovel.app.entitys;

import android.text.TextUtils;

/** The details of one device, as GetCarDetail gives them. */
public class DeviceDetail {
    public String imei;
    public String deviceName;
    public String mcType = "";
    /**
     * The device state as text, "0" until set.
     */
    public String status = "0";
    public String activationFlag = "1";
    public String expireFlag = "1";
    public String speedType = "0";
    public String isOBDflag = "0";
    public String tripFlag;
    public String consoleFlag = "0";
    public String recordFlag;
    /** "GPS", "WIFI", "LBS" or "BEACON". */
    public String posType = "";
    /**
     * The satellite count as text, "0" until set.
     */
    public String gpsNum = "0";
    public String simAlarmStr;
    public String accFlag;
    public String acc;
    /**
     * Defaults to "" rather than null, so it can be shown without a null check.
     */
    public String idelTiem = "";
    public String gpsTime;
    public String hbTime;
    public String powerValue;
    public String electQuantity;
    public String powerStatus;
    public String oilEleStatus;
    public String simType = "1";
    public String iccid;
    /** "Y" when the device takes a locate-now command. */
    public String isPromptlyPos;
    public String promptlyPosInsContent;
    public String speed;
    public boolean sleep;
    public boolean showSim;
    public boolean supportUBI;
    public boolean rai;
    public boolean type18;
    public boolean rmonFlag;
    public boolean rvcFlag;
    public boolean photoFlag;
    public boolean cameraFlag;
    public boolean videoFlag;

    public boolean isSleep() {
        return sleep;
    }

    public boolean isShowSim() {
        return showSim;
    }

    public boolean getIsSupportUBI() {
        return supportUBI;
    }

    public boolean getIsRai() {
        return rai;
    }

    public boolean getType18() {
        return type18;
    }

    /** The speed with its unit, or "" when there is none. */
    public String getSpeed() {
        // E.g. speed "60" gives "60km/h", while a null or "" speed gives "" rather than "km/h".
        return TextUtils.isEmpty(speed) ? "" : speed + "km/h";
    }

    public String getPromptlyPosInsContent() {
        return promptlyPosInsContent;
    }
}
