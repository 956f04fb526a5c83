/*
 * Stores a point both as exact doubles and as floats, and converts between GPS, HX and the map's
 * datum. gpsConversion chains gpsToHX, which adds an offset from delta, with convertHXToBaidu,
 * which rotates and scales the point about the origin. convertBaiduToGPS runs the reverse steps in
 * reverse order. The conversion methods read only their argument, never this. The SDK LatLng is
 * transient and is rebuilt from lat and lng after deserialization.
 */
package com.fennovel.map;

import com.baidu.mapapi.model.LatLng;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;

/**
 * A point, and the conversions between GPS (WGS-84), HX (GCJ-02) and the Baidu map's coordinates (BD-09),
 * by the standard formulas. Points outside China have no offset.
 */
public class MyLatLng implements Serializable {
    private static final double A = 6378245.0;
    private static final double EE = 0.00669342162296594323;
    private static final double X_PI = Math.PI * 3000.0 / 180.0;

    public float latitude;
    public float longitude;
    public String address;
    /** The same point as the map SDK's type. */
    public transient LatLng mLatLng;
    /**
     * Kept at full precision because the float fields lose digits; the conversions and readObject
     * use these.
     */
    private final double lat;
    private final double lng;

    public MyLatLng(double latitude, double longitude) {
        this.lat = latitude;
        this.lng = longitude;
        this.latitude = (float) latitude;
        this.longitude = (float) longitude;
        this.mLatLng = new LatLng(latitude, longitude);
    }

    /**
     * mLatLng is transient, so without rebuilding it here a deserialized point would carry a null
     * mLatLng.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        mLatLng = new LatLng(lat, lng);
    }

    /** GPS to the map's coordinates. */
    public MyLatLng gpsConversion(MyLatLng gps) {
        return convertHXToBaidu(gpsToHX(gps));
    }

    public MyLatLng convertBaiduToGPS(MyLatLng baidu) {
        return hxToGPS(convertBaiduToHX(baidu));
    }

    public MyLatLng convertBaiduToHX(MyLatLng baidu) {
        // Removes the fixed offset first, while convertHXToBaidu adds it last, so the two steps
        // mirror each other.
        double x = baidu.lng - 0.0065;
        double y = baidu.lat - 0.006;
        // The point's radius and angle, taken as (lng, lat), are nudged by small sine and cosine
        // terms, and the result is rebuilt as lat = z·sin θ, lng = z·cos θ.
        double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * X_PI);
        double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * X_PI);
        return new MyLatLng(z * Math.sin(theta), z * Math.cos(theta));
    }

    public MyLatLng convertHXToBaidu(MyLatLng hx) {
        double x = hx.lng;
        double y = hx.lat;
        double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * X_PI);
        double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * X_PI);
        return new MyLatLng(z * Math.sin(theta) + 0.006, z * Math.cos(theta) + 0.0065);
    }

    private static MyLatLng gpsToHX(MyLatLng gps) {
        if (outOfChina(gps.lat, gps.lng)) {
            return new MyLatLng(gps.lat, gps.lng);
        }
        double[] delta = delta(gps.lat, gps.lng);
        return new MyLatLng(gps.lat + delta[0], gps.lng + delta[1]);
    }

    /** The inverse of gpsToHX, to within a few metres. */
    private static MyLatLng hxToGPS(MyLatLng hx) {
        if (outOfChina(hx.lat, hx.lng)) {
            return new MyLatLng(hx.lat, hx.lng);
        }
        double[] delta = delta(hx.lat, hx.lng);
        // The offset is computed at the HX point, not at the unknown GPS point, so the result is
        // an approximation.
        return new MyLatLng(hx.lat - delta[0], hx.lng - delta[1]);
    }

    private static boolean outOfChina(double lat, double lng) {
        // A rectangle test on longitude 72.004–137.8347 and latitude 0.8293–55.8271; a point such
        // as lng 2.35 falls outside and is returned unchanged.
        return lng < 72.004 || lng > 137.8347 || lat < 0.8293 || lat > 55.8271;
    }

    private static double[] delta(double lat, double lng) {
        // The polynomials take the point relative to 105°E, 35°N. The lines below scale their
        // results to degrees with the meridian radius A·(1−EE)/magic^1.5 for latitude and the
        // parallel radius A/√magic·cos(lat) for longitude.
        double dLat = transformLat(lng - 105.0, lat - 35.0);
        double dLng = transformLng(lng - 105.0, lat - 35.0);
        double radLat = lat / 180.0 * Math.PI;
        double magic = Math.sin(radLat);
        magic = 1 - EE * magic * magic;
        double sqrtMagic = Math.sqrt(magic);
        dLat = (dLat * 180.0) / ((A * (1 - EE)) / (magic * sqrtMagic) * Math.PI);
        dLng = (dLng * 180.0) / (A / sqrtMagic * Math.cos(radLat) * Math.PI);
        return new double[]{dLat, dLng};
    }

    private static double transformLat(double x, double y) {
        double ret = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(y * Math.PI) + 40.0 * Math.sin(y / 3.0 * Math.PI)) * 2.0 / 3.0;
        ret += (160.0 * Math.sin(y / 12.0 * Math.PI) + 320 * Math.sin(y * Math.PI / 30.0)) * 2.0 / 3.0;
        return ret;
    }

    private static double transformLng(double x, double y) {
        double ret = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(x * Math.PI) + 40.0 * Math.sin(x / 3.0 * Math.PI)) * 2.0 / 3.0;
        ret += (150.0 * Math.sin(x / 12.0 * Math.PI) + 300.0 * Math.sin(x / 30.0 * Math.PI)) * 2.0 / 3.0;
        return ret;
    }
}
