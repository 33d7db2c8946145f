/*
 * Lets a driver attach images of four documents (license, carriage permit, insurance certificate,
 * registration), each taken with the camera or picked from the gallery, and then posts them all to
 * the server. A tap on a document panel opens a three-item chooser. The chooser starts another
 * activity with a request code unique to that slot. onActivityResult routes the returned image to
 * the matching BitMapToString method, which stores a Base64 JPEG and a file name in that slot's
 * picresult and filename fields. When the continue button is tapped, UploadDocumentTask reads
 * those eight fields plus driver_id off the main thread. On a "Successfull" reply it opens
 * Drawer_Activity.
 */
package com.ixlavel.fragments;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.format.DateFormat;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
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
import com.quavoza.DialogUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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

public class Document_fragment extends AppCompatActivity {

    /**
     * Both are filled in onCreate from the "Report" preferences and become an empty string when
     * the key is absent. driver_id goes into the AsyncTask upload, and driver_email into the
     * Volley request built by driverDocument.
     */
    String driver_email, driver_id = "";
    LinearLayout linearLayout_license, linearLayout_carriage, linearLayout_insurance, linearLayout_registration;
    SharedPreferences sharedPreferences;
    /**
     * Camera codes are even and gallery codes are odd, so slot n uses 2(n-1) for the camera and
     * 2n-1 for the gallery. For example, insurance (slot 3) uses 4 and 5. Because all eight values
     * differ, the switch in onActivityResult alone decides which slot and which source a result
     * belongs to.
     */
    static final int CAMERA_RESULT1 = 0;
    static final int CAMERA_RESULT2 = 2;
    static final int CAMERA_RESULT3 = 4;
    static final int CAMERA_RESULT4 = 6;
    private static final String IMAGE_DIRECTORY_NAME = "Hello Camera";
    static final int SELECT_IMAGE1 = 1;
    static final int SELECT_IMAGE2 = 3;
    static final int SELECT_IMAGE3 = 5;
    static final int SELECT_IMAGE4 = 7;
    Button button_continue;
    /**
     * Slot 1 is license, 2 is carriage, 3 is insurance and 4 is registration, matching the form
     * keys sent on upload. The main thread writes these fields in onActivityResult and the upload
     * task reads them after continue is tapped. Each stays null until its slot has received an
     * image.
     */
    String picresult1, picresult2, picresult3, picresult4;
    String filename1, filename2, filename3, filename4;
    FragmentManager fragmentManager;
    /**
     * A new dialog is created on every continue tap. It is dismissed by onPostExecute, by the
     * Volley response listener, or by onDestroy.
     */
    ProgressDialog progressDialog;

    /**
     * No output location is given to the camera intent, so the camera app returns only a small
     * thumbnail bitmap in the "data" extra, which the CAMERA_RESULT1 case reads. The other three
     * capture methods differ only in their request code.
     */
    private void captureImage1() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(intent, CAMERA_RESULT1);
    }
    private void captureImage2() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(intent, CAMERA_RESULT2);
    }
    private void captureImage3() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(intent, CAMERA_RESULT3);
    }
    private void captureImage4() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(intent, CAMERA_RESULT4);
    }

    /**
     * Sends the same four documents through Volley as form fields built in getParams, identifying
     * the driver by driver_email rather than driver_id. Its response listener dismisses
     * progressDialog, so it needs the dialog to exist before a reply arrives. The error listener
     * does nothing.
     */
    private void driverDocument(){

        StringRequest postRequest1 = new StringRequest(Request.Method.POST, "https://taxiapp.example/Admin/process.php?action=driver_documents",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            progressDialog.dismiss();
                            // Only the exact text "Successfull" counts as success; any other value
                            // shows the toast. A reply that is not JSON, or has no "result" key,
                            // raises JSONException, which only prints the stack trace and leaves
                            // the screen as it is.
                            JSONObject jsonObject = new JSONObject(response);
                            String result = jsonObject.getString("result");
                            if (result.equals("Successfull")) {
                                Intent intent = new Intent(Document_fragment.this, Drawer_Activity.class);
                                startActivity(intent);
                                finish();
                            } else {
                                Toast.makeText(getApplicationContext(), "Document not send....", Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Only getParams is overridden, so every entry here, including the "Content-Type"
                // one, is sent as an ordinary form field in the request body rather than as an
                // HTTP header.
                Map<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/json; charset=utf-8");
                params.put("driver_email", driver_email);
                // Only the lengths of the image strings are logged, never their content.
                Log.e("driver_email", driver_email);
                params.put("license", filename1);
                Log.e("filename1", filename1);
                params.put("license_string", picresult1);
                Log.e("picresult1", picresult1.length() + " chars");
                params.put("carriage", filename2);
                Log.e("filename2", filename2);
                params.put("carriage_string", picresult2);
                Log.e("picresult2", picresult2.length() + " chars");
                params.put("insurance", filename3);
                Log.e("filename3", filename3);
                params.put("insurance_string", picresult3);
                Log.e("picresult3", picresult3.length() + " chars");
                params.put("registration", filename4);
                Log.e("filename4", filename4);
                params.put("registration_string", picresult4);
                Log.e("picresult4", picresult4.length() + " chars");
                Log.e("documrentparams", "params of " + params.size());
                return params;
            }
        };
        // add it to the RequestQueue
        RequestQueue queue = Volley.newRequestQueue(getApplicationContext());
        queue.add(postRequest1);

    }


    /**
     * Compresses the bitmap as a JPEG at quality 100 into memory, then encodes it with
     * Base64.DEFAULT, which breaks the output into 76-character lines. For example, 3000 JPEG
     * bytes give 4000 Base64 characters plus 53 line breaks, 4053 in all. The result is stored in
     * picresult1 and also returned, so callers may ignore the return value.
     */
    public String BitMapToString1(Bitmap userImage1) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        userImage1.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] b = baos.toByteArray();
        Log.e("bitmap1", String.valueOf(userImage1));
        picresult1 = Base64.encodeToString(b, Base64.DEFAULT);
        Log.e("picresult1", picresult1.length() + " chars");
        // The name is 14 digits plus ".jpg": two each for day and month, four for year, then two
        // each for hour, minute and second. Here "hh" is the 12-hour clock.
        filename1 = DateFormat.format("ddMMyyyyhhmmss", new Date()).toString() + ".jpg";
        Log.e("filename1",filename1);
        return picresult1;
    }

    /**
     * Same steps as BitMapToString1, writing picresult2 and filename2 for the carriage slot.
     */
    public String BitMapToString2(Bitmap userImage2) {
        ByteArrayOutputStream baos2 = new ByteArrayOutputStream();
        userImage2.compress(Bitmap.CompressFormat.JPEG, 100, baos2);
        byte[] b2 = baos2.toByteArray();
        picresult2 = Base64.encodeToString(b2, Base64.DEFAULT);
        Log.e("picresult2", picresult2.length() + " chars");
        filename2 = DateFormat.format("ddMMyyyyhhmmss", new Date()).toString() + ".jpg";
        Log.e("filename2",filename2);
        return picresult2;
    }

    /**
     * Same steps as BitMapToString1, writing picresult3 and filename3 for the insurance slot.
     */
    public String BitMapToString3(Bitmap userImage3) {
        ByteArrayOutputStream baos3 = new ByteArrayOutputStream();
        userImage3.compress(Bitmap.CompressFormat.JPEG, 100, baos3);
        byte[] b3 = baos3.toByteArray();
        picresult3 = Base64.encodeToString(b3, Base64.DEFAULT);
        Log.e("picresult3", picresult3.length() + " chars");
        filename3 = DateFormat.format("ddMMyyyyhhmmss", new Date()).toString() + ".jpg";
        Log.e("filename3",filename3);
        return picresult3;
    }

    /**
     * Same steps as BitMapToString1, writing picresult4 and filename4 for the registration slot.
     */
    public String BitMapToString4(Bitmap userImage4) {
        ByteArrayOutputStream baos4 = new ByteArrayOutputStream();
        userImage4.compress(Bitmap.CompressFormat.JPEG, 100, baos4);
        byte[] b4 = baos4.toByteArray();
        picresult4 = Base64.encodeToString(b4, Base64.DEFAULT);
        Log.e("picresult4", picresult4.length() + " chars");
        filename4 = DateFormat.format("ddMMyyyyhhmmss", new Date()).toString() + ".jpg";
        Log.e("filename4",filename4);
        return picresult4;
    }

    /**
     * Inflates dialog_item_layout and hands it to DialogUtils, with listeners whose buttons do
     * nothing.
     */
    protected void DialogCustomView() {
        LayoutInflater factory = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View centerTitleLayout = factory.inflate(R.layout.dialog_item_layout, null);

        Dialog dialog = DialogUtils.createCustomDialog(this, "Simple Dialog Message", centerTitleLayout, "Cancel", "Ok", false, new DialogUtils.DialogListener() {
            @Override
            public void onNegativeButton() {
            }

            @Override
            public void onPositiveButton() {
            }
        });

        // The dialog is shown only when DialogUtils returned one that is not already on screen.
        if(dialog != null && !dialog.isShowing()){
            dialog.show() ;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // only successful results are handled
        if (resultCode != RESULT_OK) {
            return;
        }

        // The request code alone selects the slot and the source. For example, a gallery pick for
        // registration comes back with 7, matches SELECT_IMAGE4, and is stored through
        // BitMapToString4.
        switch (requestCode) {
            case CAMERA_RESULT1:
                // Check which request we're responding to
                {
                    if (requestCode == CAMERA_RESULT1 && resultCode == RESULT_OK) {
                        // For a camera result, the thumbnail arrives as a parcelable under the
                        // "data" key of the returned intent's extras.
                        Bundle extras = data.getExtras();
                        Bitmap imageBitmap1 = extras.getParcelable("data");
                        BitMapToString1(imageBitmap1);
                        // This runs after BitMapToString1 and replaces its 14-digit name with a
                        // dash-and-colon pattern that contains a space. Camera images are
                        // therefore uploaded under names like day-month-year
                        // hour:minute:second.jpg, while gallery images keep the digit-only name.
                        filename1 = DateFormat.format("dd-MM-yyyy hh:mm:ss", new Date()).toString() + ".jpg";
                    }

                    break;
                }

            case SELECT_IMAGE1:
                // Check which request we're responding to
                {
                    if (requestCode == SELECT_IMAGE1 && resultCode == RESULT_OK) {
                        // For a gallery result, the full-size image is decoded from the returned
                        // content URI through the content resolver. If decoding throws
                        // IOException, the bitmap stays null, the slot is left untouched, and any
                        // earlier image for it is kept.
                        Uri selectedImageUri = data.getData();

                        Bitmap bitmap1 = null;
                        try {
                            bitmap1 = MediaStore.Images.Media.getBitmap(getContentResolver(), selectedImageUri);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        if (bitmap1 != null) {
                            BitMapToString1(bitmap1);
                        }
                    }
                    break;
                }
            // Carriage camera result, handled like CAMERA_RESULT1 but writing the slot 2 fields.
            case CAMERA_RESULT2:
                // Check which request we're responding to
                {
                    if (requestCode == CAMERA_RESULT2 && resultCode == RESULT_OK) {
                        Bundle extras = data.getExtras();
                        Bitmap imageBitmap2 = extras.getParcelable("data");
                        BitMapToString2(imageBitmap2);
                        filename2 = DateFormat.format("dd-MM-yyyy hh:mm:ss", new Date()).toString() + ".jpg";
                    }
                    break;
                }
            // Carriage gallery result, handled like SELECT_IMAGE1 but writing the slot 2 fields.
            case SELECT_IMAGE2:
                // Check which request we're responding to
                {
                    if (requestCode == SELECT_IMAGE2 && resultCode == RESULT_OK) {
                        Uri selectedImageUri2 = data.getData();

                        Bitmap bitmap2 = null;
                        try {
                            bitmap2 = MediaStore.Images.Media.getBitmap(getContentResolver(), selectedImageUri2);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        if (bitmap2 != null) {
                            BitMapToString2(bitmap2);
                        }
                    }
                    break;
                }

            // Insurance camera result, handled like CAMERA_RESULT1 but writing the slot 3 fields.
            case CAMERA_RESULT3:
                // Check which request we're responding to
                {
                    if (requestCode == CAMERA_RESULT3 && resultCode == RESULT_OK) {
                        Bundle extras = data.getExtras();
                        Bitmap imageBitmap3 = extras.getParcelable("data");
                        BitMapToString3(imageBitmap3);
                        filename3 = DateFormat.format("dd-MM-yyyy hh:mm:ss", new Date()).toString() + ".jpg";
                    }
                    break;
                }
            // Insurance gallery result, handled like SELECT_IMAGE1 but writing the slot 3 fields.
            case SELECT_IMAGE3:
                // Check which request we're responding to
                {
                    if (requestCode == SELECT_IMAGE3 && resultCode == RESULT_OK) {
                        Uri selectedImageUri3 = data.getData();

                        Bitmap bitmap3 = null;
                        try {
                            bitmap3 = MediaStore.Images.Media.getBitmap(getContentResolver(), selectedImageUri3);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        if (bitmap3 != null) {
                            BitMapToString3(bitmap3);
                        }
                    }
                    break;
                }
            // Registration camera result, handled like CAMERA_RESULT1 but writing the slot 4
            // fields.
            case CAMERA_RESULT4:
                // Check which request we're responding to
                {
                    if (requestCode == CAMERA_RESULT4 && resultCode == RESULT_OK) {
                        Bundle extras = data.getExtras();
                        Bitmap imageBitmap4 = extras.getParcelable("data");
                        BitMapToString4(imageBitmap4);
                        filename4 = DateFormat.format("dd-MM-yyyy hh:mm:ss", new Date()).toString() + ".jpg";
                    }
                    break;
                }
            // Registration gallery result, handled like SELECT_IMAGE1 but writing the slot 4
            // fields.
            case SELECT_IMAGE4:
                // Check which request we're responding to
                {
                    if (requestCode == SELECT_IMAGE4 && resultCode == RESULT_OK) {
                        Uri selectedImageUri4 = data.getData();

                        Bitmap bitmap4 = null;
                        try {
                            bitmap4 = MediaStore.Images.Media.getBitmap(getContentResolver(), selectedImageUri4);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        if (bitmap4 != null) {
                            BitMapToString4(bitmap4);
                        }
                    }
                    break;
                }
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_document_fragment);
        setTitle("DOCUMENT");

        linearLayout_license = (LinearLayout) findViewById(R.id.license_front);
        linearLayout_carriage = (LinearLayout) findViewById(R.id.carriage_permit);
        linearLayout_insurance = (LinearLayout) findViewById(R.id.insurance_certificate);
        linearLayout_registration = (LinearLayout) findViewById(R.id.registration);
        // This local variable hides the field of the same name, which therefore stays unset. Only
        // the two strings read here are kept.
        SharedPreferences sharedPreferences = getSharedPreferences("Report", Context.MODE_PRIVATE);
        driver_email = sharedPreferences.getString("driver_email","");
        driver_id = sharedPreferences.getString("driver_id", "");

        button_continue = (Button) findViewById(R.id.continue_button);

        // Each panel builds the same three-entry list. The index passed to onClick follows the
        // array order: 0 opens the camera, 1 opens the gallery and 2 only closes the list.
        linearLayout_license.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String [] name = new String[3];
                name [0] = getResources().getString(R.string.TakefromCamera);
                name [1] = getResources().getString(R.string.SelectfromGallery);
                name [2] = getResources().getString(R.string.Cancel);
                ArrayAdapter adapter = new ArrayAdapter(Document_fragment.this,android.R.layout.select_dialog_item,name);
                final AlertDialog.Builder builder = new AlertDialog.Builder(Document_fragment.this);
                builder.setTitle(getResources().getString(R.string.SelectOption));
                builder.setAdapter(adapter, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int item) {
                        Log.e("Selected Item", String.valueOf(item));
                        if (item == 0) {
                            captureImage1();
                        }
                        if (item == 1) {
                            // The gallery request asks for any image type through
                            // ACTION_GET_CONTENT inside a system chooser. The request code passed
                            // here is what ties the picked image to the license slot.
                            Intent intent = new Intent();
                            intent.setType("image/*");
                            intent.setAction(Intent.ACTION_GET_CONTENT);
                            startActivityForResult(Intent.createChooser(intent, "Select Picture"), SELECT_IMAGE1);
                        }
                        if (item == 2) {
                            dialog.dismiss();
                        }
                    }
                });
                final AlertDialog dialog = builder.create();
                dialog.show();

            }
        });

        // Same chooser as the license panel, using captureImage2 and SELECT_IMAGE2 for the
        // carriage slot.
        linearLayout_carriage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String [] name= new String[3];
                name [0] = getResources().getString(R.string.TakefromCamera);
                name [1] = getResources().getString(R.string.SelectfromGallery);
                name [2] = getResources().getString(R.string.Cancel);
                ArrayAdapter adapter = new ArrayAdapter(Document_fragment.this,android.R.layout.select_dialog_item,name);
                final AlertDialog.Builder builder = new AlertDialog.Builder(Document_fragment.this);
                builder.setTitle(getResources().getString(R.string.SelectOption));
                builder.setAdapter(adapter, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int item) {
                        Log.e("Selected Item", String.valueOf(item));
                        if (item == 0) {
                            captureImage2();
                        }
                        if (item == 1) {
                            Intent intent = new Intent();
                            intent.setType("image/*");
                            intent.setAction(Intent.ACTION_GET_CONTENT);
                            startActivityForResult(Intent.createChooser(intent, "Select Picture"), SELECT_IMAGE2);
                        }
                        if (item == 2) {
                            dialog.dismiss();
                        }
                    }
                });
                final AlertDialog dialog = builder.create();
                dialog.show();
            }
        });

        // Same chooser as the license panel, using captureImage3 and SELECT_IMAGE3 for the
        // insurance slot.
        linearLayout_insurance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String [] name= new String[3];
                name [0] = getResources().getString(R.string.TakefromCamera);
                name [1] = getResources().getString(R.string.SelectfromGallery);
                name [2] = getResources().getString(R.string.Cancel);
                ArrayAdapter adapter = new ArrayAdapter(Document_fragment.this,android.R.layout.select_dialog_item,name);
                final AlertDialog.Builder builder = new AlertDialog.Builder(Document_fragment.this);
                builder.setTitle(getResources().getString(R.string.SelectOption));
                builder.setAdapter(adapter, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int item) {
                        Log.e("Selected Item", String.valueOf(item));
                        if (item == 0) {
                            captureImage3();
                        }
                        if (item == 1) {
                            Intent intent = new Intent();
                            intent.setType("image/*");
                            intent.setAction(Intent.ACTION_GET_CONTENT);
                            startActivityForResult(Intent.createChooser(intent, "Select Picture"), SELECT_IMAGE3);
                        }
                        if (item == 2) {
                            dialog.dismiss();
                        }
                    }
                });
                final AlertDialog dialog = builder.create();
                dialog.show();
            }
        });

        // Same chooser as the license panel, using captureImage4 and SELECT_IMAGE4 for the
        // registration slot.
        linearLayout_registration.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String [] name= new String[3];
                name [0] = getResources().getString(R.string.TakefromCamera);
                name [1] = getResources().getString(R.string.SelectfromGallery);
                name [2] = getResources().getString(R.string.Cancel);
                ArrayAdapter adapter = new ArrayAdapter(Document_fragment.this,android.R.layout.select_dialog_item,name);
                final AlertDialog.Builder builder = new AlertDialog.Builder(Document_fragment.this);
                builder.setTitle(getResources().getString(R.string.SelectOption));
                builder.setAdapter(adapter, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int item) {
                        Log.e("Selected Item", String.valueOf(item));
                        if (item == 0) {
                            captureImage4();
                        }
                        if (item == 1) {
                            Intent intent = new Intent();
                            intent.setType("image/*");
                            intent.setAction(Intent.ACTION_GET_CONTENT);
                            startActivityForResult(Intent.createChooser(intent, "Select Picture"), SELECT_IMAGE4);
                        }
                        if (item == 2) {
                            dialog.dismiss();
                        }
                    }
                });
                final AlertDialog dialog = builder.create();
                dialog.show();

            }
        });


        // The progress dialog is shown before the task starts, so onPostExecute always finds it
        // set. Because the dialog can be cancelled, the user can close it while the upload keeps
        // running. The slot fields are read as they stand when the task runs.
        button_continue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                progressDialog = new ProgressDialog(Document_fragment.this);
                progressDialog.setMessage(" wait for a moment...");
                progressDialog.setCancelable(true);
                progressDialog.show();
                UploadDocumentTask task = new UploadDocumentTask();
                task.execute();
            }
        });

    }

    @Override
    protected void onDestroy() {
        // an upload still running finds its dialog closed with the screen
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Does the network post in doInBackground and reads the reply on the main thread in
     * onPostExecute. The String parameters given to execute are not used.
     */
    class UploadDocumentTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... string) {
            // The result starts as an empty string, and any exception replaces it with the
            // exception's text. onPostExecute therefore always receives a non-null string.
            String result = "";

            try {
                //Connect to the website

                HttpClient httpclient = new DefaultHttpClient();

                HttpPost httpPost = new HttpPost("https://taxiapp.example/Admin/process.php?action=driver_documents");

                // The pairs become an application/x-www-form-urlencoded body. The Base64
                // characters '+', '/' and '=', and the line breaks, are percent-encoded by the
                // entity and restored by the server when it decodes the form.
                List<NameValuePair> postlist = new ArrayList<>();

                postlist.add(new BasicNameValuePair("driver_id", driver_id));
                postlist.add(new BasicNameValuePair("license", filename1));
                postlist.add(new BasicNameValuePair("license_string", picresult1));
                postlist.add(new BasicNameValuePair("registration", filename4));
                postlist.add(new BasicNameValuePair("registration_string", picresult4));
                postlist.add(new BasicNameValuePair("insurance", filename3));
                postlist.add(new BasicNameValuePair("insurance_string", picresult3));
                postlist.add(new BasicNameValuePair("carriage", filename2));
                postlist.add(new BasicNameValuePair("carriage_string", picresult2));

                // Building the entity can throw UnsupportedEncodingException. The catch below
                // turns that into the result text like any other failure.
                httpPost.setEntity(new UrlEncodedFormEntity(postlist));
                Log.e("Doc ", "postlist of " + postlist.size());

                HttpResponse response = httpclient.execute(httpPost);
                HttpEntity entity = response.getEntity();

                InputStream is = entity.getContent();

                int ch;

                StringBuilder sb = new StringBuilder();
                // The reply is read one byte at a time, and each byte is appended as a single char
                // until read returns -1 at the end of the stream.
                while ((ch = is.read()) != -1) {
                    sb.append((char) ch);
                }
                is.close();

                result = sb.toString();

            } catch (Exception e) {
                // Exception text is not JSON, so it fails to parse in onPostExecute and ends in
                // the failure toast.
                result = e.toString();
            }

            return result;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            Log.e("Res- ", "Upload Document -" + s);
            // The dialog is dismissed before the reply is parsed, so it closes on success and on
            // failure alike.
            progressDialog.dismiss();
            try {
                JSONObject jsonObject = new JSONObject(s);
                String result = jsonObject.getString("result");
                    // Uses the same success rule as the Volley path. On success, finish removes
                    // this screen so that Back from Drawer_Activity does not return to it.
                    if (result.equals("Successfull")) {
                        Intent in = new Intent(Document_fragment.this, Drawer_Activity.class);
                        startActivity(in);
                        finish();
                    } else {
                        Toast.makeText(getApplicationContext(), "Document not send....", Toast.LENGTH_LONG).show();
                    }
                    }  catch(JSONException e){
                        // This catch also covers the exception text passed on by doInBackground,
                        // so a network failure shows the same toast as a rejected upload.
                        Toast.makeText(getApplicationContext(), "Document not send....", Toast.LENGTH_LONG).show();
                        Log.e("json", e.toString());
                    }

        }
    }
}
