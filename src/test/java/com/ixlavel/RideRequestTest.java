/*
 * Follows a ride request from the server's push to the driver's answer: accept, decline with a
 * reason, and no answer for a minute. It also covers the failures and rider cancellations around
 * them. request() signs up a driver, sends the request and optionally cancels it as the rider. It
 * then builds CustomAlert from its start intent and waits for the rider's details to show. The
 * booking id and the activity controller are kept in fields for the test. shown() finds dialogs by
 * a view they hold, and notifyUser() asks the server what request the driver has pending.
 */
package com.ixlavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.provider.Settings;
import android.widget.TextView;

import com.ixlavel.activities.CancelRide;
import com.ixlavel.activities.CustomAlert;
import com.ixlavel.activities.Drawer_Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class RideRequestTest {

    /**
     * Both fields are set by request(). The controller lets a test pause and destroy CustomAlert
     * and read its fields.
     */
    String booking;
    ActivityController<CustomAlert> alert;

    /** A logged-in driver gets a rider's request; CustomAlert opens and shows it. */
    Dialog request(String who, boolean riderCancels) throws Exception {
        Host.device(12.97, 77.59);
        // The email carries the case name and the current time, so each test signs up its own
        // driver.
        Host.driver("request-" + who + System.currentTimeMillis() + "@example.com");
        booking = Host.rideRequest();
        if (riderCancels) {
            Host.post("stand-in/rider_cancel", "booking_id", booking);
        }
        // Built from the start intent that the push caused, so the alert sees the same extras the
        // app sent.
        alert = Robolectric.buildActivity(CustomAlert.class, Host.started(CustomAlert.class)).setup();
        Host.until("the request shown", () -> text(shown(R.id.user_name), R.id.user_name).equals("Asha Rao"));
        return shown(R.id.user_name);
    }

    /** The latest dialog shown that holds the view. */
    static Dialog shown(int id) {
        Dialog found = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Later dialogs overwrite earlier matches, so the last one shown wins; the result is
            // null when no dialog holds the view.
            found = dialog.findViewById(id) != null ? dialog : found;
        }
        return found;
    }

    static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    boolean showing(String dialog) {
        // Reads a Dialog field of the CustomAlert instance by name, so a renamed field fails here
        // at run time.
        return ((Dialog) ReflectionHelpers.getField(alert.get(), dialog)).isShowing();
    }

    static String notifyUser() throws Exception {
        return Host.post("process.php?action=notify_user", "driver_id", Host.prefs().getString("driver_id", ""));
    }

    @Test
    public void acceptStoresTheBookingAndOpensTheDrawer() throws Exception {
        Dialog dialog = request("accept", false);
        assertEquals("9123456780", text(dialog, R.id.user_contact));
        assertEquals("MG Road", text(dialog, R.id.text_dialoge));
        assertEquals("Airport", text(dialog, R.id.text_dialoge_destinaton));
        // The alert's static player is playing even though the system ringtone setting is empty,
        // as the next check confirms.
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(CustomAlert.mp).getState());
        assertNull(Settings.System.getString(Host.app().getContentResolver(), Settings.System.RINGTONE));

        Host.click(dialog.findViewById(R.id.button_accept));
        Host.next(Drawer_Activity.class);
        assertEquals("accept", Host.prefs().getString("booking", ""));
        assertEquals(booking, Host.prefs().getString("booking_id", ""));
        assertEquals("Asha Rao", Host.prefs().getString("user_name", ""));
        assertEquals("MG Road", Host.prefs().getString("user_source_address", ""));
        assertEquals("12.9750", Host.prefs().getString("user_source_lat", ""));
        assertTrue(Host.serverLog().contains("accepted booking " + booking + "\n"));
        // Taking the alert through pause, stop and destroy must leave the latest wake lock
        // released.
        alert.pause().stop().destroy();
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        String driverId = Host.prefs().getString("driver_id", "");
        // The busy status is seen only in the app's mapparam log line, which carries the
        // ride_status and driver_id of the request it sends.
        Host.until("driver_admin_status busy", () -> ShadowLog.getLogsForTag("mapparam").stream().anyMatch(
                l -> l.msg.contains("ride_status=busy") && l.msg.contains("driver_id=" + driverId)));
    }

    @Test
    public void declineWithAReasonClearsTheBooking() throws Exception {
        Dialog dialog = request("decline", false);
        Host.click(dialog.findViewById(R.id.button_cancel));
        // Declining silences the alert before the reason form opens.
        assertEquals(ShadowMediaPlayer.State.STOPPED, shadowOf(CustomAlert.mp).getState());
        Host.next(CancelRide.class);
        Dialog form = shown(R.id.button2);
        // radio2 selects the reason that the server log records as Heavy traffic on the way.
        Host.click(form.findViewById(R.id.radio2));
        Host.click(form.findViewById(R.id.button2));
        Host.next(Drawer_Activity.class);
        assertEquals("end_ride", Host.prefs().getString("booking", ""));
        assertEquals("", Host.prefs().getString("user_name", "x"));
        assertTrue(Host.serverLog().contains("cancelled booking " + booking + " (Heavy traffic on the way)"));
        // The server no longer has a request pending for this driver.
        assertTrue(notifyUser().contains("No request"));
    }

    @Test
    public void unansweredRequestIsDeletedAfterAMinute() throws Exception {
        Dialog dialog = request("timeout", false);
        Host.advance(30);
        // After 30 s of the minute, the timer reads 29 or 30 seconds, depending on where the
        // one-second tick falls.
        assertTrue(text(dialog, R.id.tv_timer).matches("00:00:(29|30)"));
        Host.advance(30);
        assertEquals(ShadowMediaPlayer.State.STOPPED, shadowOf(CustomAlert.mp).getState());
        Host.next(Drawer_Activity.class);
        assertTrue(notifyUser().contains("No request"));
    }

    @Test
    public void failedDeleteAfterTheMinuteStillLeavesTheAlert() throws Exception {
        request("deletefails", false);
        // Set after the alert is showing, so only the delete at the end of the minute fails.
        Host.post("stand-in/fail", "name", "delete_bookings");
        Host.advance(60);
        Host.next(Drawer_Activity.class);
        // The dialog held in the pd field is not left showing after the failed delete.
        assertFalse(showing("pd"));
    }

    @Test
    public void requestThatCannotBeLoadedClosesTheAlert() throws Exception {
        Host.device(12.97, 77.59);
        Host.driver("notify-" + System.currentTimeMillis() + "@example.com");
        Host.post("stand-in/fail", "name", "notify_user");
        // With notify_user failing, the alert cannot load the request, so it opens the drawer and
        // says so in a toast.
        Host.rideRequest();
        Host.next(CustomAlert.class);
        Host.next(Drawer_Activity.class);
        assertTrue(ShadowToast.showedToast("The ride request could not be loaded"));
    }

    @Test
    public void acceptThatFailsIsTold() throws Exception {
        Dialog dialog = request("acceptfails", false);
        Host.post("stand-in/fail", "name", "confirm_notification.php");
        Host.click(dialog.findViewById(R.id.button_accept));
        Host.until("the toast", () -> "The ride could not be accepted".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void acceptOfARequestTheRiderCancelledMeanwhileIsTold() throws Exception {
        Dialog dialog = request("acceptcancelled", false);
        // The rider cancels after the alert is shown, so the accept reaches a booking that is
        // already cancelled.
        Host.post("stand-in/rider_cancel", "booking_id", booking);
        Host.click(dialog.findViewById(R.id.button_accept));
        Host.until("the toast", () -> "The ride could not be accepted".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void requestCancelledByTheRiderShowsTheCancelDialog() throws Exception {
        request("ridercancel", true);
        Host.click(shown(R.id.txt_cancel_alert).findViewById(R.id.txt_cancel_alert));
        Host.next(Drawer_Activity.class);
        assertEquals("cancel_done", Host.prefs().getString("cancel_status", ""));
        assertEquals("end_ride", Host.prefs().getString("booking", ""));
        String left = text(shown(R.id.tv_timer), R.id.tv_timer);
        Host.advance(60);
        assertEquals(left, text(shown(R.id.tv_timer), R.id.tv_timer)); // the countdown stopped
    }
}
