/*
 * Robolectric tests of registration, SMS code verification and login, using the test server that
 * Host posts to. A new driver registers with a camera or gallery picture, confirms the texted code
 * and logs in by contact or email. Codes are read back from the server log, and fresh() gives each
 * test a contact and email that no earlier run has used. Native graphics mode gives bitmaps real
 * pixels, so a picture can be recognised later by its width.
 */
package com.ixlavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.widget.EditText;

import com.ixlavel.activities.Drawer_Activity;
import com.ixlavel.activities.LoginActivity;
import com.ixlavel.activities.Registration_page;
import com.ixlavel.activities.VerifyOTPActivity;

import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SignUpTest {

    /**
     * These are the form's fields in order. form() fills FORM[i] with its i-th value, so passing
     * fewer values leaves the later fields empty.
     */
    private static final int[] FORM = {R.id.edt_name, R.id.contact, R.id.email, R.id.r_password, R.id.addresss};

    /** A contact and an email no other run has used. */
    private static String[] fresh() {
        // Adding 100000000 to a remainder below 100000000 gives nine digits starting with 1, and
        // substring(1) keeps the last eight with their leading zeros. For example, a remainder of
        // 4321 gives "00004321" and the contact "7400004321".
        String n = String.valueOf(System.nanoTime() % 100000000 + 100000000).substring(1);
        return new String[]{"74" + n, "signup-" + n + "@example.com"};
    }

    /** The last code the stand-in's SMS gateway sent to this contact. */
    private static String smsCode(String contact) throws Exception {
        // Every SMS to +91 and this contact matches, and the loop keeps the last one. After a
        // resend this returns the newest code, and it returns null when no code was sent.
        Matcher m = Pattern.compile("SMS to \\+91" + contact + ": Your verification code is (\\d{6})").matcher(Host.serverLog());
        String code = null;
        while (m.find()) {
            code = m.group(1);
        }
        return code;
    }

    private static Registration_page form(String... values) {
        Registration_page page = Robolectric.buildActivity(Registration_page.class).setup().get();
        for (int i = 0; i < values.length; i++) {
            Host.type(page, FORM[i], values[i]);
        }
        return page;
    }

    /** Picks the picture from the screen's option dialog and hands the picker's answer back. */
    private static void picture(Registration_page page, int option, Intent answer) {
        Host.click(page.findViewById(R.id.profile_image_reg));
        // Option 0 is the camera and option 1 the gallery, as the tests use them. The activity the
        // picker started receives RESULT_OK with the given answer.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(option);
        shadowOf(page).receiveResult(shadowOf(page).getNextStartedActivity(), Activity.RESULT_OK, answer);
    }

    private static Bitmap bitmap(int width, int height) {
        Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.RED);
        return b;
    }

    @Test
    public void registerWithCameraPictureVerifyAndLogInByContact() throws Exception {
        Host.device(12.97, 77.59);
        String[] id = fresh();
        Registration_page page = form("रवि कुमार", id[0], id[1], "secret1", "12 Station Road");
        // A 7 by 5 camera picture comes back in the "data" extra, and its width is checked against
        // the served image at the end.
        picture(page, 0, new Intent().putExtra("data", bitmap(7, 5)));
        Host.click(page.findViewById(R.id.register));
        VerifyOTPActivity verify = Host.next(VerifyOTPActivity.class);
        assertEquals(verify.getIntent().getStringExtra("otp"), smsCode(id[0]));

        LoginActivity login = Host.verify(verify);
        Host.logIn(login, "+91" + id[0], "secret1");
        LaunchTest.opened(Drawer_Activity.class);
        String[] keys = {"driver_name", "driver_contact", "driver_email", "driver_address", "driver_password"};
        String[] values = {"रवि कुमार", "+91" + id[0], id[1], "12 Station Road", "secret1"};
        for (int i = 0; i < keys.length; i++) {
            assertEquals(values[i], Host.prefs().getString(keys[i], null));
        }
        assertTrue(Host.prefs().getString("driver_id", "").matches("\\d+"));
        assertNotEquals("", Host.prefs().getString("driver_vehicle_type", ""));
        // The picture's URL from the prefs is fetched and decoded, and a width of 7 shows that the
        // camera picture reached the server.
        byte[] served = new URL(Host.prefs().getString("driver_image", "")).openStream().readAllBytes();
        assertEquals(7, BitmapFactory.decodeByteArray(served, 0, served.length).getWidth());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.LEGACY) // Robolectric's gallery picture (MediaStore getBitmap) has the hinted size only here
    public void registrationRefusesEachEmptyFieldABadEmailAndAFailedCodeRequestAndSendsTheGalleryPicture() throws Exception {
        Host.device(12.97, 77.59);
        String[] id = fresh();
        String[] values = {"Ravi Kumar", id[0], id[1], "secret1", "12 Station Road"};
        for (int i = 0; i < FORM.length; i++) {
            // Arrays.copyOf(values, i) fills the first i fields, so field i is the first empty one
            // and must carry a "Please enter" error. At i = 0 nothing is filled and the name field
            // is refused.
            Registration_page page = form(java.util.Arrays.copyOf(values, i));
            Host.click(page.findViewById(R.id.register));
            assertTrue(((EditText) page.findViewById(FORM[i])).getError().toString().startsWith("Please enter"));
        }
        // Every field is filled except for a bad email, so registration must stop at the toast and
        // start no screen.
        Registration_page page = form("Ravi Kumar", id[0], "ravi@example", "secret1", "12 Station Road");
        Host.click(page.findViewById(R.id.register));
        assertEquals("Your Email Id is Invalid.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(Host.app()).getNextStartedActivity());

        Uri chosen = Uri.parse("content://media/external/images/media/7");
        // The picture at this Uri gets a 9 by 4 size so that it can be told apart from the camera
        // picture.
        ShadowBitmapFactory.provideWidthAndHeightHints(chosen, 9, 4);
        Host.type(page, R.id.email, id[1]);
        picture(page, 1, new Intent().setData(chosen));
        // The server is told to fail the SMS endpoint, so the first register shows "Try again" and
        // must hide its progress dialog. The second click reaching VerifyOTPActivity shows that
        // the failure held only for that one request.
        Host.post("stand-in/fail", "name", "twiliosms/smstest.php");
        Host.click(page.findViewById(R.id.register));
        Host.until("the failure", () -> "Try again".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(((ProgressDialog) ReflectionHelpers.getField(page, "pd")).isShowing());
        Host.click(page.findViewById(R.id.register));
        String file = Host.next(VerifyOTPActivity.class).getIntent().getStringExtra("image_string");
        // image_string names a file holding the picture as Base64 (flag 0 is Base64.DEFAULT), and
        // a width of 9 shows that the gallery picture was sent.
        byte[] sent = android.util.Base64.decode(Files.readAllBytes(Paths.get(file)), 0);
        assertEquals(9, BitmapFactory.decodeByteArray(sent, 0, sent.length).getWidth());
    }

    @Test
    public void verifyRefusesWrongCodesResendsAndRefusesAnAddressAlreadyRegistered() throws Exception {
        Host.device(12.97, 77.59);
        String[] id = fresh();
        VerifyOTPActivity verify = Host.register("Ravi Kumar", id[0], id[1], "secret1");
        String first = verify.getIntent().getStringExtra("otp");
        EditText code = verify.findViewById(R.id.edtxt_otp);
        // First an empty code, then a wrong one that can never equal the real code; each must put
        // its own error on the field.
        for (String typed : new String[]{"", first.equals("000000") ? "000001" : "000000"}) {
            Host.type(verify, R.id.edtxt_otp, typed);
            Host.click(verify.findViewById(R.id.btn_verify_otp));
            assertTrue(code.getError().toString().startsWith(typed.isEmpty() ? "Please enter" : "Invalid Verification"));
        }
        Host.click(verify.findViewById(R.id.txt_resend_otp));
        Host.until("the new code", () -> "Verification code sent to your mobile number.".equals(ShadowToast.getTextOfLatestToast()));
        String second = smsCode(id[0]);
        assertNotEquals(first, second);
        // The screen is rebuilt from the same intent, and the second code must still be accepted,
        // so the check cannot rely on state kept only in the old instance.
        verify = Robolectric.buildActivity(VerifyOTPActivity.class, verify.getIntent()).setup().get(); // the phone turns
        Host.type(verify, R.id.edtxt_otp, second);
        Host.click(verify.findViewById(R.id.btn_verify_otp));
        Host.next(LoginActivity.class);

        String[] other = fresh();
        // The taken contact with a new email, and then a new contact with the taken email, must
        // each be refused even after a correct code.
        for (String[] again : new String[][]{{id[0], other[1]}, {other[0], id[1]}}) {
            verify = Host.register("Asha Rao", again[0], again[1], "secret2");
            Host.type(verify, R.id.edtxt_otp, verify.getIntent().getStringExtra("otp"));
            // Clearing the toasts keeps the wait from matching the refusal left by the first pass.
            ShadowToast.reset();
            Host.click(verify.findViewById(R.id.btn_verify_otp));
            Host.until("the refusal", () -> "you are mobile number already registered".equals(ShadowToast.getTextOfLatestToast()));
        }
    }

    @Test
    public void logInRefusesEmptyFieldsAndAWrongPasswordAndLinksToRegistration() {
        Host.device(12.97, 77.59);
        String[] id = fresh();
        LoginActivity login = Host.verify(Host.register("Ravi Kumar", id[0], id[1], "secret1"));
        Host.logIn(login, "", "secret1");
        assertEquals("Please enter your mobile number or email", ((EditText) login.findViewById(R.id.login_email)).getError());
        Host.logIn(login, id[1], "");
        assertEquals("Please enter password", ((EditText) login.findViewById(R.id.login_password)).getError());
        Host.logIn(login, id[1], "secret2");
        Host.until("the refusal", () -> "Invalid password".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(Host.app()).getNextStartedActivity());
        Host.click(login.findViewById(R.id.txt_register));
        Host.next(Registration_page.class);
        // Logging in with the email still opens the drawer after the registration screen was
        // opened.
        Host.logIn(login, id[1], "secret1");
        LaunchTest.opened(Drawer_Activity.class);
    }
}
