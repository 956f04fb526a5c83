package com.fennovel.map;

public class MyMarkerOptions {
    MyLatLng position;
    MyBitmapDescriptor icon;
    float anchorX = 0.5f;
    float anchorY = 1f;

    public MyMarkerOptions position(MyLatLng latLng) {
        position = latLng;
        return this;
    }

    public MyMarkerOptions icon(MyBitmapDescriptor descriptor) {
        icon = descriptor;
        return this;
    }

    /** The point of the picture, in fractions of its width and height, that sits on the position. */
    public MyMarkerOptions anchor(float x, float y) {
        anchorX = x;
        anchorY = y;
        return this;
    }
}
