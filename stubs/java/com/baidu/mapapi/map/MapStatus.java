// Stand-in for the Baidu map SDK, which no registry serves: a camera state (target, zoom) and the box it shows.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

public class MapStatus {
    public final LatLng target;
    public final float zoom;
    /** The visible box; the map that shows this state fills it in. */
    public LatLngBounds bound;

    public MapStatus(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
