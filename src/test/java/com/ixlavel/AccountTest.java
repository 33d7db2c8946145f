/*
 * Robolectric tests for the account screen that the drawer shows at position 4, and for the
 * screens its rows open: about and terms returning to the drawer, the help message, the document
 * upload and the profile settings. Tests reach screens through DrawerTest and Host. They check
 * results through toasts, dialogs, the stored "driver_" preferences and the server log that Host
 * reads. open, answer, update and picture are shared steps; answer must follow a tap that made the
 * screen start an activity for a result.
 */
package com.ixlavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import com.ixlavel.activities.Drawer_Activity;
import com.ixlavel.fragments.AboutUS;
import com.ixlavel.fragments.Document_fragment;
import com.ixlavel.fragments.Help_fragment;
import com.ixlavel.fragments.Setting_fragment;
import com.ixlavel.fragments.TermsNConditiond_fragment;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /** Opens the account screen of a new driver and taps one of its rows. */
    static <T extends Activity> T open(int row, Class<T> screen) {
        // Position 4 is Account in the drawer's ITEMS; the tapped row must start an activity of
        // the given class, which Host.next returns.
        Fragment account = DrawerTest.show(DrawerTest.driver(), 4);
        Host.click(account.getView().findViewById(row));
        return Host.next(screen);
    }

    /**
     * Throws ClassCastException if the id is not a TextView.
     */
    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** What the camera (extra "data") or the gallery (a content address) hands back for a request. */
    static void answer(Activity activity, boolean gallery) {
        // An 8 by 8 picture in one colour; the settings test later reads the 8 back as the
        // uploaded width.
        Bitmap picture = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        picture.eraseColor(0xFF3366CC);
        Intent data = new Intent().putExtra("data", picture);
        if (gallery) {
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            picture.compress(Bitmap.CompressFormat.PNG, 100, png);
            // nanoTime makes each address new, so a second answer in one test doesn't reuse a
            // registered stream.
            Uri uri = Uri.parse("content://media/external/images/media/" + System.nanoTime());
            // The PNG bytes are registered for the address, so the screen reads real image data
            // when it opens it.
            shadowOf(Host.app().getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
            data = new Intent().setData(uri);
        }
        // The result goes to the intent the screen last started for a result, so a call without
        // such a start fails.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, data);
        Host.idle();
    }

    @Test
    public void accountRowsOpenTheirScreensAndAboutAndTermsReturnToTheDrawer() {
        Fragment account = DrawerTest.show(DrawerTest.driver(), 4);
        // rows and screens pair up by index, so each tap must open the class at the same position.
        int[] rows = {R.id.linearLayout_help, R.id.linearLayout_document, R.id.linearLayout_setting,
                R.id.linearLayout_about, R.id.linearLayout_terms};
        Class<?>[] screens = {Help_fragment.class, Document_fragment.class, Setting_fragment.class,
                AboutUS.class, TermsNConditiond_fragment.class};
        Activity[] opened = new Activity[rows.length];
        // Each row is tapped on the same account fragment in turn, which leaves all five screens
        // open for the checks below.
        for (int i = 0; i < rows.length; i++) {
            Host.click(account.getView().findViewById(rows[i]));
            opened[i] = Host.next(screens[i].asSubclass(Activity.class));
        }
        // Index 3 is the about screen and index 4 the terms screen; each one's button must finish
        // it and start the drawer.
        assertTrue(text(opened[3], R.id.text_aboutus).startsWith("This app is the driver side"));
        Host.click(opened[3].findViewById(R.id.ok));
        assertTrue(opened[3].isFinishing());
        Host.started(Drawer_Activity.class);
        assertTrue(text(opened[4], R.id.text_terms).startsWith("By driving with this app"));
        Host.click(opened[4].findViewById(R.id.accept));
        assertTrue(opened[4].isFinishing());
        Host.started(Drawer_Activity.class);
    }

    @Test
    public void helpSendsTheMessageThenReturnsToTheDrawer() throws Exception {
        Help_fragment help = open(R.id.linearLayout_help, Help_fragment.class);
        // nanoTime keeps the message unique, so the log match below can only come from this run.
        String message = "Flat tyre at Silk Board " + System.nanoTime();
        Host.type(help, R.id.ride_status, message);
        Host.post("stand-in/fail", "name", "emergency_help");
        Host.click(help.findViewById(R.id.cancel));
        // The first send must fail with the retry toast and close its progress dialog; the second
        // tap then reaches the drawer.
        Host.until("the failure", () -> "Emergency not sent, try again".equals(ShadowToast.getTextOfLatestToast())
                && !ShadowDialog.getLatestDialog().isShowing());
        Host.click(help.findViewById(R.id.cancel));
        Host.started(Drawer_Activity.class);
        assertTrue(help.isFinishing());
        String id = Host.prefs().getString("driver_id", "");
        // (?s) lets . cross newlines, so the line may stand anywhere in the log; it must name the
        // stored driver_id and end with the exact message.
        assertTrue(Host.serverLog().matches("(?s).*Emergency from driver " + id + " \\(Ravi Kumar, [^\n]*: " + message + "\n.*"));
    }

    @Test
    public void documentsUploadTheFourPicturesElseTheRefusalToast() throws Exception {
        Document_fragment docs = open(R.id.linearLayout_document, Document_fragment.class);
        // Continuing before any picture is chosen must bring the refusal toast.
        Host.click(docs.findViewById(R.id.continue_button));
        Host.until("the refusal", () -> "Document not send....".equals(ShadowToast.getTextOfLatestToast()));

        int[] rows = {R.id.license_front, R.id.carriage_permit, R.id.insurance_certificate, R.id.registration};
        for (int i = 0; i < rows.length; i++) {
            Host.click(docs.findViewById(rows[i]));
            ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, i % 2, i % 2);
            answer(docs, i % 2 == 1);
        }
        Host.click(docs.findViewById(R.id.continue_button));
        Host.started(Drawer_Activity.class);
        // The server must report all four documents for the stored driver_id.
        assertTrue(Host.serverLog().contains("Driver " + Host.prefs().getString("driver_id", "") + " uploaded 4 documents\n"));
        // picresult1 holds the first encoded picture, the text that must not appear in any log
        // entry.
        String picture = ReflectionHelpers.getField(docs, "picresult1");
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) { // the encoded documents stay out of the system log
            assertFalse(item.msg.contains(picture));
        }

        // A fresh screen; the toast count is taken before the tap, so the later wait accepts only
        // a new toast.
        ActivityController<Document_fragment> closing = Robolectric.buildActivity(Document_fragment.class).setup();
        int toasts = ShadowToast.shownToastCount();
        Host.click(closing.get().findViewById(R.id.continue_button));
        closing.pause().stop().destroy(); // closed while the upload runs: its dialog goes with it
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The answer still arrives as a toast after the screen is gone.
        Host.until("the upload's answer", () -> ShadowToast.shownToastCount() > toasts);
    }

    @Test
    public void settingsUpdateTheProfileAndRefreshTheStoredDetails() {
        Setting_fragment settings = open(R.id.linearLayout_setting, Setting_fragment.class);
        // The form must show the stored details, password included.
        String email = Host.prefs().getString("driver_email", "");
        assertEquals("Ravi Kumar", text(settings, R.id.update_edt_name));
        assertEquals(email, text(settings, R.id.update_email));
        assertEquals(Host.prefs().getString("driver_contact", "?"), text(settings, R.id.update_contact));
        assertEquals("secret1", text(settings, R.id.update_password));
        assertEquals("12 Station Road", text(settings, R.id.update_addresss));
        String image = Host.prefs().getString("driver_image", "");
        assertTrue(image.startsWith("http://backend.example/Admin/images/driver"));
        CircleImageView picture = settings.findViewById(R.id.update_profile_image);
        Host.until("the stored picture", () -> { // Picasso hands over its batch 200 ms later on the clock
            // Each round moves the clock one step before checking the drawable again.
            Host.advance(1);
            return picture.getDrawable().getClass().getSimpleName().equals("PicassoDrawable");
        });

        // A new password, which the reopened screen below must show from the stored details.
        Host.type(settings, R.id.update_password, "secret2");
        update(settings, "Sunita R Deshmukh", "44 Baner Road", email);
        String kept = Host.prefs().getString("driver_image", "");
        // The stored picture gets a new address, and the old and new pictures must decode to the
        // same dimensions.
        assertTrue(kept.startsWith("http://backend.example/Admin/images/driver") && !kept.equals(image));
        Bitmap stored = picture(image), sent = picture(kept);
        assertEquals(stored.getWidth() + "x" + stored.getHeight(), sent.getWidth() + "x" + sent.getHeight());

        // A new screen reads the preferences again, which shows that the password was saved.
        settings = Robolectric.buildActivity(Setting_fragment.class).setup().get();
        assertEquals("secret2", text(settings, R.id.update_password));
        for (int i = 0; i < 2; i++) { // picked twice: the picture still has one name
            Host.click(settings.findViewById(R.id.update_profile_image));
            // Item 0 is the camera source, answered with the 8 by 8 picture.
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
            answer(settings, false);
        }
        // The name must be eight digits, an underscore, six digits and .jpg, with a space on each
        // side.
        assertTrue(ReflectionHelpers.<String>getField(settings, "filename").matches(" \\d{8}_\\d{6}\\.jpg "));
        update(settings, "Ravi K Sharma", "5 Lake View", email);
        String updated = Host.prefs().getString("driver_image", "");
        assertTrue(updated.startsWith("http://backend.example/Admin/images/driver") && !updated.equals(kept));
        // A width of 8 shows that the picked picture, not the stored one, was uploaded.
        assertEquals(8, picture(updated).getWidth());
    }

    /** Types a new name and address and taps UPDATE PROFILE; the app then opens the drawer. */
    static void update(Setting_fragment settings, String name, String address, String email) {
        // Counted first, so exactly one new toast must follow the tap.
        int toasts = ShadowToast.shownToastCount();
        Host.type(settings, R.id.update_edt_name, name);
        Host.type(settings, R.id.update_addresss, address);
        Host.click(settings.findViewById(R.id.btn_update_profile));
        Host.started(Drawer_Activity.class);
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertEquals("Profile Updated Successfully!!!", ShadowToast.getTextOfLatestToast());
        assertEquals(name, Host.prefs().getString("driver_name", ""));
        assertEquals(address, Host.prefs().getString("driver_address", ""));
        // The email isn't typed, so it must stay as stored.
        assertEquals(email, Host.prefs().getString("driver_email", ""));
    }

    static Bitmap picture(String url) {
        try (InputStream in = new URL(url).openStream()) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            // A read failure fails the test; a stream that holds no picture decodes to null
            // instead.
            throw new AssertionError(e);
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // Android's decoder, which answers null for what is no picture
    public void settingsRefuseEachEmptyFieldAndNoNetworkElseSendWithoutAnUnreadablePicture() {
        Host.device(12.97, 77.59);
        // Set before the screen is built, since the form reads the stored image address when it
        // opens.
        Host.prefs().edit().putString("driver_image", Host.STAND_IN + "process.php?action=fetch_car_detail").commit();
        Setting_fragment settings = Robolectric.buildActivity(Setting_fragment.class).setup().get();
        int[] fields = {R.id.update_edt_name, R.id.update_addresss, R.id.update_contact, R.id.update_password};
        String[] errors = {"please enter your name", "please enter your address", "please enter your mobile number",
                "please enter password"};
        // Each tap must show the next field's error, because typing "x" into the field just
        // checked lets the following tap pass it; this pins the order in which the fields are
        // checked.
        for (int i = 0; i < fields.length; i++) {
            Host.click(settings.findViewById(R.id.btn_update_profile));
            assertEquals(errors[i], String.valueOf(((EditText) settings.findViewById(fields[i])).getError()));
            Host.type(settings, fields[i], "x");
        }
        // With every field filled, the only refusal left is the missing network.
        Host.network(false);
        Host.click(settings.findViewById(R.id.btn_update_profile));
        assertEquals("No Internet connection", ShadowToast.getTextOfLatestToast());
        Host.network(true); // the stored picture's address answers no picture: the update goes without one
        Host.click(settings.findViewById(R.id.btn_update_profile));
        Host.until("the answer", () -> "try again".equals(ShadowToast.getTextOfLatestToast())); // no such driver here
    }
}
