// Stand-in for Google Play services location (com.google.android.gms.location.LocationRequest):
// how often fixes are wanted. The system providers used (see FusedLocationProviderApi) do
// not depend on the fastest interval or the priority, so those are only taken.
package com.google.android.gms.location;

public class LocationRequest {

    public static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;

    /**
     * Starts at 0, while Play services defaults to one hour.
     */
    private long interval;

    public LocationRequest setInterval(long millis) {
        interval = millis;
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        return this;
    }

    public LocationRequest setPriority(int priority) {
        return this;
    }

    public long getInterval() {
        return interval;
    }
}
