/*
 * Shows an incoming ride request to the driver as a dialog that cannot be cancelled, over the lock
 * screen, while it wakes the device, plays a sound and runs a one-minute countdown. onCreate reads
 * driver_id from the "Report" preferences and loads the booking through notifyTask. It then wires
 * Accept, which calls acceptTask and adminStatus, and Cancel, which hands user_id and booking_id
 * to CancelRide. If the countdown runs out, deleteBookingsURLTask posts the booking id and returns
 * to Drawer_Activity. The booking fields are shared state that only the notify response fills, so
 * the later requests and the cancel intent carry empty strings until it arrives.
 */
package com.ixlavel.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.PowerManager;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.ixlavel.R;
import com.ixlavel.Util.NetworkUtil;
import com.ixlavel.WebServer.ServerAddress;
import com.uncopt.android.widget.text.justify.JustifiedTextView;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomAlert extends AppCompatActivity {
    Button button_accept, button_cancel;
    JustifiedTextView justifiedTextView;
    JustifiedTextView justifiedTextView_desti;
    TextView textView_contact;
    TextView textView_name;
    /**
     * driver_id and driver_email are read from the "Report" preferences in onCreate; driver_id is
     * posted with the notify, accept and admin-status requests.
     */
    String regId, driver_id, driver_email;
    FragmentManager fragmentManager;
    String message;
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;
    ProgressDialog pd;
    /**
     * The user_* and booking_* fields start empty and are filled only by a successful notify
     * response; acceptTask, the Cancel intent and deleteBookingsURLTask read them, so before that
     * response they send empty strings.
     */
    String user_name = "";
    String user_id = "";
    String user_contact = "";
    String user_email = "";
    String user_destination_address = "";
    String user_source_address = "";
    String user_source_lat = "";
    String user_source_lng = "";
    String booking_for = "";
    String booking_id = "";

    /**
     * Static, so the player outlives a single activity instance; onCreate releases any earlier
     * player before creating its own, so only one is held at a time.
     */
    public static MediaPlayer mp;
    /**
     * Created lazily with the application context by whichever request runs first, then reused by
     * every request in this class.
     */
    static RequestQueue requestQueue;

    CountDownTimer countDownTimer;
    ProgressBar progressBarView;
    RadioGroup radioGroup;
    RadioButton radioButton_now, radioButton_after;
    LinearLayout linearLayout;
    EditText editText;
    /**
     * Acquired without a timeout in onCreate and held until onDestroy releases it; the two calls
     * must stay paired.
     */
    PowerManager.WakeLock screenlock;
    Window win;
    String cancel_done = "";
    TextView tv_time;

    /**
     * progress counts countdown ticks and feeds setProgress; endTime is 250 only for the
     * setSecondaryProgress call in onCreate, because fn_countdown sets it to 60 before any tick.
     */
    int myProgress = 0;
    int progress;
    int endTime = 250;  // progress total duration in seconds

    /**
     * Builds the dialog from the inflated layout, makes it show over the keyguard, and holds the
     * wake lock. It starts the request, countdown and sound before binding the buttons. notifyTask
     * is queued before the views are looked up; this works because Volley delivers responses on
     * the main thread, so the listener cannot run until onCreate has returned and the views are
     * bound.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AlertDialog.Builder dialogbuilder = new AlertDialog.Builder(this);
        LayoutInflater inflater = this.getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.activity_custom_alert, null);

        win = getWindow();

        // These window flags let the activity appear above the lock screen, dismiss the keyguard,
        // turn the screen on and keep it on while the dialog is visible.
        win.addFlags(
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                        WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                        WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                        WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                        WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON
        );

        dialogbuilder.setView(dialogView);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);

        PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        // FULL_WAKE_LOCK keeps the screen bright, ACQUIRE_CAUSES_WAKEUP turns it on at acquire
        // time, and ON_AFTER_RELEASE keeps it on briefly after release.
        screenlock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "MyWakeLock");
        screenlock.acquire();
        fragmentManager = getSupportFragmentManager();
        // The dialog cannot be cancelled by touch or back, and onBackPressed is empty, so it
        // leaves only through Accept, Cancel, a notify error, a server cancel or the countdown
        // ending.
        final AlertDialog b = dialogbuilder.create();
        b.setCancelable(false);
        b.setCanceledOnTouchOutside(false);

        // Clears any stored user_contact before the new request is shown; commit writes
        // synchronously, so later reads in this activity see the empty value.
        sharedPreferences = getSharedPreferences("Report", MODE_PRIVATE);
        editor = sharedPreferences.edit();
        editor.putString("user_contact", "");
        editor.commit();
        driver_id = sharedPreferences.getString("driver_id", "");
        driver_email = sharedPreferences.getString("driver_email", "");
        Log.e("ssscontactid ", driver_email);
        // Shown only when the countdown ends, and dismissed in either callback of
        // deleteBookingsURLTask.
        pd = new ProgressDialog(this);
        pd.setMessage("Please wait...");
        pd.setCancelable(false);

        notifyTask();

        justifiedTextView = (JustifiedTextView) dialogView.findViewById(R.id.text_dialoge);
        textView_name = (TextView) dialogView.findViewById(R.id.user_name);
        textView_contact = (TextView) dialogView.findViewById(R.id.user_contact);
        button_cancel = (Button) dialogView.findViewById(R.id.button_cancel);
        button_accept = (Button) dialogView.findViewById(R.id.button_accept);
        justifiedTextView_desti = (JustifiedTextView) dialogView.findViewById(R.id.text_dialoge_destinaton);
        progressBarView = (ProgressBar) dialogView.findViewById(R.id.view_progress_bar);
        tv_time = (TextView) dialogView.findViewById(R.id.tv_timer);

        // Rotates the bar by -90 degrees about its own centre; setFillAfter keeps that transform
        // after the zero-length animation ends.
        RotateAnimation animate = new RotateAnimation
                (0, -90, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animate.setFillAfter(true);
        progressBarView.startAnimation(animate);
        progressBarView.setSecondaryProgress(endTime);
        progressBarView.setProgress(myProgress);
        // Starts the 60-second timer, whose onTick drives both the bar and tv_time.
        fn_countdown();

        // Plays the bundled sound once through a Ringtone. Any failure is only printed, so the
        // dialog still appears without it.
        try {
            Uri notificationSound = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.sound);
            Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notificationSound);
            r.play();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Releases a player left by an earlier instance before mp is replaced, because the static
        // field would otherwise lose the only reference to it.
        if (mp != null) mp.release();
        mp = MediaPlayer.create(this, R.raw.sound);
        playSound();


        // Without a network connection the click only shows a toast; the dialog and timer keep
        // running, so the driver can retry. With a network connection the timer is cancelled
        // first, so onFinish cannot delete a booking that is being accepted. acceptTask and
        // adminStatus are only queued, so dismiss and finish run before their responses;
        // Drawer_Activity is opened later from acceptTask's success listener.
        button_accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkUtil.haveNetworkConnection(CustomAlert.this)) {
                    try {
                        // Any exception from cancel is swallowed so the accept path continues
                        // regardless.
                        countDownTimer.cancel();
                    } catch (Exception e) {
                    }
                    Log.e("btn_accept", " click");
                    mp.stop();
                    acceptTask();
                    adminStatus();
                    b.dismiss();
                    finish();
                } else {
                    Toast.makeText(CustomAlert.this, "No internet connection", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Unlike Accept, this does not check the network. It stops the timer and sound and passes
        // user_id and booking_id to CancelRide, which are empty strings if the notify response has
        // not yet arrived.
        button_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    countDownTimer.cancel();
                } catch (Exception e) {
                }
                mp.stop();
                Intent intent = new Intent(CustomAlert.this, CancelRide.class);
                Bundle bundle = new Bundle();
                bundle.putString("user_id", user_id);
                bundle.putString("booking_id", booking_id);
                intent.putExtras(bundle);
                startActivity(intent);
                b.dismiss();
                finish();
            }
        });
        b.show();
    }

    /**
     * Needs mp to exist already; onCreate creates it just before calling this.
     */
    public void playSound() {
        mp.start();
    }

    /**
     * Takes a View so it can be bound as an onClick handler from a layout.
     */
    public void pauseSound(View view) {
        mp.pause();
    }

    /**
     * A released MediaPlayer cannot be started again, so a fresh player is created right after
     * release, leaving playSound usable.
     */
    public void stopSound(View view) {
        mp.stop();
        mp.release();
        mp = MediaPlayer.create(this, R.raw.sound);

    }


    /**
     * Sets max and secondary progress to endTime and primary to progressArg; for example, the 30th
     * tick with endTime 60 fills the primary bar halfway.
     */
    public void setProgress(int progressArg, int endTime) {
        progressBarView.setMax(endTime);
        progressBarView.setSecondaryProgress(endTime);
        progressBarView.setProgress(progressArg);
    }

    /**
     * Empty on purpose: swallowing back keeps the driver from leaving the request without Accept
     * or Cancel.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * Balances the acquire in onCreate; wake locks are reference-counted by default, so each
     * acquire needs exactly one release.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        screenlock.release();
    }

    /* background - Notify User Task
     */
    class NotifyUserTask extends AsyncTask<String, Void, String> {
        /**
         * Posts driver_id form-encoded to NotifyUserURL with the Apache client and builds the body
         * one byte at a time, each byte cast to a char. On any exception the exception text is
         * returned, so the JSON parse in onPostExecute fails and only logs.
         */
        @Override
        protected String doInBackground(String... params) {
            String res = "";
            try {
                HttpPost httppost = new HttpPost(ServerAddress.NotifyUserURL);
                ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
                postParameters.add(new BasicNameValuePair("driver_id", driver_id));
                httppost.setEntity(new UrlEncodedFormEntity(postParameters));
                HttpResponse response = new DefaultHttpClient().execute(httppost);

                HttpEntity entity = response.getEntity();
                InputStream iStream = entity.getContent();
                int b;
                while ((b = iStream.read()) != -1) {
                    res += (char) b;
                }
                iStream.close();
                return res;

            } catch (Exception e) {
                res = e.toString();
            }
            return res;

        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                Log.e("Res ", "NotifyUser - " + result);
                JSONObject jObject = new JSONObject(result);
                if (jObject.getString("result").equals("Successfull")) {
                    if (jObject.get("status").equals("request") || jObject.get("status").equals("null")) {
                        editor.putString("cancel_status", "request");
                        editor.commit();
                        booking_id = jObject.getString("id");
                        user_id = jObject.getString("user_id");
                        user_name = jObject.getString("User Name");
                        user_contact = jObject.getString("User Contact");
                        user_email = jObject.getString("User Email");
                        user_source_address = jObject.getString("Source_Address");
                        user_destination_address = jObject.getString("Destinstion_add");
                        booking_for = jObject.getString("booking_for");
                        user_source_lat = jObject.getString("source_lat");
                        user_source_lng = jObject.getString("source_lng");
                        justifiedTextView.setText(user_source_address);
                        textView_name.setText(user_name);
                        textView_contact.setText(user_contact);
                        justifiedTextView_desti.setText(user_destination_address);
                    }
                    // The cancel branch stores only the ids and contact it needs, then relies on
                    // cancel_status to avoid reacting to the same cancellation twice.
                    if (jObject.getString("status").equals("cancle")) {

                        booking_id = jObject.getString("id");
                        user_id = jObject.getString("user_id");
                        user_contact = jObject.getString("User Contact");
                        String cancel_booking = sharedPreferences.getString("cancel_status", "");
                        Log.e("Log ", "cancel_booking = " + cancel_booking);

                        // "cancel_done" is written below before the dialog opens, so a repeated
                        // cancel response never opens a second dialog.
                        if (!cancel_booking.equals("cancel_done")) {
                            try {
                                mp.stop();
                            } catch (Exception e) {
                            }
                            // Resets the stored ride so other screens reading "Report" see no
                            // active user and the booking as "end_ride".
                            editor.putString("cancel_status", "cancel_done");
                            editor.putString("cancel", "done");
                            editor.putString("user_name", "");
                            editor.putString("user_contact", "");
                            editor.putString("user_source_address", "");
                            editor.putString("user_destination_address", "");
                            editor.putString("booking", "end_ride");
                            editor.putString("btn_click", "");
                            editor.commit();
                            OpenCancelDialog();
                        }
                    }
                }


            } catch (JSONException e) {
                Log.e("Erroe..........", e.toString());
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    //    Notify user vollyTask
    private void notifyTask() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, ServerAddress.NotifyUserURL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("res ", "notify alert - " + response);
                        try {
                            JSONObject jObject = new JSONObject(response);
                            Log.e("result", response);
                            if (jObject.getString("result").equals("Successfull")) {
                                booking_id = jObject.getString("id");
                                user_id = jObject.getString("user_id");
                                user_name = jObject.getString("User Name");
                                user_contact = jObject.getString("User Contact");
                                user_email = jObject.getString("User Email");
                                user_source_address = jObject.getString("Source_Address");
                                user_destination_address = jObject.getString("Destinstion_add");
                                booking_for = jObject.getString("booking_for");
                                user_source_lat = jObject.getString("source_lat");
                                user_source_lng = jObject.getString("source_lng");
                                justifiedTextView.setText(user_source_address);
                                textView_name.setText(user_name);
                                textView_contact.setText(user_contact);
                                justifiedTextView_desti.setText(user_destination_address);
                                // For a status of the string "null", cancel_status is set to
                                // "request", which re-arms the once-only guard in the cancel
                                // branch for this booking.
                                if (jObject.get("status").equals("null")) {
                                    editor.putString("cancel_status", "request");
                                    editor.commit();
                                    booking_id = jObject.getString("id");
                                    user_id = jObject.getString("user_id");
                                    user_name = jObject.getString("User Name");
                                    user_contact = jObject.getString("User Contact");
                                    user_email = jObject.getString("User Email");
                                    user_source_address = jObject.getString("Source_Address");
                                    user_destination_address = jObject.getString("Destinstion_add");
                                    booking_for = jObject.getString("booking_for");
                                    user_source_lat = jObject.getString("source_lat");
                                    user_source_lng = jObject.getString("source_lng");
                                    justifiedTextView.setText(user_source_address);
                                    textView_name.setText(user_name);
                                    textView_contact.setText(user_contact);
                                    justifiedTextView_desti.setText(user_destination_address);
                                }
                                if (jObject.getString("status").equals("cancle")) {

                                    booking_id = jObject.getString("id");
                                    user_id = jObject.getString("user_id");
                                    user_contact = jObject.getString("User Contact");
                                    String cancel_booking = sharedPreferences.getString("cancel_status", "");
                                    Log.e("Log ", "cancel_booking = " + cancel_booking);
                                    // Guard against repeated cancellations: the preference
                                    // persists across instances, so only the first cancel seen
                                    // after a "request" mark opens the dialog.
                                    if (!cancel_booking.equals("cancel_done")) {
                                        try {
                                            mp.stop();
                                        } catch (Exception e) {
                                        }
                                        editor.putString("cancel_status", "cancel_done");
                                        editor.putString("cancel", "done");
                                        editor.putString("user_name", "");
                                        editor.putString("user_contact", "");
                                        editor.putString("user_source_address", "");
                                        editor.putString("user_destination_address", "");
                                        editor.putString("booking", "end_ride");
                                        editor.putString("btn_click", "");
                                        editor.commit();
                                        OpenCancelDialog();
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Cancelling the timer here keeps onFinish from later showing pd and posting a
                // delete after this activity has finished.
                Toast.makeText(CustomAlert.this, "The ride request could not be loaded", Toast.LENGTH_LONG).show();
                countDownTimer.cancel();
                mp.stop();
                Intent intent = new Intent(CustomAlert.this, Drawer_Activity.class);
                startActivity(intent);
                finish();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/json; charset=utf-8");
                params.put("driver_id", driver_id);
                Log.e("notificationparams", String.valueOf(params));
                return params;
            }
        };
        // The same lazy check appears before every add, so whichever request runs first creates
        // the shared queue.
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(getApplicationContext());
        requestQueue.add(stringRequest);

    }

    /**
     * Posts the accept with the booking ids taken from the notify response. Only a result of
     * exactly "successfully" persists the ride into "Report" (booking "accept" plus the user,
     * addresses, source coordinates and booking_id) and opens Drawer_Activity. Any other result or
     * a network error only shows a toast, and a JSON error is only printed.
     */
    private void acceptTask() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, ServerAddress.ConfirmNotificationURL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jObject = new JSONObject(response);
                            Log.e("response acceptTask- ", response);
                            if (jObject.getString("result").equals("successfully")) {
                                // All values go into one editor and are written by the single
                                // commit below, so readers of "Report" see the accepted ride in
                                // one step.
                                editor.putString("user_name", user_name);
                                editor.putString("user_id", user_id);
                                editor.putString("user_contact", user_contact);
                                editor.putString("user_email", user_email);
                                editor.putString("user_source_address", user_source_address);
                                editor.putString("user_destination_address", user_destination_address);
                                editor.putString("user_source_lat", user_source_lat);
                                editor.putString("user_source_lng", user_source_lng);
                                Log.e("user_source_address", user_source_address);
                                Log.e("user_destination_addres", user_destination_address);
                                editor.putString("booking", "accept");
                                editor.putString("booking_id", booking_id);
                                editor.commit();
                                Intent intent = new Intent(CustomAlert.this, Drawer_Activity.class);
                                startActivity(intent);
                                finish();

                            } else {
                                Toast.makeText(CustomAlert.this, "The ride could not be accepted", Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(CustomAlert.this, "The ride could not be accepted", Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/json; charset=utf-8");
                params.put("driver_id", driver_id);
                // user_id and booking_id are read when Volley builds the body, so they are
                // whatever the notify response last stored.
                params.put("driver_status", "accept");
                params.put("user_id", user_id);
                params.put("booking_id", booking_id);
                Log.e("acceptparams", String.valueOf(params));


                return params;
            }
        };
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(getApplicationContext());
        requestQueue.add(stringRequest);

    }

    /**
     * Posts ride_status "busy" for driver_id alongside acceptTask when Accept is pressed; the
     * response is parsed, errors are ignored, and neither callback changes any state.
     */
    private void adminStatus() {
        StringRequest jsonObjReq = new StringRequest(Request.Method.POST, ServerAddress.DriverAdminStatusURL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jObject = new JSONObject(response);

                            jObject.getString("result").equals("successfully update");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/json; charset=utf-8");
                params.put("driver_id", driver_id);

                params.put("ride_status", "busy");
                Log.e("mapparam", String.valueOf(params));
                return params;
            }

        };
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(getApplicationContext());
        requestQueue.add(jsonObjReq);
    }

    /**
     * Resets progress and replaces any earlier timer with a 60-second one that ticks every second.
     * Each tick advances the bar and writes the remaining time to tv_time. On finish it stops the
     * sound, shows pd and asks the server to delete the booking, whose callbacks then leave the
     * activity.
     */
    private void fn_countdown() {
        myProgress = 0;
        // countDownTimer is null on the first call, and cancel's exception is swallowed, so the
        // method works whether or not a timer already exists.
        try {
            countDownTimer.cancel();
        } catch (Exception e) {
        }
        progress = 1;
        endTime = 60;  // 1 min

        // 60 × 1000 = 60000 ms total with a 1000 ms interval, so the timer delivers roughly one
        // onTick per second before onFinish.
        countDownTimer = new CountDownTimer(endTime * 1000, 1000) {
            public void onFinish() {
                // Time is up: drop the booking request
                mp.stop();
                // The last progress value is applied before pd appears, and the delete request
                // then decides where the driver goes.
                setProgress(progress, endTime);
                pd.show();
                deleteBookingsURLTask();

            }

            // progress starts at 1, so the first tick shows one step of 60 and each later tick
            // adds one.
            public void onTick(long millisUntilFinished) {
                setProgress(progress, endTime);
                // millisUntilFinished    The amount of time until finished.
                progress++;

                // Remaining time splits into h:m:s; for example, 45300 ms gives hours 0, minutes 0
                // and seconds 45.
                int seconds = (int) (millisUntilFinished / 1000) % 60;
                int minutes = (int) ((millisUntilFinished / (1000 * 60)) % 60);
                int hours = (int) ((millisUntilFinished / (1000 * 60 * 60)) % 24);

                String time = hours + ":" + minutes + ":" + seconds;
                // When all three parts are 0, the fixed text "00:00:00" is shown instead of the
                // padded form.
                if (time.equals("0:0:0")) {

                    tv_time.setText("00:00:00");

                } else {
                    // Each branch adds a leading "0" to every single-digit part: 45300 ms matches
                    // the hours-and-minutes branch and shows "00:00:45", while 5000 ms matches the
                    // first branch and shows "00:00:05".
                    if (String.valueOf(hours).length() == 1 && String.valueOf(minutes).length() == 1 && String.valueOf(seconds).length() == 1) {
                        tv_time.setText("0" + hours + ":0" + minutes + ":0" + seconds);

                    } else if (String.valueOf(hours).length() == 1 && String.valueOf(minutes).length() == 1) {
                        tv_time.setText("0" + hours + ":0" + minutes + ":" + seconds);

                    } else if (String.valueOf(hours).length() == 1 && String.valueOf(seconds).length() == 1) {
                        tv_time.setText("0" + hours + ":" + minutes + ":0" + seconds);

                    } else if (String.valueOf(minutes).length() == 1 && String.valueOf(seconds).length() == 1) {
                        tv_time.setText(hours + ":0" + minutes + ":0" + seconds);

                    } else if (String.valueOf(hours).length() == 1) {
                        tv_time.setText("0" + hours + ":" + minutes + ":" + seconds);

                    } else if (String.valueOf(minutes).length() == 1) {
                        tv_time.setText(hours + ":0" + minutes + ":" + seconds);

                    } else if (String.valueOf(seconds).length() == 1) {
                        tv_time.setText(hours + ":" + minutes + ":0" + seconds);

                    } else {
                        tv_time.setText(hours + ":" + minutes + ":" + seconds);
                    }

                }

            }
        };
        countDownTimer.start();
    }

    // Called when the countdown runs out
    private void deleteBookingsURLTask() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, ServerAddress.deleteBookingsURL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            pd.dismiss();
                            JSONObject jObject = new JSONObject(response);
                            Log.e("response ", "deleteBookings" + response);
                            // Both branches do the same thing, so the server's result string is
                            // only logged and never changes where the driver lands.
                            if (jObject.getString("result").equals("successfully deleted")) {
                                Intent intent = new Intent(CustomAlert.this, Drawer_Activity.class);
                                startActivity(intent);
                                finish();
                            } else {
                                Intent intent = new Intent(CustomAlert.this, Drawer_Activity.class);
                                startActivity(intent);
                                finish();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Intent intent = new Intent(CustomAlert.this, Drawer_Activity.class);
                            startActivity(intent);
                            finish();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pd.dismiss();
                Intent intent = new Intent(CustomAlert.this, Drawer_Activity.class);
                startActivity(intent);
                finish();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/json; charset=utf-8");
                params.put("booking_id", booking_id);
                Log.e("params", "deleteBookings" + params);
                return params;
            }
        };
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(getApplicationContext());
        requestQueue.add(stringRequest);
    }

    // ON cancel Dialog
    void OpenCancelDialog() {
        final AlertDialog alert = new AlertDialog.Builder(this).create();
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.dialog_cancel_alert, null);
        alert.setCancelable(false);
        TextView ok_txt = (TextView) v.findViewById(R.id.txt_cancel_alert);
        ok_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alert.dismiss();
                // Cancelling here keeps onFinish from posting a delete for a booking that the
                // server has already cancelled.
                countDownTimer.cancel();
                Intent intent = new Intent(CustomAlert.this, Drawer_Activity.class);
                startActivity(intent);
                finish();
            }
        });
        // Showing can throw when the activity's window is no longer usable, so the exception is
        // logged instead of crashing the response callback.
        try {
            alert.setView(v);
            alert.show();
            alert.setCanceledOnTouchOutside(false);
        } catch (Exception e) {
            Log.e("Log ", "cancelStatus- " + e.toString());
        }
    }
}
