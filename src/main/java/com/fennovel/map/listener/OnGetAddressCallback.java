/*
 * Receives a looked-up address together with a location, both as strings.
 */
package com.fennovel.map.listener;

public interface OnGetAddressCallback {
    void onGetAddress(String address, String location);
}
