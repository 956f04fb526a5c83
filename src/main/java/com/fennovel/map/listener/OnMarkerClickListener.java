/*
 * Receives the clicked marker and returns a boolean answer about the click.
 */
package com.fennovel.map.listener;

import com.fennovel.map.MyMarker;

public interface OnMarkerClickListener {
    boolean onMarkerClick(MyMarker marker);
}
