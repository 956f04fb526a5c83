package com.fennovel.app.entitys;

import android.text.TextUtils;

import com.fennovel.app.views.MarkerView;
import com.fennovel.map.MyLatLng;
import com.fennovel.map.MyMarker;

import java.io.Serializable;

/** A device as the device lists give it: GPS position and state. */
public class Device implements Serializable {
    public String imei;
    public String deviceName;
    public String icon = "";
    /** GPS (WGS-84) degrees as text. */
    public String lat;
    public String lng;
    /** "0" offline, "1" static, "2" moving. */
    public String status = "0";
    public String locDesc = "";
    public String simAlarmStr;
    public String tripFlag;
    public String shutDownStatus = "";
    /** "0" not activated. */
    public String activationFlag = "1";
    /** "0" expired. */
    public String expireFlag = "1";
    public String speedType = "0";
    public String mcType;
    public String isOBDflag;
    public String direction;
    public String defPosType;
    public int supportPosType;
    public boolean rvcFlag;
    public boolean photoFlag;
    public boolean cameraFlag;
    public boolean videoFlag;
    /** The position on the map, set when it is drawn. */
    public MyLatLng latLng;
    public transient MyMarker marker;
    public transient MarkerView markerView;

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

    public String getDefPosType() {
        return defPosType;
    }

    public int getSupportPosType() {
        return supportPosType;
    }

    /** The position in the map's coordinates, or null when the device has none. */
    public MyLatLng getMyLatLng() {
        if (TextUtils.isEmpty(lat) || TextUtils.isEmpty(lng)) {
            return null;
        }
        MyLatLng gps = new MyLatLng(latitudeAsDouble(), longitudeAsDouble());
        return gps.gpsConversion(gps);
    }
}
