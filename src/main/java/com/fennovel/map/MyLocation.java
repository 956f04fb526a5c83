/*
 * Produces one position for OnLocationListener from the last known GPS fix, else the last known
 * network fix, else a single network update requested on the main looper. deliver reverse-geocodes
 * the fix and stores province and city in Map's static fields. It then passes on the point
 * converted by gpsConversion, with an address that is never null.
 */
package com.fennovel.map;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.fennovel.app.common.LogUtil;
import com.fennovel.map.listener.OnLocationListener;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/** One fix of the phone's position from Android's LocationManager, handed on in the map's coordinates. */
public class MyLocation {
    private final Context context;
    private final OnLocationListener listener;

    public MyLocation(Context context, OnLocationListener listener) {
        // Holding the application context keeps a passed-in activity from being referenced by the
        // pending update listener or the geocoder.
        this.context = context.getApplicationContext();
        this.listener = listener;
    }

    public void onLocation() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return;
        }
        try {
            // GPS is tried before network, and the first non-null cached fix returns at once, so
            // no update is requested.
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                final Location last = manager.getLastKnownLocation(provider);
                if (last != null) {
                    // Handed on after the call returns, as a location service answers, so a listener
                    // set right after the call hears it.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            deliver(last);
                        }
                    });
                    return;
                }
            }
            // Reached only when neither provider has a cached fix; the answer comes later on the
            // main looper, or never if no fix arrives.
            manager.requestSingleUpdate(LocationManager.NETWORK_PROVIDER, new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    deliver(location);
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                }

                @Override
                public void onProviderEnabled(String provider) {
                }

                @Override
                public void onProviderDisabled(String provider) {
                }
            }, Looper.getMainLooper());
        } catch (SecurityException | IllegalArgumentException e) {
            // A missing location permission or an unknown provider ends the attempt with a log
            // line, and the listener is not called.
            LogUtil.e("no location: " + e);
        }
    }

    private void deliver(Location location) {
        MyLatLng gps = new MyLatLng(location.getLatitude(), location.getLongitude());
        // Stays empty when the geocoder throws or finds nothing, and then Map.mProvince and
        // Map.mCity keep their old values.
        String address = "";
        try {
            List<Address> found = new Geocoder(context, Locale.getDefault())
                    .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (found != null && !found.isEmpty()) {
                Address place = found.get(0);
                Map.mProvince = place.getAdminArea();
                Map.mCity = place.getLocality();
                address = place.getAddressLine(0);
            }
        } catch (IOException | IllegalArgumentException e) {
            LogUtil.e("no address: " + e);
        }
        // getAddressLine may return null, so it becomes an empty string; the GPS point is
        // converted to the map's coordinates first.
        listener.onLocationResult(gps.gpsConversion(gps), address == null ? "" : address);
    }
}
