/*
 * A started service that resets the shared counters in onCreate, then updates them once a second
 * on the main thread until onDestroy removes the tick.
 */
package com.ixlavel.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;

/**
 * Counts the time of a ride from the moment it is started until it is stopped. MapActivity reads
 * the count from the static fields when the ride ends.
 */
public class TimeService extends Service {

    /**
     * Keep the last tick's values after the service stops, until the next start resets them.
     */
    public static int hours, Minutes, Seconds;

    private final Handler handler = new Handler();
    private long startTime;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // Elapsed time is measured from the start rather than added up per tick, so late ticks
            // cause no drift; 3725 s gives 1 h, 2 min and 5 s.
            long elapsed = (SystemClock.elapsedRealtime() - startTime) / 1000;
            hours = (int) (elapsed / 3600);
            Minutes = (int) (elapsed / 60 % 60);
            Seconds = (int) (elapsed % 60);
            handler.postDelayed(this, 1000);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        startTime = SystemClock.elapsedRealtime();
        hours = Minutes = Seconds = 0;
        handler.postDelayed(tick, 1000);
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(tick);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returns null, so the service can be started but not bound.
        return null;
    }
}
