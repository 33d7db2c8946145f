/*
 * Helpers that play the phone and the other parties around the app under test. device() sets up
 * location, permissions, network and media, and every test calls it first. The sign-up chain
 * register(), verify() and driver() drives the app's own screens, handing each started activity to
 * the next step through next(). Timing rests on Robolectric's main looper: idle() runs what is
 * due, advance() moves the clock, and until() polls with real sleeps so network threads can
 * answer. post() and serverLog() talk to the HTTP server at STAND_IN and read the log it writes.
 */
package com.ixlavel;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.EditText;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ContentHandler;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowNetworkInfo;

import com.ixlavel.activities.Drawer_Activity;
import com.ixlavel.activities.LoginActivity;
import com.ixlavel.activities.Registration_page;
import com.ixlavel.activities.VerifyOTPActivity;

/**
 * Plays the device and the other parties for the tests: location, permissions, the main loop, the
 * screens the app starts, and the stand-in server's rider and admin requests.
 */
public final class Host {

    /**
     * Base URL that post() appends its path to, so process.php?action=notify_user becomes a
     * request under /Admin/.
     */
    static final String STAND_IN = "https://backend.example/Admin/";

    private Host() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * The app's "Report" preferences, where tests read and seed values such as driver_id and the
     * booking state.
     */
    static SharedPreferences prefs() {
        return app().getSharedPreferences("Report", Context.MODE_PRIVATE);
    }

    /** Location on with a fix, the permissions a user grants, and Android's URLConnection.getContent(). */
    static void device(double lat, double lng) {
        // Android answers every content type with the connection's stream, where the desktop JDK makes
        // images of image/*. The JVM takes one factory, and each sandbox loads this class again.
        if (System.getProperty("host.content.stream") == null) {
            // A system property is used instead of a static field because System is shared across
            // Robolectric's sandboxes while this class's statics are not. setContentHandlerFactory
            // throws an Error if it is called a second time in one JVM.
            System.setProperty("host.content.stream", "set");
            URLConnection.setContentHandlerFactory(type -> new ContentHandler() {
                @Override
                public Object getContent(URLConnection connection) throws IOException {
                    return connection.getInputStream();
                }
            });
        }
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CALL_PHONE, Manifest.permission.CAMERA);
        LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        ShadowLocationManager slm = shadowOf(lm);
        slm.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        fix(lat, lng);
        network(true);
        // Every media source reports a 1000 ms duration and no prepare delay, so the app's player
        // can start without real audio files.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    /** A connected Wi-Fi network and a mobile one that is off, or no connection at all. */
    static void network(boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo active = null;
        for (int type : new int[]{ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE}) {
            // Only Wi-Fi is ever connected. With connected false, both entries are disconnected
            // and the active network stays null.
            boolean on = connected && type == ConnectivityManager.TYPE_WIFI;
            NetworkInfo info = ShadowNetworkInfo.newInstance(on ? NetworkInfo.DetailedState.CONNECTED
                    : NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, on ? NetworkInfo.State.CONNECTED
                    : NetworkInfo.State.DISCONNECTED);
            // Sets the type name by reflection so that getTypeName() answers WIFI or MOBILE.
            ReflectionHelpers.setField(info, "mTypeName", type == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
            shadowOf(cm).setNetworkInfo(type, info);
            active = on ? info : active;
        }
        shadowOf(cm).setActiveNetworkInfo(active);
    }

    /** Fills in the registration form and sends it; the app then opens VerifyOTPActivity. */
    static VerifyOTPActivity register(String name, String contact, String email, String password) {
        Registration_page page = Robolectric.buildActivity(Registration_page.class).setup().get();
        type(page, R.id.edt_name, name);
        type(page, R.id.contact, contact);
        type(page, R.id.email, email);
        type(page, R.id.r_password, password);
        type(page, R.id.addresss, "12 Station Road");
        click(page.findViewById(R.id.register));
        // Returns once the app has asked for VerifyOTPActivity, built from the intent it sent so
        // the extras travel with it.
        return next(VerifyOTPActivity.class);
    }

    /** Types the code the SMS carried and signs up; the app then opens LoginActivity. */
    static LoginActivity verify(VerifyOTPActivity verify) {
        // The code is read from the otp extra of the intent that opened this screen.
        type(verify, R.id.edtxt_otp, verify.getIntent().getStringExtra("otp"));
        click(verify.findViewById(R.id.btn_verify_otp));
        return next(LoginActivity.class);
    }

    static void logIn(LoginActivity login, String user, String password) {
        type(login, R.id.login_email, user);
        type(login, R.id.login_password, password);
        click(login.findViewById(R.id.btn_login));
    }

    /** A new driver, signed up and logged in through the app's screens, on the main screen. */
    static Drawer_Activity driver(String email) {
        // The contact is 98 followed by the email's hash taken modulo 100000000 and made
        // non-negative, which is at most eight more digits. The remainder's magnitude stays below
        // 100000000, so Math.abs cannot overflow here.
        LoginActivity login = verify(register("Ravi Kumar", "98" + Math.abs(email.hashCode() % 100000000), email, "secret1"));
        logIn(login, email, "secret1");
        return next(Drawer_Activity.class);
    }

    /** The rider asks the logged-in driver for a ride, and the backend's push reaches the phone. */
    static String rideRequest() throws Exception {
        // The server records the request for this driver and answers with JSON carrying the
        // booking_id that is returned below.
        String answer = post("stand-in/rider_request", "driver_id", prefs().getString("driver_id", ""),
                "name", "Asha Rao", "contact", "9123456780", "email", "asha@example.com",
                "source_add", "MG Road", "source_lat", "12.9750", "source_lng", "77.6060",
                "destination_add", "Airport", "destination_lat", "13.1990", "destination_lng", "77.7060");
        // The push intent carries no data; whatever the app's receiver does with it runs during
        // the following idle().
        app().sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE"));
        idle();
        return new org.json.JSONObject(answer).getString("booking_id");
    }

    /** A new GPS fix, as the receiver would report it. */
    static void fix(double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(System.currentTimeMillis());
        // Times come from the wall clock and Robolectric's SystemClock, so the fix looks current
        // to code that checks its age.
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        location.setAccuracy(5);
        LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).simulateLocation(location);
        idle();
    }

    static void idle() {
        // Runs every main-loop task due at the current simulated time, without moving the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void advance(long seconds) {
        // Moves the simulated clock forward and runs every task that falls due on the way, such as
        // delayed posts and timers.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** Runs the main loop until the condition holds, while the network threads answer. */
    static void until(String what, BooleanSupplier condition) {
        // Thirty seconds of real time, because the awaited work happens on real network threads,
        // not on the simulated clock.
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            // Idles before each check so that results posted by other threads reach the main loop
            // first.
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits for the app to ask for an activity of the given class, without starting it. */
    static Intent started(Class<?> type) {
        Intent[] found = new Intent[1];
        until("start of " + type.getSimpleName(), () -> {
            Intent intent;
            // Drains the queue of started intents. Intents for other classes are discarded, so a
            // later call cannot find them.
            while ((intent = shadowOf(app()).getNextStartedActivity()) != null) {
                if (intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName())) {
                    found[0] = intent;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** Waits for the app to start an activity of the given class and starts it as the system would. */
    static <T extends Activity> T next(Class<T> type) {
        // setup() takes the activity through create, start and resume, so its views exist when
        // this returns.
        return Robolectric.buildActivity(type, started(type)).setup().get();
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static void click(View view) {
        assertNotNull(view);
        // performClick() returns true only when a click listener ran, so a view with no listener
        // fails here.
        assertTrue(view.performClick());
        idle();
    }

    /** A form POST to the stand-in, as the rider's app or the admin panel sends it. */
    static String post(String path, String... keyValues) throws Exception {
        StringBuilder body = new StringBuilder();
        // Pairs are read two at a time, so keyValues must have even length. Values are URL-encoded
        // and keys are not: ("id", "a b") gives id=a+b.
        for (int i = 0; i < keyValues.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(keyValues[i]).append('=')
                    .append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(STAND_IN + path).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        // HttpURLConnection throws IOException here for an error status, so a failed call surfaces
        // as the test's exception.
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            in.transferTo(data);
            return data.toString("UTF-8");
        }
    }

    /** What the stand-in has written to its log, where the SMS gateway prints its messages. */
    static String serverLog() throws Exception {
        // Reads the whole log on each call; callers search it for lines the server printed.
        return new String(Files.readAllBytes(Paths.get("target/stub-server/server.log")), StandardCharsets.UTF_8);
    }
}
