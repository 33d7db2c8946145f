/*
 * Shows a dialog that can't be dismissed, in which the driver picks one of four cancellation
 * reasons and confirms. The cancellation is then posted to the cancel-request notification
 * endpoint with the booking and user ids from the launching intent and the driver id from the
 * "Report" shared preferences. Any server reply clears the stored rider details, marks the booking
 * as end_ride and opens a confirmation dialog whose tap returns to Drawer_Activity. If the reply
 * can't be read as JSON with a result key, the activity goes straight to Drawer_Activity. A
 * network error only hides the spinner, and the back button is ignored throughout.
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

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CancelAcceptedRide extends AppCompatActivity
{
	RadioButton radioButton_three, radioButton_four;
	RadioGroup radioGroup;
	RadioButton radio_one, radio_two;
	EditText editText;
	/**
	 * status stays empty until a reason is tapped, so pressing Done first sends an empty reason.
	 */
	String status = "", booking_id = "", user_id = "";
	FragmentManager fragmentManager;
	Button button_done;
	String message, regId, driver_id, driver_email, user_email;
	Bundle bd;
	Intent intent;
	ProgressDialog pd;
	/**
	 * Static and created lazily from the application context on the first send, so every instance
	 * shares one queue and the queue does not hold this activity.
	 */
	static RequestQueue requestQueue;
	SharedPreferences sp;
	SharedPreferences.Editor editor;
	LinearLayout linearLayout;
	String user_name, user_source_address, user_destination_address;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The whole UI of this activity is this dialog; no content view is set.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		LayoutInflater inflater = getLayoutInflater();
		View dialogView = inflater.inflate(R.layout.activity_cancel_accepted_ride, null);
		builder.setView(dialogView);

		fragmentManager = getSupportFragmentManager();
		final AlertDialog dialog = builder.create();

		radioGroup = (RadioGroup) dialogView.findViewById(R.id.radiogroup_accept);
		radio_one = (RadioButton) dialogView.findViewById(R.id.radio1_accept);
		radio_two = (RadioButton) dialogView.findViewById(R.id.radio2_accept);
		radioButton_three = (RadioButton) dialogView.findViewById(R.id.radio3_accept);
		radioButton_four = (RadioButton) dialogView.findViewById(R.id.radio4_accept);
		button_done = (Button) dialogView.findViewById(R.id.button2_accept);
		// The same editor is used later by the response handlers to clear the ride fields.
		sp = getSharedPreferences("Report", MODE_PRIVATE);
		editor = sp.edit();

		driver_id = sp.getString("driver_id", "");
		driver_email = sp.getString("driver_email", "");
		user_email = sp.getString("user_email", "");

		pd = new ProgressDialog(this);
		pd.setMessage("Please wait...");
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd.setCancelable(false);

		intent =getIntent();
		bd = intent.getExtras();
		// Without extras both ids keep their empty defaults. With extras but no booking_id key,
		// booking_id becomes null because no default is given.
		if (bd != null)
		{
			booking_id = bd.getString("booking_id");
			user_id = bd.getString("user_id","");
		}

		// Each reason handler stores its own label text as status and unchecks the other three by
		// hand, so only the last tapped button stays checked.
		radio_one.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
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
			public void onClick(View v) {
				// The spinner shows and the request is sent only when Wi-Fi or mobile data is
				// connected. Otherwise a toast appears and the reason dialog stays open.
				if (NetworkUtil.haveNetworkConnection(CancelAcceptedRide.this))
				{
					pd.show();
					CancelTripTask();
				}
				else
				{
					Toast.makeText(CancelAcceptedRide.this, "No internet connection", Toast.LENGTH_SHORT).show();
				}
			}
		});


		// Neither the back button nor a touch outside closes the dialog, so the driver has to
		// confirm a reason.
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}


	private void cancelTask()
	{
		StringRequest stringRequest = new StringRequest(Request.Method.POST, ServerAddress.CancleReqNotificationURL,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String s) {
						try
						{
							pd.dismiss();
							Log.e("result", " CancleReq - " + s);
							// Parsed only to validate the response; a malformed body skips the reset below
							new JSONObject(s);
							editor.putString("user_name", "");
							editor.putString("user_contact", "");
							editor.putString("user_source_address", "");
							editor.putString("user_destination_address", "");
							editor.putString("booking", "end_ride");
							editor.putString("btn_click", "");
							editor.commit();
							Intent intent = new Intent(CancelAcceptedRide.this, Drawer_Activity.class);
							startActivity(intent);
							finish();
						}
						catch (Exception e) { e.printStackTrace(); }
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {

					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<>();
				params.put("Content-Type", "application/json; charset=utf-8");
				params.put("driver_id", driver_id);
				params.put("driver_status", "cancel");
				params.put("user_id", user_id);
				params.put("message", status);
				params.put("booking_id", booking_id);
				Log.e("cancleparams", String.valueOf(params));

				return params;
			}
		};
		if (requestQueue == null) requestQueue = Volley.newRequestQueue(getApplicationContext());
		requestQueue.add(stringRequest);
	}
	/**
	 * Posts the cancellation and reacts to the reply. The progress dialog must already be showing,
	 * because both listeners dismiss it.
	 */
	public void CancelTripTask()
	{
		StringRequest request = new StringRequest(Request.Method.POST, ServerAddress.CancleReqNotificationURL, new Response.Listener<String>()
		{
			@Override
			public void onResponse(String response)
			{
				Log.e("Response ", "CancelStatus- " + response);
				pd.dismiss();
				try
				{
					// These fields are written before the reply is parsed, so any reply the server
					// returns clears the ride locally, whatever its result says.
					editor.putString("cancel_done", "cancel_done");
					editor.putString("user_name", "");
					editor.putString("user_contact", "");
					editor.putString("user_source_address", "");
					editor.putString("user_destination_address", "");
					editor.putString("btn_click","");
					editor.putString("booking", "end_ride");
					editor.commit();
					// The confirmation dialog opens before parsing, so it is already up if the
					// parse below fails.
					OpenCancelDialog();
					JSONObject jsonObject = new JSONObject(response);
					String result = jsonObject.getString("result");
					// Only this exact result text is logged as a success. Any other value only
					// logs, and the driver stays on the confirmation dialog.
					if (result.equals("Booking Cancelled by Driver"))
					{
						Log.e("Booking ", "CancelStatus");
					}
					else Log.e("", "failed booking accept");
				}
				catch (JSONException e)
				{
					// Reached when the body isn't JSON or has no result key. The same fields are
					// cleared again, and the activity jumps straight to Drawer_Activity and
					// finishes.
					e.printStackTrace();
					Log.e("JSONException - ", e.toString());
					editor.putString("cancel_done", "cancel_done");
					editor.putString("user_name", "");
					editor.putString("user_contact", "");
					editor.putString("user_source_address", "");
					editor.putString("user_destination_address", "");
					editor.putString("btn_click","");
					editor.putString("booking", "end_ride");
					editor.commit();
					startActivity(new Intent(CancelAcceptedRide.this, Drawer_Activity.class));
					finish();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				// Volley errors only dismiss the spinner. The preferences are left as they were
				// and the reason dialog stays up for another try.
				pd.dismiss();
				Log.e("VolleyError - ", String.valueOf(volleyError));
			}
		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<>();
				// Volley form-encodes every entry of this map into the POST body, this one
				// included.
				params.put("Content-Type", "application/json; charset=utf-8");
				params.put("user_id", user_id);
				params.put("driver_id", driver_id);
				params.put("booking_id", booking_id);
				// The chosen reason label is sent as the reason field.
				params.put("reason", status);
				params.put("driver_status", "cancel");
				Log.e("params- ", " CancelAcceptedRide- " + params);
				return params;
			}
		};
		if (requestQueue == null) requestQueue = Volley.newRequestQueue(getApplicationContext());
		requestQueue.add(request);
	}
	/**
	 * An empty override, so the back button does nothing while this screen is open.
	 */
	@Override
	public void onBackPressed()
	{
	}
	/**
	 * Builds the confirmation dialog, which can't be dismissed. Tapping its text closes it, opens
	 * Drawer_Activity and finishes this activity.
	 */
	void OpenCancelDialog()
	{
		AlertDialog canceldialog = new AlertDialog.Builder(this).create();
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View dialogView = inflater.inflate(R.layout.dialog_cancel_accepted, null);
		canceldialog.setCancelable(false);
		TextView textView = (TextView) dialogView.findViewById(R.id.txt_cancel_alert);
		textView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				canceldialog.dismiss();
				startActivity(new Intent(CancelAcceptedRide.this, Drawer_Activity.class));
				finish();
			}
		});
		canceldialog.setView(dialogView);
		canceldialog.show();
		canceldialog.setCanceledOnTouchOutside(false);
	}
}
