package com.fennovel.map;

/** A camera move: to a position, and to a zoom when one is given. */
public class MyCameraUpdate {
    MyLatLng target;
    Float zoom;

    public MyCameraUpdate newLatLng(MyLatLng latLng) {
        target = latLng;
        return this;
    }

    public MyCameraUpdate newLatLngZoom(MyLatLng latLng, float zoomLevel) {
        target = latLng;
        zoom = zoomLevel;
        return this;
    }
}
