/*
 * An activity that sends an emergency help message for the stored driver. Both the emergency
 * layout and the cancel button queue a POST carrying driver_id and the text of ride_status. The
 * button path first checks connectivity through NetworkUtil and shows a progress dialog, while the
 * layout path sends straight away. A reply whose result is "Sucessfully" opens Drawer_Activity and
 * finishes this activity. A network error shows a toast, and in both cases any dialog held in
 * progressDialog is dismissed.
 */
package com.ixlavel.fragments;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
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
import com.ixlavel.activities.Drawer_Activity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Help_fragment extends AppCompatActivity {

    Button button_emergency,textView_cancel;
    EditText editText_status;
    LinearLayout linearLayout_emergency;

    String driver_id = "",driver_email;

    FragmentManager fragmentManager;

    ProgressDialog progressDialog;
    RequestQueue requestQueue;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_help_fragment);
        this.setTitle("HELP");

        // driver_id comes from the shared "Report" preferences; if it is absent, an empty id is
        // sent.
        SharedPreferences mSharedPreferences = getSharedPreferences("Report", MODE_PRIVATE);
        driver_email = mSharedPreferences.getString("driver_email", "");
        driver_id = mSharedPreferences.getString("driver_id", "");


        linearLayout_emergency = (LinearLayout) findViewById(R.id.emergency);
        editText_status = (EditText) findViewById(R.id.ride_status);
        button_emergency = (Button) findViewById(R.id.cancel);
        // Built from the application context and stopped in onDestroy.
        requestQueue = Volley.newRequestQueue(getApplicationContext());

        linearLayout_emergency.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                emergencyTask();
            }
        });

        button_emergency.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkUtil.haveNetworkConnection(Help_fragment.this)) {
                    // Each tap makes a new dialog and stores it in progressDialog, and each reply
                    // dismisses whatever dialog the field holds at that moment. The dialog is
                    // cancelable, so back closes it while the request keeps running.
                    progressDialog = new ProgressDialog(Help_fragment.this);
                    progressDialog.setMessage(" wait for a moment...");
                    progressDialog.setCancelable(true);
                    progressDialog.show();

                    emergencyTask();
                } else {
                    Toast.makeText(Help_fragment.this, "No internet connection", Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    /**
     * Dismisses a dialog that is still showing before the activity is destroyed, so its window
     * does not outlive the activity, then stops the queue after super.onDestroy.
     */
    @Override
    protected void onDestroy() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        super.onDestroy();
        requestQueue.stop();
    }

    private void emergencyTask() {

        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                "https://driver-api.example/Admin/process.php?action=emergency_help",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {

                            // the emergency layout sends without showing a dialog first
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                            JSONObject jsonObject = new JSONObject(response);
                            Log.e("response",response);
                            String sucess_response = jsonObject.getString("result");
                            // Only the exact text "Sucessfully" counts as sent. Any other result
                            // keeps the user on this screen with the dialog already closed.
                            if (sucess_response.equals("Sucessfully")) {
                                Intent intent = new Intent(Help_fragment.this, Drawer_Activity.class);
                                startActivity(intent);
                                finish();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                Toast.makeText(Help_fragment.this, "Emergency not sent, try again", Toast.LENGTH_SHORT).show();
            }
        }) {
            // Reads ride_status when Volley builds the body, not when the user taps, so the text
            // present at send time is what goes out; an empty field sends an empty message.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                String message = editText_status.getText().toString();
                Map<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/json; charset=utf-8");
                params.put("driver_id", driver_id);
                params.put("message", message);
                Log.e("mapparam", String.valueOf(params));

                return params;
            }
        };
        try {
            requestQueue.add(stringRequest);
        } catch (Exception e) {
        }
    }

}
