/*
 * Receives a located point and its address text from MyLocation.
 */
package com.fennovel.map.listener;

import com.fennovel.map.MyLatLng;

public interface OnLocationListener {
    void onLocationResult(MyLatLng latLng, String address);
}
