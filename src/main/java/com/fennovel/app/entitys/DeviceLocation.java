package com.fennovel.app.entitys;

import android.text.TextUtils;

import java.io.Serializable;

/** A device's latest GPS position and state, as GetLocation gives it. */
public class DeviceLocation implements Serializable {
    /** GPS (WGS-84) degrees as text. */
    public String lat;
    public String lng;
    public String icon = "";
    /** "0" offline, "1" static, "2" moving. */
    public String status = "0";
    public String direction;

    public double latitudeAsDouble() {
        return TextUtils.isEmpty(lat) ? 0 : Double.parseDouble(lat);
    }

    public double longitudeAsDouble() {
        return TextUtils.isEmpty(lng) ? 0 : Double.parseDouble(lng);
    }

    /** The heading in degrees, 0 when the device reports none. */
    public int getDirection() {
        return TextUtils.isEmpty(direction) ? 0 : (int) Float.parseFloat(direction);
    }
}
