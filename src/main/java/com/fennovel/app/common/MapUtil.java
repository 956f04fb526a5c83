/*
 * Camera helpers for the map wrapper: one fits a set of points, the other centers a marker's info
 * window. Both use the map's projection and fall back when it is not ready.
 */
package com.fennovel.app.common;

import android.graphics.Point;
import android.view.View;

import com.fennovel.map.Map;
import com.fennovel.map.MyCameraUpdate;
import com.fennovel.map.MyLatLng;
import com.fennovel.map.MyProjection;

import java.util.List;

public class MapUtil {
    private static final float MIN_ZOOM = 3;
    private static final float MAX_ZOOM = 19;

    /** Moves the camera so that all points show, with a margin; one point is shown at the closest zoom. */
    public static void setLatLngBounds(List<MyLatLng> points, Map map, boolean animate) {
        // Bounds start inverted so the first point sets them; with no points they stay so and the
        // center is 0,0.
        double north = -90, south = 90, east = -180, west = 180;
        for (MyLatLng point : points) {
            north = Math.max(north, point.mLatLng.latitude);
            south = Math.min(south, point.mLatLng.latitude);
            east = Math.max(east, point.mLatLng.longitude);
            west = Math.min(west, point.mLatLng.longitude);
        }
        MyLatLng center = new MyLatLng((north + south) / 2, (east + west) / 2);
        MyProjection projection = map.getProjection();
        float zoom = MAX_ZOOM;
        if (projection.mProjection != null) {
            Point size = map.getSize();
            Point northeast = projection.toScreenLocation(new MyLatLng(north, east));
            Point southwest = projection.toScreenLocation(new MyLatLng(south, west));
            // ratio is how many times the box exceeds 80% of the map in its tighter direction;
            // ratio 2 lowers the current zoom by 1, ratio 0.5 raises it by 1.
            double ratio = Math.max(Math.abs(northeast.x - southwest.x) / (0.8 * size.x),
                    Math.abs(southwest.y - northeast.y) / (0.8 * size.y));
            // A single point gives ratio 0, so zoom stays 19; the result is then clamped to 3..19.
            if (ratio > 0) {
                zoom = (float) (map.getZoom() - Math.log(ratio) / Math.log(2));
            }
        }
        zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
        map.animateCamera(new MyCameraUpdate().newLatLngZoom(center, zoom));
    }

    /** Moves the camera so that the info window above the marker at latLng sits in the middle of the map. */
    public static void moveAnimateMapWindowCenter(Map map, MyLatLng latLng, View infoWindow, int markerHeight, boolean animate) {
        MyProjection projection = map.getProjection();
        if (projection.mProjection == null) {
            map.location(latLng);
            return;
        }
        // Measuring with unspecified specs gives the window's natural height even before it is
        // laid out.
        int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        infoWindow.measure(unspecified, unspecified);
        Point point = projection.toScreenLocation(latLng);
        // Centering half the window and marker height above the marker centers that block; a 200
        // px window and 40 px marker move the target 120 px up.
        point.y -= (infoWindow.getMeasuredHeight() + markerHeight) / 2;
        map.location(projection.fromScreenLocation(point));
    }
}
