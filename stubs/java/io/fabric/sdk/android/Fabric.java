// Stand-in for Fabric's start-up call (io.fabric.sdk.android.Fabric): no crash-report service
// can be had here, so starting its kits does nothing.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    public static void with(Context context, Kit... kits) {
    }
}
