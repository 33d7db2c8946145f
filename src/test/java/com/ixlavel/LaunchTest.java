/*
 * Checks where the splash screen sends the app at launch: login with no stored driver, and the
 * drawer when a driver is stored and a network is present. With GPS and network location off, it
 * sends the app to the location settings instead. launch() builds the splash from the package's
 * launcher intent and runs three simulated seconds. alert() checks the latest alert dialog's
 * message and presses its positive button.
 */
package com.ixlavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

import com.ixlavel.activities.Drawer_Activity;
import com.ixlavel.activities.LoginActivity;
import com.ixlavel.activities.Splashscreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    private Splashscreen launch() {
        Intent main = Host.app().getPackageManager().getLaunchIntentForPackage("com.ixlavel");
        Splashscreen splash = Robolectric.buildActivity(Splashscreen.class, main).setup().get();
        // Three simulated seconds, enough for the splash to act in every test here.
        Host.advance(3);
        return splash;
    }

    /** The alert the splash screen shows, after checking its message; its positive button is clicked. */
    private static void alert(String message) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(message, shadowOf(dialog).getMessage().toString());
        Host.click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
    }

    /** The screen the app started (read from its intent: building the drawer waits on the map's geocoder). */
    static void opened(Class<?> screen) {
        Intent[] started = new Intent[1];
        Host.until("a screen", () -> (started[0] = shadowOf(Host.app()).getNextStartedActivity()) != null);
        assertEquals(screen.getName(), started[0].getComponent().getClassName());
    }

    @Test
    public void noStoredDriverOpensLogin() {
        Host.device(12.97, 77.59);
        launch();
        Host.next(LoginActivity.class);
    }

    @Test
    public void storedDriverOpensDrawerOnceThereIsANetwork() {
        Host.device(12.97, 77.59);
        // With driver_id stored, the splash skips login and opens the drawer.
        Host.prefs().edit().putString("driver_id", "4000").commit();
        launch();
        opened(Drawer_Activity.class);

        Host.network(false);
        launch();
        // Offline, the splash starts nothing and shows its no-connection alert instead.
        assertNull(shadowOf(Host.app()).getNextStartedActivity());
        Host.network(true);
        alert("No Internet Connection");
        // Pressing the alert's button with the network back still starts nothing at once; the
        // drawer follows one simulated second later.
        assertNull(shadowOf(Host.app()).getNextStartedActivity());
        Host.advance(1);
        opened(Drawer_Activity.class);
    }

    @Test
    public void gpsOffShowsTheSettingsAlert() {
        Host.device(12.97, 77.59);
        LocationManager lm = (LocationManager) Host.app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        launch();
        alert("GPS is not enabled. Do you want to go to settings menu?");
        // The positive button opens the system's location source settings.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(Host.app()).getNextStartedActivity().getAction());
    }
}
