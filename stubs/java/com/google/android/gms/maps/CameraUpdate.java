// Stand-in for Google Play services maps (com.google.android.gms.maps.CameraUpdate):
// a camera move, to a target (null keeps it) and a zoom.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public class CameraUpdate {

    final LatLng target;
    final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
