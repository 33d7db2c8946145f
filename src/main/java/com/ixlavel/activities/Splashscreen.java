/*
 * Acts as the launch gate: after a 3000 ms delay it checks whether GPSTracker can supply a
 * location, then routes to Drawer_Activity when a driver id is stored in the "Report" preferences
 * and the network is up, to LoginActivity when no id is stored, or to a blocking dialog when the
 * network or GPS is off. onCreate must run first, because it opens the preferences and editor that
 * every later step reads or writes. FetchDriverDetailMethod posts the stored driver_id, copies the
 * returned profile into the same preferences, and then opens Drawer_Activity.
 */
package com.ixlavel.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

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
import com.ixlavel.helper.GPSTracker;
import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Splashscreen extends Activity {

/**
 * Both are set in onCreate; the editor writes into the same "Report" file that onCreate reads
 * driver_id from.
 */
SharedPreferences sp;
SharedPreferences.Editor editor;
/**
 * The empty-string defaults let driver_id.equals("") run safely before anything is loaded;
 * username has no initializer and stays null.
 */
String driver_id="",driver_name="",driver_contact="",driver_image="",address="",city="",Dob="",
        username,vehicle_no="",vehicle_type="",pin_code="",driver_email="",email="";
Thread splashTread;

ProgressDialog pd;

/**
 * Built in onCreate and queried once, when the delayed runnable fires; latitude and longitude keep
 * the coordinates read at that moment.
 */
GPSTracker gps;
    double latitude,longitude;
String refreshedToken;





    /**
     * Posts driver_id as a form field on a fresh request queue. Only a "successfully" result
     * stores the profile and navigates; any other result leaves this screen showing, and a missing
     * key throws JSONException, which is only logged.
     */
    public void FetchDriverDetailMethod(){


        StringRequest request=new StringRequest(Request.Method.POST, ServerAddress.FetchDriverDetailURL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                Log.e("Response"," Fetch User Detail- "+response);
                try {
                    JSONObject obj=new JSONObject(response);

                    // getString throws when "result" is absent, so a malformed reply lands in the
                    // catch below rather than in the else case.
                    if (obj.getString("result").equals("successfully")){

                        driver_id=obj.getString("id");
                        driver_name=obj.getString("name");
                        email=obj.getString("email");
                        driver_contact=obj.getString("contact");
                        driver_image=obj.getString("Image");
                        address=obj.getString("Address");
                        city=obj.getString("city");
                        Dob=obj.getString("Dob");
                        vehicle_no=obj.getString("vehicle_no");
                        vehicle_type=obj.getString("vehicle_type");
                        pin_code=obj.getString("pin_code");

                        Log.e("Updated","Name- "+driver_name);
                        Log.e("Updated","Email- "+email);
                        Log.e("Updated","Mobile- "+driver_contact);
                        Log.e("Updated","Image- "+driver_image);
                        // The keys differ from the JSON names (for example "email" becomes
                        // "driver_email"), so readers of these preferences must use the stored
                        // keys.
                        editor.putString("driver_id",driver_id);
                        editor.putString("driver_name",driver_name);
                        editor.putString("driver_email",email);
                        editor.putString("driver_contact",driver_contact);
                        editor.putString("driver_image",driver_image);
                        editor.putString("driver_address",address);
                        editor.putString("driver_city",city);
                        editor.putString("driver_dob",Dob);
                        editor.putString("driver_vehicle_no",vehicle_no);
                        editor.putString("driver_vehicle_type",vehicle_type);
                        // commit writes synchronously, so the values are on disk before
                        // Drawer_Activity starts and reads them.
                        editor.commit();


                        startActivity(new Intent(getApplicationContext(),Drawer_Activity.class));
                        finish();

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e("JSONException - ",e.toString());
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                Log.e("VolleyError - ",String.valueOf(error));
            }
        })
        {
            // Volley calls this when it builds the body, so driver_id is read at send time, not
            // when the request object is created.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String,String> map=new HashMap<>();
                map.put("Content-Type","application/json; charset=utf-8");
                map.put("driver_id",driver_id);
                Log.e("params "," driver detail - "+map);
                return map;
            }
        };
        RequestQueue queue= Volley.newRequestQueue(Splashscreen.this);
        queue.add(request);



    }


    /**
     * finish() ends this activity, and moveTaskToBack then sends the whole task to the background.
     */
    public void closeApplication(){

        finish();
        moveTaskToBack(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Crash reporting is registered before the layout and dialogs are set up, so failures
        // later in onCreate are reported.
        Fabric.with(this, new Crashlytics());

        setContentView(R.layout.activity_splash);

        sp=getSharedPreferences("Report",MODE_PRIVATE);
        editor=sp.edit();

        // An empty string here means no driver has signed in; the delayed check uses it to choose
        // LoginActivity.
        driver_id=sp.getString("driver_id","");
        driver_email=sp.getString("driver_email","");

        Log.e("driver_email",driver_email);

        pd=new ProgressDialog(this);
        pd.setMessage("Please wait...");
        pd.setCancelable(false);

        gps=new GPSTracker(Splashscreen.this);

        // Handler() created here binds to the main looper, so the runnable can touch the UI and
        // start activities after the 3000 ms splash.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                // The checks run in a fixed order: GPS first, then the stored driver id, then
                // network. A logged-in driver with GPS off therefore sees the GPS dialog, not the
                // network one.
                if (gps.canGetLocation()){

                    Log.e("Location - ","GPS is enabled");
                    latitude=gps.getLatitude();
                    longitude=gps.getLongitude();

                    Log.e("Latitude", String.valueOf(latitude));
                    Log.e("Longitude", String.valueOf(longitude));


                    if (!driver_id.equals("")){

                        if (NetworkUtil.haveNetworkConnection(Splashscreen.this)){

                            startActivity(new Intent(getApplicationContext(),Drawer_Activity.class));
                            finish();


                        }else {

                            // The dialog is not cancelable, so REFRESH is the only way out of it.
                            AlertDialog.Builder alertDialog=new AlertDialog.Builder(Splashscreen.this,R.style.MyCustomAlertDialogStyle);
                            alertDialog.setTitle("");
                            alertDialog.setCancelable(false);
                            alertDialog.setMessage("No Internet Connection");
                            alertDialog.setPositiveButton("REFRESH", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    // If the connection is back, Drawer_Activity opens after a
                                    // further 1000 ms; otherwise the activity relaunches itself,
                                    // which repeats the full 3000 ms wait and all of the checks.
                                    if (NetworkUtil.haveNetworkConnection(Splashscreen.this)){

                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {

                                                startActivity(new Intent(getApplicationContext(),Drawer_Activity.class));
                                                finish();

                                            }
                                        },1000);


                                    }else {

                                        // restart the splash screen to check the connection again
                                        startActivity(new Intent(getApplicationContext(),Splashscreen.class));
                                        finish();
                                    }

                                }
                            });

                            alertDialog.show();

                        }

                    }else {
                        startActivity(new Intent(getApplicationContext(),LoginActivity.class));
                        finish();
                    }



                }
                else {

                    AlertDialog.Builder alertDialog=new AlertDialog.Builder(Splashscreen.this,R.style.MyCustomAlertDialogStyle);
                    alertDialog.setTitle("GPS is settings");
                    alertDialog.setCancelable(false);
                    alertDialog.setMessage("GPS is not enabled. Do you want to go to settings menu?");
                    alertDialog.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Finishing after launching settings means this instance is not
                            // resumed on return; the checks run again only when Splashscreen is
                            // created anew.
                            Intent intent=new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            startActivity(intent);
                            finish();

                        }
                    });
                    alertDialog.show();


                }

            }
        },3000);


    }

}
