/*
 * Drives a taxi driver's map screen. It shows the driver's live position, takes one booking
 * through the navigate, arrive, start and end stages, prices the finished ride and keeps the
 * server told of location and ride status. The stage is kept in the SharedPreferences file Report
 * under btn_click, so onCreateView, onMapReady and onStart rebuild the same buttons and markers
 * after a restart. A five-second Timer posts to the main thread, and each tick asks the server
 * whether the driver was logged out; if not, it uploads coordinates. Ending a ride chains three
 * Volley POSTs (ride status, trip history, user notification) before opening Ride_Summery, and a
 * server-side logout chains two more before returning to LoginActivity.
 */
package com.ixlavel.fragments;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.ixlavel.LocationService;
import com.ixlavel.MapsDistanceCalculateLibrary.POJO.Example;
import com.ixlavel.MapsDistanceCalculateLibrary.RetrofitMaps;
import com.ixlavel.R;
import com.ixlavel.Util.NetworkUtil;
import com.ixlavel.WebServer.ServerAddress;
import com.ixlavel.activities.CancelAcceptedRide;
import com.ixlavel.activities.LoginActivity;
import com.ixlavel.activities.Ride_Summery;
import com.ixlavel.helper.DirectionsJSONParser;
import com.ixlavel.helper.GPSTracker;
import com.ixlavel.helper.OnBackPressedListener;
import com.ixlavel.service.TimeService;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.vision.barcode.Barcode;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Call;
import retrofit.Callback;
import retrofit.GsonConverterFactory;
import retrofit.Retrofit;

public class MapActivity
        extends Fragment
        implements OnMapReadyCallback,
        OnBackPressedListener,
        LocationListener,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {
    /**
     * Request code passed to requestPermissions; onRequestPermissionsResult acts only when this
     * same value comes back.
     */
    public static final int MY_PERMISSIONS_REQUEST_LOCATION = 99;
    public static final int notify = 5000;
    /**
     * Static, so the switch and header label are shared by every instance of this fragment;
     * onCreateView rebinds them to the newly inflated views each time it runs.
     */
    public static SwitchCompat switchCompat;
    public static TextView textView_header;
    /**
     * status holds the last value chosen with the switch. final_status is read back from the
     * sstatus preference and decides whether LatLng_Update sends real coordinates or zeros.
     */
    public static String status = "";
    public static String final_status = "";
    /**
     * Fires TimeDisplay every 5000 ms once onCreateView schedules it; stopTimerTask cancels it and
     * sets it back to null, so a second stop does nothing.
     */
    public Timer mTimer = null;
    /**
     * Reset to 0 when a ride is completed.
     */
    public static int p = 0;
    /**
     * True while a bind to LocationService is in effect; bindService and unbindService check it so
     * they never bind or unbind twice. Being static, the flag outlives a single fragment instance.
     */
    static boolean loc_status;
    /**
     * Window in milliseconds within which a second back press closes the app.
     */
    private static final int TIME_DELAY = 4000;
    /**
     * Time of the previous back press; static, so it survives recreation of the fragment.
     */
    private static long back_pressed;
    /**
     * Ride distances as text. RideDist is parsed as a float when the fare is computed, while
     * TotalRideDist is stored and uploaded unchanged. Both are public static, so code outside this
     * file can write them.
     */
    public static String TotalRideDist = "";
    public static String RideDist = "";
    /**
     * Ridetime feeds the time fare as Ridetime multiplied by rate_per_min; startTime is stamped
     * when LocationService is bound.
     */
    public static long Ridetime, startTime, endTime;
    public static TextView txt_booking_status, txtBookedCustomerName, txtpickup_address, txtdrop_address;
    /**
     * Filled by RateCardMethod from the rate card row that matches driver_vehicle_type; they stay
     * 0.0 until that response arrives.
     */
    double base_fare, rate_per_min;
    SupportMapFragment mapFragment;
    ArrayList<LatLng> list;
    GoogleMap map;
    /**
     * Latest pickup marker; every map.clear() removes it from the map even though the field still
     * holds it.
     */
    Marker mmarker;
    LocationRequest mLocationRequest;
    GoogleApiClient mGoogleApiClient;
    Location mLastLocation;
    /**
     * Taxi marker at the last fix; onLocationChanged removes it before adding the next one, so
     * only one cab icon is ever on the map.
     */
    Marker nearby_cab;
    TextView textView_name, textView_distance, textView1, textView2, textView3, timerValue;
    LatLng origin, dest;
    MapFragment fm;
    LocationManager locationManager;
    GPSTracker gpsTracker;
    String dist = "", first_name, contact, final_distance = "", distance = "";
    double time_fare = 10.0;
    String ServiceCharge = "";
    ToggleButton toggleButton;
    Button btn_Arrive;
    Button btn_BookingCancel;
    LinearLayout ll_booking_info, ll_call;
    FrameLayout frame_Navigation;
    LinearLayout lay_Arrive, lay_Pickup_add, lay_Drop_add;
    Button button, button_complete;
    /**
     * Both point at the Report preferences, which hold the logged-in driver, the current rider and
     * the ride stage; each stage change is committed through editor so it survives the process.
     */
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;
    FragmentManager fragmentManager;
    LocationService myService;
    /**
     * start_ride_* and end_ride_* bracket the trip, end_lat/end_lng come from geocoding an
     * address, and total_base_fare and total_fare hold the computed fare.
     */
    double Latitude, Longitude, final_lat, final_lng, start_ride_lat, start_ride_long, end_ride_lat, end_ride_long, end_lat, end_lng, time_fare_amount, total_fare, ride_fare, total_base_fare, total_travel_timer;
    int total_time_amount;
    String timer = "";
    String username;
    String driver_id = "", booking_id = "", BookingStatus = "", driver_email = "", driver_vehicle_type = "";
    String user_source_address = "", user_destination_address = "", user_source_lat = "", user_source_lng = "";
    /**
     * Current_latitude and Current_longitude are the last fix as strings, written by
     * onLocationChanged and getCurrentLocation and sent by LatLng_Update; they stay empty until a
     * fix arrives.
     */
    String User_id = "", User_email = "", Current_latitude = "", Current_longitude = "";
    /**
     * Bound to the thread that created the fragment, so TimeDisplay can hand its work from the
     * Timer thread to the UI thread.
     */
    public Handler mHandler = new Handler();
    String formattedDate;
    String current_date = "", current_time = "", user_id = "", user_name = "", user_contact = "", btn_click = "";
    private int mYear, mMonth, mDay, mHour, mMinute, mSeconds;
    double start_lat, start_lng;
    String start_latitude, start_longitude, end_latitude, end_longitude;
    List<Address> address;
    /**
     * Shared progress dialog shown during start ride, cancel and forced logout.
     */
    ProgressDialog pd;
    /**
     * Connection callbacks for LocationService: on connect, the local binder yields the service
     * instance and loc_status is set; on an unexpected disconnect, only the flag is cleared.
     */
    public ServiceConnection sc = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            LocationService.LocalBinder binder = (LocationService.LocalBinder) service;
            myService = binder.getService();
            loc_status = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            loc_status = false;
        }
    };
    public Runnable updateTimerThread = new Runnable() {
        @Override
        public void run() {
        }
    };

    /**
     * Inflates the screen and reads the booking and driver data from preferences. It then restores
     * the button layout for the saved stage and wires every click handler. Last, it loads the rate
     * card and starts the five-second polling timer.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_map, container, false);
        Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        textView_header = (TextView) rootView.findViewById(R.id.header_title);
        switchCompat = (SwitchCompat) rootView.findViewById(R.id.toggle_button);
        sharedPreferences = getActivity().getSharedPreferences("Report", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        // Cannot be dismissed by the user, so it stays up while a start ride or logout is in
        // progress; callers dismiss it themselves.
        pd = new ProgressDialog(getActivity());
        pd.setMessage("Please wait...");
        pd.setCancelable(false);
        pd.setCanceledOnTouchOutside(false);

        // A value of booking here means a cancellation was recorded. It is flipped to done before
        // the dialog opens, so the dialog shows once, and the rider fields are cleared so the
        // screen falls back to No Bookings.
        final String cancel_booking = sharedPreferences.getString("cancel", "");
        Log.e("Log ", "cancel_booking = " + cancel_booking);
        if (cancel_booking.equals("booking")) {
            editor.putString("cancel", "done");
            editor.putString("user_name", "");
            editor.putString("user_contact", "");
            editor.putString("user_source_address", "");
            editor.putString("user_destination_address", "");
            editor.putString("booking", "end_ride");
            editor.putString("btn_click", "");
            editor.putString("user_source_lat", "");
            editor.putString("user_source_lng", "");
            editor.commit();
            OpenCancelDialog();
        }
        // The local copies loaded here are what the click handlers use; the cancel branch above
        // already committed empty values, so a cancelled booking loads as blank.
        user_id = sharedPreferences.getString("user_id", "");
        user_name = sharedPreferences.getString("user_name", "");
        user_contact = sharedPreferences.getString("user_contact", "");
        user_source_address = sharedPreferences.getString("user_source_address", "");
        user_destination_address = sharedPreferences.getString("user_destination_address", "");
        user_source_lat = sharedPreferences.getString("user_source_lat", "");
        user_source_lng = sharedPreferences.getString("user_source_lng", "");
        Log.e("user_source_address", user_source_address);
        Log.e("user_destination", user_destination_address);
        driver_id = sharedPreferences.getString("driver_id", "");
        booking_id = sharedPreferences.getString("booking_id", "");
        driver_email = sharedPreferences.getString("driver_email", "");
        driver_vehicle_type = sharedPreferences.getString("driver_vehicle_type", "");
        User_id = sharedPreferences.getString("user_id", "");
        User_email = sharedPreferences.getString("user_email", "");
        Log.e("driver_email", driver_email);

        Log.e("user_source_address", user_source_address);
        Log.e("user_destination", user_destination_address);
        final_status = sharedPreferences.getString("sstatus", "");
        BookingStatus = sharedPreferences.getString("booking", "");
        // Geocodes the pickup address into end_lat/end_lng, which the navigate handler logs as its
        // destination; with an empty or unknown address the lookup fails inside its catch and both
        // keep their values.
        getEndLocationFromAddress(user_source_address);

        button = (Button) rootView.findViewById(R.id.start_ride);
        button_complete = (Button) rootView.findViewById(R.id.end_ride);
        lay_Arrive = (LinearLayout) rootView.findViewById(R.id.lay_arrive);
        btn_BookingCancel = (Button) rootView.findViewById(R.id.btn_booking_cancel);
        btn_Arrive = (Button) rootView.findViewById(R.id.btn_arrive);
        frame_Navigation = (FrameLayout) rootView.findViewById(R.id.frame_navigation);
        ll_booking_info = (LinearLayout) rootView.findViewById(R.id.ll_book_info);
        ll_call = (LinearLayout) rootView.findViewById(R.id.ll_call);
        txtBookedCustomerName = (TextView) rootView.findViewById(R.id.txtv_Booked_customer_name);
        lay_Pickup_add = (LinearLayout) rootView.findViewById(R.id.lay_pickup_add);
        txtpickup_address = (TextView) rootView.findViewById(R.id.txtv_pickup_address);
        lay_Drop_add = (LinearLayout) rootView.findViewById(R.id.lay_drop_add);
        txtdrop_address = (TextView) rootView.findViewById(R.id.txtv_drop_address);
        txt_booking_status = (TextView) rootView.findViewById(R.id.txtv_booking_status);


        // The default layout shows only the navigate frame with the pickup line; the btn_click
        // checks below override it for a booking already under way.
        frame_Navigation.setVisibility(View.VISIBLE);
        button.setVisibility(View.GONE);
        button_complete.setVisibility(View.GONE);
        lay_Pickup_add.setVisibility(View.VISIBLE);
        lay_Drop_add.setVisibility(View.GONE);
        lay_Arrive.setVisibility(View.GONE);
        txt_booking_status.setVisibility(View.GONE);
        lay_Arrive.setVisibility(View.GONE);
        btn_click = sharedPreferences.getString("btn_click", "");
        // Stage navigate shows Arrive and Cancel, arrive shows Start Ride, and start_ride shows
        // End Ride. Any other value, including empty or complete, keeps the default layout.
        if (btn_click.equals("navigate")) {
            frame_Navigation.setVisibility(View.GONE);
            lay_Arrive.setVisibility(View.VISIBLE);
            txt_booking_status.setVisibility(View.VISIBLE);
            button.setVisibility(View.GONE);
            button_complete.setVisibility(View.GONE);
        }
        if (btn_click.equals("arrive")) {
            frame_Navigation.setVisibility(View.GONE);
            lay_Arrive.setVisibility(View.GONE);
            button.setVisibility(View.VISIBLE);
            button_complete.setVisibility(View.GONE);
        }
        if (btn_click.equals("start_ride")) {
            frame_Navigation.setVisibility(View.GONE);
            button.setVisibility(View.GONE);
            lay_Arrive.setVisibility(View.GONE);
            button_complete.setVisibility(View.VISIBLE);

        }


        // An empty user_name means no accepted booking is stored.
        if (!user_name.equals("")) {
            txtBookedCustomerName.setText(user_name);

        } else {
            txtBookedCustomerName.setText("No Bookings");
        }
        if (!user_source_address.equals("")) {
            lay_Drop_add.setVisibility(View.GONE);
            lay_Pickup_add.setVisibility(View.VISIBLE);
            txtpickup_address.setText(user_source_address);

        }
        // Cancel and forced logout set booking to end_ride, so the status line shows only for a
        // stored accept.
        if (BookingStatus.equals("accept")) {
            txt_booking_status.setVisibility(View.VISIBLE);
        }

        ArrayList<LatLng> markerPoints = new ArrayList<LatLng>();
        fragmentManager = getActivity().getSupportFragmentManager();
        // Runtime permission checks exist only from API 23; earlier devices grant location at
        // install time.
        if (Build.VERSION.SDK_INT >= 23) {
            checkLocationPermission();
        }
        // Restores the switch and header from the sstatus preference; anything other than online
        // shows Offline.
        if (final_status.equals("online")) {
            switchCompat.setChecked(true);
            textView_header.setText("Online");
            Toast.makeText(getActivity(), "Online", Toast.LENGTH_SHORT).show();
        } else {
            switchCompat.setChecked(false);
            textView_header.setText("Offline");
            Toast.makeText(getActivity(), "Offline", Toast.LENGTH_SHORT).show();
        }
        String date = "dd-MMM-yy  hh.mm a";
        SimpleDateFormat formatter = new SimpleDateFormat(date);
        final String formattedDate = formatter.format(new Date());
        System.out.println(formattedDate);
        Log.e("current_date", formattedDate);
        final Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);
        // current_date and current_time use the patterns dd MMM yyyy and hh:mm aa, are captured
        // once when the view is created, and are later saved with the trip and sent to trip
        // history.
        current_date = new SimpleDateFormat("dd MMM yyyy").format(c.getTime());
        Log.e("current_date", current_date);

        Date now = Calendar.getInstance().getTime();
        current_time = new SimpleDateFormat("hh:mm aa").format(now);
        Log.e("current_time", current_time);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("H:m");
        Date mdate;
        try {
            mdate = simpleDateFormat.parse(mHour + ":" + mMinute);
            Log.e("date", String.valueOf(mdate));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // GPSTracker gives an immediate position for Latitude/Longitude before the fused location
        // client starts delivering fixes.
        gpsTracker = new GPSTracker(getActivity());
        Latitude = gpsTracker.getLatitude();
        Longitude = gpsTracker.getLongitude();
        Log.e("currentLatitude", String.valueOf(Latitude));
        Log.e("currentLongitude", String.valueOf(Longitude));

        switchCompat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleclick(v);
            }
        });
        ll_call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A call needs a rider number. Without CALL_PHONE permission the handler returns
                // silently, because starting ACTION_CALL would otherwise throw a
                // SecurityException.
                if (user_contact.equals("")) {
                    Toast.makeText(getActivity(), "Please wait for the booking", Toast.LENGTH_SHORT).show();

                } else {
                    Intent callIntent = new Intent(Intent.ACTION_CALL);
                    callIntent.setData(Uri.parse("tel:" + user_contact));
                    if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                        return;
                    }
                    startActivity(callIntent);
                }
            }
        });
        checkGps();
        locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);

        // Navigate handler: it re-reads user_contact from preferences, so only a booking committed
        // to the file counts, not one held only in memory by the notify tasks.
        frame_Navigation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                user_contact = sharedPreferences.getString("user_contact", "");
                Log.e("Log ", "user_contact-" + user_contact);
                if (!user_contact.equals("")) {
                    lay_Arrive.setVisibility(View.VISIBLE);
                    button.setVisibility(View.GONE);
                    button_complete.setVisibility(View.GONE);
                    frame_Navigation.setVisibility(View.GONE);
                    editor.putString("btn_click", "navigate");
                    editor.commit();
                    txt_booking_status.setVisibility(View.VISIBLE);
                    // These field values are only logged; the route below uses locals built from
                    // the current fix and the rider's pickup coordinates.
                    origin = new LatLng(gpsTracker.getLatitude(), gpsTracker.getLongitude());
                    dest = new LatLng(end_lat, end_lng);
                    Log.e("origin", String.valueOf(origin));
                    Log.e("navgate ", "origin-" + origin + "dest-" + dest);

                    // Double.parseDouble throws if Current_latitude or the pickup coordinates are
                    // still empty, for example before the first fix; the catch logs it and no
                    // marker or route is drawn.
                    try {
                        LatLng source = new LatLng(Double.parseDouble(user_source_lat), Double.parseDouble(user_source_lng));

                        final Double latitude = Double.parseDouble(Current_latitude);
                        final Double longitude = Double.parseDouble(Current_longitude);
                        final Double latitude1 = Double.parseDouble(user_source_lat);
                        final Double longitude1 = Double.parseDouble(user_source_lng);

                        final LatLng origin = new LatLng(latitude, longitude);
                        final LatLng dest = new LatLng(latitude1, longitude1);

                        Log.e("Log ", "Origin-" + String.valueOf(origin));
                        Log.e("Log ", "Dest- " + String.valueOf(dest));

                        // Marks the pickup; DownloadTask then fetches directions from the current
                        // fix to the pickup, and ParserTask replaces the map contents with the
                        // route.
                        mmarker=map.addMarker(new MarkerOptions().position(dest).title("PickUp").icon(BitmapDescriptorFactory.fromResource(R.drawable.pickup_location)));
                        String url = getDirectionsUrl(origin, dest);
                        DownloadTask downloadTask = new DownloadTask();
                        downloadTask.execute(url);

                    } catch (Exception e) {
                        Log.e("Ex ", "Origin- " + e.toString());
                    }
                    // After 5 s both addresses are geocoded, refreshing start_lat/start_lng and
                    // end_lat/end_lng; this runs even when the parsing above failed.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            getStartLocationFromAddress(user_source_address);
                            getEndLocationFromAddress(user_destination_address);

                        }
                    }, 5000);


                } else {
                    txtBookedCustomerName.setText("No Bookings");
                    lay_Drop_add.setVisibility(View.GONE);
                    lay_Pickup_add.setVisibility(View.VISIBLE);
                    txtpickup_address.setText("Please wait for the booking");

                    Toast.makeText(getActivity(), "Please wait for the booking", Toast.LENGTH_SHORT).show();
                }
            }
        });

        btn_Arrive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Arrive: the stage is saved before arrivedTask posts ride_status arrived, so the
                // Start Ride button comes back after a restart whatever that request returns.
                if (NetworkUtil.haveNetworkConnection(getActivity())) {
                    editor.putString("btn_click", "arrive");
                    editor.commit();
                    lay_Arrive.setVisibility(View.GONE);
                    button.setVisibility(View.VISIBLE);
                    button_complete.setVisibility(View.GONE);
                    frame_Navigation.setVisibility(View.GONE);
                    arrivedTask();
                } else {
                    Toast.makeText(getActivity(), "No internet connection", Toast.LENGTH_SHORT).show();
                }

            }
        });

        // Cancel: after confirmation the rider data is cleared at once, the layout resets 5 s
        // later, and CancelAcceptedRide opens with the user and booking ids.
        btn_BookingCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MyCustomAlertDialogStyle);
                builder.setTitle("Confirmation");
                builder.setMessage(R.string.cancel_book_msg)
                        .setCancelable(false)
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                if (NetworkUtil.haveNetworkConnection(getActivity())) {
                                    pd.show();
                                    editor.putString("user_contact", "");
                                    // The ids are read back before the bundle is built; the
                                    // clearing below leaves user_id, driver_id and booking_id
                                    // untouched, so they still hold the cancelled booking.
                                    user_id = sharedPreferences.getString("user_id", "");
                                    driver_id = sharedPreferences.getString("driver_id", "");
                                    booking_id = sharedPreferences.getString("booking_id", "");
                                    editor.putString("user_name", "");
                                    editor.putString("user_contact", "");
                                    editor.putString("user_source_address", "");
                                    editor.putString("user_destination_address", "");
                                    editor.putString("booking", "end_ride");
                                    editor.putString("btn_click", "");
                                    editor.putString("user_source_lat", "");
                                    editor.putString("user_source_lng", "");
                                    editor.commit();
                                    // Resets the screen to the no-booking layout after 5 s, by
                                    // which time CancelAcceptedRide has already been started on
                                    // top.
                                    final Handler handler = new Handler();
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {

                                            frame_Navigation.setVisibility(View.VISIBLE);
                                            button.setVisibility(View.GONE);
                                            button_complete.setVisibility(View.GONE);

                                            lay_Pickup_add.setVisibility(View.VISIBLE);
                                            lay_Drop_add.setVisibility(View.GONE);
                                            txt_booking_status.setVisibility(View.GONE);
                                            lay_Arrive.setVisibility(View.GONE);
                                            txtBookedCustomerName.setText("No Bookings");
                                            lay_Drop_add.setVisibility(View.GONE);
                                            lay_Pickup_add.setVisibility(View.VISIBLE);
                                            txtpickup_address.setText("Please wait for the booking");

                                        }
                                    }, 5000);

                                    Intent intent = new Intent(getActivity(), CancelAcceptedRide.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putString("user_id", user_id);
                                    bundle.putString("booking_id", booking_id);
                                    intent.putExtras(bundle);
                                    startActivity(intent);
                                } else {
                                    Toast.makeText(getActivity(), "No internet connection", Toast.LENGTH_SHORT).show();
                                }
                            }
                        })
                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                builder.create().show();
            }
        });
        // Start Ride: records the start position, pins it on the map and reverse-geocodes it into
        // the pickup address. It then binds LocationService and starts TimeService. When an
        // address was found, it reports start_ride and onway to the server.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View control) {
                if (NetworkUtil.haveNetworkConnection(getActivity())) {
                    pd.show();
                    gpsTracker = new GPSTracker(getActivity());
                    // start_lat/start_lng take the fused fix when one exists, but the values saved
                    // and used below come from a fresh GPSTracker.
                    if (mLastLocation != null) {
                        start_lat = mLastLocation.getLatitude();
                        start_lng = mLastLocation.getLongitude();
                    }
                    start_ride_lat = gpsTracker.getLatitude();
                    start_ride_long = gpsTracker.getLongitude();

                    // Saving the start point as user_source_lat/lng lets onMapReady redraw this
                    // marker for stage start_ride after a restart.
                    editor.putString("user_source_lat", String.valueOf(start_ride_lat));
                    editor.putString("user_source_lng", String.valueOf(start_ride_long));
                    editor.commit();
                    // map stays null until onMapReady runs; in that case the empty catch leaves
                    // the map untouched.
                    try {
                        map.clear();
                        LatLng source = new LatLng(start_ride_lat, start_ride_long);

                        mmarker=map.addMarker(new MarkerOptions().position(source).title("PickUp").icon(BitmapDescriptorFactory.fromResource(R.drawable.pickup_location)));

                    } catch (Exception e) {
                    }


                    // Takes the first address line of the first reverse-geocoding result as the
                    // pickup address. With no result, get(0) throws, the catch prints it, and
                    // user_source_address keeps its earlier value.
                    Geocoder geocoder = new Geocoder(getActivity(), Locale.getDefault());
                    try {
                        List<Address> addresses = geocoder.getFromLocation(start_ride_lat, start_ride_long, 1);


                        user_source_address = addresses.get(0).getAddressLine(0);
                        String locality = addresses.get(0).getLocality();
                        String administrative = addresses.get(0).getAdminArea();
                        String country = addresses.get(0).getCountryName();
                        String postal_code = addresses.get(0).getPostalCode();
                        String knownName = addresses.get(0).getFeatureName();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // start_lat and start_long are read back as strings when the ride ends.
                    editor.putString("user_source_address", user_source_address);
                    editor.putString("start_lat", String.valueOf(start_ride_lat));
                    editor.putString("start_long", String.valueOf(start_ride_long));
                    editor.commit();
                    // Binding only while loc_status is false keeps a single connection to
                    // LocationService.
                    if (loc_status == false) {
                        bindService();
                    }

                    Log.e("str", "start_lat-" + start_ride_lat);
                    Log.e("str", "start_lng-" + start_ride_long);
                    // pd is dismissed after a fixed 5 s, whether or not the requests below have
                    // replied.
                    final Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            pd.dismiss();

                        }
                    }, 5000);

                    Log.e("Log", "Button");
                    // TimeService keeps the ride clock; its static hours, Minutes and Seconds are
                    // read when the ride ends.
                    getActivity().startService(new Intent(getActivity(), TimeService.class));

                    // An empty address means neither the booking nor the geocoder supplied a
                    // pickup; the rider is then cleared and the Start button stays.
                    if (!user_source_address.equals("")) {
                        button.setVisibility(View.GONE);
                        button_complete.setVisibility(View.VISIBLE);
                        dest = new LatLng(end_lat, end_lng);
                        Log.e("start ", "origin-" + origin + "dest-" + dest);
                        getStartLocationFromAddress(user_source_address);
                        editor.putString("btn_click", "start_ride");
                        editor.commit();
                        startTask();
                        startadminStatus();

                        // With a known destination, end_lat/end_lng are geocoded from it and the
                        // card switches from the pickup line to the drop line.
                        if (!user_destination_address.equals("")) {
                            getEndLocationFromAddress(user_destination_address);
                            lay_Pickup_add.setVisibility(View.GONE);
                            lay_Drop_add.setVisibility(View.VISIBLE);
                            txtdrop_address.setText(user_destination_address);
                            Log.e("Log", "source-" + user_source_address + "\ndrop-" + user_destination_address + "\n" + start_lat + "," + start_lng + "&daddr=" + end_lat + "," + end_lng);
                        }
                    } else {
                        // This local prefs object and editor shadow the fields but write to the
                        // same Report file.
                        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("Report", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putString("user_name", "");
                        editor.putString("user_contact", "");
                        editor.commit();
                        txtBookedCustomerName.setText("No Bookings");
                        txtpickup_address.setText("Please wait for the booking");

                        Toast.makeText(getActivity(), "No any rider found", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(getActivity(), "No internet connection", Toast.LENGTH_SHORT).show();
                }

            }

        });
        // End Ride: after confirmation it captures the final position and address, unbinds
        // LocationService and marks the driver free. It then computes the fare, saves a summary to
        // preferences and starts the ENDRIDETask chain.
        button_complete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View control) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MyCustomAlertDialogStyle);
                builder.setTitle("Confirmation");
                builder.setMessage(R.string.complete_book_msg)
                        .setCancelable(false)
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                if (NetworkUtil.haveNetworkConnection(getActivity())) {

                                    // Reverse-geocodes the end point into user_destination_address
                                    // the same way as at the start; on failure the earlier
                                    // destination stays.
                                    gpsTracker = new GPSTracker(getActivity());
                                    final_lat = gpsTracker.getLatitude();
                                    final_lng = gpsTracker.getLongitude();

                                    Geocoder geocoder = new Geocoder(getActivity(), Locale.getDefault());
                                    try {
                                        List<Address> addresses = geocoder.getFromLocation(final_lat, final_lng, 1);
                                        user_destination_address = addresses.get(0).getAddressLine(0);
                                        String locality = addresses.get(0).getLocality();
                                        String administrative = addresses.get(0).getAdminArea();
                                        String country = addresses.get(0).getCountryName();
                                        String postal_code = addresses.get(0).getPostalCode();
                                        String knownName = addresses.get(0).getFeatureName();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    Log.e("final_address", user_destination_address);
                                    Log.e("final_lat", String.valueOf(final_lat));
                                    Log.e("final_lng", String.valueOf(final_lng));
                                    String start_latt = sharedPreferences.getString("start_lat", "");
                                    String start_long = sharedPreferences.getString("start_long", "");
                                    driver_id = sharedPreferences.getString("driver_id", "");
                                    User_id = sharedPreferences.getString("user_id", "");

                                    // Unbinds only if bound, matching the guard in bindService.
                                    if (loc_status == true) {
                                        unbindService();
                                    }


                                    p = 0;

                                    endadminStatus();
                                    // These conversions need start_lat/start_long saved by Start
                                    // Ride and at least one fix in
                                    // Current_latitude/Current_longitude.
                                    start_ride_lat = Double.parseDouble(start_latt);
                                    start_ride_long = Double.parseDouble(start_long);
                                    end_ride_lat = Double.parseDouble(Current_latitude);
                                    end_ride_long = Double.parseDouble(Current_longitude);

                                    try {
                                        // Total whole minutes from TimeService: 1 h 25 min gives
                                        // 60 + 25 = 85. The time fare itself is computed from
                                        // Ridetime, not from this total.
                                        int totalMinute = TimeService.hours * 60;
                                        Log.e("minute ", "value- " + String.valueOf(totalMinute));
                                        total_time_amount = totalMinute + TimeService.Minutes;
                                        time_fare_amount = Ridetime * rate_per_min;
                                        Log.e("totalMinute- ", String.valueOf(total_time_amount));
                                        Log.e("base_fare- ", String.valueOf(base_fare));
                                        Log.e("time_fare- ", String.valueOf(time_fare_amount));
                                        editor.putString("btn_click", "complete");
                                        editor.commit();
                                        // Builds the duration as HH:MM:SS, so hours 1, Minutes 5
                                        // and Seconds 9 give 01:05:09, then stops TimeService.
                                        timer = String.format("%02d", TimeService.hours) + ":" + String.format("%02d", TimeService.Minutes) + ":" + String.format("%02d", TimeService.Seconds);
                                        getActivity().stopService(new Intent(getActivity(), TimeService.class));

                                    } catch (Exception e) {
                                        Log.e("Ex ", "Cal- " + e.toString());
                                    }
                                    Log.e("Log ", "RideDist " + RideDist);
                                    float dist = 4.00f;
                                    if (dist <= 4.0) {
                                        Log.e("Log ", "if (RideDist)<=4");
                                    } else {
                                        Log.e("Log ", "else (RideDist)4");
                                    }

                                    // The first 4 units of distance are covered by the base fare
                                    float rdist = Float.parseFloat(RideDist);
                                    // RideDist must hold a number here. With base_fare 50 and
                                    // ride_fare 10, RideDist 3.2 gives 50, and RideDist 6.5 gives
                                    // (6.5 − 4) × 10 + 50 = 75. time_fare_amount is then added, so
                                    // 24 makes total_fare 99.
                                    if (rdist <= 4.0) {
                                        total_base_fare = base_fare;
                                        Log.e("Log ", "if total_base_fare-" + total_base_fare);
                                        total_fare = time_fare_amount + total_base_fare;

                                    } else {
                                        float difference = rdist - 4;
                                        total_base_fare = (Double.parseDouble(String.valueOf(difference)) * ride_fare) + base_fare;
                                        Log.e("Log ", "else total_base_fare-" + total_base_fare);
                                        total_fare = time_fare_amount + total_base_fare;
                                    }
                                    Log.e("total_fare", "value- " + String.valueOf(total_fare));


                                    // Fare values are rounded to at most two decimals by
                                    // DecimalFormat #.##, so 75.456 becomes 75.46 and 99.0 becomes
                                    // 99; passing through Float can shift the last digit.
                                    SharedPreferences sharedPreferences = getActivity().getSharedPreferences("Report", Context.MODE_PRIVATE);
                                    SharedPreferences.Editor editor = sharedPreferences.edit();
                                    try {
                                        editor.putString("travel_time", timer);
                                        editor.putString("user_destination_address", user_destination_address);
                                        editor.putString("total_time_amount", String.valueOf(total_time_amount));
                                        editor.putString("base_fare", new DecimalFormat("#.##").format(Float.parseFloat(String.valueOf(total_base_fare))));
                                        editor.putString("time_fare_amount", String.valueOf(time_fare_amount));
                                        editor.putString("total_fare", new DecimalFormat("#.##").format(Float.parseFloat(String.valueOf(total_fare))));
                                        editor.putString("total_distance", TotalRideDist);
                                        editor.putString("current_date", current_date);
                                        editor.putString("current_time", current_time);
                                        editor.putString("date_time", formattedDate);
                                        editor.putString("service_charge", ServiceCharge);
                                        editor.commit();
                                    } catch (Exception e) {
                                        Log.e("Ex ", "DecimalFormat- " + e.toString());
                                    }
                                    // Starts the end-of-ride chain of ENDRIDETask, then
                                    // summeryTask, then ENDNotificationTask, each step running
                                    // only on the expected reply.
                                    ENDRIDETask();

                                } else {
                                    Toast.makeText(getActivity(), "No internet connection", Toast.LENGTH_SHORT).show();
                                }
                            }
                        })
                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                builder.create().show();
            }
        });
        // Loads the per-km, per-minute and base rates for this driver's vehicle type.
        RateCardMethod();

        // First tick after 5 s, then one every 5 s; each tick runs UserRequestTask on the UI
        // thread.
        mTimer = new Timer();
        mTimer.scheduleAtFixedRate(new TimeDisplay(), 5000, 5000);


        return rootView;
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        getActivity().getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    /**
     * Runs on every timer tick. It refreshes Latitude/Longitude from GPSTracker and copies the
     * last fused fix into the Current_* strings. It then starts AdminLogout, which chooses between
     * a forced logout and a coordinate upload.
     */
    public void UserRequestTask() {
        Latitude = gpsTracker.getLatitude();
        Longitude = gpsTracker.getLongitude();
        Log.e("currentLatitude", String.valueOf(Latitude));
        Log.e("currentLongitude", String.valueOf(Longitude));
        try {

            // mLastLocation is null before the first fused fix; the resulting exception is caught
            // and the previous strings are kept.
            Current_latitude = String.valueOf(mLastLocation.getLatitude());
            Current_longitude = String.valueOf(mLastLocation.getLongitude());
        } catch (Exception e) {
            Log.e("Ex- ", "Runnable" + e.toString());
        }
        new AdminLogout().execute();
    }

    /**
     * A TimerTask runs on the Timer's background thread; posting to mHandler moves the work to the
     * UI thread, where views can be touched and AsyncTask.execute can be called.
     */
    class TimeDisplay extends TimerTask {
        @Override
        public void run() {
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    Log.e("SSSRRR", "Service is running");
                    UserRequestTask();
                }
            });
        }
    }

    /**
     * Posts driver_id to NotifyUserURL. A request reply loads the rider's details into fields, and
     * a cancle reply clears the stored rider once.
     */
    class NotifyUserTask extends AsyncTask<String, Void, String> {

        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected String doInBackground(String... arg0) {
            String Content = "";
            try {
                HttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost(ServerAddress.NotifyUserURL);
                List<NameValuePair> myList = new ArrayList<>();
                myList.add(new BasicNameValuePair("driver_id", driver_id));
                httpPost.setEntity(new UrlEncodedFormEntity(myList));
                HttpResponse httpResponse = httpClient.execute(httpPost);
                HttpEntity httpEntity = httpResponse.getEntity();
                InputStream is = httpEntity.getContent();
                int ch;
                // Builds the body from single bytes; on any exception Content holds the exception
                // text instead, which then fails JSON parsing in onPostExecute and is logged.
                while ((ch = is.read()) != -1) {
                    Content = Content + (char) ch;
                }
                is.close();
            } catch (Exception e) {
                Content = e.toString();
            }
            return Content;
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                Log.e("Res ", "NotifyUser - " + result);
                JSONObject object = new JSONObject(result);

                String Status = object.getString("result");
                if (Status.equals("Successfull")) {
                    // Only the fields are set here; nothing is committed to preferences or put on
                    // screen.
                    if (object.get("status").equals("request")) {
                        editor.putString("cancel_status", "request");
                        editor.commit();
                        booking_id = object.getString("id");
                        user_id = object.getString("user_id");
                        user_name = object.getString("User Name");
                        user_contact = object.getString("User Contact");
                        user_source_address = object.getString("Source_Address");
                        user_destination_address = object.getString("Destinstion_add");
                        user_source_lat = object.getString("source_lat");
                        user_source_lng = object.getString("source_lng");
                    }

                    // cancel_status works as a once-only latch. It is set to request on a new
                    // booking and to cancel_done after the first cancel reply, so repeated cancle
                    // replies do not reopen the dialog.
                    if (object.getString("status").equals("cancle")) {
                        String cancel_booking = sharedPreferences.getString("cancel_status", "");
                        Log.e("Log ", "cancel_booking = " + cancel_booking);
                        if (!cancel_booking.equals("cancel_done")) {
                            editor.putString("cancel_status", "cancel_done");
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
    }

    /**
     * Each timer tick posts driver_id to AdminLogoutURL; the reply decides whether the admin has
     * logged the driver out.
     */
    class AdminLogout extends AsyncTask<String, Void, String> {

        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected String doInBackground(String... arg0) {

            String Content = "";

            try {
                HttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost(ServerAddress.AdminLogoutURL);

                List<NameValuePair> myList = new ArrayList<>();
                myList.add(new BasicNameValuePair("driver_id", driver_id));
                httpPost.setEntity(new UrlEncodedFormEntity(myList));
                Log.e("postlist", " Admin" + String.valueOf(myList));
                HttpResponse httpResponse = httpClient.execute(httpPost);
                HttpEntity httpEntity = httpResponse.getEntity();
                InputStream is = httpEntity.getContent();
                int ch;

                while ((ch = is.read()) != -1) {
                    Content = Content + (char) ch;
                }
                is.close();
            } catch (Exception e) {
                Content = e.toString();
            }

            return Content;
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Log.e("response ", "AdminLogout- " + result);

            try {
                JSONObject o = new JSONObject(result);
                String res = o.getString("result");
                // Forced logout: show pd, stop polling, then LogOutTask zeroes the position and
                // DriverLogOutStatus ends the session. Each step is wrapped separately, so an
                // exception in one does not skip the next.
                if (res.equals("Driver logged out")) {
                    try {
                        pd.show();
                    } catch (Exception e) {
                    }
                    try {
                        stopTimerTask();
                    } catch (Exception e) {
                        Log.e("Ex ", "" + e.toString());
                    }
                    try {
                        LogOutTask();
                    } catch (Exception e) {
                    }
                } else {
                    // Refreshes final_status from sstatus so LatLng_Update sends real coordinates
                    // when online and zeros when offline; both branches start the same upload.
                    final_status = sharedPreferences.getString("sstatus", "");
                    Log.e("f_status- ", final_status);
                    if (final_status.equals("online")) {
                        try {
                            new LatLng_Update().execute();
                        } catch (Exception e) {
                            Log.e("Exception- ", " m_Runnable2- " + e.toString());
                        }
                    } else {
                        new LatLng_Update().execute();
                    }
                }

            } catch (JSONException e) {
                Log.e("json", e.toString());
            }

        }
    }

    /**
     * Posts driver_id plus lat and long to UpdateDriverLatLongURL; a driver marked offline sends
     * 0.0 for both.
     */
    class LatLng_Update extends AsyncTask<String, Void, String> {

        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected String doInBackground(String... arg0) {

            String Content = "";

            try {
                HttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost(ServerAddress.UpdateDriverLatLongURL);

                List<NameValuePair> myList = new ArrayList<>();
                myList.add(new BasicNameValuePair("driver_id", driver_id));
                // If building the form entity throws, the catch logs it and the POST goes out
                // without a body.
                try {
                    Log.e("final_status - ", final_status);
                    if (final_status.equals("online")) {
                        myList.add(new BasicNameValuePair("lat", Current_latitude));
                        myList.add(new BasicNameValuePair("long", Current_longitude));
                        httpPost.setEntity(new UrlEncodedFormEntity(myList));
                    } else {
                        myList.add(new BasicNameValuePair("lat", "0.0"));
                        myList.add(new BasicNameValuePair("long", "0.0"));
                        httpPost.setEntity(new UrlEncodedFormEntity(myList));
                    }

                } catch (Exception e) {
                    Log.e("Ex ", "driver_lat-" + Current_latitude);
                }
                Log.e("postlist", String.valueOf(myList));
                HttpResponse httpResponse = httpClient.execute(httpPost);
                HttpEntity httpEntity = httpResponse.getEntity();
                InputStream is = httpEntity.getContent();
                int ch;

                while ((ch = is.read()) != -1) {
                    Content = Content + (char) ch;
                }
                is.close();
            } catch (Exception e) {
                Content = e.toString();
            }

            return Content;
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Log.e("response ", "LatLng Update- " + result);
            try {
                JSONObject o = new JSONObject(result);
                // Reading result only checks that the reply is JSON with that key; any problem is
                // logged and nothing else changes.
                o.getString("result");
            } catch (JSONException e) {
                Log.e("json", e.toString());
            }

        }
    }

    /**
     * Fetches the rate card array and keeps the rates of the row whose car_type equals
     * driver_vehicle_type. If several rows match, the last one wins; if none match, the rates keep
     * their previous values.
     */
    public void RateCardMethod() {
        StringRequest strRequest = new StringRequest(Request.Method.POST, ServerAddress.RateCardURL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("Res", " Rate Card - " + response);
                        try {
                            JSONArray arr = new JSONArray(response);
                            for (int i = 0; i < arr.length(); i++) {
                                JSONObject obj = arr.getJSONObject(i);
                                String car_id = obj.getString("car_id");
                                String rate_per_km = obj.getString("per_KM_charge");
                                String per_min_charge = obj.getString("per_min_charge");
                                String car_type = obj.getString("car_type");
                                String car_image = obj.getString("car_image");
                                String car_name = obj.getString("car_name");
                                String base_fee = obj.getString("base_fare");
                                if (driver_vehicle_type.equals(car_type)) {
                                    Log.e("Log ", "vehicle_type- " + driver_vehicle_type + "=" + car_type);
                                    // per_KM_charge becomes ride_fare, charged per unit beyond the
                                    // first 4 at ride end, while base_fee covers those first 4.
                                    ride_fare = Double.parseDouble(rate_per_km);
                                    rate_per_min = Double.parseDouble(per_min_charge);
                                    base_fare = Double.parseDouble(base_fee);
                                    Log.e("Rate_per_km - ", String.valueOf(ride_fare));

                                }

                            }

                        } catch (JSONException e) {
                            e.printStackTrace();


                            Log.e("JSONException - ", e.toString());
                        }
                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.e("VolleyError - ", String.valueOf(volleyError));
            }
        })
        {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/json; charset=utf-8");

                return params;
            }
        };
        RequestQueue queue = Volley.newRequestQueue(getActivity());
        queue.add(strRequest);
    }

    /**
     * Builds the Play Services client with this fragment as both listeners and connects it;
     * onConnected then starts location updates.
     */
    protected synchronized void buildGoogleApiClient() {
        mGoogleApiClient = new GoogleApiClient.Builder(getActivity())
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
        mGoogleApiClient.connect();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The map is a child fragment of this layout, so it is looked up through
        // getChildFragmentManager; onMapReady runs once the map is ready.
        mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);

    }

    /**
     * Sets up the map and restores the marker for the saved stage. Everything after
     * getCurrentLocation sits in one try, so any exception, such as unparseable saved coordinates,
     * is logged and skips the rest.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Runs before map is assigned below; while map is still null, onLocationChanged keeps the
        // coordinates and its marker code falls into its catch.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            getCurrentLocation();
        }
        try {
            map = googleMap;
            map.setMyLocationEnabled(true);
            map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            origin = new LatLng(gpsTracker.getLatitude(), gpsTracker.getLongitude());
            Log.e("origin", String.valueOf(origin));
            Log.e("googleMap - ", String.valueOf(map));
            if (map != null) {

                if ((ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                        || (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
                    // Reapplies an 18 zoom cap on each camera move.
                    map.setOnCameraMoveListener(new GoogleMap.OnCameraMoveListener() {
                        @Override
                        public void onCameraMove() {
                            map.setMaxZoomPreference(18f);
                        }
                    });
                    // Below API 23 the install-time grant is enough; otherwise the client is built
                    // only once fine location is granted.
                    if (Build.VERSION.SDK_INT < 23) {
                        buildGoogleApiClient();
                        map.setMyLocationEnabled(true);
                    } else {
                        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)
                                == PackageManager.PERMISSION_GRANTED) {
                            buildGoogleApiClient();
                            map.setMyLocationEnabled(true);

                        }
                    }
                    Log.e("start_latt", String.valueOf(start_lat));
                    // navigate and arrive restore the pickup marker from the rider's coordinates;
                    // empty strings throw and no marker is drawn.
                    if (btn_click.equals("navigate") || btn_click.equals("arrive")) {
                        try {
                            LatLng source = new LatLng(Double.parseDouble(user_source_lat), Double.parseDouble(user_source_lng));
                            mmarker=map.addMarker(new MarkerOptions().position(source).title("PickUp").icon(BitmapDescriptorFactory.fromResource(R.drawable.pickup_location)));

                        } catch (Exception e) {
                        }

                    }
                    // start_ride clears the map and restores the marker at the start point saved
                    // by Start Ride.
                    if (btn_click.equals("start_ride")) {
                        user_source_lat=sharedPreferences.getString("user_source_lat", "");
                        user_source_lng=sharedPreferences.getString("user_source_lng", "");
                        map.clear();
                        LatLng source = new LatLng(Double.parseDouble(user_source_lat), Double.parseDouble(user_source_lng));
                        mmarker=map.addMarker(new MarkerOptions().position(source).title("PickUp").icon(BitmapDescriptorFactory.fromResource(R.drawable.pickup_location)));
                    }

                    // Returning false keeps the map's default marker behaviour of centring and
                    // showing the info window.
                    map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {

                        @Override
                        public boolean onMarkerClick(Marker marker) {
                            return false;
                        }
                    });
                }
            }
        } catch (Exception e) {
            Log.e("Exception ", "onMapReady- " + e.toString());
        }

    }

    /**
     * Acts only on MY_PERMISSIONS_REQUEST_LOCATION; on a grant it builds the client if none exists
     * yet and turns on the location layer.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_LOCATION: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    if (ContextCompat.checkSelfPermission(getActivity(),
                            Manifest.permission.ACCESS_FINE_LOCATION)
                            == PackageManager.PERMISSION_GRANTED) {

                        if (mGoogleApiClient == null) {
                            buildGoogleApiClient();
                        }
                        map.setMyLocationEnabled(true);
                    }

                } else {
                    Toast.makeText(getActivity(), "permission denied", Toast.LENGTH_LONG).show();
                }
                return;
            }

        }
    }

    /**
     * Returns true when fine location is already granted; otherwise it requests it with
     * MY_PERMISSIONS_REQUEST_LOCATION and returns false. The rationale branch asks the same way
     * without showing any explanation.
     */
    public boolean checkLocationPermission() {
        if (ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {

            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                    Manifest.permission.ACCESS_FINE_LOCATION)) {

                ActivityCompat.requestPermissions(getActivity(),
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        MY_PERMISSIONS_REQUEST_LOCATION);


            } else {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(getActivity(),
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        MY_PERMISSIONS_REQUEST_LOCATION);
            }
            return false;
        } else {
            return true;
        }

    }

    /**
     * Starts fused updates every 1000 ms at balanced power when fine location is granted. It then
     * zooms to 18 and switches off the built-in location dot, leaving the taxi marker from
     * onLocationChanged as the only position indicator.
     */
    @Override
    public void onConnected(Bundle bundle) {
        try {
            mLocationRequest = new LocationRequest();
            mLocationRequest.setInterval(1000);
            mLocationRequest.setFastestInterval(1000);
            mLocationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);

            // Check Permissions Now
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
            }

            map.setTrafficEnabled(false);
            map.animateCamera(CameraUpdateFactory.zoomTo(18));
            map.setMyLocationEnabled(false);

        } catch (Exception e) {
            Log.e("Ex ", "checkSelfPermission- " + e.toString());
        }
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    /**
     * Each fix updates mLastLocation and the Current_* strings, recentres the camera at zoom 16
     * and redraws the taxi icon rotated by the bearing, with the bitmap scaled to 60 × 72 px each
     * time.
     */
    @Override
    public void onLocationChanged(Location location) {
        mLastLocation = location;
        MarkerOptions markerOptions = new MarkerOptions();
        LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
        Current_longitude = String.valueOf(mLastLocation.getLongitude());
        Current_latitude = String.valueOf(mLastLocation.getLatitude());
        Log.e("Current_latitude-", String.valueOf(mLastLocation.getLatitude()));
        Log.e("Current_longitude-", String.valueOf(mLastLocation.getLongitude()));
        String updatedlat = String.valueOf(location.getLatitude());
        if (updatedlat.equals("0.0")) {
        }
        try {
            map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(mLastLocation.getLatitude(), mLastLocation.getLongitude()), 16));

            //Moving cab from one position to another marker
            if (nearby_cab != null) {
                nearby_cab.remove();
            }
            markerOptions.position(new LatLng(mLastLocation.getLatitude(), mLastLocation.getLongitude()));
            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(Bitmap.createScaledBitmap(((BitmapDrawable) getResources().getDrawable(R.drawable.ic_taxi_annotation_boarded)).getBitmap(), 60, 72, false)));
            markerOptions.rotation(mLastLocation.getBearing());
            nearby_cab = map.addMarker(markerOptions);
        } catch (Exception e) {
            Log.e("Exception ", " animateCamera- " + e.toString());
        }

    }

    /**
     * finish ends the host activity and moveTaskToBack sends its task behind others.
     */
    public void closeApplication() {
        getActivity().finish();
        getActivity().moveTaskToBack(true);
    }

    /**
     * Two presses within TIME_DELAY close the app: a press at 10000 ms stamps back_pressed, and a
     * press at 12500 ms passes 10000 + 4000 > 12500. The stamp is updated on every press,
     * including the closing one.
     */
    @Override
    public void onBackPressed() {
        if (back_pressed + TIME_DELAY > System.currentTimeMillis()) {
            closeApplication();
        } else {
            Log.e("onBack- ", "Back Pressed again");
            Toast.makeText(getActivity(), "Please click BACK again to exit", Toast.LENGTH_SHORT).show();

        }
        back_pressed = System.currentTimeMillis();
    }

    /**
     * Last step of the end-ride chain: posts user_id to EndRideNotificationURL and opens
     * Ride_Summery on any reply, valid JSON or not; a network error does nothing.
     */
    private void ENDNotificationTask() {

        StringRequest strRequest = new StringRequest(Request.Method.POST, ServerAddress.EndRideNotificationURL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            Log.e("response", "end ride- " + response);
                            JSONObject jsonObject = new JSONObject(response);

                            Intent intent = new Intent(getActivity(), Ride_Summery.class);
                            startActivity(intent);


                        } catch (JSONException e) {
                            e.printStackTrace();
                            Intent intent = new Intent(getActivity(), Ride_Summery.class);
                            startActivity(intent);


                        }
                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        })
        {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/json; charset=utf-8");
                params.put("user_id", User_id);
                Log.e("paramsendride", params.toString());

                return params;
            }

        };
        RequestQueue queue = Volley.newRequestQueue(getActivity());
        queue.add(strRequest);
    }

    /**
     * First step: reports ride_status end_ride. Only a reply of successfully update moves on to
     * summeryTask, and a network error shows try again.
     */
    private void ENDRIDETask() {

        StringRequest strRequest = new StringRequest(Request.Method.POST, ServerAddress.DriverRideStatusURL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String result = jsonObject.getString("result");
                            if (result.equals("successfully update")) {
                                summeryTask();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();

                        }
                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Toast.makeText(getActivity(), "try again", Toast.LENGTH_LONG).show();
            }
        })
        {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/json; charset=utf-8");
                params.put("driver_id", driver_id);
                params.put("ride_status", "end_ride");
                Log.e("mapparam", String.valueOf(params));

                return params;
            }

        };
        RequestQueue queue = Volley.newRequestQueue(getActivity());
        queue.add(strRequest);
    }

    /**
     * Second step: uploads the trip record with the fare and total rounded by #.##, plus distance,
     * date, time, duration, booking and both addresses; a result of Successfully moves on to
     * ENDNotificationTask.
     */
    private void summeryTask() {
        StringRequest strRequest = new StringRequest(Request.Method.POST, ServerAddress.InsertTripHistoryURL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            Log.e("Res ", "summeryTask- " + response);
                            JSONObject obj = new JSONObject(response);
                            if (obj.get("result").equals("Successfully")) {
                                ENDNotificationTask();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();

                        }
                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        })
        {
            // getParams runs when Volley builds the request body, so these fields are read at send
            // time, not when summeryTask was called.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/json; charset=utf-8");
                params.put("driver_id", driver_id);
                params.put("user_id", User_id);
                params.put("fare_amount", new DecimalFormat("#.##").format(Float.parseFloat(String.valueOf(total_base_fare))));
                params.put("time_fare_amount", String.valueOf(time_fare_amount));
                params.put("total_paid_amount", new DecimalFormat("#.##").format(Float.parseFloat(String.valueOf(total_fare))));
                params.put("distance", TotalRideDist);
                params.put("date", current_date);
                params.put("time", current_time);
                params.put("duration", timer);
                params.put("booking_id", booking_id);
                params.put("source_add", user_source_address);
                params.put("destination_add", user_destination_address);
                Log.e("mapparamm ", "InsertTripHis - " + params);
                return params;
            }

        };
        RequestQueue queue = Volley.newRequestQueue(getActivity());
        queue.add(strRequest);
    }

    /**
     * Volley form of NotifyUserTask where the rider comes inside a user_detail array; with several
     * entries, the last one stays in the fields. A cancel status clears the rider once, guarded by
     * cancel_status.
     */
    private void notifyTask() {
        StringRequest strRequest = new StringRequest(Request.Method.POST, ServerAddress.NotifyUserURL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("res ", "notify alert - " + response);
                        try {
                            JSONObject object = new JSONObject(response);
                            Log.e("result", response);
                            if (object.get("result").equals("Successfull")) {
                                if (object.get("status").equals("request")) {
                                    JSONArray userDetails = object.getJSONArray("user_detail");
                                    for (int i = 0; i < userDetails.length(); i++) {
                                        JSONObject userDetail = userDetails.getJSONObject(i);
                                        booking_id = userDetail.getString("id");
                                        user_id = userDetail.getString("user_id");
                                        user_name = userDetail.getString("User Name");
                                        user_contact = userDetail.getString("User Contact");
                                        user_source_address = userDetail.getString("Source_Address");
                                        user_destination_address = userDetail.getString("Destinstion_add");
                                        user_source_lat = userDetail.getString("source_lat");
                                        user_source_lng = userDetail.getString("source_lng");
                                    }
                                }
                                if (object.get("status").equals("cancel")) {
                                    String cancel_booking = sharedPreferences.getString("cancel_status", "");
                                    Log.e("Log ", "cancel_booking = " + cancel_booking);
                                    if (!cancel_booking.equals("cancel_done")) {
                                        editor.putString("cancel_status", "cancel_done");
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
            public void onErrorResponse(VolleyError volleyError) {

            }
        })
        {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/json; charset=utf-8");
                params.put("driver_id", driver_id);
                Log.e("notificationparams", String.valueOf(params));
                return params;
            }
        };
        RequestQueue queue = Volley.newRequestQueue(getActivity());
        queue.add(strRequest);
    }

    /**
     * Reports ride_status start_ride for this booking; the reply is only checked for valid JSON.
     */
    private void startTask() {
        StringRequest strRequest = new StringRequest(Request.Method.POST, ServerAddress.DriverRideStatusURL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            new JSONObject(response);

                        } catch (JSONException e) {
                            e.printStackTrace();

                        }
                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        })
        {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/json; charset=utf-8");
                params.put("driver_id", driver_id);

                params.put("booking_id", booking_id);
                params.put("ride_status", "start_ride");
                Log.e("mapparam", String.valueOf(params));
                return params;
            }
        };
        RequestQueue queue = Volley.newRequestQueue(getActivity());
        queue.add(strRequest);
    }

    /**
     * Reports ride_status arrived for this booking; the reply is handled as in startTask.
     */
    private void arrivedTask() {
        StringRequest strRequest = new StringRequest(Request.Method.POST, ServerAddress.DriverRideStatusURL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            new JSONObject(response);

                        } catch (JSONException e) {
                            e.printStackTrace();

                        }
                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        })
        {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/json; charset=utf-8");
                params.put("driver_id", driver_id);
                params.put("booking_id", booking_id);
                params.put("ride_status", "arrived");

                Log.e("param", "arrived- " + params);
                return params;
            }
        };
        RequestQueue queue = Volley.newRequestQueue(getActivity());
        queue.add(strRequest);
    }

    /**
     * Marks the driver free on DriverAdminStatusURL when a ride ends; startadminStatus sends onway
     * when one starts.
     */
    private void endadminStatus() {
        StringRequest strRequest = new StringRequest(Request.Method.POST, ServerAddress.DriverAdminStatusURL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            Log.e("Log ", "res" + response);
                            new JSONObject(response);

                        } catch (JSONException e) {
                            e.printStackTrace();

                        }
                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        })
        {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/json; charset=utf-8");
                params.put("driver_id", driver_id);
                params.put("ride_status", "free");
                Log.e("mapparam", String.valueOf(params));

                return params;
            }

        };
        RequestQueue queue = Volley.newRequestQueue(getActivity());
        queue.add(strRequest);
    }

    private void startadminStatus() {
        StringRequest strRequest = new StringRequest(Request.Method.POST, ServerAddress.DriverAdminStatusURL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            new JSONObject(response);

                        } catch (JSONException e) {
                            e.printStackTrace();

                        }
                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        })
        {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/json; charset=utf-8");
                params.put("driver_id", driver_id);
                params.put("ride_status", "onway");
                Log.e("mapparam", String.valueOf(params));

                return params;
            }

        };
        RequestQueue queue = Volley.newRequestQueue(getActivity());
        queue.add(strRequest);
    }

    /**
     * cancel stops future ticks and purge drops them. Setting the field to null makes later calls
     * do nothing, for example from onDestroy after a forced logout.
     */
    public void stopTimerTask() {
        if (mTimer != null) {
            Log.e("TIMER", "timer canceled");
            mTimer.cancel();
            mTimer.purge();
            mTimer = null;
        }
    }

    /**
     * Switch handler: saves online or offline under sstatus and starts LatLng_Update at once.
     * LatLng_Update reads final_status, which keeps its earlier value until AdminLogout copies
     * sstatus into it on the next tick.
     */
    public void toggleclick(View v) {
        if (switchCompat.isChecked()) {
            status = "online";
            SharedPreferences sharedPreferences = getActivity().getSharedPreferences("Report", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("sstatus", status);
            editor.commit();
            textView_header.setText("Online");
            Toast.makeText(getActivity(), "Online", Toast.LENGTH_SHORT).show();
            new LatLng_Update().execute();

        } else {
            status = "offline";
            editor.putString("sstatus", status);
            editor.commit();

            textView_header.setText("Offline");
            Toast.makeText(getActivity(), "Offline", Toast.LENGTH_SHORT).show();
            new LatLng_Update().execute();
        }
    }

    /**
     * Seeds the position from the last known fix of the best enabled provider, then passes it
     * through onLocationChanged so it is stored and drawn the same way as fused fixes.
     */
    private void getCurrentLocation() {
        LocationManager mLocationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        String provider = mLocationManager.getBestProvider(new Criteria(), true);
        Location mLastLocation = mLocationManager.getLastKnownLocation(provider);
        if (mLastLocation != null) {
            Current_longitude = String.valueOf(mLastLocation.getLongitude());
            Current_latitude = String.valueOf(mLastLocation.getLatitude());
            Log.e("get ", "Current Location - " + Current_longitude + " " + Current_latitude);
            onLocationChanged(mLastLocation);

        }

    }

    /**
     * Forward-geocodes an address with up to 5 candidates, stores the first in start_lat/start_lng
     * and returns it in micro-degrees, so 12.5 becomes 12500000. No match makes get(0) throw; the
     * catch prints it and null is returned.
     */
    public Barcode.GeoPoint getStartLocationFromAddress(String strAddress) {
        Geocoder coder = new Geocoder(getActivity(), Locale.getDefault());
        Barcode.GeoPoint p1 = null;
        try {
            address = coder.getFromLocationName(strAddress, 5);
            if (address == null) {
                return null;
            }
            Address location = address.get(0);
            Log.e("address", String.valueOf(address));
            start_lat = location.getLatitude();
            start_lng = location.getLongitude();
            Log.e("start_laaati", String.valueOf(start_lat));
            Log.e("start_longi", String.valueOf(start_lng));
            p1 = new Barcode.GeoPoint(location.getLatitude() * 1E6, location.getLongitude() * 1E6);
            Log.e("p11111", String.valueOf(p1));
            return p1;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return p1;
    }

    /**
     * Works like getStartLocationFromAddress but asks for one candidate and writes
     * end_lat/end_lng.
     */
    public Barcode.GeoPoint getEndLocationFromAddress(String strAddress) {
        Geocoder coder = new Geocoder(getActivity(), Locale.getDefault());
        List<Address> addressList;
        Barcode.GeoPoint p1 = null;
        try {
            addressList = coder.getFromLocationName(strAddress, 1);
            if (addressList == null) {
                return null;
            }
            Address location = addressList.get(0);
            Log.e("address", String.valueOf(addressList));
            end_lat = location.getLatitude();
            end_lng = location.getLongitude();
            Log.e("end_laaati", String.valueOf(end_lat));
            Log.e("end_longi", String.valueOf(end_lng));
            p1 = new Barcode.GeoPoint(location.getLatitude() * 1E6, location.getLongitude() * 1E6);
            Log.e("p11111", String.valueOf(p1));
            return p1;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return p1;
    }

    /**
     * Gives the straight-line distance between the start_ride and end_ride fields. Above 1000 m it
     * is shown in km to one decimal and overwrites base_fare: 2540 m gives 2.5 KM and base_fare
     * 2.5 × ride_fare. Otherwise the metres are shown, such as 850 M, and base_fare is left alone.
     */
    private String getDistance(LatLng origin, LatLng dest) {

        Location startPoint = new Location("One");
        startPoint.setLatitude(start_ride_lat);
        startPoint.setLongitude(start_ride_long);

        Location endPoint = new Location("Two");
        Log.e("Log- ", "start- " + String.valueOf(start_lat) + "," + String.valueOf(start_lng));
        endPoint.setLatitude(end_ride_lat);
        endPoint.setLongitude(end_ride_long);
        float distanceInMeters = startPoint.distanceTo(endPoint);
        Log.e("Log- ", "Distance- " + String.valueOf(distanceInMeters));

        if (distanceInMeters > 1000) {
            Log.e("Log ", "if Dist KM");
            float distanceKm = distanceInMeters / 1000;

            dist = new DecimalFormat("#.#").format(distanceKm) + " KM";
            final_distance = new DecimalFormat("#.#").format(distanceKm);

            Log.e("distanceeee", dist);
            Log.e("base_fare", String.valueOf(Double.parseDouble(final_distance)) + " * " + ride_fare);
            base_fare = Double.parseDouble(final_distance) * ride_fare;
            Log.e("base_fare", String.valueOf(base_fare));

        } else {
            Log.e("Log ", "else Dist 0.5 KM");
            dist = new DecimalFormat("#.#").format(distanceInMeters) + " M";
            Log.e("Log ", "else dist- " + dist);
            Log.e("Log ", "else base_fare- " + String.valueOf(base_fare));

        }
        return dist;
    }


    /**
     * Requests a metric distance and duration from origin to dest through
     * RetrofitMaps.getDistanceDuration against the Google Maps web API. For route i it reads leg
     * i, keeps the last values and only logs the duration.
     */
    public void getDriverArriveDistance(String key, LatLng origin, LatLng dest) {

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://maps.googleapis.com/maps/")
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        final RetrofitMaps service = retrofit.create(RetrofitMaps.class);

        try {
            Call<Example> call = service.getDistanceDuration("metric", origin.latitude + "," + origin.longitude, dest.latitude + "," + dest.longitude, key);
            call.enqueue(new Callback<Example>() {
                @Override
                public void onResponse(retrofit.Response<Example> response, Retrofit retrofit) {
                    try {
                        String distanceString = "", duration = "";
                        for (int i = 0; i < response.body().getRoutes().size(); i++) {
                            distanceString = response.body().getRoutes().get(i).getLegs().get(i).getDistance().getText();
                            duration = response.body().getRoutes().get(i).getLegs().get(i).getDuration().getText();

                        }
                        Log.e("Log ", "time -" + duration);


                    } catch (Exception e) {
                        Log.e("onResponse", "There is an error" + e.toString());
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Throwable t) {
                    Log.e("onFailure", t.toString());
                }
            });

        } catch (Exception e) {
            Log.e("Ex ", "LatLong service.getDistance - " + e.toString());
        }


    }

    /**
     * Builds a Directions API JSON request with origin and destination as lat,lng pairs and
     * sensor=false, then appends the key parameter.
     */
    private String getDirectionsUrl(LatLng origin, LatLng dest) {

        // Origin of route
        String str_origin = "origin=" + origin.latitude + "," + origin.longitude;

        // Destination of route
        String str_dest = "destination=" + dest.latitude + "," + dest.longitude;
        // Sensor parameter
        String sensor = "sensor=" + false;
        // Building the parameters to the web service
        String parameters = str_origin + "&" + str_dest + "&" + sensor;
        // Output format
        String output = "json";
        // Building the url to the web service

        return "https://maps.googleapis.com/maps/api/directions/" + output + "?" + parameters + "&key=YOUR_GOOGLE_MAPS_API_KEY";
    }

    /**
     * Fetches the URL and joins the lines without separators, which leaves JSON intact. On any
     * error it logs and returns an empty string, and the finally block closes the stream and
     * disconnects either way.
     */
    private String downloadUrl(String strUrl) throws IOException {
        String data = "";
        InputStream iStream = null;
        HttpURLConnection urlConnection = null;
        try {
            URL url = new URL(strUrl);

            // Creating an http connection to communicate with url
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.connect();
            iStream = urlConnection.getInputStream();
            BufferedReader br = new BufferedReader(new InputStreamReader(iStream));
            StringBuffer sb = new StringBuffer();
            String line = "";
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
            data = sb.toString();
            br.close();
        } catch (Exception e) {
            Log.d("Exception:", e.toString());
        } finally {
            if (iStream != null) iStream.close();
            if (urlConnection != null) urlConnection.disconnect();
        }
        return data;
    }

    void checkGps() {
        locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

    }

    /**
     * Forced logout, step one: posts 0.0 coordinates for the driver; only a reply of Update
     * successfully continues to DriverLogOutStatus.
     */
    private void LogOutTask() {
        StringRequest strRequest = new StringRequest(Request.Method.POST, ServerAddress.UpdateDriverLatLongURL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            Log.e("response ", "DriverLatLong- " + response);
                            JSONObject jsonObject = new JSONObject(response);
                            String result = jsonObject.getString("result");
                            if (result.equals("Update successfully")) {
                                DriverLogOutStatus();
                            } else {

                                Toast.makeText(getActivity(), "try again", Toast.LENGTH_LONG).show();
                            }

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
                HashMap<String, String> params = new HashMap<>();
                params.put("driver_id", driver_id);
                params.put("lat", "0.0");
                params.put("long", "0.0");
                Log.e("params", String.valueOf(params));
                return params;
            }
        };
        try {
            RequestQueue queue = Volley.newRequestQueue(getActivity());
            queue.add(strRequest);
        } catch (Exception e) {
        }

    }

    /**
     * Forced logout, step two: posts status 0 to DriverLogoutURL and dismisses pd on any reply. On
     * Success it resets the Report file and returns to LoginActivity, finishing the host activity.
     */
    private void DriverLogOutStatus() {
        StringRequest strRequest = new StringRequest(Request.Method.POST, ServerAddress.DriverLogoutURL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            try {
                                pd.dismiss();
                            } catch (Exception e) {
                            }
                            Log.e("response ", "DriverLogout- " + response);
                            JSONObject jsonObject = new JSONObject(response);
                            String result = jsonObject.getString("result");
                            if (result.equals("Success")) {
                                Toast.makeText(getActivity(), "Your account is logout by\nExample Cab admin", Toast.LENGTH_LONG).show();
                                editor.putString("sstatus", "offline");
                                editor.putString("user_name", "");
                                editor.putString("user_contact", "");
                                editor.putString("user_source_address", "");
                                editor.putString("user_destination_address", "");
                                editor.putString("booking", "end_ride");
                                editor.putString("btn_click", "");
                                editor.putString("driver_email", "");
                                editor.putString("driver_id", "");
                                // The editor applies clear before the puts in the same commit, so
                                // the file ends up holding only the reset values written above.
                                editor.clear();
                                editor.commit();
                                Intent intent = new Intent(getActivity(), LoginActivity.class);
                                startActivity(intent);
                                getActivity().finish();

                            } else {
                                Toast.makeText(getActivity(), "try again", Toast.LENGTH_LONG).show();
                            }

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
                HashMap<String, String> params = new HashMap<>();
                params.put("driver_id", driver_id);
                params.put("status", "0");
                Log.e("params", " Logout" + String.valueOf(params));
                return params;
            }
        };
        try {
            RequestQueue queue = Volley.newRequestQueue(getActivity());
            queue.add(strRequest);
        } catch (Exception e) {
        }

    }

    /**
     * Offers to open the system location settings; Cancel just closes the dialog.
     */
    private void showGPSDisabledAlertToUser() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setMessage("Enable GPS to use application").setCancelable(false)
                .setPositiveButton("Enable GPS",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Intent callGPSSettingIntent = new Intent(
                                        android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                startActivity(callGPSSettingIntent);
                            }
                        });
        alertDialogBuilder.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = alertDialogBuilder.create();
        alert.show();
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Binds LocationService with BIND_AUTO_CREATE so it is created on demand. loc_status is set at
     * once, before onServiceConnected, and startTime is stamped as the ride start.
     */
    void bindService() {
        if (loc_status == true) {
            return;
        }

        Intent i = new Intent(getActivity(), LocationService.class);
        getActivity().bindService(i, sc, Context.BIND_AUTO_CREATE);
        loc_status = true;
        startTime = System.currentTimeMillis();

    }

    /**
     * Unbinding a connection that is not bound throws IllegalArgumentException; the flag check and
     * the catch both keep that from escaping.
     */
    void unbindService() {
        try {
            if (loc_status == false) {
                return;
            }

            getActivity().unbindService(sc);
            loc_status = false;
        } catch (Exception e) {
            Log.e("Ex ", "unbindService- " + e.toString());
        }

    }

    /**
     * Stops polling and releases the LocationService bind so neither outlives the fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        stopTimerTask();
        if (loc_status) {
            unbindService();
        }
    }

    /**
     * A ride in progress, stage start_ride, rebinds LocationService when the fragment starts
     * again.
     */
    @Override
    public void onStart() {
        super.onStart();
        btn_click = sharedPreferences.getString("btn_click", "");
        if (btn_click.equals("start_ride")) {
            if (loc_status == false) {
                bindService();
            }
        }
    }

    /**
     * Downloads the directions JSON off the UI thread, then hands it to ParserTask; an empty body
     * makes ParserTask return null routes.
     */
    private class DownloadTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... url) {

            String data = "";

            try {
                data = downloadUrl(url[0]);
            } catch (Exception e) {
                Log.d("Background Task", e.toString());
            }
            return data;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            ParserTask parserTask = new ParserTask();
            parserTask.execute(result);
        }
    }

    /**
     * Parses the routes with DirectionsJSONParser in the background; each route is a list of
     * points stored as maps with lat and lng strings.
     */
    private class ParserTask extends AsyncTask<String, Integer, List<List<HashMap<String, String>>>> {

        // Parsing the data in non-ui thread
        @Override
        protected List<List<HashMap<String, String>>> doInBackground(String... jsonData) {

            JSONObject jObject;
            List<List<HashMap<String, String>>> routes = null;

            try {
                jObject = new JSONObject(jsonData[0]);
                DirectionsJSONParser parser = new DirectionsJSONParser();

                // Starts parsing data
                routes = parser.parse(jObject);

            } catch (Exception e) {
                e.printStackTrace();
            }
            return routes;
        }

        // Executes in UI thread, after the parsing process
        @Override
        protected void onPostExecute(List<List<HashMap<String, String>>> result) {
            ArrayList<LatLng> points = new ArrayList<LatLng>();
            PolylineOptions lineOptions = new PolylineOptions();
            MarkerOptions markerOptions = new MarkerOptions();
            Log.e("Log ", "Path result " + String.valueOf(result));
            // With no routes the map is left as it is; a non-empty result first clears every
            // marker and line.
            if (result == null) {
                return;
            }
            Log.e("result ", "size- " + String.valueOf(result.size()));
            if (result.size() != 0) {
                Log.e("Log ", "!result=0");

                map.clear();
            }

            // Traversing through all the routes
            for (int i = 0; i < result.size(); i++) {
                // Each route replaces points and lineOptions, so only the last route reaches
                // addPolyline below.
                points = new ArrayList<LatLng>();
                lineOptions = new PolylineOptions();

                // Fetching i-th route
                List<HashMap<String, String>> path = result.get(i);
                Log.e("Path- ", String.valueOf(path));

                // Fetching all the points in i-th route
                for (int j = 0; j < path.size(); j++) {
                    HashMap<String, String> point = path.get(j);
                    try {
                        // The last point of each route gets the PickUp marker, since the route
                        // runs from the driver to the pickup.
                        if (j == path.size() - 1) {
                            Double lat = Double.parseDouble(point.get("lat"));
                            Double lng = Double.parseDouble(point.get("lng"));
                            LatLng position = new LatLng(lat, lng);
                            Log.e("dest- ", String.valueOf(position));
                            mmarker=map.addMarker(new MarkerOptions().position(position).title("PickUp").icon(BitmapDescriptorFactory.fromResource(R.drawable.pickup_location)));
                        }

                    } catch (Exception e) {
                        Log.e("Ex- ", "distance- " + e.toString());
                    }
                    try {
                        Double lat = Double.parseDouble(point.get("lat"));
                        Double lng = Double.parseDouble(point.get("lng"));
                        LatLng position = new LatLng(lat, lng);
                        points.add(position);

                    } catch (Exception e) {
                        Log.e("EX ", "lat,lng, position " + e.toString());
                    }

                }
                Log.e("Points- ", String.valueOf(points));
                // Adding all the points in the route to LineOptions
                lineOptions.addAll(points);
                // Routes are drawn 9 px wide in red.
                lineOptions.width(9);
                lineOptions.color(Color.RED);
            }

            // Drawing polyline in the Google Map
            if (points.size() != 0)
                map.addPolyline(lineOptions);
        }
    }

    /**
     * Shows the dialog_cancel_alert layout; back presses and outside taps do not close it, so the
     * txt_cancel_alert view is the only way out.
     */
    void OpenCancelDialog() {

        final android.support.v7.app.AlertDialog canceldialog = new android.support.v7.app.AlertDialog.Builder(getActivity()).create();
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_cancel_alert, null);
        canceldialog.setCancelable(false);
        TextView mYes = (TextView) view.findViewById(R.id.txt_cancel_alert);
        mYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                canceldialog.dismiss();

            }
        });

        canceldialog.setView(view);
        canceldialog.show();
        canceldialog.setCanceledOnTouchOutside(false);
    }
}
