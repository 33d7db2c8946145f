/*
 * Handles the last step of driver sign-up: registration details and the expected verification code
 * arrive as intent extras, the typed code is compared with that value, and a match starts
 * RegistrationTask, which uploads the details. Resend makes a new code and sends it through
 * twilioSMSTask. The single ProgressDialog is shared by both network paths: it is shown before
 * each request and dismissed in that request's callbacks. A successful sign-up goes to
 * LoginActivity, and back navigation returns to Registration_page.
 */
package com.ixlavel.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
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
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.ixlavel.R;
import com.ixlavel.Util.NetworkUtil;
import com.kenny.snackbar.SnackBarItem;
import com.kenny.snackbar.SnackBarListener;

import java.io.File;
import java.io.InputStream;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Scanner;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class VerifyOTPActivity extends AppCompatActivity implements SnackBarListener {

    EditText etxt_OTP;
   TextView txt_Contact,txt_ResendOTP;
    Button btn_VerifyOTP;

    /**
     * These defaults hold only when the intent carries no extras bundle; otherwise each field
     * takes whatever getString returns for its key.
     */
    String name="",contact_twilio="",email="",
            password="",address="",otp="",image="",result1="";

Intent intent;
Bundle bd;
ProgressDialog pd;
    Random random;
    /**
     * Static, so one queue serves every instance; it is created lazily from the application
     * context, so it holds no activity.
     */
    static RequestQueue queue;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        startActivity(new Intent(VerifyOTPActivity.this,Registration_page.class));
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_verify_otp);

        etxt_OTP=(EditText)findViewById(R.id.edtxt_otp);
        btn_VerifyOTP=(Button)findViewById(R.id.btn_verify_otp);
        txt_Contact=(TextView)findViewById(R.id.txt_contact);
        txt_ResendOTP=(TextView)findViewById(R.id.txt_resend_otp);

        // SecureRandom supplies the resent codes, so they are not predictable from earlier ones.
        random = new SecureRandom();

        intent=getIntent();
        bd=intent.getExtras();

        if (bd!=null) {

            name=bd.getString("name");
            contact_twilio=bd.getString("contact_twilio");
            email=bd.getString("email");
            password=bd.getString("password");
            address=bd.getString("address");
            otp=bd.getString("otp");
            image=bd.getString("image");
            // result1 holds a file path, not the image data; RegistrationTask reads the file's
            // contents into the "image_string" field.
            result1=bd.getString("image_string");

        }
        Log.e("name-",name);
        Log.e("email-",email);
        Log.e("address-",address);
        Log.e("image-",image);
        Log.e("image_string-",result1);

        // An empty number leaves the layout's default text in place.
        if (!contact_twilio.equals(""))
            txt_Contact.setText(contact_twilio);



        pd = new ProgressDialog(this);
        pd.setMessage("Please wait...");
        pd.setCancelable(false);


        txt_ResendOTP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // new six-digit verification code, sent by SMS and kept in the intent for a turned screen
                otp = String.format("%06d", random.nextInt(1000000));
                // This updates the intent object held in the field, which is the one getIntent
                // returned.
                intent.putExtra("otp",otp);
                Log.e("Log ","resend OTP");
                pd.show();
                // pd is shown first; every response or error path of twilioSMSTask dismisses it.
                twilioSMSTask();
            }
        });

        btn_VerifyOTP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The empty check comes first, so blank input gets its own message instead of
                // "Invalid".
                if(etxt_OTP.getText().toString().length()==0)
                {
                    etxt_OTP.setError("Please enter verification code");
                    etxt_OTP.requestFocus();
                }

                else if(!etxt_OTP.getText().toString().equals(otp))
                {
                    etxt_OTP.setError("Invalid Verification Code. Please Try Again!");
                    etxt_OTP.requestFocus();
                }
                else
                {
                    // Connectivity is checked only before registration; the resend path sends
                    // without this check.
                    if (NetworkUtil.haveNetworkConnection(VerifyOTPActivity.this)){

                       Log.e("Log ","Done");


                        new RegistrationTask().execute();

                    }else {
                        new SnackBarItem.Builder(VerifyOTPActivity.this)
                                .setMessage("No internet connection")
                                .setObject(" ")
                                .setSnackBarMessageColorResource(R.color.txt_text_colorWhite)
                                .setSnackBarBackgroundColorResource(R.color.color_alert_red)
                                .setMessageTextAppearance(R.style.MessageTextAppearance)
                                .setSnackBarListener(VerifyOTPActivity.this)
                                .show();

                    }
                }


            }
        });





    }

    @Override
    public void onSnackBarStarted(Object object) {

    }

    @Override
    public void onSnackBarFinished(Object object, boolean actionPressed) {

    }

    /**
     * Sends to_contact and generate_otp as form fields. Only a "successfully" result confirms
     * delivery; any other result, a parse failure or a Volley error shows "Try again", and otp
     * keeps its new value either way.
     */
    public void twilioSMSTask() {

        StringRequest request=new StringRequest(Request.Method.POST, "https://cabservice.example/Admin/twiliosms/smstest.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                Log.e("Res ","twiliosms - "+response);

                try {

                    // pd is dismissed before parsing, so a JSON failure cannot leave the dialog on
                    // screen.
                    pd.dismiss();

                    JSONObject obj=new JSONObject(response);
                    if (obj.getString("result").equals("successfully")){

                        Toast.makeText(VerifyOTPActivity.this,"Verification code sent to your mobile number.",Toast.LENGTH_SHORT).show();

                    }else {

                        Toast.makeText(VerifyOTPActivity.this,"Try again",Toast.LENGTH_LONG).show();
                    }



                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e("JSONException - ",e.toString());
                    Toast.makeText(VerifyOTPActivity.this,"Try again",Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                pd.dismiss();
                Toast.makeText(VerifyOTPActivity.this,"Try again",Toast.LENGTH_LONG).show();
                Log.e("VolleyError - ",String.valueOf(error));
            }
        })
        {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String,String> map=new HashMap<>();
                map.put("Content-Type","application/json; charset=utf-8");
                map.put("to_contact",contact_twilio);
                map.put("generate_otp",otp);

                return map;
            }
        };
        if (queue == null) queue = Volley.newRequestQueue(getApplicationContext());
        queue.add(request);



    }

    /**
     * doInBackground runs the HTTP post off the main thread and returns either the response body
     * or an exception's text; onPostExecute parses that string on the main thread.
     */
    class RegistrationTask extends AsyncTask<String, Void, String> {


        @Override
        protected String doInBackground(String... params) {

            try {

                String data = "";

                HttpClient client = new DefaultHttpClient();
                HttpPost post = new HttpPost("https://cabservice.example/Admin/process.php?action=driver_signup");

                List<NameValuePair> list = new ArrayList<NameValuePair>();
                list.add(new BasicNameValuePair("name", name));
                list.add(new BasicNameValuePair("address", address));
                list.add(new BasicNameValuePair("email", email));
                list.add(new BasicNameValuePair("contact", contact_twilio));
                list.add(new BasicNameValuePair("password", password));
                list.add(new BasicNameValuePair("image", image));
                // The "\\A" delimiter makes next() return the whole file as one token; an empty or
                // missing file throws, and the catch below returns that error as text.
                Scanner picture = new Scanner(new File(result1)).useDelimiter("\\A"); // the file Registration_page wrote
                list.add(new BasicNameValuePair("image_string", picture.next()));
                picture.close();

                post.setEntity(new UrlEncodedFormEntity(list, "UTF-8"));

                HttpResponse response = client.execute(post);
                InputStream inputStream = response.getEntity().getContent();
                // The body is read one byte at a time, and each byte is appended as one char until
                // read() returns -1 at end of stream.
                int i = 0;
                while ((i = inputStream.read()) != -1) {
                    data += ((char) i);
                }
                inputStream.close();

                return data;

            } catch (Exception e) {
                // Returning the error text instead of null makes onPostExecute's JSON parse fail,
                // so the user sees the exception in a toast.
                return e.toString();
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // Dismisses the dialog shown in onPreExecute, whatever the outcome.
            pd.dismiss();
            Log.e("Res. ", "driver_signup - " + result);

            try {
                JSONObject object = new JSONObject(result);
                // Any result other than "successfully" produces the already-registered message,
                // whatever the server's reason.
                if (object.getString("result").equals("successfully")) {

                    Toast.makeText(getApplicationContext(), "Registration successfull", Toast.LENGTH_SHORT).show();

                    Intent intent = new Intent(VerifyOTPActivity.this, LoginActivity.class);
                    startActivity(intent);
                    finish();
                }
                else {
                    Toast.makeText(getApplicationContext(), "you are mobile number already registered", Toast.LENGTH_SHORT).show();

                }
            } catch (JSONException e) {
                Toast.makeText(VerifyOTPActivity.this, e.toString(), Toast.LENGTH_SHORT).show();
                Log.e("json", e.toString());
            }

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd.show();

        }
    }

}
