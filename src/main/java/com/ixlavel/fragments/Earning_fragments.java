/*
 * Shows a driver's earnings and last ride. onCreateView reads driver details from the private
 * "Report" preferences, fills the date fields, then queues five independent POST requests on one
 * Volley queue: today, week, month, overall total and last completed ride. Each request's
 * getParams reads driver_id and the date fields when Volley builds the body, so those fields must
 * be set before the requests are queued, and onCreateView does this. Each response listener writes
 * only to its own TextView, so replies may arrive in any order. The queue is stopped when the view
 * is destroyed.
 */
package com.ixlavel.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.ixlavel.R;
import com.ixlavel.activities.Drawer_Activity;
import com.ixlavel.helper.OnBackPressedListener;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Besides loading earnings, the class answers the OnBackPressedListener callback by opening
 * Drawer_Activity.
 */
public class Earning_fragments extends Fragment implements OnBackPressedListener {
    private int mYear, mMonth, mDay;
    /**
     * driver_id stays empty if the preference is missing, and an empty id is then sent with every
     * request.
     */
    String driver_id = "",driver_email;

    TextView textView_total_earning,textView_today,textView_weekly,textView_monthly,textView_received_cash,textView_distance,textView_time,textView_via;

    /**
     * Read from preferences in onCreateView and logged. Only via is shown; the received, distance
     * and time views are filled later from LastRideData's reply instead.
     */
    String received_cash,via,distance,time;
    /**
     * Raw total_amount strings from the four earning replies; each stays empty until its own
     * success reply arrives.
     */
    String today_amount = "",weekly_total_amount = "",month_total_amount = "",total_amount = "";
    /**
     * Date strings in "dd MMM yyyy" form: current_date is today, formattedDate ends up seven days
     * back and month_date one month back, and these are the values the requests send.
     */
    String month_date,week_date,formattedDate,current_date;

    Handler handler;
    RequestQueue requestQueue;

    /**
     * Starts Drawer_Activity as a new activity; the hosting activity is not finished here.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(getActivity(), Drawer_Activity.class);
        startActivity(intent);
    }
    /**
     * Order matters: the date fields are assigned before the queue is created and the requests are
     * added, so every getParams finds them filled. The method returns the view while the replies
     * are still pending.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view  = inflater.inflate(R.layout.fragment_earning_fragments, container, false);
        // A missing key yields the default given here, so via shows "cash" and the other values
        // are empty strings.
        SharedPreferences mSharedPreferences = getActivity().getSharedPreferences("Report", Context.MODE_PRIVATE);
        received_cash = mSharedPreferences.getString("total_fare", "");
        via = mSharedPreferences.getString("cash", "cash");
        distance = mSharedPreferences.getString("total_distance", "");
        time = mSharedPreferences.getString("current_time", "");
        driver_id = mSharedPreferences.getString("driver_id", "");
        driver_email = mSharedPreferences.getString("driver_email","");

        Log.e("driver_email",driver_email);
        Log.e("received_cash",received_cash);
        Log.e("via",via);
        Log.e("distance",distance);
        Log.e("time",time);
        textView_total_earning = (TextView) view.findViewById(R.id.total_earning);
        textView_today = (TextView) view.findViewById(R.id.today);
        textView_weekly = (TextView) view.findViewById(R.id.week);
        textView_monthly = (TextView) view.findViewById(R.id.month);
        textView_received_cash = (TextView) view.findViewById(R.id.received);
        textView_via = (TextView) view.findViewById(R.id.received_via);
        textView_distance = (TextView) view.findViewById(R.id.Distance);
        textView_time = (TextView) view.findViewById(R.id.time);

        // Only the payment method is shown from preferences; the other last-ride views keep their
        // layout text until LastRideData answers.
        textView_via.setText(via);

        final Calendar todayCalendar = Calendar.getInstance();
        mYear = todayCalendar.get(Calendar.YEAR);
        mMonth = todayCalendar.get(Calendar.MONTH);
        mDay = todayCalendar.get(Calendar.DAY_OF_MONTH);
        // A SimpleDateFormat built from a pattern alone uses the device's default locale, so the
        // month abbreviation sent to the server follows the phone's language setting.
        SimpleDateFormat formatter = new SimpleDateFormat("dd MMM yyyy");
        SimpleDateFormat formatter1 = new SimpleDateFormat("EEEE");

        Date today = new Date();
        current_date = formatter.format(todayCalendar.getTime());
        Log.e("today_date",current_date);


        Date oneWeekAgo = new Date(today.getTime() - DateUtils.WEEK_IN_MILLIS);
        final Time weekAgo = new Time();
        weekAgo.set(oneWeekAgo.getTime());


        formatter = new SimpleDateFormat("dd MMM yyyy");
        formattedDate = formatter.format(todayCalendar.getTime());
        Log.e("formattedDate",formattedDate);

        // Calendar.add(MONTH, -1) keeps the day of month and clamps it when the previous month is
        // shorter, so the 31st of a month that follows a 30-day month gives the 30th. The result
        // becomes month_date, which is sent as s_date.
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.MONTH, -1);

        formatter = new SimpleDateFormat("dd MMM yyyy");
        month_date= formatter.format(calendar.getTime());
        Log.e("month_date-",month_date);

        // Seven calendar days back. This value overwrites formattedDate and is what weekData sends
        // as s_date, with current_date as e_date, so on the 10th of a month the range runs from
        // the 3rd to the 10th.
        Calendar calendar1 = Calendar.getInstance();
        calendar1.add(Calendar.DATE, -7);

        formatter = new SimpleDateFormat("dd MMM yyyy");
        formattedDate= formatter.format(calendar1.getTime());
        Log.e("week_date-",formattedDate);


        // A fresh queue for each created view, stopped in onDestroyView. It is made after the date
        // fields so the queued requests read them already set.
        requestQueue = Volley.newRequestQueue(getActivity());
        // The call order only sets queue order; the requests run independently and their listeners
        // may fire in any order.
        todayData();
        weekData();
        monthData();
        totalData();
        LastRideData();
        return view;
    }

    @Override
    public void onDestroyView() {
        // Stops the queue built in onCreateView. Because every onCreateView builds a new queue and
        // requeues all five requests, a recreated view loads everything again.
        super.onDestroyView();
        requestQueue.stop();
    }




    /**
     * Posts driver_id with s_date seven days back and e_date today, and writes the returned total
     * into the weekly view.
     */
    private void weekData() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                "https://driver-api.example/Admin/process.php?action=driver_perweekearning",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            Log.e("response","Week- "+response);
                            String sucess_response = jsonObject.getString("result");
                            // Only a result of "success" updates the view. Any other result, or a
                            // missing result key, leaves the weekly view as inflated.
                            if (sucess_response.equals("success")) {
                                weekly_total_amount = jsonObject.getString("total_amount");
                                // A total sent as JSON null reaches getString as the text "null"
                                // and is displayed as 0 instead of being parsed.
                                if (weekly_total_amount.equals("null")){
                                    textView_weekly.setText("0");
                                }else {
                                    // Pattern "#.##" keeps at most two decimals and drops trailing
                                    // zeros: a total of 40.0 shows as 40 and 12.3456 as 12.35.
                                    DecimalFormat f = new DecimalFormat("#.##");
                                    textView_weekly.setText(f.format(Float.parseFloat(weekly_total_amount)));

                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            // Network failures are ignored, so the weekly view keeps its inflated text.
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {
            // Volley calls this when it builds the request body, so the field values current at
            // that moment are what get sent.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/json; charset=utf-8");
                params.put("driver_id", driver_id);
                params.put("s_date", formattedDate);
                params.put("e_date", current_date);
                Log.e("param", " week: "+params);

                return params;
            }
        };
        try {
            requestQueue.add(stringRequest);
        } catch (Exception e) {
        }
    }

    /**
     * Sends driver_id with today's date as date, and writes the returned total into the today view
     * under the same "success" and "null" rules as weekData.
     */
    private void todayData() {

        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                "https://driver-api.example/Admin/process.php?action=driver_perday_ride_earning",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            Log.e("response","Today- "+response);
                            String sucess_response = jsonObject.getString("result");
                            if (sucess_response.equals("success")) {
                                today_amount = jsonObject.getString("total_amount");
                                if (today_amount.equals("null")){
                                    textView_today.setText("0");
                                }else {
                                    DecimalFormat f = new DecimalFormat("#.##");
                                    textView_today.setText(f.format(Float.parseFloat(today_amount)));
                                }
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
                Map<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/json; charset=utf-8");
                params.put("driver_id", driver_id);
                params.put("date", current_date);
                Log.e("mapparam", String.valueOf(params));

                return params;
            }
        };
        try {
            requestQueue.add(stringRequest);
        } catch (Exception e) {
        }
    }

    /**
     * Sends driver_id with today's date as e_date and no start date, and shows the returned
     * overall total under the same rules as weekData.
     */
    private void totalData() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                "https://driver-api.example/Admin/process.php?action=driver_totalearning",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            Log.e("response",response);
                            String sucess_response = jsonObject.getString("result");
                            if (sucess_response.equals("success")) {
                                total_amount = jsonObject.getString("total_amount");
                                if (total_amount.equals("null")){
                                    textView_total_earning.setText("0");
                                }else {
                                    DecimalFormat f = new DecimalFormat("#.##");
                                    textView_total_earning.setText(f.format(Float.parseFloat(total_amount)));
                                }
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
                Map<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/json; charset=utf-8");
                params.put("driver_id", driver_id);
                params.put("e_date", current_date);
                Log.e("param", " today: "+params);
                return params;
            }
        };
        try {
            requestQueue.add(stringRequest);
        } catch (Exception e) {
        }
    }

    /**
     * Sends driver_id with month_date as s_date and no end date, and shows the returned total in
     * the monthly view under the same rules.
     */
    private void monthData() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                "https://driver-api.example/Admin/process.php?action=driver_permonthearning",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            Log.e("response month",response);
                            String sucess_response = jsonObject.getString("result");
                            if (sucess_response.equals("success")) {
                                month_total_amount = jsonObject.getString("total_amount");
                                if (month_total_amount.equals("null")){
                                    textView_monthly.setText("0");
                                }else {
                                    DecimalFormat f = new DecimalFormat("#.##");
                                    textView_monthly.setText(f.format(Float.parseFloat(month_total_amount)));
                                }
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
                Map<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/json; charset=utf-8");
                params.put("driver_id", driver_id);
                params.put("s_date", month_date);
                Log.e("param", " month: "+params);

                return params;
            }
        };
        try {
            requestQueue.add(stringRequest);
        } catch (Exception e) {
        }
    }

    /**
     * Fetches the last completed ride for driver_id and fills the received, distance and time
     * views straight from the reply, without checking a result field.
     */
    private void LastRideData() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                "https://driver-api.example/Admin/process.php?action=fetch_lastuser_completeride",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            Log.e("response", "Last Ride- " + response);
                            JSONObject jsonObject = new JSONObject(response);
                                // All three keys are read before any view is set, so a reply
                                // missing one of them throws JSONException and leaves all three
                                // views unchanged.
                                String recive_amount = jsonObject.getString("recive");
                                // These locals shadow the fields distance and time, so the
                                // preference values read in onCreateView are left as they were.
                                String distance = jsonObject.getString("distance");
                                String time = jsonObject.getString("time");
                                textView_received_cash.setText(recive_amount);
                                textView_distance.setText(distance);
                                textView_time.setText(time);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            // Failures are ignored, leaving the last-ride views with their layout text.
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/json; charset=utf-8");
                params.put("driver_id", driver_id);
                Log.e("param ", "Last Ride- "+params);

                return params;
            }
        };
        try {
            requestQueue.add(stringRequest);
        } catch (Exception e) {
        }
    }
}
