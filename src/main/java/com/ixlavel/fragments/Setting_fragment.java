/*
 * Lets a driver edit the profile kept in the "Report" shared preferences and send it to the
 * server. onCreate fills the form from the stored values and wires the picture and update buttons.
 * A camera or gallery image is turned by BitMapToString into a Base64 PNG string, held in the
 * shared result field. Pressing update runs RegistrationTask after a network check and field
 * validation; it posts the form and the image string, and on a "successfully update" reply calls
 * FetchDriverDetailMethod. That method reloads the profile, writes it back to preferences and
 * returns to Drawer_Activity. The ProgressDialog pd is shown in onPreExecute and dismissed on
 * every later outcome.
 */
package com.ixlavel.fragments;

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
import android.support.v7.app.AppCompatActivity;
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
import com.ixlavel.R;
import com.ixlavel.Util.NetworkUtil;
import com.ixlavel.WebServer.ServerAddress;
import com.ixlavel.activities.Drawer_Activity;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class Setting_fragment extends AppCompatActivity {
    EditText etxt_name, etxt_address, etxt_contact, etxt_password, editText_email;
    CircleImageView circleImageView;
    LinearLayout linearLayout;
    TextView textView;
    ProgressDialog pd;
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;
    private static final int CAMERA_REQUEST = 1;
    private static final int PICK_FROM_GALLERY = 2;
    Bitmap bitmap;
    Button btn_update;
    /**
     * Both start as a single space and keep it until BitMapToString runs; RegistrationTask sends
     * them as the image and image_string fields.
     */
    String filename = " ", result = " ";
    FragmentManager fragmentManager;
    String current_email;
    /**
     * Filled by FetchDriverDetailMethod from the server reply, except that name, address, password
     * and contact are first taken from the form by RegistrationTask.
     */
    String email, name, password, contact, Dob, image, address, id, city, car_name, vehicle_type, car_number, vehicle_no, pin_code, picresult;
    String str_gender = "", str_dob = " ", str_vehicle_type = "";
    /**
     * Read from the "Report" preferences in onCreate, empty when a key is missing; driver_id
     * identifies the driver in both server requests.
     */
    String driver_email = "", driver_image = "", driver_id = "", driver_name = "", driver_contact = "", driver_address = "", driver_password = "";

    /**
     * Compresses the bitmap as PNG, where the quality argument of 100 has no effect since PNG is
     * lossless, then Base64-encodes the bytes. The string is returned and also stored in the
     * result field, which RegistrationTask reads later. As a side effect filename becomes a space,
     * the current time as yyyyMMdd_HHmmss, ".jpg" and another space.
     */
    public String BitMapToString(Bitmap bitmap) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
        byte[] b = byteArrayOutputStream.toByteArray();
        // Base64.DEFAULT breaks the output into lines, so the string carries newlines.
        result = Base64.encodeToString(b, Base64.DEFAULT);
        Log.e("Image string -", result);
        filename = " " + new SimpleDateFormat("yyyyMMdd_HHmmss")
                .format(new Date()) + ".jpg ";
        Log.e("Image name -", filename);
        return result;
    }

    /**
     * Posts driver_id to FetchDriverDetailURL. When result is "successfully", it copies the
     * returned fields into the instance fields and preferences, closes pd, opens Drawer_Activity
     * and finishes this screen. It is called only from RegistrationTask.onPostExecute after a
     * successful update, while pd is still showing.
     */
    public void FetchDriverDetailMethod() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, ServerAddress.FetchDriverDetailURL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("Response", " Fetch User Detail- " + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // Any other result value leaves preferences untouched and only shows
                            // "try again".
                            if (jsonObject.getString("result").equals("successfully")) {
                                // getString throws JSONException when a key is missing, so one
                                // absent field skips all the writes below.
                                id = jsonObject.getString("id");
                                name = jsonObject.getString("name");
                                email = jsonObject.getString("email");
                                contact = jsonObject.getString("contact");
                                image = jsonObject.getString("Image");
                                address = jsonObject.getString("Address");
                                city = jsonObject.getString("city");
                                Dob = jsonObject.getString("Dob");
                                vehicle_no = jsonObject.getString("vehicle_no");
                                vehicle_type = jsonObject.getString("vehicle_type");
                                pin_code = jsonObject.getString("pin_code");
                                Log.e("Updated", "Name- " + name);
                                Log.e("Updated", "Email- " + email);
                                Log.e("Updated", "Mobile- " + contact);
                                Log.e("Updated", "Image- " + image);
                                editor.putString("driver_id", id);
                                editor.putString("driver_name", name);
                                editor.putString("driver_email", email);
                                editor.putString("driver_contact", contact);
                                editor.putString("driver_image", image);
                                editor.putString("driver_address", address);
                                editor.putString("driver_city", city);
                                editor.putString("driver_dob", Dob);
                                editor.putString("driver_vehicle_no", vehicle_no);
                                editor.putString("driver_vehicle_type", vehicle_type);
                                // password is the value RegistrationTask took from the form, since
                                // this reply is not read for a password.
                                editor.putString("driver_password", password);
                                // commit writes synchronously, so the new values are saved before
                                // Drawer_Activity starts and reads them.
                                editor.commit();

                                pd.dismiss();

                                Toast.makeText(getApplicationContext(), "Profile Updated Successfully!!!", Toast.LENGTH_SHORT).show();
                                Intent intent = new Intent(Setting_fragment.this, Drawer_Activity.class);
                                startActivity(intent);
                                finish();
                            } else {
                                pd.dismiss();
                                Toast.makeText(getApplicationContext(), "try again", Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            // A parse failure only closes the dialog and logs; the user stays on
                            // this screen with no message.
                            pd.dismiss();
                            e.printStackTrace();
                            Log.e("JSONException - ", e.toString());
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A network failure closes the dialog with no message shown.
                        pd.dismiss();
                        Log.e("VolleyError - ", String.valueOf(error));
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/json; charset=utf-8");
                params.put("driver_id", driver_id);
                Log.e("params ", " driver detail - " + params);
                return params;
            }
        };
        // Each call builds its own request queue.
        RequestQueue queue = Volley.newRequestQueue(this);
        queue.add(stringRequest);
    }

    public void callCamera() {
        // No output file is given, so the camera returns only a small bitmap in the "data" extra,
        // which onActivityResult reads.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(intent, CAMERA_REQUEST);
    }

    // Trigger gallery selection for a photo
    public void callGallery() {
        Intent captureIntent = new Intent();
        captureIntent.setType("image/*");
        captureIntent.setAction(Intent.ACTION_GET_CONTENT);
        //we will handle the returned data in onActivityResult
        startActivityForResult(Intent.createChooser(captureIntent, "Complete action using"), PICK_FROM_GALLERY);
    }

    // Resolves a content URI to its file path, or null if nothing is found
    public String getPathFromURI(Uri contentUri) {
        // Reads the MediaStore DATA column of the first row; the cursor is closed on both branches
        // before returning.
        String filePath;
        String[] filePathColumn = {MediaStore.Images.Media.DATA};

        Cursor cursor = getContentResolver().query(contentUri, filePathColumn, null, null, null);
        if (cursor.moveToFirst()) {
            int columnIndex = cursor.getColumnIndexOrThrow(filePathColumn[0]);
            filePath = cursor.getString(columnIndex);
        } else filePath = null;
        cursor.close();
        return filePath;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case CAMERA_REQUEST:
                if (resultCode == RESULT_OK) {
                    Bundle extras = data.getExtras();

                    // This is the thumbnail-size image from the camera extra.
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
                        // Loads the full image from the content URI; on IOException nothing
                        // changes apart from the log.
                        bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), selectedImageUri);
                        BitMapToString(bitmap);
                        circleImageView.setImageBitmap(bitmap);
                    } catch (IOException ie) {
                        Log.e("Exception - ", ie.toString());
                    }
                }
                break;
        }


    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_setting_fragment);
        etxt_name = (EditText) findViewById(R.id.update_edt_name);
        etxt_address = (EditText) findViewById(R.id.update_addresss);
        etxt_contact = (EditText) findViewById(R.id.update_contact);
        etxt_password = (EditText) findViewById(R.id.update_password);
        circleImageView = (CircleImageView) findViewById(R.id.update_profile_image);
        linearLayout = (LinearLayout) findViewById(R.id.update_lin_lay);
        editText_email = (EditText) findViewById(R.id.update_email);
        btn_update = (Button) findViewById(R.id.btn_update_profile);

        // This is the same preferences file FetchDriverDetailMethod writes to, through the editor
        // created here once and reused later.
        sharedPreferences = getSharedPreferences("Report", MODE_PRIVATE);
        editor = sharedPreferences.edit();
        driver_id = sharedPreferences.getString("driver_id", "");
        driver_email = sharedPreferences.getString("driver_email", "");
        driver_name = sharedPreferences.getString("driver_name", "");
        driver_contact = sharedPreferences.getString("driver_contact", "");
        driver_image = sharedPreferences.getString("driver_image", "");
        driver_address = sharedPreferences.getString("driver_address", "");
        driver_password = sharedPreferences.getString("driver_password", "");

        Log.e("Log", "Name- " + driver_name);
        Log.e("Log", "Email- " + driver_email);
        Log.e("Log", "Mobile- " + driver_contact);
        Log.e("Log", "Image- " + driver_image);
        try {
            // Picasso loads the stored image URL in the background and shows the placeholder
            // meanwhile. The catch stops an exception from load, such as one for an empty stored
            // URL, from ending onCreate.
            Picasso.with(this).load(driver_image).placeholder(R.drawable.icon_user_profile).into(circleImageView);
        } catch (Exception e) {
            Log.e("Exception- ", "Image");
        }
        // Each field is set only when a stored value exists, so an unset field keeps its layout
        // default.
        if (!driver_name.equals("")) {
            etxt_name.setText(driver_name);
        }
        if (!driver_contact.equals("")) {
            etxt_contact.setText(driver_contact);
        }
        if (!driver_contact.equals("")) {
            etxt_contact.setText(driver_contact);
        }
        if (!driver_password.equals("")) {
            etxt_password.setText(driver_password);
        }
        if (!driver_email.equals("")) {
            editText_email.setText(driver_email);
        }
        if (!driver_address.equals("")) {
            etxt_address.setText(driver_address);
        }
        btn_update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fields are checked in order: name, address, contact, password. The first empty
                // one gets the error and focus, and the request is not sent. The email field is
                // not checked, and the task sends driver_email from preferences rather than this
                // field.
                if (NetworkUtil.haveNetworkConnection( Setting_fragment.this)) {

                    if (etxt_name.getText().toString().length() == 0) {
                        etxt_name.setError("please enter your name");
                        etxt_name.requestFocus();
                    } else if (etxt_address.getText().toString().length() == 0) {
                        etxt_address.setError("please enter your address");
                        etxt_address.requestFocus();
                    } else if (etxt_contact.getText().toString().length() == 0) {
                        etxt_contact.setError("please enter your mobile number");
                        etxt_contact.requestFocus();
                    } else if (etxt_password.getText().toString().length() == 0) {
                        etxt_password.setError("please enter password");
                        etxt_password.requestFocus();
                    } else {
                        Log.e("bitmap- ", String.valueOf(bitmap));
                        // bitmap may still be null here if no picture was picked; the task then
                        // downloads the stored image instead.
                        new RegistrationTask().execute();
                    }
                }
                else {
                    Toast.makeText( Setting_fragment.this, "No Internet connection", Toast.LENGTH_SHORT ).show();
                }
            }
        });

        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        circleImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The option's position is the which value below: 0 opens the camera, 1 the
                // gallery.
                final String[] options = {"Take from Camera", "Select from Gallery"};
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(Setting_fragment.this, android.R.layout.select_dialog_item, options);
                AlertDialog.Builder builder = new AlertDialog.Builder(Setting_fragment.this);
                builder.setTitle("Select Option");
                builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Log.e("Selected Item", String.valueOf(which));
                        if (which == 0) {
                            callCamera();
                        }
                        if (which == 1) {
                            callGallery();
                        }
                    }
                });
                builder.create().show();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Closes pd if it is still showing, so the dialog does not outlive the activity when it is
        // destroyed mid-request.
        if (pd != null) {
            pd.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Runs the profile update. onPreExecute shows pd, doInBackground posts the form and returns
     * the raw reply or exception text, and onPostExecute parses it and chains to
     * FetchDriverDetailMethod on success.
     */
    class RegistrationTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... arg0) {
            String result = "";
            name = etxt_name.getText().toString();
            address = etxt_address.getText().toString();
            password = etxt_password.getText().toString();
            contact = etxt_contact.getText().toString();
            // With no new picture, the stored image URL is downloaded and re-encoded so an image
            // string is still sent. If that fails or decodes to null, filename and result keep
            // their previous values, a single space if never set.
            if (bitmap == null) {
                Log.e("bitmap- ", "if");
                // No new picture picked: load the stored profile image, off the main thread
                URL url = null;
                try {
                    url = new URL(driver_image);
                    // For an http URL, getContent returns an InputStream, hence the cast.
                    bitmap = BitmapFactory.decodeStream((InputStream) url.getContent());
                    if (bitmap != null) {
                        BitMapToString(bitmap);
                    }
                } catch (IOException e) {
                    Log.e("IOExcep- ", e.getMessage());
                }
            }
            try {
                HttpPost httppost = new HttpPost(ServerAddress.UpdateDriverProfileURL);
                List<NameValuePair> valuePairs = new ArrayList<NameValuePair>();
                valuePairs.add(new BasicNameValuePair("driver_id", driver_id));
                valuePairs.add(new BasicNameValuePair("name", name));
                valuePairs.add(new BasicNameValuePair("address", address));
                valuePairs.add(new BasicNameValuePair("email", driver_email));
                valuePairs.add(new BasicNameValuePair("contact", contact));
                valuePairs.add(new BasicNameValuePair("password", password));
                valuePairs.add(new BasicNameValuePair("image", filename));
                // The qualified name reaches the outer field, because the local result declared
                // above hides it.
                valuePairs.add(new BasicNameValuePair("image_string", Setting_fragment.this.result));
                httppost.setEntity(new UrlEncodedFormEntity(valuePairs));

                HttpClient httpclient = new DefaultHttpClient();
                HttpResponse response = httpclient.execute(httppost);
                InputStream is = response.getEntity().getContent();
                int byteData;
                // Appends the body one byte at a time, each byte becoming one char of result.
                while ((byteData = is.read()) != -1) {
                    result += (char) byteData;
                }
                is.close();

                return result;
            } catch (Exception e) {
                // The exception text is returned; it then fails JSON parsing in onPostExecute,
                // which shows "try again".
                result = e.toString();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                JSONObject jsonObject = new JSONObject(result);
                // Only this exact reply moves on. pd stays open here because
                // FetchDriverDetailMethod dismisses it when its own request ends.
                if (jsonObject.getString("result").equals("successfully update")) {
                    FetchDriverDetailMethod();
                } else {
                    pd.dismiss();
                    Toast.makeText(getApplicationContext(), "try again", Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                pd.dismiss();
                Toast.makeText(getApplicationContext(), "try again", Toast.LENGTH_SHORT).show();
                Log.e("json", e.toString());
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before the background work. Not cancelable, so Back cannot
            // close it while the update is running.
            pd = new ProgressDialog(Setting_fragment.this);
            pd.setMessage("Please wait...");
            pd.setCancelable(false);
            pd.show();
        }
    }
}
