/*
 * Exercises the driver's main drawer screen against the server behind Host: which fragment each
 * drawer item shows, and what back does from each. It also checks the earnings, history and
 * active-booking screens, filled from rides the tests store first. Each test signs up a fresh
 * driver through driver(), picks items through show() and reads views with text(). trip() stores a
 * finished ride by replaying, in order, the rider's request, the driver's accept, the ride's end
 * and the history insert.
 */
package com.ixlavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.ixlavel.activities.CustomAlert;
import com.ixlavel.activities.Drawer_Activity;
import com.ixlavel.fragments.Accounts_fragment;
import com.ixlavel.fragments.ActiveBookingsFragment;
import com.ixlavel.fragments.Earning_fragments;
import com.ixlavel.fragments.History_fragment;
import com.ixlavel.fragments.MapActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.function.LongSupplier;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DrawerTest {

    /**
     * Each call signs up a new account because the email carries System.nanoTime(), so one test's
     * rides are not stored under another test's driver.
     */
    static Drawer_Activity driver() {
        Host.device(12.97, 77.59);
        return Host.driver("drawer-" + System.nanoTime() + "@example.com");
    }

    /** Picks a drawer item as a tap would and answers the fragment shown in the content frame. */
    static Fragment show(Drawer_Activity drawer, int item) {
        ((ListView) drawer.findViewById(R.id.left_drawer)).performItemClick(null, item, item);
        // Runs what the click queued on the main loop, so the content frame is read after the
        // switch has happened.
        Host.idle();
        return drawer.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** A ride a rider asked for and the driver accepted and ended, stored as the app's summeryTask stores it. */
    static void trip(String amount, String distance, String time, int daysAgo) throws Exception {
        // The id the app saved at login; the rider's request and every later step are addressed to
        // it.
        String driver = Host.prefs().getString("driver_id", "");
        JSONObject booking = new JSONObject(Host.post("stand-in/rider_request", "driver_id", driver,
                "name", "Meera Das", "contact", "9555000005", "email", "meera@example.com",
                "source_add", "MG Road", "source_lat", "12.9750", "source_lng", "77.6060",
                "destination_add", "Airport", "destination_lat", "13.1990", "destination_lng", "77.7060"));
        // The server answers with JSON naming the rider account and the booking, which the accept
        // and history steps quote.
        String user = booking.getString("user_id"), id = booking.getString("booking_id");
        Host.post("confirm_notification.php", "driver_id", driver, "driver_status", "accept", "user_id", user, "booking_id", id);
        Host.post("process.php?action=driver_ride_status", "driver_id", driver, "ride_status", "end_ride");
        // Backdated by daysAgo whole days, so daysAgo 3 stores the date three days before today in
        // dd MMM yyyy form.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, -daysAgo);
        Host.post("process.php?action=insert_trip_history", "driver_id", driver, "user_id", user,
                "fare_amount", amount, "time_fare_amount", "0", "total_paid_amount", amount, "distance", distance,
                "date", new SimpleDateFormat("dd MMM yyyy").format(day.getTime()), "time", time, "duration", "00:20:00",
                "booking_id", id, "source_add", "MG Road", "destination_add", "Airport");
    }

    @Test
    public void drawerShowsEachScreenAndHandsBackToIt() {
        Drawer_Activity drawer = driver();
        assertTrue(drawer.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof MapActivity);
        shadowOf(drawer).clickMenuItem(android.R.id.home);
        DrawerLayout layout = drawer.findViewById(R.id.drawer_layout);
        Host.advance(1);
        layout.computeScroll(); // the frame that settles the slide
        Host.idle();
        assertTrue(layout.isDrawerOpen(GravityCompat.START));

        // Items 1, 2 and 4 map in order to earnings, history and accounts. Item 3 is checked apart
        // because its back behaves differently.
        int[] items = {1, 2, 4};
        Class<?>[] screens = {Earning_fragments.class, History_fragment.class, Accounts_fragment.class};
        for (int i = 0; i < items.length; i++) {
            assertEquals(screens[i], show(drawer, items[i]).getClass());
            drawer.onBackPressed(); // their back returns to a new drawer
            // Consumes the drawer start that these fragments' back asks for, so no stale intent is
            // left for the next check. The loop keeps using the same drawer.
            Host.started(Drawer_Activity.class);
        }
        assertTrue(show(drawer, 3) instanceof ActiveBookingsFragment);
        drawer.onBackPressed(); // not a listener: the drawer's own back
        assertTrue(drawer.isFinishing());

        // A fresh drawer with no item picked, so back reaches its exit rule: the first press only
        // warns with a toast, and the second finishes.
        Drawer_Activity other = Robolectric.buildActivity(Drawer_Activity.class).setup().get(); // the map at home
        other.onBackPressed();
        assertEquals("Please click BACK again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(other.isFinishing());
        other.onBackPressed();
        assertTrue(other.isFinishing());
    }

    @Test
    public void earningsSumTheStoredTripsAndShowTheLastRide() throws Exception {
        Drawer_Activity drawer = driver();
        // Rides stored 60, 20, 3 and 0 days back give the expected figures below. The total is
        // 30+50+80+120.5 = 280.5, today is 120.5, the week is 80+120.5 = 200.5 and the month is
        // 50+80+120.5 = 250.5.
        trip("30", "9.1 km", "08:10 AM", 60);
        trip("50", "12 km", "09:00 AM", 20);
        trip("80", "20.4 km", "07:45 PM", 3);
        trip("120.5", "31.2 km", "10:15 AM", 0);
        // Counts live threads whose class is in the com.android.volley package, as a measure of
        // how many request queues are running.
        LongSupplier volleyThreads = () -> Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t.getClass().getName().startsWith("com.android.volley.")).count();
        View view = show(drawer, 1).getView();
        // The fields fill in only when the network answers, so the test polls until all five
        // match. The last ride shown is today's, at 10:15 AM.
        Host.until("earnings", () -> text(view, R.id.time).equals("10:15 AM") && text(view, R.id.total_earning).equals("280.5")
                && text(view, R.id.today).equals("120.5") && text(view, R.id.week).equals("200.5")
                && text(view, R.id.month).equals("250.5"));
        assertEquals("120.5", text(view, R.id.received));
        assertEquals("31.2 km", text(view, R.id.Distance));
        // Taken while the first view's queue is running, as the baseline the re-shown screen must
        // come back to.
        long threads = volleyThreads.getAsLong();
        show(drawer, 1); // shown again: the earlier view's queue stops, one new queue starts
        // The count is equal again only after the old queue's threads end and the new one's start.
        // If the earlier queue kept running, the count would stay higher and this wait would time
        // out.
        Host.until("the earlier queue's end", () -> volleyThreads.getAsLong() == threads);
    }

    @Test
    public void historyListsCompletedRidesElseItsEmptyText() throws Exception {
        Drawer_Activity drawer = driver();
        // Tells the server to fail the fetch_accepted_ride call, so this showing takes the error
        // path: a toast, and the wait dialog dismissed.
        Host.post("stand-in/fail", "name", "fetch_accepted_ride");
        show(drawer, 2);
        Host.until("the failure", () -> "History not loaded, try again".equals(ShadowToast.getTextOfLatestToast())
                && !ShadowDialog.getLatestDialog().isShowing());
        // Shown again with no further setup, the screen must end on its empty text with no adapter
        // set, since no ride is stored yet.
        View empty = show(drawer, 2).getView();
        Host.until("the answer", () -> !ShadowDialog.getLatestDialog().isShowing()); // its "Please wait..." closes
        assertEquals(View.VISIBLE, empty.findViewById(R.id.text_list).getVisibility());
        assertNull(((ListView) empty.findViewById(R.id.listview)).getAdapter());

        trip("50", "12 km", "09:00 AM", 2);
        trip("120.5", "31.2 km", "10:15 AM", 0);
        // Rows come newest first: row 0 is today's 120.5 ride, and row 1 is the 50 ride from two
        // days back.
        ListView list = show(drawer, 2).getView().findViewById(R.id.listview);
        Host.until("rides", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Meera Das", text(row, R.id.his_user_name));
        assertEquals("120.5", text(row, R.id.history_payment));
        assertEquals("31.2 km", text(row, R.id.distance));
        // The row joins the stored date and time with " , ", and the date is today's because that
        // ride was stored 0 days back.
        assertEquals(new SimpleDateFormat("dd MMM yyyy").format(Calendar.getInstance().getTime()) + " , 10:15 AM", text(row, R.id.history_date));
        assertEquals("MG Road", text(row, R.id.history_source));
        assertEquals("Airport", text(row, R.id.history_destinaton));
        // No rating was posted for these rides, so both the text and the bar read zero.
        assertEquals("0", text(row, R.id.history_rating));
        assertEquals(0f, ((RatingBar) row.findViewById(R.id.history_simpleRatingBar)).getRating(), 0f);
        assertEquals("50", text(list.getAdapter().getView(1, null, list), R.id.history_payment));
    }

    @Test
    public void activeBookingShowsTheAcceptedRideElseItsEmptyText() throws Exception {
        Drawer_Activity drawer = driver();
        // Before any accept, the screen shows its no-result text and hides the booking card.
        View none = show(drawer, 3).getView();
        assertEquals(View.VISIBLE, none.findViewById(R.id.tv_no_result_active).getVisibility());
        assertEquals(View.GONE, none.findViewById(R.id.lay_active_booking).getVisibility());

        Host.rideRequest();
        Host.next(CustomAlert.class);
        // Waits until the app has stored "request" in cancel_status, a sign it has loaded the
        // booking, before the accept button is pressed.
        Host.until("the request", () -> "request".equals(Host.prefs().getString("cancel_status", "")));
        Host.click(ShadowDialog.getLatestDialog().findViewById(R.id.button_accept));
        // Accepting starts a new drawer. Its intent is consumed here, and the existing drawer is
        // reused for the check.
        Host.started(Drawer_Activity.class);
        View card = show(drawer, 3).getView();
        assertEquals(View.GONE, card.findViewById(R.id.tv_no_result_active).getVisibility());
        assertEquals(View.VISIBLE, card.findViewById(R.id.lay_active_booking).getVisibility());
        assertEquals("Asha Rao", text(card, R.id.active_username));
        assertEquals("MG Road", text(card, R.id.active_fromAddress));
        assertEquals("Airport", text(card, R.id.active_toAddress));
    }
}
