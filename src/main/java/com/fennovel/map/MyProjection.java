package com.fennovel.map;

import android.graphics.Point;

/** Turns map positions into screen points and back; mProjection is null until the map has a size. */
public class MyProjection {
    public final Map mProjection;

    MyProjection(Map map) {
        mProjection = map;
    }

    public Point toScreenLocation(MyLatLng latLng) {
        double[] point = mProjection.toScreen(latLng.mLatLng.latitude, latLng.mLatLng.longitude);
        return new Point((int) Math.round(point[0]), (int) Math.round(point[1]));
    }

    public MyLatLng fromScreenLocation(Point point) {
        return mProjection.fromScreen(point.x, point.y);
    }
}
