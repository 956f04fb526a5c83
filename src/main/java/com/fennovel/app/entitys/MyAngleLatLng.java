package com.fennovel.app.entitys;

/** A point for working out headings and enlarged boxes; longitude first. */
public class MyAngleLatLng {
    private static final double EARTH_RADIUS_KM = 6371.0;
    /** When this point was seen, in milliseconds. */
    public long addTime;
    private final double lng;
    private final double lat;

    public MyAngleLatLng(double lng, double lat) {
        this.lng = lng;
        this.lat = lat;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    /** The point distanceKm away from start along bearingDeg (0 north, clockwise). */
    public MyAngleLatLng getEnlargeLatLng(MyAngleLatLng start, int distanceKm, int bearingDeg) {
        double angular = distanceKm / EARTH_RADIUS_KM;
        double bearing = Math.toRadians(bearingDeg);
        double lat1 = Math.toRadians(start.lat);
        double lng1 = Math.toRadians(start.lng);
        double lat2 = Math.asin(Math.sin(lat1) * Math.cos(angular) + Math.cos(lat1) * Math.sin(angular) * Math.cos(bearing));
        double lng2 = lng1 + Math.atan2(Math.sin(bearing) * Math.sin(angular) * Math.cos(lat1),
                Math.cos(angular) - Math.sin(lat1) * Math.sin(lat2));
        return new MyAngleLatLng(Math.toDegrees(lng2), Math.toDegrees(lat2));
    }

    /** The bearing from one point to another in degrees, 0 north, clockwise, 0 to 360. */
    public double getAngle(MyAngleLatLng from, MyAngleLatLng to) {
        double lat1 = Math.toRadians(from.lat);
        double lat2 = Math.toRadians(to.lat);
        double dLng = Math.toRadians(to.lng - from.lng);
        double y = Math.sin(dLng) * Math.cos(lat2);
        double x = Math.cos(lat1) * Math.sin(lat2) - Math.sin(lat1) * Math.cos(lat2) * Math.cos(dLng);
        return (Math.toDegrees(Math.atan2(y, x)) + 360) % 360;
    }
}
