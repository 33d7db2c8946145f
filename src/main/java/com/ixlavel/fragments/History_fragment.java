/*
 * Lists the driver's accepted rides. onCreateView shows a blocking progress dialog and queues one
 * POST with driver_id. The reply is parsed as a JSON array whose objects become Details entries in
 * plist, and MyAdapter renders these as rows. The dialog closes on reply or error, and the queue
 * is stopped with the view.
 */
package com.ixlavel.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RatingBar;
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
import com.ixlavel.activities.Drawer_Activity;
import com.ixlavel.helper.Details;
import com.ixlavel.helper.OnBackPressedListener;
import com.uncopt.android.widget.text.justify.JustifiedTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class History_fragment extends Fragment implements OnBackPressedListener {

    ListView listView;
    ArrayList<Details> plist;
    MyAdapter myAdapter;
    String driver_email = "", driver_id = "";
    /**
     * Scratch fields for the row being parsed; after the loop they hold the last ride's values.
     */
    String user_name = "",total_amount = "",total_distance = "",source_address = "",destination_address = "",date,rating = "";
    String user_image;

    ProgressDialog pd;
    RequestQueue requestQueue;
    TextView textView_list_view;

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(getActivity(), Drawer_Activity.class);
        startActivity(intent);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View mRootView = inflater.inflate(R.layout.fragment_history, container, false);
        listView = (ListView) mRootView.findViewById(R.id.listview);
        // text_list serves as the list's empty view, so it shows while the list has no adapter
        // rows.
        listView.setEmptyView(mRootView.findViewById(R.id.text_list));
        textView_list_view = (TextView) mRootView.findViewById(R.id.text_list);
        plist = new ArrayList<>();
        myAdapter = new MyAdapter();
        SharedPreferences mSharedPreferences = getActivity().getSharedPreferences("Report", Context.MODE_PRIVATE);
        driver_email = mSharedPreferences.getString("driver_email", "");
        driver_id = mSharedPreferences.getString("driver_id", "");

        // Not cancelable, so the user waits until historyData's reply or error dismisses it, or
        // the view is destroyed.
        pd = new ProgressDialog(getActivity());
        pd.setMessage("Please wait...");
        pd.setCancelable(false);
        pd.show();

        requestQueue = Volley.newRequestQueue(getActivity());
        historyData();

        return mRootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dismisses the dialog in case the view goes away before any reply.
        pd.dismiss();
        requestQueue.stop();
    }

    private void historyData() {
        StringRequest historyRequest = new StringRequest(Request.Method.POST, "https://driver-api.example/Admin/process.php?action=fetch_accepted_ride", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // Dismissed before parsing, so a reply that is not a JSON array still closes
                    // the dialog even though parsing below throws.
                    pd.dismiss();
                    Log.e("response","accept ride- "+response);
                    JSONArray jsonArray = new JSONArray(response);

                    for (int i = 0; i < jsonArray.length(); i++) {
                        Log.e("response", response);
                        JSONObject jsonObject1 = jsonArray.getJSONObject(i);

                        user_name = jsonObject1.getString("name");
                        total_amount = jsonObject1.getString("total_amount");
                        total_distance = jsonObject1.getString("distance");
                        source_address = jsonObject1.getString("source_add");
                        destination_address = jsonObject1.getString("destination_add");
                        // The row's date text joins both fields, so a ride on date D at time T
                        // shows as "D , T".
                        date = jsonObject1.getString("date") + " , " + jsonObject1.getString("time");
                        rating = jsonObject1.getString("rating");

                        // Arguments are passed as amount, distance, source, destination, date,
                        // rating, then user name; the name, read first, goes last.
                        Details details = new Details(total_amount, total_distance, source_address, destination_address, date, rating,user_name);
                        plist.add(details);
                        // The adapter is set inside the loop, so it is attached only when at least
                        // one ride arrives.
                        listView.setAdapter(myAdapter);
                        myAdapter.notifyDataSetChanged();
                    }
                    // With an empty array the loop never runs and the adapter stays null, so the
                    // list is hidden and text_list is shown.
                    if (listView.getAdapter() == null) {
                        listView.setVisibility(View.GONE);
                        textView_list_view.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pd.dismiss();
                Toast.makeText(listView.getContext(), "History not loaded, try again", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                map.put("driver_id", driver_id);
                return map;
            }
        };
        requestQueue.add(historyRequest);
    }

    /**
     * Renders plist entries. getItem returns the position rather than the Details object, so
     * callers must index plist themselves.
     */
    private class MyAdapter extends BaseAdapter {

        View myView;

        @Override
        public int getCount() {
            return plist.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            try {
                myView = getActivity().getLayoutInflater().inflate(R.layout.history_raw, parent, false);
                TextView user_name = (TextView) myView.findViewById(R.id.his_user_name);
                TextView date = (TextView) myView.findViewById(R.id.history_date);
                TextView payment = (TextView) myView.findViewById(R.id.history_payment);
                TextView rating = (TextView) myView.findViewById(R.id.history_rating);
                TextView distance = (TextView) myView.findViewById(R.id.distance);
                RatingBar ratingBar = (RatingBar) myView.findViewById(R.id.history_simpleRatingBar);

                JustifiedTextView source = (JustifiedTextView) myView.findViewById(R.id.history_source);
                JustifiedTextView destination = (JustifiedTextView) myView.findViewById(R.id.history_destinaton);


                payment.setText(plist.get(position).getTotal_amount());
                date.setText(plist.get(position).getDate());
                distance.setText(plist.get(position).getTotal_distance());
                source.setText(plist.get(position).getSource_address());
                destination.setText(plist.get(position).getDestination_address());
                user_name.setText(plist.get(position).getUsername());
                rating.setText(plist.get(position).getRating());
                // The rating text is parsed as a float for the bar. A non-numeric rating throws,
                // the catch below swallows it, and the row keeps its filled text fields with the
                // bar at its layout default.
                ratingBar.setRating(Float.parseFloat(plist.get(position).getRating()));

            } catch (Exception e) {

            }
            return myView;
        }
    }
}
