/*
 * Reads one position when constructed and never updates it, so a newer position needs a new
 * instance.
 */
package com.ixlavel.helper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * Reads the device position from the system LocationManager: the last fix of the GPS provider, or
 * of the network provider when GPS has none. canGetLocation is true while either provider is on.
 */
public class GPSTracker {

    private boolean canGetLocation;
    private double latitude;
    private double longitude;

    @SuppressLint("MissingPermission")
    public GPSTracker(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        // True when a provider is on even if neither has a stored location, so it does not prove a
        // position exists.
        canGetLocation = gpsEnabled || networkEnabled;
        Location location = null;
        try {
            if (gpsEnabled) {
                location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            }
            if (location == null && networkEnabled) {
                location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
        } catch (SecurityException e) {
            // Without permission the lookup is dropped, leaving the coordinates at their default.
            location = null;
        }
        // With no location from either provider, latitude and longitude stay 0.0 and the getters
        // return that.
        if (location != null) {
            latitude = location.getLatitude();
            longitude = location.getLongitude();
        }
    }

    public boolean canGetLocation() {
        return canGetLocation;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
