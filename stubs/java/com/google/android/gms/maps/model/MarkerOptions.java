// Stand-in for Google Play services maps (com.google.android.gms.maps.model.MarkerOptions):
// what a marker is made from.
package com.google.android.gms.maps.model;

/**
 * Unlike Google Play services, this stub offers no getters, so only same-package code reads these
 * fields.
 */
public class MarkerOptions {

    LatLng position;
    String title;
    BitmapDescriptor icon;
    float rotation;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public MarkerOptions rotation(float rotation) {
        this.rotation = rotation;
        return this;
    }
}
