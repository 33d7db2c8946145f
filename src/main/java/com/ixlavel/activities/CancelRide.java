/*
 * Shows a dialog, which cannot be cancelled, where the driver picks a cancellation reason and
 * confirms it. Confirming posts the cancellation to the server, clears the stored ride details and
 * opens Drawer_Activity. onCreate reads driver_id from the "Report" preferences and booking_id and
 * user_id from the intent extras. It also wires the four reason buttons to set status and the done
 * button to call cancelTask after a connectivity check. cancelTask builds a Volley POST form from
 * those fields. Any server reply moves on to Drawer_Activity and finishes this activity, while a
 * network error keeps the dialog open for another try.
 */
package com.ixlavel.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CancelRide extends AppCompatActivity {

    FragmentManager fragmentManager;
    LinearLayout linearLayout;

    RadioButton radio_one,radio_two,radioButton_three,radioButton_four;
    RadioGroup radioGroup;
    EditText editText;
    ProgressDialog pd;
    Button button_done;
    /**
     * Holds the label of the last tapped reason button; it starts empty, so pressing done without
     * picking a reason sends an empty message.
     */
    String status = "";

    String regId;
    String driver_id;
    String user_id = "", booking_id = "";
    SharedPreferences.Editor editor;
    SharedPreferences sp;
    Intent intent;
    Bundle bd;
    String user_name, user_email = "", message;
    String driver_email;
    String user_source_address, user_destination_address;
    /**
     * Static, so the queue created on the first cancelTask call is reused by later instances of
     * this activity.
     */
    static RequestQueue rQueue;

    /**
     * Expects pd to be showing already; both the response and error listeners dismiss it.
     */
    private void cancelTask() {
        StringRequest request = new StringRequest(Request.Method.POST, ServerAddress.CancleReqNotificationURL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                Intent intent;

                pd.dismiss();

                try {
                    Log.e("result", " CancleReq - "+response);

                    // Parsed only to check that the reply is valid JSON
                    new JSONObject(response);

                    // Resets the rider fields and marks the booking as "end_ride"; commit writes
                    // synchronously, so Drawer_Activity reads the cleared values when it starts.
                    editor.putString("user_name","");
                    editor.putString("user_contact", "");

                    editor.putString("user_source_address",  "");
                    editor.putString("user_destination_address",  "");
                    editor.putString("booking", "end_ride");
                    editor.putString("btn_click", "");
                    editor.commit();

                    intent = new Intent(CancelRide.this, Drawer_Activity.class);
                    startActivity(intent);
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();

                    intent = new Intent(CancelRide.this, Drawer_Activity.class);
                    startActivity(intent);
                    finish();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The spinner is closed and the driver told, so the dialog stays open and the driver
                // can tap the button again.
                pd.dismiss();
                Toast.makeText(CancelRide.this, "try again", Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected
            Map<String, String> getParams() throws AuthFailureError {

                // Volley calls getParams when it builds the body, so status holds whichever reason
                // was tapped last, e.g. the second button's label if the driver tapped it just
                // before done.
                Map<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/json; charset=utf-8");
                params.put("driver_id", driver_id);
                params.put("driver_status", "cancel");
                params.put("user_id", user_id);
                params.put("message", status);
                params.put("booking_id", booking_id);

                Log.e("cancleparams",String.valueOf(params));

                return params;
            }
        };
        // Uses the application context so the long-lived static queue holds no reference to this
        // activity.
        if (rQueue == null) rQueue = Volley.newRequestQueue(getApplicationContext());
        rQueue.add(request);
    }

    /**
     * Left empty so the back key does nothing while the cancellation dialog is up.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AlertDialog.Builder dialog = new AlertDialog.Builder(CancelRide.this);
        LayoutInflater inflater = getLayoutInflater();
        // The activity sets no content view of its own; this inflated layout, shown as the dialog,
        // is the whole visible screen.
        View dialogView = inflater.inflate(R.layout.activity_cancel_ride, null);
        dialog.setView(dialogView);

        fragmentManager = getSupportFragmentManager();
        AlertDialog alertDialog = dialog.create();

        radioGroup = (RadioGroup) dialogView.findViewById(R.id.radiogroup);
        radio_one = (RadioButton) dialogView.findViewById(R.id.radio1);
        radio_two = (RadioButton) dialogView.findViewById(R.id.radio2);
        radioButton_three = (RadioButton) dialogView.findViewById(R.id.radio3);
        radioButton_four = (RadioButton) dialogView.findViewById(R.id.radio4);

        button_done = (Button) dialogView.findViewById(R.id.button2);
        sp = getSharedPreferences("Report", MODE_PRIVATE);
        editor = sp.edit();

        // Falls back to an empty string when no driver_id has been stored.
        driver_id = sp.getString("driver_id", "");
        pd = new ProgressDialog(this);
        pd.setMessage("Please wait...");
        pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // Not cancellable, so the spinner stays up until a listener in cancelTask dismisses it.
        pd.setCancelable(false);

        intent = getIntent();
        bd = intent.getExtras();

        // With no extras, booking_id and user_id keep their initial empty strings.
        if (bd != null) {

            // Unlike user_id, this read has no default, so a bundle without booking_id sets the
            // field to null.
            booking_id = bd.getString("booking_id");

            user_id = bd.getString("user_id", "");
        }

        // Each of the four listeners copies its own label into status and sets every button's
        // checked state explicitly, so just the tapped one is shown checked.
        radio_one.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                status = radio_one.getText().toString();

                radio_one.setChecked(true);
                radio_two.setChecked(false);
                radioButton_three.setChecked(false);
                radioButton_four.setChecked(false);
            }
        });

        radio_two.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                status = radio_two.getText().toString();

                radio_one.setChecked(false);
                radio_two.setChecked(true);
                radioButton_three.setChecked(false);
                radioButton_four.setChecked(false);
            }
        });

        radioButton_three.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                status = radioButton_three.getText().toString();

                radio_one.setChecked(false);
                radio_two.setChecked(false);
                radioButton_three.setChecked(true);
                radioButton_four.setChecked(false);
            }
        });

        radioButton_four.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                status = radioButton_four.getText().toString();

                radio_one.setChecked(false);
                radio_two.setChecked(false);
                radioButton_three.setChecked(false);
                radioButton_four.setChecked(true);
            }
        });


        button_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Offline, only a toast is shown; no spinner appears and no request is queued.
                if (NetworkUtil.haveNetworkConnection(CancelRide.this)) {

                    pd.show();

                    cancelTask();
                } else {
                    Toast.makeText(CancelRide.this,"No internet connection", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Tapping outside and the back key cannot close the dialog, so it stays until cancelTask
        // finishes the activity.
        alertDialog.setCancelable(false);
        alertDialog.show();
        alertDialog.setCanceledOnTouchOutside(false);
    }
}
