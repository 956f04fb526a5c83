package com.fennovel.app.entitys;

import android.text.TextUtils;

import com.fennovel.app.views.MarkerView;
import com.fennovel.map.MyLatLng;
import com.fennovel.map.MyMarker;

/** A device as the device lists give it: its GPS position and state, its name and its flags. */
public class Device extends DeviceLocation implements Cloneable {
    public String imei;
    public String deviceName;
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

    /** A copy of the fields, so that a list handed on can be changed without changing the devices shown. */
    public Device copy() {
        try {
            return (Device) clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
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
