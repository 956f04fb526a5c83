package com.fennovel.map;

/** A circle on the map: a centre and a radius in metres. */
public class MyCircleOverlay {
    final MyLatLng center;
    final int radiusMeters;
    private final Map map;

    MyCircleOverlay(Map map, MyLatLng center, int radiusMeters) {
        this.map = map;
        this.center = center;
        this.radiusMeters = radiusMeters;
    }

    public void remove() {
        map.removeCircle(this);
    }
}
