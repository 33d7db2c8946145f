package com.ixlavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.support.v7.app.AlertDialog;

import com.ixlavel.activities.Drawer_Activity;
import com.ixlavel.activities.LoginActivity;
import com.ixlavel.activities.Splashscreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    private Splashscreen launch() {
        Intent main = Host.app().getPackageManager().getLaunchIntentForPackage("com.ixlavel");
        Splashscreen splash = Robolectric.buildActivity(Splashscreen.class, main).setup().get();
        Host.advance(3);
        return splash;
    }

    @Test
    public void noStoredDriverOpensLogin() {
        Host.device(12.97, 77.59);
        launch();
        Host.next(LoginActivity.class);
    }
}
