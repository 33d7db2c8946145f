// Stand-in for Google Play services maps (com.google.android.gms.maps.model.Marker):
// a marker on a GoogleMap, kept in the map's list until it is removed.
package com.google.android.gms.maps.model;

import java.util.List;

public class Marker {

    private final List<Marker> markers;
    private final MarkerOptions options;

    public Marker(List<Marker> markers, MarkerOptions options) {
        this.markers = markers;
        this.options = options;
    }

    public LatLng getPosition() {
        return options.position;
    }

    public String getTitle() {
        return options.title;
    }

    public void remove() {
        markers.remove(this);
    }
}
