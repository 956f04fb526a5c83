package com.fennovel.map;

import android.os.Bundle;

/** A picture on the map at a position, with its extra info, alpha and drawing order. */
public class MyMarker {
    public MyLatLng mMyLatLng;
    final Map map;
    MyBitmapDescriptor icon;
    final float anchorX;
    final float anchorY;
    float alpha = 1f;
    boolean top;
    long order;
    private Bundle extraInfo;

    MyMarker(Map map, MyMarkerOptions options, long order) {
        this.map = map;
        this.mMyLatLng = options.position;
        this.icon = options.icon;
        this.anchorX = options.anchorX;
        this.anchorY = options.anchorY;
        this.order = order;
    }

    public Bundle getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(Bundle bundle) {
        extraInfo = bundle;
    }

    public void setAlpha(float markerAlpha) {
        alpha = markerAlpha;
        map.redraw();
    }

    public void setIcon(MyBitmapDescriptor descriptor) {
        icon = descriptor;
        map.redraw();
    }

    /** Draws this marker above all others. */
    public void setToTop() {
        top = true;
        order = map.nextOrder();
        map.redraw();
    }

    /** Puts this marker back among the others, in the order it was added. */
    public void removeToTop() {
        top = false;
        map.redraw();
    }

    public float getAlpha() {
        return alpha;
    }
}
