package com.fennovel.app.entitys;

import android.text.TextUtils;

/** A device's latest GPS position and state, as GetLocation gives it. */
public class DeviceLocation {
    public String lat;
    public String lng;
    public String icon = "";
    public String status = "0";
    public String direction;

    public double latitudeAsDouble() {
        return TextUtils.isEmpty(lat) ? 0 : Double.parseDouble(lat);
    }

    public double longitudeAsDouble() {
        return TextUtils.isEmpty(lng) ? 0 : Double.parseDouble(lng);
    }

    public int getDirection() {
        return TextUtils.isEmpty(direction) ? 0 : (int) Float.parseFloat(direction);
    }
}
