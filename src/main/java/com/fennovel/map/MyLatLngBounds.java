package com.fennovel.map;

import com.baidu.mapapi.model.LatLngBounds;

/** The box of the map that shows. */
public class MyLatLngBounds {
    public final LatLngBounds mLatLngBounds;

    MyLatLngBounds(LatLngBounds bounds) {
        mLatLngBounds = bounds;
    }
}
