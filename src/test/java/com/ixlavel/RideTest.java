/*
 * Robolectric tests that take one driver through a ride on the map screen, using the test server
 * that Host posts to. The tests cover going online and offline, being logged out by the admin,
 * navigating to the pickup, arriving, cancelling, starting, completing and calling the rider. The
 * helpers build on each other in order: driver() signs up a new driver, accepted() plays a rider
 * request and accepts it, arrived() navigates and presses arrive, and started() adds the geocoder
 * answer and both ride services. Results are read from preferences, views, the server's replies
 * and log, and static fields of MapActivity and TimeService.
 */
package com.ixlavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.ixlavel.activities.CancelAcceptedRide;
import com.ixlavel.activities.CustomAlert;
import com.ixlavel.activities.Drawer_Activity;
import com.ixlavel.activities.LoginActivity;
import com.ixlavel.activities.Ride_Summery;
import com.ixlavel.fragments.MapActivity;
import com.ixlavel.service.TimeService;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The ride on the map screen: online, navigate, arrive, cancel, start, complete, call. */
@RunWith(RobolectricTestRunner.class)
// The ride's minutes are read from System.currentTimeMillis(), which follows the Robolectric clock
// only in instrumented classes.
@Config(instrumentedPackages = {"com.ixlavel.fragments.", "com.ixlavel.LocationService"})
public class RideTest {

    @Before
    public void freshProcess() {
        // Robolectric keeps the app's static fields from test to test; a new process starts unbound.
        ReflectionHelpers.setStaticField(MapActivity.class, "loc_status", false);
    }

    // The device sits at 12.97,77.59, which is the position the online test expects the server to
    // receive and the first point of the navigation route. The nanoTime email gives every call an
    // account that no earlier run has registered.
    private Drawer_Activity driver() {
        Host.device(12.97, 77.59);
        return Host.driver("ride-" + System.nanoTime() + "@example.com");
    }

    /** The driver accepts the rider's request (MG Road 12.975,77.606) and is back on the map. */
    private Drawer_Activity accepted() throws Exception {
        Host.rideRequest();
        Host.next(CustomAlert.class);
        // Waits until the app has stored the incoming request (cancel_status "request"), so that
        // the latest dialog is the request dialog when accept is pressed.
        Host.until("the request", () -> Host.prefs().getString("cancel_status", "").equals("request"));
        Host.click(ShadowDialog.getLatestDialog().findViewById(R.id.button_accept));
        return Host.next(Drawer_Activity.class);
    }

    // getMapAsync hands the map to a callback, so a one-element array lets the lambda store it.
    // Host.idle() runs the pending work before the array is read; if the callback has not run,
    // null is returned.
    private static GoogleMap map(Drawer_Activity drawer) {
        Fragment screen = drawer.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) screen.getChildFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        Host.idle();
        return map[0];
    }

    /** The driver's current booking at the stand-in. */
    private static String booking() {
        // The raw reply is JSON carrying the booking's "id" and "status", or {"result":"No
        // request"} once the ride is completed.
        return post("process.php?action=notify_user", "driver_id", Host.prefs().getString("driver_id", ""));
    }

    // Turns checked failures into AssertionError, so booking() and position() need no throws
    // clause and a failed request fails the test.
    private static String post(String path, String... form) {
        try {
            return Host.post(path, form);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static void yes() {
        // performClick returns true only when the button has a click listener, so this also checks
        // that the positive button is wired; idle then runs what the click posted.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick());
        Host.idle();
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /** The position the stand-in holds for the driver, as its emergency log line tells it. */
    private static boolean position(String id, String latLng) {
        // The emergency message is sent only so that the server logs the position it holds for
        // this driver.
        post("process.php?action=emergency_help", "driver_id", id, "message", "where");
        try {
            String log = Host.serverLog();
            // lastIndexOf takes the newest line, since each poll adds one. If the driver has no
            // line yet, substring throws and the catch rethrows it as AssertionError.
            log = log.substring(log.lastIndexOf("Emergency from driver " + id + " "));
            // From "Emergency from driver 42 at 12.97,77.59: where" this takes the text after " at
            // " (4 characters skipped) up to ": where", giving "12.97,77.59".
            return log.substring(log.indexOf(" at ") + 4, log.indexOf(": where")).equals(latLng);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void switchSendsThePositionAndAdminLogoutEndsTheSession() throws Exception {
        Drawer_Activity drawer = driver();
        String id = Host.prefs().getString("driver_id", "");
        SwitchCompat online = drawer.findViewById(R.id.toggle_button);
        Host.click(online);
        assertEquals("online", Host.prefs().getString("sstatus", ""));
        assertEquals("Online", text(drawer.findViewById(R.id.header_title)));
        Host.until("position sent", () -> position(id, "12.97,77.59"));
        Host.click(online);
        assertEquals("offline", Host.prefs().getString("sstatus", ""));
        Host.until("position cleared", () -> position(id, "0.0,0.0"));

        // The server forces a logout. The "?" default means the assertion needs driver_id to be
        // present and emptied, not merely absent.
        Host.post("stand-in/admin_logout", "driver_id", id);
        Host.next(LoginActivity.class);
        assertEquals("", Host.prefs().getString("driver_id", "?"));
    }

    @Test
    public void leavingTheMapStopsItsPolling() throws Exception {
        Drawer_Activity drawer = driver();
        Fragment map = drawer.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        DrawerTest.show(drawer, 1);
        // Switching the drawer to entry 1 must leave the old map fragment with a null mTimer;
        // reflection is needed because the field is private.
        assertNull(ReflectionHelpers.getField(map, "mTimer"));
    }

    @Test
    public void navigateDrawsTheRouteToThePickup() throws Exception {
        Drawer_Activity drawer = driver();
        Host.click(drawer.findViewById(R.id.frame_navigation));
        assertEquals("Please wait for the booking", ShadowToast.getTextOfLatestToast());

        drawer = accepted();
        GoogleMap map = map(drawer);
        Host.click(drawer.findViewById(R.id.frame_navigation));
        Host.until("the route", () -> !map.getPolylines().isEmpty());
        List<LatLng> route = map.getPolylines().get(0).getPoints();
        LatLng from = route.get(0), to = route.get(route.size() - 1);
        // The route runs from the device at 12.97,77.59 to the pickup at 12.975,77.606, and the
        // PickUp marker must sit exactly on its last point.
        assertEquals("12.97,77.59 12.975,77.606", from.latitude + "," + from.longitude + " " + to.latitude + "," + to.longitude);
        Marker pickup = map.getMarkers().stream().filter(m -> "PickUp".equals(m.getTitle())).findFirst().get();
        assertEquals(to.latitude, pickup.getPosition().latitude, 0);
        assertEquals(View.VISIBLE, drawer.findViewById(R.id.lay_arrive).getVisibility());
    }

    private Drawer_Activity arrived() throws Exception {
        driver();
        Drawer_Activity drawer = accepted();
        // Navigation comes first because it is what shows lay_arrive, which holds the arrive
        // button.
        Host.click(drawer.findViewById(R.id.frame_navigation));
        Host.click(drawer.findViewById(R.id.btn_arrive));
        return drawer;
    }

    @Test
    public void arrivedTellsTheServerAndShowsStart() throws Exception {
        Drawer_Activity drawer = arrived();
        assertEquals(View.VISIBLE, drawer.findViewById(R.id.start_ride).getVisibility());
        assertEquals(View.GONE, drawer.findViewById(R.id.lay_arrive).getVisibility());
        Host.until("arrived", () -> booking().contains("\"status\":\"arrived\""));
    }

    @Test
    public void cancelAcceptedRideWithAReason() throws Exception {
        driver();
        Drawer_Activity drawer = accepted();
        // The id is read before cancelling, while notify_user still returns the booking.
        String id = new org.json.JSONObject(booking()).getString("id");
        Host.click(drawer.findViewById(R.id.frame_navigation));
        Host.click(drawer.findViewById(R.id.btn_booking_cancel));
        yes();
        Host.next(CancelAcceptedRide.class);
        // radio3_accept is the reason that the server log must show as "Wrong pickup address".
        Host.click(ShadowDialog.getLatestDialog().findViewById(R.id.radio3_accept));
        Host.click(ShadowDialog.getLatestDialog().findViewById(R.id.button2_accept));
        // The confirmation dialog appears only after the server replies, so the test waits for its
        // view.
        Host.until("the cancelled dialog", () -> ShadowDialog.getLatestDialog().findViewById(R.id.txt_cancel_alert) != null);
        Host.click(ShadowDialog.getLatestDialog().findViewById(R.id.txt_cancel_alert));
        drawer = Host.next(Drawer_Activity.class);
        assertTrue(Host.serverLog().contains("cancelled booking " + id + " (Wrong pickup address)"));
        assertEquals("No Bookings", text(drawer.findViewById(R.id.txtv_Booked_customer_name)));
        assertEquals("", Host.prefs().getString("user_contact", "?"));
    }

    /** The distance service, bound when the app asks for it. */
    private static void bindable() {
        // Must run before the start click, so that the app's bindService for LocationService
        // connects to this instance's binder.
        LocationService distance = Robolectric.buildService(LocationService.class).create().get();
        shadowOf(Host.app()).setComponentNameAndServiceForBindService(
                new ComponentName(Host.app(), LocationService.class), distance.onBind(null));
    }

    /** Arrived, then start: the system creates the ride's services as the app asks for them. */
    private Drawer_Activity started() throws Exception {
        Drawer_Activity drawer = arrived();
        // The fix at the pickup and this geocoder answer become the source address "12 MG Road".
        Host.fix(12.975, 77.606); // at the pickup
        Places.answer("12 MG Road");
        bindable();
        Host.click(drawer.findViewById(R.id.start_ride));
        Intent time;
        // Other services may be started first, so the queue is drained until the TimeService
        // intent appears. If it never does, the null intent makes the loop throw a
        // NullPointerException.
        do {
            time = shadowOf(Host.app()).getNextStartedService();
        } while (!time.getComponent().getClassName().equals(TimeService.class.getName()));
        // Robolectric does not create started services itself, so TimeService is created here with
        // the app's own intent.
        Robolectric.buildService(TimeService.class, time).create();
        Host.fix(12.975, 77.606);
        return drawer;
    }

    @Test
    public void startRideCountsTimeAndDistance() throws Exception {
        Drawer_Activity drawer = started();
        assertEquals("12 MG Road", Host.prefs().getString("user_source_address", ""));
        assertEquals(View.VISIBLE, drawer.findViewById(R.id.end_ride).getVisibility());
        Host.until("started", () -> booking().contains("\"status\":\"start_ride\""));
        // 150 seconds show as 0:2:30, and Ridetime 2 counts whole minutes only. The move from
        // 12.975 to 12.9841 is 0.0091 degrees of latitude, about 111.2 km x 0.0091 = 1.01 km,
        // which shows as "1.01" and as "1 KM".
        Host.advance(150);
        Host.fix(12.9841, 77.606);
        assertEquals("0:2:30", TimeService.hours + ":" + TimeService.Minutes + ":" + TimeService.Seconds);
        assertEquals("1 KM", MapActivity.TotalRideDist);
        assertEquals("1.01", MapActivity.RideDist);
        assertEquals(2, MapActivity.Ridetime);
    }

    @Test
    public void startRideBeforeAFixWhereTheGeocoderFindsNothing() throws Exception {
        arrived();
        // The app opens again at the pickup before the GPS has a fix.
        shadowOf(Host.app().getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        Drawer_Activity drawer = Robolectric.buildActivity(Drawer_Activity.class).setup().get();
        bindable();
        Places.reset(); // and the geocoder finds no place there
        Host.click(drawer.findViewById(R.id.start_ride));
        assertEquals(View.VISIBLE, drawer.findViewById(R.id.end_ride).getVisibility());
        // With neither a fix nor a geocoder answer, the source address falls back to "MG Road",
        // the pickup name of the accepted request.
        assertEquals("MG Road", Host.prefs().getString("user_source_address", ""));
    }

    @Test
    public void completeChargesTheRateCardAndShowsTheSummary() throws Exception {
        Drawer_Activity drawer = started();
        // 5 km north and back in 20 minutes: 40 + 10 x (10 - 4) + 1 x 20 on the "mini" rate card
        Host.advance(600);
        // 13.0202 lies 0.0452 degrees north of the pickup, about 5.03 km, and the return leg
        // doubles that to "10 KM"; the two 600-second steps give 00:20:00.
        Host.fix(13.0202, 77.606);
        Host.advance(600);
        Host.fix(12.975, 77.606);
        Places.answer("14 MG Road");
        Host.click(drawer.findViewById(R.id.end_ride));
        yes();
        Host.next(Ride_Summery.class);
        Dialog summary = ShadowDialog.getLatestDialog();
        assertEquals("120", text(summary.findViewById(R.id.total_fare)));
        assertEquals("10 KM", text(summary.findViewById(R.id.distance)));
        assertEquals("00:20:00", text(summary.findViewById(R.id.travel_time)));
        assertEquals("12 MG Road", text(summary.findViewById(R.id.dialoge_source)));
        assertEquals("14 MG Road", text(summary.findViewById(R.id.dialoge_destinaton)));
        // Completing the ride clears the booking, so notify_user has nothing left for the driver.
        assertEquals("{\"result\":\"No request\"}", booking());
        String trips = Host.post("process.php?action=fetch_accepted_ride", "driver_id", Host.prefs().getString("driver_id", ""));
        assertTrue(trips, trips.contains("\"total_amount\":\"120\""));
        Host.click(summary.findViewById(R.id.button_collect));
        Host.next(Drawer_Activity.class);
    }

    @Test
    public void callTheRider() throws Exception {
        Drawer_Activity drawer = driver();
        Host.click(drawer.findViewById(R.id.ll_call));
        assertEquals("Please wait for the booking", ShadowToast.getTextOfLatestToast());
        drawer = accepted();
        Host.click(drawer.findViewById(R.id.ll_call));
        Intent call = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The number dialled is the rider's contact from the accepted request.
        assertEquals("tel:9123456780", call.getDataString());
    }
}
