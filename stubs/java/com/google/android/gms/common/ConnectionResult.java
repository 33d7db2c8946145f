// Stand-in for Google Play services (com.google.android.gms.common.ConnectionResult): the
// stand-in GoogleApiClient always connects, so none is ever made.
package com.google.android.gms.common;

public class ConnectionResult {
}
