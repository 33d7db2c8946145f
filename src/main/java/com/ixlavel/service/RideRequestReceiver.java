/*
 * Starts CustomAlert on every broadcast it gets and ignores the intent's contents.
 */
package com.ixlavel.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ixlavel.activities.CustomAlert;

/**
 * Receives the backend's push for a new ride request and opens CustomAlert, which fetches the
 * request itself.
 */
public class RideRequestReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent alert = new Intent(context, CustomAlert.class);
        // A receiver's context is not an activity, so starting one needs the new task flag.
        alert.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(alert);
    }
}
