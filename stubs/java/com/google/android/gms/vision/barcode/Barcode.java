// Stand-in for Google Play services vision (com.google.android.gms.vision.barcode.Barcode):
// only its GeoPoint, a latitude and longitude pair, is used.
package com.google.android.gms.vision.barcode;

public class Barcode {

    public static class GeoPoint {
        public double lat;
        public double lng;

        public GeoPoint(double lat, double lng) {
            this.lat = lat;
            this.lng = lng;
        }
    }
}
