/*
 * Shows the finished ride's fare, distance, time, date and addresses, all read from the Report
 * shared preferences, in a dialog that only the Collect Money button can close. Reading happens
 * first; the dialog is then shown, the per-trip user entries are cleared and booking is set to
 * end_ride, so the values on screen come from before that reset. The button and onDestroy both
 * blank the source and destination addresses again, and the button then leaves for
 * Drawer_Activity. summeryTask posts the same loaded values to the trip-history action and, on a
 * parseable reply, clears the addresses and opens Drawer_Activity.
 */
package com.ixlavel.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.ixlavel.R;
import com.uncopt.android.widget.text.justify.JustifiedTextView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Ride_Summery extends AppCompatActivity
{
    FragmentManager fragmentManager;
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;
    TextView textView_total_earning,textView_service_charge,textView_base_fare,textView_date,textView_distance,textView_total_time,textView_total_amount;
    Button button_collect_money;
    /**
     * Text copies of the trip values saved under Report. Each defaults to an empty string when its
     * key is absent, so the views then show nothing.
     */
    String timer="",total_time_amount="",base_fare="",total_fare="",dist="",currentTime="";
    String source_address="",destination_address="";
    JustifiedTextView justifiedTextView_source,justifiedTextView_destination;
    String driver_email="",user_email="";
    String  current_date = "",date_time="", ServiceCharge = "";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The summary is shown as a non-cancelable dialog
        AlertDialog.Builder builder=new AlertDialog.Builder(this);
        LayoutInflater inflater=getLayoutInflater();
        // The layout is inflated with no parent and handed to the dialog. The activity itself
        // never calls setContentView, so the dialog is its only visible content.
        View dialog_view=inflater.inflate(R.layout.activity_ride__summery,null);
        builder.setView(dialog_view);
       fragmentManager = getSupportFragmentManager();

        final AlertDialog alertDialog=builder.create();
        // With cancel turned off, touching outside or pressing back does not close the dialog,
        // which leaves the button as the way out.
        alertDialog.setCancelable(false);
        sharedPreferences=getSharedPreferences("Report",MODE_PRIVATE);
        // The editor is kept in a field so the button listener can later write and commit through
        // the same instance.
        editor=sharedPreferences.edit();

        timer=sharedPreferences.getString("travel_time","");
        total_time_amount=sharedPreferences.getString("total_time_amount","");
        base_fare=sharedPreferences.getString("base_fare","");
        total_fare=sharedPreferences.getString("total_fare","");
        dist=sharedPreferences.getString("total_distance","");
        currentTime=sharedPreferences.getString("current_time","");
        source_address=sharedPreferences.getString("user_source_address","");
        destination_address=sharedPreferences.getString("user_destination_address","");
        driver_email=sharedPreferences.getString("driver_email","");
        user_email=sharedPreferences.getString("user_email","");
        current_date = sharedPreferences.getString("current_date", "");
        date_time = sharedPreferences.getString("date_time", "");
        // ServiceCharge is filled from the time_fare_amount key, not from a key of its own name.
        ServiceCharge = sharedPreferences.getString("time_fare_amount", "");

        Log.e("rrtimer",timer);
        Log.e("rrtotal_time_amount",total_time_amount);
        Log.e("rrbase_fare",base_fare);
        Log.e("rrtotal_fare",total_fare);
        Log.e("rrdist",dist);
        Log.e("rrcurrentTime",currentTime);
        Log.e("rrsource_address",source_address);
        Log.e("rrdestination_address",destination_address);
        Log.e("rrdriver_email",driver_email);
        Log.e("rruser_email",user_email);
        textView_total_earning=(TextView)dialog_view.findViewById(R.id.total_money);
        textView_base_fare=(TextView)dialog_view.findViewById(R.id.base_fare);
        textView_service_charge = (TextView)dialog_view.findViewById(R.id.service_charge);
        textView_date = (TextView)dialog_view.findViewById(R.id.tripe_date);
        textView_distance=(TextView)dialog_view.findViewById(R.id.distance);
        textView_total_time=(TextView)dialog_view.findViewById(R.id.travel_time);
        textView_total_amount=(TextView)dialog_view.findViewById(R.id.total_fare);
        justifiedTextView_source=(JustifiedTextView)dialog_view.findViewById(R.id.dialoge_source);
        justifiedTextView_destination=(JustifiedTextView)dialog_view.findViewById(R.id.dialoge_destinaton);
        button_collect_money=(Button)dialog_view.findViewById(R.id.button_collect);

        // The same total_fare string fills both the earning view and the total-amount view.
        textView_total_earning.setText(total_fare);
        textView_total_amount.setText(total_fare);
        textView_distance.setText(dist);
        textView_total_time.setText(timer);
        textView_date.setText(date_time);
        textView_base_fare.setText(base_fare);
        textView_service_charge.setText(ServiceCharge);
        justifiedTextView_source.setText(source_address);
        justifiedTextView_destination.setText(destination_address);

        button_collect_money.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // The addresses are blanked and committed before Drawer_Activity starts, so the
                // next screen reads the cleared values.
                editor.putString("user_source_address","");
                editor.putString("user_destination_address","");
                editor.commit();
                Intent intent=new Intent(Ride_Summery.this,Drawer_Activity.class);
                startActivity(intent);
                finish();
                // The dialog is dismissed explicitly because it belongs to the window of the
                // activity being finished.
                alertDialog.dismiss();
            }
        });

        alertDialog.show();

        // This reset runs right after show(), once the values above are already on screen. It
        // clears the rider's name, contact, addresses and btn_click, and marks booking as
        // end_ride. The fare, distance and time keys are not touched here.
        editor.putString("user_name","");
        editor.putString("user_contact","");
        editor.putString("user_source_address","");
        editor.putString("user_destination_address", "");
        editor.putString("btn_click","");
        editor.putString("booking","end_ride");
        editor.commit();

    }

    @Override
    public void onBackPressed() {
        // Without a call to super, the back key never finishes this activity; it only shows a hint
        // pointing to the button.
        Toast.makeText(this, "Please click Collect Money", Toast.LENGTH_SHORT).show();
    }

    /**
     * Sends the values loaded in onCreate to the trip-history action, so its data is filled only
     * after onCreate has run. date carries current_date and time carries currentTime.
     */
    private void summeryTask()
    {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://driver-api.example/Admin/process.php?action=insert_trip_history",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response)
                    {
                        try {
                            // The reply is parsed but never inspected. Any valid JSON object leads
                            // to clearing the addresses and opening Drawer_Activity, while a
                            // non-JSON reply only prints a stack trace.
                            JSONObject jsonObject = new JSONObject(response);

                            SharedPreferences sharedPreferences=getSharedPreferences("Report",MODE_PRIVATE);
                            SharedPreferences.Editor editor=sharedPreferences.edit();

                            editor.putString("user_source_address","");
                            editor.putString("user_destination_address","");
                            editor.commit();

                            Intent intent=new Intent(Ride_Summery.this,Drawer_Activity.class);
                            startActivity(intent);
                            finish();

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        })
        {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/json; charset=utf-8");
                params.put("driver_email", driver_email);
                params.put("user_email", user_email);
                params.put("fare_amount", base_fare);
                params.put("total_amount", total_fare);
                params.put("distance", dist);
                params.put("date", current_date);
                params.put("time", currentTime);
                params.put("total_travel_time",timer);

                Log.e("mapparamm ","InsertTripHis- "+params);
                return params;
            }
        };
        // Volley delivers the reply to the listener on the main thread, which is why that listener
        // can start an activity directly.
        Volley.newRequestQueue(getApplicationContext()).add(stringRequest);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        SharedPreferences sharedPreferences=getSharedPreferences("Report",MODE_PRIVATE);
        SharedPreferences.Editor editor=sharedPreferences.edit();

        // Clearing the addresses here as well covers exits from the activity other than the button
        // path.
        editor.putString("user_source_address","");
        editor.putString("user_destination_address","");
        editor.commit();

    }
}
