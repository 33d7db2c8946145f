/*
 * Collects a driver's sign-up details and profile picture, checks them, then asks the SMS endpoint
 * to send a six-digit code before handing everything to VerifyOTPActivity. The register click
 * validates the fields in order, fills the name, address, email, password, contactTwilio and OTP
 * fields, then calls twiliosmsTask, whose success listener reads those same fields into the next
 * intent, so they must be set before the request is queued. The picture path shares bitmap,
 * filename and result: a camera or gallery result decodes a Bitmap, and BitMapToString turns it
 * into Base64 text in result and a timestamped name in filename. RegistrationTask and
 * registrationTask post the same form straight to the signup action and, on a "successfully"
 * result, save the returned id under user_id in the Report preferences and open LoginActivity.
 */
package com.ixlavel.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.ixlavel.Model.VehicleType;
import com.ixlavel.R;
import com.ixlavel.Util.NetworkUtil;
import com.hbb20.CountryCodePicker;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class Registration_page extends Activity
{
    /**
     * Holds the picked or default profile picture. It stays null until a camera or gallery result
     * arrives, or until a register click with a network connection loads the default drawable.
     */
    Bitmap bitmap;
    CircleImageView circleImageView;
    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult to tell a
     * camera capture from a gallery pick.
     */
    private static final int CAMERA_REQUEST = 1;
    private static final int PICK_FROM_GALLERY = 2;
    EditText editText_name,editText_contact,editText_email,editText_password,editText_address;
    Button button;
    /**
     * filename and result are written only by BitMapToString and read by both signup requests and
     * by twiliosmsTask. filename is appended to, so the code that picks a new image resets it
     * first.
     */
    String name="",address="",email="",contactTwilio="",password="",id,filename="",result="";
    FragmentManager fragmentManager;
    LinearLayout lay_DriverDetail, linearLayout;
    /**
     * A fresh six-digit code is made on each fully validated register click. It is sent both to
     * the SMS endpoint and in the otp extra for VerifyOTPActivity.
     */
    String OTP = "";
    CountryCodePicker ccpGetNumber;
    String countryCode;
    Random random;
    ProgressDialog pd;
    String current_email,picresult;
    ArrayList<VehicleType> arrayListVehicle;
    TextView textView;
    /**
     * Static, so one Volley queue is shared by every instance of this activity. It is created
     * lazily from the application context rather than from any single activity.
     */
    static RequestQueue queue;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration_page);
        editText_name=(EditText)findViewById(R.id.edt_name);
        editText_contact=(EditText)findViewById(R.id.contact);
        editText_email=(EditText)findViewById(R.id.email);
        editText_password=(EditText)findViewById(R.id.r_password);
        editText_address=(EditText)findViewById(R.id.addresss);
        circleImageView=(CircleImageView)findViewById(R.id.profile_image_reg);
        linearLayout =(LinearLayout)findViewById(R.id.reg_edit_profile);
        button=(Button)findViewById(R.id.register);
        ccpGetNumber = (CountryCodePicker) findViewById(R.id.ccp_getFullNumber);
        lay_DriverDetail = (LinearLayout)findViewById(R.id.lay_reg_driver);
        // The Random field holds a SecureRandom, so the OTP digits come from the platform's
        // cryptographic generator rather than a seeded pseudo-random sequence.
        random = new SecureRandom();

        // One non-cancelable progress dialog is reused. The register click shows it before
        // twiliosmsTask and that request's listeners dismiss it; RegistrationTask shows and
        // dismisses it around its own post.
        pd = new ProgressDialog(this);
        pd.setMessage("Please wait...");
        pd.setCancelable(false);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                CharSequence sequence=editText_email.getText().toString();
                Pattern pattern=Pattern.compile("[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}");
                Matcher matcher=pattern.matcher(sequence);
                // Without a connection nothing is validated and no request starts; only the toast
                // below appears.
                if (NetworkUtil.haveNetworkConnection(Registration_page.this))
                {
                    // Fall back to the default profile picture when none was picked
                    if (bitmap != null) {

                    } else {
                        // The default drawable goes through BitMapToString so that result and
                        // filename are filled even when the user never chose a picture. After
                        // this, bitmap is non-null, and later clicks keep the same result and
                        // filename.
                        bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_user_profile);
                      BitMapToString(bitmap);
                    }

                    // Checks run in screen order and stop at the first failure, which gets the
                    // error text and focus. A badly formed email gets a toast instead of a field
                    // error.
                    if (editText_name.getText().toString().length()==0)
                    {
                        editText_name.setError("Please enter your name");
                        editText_name.requestFocus();
                    }
                    else if (editText_contact.getText().toString().length()==0)
                    {
                        editText_contact.setError("Please enter your mobile number");
                        editText_contact.requestFocus();
                    }
                    else if (editText_email.getText().toString().length()==0)
                    {
                        editText_email.setError("Please enter your email address");
                        editText_email.requestFocus();
                    }
                    else if(!matcher.matches())
                    {
                        Toast.makeText(Registration_page.this, "Your Email Id is Invalid.", Toast.LENGTH_SHORT).show();
                        editText_email.requestFocus();
                    }
                    else if (editText_password.getText().toString().length()==0)
                    {
                        editText_password.setError("Please enter password");
                        editText_password.requestFocus();
                    }
                    else if (editText_address.getText().toString().length()==0)
                    {
                        editText_address.setError("Please enter your address");
                        editText_address.requestFocus();
                    }
                    else
                    {
                        // Values are copied from the fields only after every check passes, so what
                        // twiliosmsTask forwards matches what was validated.
                        countryCode = ccpGetNumber.getSelectedCountryCodeWithPlus();
                        // nextInt(1000000) yields 0 to 999999, and %06d pads with leading zeros.
                        // For example, 42 becomes 000042, so the code always has six digits.
                        OTP = String.format("%06d", random.nextInt(1000000));
                        name=editText_name.getText().toString();
                        address=editText_address.getText().toString();
                        email=editText_email.getText().toString();
                        password=editText_password.getText().toString();
                        // The picker's code, with its plus sign, is prefixed to the typed number:
                        // +1 and 5550100 give +15550100. This full number is what the SMS request
                        // and VerifyOTPActivity receive.
                        contactTwilio=countryCode+editText_contact.getText().toString();
                        // The dialog stays up until twiliosmsTask's success or error listener
                        // dismisses it.
                        pd.show();
                        twiliosmsTask();
                    }

                } else {
                    Toast.makeText(Registration_page.this, "No internet connection", Toast.LENGTH_SHORT).show();

                }
            }
        });

        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // Tapping the picture offers a two-row chooser. The chosen row index, 0 or 1, picks
        // between the camera and gallery intents, whose results arrive in onActivityResult.
        circleImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                final String[] items = new String[]{"Take from Camera", "Select from Gallery"};

                ArrayAdapter<String> adapter = new ArrayAdapter<String>(Registration_page.this, android.R.layout.select_dialog_item, items);

                AlertDialog.Builder builder = new AlertDialog.Builder(Registration_page.this);
                builder.setTitle("Select Option");
                builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {
                        Log.e("Selected Item", String.valueOf(item));

                        if (item == 0) {
                            callCamera();
                        }
                        if (item == 1) {

                            callGallery();
                        }
                    }
                });

                final AlertDialog dialog = builder.create();

                dialog.show();
            }
        });

    }

    /**
     * Posts the signup form with the Apache HTTP client. It reads this activity's fields and image
     * state directly, and the strings passed to execute are not used by doInBackground.
     */
    class RegistrationTask extends AsyncTask<String,Void,String>
                {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                pd.show();
            }
            @Override
            protected String doInBackground(String... strings)
            {
                String res = "";

                // These reads overwrite the fields set by the register click. contactTwilio here
                // is the typed number alone, without the country code prefix the click handler
                // adds.
                name=editText_name.getText().toString();
                address=editText_address.getText().toString();
                email=editText_email.getText().toString();
                password=editText_password.getText().toString();
                contactTwilio=editText_contact.getText().toString();

                try {
                    HttpPost httppost = new HttpPost("https://driver-api.example/Admin/process.php?action=driver_signup");
                    ArrayList<NameValuePair> reg_nameValuePairs = new ArrayList<NameValuePair>();
                    reg_nameValuePairs.add(new BasicNameValuePair("name",name));
                    reg_nameValuePairs.add(new BasicNameValuePair("address", address));
                    reg_nameValuePairs.add(new BasicNameValuePair("email", email));
                    reg_nameValuePairs.add(new BasicNameValuePair("contact", contactTwilio));
                    reg_nameValuePairs.add(new BasicNameValuePair("password", password));
                    reg_nameValuePairs.add(new BasicNameValuePair("image", filename));
                    reg_nameValuePairs.add(new BasicNameValuePair("image_string", result));
                    // Form values are URL-encoded as UTF-8, and image_string carries the whole
                    // Base64 text from result.
                    httppost.setEntity(new UrlEncodedFormEntity(reg_nameValuePairs, "UTF-8"));
                    HttpClient httpclient = new DefaultHttpClient();
                    HttpResponse response = httpclient.execute(httppost);
                    HttpEntity entity = response.getEntity();
                    InputStream in = entity.getContent();
                    int dt;
                    res = "";
                    // The body is read one byte at a time, each byte cast to one char and
                    // appended, until read() returns -1 at the end of the stream.
                    while ((dt = in.read()) != -1) {
                        res += (char) dt;
                    }

                    in.close();
                    return res;

                } catch (Exception e) {
                    // On any failure the exception text becomes the result. onPostExecute then
                    // fails to parse it as JSON and shows the parse error in a toast.
                    res = e.toString();
                }

                return res;
            }

            @Override
            protected void onPostExecute(String res) {
                super.onPostExecute(res);
                pd.dismiss();
                Log.e("Res. ", "driver_signup - "+res);
                try {
                    JSONObject jsonObject = new JSONObject(res);


                    // Only the exact value "successfully" counts, and every other result is
                    // reported as an existing registration. A missing result or id key throws
                    // JSONException and lands in the catch below.
                    if (jsonObject.getString("result").equals("successfully")) {
                        id = jsonObject.getString("id");
                        Toast.makeText(getApplicationContext(), "Registration successfull", Toast.LENGTH_SHORT).show();
                         // The returned id is stored under user_id in the Report preferences
                         // before LoginActivity opens. finish() then removes this screen from the
                         // back stack.
                         SharedPreferences sharedPreferences=getSharedPreferences("Report",MODE_PRIVATE);
                        SharedPreferences.Editor editor=sharedPreferences.edit();
                        editor.putString("user_id",id);
                        editor.commit();
                        Intent intent = new Intent(Registration_page.this, LoginActivity.class);
                        startActivity(intent);
                        finish();
                    }
                    else {
                        Toast.makeText(getApplicationContext(), "you are already registered", Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException je) {
                    Toast.makeText(Registration_page.this, je.toString(), Toast.LENGTH_SHORT).show();
                    Log.e("json", je.toString());
                }

            }
        }

    /**
     * Uses Volley to post to the same endpoint with the same fields and success handling as
     * RegistrationTask. It neither shows nor dismisses the progress dialog, and its error listener
     * has no body.
     */
    private void registrationTask()
    {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://driver-api.example/Admin/process.php?action=driver_signup",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response)
                    {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.getString("result").equals("successfully"))
                            {
                                id = jsonObject.getString("id");
                                Toast.makeText(getApplicationContext(), "Registration successfull", Toast.LENGTH_SHORT).show();
                                SharedPreferences sharedPreferences=getSharedPreferences("Report",MODE_PRIVATE);
                                SharedPreferences.Editor editor=sharedPreferences.edit();
                                editor.putString("user_id",id);
                                editor.commit();
                                Intent intent = new Intent(Registration_page.this, LoginActivity.class);
                                startActivity(intent);
                                finish();
                            }
                            else {
                                Toast.makeText(getApplicationContext(), "you are already registered", Toast.LENGTH_SHORT).show();
                            }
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
                // Volley calls getParams when it builds the body, so the form reflects the fields
                // at send time. As in RegistrationTask, contact is the typed number without the
                // country code.
                name=editText_name.getText().toString();
                address=editText_address.getText().toString();
                email=editText_email.getText().toString();
                password=editText_password.getText().toString();
                contactTwilio=editText_contact.getText().toString();

                Map<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/json; charset=utf-8");
                params.put("name", name);
                params.put("address", address);
                params.put("email", email);
                params.put("contact", contactTwilio);
                params.put("password", password);
                params.put("image", filename);
                params.put("image_string", result);
                return params;
            }
        };
        try {
            // The shared queue is created on first use. An exception while creating it or adding
            // the request is caught, and the request is then not sent.
            if (queue == null) queue = Volley.newRequestQueue(getApplicationContext());
            queue.add(stringRequest);
        } catch (Exception ex) {
        }

    }
    /**
     * Posts the full number and the generated OTP to the SMS endpoint, then forwards all sign-up
     * data to VerifyOTPActivity on a successful reply. It expects name, contactTwilio, email,
     * password, address, OTP, filename and result to be filled beforehand.
     */
    public void twiliosmsTask()
    {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://driver-api.example/Admin/twiliosms/smstest.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("Res ","twiliosms - "+response);

                        try
                        {
                            // Dismissing first means the dialog is gone whether parsing succeeds
                            // or throws.
                            pd.dismiss();
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.getString("result").equals("successfully"))
                            {
                                // The details travel as extras so they outlive this activity,
                                // which finish() below closes.
                                Intent intent = new Intent(getApplicationContext(), VerifyOTPActivity.class);
                                intent.putExtra("name",name);
                                intent.putExtra("contact_twilio",contactTwilio);
                                intent.putExtra("email",email);
                                intent.putExtra("password",password);
                                intent.putExtra("address",address);
                                intent.putExtra("otp",OTP);
                                intent.putExtra("image",filename);
                                // the picture is too large for the extras: it goes on in a file
                                FileOutputStream out = openFileOutput("image_string", MODE_PRIVATE);
                                out.write(result.getBytes());
                                out.close();
                                intent.putExtra("image_string",getFileStreamPath("image_string").getPath());
                                startActivity(intent);
                                finish();
                            } else {
                                Toast.makeText(Registration_page.this, "Try again", Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException | IOException e) {
                            e.printStackTrace();
                            Log.e("JSONException - ",e.toString());
                            Toast.makeText(Registration_page.this, "Try again", Toast.LENGTH_LONG).show();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network or server errors also dismiss the dialog so register can be pressed
                // again, which draws a new OTP.
                pd.dismiss();
                Toast.makeText(Registration_page.this, "Try again", Toast.LENGTH_LONG).show();
                Log.e("VolleyError - ",String.valueOf(error));
            }
        })
        {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/json; charset=utf-8");
                // Only the full number and the code go to this endpoint. The rest of the sign-up
                // data stays in this activity's fields until the success listener copies it.
                params.put("to_contact", contactTwilio);
                params.put("generate_otp", OTP);
                return params;
            }
        };
        if (queue == null) queue = Volley.newRequestQueue(getApplicationContext());
        queue.add(stringRequest);
    }

    /**
     * Compresses the bitmap as PNG, which is lossless so the quality value 100 has no effect, and
     * stores the Base64 text in result. It also appends a timestamp of the form yyyyMMdd_HHmmss
     * plus .png to filename.
     */
    public String BitMapToString(Bitmap b)
    {

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.PNG, 100, baos);
        byte[] imageBytes = baos.toByteArray();
        result = Base64.encodeToString(imageBytes, Base64.DEFAULT);
        Log.e("Image string -",result);

        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        // filename is appended to, not assigned, so the name is right only when it starts empty.
        // onActivityResult clears it before each call, and the default-picture path relies on its
        // initial empty value.
        filename += timeStamp + ".png";
        Log.e("Image name -",filename);

        return result;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        // Both branches clear filename and result before BitMapToString, so a new pick replaces
        // the previous name instead of extending it. Any resultCode other than RESULT_OK leaves
        // the current picture untouched.
        switch (requestCode) {
            case CAMERA_REQUEST:

                if (resultCode == RESULT_OK) {
                    filename="";

                    result="";
                    Bundle extras = data.getExtras();
                    Uri selectedImageUri = data.getData();

                    // With no output file requested, the camera app returns only a small thumbnail
                    // Bitmap in the data extra, and that thumbnail is what gets encoded and shown.
                    bitmap = (Bitmap) extras.get("data");

                    Log.e("UUUUUU", String.valueOf(bitmap));
                    BitMapToString(bitmap);
                    circleImageView.setImageBitmap(bitmap);
                }
                break;

            case PICK_FROM_GALLERY:

                if (resultCode == RESULT_OK) {
                    Uri selectedImageUri = data.getData();
                    try {
                        filename="";
                        result="";
                        // getBitmap decodes the full image from the returned content Uri. An
                        // IOException here is only logged.
                        bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), selectedImageUri);

                        BitMapToString(bitmap);
                        circleImageView.setImageBitmap(bitmap);
                    } catch (IOException e) {
                        Log.e("Exception - ", e.toString());
                    }
                }

                break;
        }

    }

    /**
     * Queries the DATA column for a content Uri and returns the first row's value, or null when
     * the query returns no row. The cursor is closed in both cases.
     */
    public String getPathFromURI(Uri contentUri) {
        String res = null;
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = getContentResolver().query(contentUri, proj, null, null, null);
        if (cursor.moveToFirst()) {
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            res = cursor.getString(column_index);
        }
        cursor.close();
        return res;
    }

    public void callGallery() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Complete action using"), PICK_FROM_GALLERY);
    }
    /**
     * No EXTRA_OUTPUT is set, which is why the result carries a thumbnail in its data extra
     * instead of writing a file.
     */
    public void callCamera() {

        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(cameraIntent, CAMERA_REQUEST);
    }
}
