/*
 * Called without arguments to signal that the map has loaded.
 */
package com.fennovel.map.listener;

public interface OnMapLoadedCallback {
    void onMapLoaded();
}
