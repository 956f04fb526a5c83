package com.fennovel.map;

/** The camera of a map after it changed. */
public class MapChange {
    public final MyLatLng target;
    public final float zoom;

    MapChange(MyLatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
