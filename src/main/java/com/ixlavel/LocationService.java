/*
 * Sums the straight-line distance between successive GPS locations while bound and writes the
 * total and the elapsed minutes into MapActivity's static fields after each update. onCreate
 * publishes zeros first and then asks for GPS updates about once a second. onLocationChanged adds
 * each step and calls publish, and onDestroy stops the updates. The distance lives only in this
 * instance, so a new service starts again from zero.
 */
package com.ixlavel;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;

import com.ixlavel.fragments.MapActivity;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Bound by MapActivity while a ride runs. Adds up the distance between the location fixes of the
 * ride and publishes it in MapActivity.RideDist (km), MapActivity.TotalRideDist (with its unit) and
 * MapActivity.Ridetime (minutes since MapActivity.startTime).
 */
public class LocationService extends Service implements LocationListener {

    /**
     * Returned to every client by onBind; getService hands back this same instance.
     */
    private final IBinder binder = new LocalBinder();
    private LocationManager locationManager;
    private Location lastLocation;
    private float distanceInMeters;

    public class LocalBinder extends Binder {
        public LocationService getService() {
            return LocationService.this;
        }
    }

    @SuppressLint("MissingPermission")
    @Override
    public void onCreate() {
        super.onCreate();
        publish();
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        try {
            // A minimum distance of 0 reports every location, so even very small movement adds to
            // the total.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, this);
        } catch (SecurityException | IllegalArgumentException e) {
            // Reached when updates can't be requested, for instance without location permission;
            // no distance is then ever added.
            stopSelf();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        locationManager.removeUpdates(this);
        super.onDestroy();
    }

    @Override
    public void onLocationChanged(Location location) {
        // The first location only becomes the starting point; each later one adds its distanceTo,
        // in meters, from the one before.
        if (lastLocation != null) {
            distanceInMeters += lastLocation.distanceTo(location);
        }
        lastLocation = location;
        publish();
    }

    private void publish() {
        float distanceKm = distanceInMeters / 1000;
        // RideDist always uses a dot through Locale.US, while TotalRideDist follows the default
        // locale. For example, 1534.6 m gives RideDist "1.53" and "1.5 KM", and 800 m gives "0.8"
        // and "800 M".
        MapActivity.RideDist = new DecimalFormat("0.##", DecimalFormatSymbols.getInstance(Locale.US)).format(distanceKm);
        if (distanceInMeters > 1000) {
            MapActivity.TotalRideDist = new DecimalFormat("#.#").format(distanceKm) + " KM";
        } else {
            MapActivity.TotalRideDist = new DecimalFormat("#.#").format(distanceInMeters) + " M";
        }
        // Whole minutes by integer division, so 119 seconds counts as 1.
        MapActivity.Ridetime = (System.currentTimeMillis() - MapActivity.startTime) / 60000;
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
}
