/*
 * Called without arguments to signal that the map is ready.
 */
package com.fennovel.map.listener;

public interface OnMapReadyCallback {
    void onMapReady();
}
