/*
 * Checks the two fields, then POSTs them with Volley to the driver login address. A "successfully"
 * result saves the returned profile in the "Report" preferences and moves to the drawer; any other
 * result is shown as a toast. email and password are copied into fields before the request because
 * getParams reads them only when Volley builds the body. The progress dialog shown on the tap is
 * dismissed on both answer paths.
 */
package com.ixlavel.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.ixlavel.R;
import com.ixlavel.Util.NetworkUtil;
import com.ixlavel.WebServer.ServerAddress;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Logs a registered driver in with the contact or email and the password, stores the driver's
 * details in the "Report" preferences and opens Drawer_Activity.
 */
public class LoginActivity extends AppCompatActivity {

    EditText etxt_email, etxt_password;
    Button btn_login;
    TextView txt_register;
    ProgressDialog pd;
    /**
     * sp and editor are opened once in onCreate and reused by every login answer.
     */
    SharedPreferences sp;
    SharedPreferences.Editor editor;
    String email = "", password = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        setTitle("Login");

        etxt_email = (EditText) findViewById(R.id.login_email);
        etxt_password = (EditText) findViewById(R.id.login_password);
        btn_login = (Button) findViewById(R.id.btn_login);
        txt_register = (TextView) findViewById(R.id.txt_register);

        sp = getSharedPreferences("Report", MODE_PRIVATE);
        editor = sp.edit();

        pd = new ProgressDialog(this);
        pd.setMessage("Please wait...");
        pd.setCancelable(false);

        btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in order, so only the first empty field gets an error and focus;
                // no request is sent until both fields are filled and a network is present.
                if (etxt_email.getText().toString().length() == 0) {
                    etxt_email.setError("Please enter your mobile number or email");
                    etxt_email.requestFocus();
                } else if (etxt_password.getText().toString().length() == 0) {
                    etxt_password.setError("Please enter password");
                    etxt_password.requestFocus();
                } else if (NetworkUtil.haveNetworkConnection(LoginActivity.this)) {
                    email = etxt_email.getText().toString();
                    password = etxt_password.getText().toString();
                    // The dialog can't be cancelled, so the screen stays blocked until one of the
                    // listeners dismisses it.
                    pd.show();
                    loginTask();
                } else {
                    Toast.makeText(LoginActivity.this, "No internet connection", Toast.LENGTH_SHORT).show();
                }
            }
        });

        txt_register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this, Registration_page.class));
            }
        });
    }

    private void loginTask() {
        StringRequest request = new StringRequest(Request.Method.POST, ServerAddress.DriverLoginURL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                pd.dismiss();
                Log.e("Response", " driver_login - " + response);
                try {
                    JSONObject obj = new JSONObject(response);
                    // equals is exact and case sensitive, so any other spelling of the result is
                    // shown as an error toast.
                    if (obj.getString("result").equals("successfully")) {
                        // getString throws for any missing key, which skips the commit and the
                        // navigation and lands in the catch below; keys are read exactly as
                        // spelled here, capitals included.
                        editor.putString("driver_id", obj.getString("id"));
                        editor.putString("driver_name", obj.getString("name"));
                        editor.putString("driver_email", obj.getString("email"));
                        editor.putString("driver_contact", obj.getString("contact"));
                        editor.putString("driver_image", obj.getString("Image"));
                        editor.putString("driver_address", obj.getString("Address"));
                        editor.putString("driver_city", obj.getString("city"));
                        editor.putString("driver_dob", obj.getString("Dob"));
                        editor.putString("driver_vehicle_no", obj.getString("vehicle_no"));
                        editor.putString("driver_vehicle_type", obj.getString("vehicle_type"));
                        // The password stored is the one typed, not a server value.
                        editor.putString("driver_password", password);
                        // commit writes synchronously, so the details are stored before
                        // Drawer_Activity starts.
                        editor.commit();

                        startActivity(new Intent(LoginActivity.this, Drawer_Activity.class));
                        // finish drops the login screen, so back from the drawer doesn't return to
                        // it.
                        finish();
                    } else {
                        Toast.makeText(LoginActivity.this, obj.getString("result"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // A malformed answer is only logged; the dialog is already dismissed, so the
                    // user may tap again.
                    Log.e("JSONException - ", e.toString());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pd.dismiss();
                // Network and server errors are only logged, with no message shown.
                Log.e("VolleyError - ", String.valueOf(error));
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Sent as the form fields email and password; the email field may hold a mobile
                // number too, as its error text asks for either.
                Map<String, String> map = new HashMap<>();
                map.put("email", email);
                map.put("password", password);
                return map;
            }
        };
        // Each login creates a new request queue.
        Volley.newRequestQueue(LoginActivity.this).add(request);
    }
}
