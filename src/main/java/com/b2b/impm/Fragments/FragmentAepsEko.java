/*
 * Runs a multi-step AEPS onboarding form inside one fragment. The user's mobile number goes to the
 * server first, and the "type" in each reply decides which step layout (step1 to step5) is shown
 * next, or whether the EkoPayActivity service screen is launched. Every request posts to the same
 * URLS endpoint, tells operations apart by "req_type", and shares the shaname, stored password,
 * tmobile and tamount fields, so get_bene_btn must run before any later step. Three image pickers
 * fill path fields that UploadFileToServer later sends as a multipart KYC request. A countdown
 * timer gates the resend-OTP link, and reload_activity restarts the host screen after terminal
 * replies.
 */
package com.b2b.impm.Fragments;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.provider.Settings;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.b2b.impm.Activities.AccountDetails;
import com.b2b.impm.Activities.SignIn;
import com.b2b.impm.AppController;
import com.b2b.impm.Constants.URLS;
import com.b2b.impm.Model.AndroidMultiPartEntity;
import com.b2b.impm.Model.UserDetails;
import com.b2b.impm.PrefManager;
import com.b2b.impm.R;
import com.b2b.impm.Utility.Utility;
import com.b2b.impm.helper.SQLiteHandler;
import com.b2b.impm.prefs.ThemePref;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.perf.network.FirebasePerfHttpClient;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.DexterError;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.PermissionRequestErrorListener;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.toptoche.searchablespinnerlibrary.SearchableSpinner;

import in.co.eko.ekopay.EkoPayActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Values such as tmobile, kyc_id and the three picked paths live only in this instance. Earlier
 * steps set them and later requests read them, so none of them outlive the activity restarts that
 * reload_activity and doOtp trigger.
 */
public class FragmentAepsEko extends Fragment {

    final String TAG = "AccountDetails";
    /**
     * Resend countdown of 60 * 1000 = 60,000 ms in total, ticking every 1 * 1000 = 1,000 ms, so
     * the link counts down whole seconds before onFinish enables it again.
     */
    private final long startTime = 60 * 1000;
    private final long interval = 1 * 1000;
    private EditText remittermobile, otp;
    private TextInputLayout errmobile, errotp;
    /**
     * tmobile is set by get_bene_btn. username and password are filled as a side effect of
     * getSHAPassword. shaname is read from PrefManager in onCreateView and sent as "user_name" by
     * every request except getDetails.
     */
    private String tmobile, username, password, shaname;
    private SQLiteHandler sqLiteHandler;
    private Button gete_bene_btn, register_kyc_btn, otp_verify_btn, onboard_btn;
    /**
     * Taken from the "kyc_id" of create_user and onboard replies and sent as "id" by authenticate
     * and resend. It stays null until the first such reply and is reset to "" after a successful
     * OTP check.
     */
    private String kyc_id;
    private Button service_btn;
    private TextView rem_details, resend_otp;
    private TextInputLayout err_fname_kyc, errpincode, errstate, errcity, erraddress, erremail, errremlname, errremmname, errshop, errdob;
    private TextInputLayout err_device_name, err_device_no, err_shop_address, err_shop_city, err_shop_state, err_shop_pincode;
    private EditText fname, remitterfname, remittermname, remitterlname, rempincode, remcity, remaddress, rememail, remshopname;
    private EditText remdob, shop_address, shop_city, shop_pincode, device_no;
    SearchableSpinner remstate, shop_state;
    /**
     * Filled from the server's "states" and "models" arrays. Each reply appends entries and
     * nothing clears them, and spinner positions index straight into these lists.
     */
    ArrayList<String> stateLists, modelLists;
    private  TextInputLayout errremfname,errpan;
    private EditText pan;
    /**
     * The visibility of these containers is the only record of which step the user is on. doBenef,
     * doKyc, doOtp and doOnboard switch them according to the server's reply type.
     */
    private RelativeLayout step1, step2, step3, step4, step5;
    private CountDownTimer countDownTimer;
    /**
     * One ProgressDialog serves every request in this fragment; each caller sets its message
     * before calling showDialog, so the text is whatever the last caller set.
     */
    private ProgressDialog progressDialog;
    PrefManager prefManager;
    private ThemePref themePref;
    /**
     * Sent as "amount" by every Volley request. Nothing in this class reassigns it, so the value
     * sent is always the empty string.
     */
    private String tamount = "";

    /**
     * Byte length of the multipart body. It is set just before the upload executes so the progress
     * listener can turn bytes sent into a percentage.
     */
    private long totalSize = 0;
    private String filePath = null;
    TextView aadhaar_f_text, aadhaar_b_text,pan_file_text;
    Button aadhar_front_select, aadhar_back_select,pan_select;
    Spinner deviceSpinner;
    ProgressBar progressBar;
    /**
     * Device paths of the picked PAN and Aadhaar images. onActivityResult writes them for request
     * codes 5000 to 5002, clearInputs empties them when a pick is rejected, and the upload task
     * reads them. Each stays "" until a valid pick.
     */
    private String aadhar_filepath ="", aadhar_back_filepath ="",pan_filepath="";
    private ScrollView scrollview;


    /**
     * Inflates the form, binds every view to a field and wires each step's button to its validator
     * and request. Apart from prefilling the mobile with the stored number, only views and
     * listeners are set up here; no request is sent until the user taps.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_aeps_eko, container, false);
        themePref = new ThemePref(requireActivity().getApplicationContext());
        progressDialog = new ProgressDialog(requireActivity());
        progressBar = new ProgressBar(requireActivity());
        sqLiteHandler = new SQLiteHandler(requireActivity());
        prefManager = new PrefManager(requireActivity());
        deviceSpinner = view.findViewById(R.id.device_name);
        pan_file_text = view.findViewById(R.id.textView7);
        aadhaar_f_text = view.findViewById(R.id.textView_af2);
        aadhaar_b_text = view.findViewById(R.id.textView_ab2);
        pan_select = view.findViewById(R.id.choose_pan_btn);
        aadhar_front_select = view.findViewById(R.id.choose_aadhaar_front);
        aadhar_back_select = view.findViewById(R.id.choose_aadhaar_back);
        scrollview = view.findViewById(R.id.aeps_scroll);
        modelLists = new ArrayList<>();
        // The three picker buttons share one flow and differ only in the request code.
        // onActivityResult uses that code to pick which path field and label receive the file:
        // 5000 for PAN, 5001 for the Aadhaar front and 5002 for the back.
        pan_select.setOnClickListener(v ->
                requestPermission(5000));

        aadhar_front_select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestPermission(5001);
            }
        });
        aadhar_back_select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestPermission(5002);
            }
        });
        errmobile = view.findViewById(R.id.errmobile_kyc);
        remittermobile = view.findViewById(R.id.rem_mobile_kyc);
        // Prefilled from PrefManager but left editable. doBenef disables it once the server
        // accepts the number, so later steps keep sending the same tmobile.
        remittermobile.setText(prefManager.getMobile());
        remittermobile.setEnabled(true);
        errremfname = view.findViewById(R.id.err_firstname);
        remitterfname = view.findViewById(R.id.firstname);
        errotp = view.findViewById(R.id.err_otp);
        otp = view.findViewById(R.id.otp);
        gete_bene_btn = view.findViewById(R.id.getBenef);
        register_kyc_btn = view.findViewById(R.id.register_kyc);
        otp_verify_btn = view.findViewById(R.id.otpverify);
        onboard_btn = view.findViewById(R.id.register_kyc_final);
        service_btn = view.findViewById(R.id.request_service);
        rem_details = view.findViewById(R.id.ekorem_details);
        resend_otp = view.findViewById(R.id.resend_otp);
        countDownTimer = new MyCountDownTimer(startTime, interval);
        // The starting seconds are appended to the label's existing text, giving that text plus
        // "60". onTick later replaces the whole text with just the seconds left.
        resend_otp.setText(resend_otp.getText() + String.valueOf(startTime / 1000));
        // Disabled before the request goes out, so a second tap cannot send another resend while
        // one is pending. The timer's onFinish, or a reply or error for the resend, enables it again.
        resend_otp.setOnClickListener(view1 -> {
            disableotpbtn();
            resendOTP();
        });
        errpan = view.findViewById(R.id.err_panunumber);
        pan = view.findViewById(R.id.pan);
        err_fname_kyc = view.findViewById(R.id.err_firstname_kyc);
        fname = view.findViewById(R.id.firstname_kyc);
        errremmname = view.findViewById(R.id.err_middlename);
        remittermname = view.findViewById(R.id.middlename);
        errremlname = view.findViewById(R.id.err_lastname);
        remitterlname = view.findViewById(R.id.lastname);
        erremail = view.findViewById(R.id.err_email);
        rememail = view.findViewById(R.id.email);
        erraddress = view.findViewById(R.id.err_address);
        remaddress = view.findViewById(R.id.address);
        errcity = view.findViewById(R.id.err_city);
        remcity = view.findViewById(R.id.city);
        errstate = view.findViewById(R.id.err_state);
        remstate = view.findViewById(R.id.state);
        stateLists = new ArrayList<>();
        errpincode = view.findViewById(R.id.err_pincode);
        rempincode = view.findViewById(R.id.pincode);
        File root = Environment.getExternalStorageDirectory();
        Log.d(TAG, "onCreateView: " + root.getAbsolutePath());
        errdob = view.findViewById(R.id.dobLayout);
        remdob = view.findViewById(R.id.dobkycEdit);
        errshop = view.findViewById(R.id.err_shopname);
        remshopname = view.findViewById(R.id.shop_name);
        err_device_name = view.findViewById(R.id.err_device_name);
        err_device_no = view.findViewById(R.id.err_device_no);
        device_no = view.findViewById(R.id.device_no);
        err_shop_address = view.findViewById(R.id.err_shop_address);
        shop_address = view.findViewById(R.id.shop_address);
        err_shop_city = view.findViewById(R.id.err_shop_city);
        shop_city = view.findViewById(R.id.shop_city);
        err_shop_state = view.findViewById(R.id.err_shop_state);
        shop_state = view.findViewById(R.id.shop_state);
        err_shop_pincode = view.findViewById(R.id.err_shop_pincode);
        shop_pincode = view.findViewById(R.id.shop_pincode);
        step1 = view.findViewById(R.id.step1);
        step2 = view.findViewById(R.id.step2);
        step3 = view.findViewById(R.id.step3);
        step4 = view.findViewById(R.id.step4);
        step5 = view.findViewById(R.id.step5);
        // Read once here. Later requests send it as "user_name", while getDetails sends the
        // username that getSHAPassword fills.
        shaname = prefManager.S_USERNAME();

        // Step 1: get_bene_btn validates the mobile and asks the server which step comes next.
        gete_bene_btn.setOnClickListener(view1 -> {
            get_bene_btn();

        });

        // Step 2 only sends create_user when the first name passes step2validate. Its "open_otp"
        // reply opens step 3 and starts the resend timer.
        register_kyc_btn.setOnClickListener(view1 -> {
            if (step2validate()) {
                doKyc();
            }
        });

        // Step 3 sends the typed OTP together with the kyc_id saved from the create_user reply.
        otp_verify_btn.setOnClickListener(view1 -> {
            if (step3validate()) {
                doOtp();
            }
        });
        // Step 4 sends the full personal form. Its "continue" reply fills the device model list
        // that step 5 validates and uploads.
        onboard_btn.setOnClickListener(view1 -> {
            if (step4validate()) {
                doOnboard();
            }
        });
        // An AsyncTask instance can run only once, so each tap creates a new UploadFileToServer.
        // The task reads the three picked paths and the step 5 fields.
        service_btn.setOnClickListener(view1 -> {
            if (step5validate()) {
                new UploadFileToServer().execute();
            }
        });

        // Both date pickers open on the date captured here, once, when the view is created, not at
        // each tap.
        Calendar c = Calendar.getInstance();
        System.out.println("Current time => " + c.getTime());
        SimpleDateFormat df = new SimpleDateFormat("dd-M-yyyy");
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        // The picker's month is zero-based, so one is added, and single digits are zero-padded.
        // For example, picking 5 March 2001 gives i = 2001, i1 = 2, i2 = 5, and the field becomes
        // "2001-03-05", the format sent as "dob".
        remdob.setOnClickListener(view1 -> new DatePickerDialog(requireActivity(), (datePicker, i, i1, i2) -> {
            String year1 = String.valueOf(i);
            String monthofyear = String.valueOf(i1 + 1);
            String dayOfMonth = String.valueOf(i2);
            if (Integer.parseInt(monthofyear) < 10) {
                monthofyear = "0" + monthofyear;
            }
            if (Integer.parseInt(dayOfMonth) < 10) {
                dayOfMonth = "0" + dayOfMonth;
            }
            remdob.setText(year1 + "-" + monthofyear + "-" + dayOfMonth);
        }, year, month, day).show());

        // Gaining focus opens the same picker as a click, so reaching the field by keyboard also
        // shows it. Each focus gain creates a new dialog.
        remdob.setOnFocusChangeListener((view1, b) -> {
            Log.d("TAG", "onFocusChange: " + b);
            if (b) {
                new DatePickerDialog(requireActivity(), (datePicker, i, i1, i2) -> {
                    String year1 = String.valueOf(i);
                    String monthofyear = String.valueOf(i1 + 1);
                    String dayOfMonth = String.valueOf(i2);
                    if (Integer.parseInt(monthofyear) < 10) {
                        monthofyear = "0" + monthofyear;
                    }
                    if (Integer.parseInt(dayOfMonth) < 10) {
                        dayOfMonth = "0" + dayOfMonth;
                    }
                    remdob.setText(year1 + "-" + monthofyear + "-" + dayOfMonth);
                }, year, month, day).show();
            }
        });

        // The callback of this GetContent launcher only logs the returned URI's path. The pickers
        // started in requestPermission come back through onActivityResult instead.
        mGetContent = registerForActivityResult(new ActivityResultContracts.GetContent(), new ActivityResultCallback<Uri>() {
            @Override
            public void onActivityResult(Uri result) {
                Log.d(TAG, "onActivityResult: " + result.getPath());
                File file = new File(result.getPath());
                try {
                    Log.d(TAG, "onActivityResult: getCanonicalPath " + Environment.getExternalStorageDirectory() + file.getCanonicalPath());
                } catch (IOException e) {
                    e.printStackTrace();
                }
                Log.d(TAG, "onActivityResult: getAbsolutePath " + file.getAbsolutePath());

            }
        });
        return view;
    }


    /**
     * Handles two kinds of result. Code 10923 comes from the EkoPayActivity started by getDetails,
     * and its "result" extra is only logged. Every other code is treated as a file pick for slot
     * 5000, 5001 or 5002.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 10923) {
            if (resultCode == Activity.RESULT_OK) {
                String message = data.getStringExtra("result");
                Log.d(TAG, "onActivityResult: aeps " + message);
            } else if (resultCode == 0) {
                if (data != null) {
                    String message = data.getStringExtra("result");
                    Log.d(TAG, "onActivityResult: aeps " + message);
                    if (message != null) {
                        message.equalsIgnoreCase("");
                    }
                }
            }
        } else {

            // Only RESULT_OK carries a picked URI. A cancelled pick leaves the slot as it was.
            if (resultCode == Activity.RESULT_OK) {
                Uri selected = data.getData();
                dumpMetaData(selected);
                long size;
                // When the provider reports no size, getFileSize returns a file name instead of a
                // byte count. Parsing then throws, the size counts as 0, and the limit check below
                // lets the file through.
                try {
                    size = Long.parseLong(getFileSize(selected));
                } catch (NumberFormatException e) {
                    size = 0;
                }
                // The limit is 1024 * 1000 = 1,024,000 bytes. For example, a 1,048,576-byte image
                // is rejected and its slot cleared, while a 900,000-byte image goes on to the type
                // check.
                if(size > 1024*1000){
                    Utility.doAlert(requireActivity(), "Error", "File should be less than 1 MB");
                    clearInputs(requestCode);
                    return;
                }
                // The MIME type from the content resolver decides acceptance. Only image/jpeg,
                // image/jpg and image/png continue; any other type, or a null type, clears the
                // slot and shows an alert.
                String mimeType = requireActivity().getContentResolver().getType(selected);
                if (mimeType == null || (!mimeType.equalsIgnoreCase("image/jpeg") && !mimeType.equalsIgnoreCase("image/jpg") && !mimeType.equalsIgnoreCase("image/png"))) {
                    clearInputs(requestCode);
                    Utility.doAlert(requireActivity(), "Error", "File should be PDF,JPEG or PNG ");
                    return;
                } else {
                    Log.d(TAG, "onActivityResult: filetype " + mimeType);
                    // Utility.getPathNew turns the content URI into the file path the upload
                    // needs. The label shows the text after the last slash, so
                    // "/storage/x/pan.jpg" is shown as "pan.jpg".
                    String result = Utility.getPathNew(requireActivity().getApplicationContext(), selected);
                    Log.d(TAG, "onActivityResult: result 1 " + result);
                    String fileName = result.substring(result.lastIndexOf("/") + 1);
                    Log.d(TAG, "onActivityResult: filename " + fileName);
                    // The switch has no default, so a code outside 5000 to 5002 changes no slot
                    // here.
                    switch (requestCode) {
                        case 5000:
                            pan_filepath = result;
                            pan_file_text.setText(fileName);
                            break;
                        case 5001:
                            aadhar_filepath = result;
                            aadhaar_f_text.setText(fileName);
                            break;
                        case 5002:
                            aadhar_back_filepath = result;
                            aadhaar_b_text.setText(fileName);
                            break;
                    }
                }
            }
        }
    }

    /**
     * Resets one slot's label and path, so a rejected file cannot be uploaded under the name of an
     * earlier valid pick. A code without a case changes nothing.
     */
    private void clearInputs(int code) {
        switch(code){
            case 5000:
                pan_file_text.setText("");
                pan_filepath = "";
                break;
            case 5001:
                aadhaar_f_text.setText("");
                aadhar_filepath = "";
                break;
            case 5002:
                aadhaar_b_text.setText("");
                aadhar_back_filepath = "";
                break;
        }
    }

    /**
     * For content URIs, returns the provider's SIZE column as text. When the scheme isn't
     * "content", or no row or value comes back, it returns the last path segment instead, which is
     * a name rather than a number. The cursor is closed by try-with-resources.
     */
    public String getFileSize(Uri uri) {
        Log.d(TAG, "getFileName: " + uri.toString());
        String result = null;
        if (uri.getScheme().equals("content")) {
            try (Cursor cursor = requireActivity().getContentResolver().query(uri, null, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    result = cursor.getString(cursor.getColumnIndex(OpenableColumns.SIZE));
                }
            }
        }
        if (result == null) {
            result = uri.getPath();
            int cut = result.lastIndexOf('/');
            if (cut != -1) {
                result = result.substring(cut + 1);
            }
        }
        Log.d(TAG, "getFileSize: " + result);

        return result;
    }

    /**
     * Logs the picked document's display name and size for debugging and changes no state. A null
     * SIZE column is logged as "Unknown".
     */
    public void dumpMetaData(Uri uri) {
        Log.d(TAG, "dumpMetaData: " + uri.toString());
        // The query, since it only applies to a single document, will only return
        // one row. There's no need to filter, sort, or select fields, since we want
        // all fields for one document.
        Cursor cursor = requireActivity().getContentResolver()
                .query(uri, null, null, null, null, null);

        try {
            // moveToFirst() returns false if the cursor has 0 rows.
            if (cursor != null && cursor.moveToFirst()) {

                // Note it's called "Display Name".  This is
                // provider-specific, and might not necessarily be the file name.
                String displayName = cursor.getString(
                        cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                Log.i(TAG, "Display Name: " + displayName);

                int sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE);
                // If the size is unknown, the value stored is null, so check
                // for null before reading it.
                String size = null;
                if (!cursor.isNull(sizeIndex)) {
                    size = cursor.getString(sizeIndex);
                } else {
                    size = "Unknown";
                }
                Log.i(TAG, "Size: " + size);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Looks up the MediaStore DATA column for the URI. When the query gives no cursor or the value
     * is null or empty, it falls back to the URI's own path.
     */
    public String getPath(Uri uri) {
        String[] projection = { MediaStore.Images.Media.DATA };
        Cursor cursor = requireActivity().getContentResolver().query(uri, projection, null, null, null);
        if (cursor == null) return uri.getPath();
        cursor.moveToFirst();
        String path = cursor.getString(cursor.getColumnIndexOrThrow(projection[0]));
        cursor.close();

        return path == null || path.isEmpty() ? uri.getPath() : path;
    }

    /**
     * Assigned in onCreateView, where the GetContent contract is registered with a logging
     * callback.
     */
    ActivityResultLauncher<String> mGetContent;

    /**
     * Drives the resend link: onTick shows the seconds left, and onFinish restores the link text
     * and enables it through enableotpbtn. doKyc starts it when the OTP step opens, and doOtp
     * cancels it on success.
     */
    public class MyCountDownTimer extends CountDownTimer {
        public MyCountDownTimer(long startTime, long interval) {
            super(startTime, interval);
        }

        @Override
        public void onFinish() {
            resend_otp.setText("Click Here To Resend OTP");
            enableotpbtn();
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division drops the fraction. For example, 42,700 ms left shows "42".
            resend_otp.setText("" + millisUntilFinished / 1000);
        }
    }

    /**
     * Once the mobile passes step1validate, it is copied into tmobile, which every later request
     * sends as "customer_number". The keyboard is hidden and the shared dialog shown before
     * doBenef sends the request.
     */
    private void get_bene_btn() {
        if (step1validate()) {
            tmobile = remittermobile.getText().toString();
            Utility.hideKeyboard(requireActivity());
            showDialog();
            doBenef();
        }
    }

    /**
     * Fetches the service launch values with req_type "app_variables" and copies each by key into
     * a Bundle for EkoPayActivity, which is started for result 10923. It sends the username field,
     * which getSHAPassword fills while an earlier request builds its params, so it must run after
     * doBenef.
     */
    private void getDetails() {
        showDialog();
        StringRequest request = new StringRequest(Request.Method.POST, new URLS().Do_AEPS, response -> {
            try {
                // The dialog is hidden before parsing. If a key is missing, getString throws a
                // JSONException, which is only logged, and the screen stays without a launch.
                hideDialog();
                JSONObject object = new JSONObject(response);
                if ("success".equals(object.getString("status"))) {

                    Intent intent = new Intent(requireActivity(), EkoPayActivity.class);

                    Bundle bundle = new Bundle();

                    bundle.putString("environment", object.getString("environment"));

                    bundle.putString("product", object.getString("product"));

                    bundle.putString("secret_key_timestamp", object.getString("secret_key_timestamp"));

                    bundle.putString("secret_key", object.getString("secret_key"));

                    bundle.putString("developer_key", object.getString("developer_key"));

                    bundle.putString("initiator_id", object.getString("initiator_id"));

                    bundle.putString("callback_url", object.getString("callback_url"));

                    JSONObject arraydata = new JSONObject();
                    JSONObject test = new JSONObject();
                    test.put("session_key", "value");
                    arraydata.put("parameters", test);
                    bundle.putString("callback_url_custom_headers", object.getString("callback_url_custom_headers"));
                    bundle.putString("callback_url_custom_params", object.getString("callback_url_custom_params"));

                    bundle.putString("user_code", object.getString("user_code"));

                    bundle.putString("initiator_logo_url", object.getString("initiator_logo_url"));

                    bundle.putString("partner_name", object.getString("partner_name"));

                    bundle.putString("language", object.getString("language"));

                    intent.putExtras(bundle);
                    Log.d("app_variable", bundle.keySet().toString());

                    // The result of the service screen returns to onActivityResult under request
                    // code 10923.
                    startActivityForResult(intent, 10923);
                } else {
                    String msg = object.getString("message");
                    hideDialog();
                    Toast.makeText(requireActivity(), msg, Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }, error -> hideDialog()) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> datas = new HashMap<>();
                datas.put("req_type", "app_variables");
                datas.put("user_name", username);
                datas.put("token", AppController.APP_VALUE);
                datas.put("version_code", Utility.getVersionCode(requireActivity()));
                datas.put("app_token", getResources().getString(R.string.def_token));
                datas.put("user_mob", prefManager.S_USERNAME_NEW());
                return datas;
            }
        };
        AppController.getInstance().addToRequestQueue(request, "aeps_req");
    }

    /**
     * Requests fine location through Dexter and calls getDetails only when it is granted. A
     * permanent denial shows showSettingsDialog instead; an ordinary denial does nothing further.
     */
    private void checkPermission() {

        Dexter.withContext(requireActivity())
                .withPermissions(
                        Manifest.permission.ACCESS_FINE_LOCATION)
                .withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                        // check if all permissions are granted
                        if (report.areAllPermissionsGranted()) {

                            getDetails();
                        }

                        // check for permanent denial of any permission
                        if (report.isAnyPermissionPermanentlyDenied()) {
                            // show alert dialog navigating to Settings
                            showSettingsDialog();
                        }
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                        // Continuing the token lets the system prompt appear again without a
                        // custom rationale screen.
                        token.continuePermissionRequest();
                    }
                }).withErrorListener(new PermissionRequestErrorListener() {
            @Override
            public void onError(DexterError error) {
                Toast.makeText(requireActivity().getApplicationContext(), "Error occurred! ", Toast.LENGTH_SHORT)
                        .show();
            }
        })
                .onSameThread()
                .check();
    }

    private void requestPermission(final int code){
        Dexter.withContext(requireActivity())
                .withPermissions(
                        Manifest.permission.READ_EXTERNAL_STORAGE)
                .withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                        // check if all permissions are granted
                        if (report.areAllPermissionsGranted()) {

                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                                boolean isExternal = Environment.isExternalStorageManager();
                            }
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                Log.d(TAG, "onPermissionsChecked: 0");
                                Intent intent =
                                        new Intent(Intent.ACTION_GET_CONTENT);
                                intent.setType("*/*");
                                intent.addCategory(Intent.CATEGORY_OPENABLE);
                                startActivityForResult(intent, code);
                            } else {
                                Log.d(TAG, "onPermissionsChecked: 1");
                                Intent intent =
                                        new Intent(Intent.ACTION_GET_CONTENT);
                                intent.setType("*/*");
                                intent.addCategory(Intent.CATEGORY_OPENABLE);
                                startActivityForResult(intent,code);
                            }
                        }

                        // check for permanent denial of any permission
                        if (report.isAnyPermissionPermanentlyDenied()) {
                            // show alert dialog navigating to Settings
                            showSettingsDialog();
                        }
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                        token.continuePermissionRequest();
                    }
                }).withErrorListener(new PermissionRequestErrorListener() {
            @Override
            public void onError(DexterError error) {
                Toast.makeText(requireActivity().getApplicationContext(), "Error occurred! ", Toast.LENGTH_SHORT)
                        .show();
            }
        })
                .onSameThread()
                .check();
    }

    /**
     * Shows the message in the shared non-cancelable dialog. After 4,000 ms it finishes the host
     * activity and opens AccountDetails on its "aeps_tab" screen without a transition animation.
     * It is called after an onboard "reload" reply and when the user confirms a successful KYC
     * upload.
     */
    private void reload_activity(String message) {
        progressDialog.setMessage(message);
        progressDialog.setCancelable(false);
        showDialog();

        Runnable progressRunnable = () -> {
            progressDialog.cancel();
            requireActivity().finish();
            Intent intent = new Intent(requireActivity(), (AccountDetails.class));
            intent.putExtra("request_type", "aeps_tab");
            intent.putExtra("title", "AEPS ");
            startActivity(intent);
            requireActivity().overridePendingTransition(0, 0);
        };
        // A Handler made with no arguments binds to the calling thread's looper, here the main
        // thread, so the delayed runnable can touch the dialog and start activities.
        Handler pdfConversionHandler = new Handler();
        pdfConversionHandler.postDelayed(progressRunnable, 4000);
    }

    /**
     * Offers the app's system settings page, so a permanently denied permission can be granted by
     * hand. Coming back from that page reaches onActivityResult with request code 101.
     */
    private void showSettingsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
        builder.setTitle("Need Permissions");
        builder.setMessage("This app needs permission to use this feature. You can grant them in app settings.");
        builder.setPositiveButton("GOTO SETTINGS", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", requireActivity().getPackageName(), null);
                intent.setData(uri);
                startActivityForResult(intent, 101);
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.show();

    }

    /**
     * The getActivity check skips the update once the fragment is detached, because getResources
     * needs an attached host. The timer and the network callbacks can fire after that point.
     */
    private void enableotpbtn() {
        if (getActivity() != null) {
            resend_otp.setEnabled(true);
            resend_otp.setBackgroundColor(getResources().getColor(R.color.otpbtnenable));
        }
    }

    private void disableotpbtn() {
        if (getActivity() != null) {
            resend_otp.setEnabled(false);
            resend_otp.setBackgroundColor(getResources().getColor(R.color.otpbtndisable));
        }
    }

    /**
     * Step 1 request with req_type "init_aeps". On success, the reply's type picks the next
     * screen: "open_kyc" opens step 2, "open_kyc_detail" opens step 4 with states and saved
     * details filled in, "open_service" goes on to the location check and service launch, and any
     * other type opens step 5. A "failed" status shows the server message.
     */
    public void doBenef() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, new URLS().Do_AEPS, response -> {
            Log.d(TAG, "getBenef: " + response);
            try {
                hideDialog();
                Log.d("getcus response", response);
                JSONObject object = new JSONObject(response);
                String status = object.optString("status");
                String message = object.optString("message");
                status = status.toLowerCase();
                // An "Invalid username" message means the stored session was rejected: saved
                // credentials and the local user table are cleared, and SignIn replaces this
                // screen. The status check below still runs afterwards.
                if ("Invalid username".equals(message)) {

                    Toast.makeText(requireActivity(), "Session Expired Kindly Login Again", Toast.LENGTH_LONG).show();

                    final ProgressDialog progressDialog = new ProgressDialog(requireActivity());
                    progressDialog.setMessage("Logging out...");
                    prefManager.setRememberMe(false);
                    prefManager.setSPASSWORD("");
                    prefManager.setSUSERNAME("");
                    prefManager.setSUSERNAME_NEW("");
                    prefManager.setCountForRating(false);
                    sqLiteHandler.deleteUsers();
                    Intent intent = new Intent(requireActivity(), SignIn.class);
                    requireActivity().finish();
                    startActivity(intent);
                }
                if ("success".equals(status)) {
                    String type = object.optString("type");
                    Log.d("TAG", "doBenef: type " + type);
                    switch (type) {
                        case "open_kyc":
                            // Locking the field keeps the visible number equal to tmobile, which
                            // the server has already accepted.
                            remittermobile.setEnabled(false);
                            step2.setVisibility(View.VISIBLE);
                            gete_bene_btn.setVisibility(View.GONE);
                            break;
                        case "open_kyc_detail":
                            remittermobile.setEnabled(false);
                            step4.setVisibility(View.VISIBLE);
                            gete_bene_btn.setVisibility(View.GONE);
                            try {
                                // Both state spinners are given the same adapter built over
                                // stateLists, so a position means the same state in step 4 and
                                // step 5.
                                JSONArray array_st = (JSONArray) object.get("states");
                                for (int i = 0; i < array_st.length(); i++) {
                                    String string = array_st.getString(i);
                                    Log.d(TAG, "doBenef: state" + string);
                                    stateLists.add(string);
                                }
                                ArrayAdapter<String> myAdapter = new ArrayAdapter<String>(requireActivity(), android.R.layout.simple_spinner_item, stateLists);
                                myAdapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
                                remstate.setAdapter(myAdapter);

                                ArrayAdapter<String> myAdapter1 = new ArrayAdapter<String>(requireActivity(), android.R.layout.simple_spinner_item,
                                        stateLists);
                                myAdapter1.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
                                shop_state.setAdapter(myAdapter);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // optString returns the text "null" for JSON null values, so each of
                            // those is replaced with an empty field. A missing key already gives
                            // "".
                            JSONObject datas = object.optJSONObject("datas");
                            if (datas != null) {
                                remitterlname.setText(!datas.optString("last_name").equals("null") ? datas.optString("last_name") : "");

                                remittermname.setText(!datas.optString("middle_name").equals("null") ? datas.optString("middle_name") : "");

                                pan.setText(!datas.optString("pan_number").equals("null") ? datas.optString("pan_number") : "");

                                fname.setText(!datas.optString("first_name").equals("null") ? datas.optString("first_name") : "");

                                rememail.setText(!datas.optString("kyc_email").equals("null") ? datas.optString("kyc_email") : "");

                                remdob.setText(!datas.optString("dob").equals("null") ? datas.optString("dob") : "");

                                remshopname.setText(!datas.optString("shop_name").equals("null") ? datas.optString("shop_name") : "");
                                JSONObject proofObject = object.optJSONObject("proof_address");
                                Log.d(TAG, "proofObject: " + proofObject);
                                if (proofObject != null) {
                                    Log.d(TAG, "doBenef: not null");
                                    Log.d(TAG, "doBenef: " + proofObject.optString("line"));
                                    remaddress.setText(!proofObject.optString("line").equals("null") ? proofObject.optString("line") : "");
                                    remcity.setText(!proofObject.optString("city").equals("null") ? proofObject.optString("city") : "");
                                    // A null state is looked up as "Select state". indexOf returns
                                    // -1 when that text is not in the list.
                                    String string = (!proofObject.optString("state").equals("null") ? proofObject.optString("state") : "Select state");
                                    int pos = stateLists.indexOf(string);
                                    Log.d(TAG, "doBenef: pos " + pos);
                                    Log.d(TAG, "doBenef: pos " + proofObject.optString("state"));
                                    remstate.setSelection(pos);
                                    rempincode.setText(!proofObject.optString("pincode").equals("null") ? proofObject.optString("pincode") : "");
                                }
                                // The "address" object prefills the shop fields checked later by
                                // step5validate, while "proof_address" above fills the personal
                                // address of step 4.
                                JSONObject addressObject = object.optJSONObject("address");
                                Log.d(TAG, "addressObject: " + addressObject);
                                if (addressObject != null) {
                                    Log.d(TAG, "doBenef: not null address");
                                    shop_address.setText(!addressObject.optString("line").equals("null") ? addressObject.optString("line") : "");
                                    shop_city.setText(!addressObject.optString("city").equals("null") ? addressObject.optString("city") : "");
                                    String string = (!addressObject.optString("state").equals("null") ? addressObject.optString("state") : "Select state");
                                    int pos = stateLists.indexOf(string);
                                    Log.d(TAG, "doBenef: pos " + pos);
                                    Log.d(TAG, "doBenef: pos " + addressObject.optString("state"));
                                    shop_state.setSelection(pos);
                                    shop_pincode.setText(!addressObject.optString("pincode").equals("null") ? addressObject.optString("pincode") : "");
                                }
                            }
                            device_no.setText("");
                            break;
                        // The user can already use the service, so the forms are skipped. The flow
                        // goes to checkPermission and, if location is granted, to the service
                        // screen.
                        case "open_service":
                            checkPermission();
                            break;
                        default:
                            remittermobile.setEnabled(false);
                            step5.setVisibility(View.VISIBLE);
                            gete_bene_btn.setVisibility(View.GONE);
                            break;
                    }

                } else if ("failed".equals(status)) {
                    Snackbar.make(requireActivity().findViewById(android.R.id.content), object.getString("message"), Snackbar.LENGTH_LONG).setAction("Okay", view -> {
                    }).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }, error -> hideDialog()) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> datas = new HashMap<>();
                datas.put("user_name", shaname);
                datas.put("password", getSHAPassword());
                datas.put("req_type", "init_aeps");
                datas.put("customer_number", tmobile);
                datas.put("amount", tamount);
                datas.put("token", AppController.APP_VALUE);
                datas.put("version_code", Utility.getVersionCode(requireActivity()));
                datas.put("app_token", getResources().getString(R.string.def_token));
                datas.put("user_mob", prefManager.S_USERNAME_NEW());
                Log.d("datas : ", "getParams: " + datas.keySet());
                return datas;
            }
        };
        // A 60,000 ms timeout with zero retries, so Volley sends this POST once per tap and does
        // not resend it on timeout.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(60000,
                0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(stringRequest, "get_benef");
    }

    /**
     * When the theme-changed flag is "true", returns the first colour of the typed array named
     * after the saved theme, recycling the array after reading. An unknown theme name, or an
     * unchanged theme, falls back to the fixed default colour.
     */
    private int dynamicToolbarColor() {
        String changed = themePref.getIsThemeChanged();
        String getThemeName = themePref.getThemeName();
        if ("true".equals(changed)) {
            Resources resources = getResources();
            TypedArray ta = null;
            switch ( getThemeName.toLowerCase()) {
                case "purple":
                    ta = resources.obtainTypedArray(R.array.purple);
                    break;
                case "red":
                    ta = resources.obtainTypedArray(R.array.red);
                    break;
                case "green":
                    ta = resources.obtainTypedArray(R.array.green);
                    break;
                case "lime":
                    ta = resources.obtainTypedArray(R.array.lime);
                    break;
                case "pink":
                    ta = resources.obtainTypedArray(R.array.pink);
                    break;
                case "brown":
                    ta = resources.obtainTypedArray(R.array.brown);
                    break;
                case "blue":
                    ta = resources.obtainTypedArray(R.array.blue);
                    break;
                case "grey":
                    ta = resources.obtainTypedArray(R.array.grey);
                    break;
                case "orange":
                    ta = resources.obtainTypedArray(R.array.orange);
                    break;
                case "dark":
                    ta = resources.obtainTypedArray(R.array.dark);
                    break;
                case "light":
                    ta = resources.obtainTypedArray(R.array.light);
                    break;
            }
            if (!Objects.isNull(ta)) {
                String textArray = ta.getString(0);
                ta.recycle();
                return Color.parseColor(textArray);
            } else
                return Color.parseColor("#391856");
        }
        return Color.parseColor("#391856");
    }

    /**
     * Step 3 request with req_type "authenticate", sending the typed OTP with the kyc_id from
     * doKyc. On success the timer is cancelled, steps 1 and 3 are hidden and kyc_id is cleared.
     * The snackbar's Okay then restarts the host activity with its own intent.
     */
    public void doOtp() {
        progressDialog.setMessage("Loading...");
        progressDialog.setCancelable(false);
        showDialog();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, new URLS().Do_AEPS, response -> {
            try {
                hideDialog();
                Log.d("response", response);
                JSONObject object = new JSONObject(response);
                String status = object.optString("status");
                status = status.toLowerCase();
                if ("success".equals(status)) {
                    countDownTimer.cancel();
                    step1.setVisibility(View.GONE);
                    step3.setVisibility(View.GONE);
                    kyc_id = "";
                    // LENGTH_INDEFINITE keeps the message up until the user taps Okay, which is
                    // the only way the restart happens.
                    Snackbar.make(requireActivity().findViewById(android.R.id.content), object.getString("message"), Snackbar.LENGTH_INDEFINITE).setAction("Okay", view -> {
                        requireActivity().finish();
                        requireActivity().overridePendingTransition(0, 0);
                        startActivity(requireActivity().getIntent());
                        requireActivity().overridePendingTransition(0, 0);
                    }).show();
                } else if ("failed".equals(status)) {
                    Snackbar.make(requireActivity().findViewById(android.R.id.content), object.getString("message"), Snackbar.LENGTH_LONG).setAction("Okay", view -> {
                    }).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }, error -> {
            hideDialog();

        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> datas = new HashMap<>();
                datas.put("user_name", shaname);
                datas.put("password", getSHAPassword());
                datas.put("req_type", "authenticate");
                datas.put("customer_number", tmobile);
                datas.put("amount", tamount);
                datas.put("id", kyc_id);
                datas.put("otp_number", otp.getText().toString());
                datas.put("token", AppController.APP_VALUE);
                datas.put("version_code", Utility.getVersionCode(requireActivity()));
                datas.put("app_token", getResources().getString(R.string.def_token));
                datas.put("user_mob", prefManager.S_USERNAME_NEW());

                Log.d("datas : ", "getParams: " + datas.keySet());
                return datas;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(60000,
                0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(stringRequest, "authenticate");
    }

    /**
     * Asks the server to send a new OTP for the same kyc_id. Any reply or error enables the link
     * again, so a failure can be retried. After a success the link is hidden and nothing in this
     * class shows it again.
     */
    public void resendOTP() {
        progressDialog.setMessage("Loading...");
        progressDialog.setCancelable(false);
        showDialog();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, new URLS().Do_AEPS, response -> {
            try {
                hideDialog();
                Log.d("resend response", response);
                enableotpbtn();
                JSONObject object = new JSONObject(response);
                String status = object.optString("status");
                status = status.toLowerCase();
                if ("success".equals(status)) {
                    resend_otp.setVisibility(View.GONE);
                    Snackbar.make(requireActivity().findViewById(android.R.id.content), object.getString("message"), Snackbar.LENGTH_LONG).setAction("Okay", view -> {
                    }).show();
                } else if ("failed".equals(status)) {
                    Snackbar.make(requireActivity().findViewById(android.R.id.content), object.getString("message"), Snackbar.LENGTH_LONG).setAction("Okay", view -> {
                    }).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }, error -> {
            hideDialog();
            enableotpbtn();

        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> datas = new HashMap<>();
                datas.put("user_name", shaname);
                datas.put("password", getSHAPassword());
                datas.put("req_type", "resend");
                datas.put("customer_number", tmobile);
                datas.put("amount", tamount);
                datas.put("id", kyc_id);
                datas.put("token", AppController.APP_VALUE);
                datas.put("version_code", Utility.getVersionCode(requireActivity()));
                datas.put("app_token", getResources().getString(R.string.def_token));
                datas.put("user_mob", prefManager.S_USERNAME_NEW());
                Log.d("datas : ", "getParams: " + datas.keySet());
                return datas;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(60000,
                0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(stringRequest, "resend_otp");
    }

    /**
     * Step 2 request with req_type "create_user". It sends the step 2 first name together with
     * whatever the step 4 fields hold at that moment, which may be empty. A success of type
     * "open_otp" shows steps 1 and 3, hides step 2 and starts the resend countdown.
     */
    public void doKyc() {
        progressDialog.setMessage("Loading...");
        progressDialog.setCancelable(false);
        showDialog();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, new URLS().Do_AEPS, response -> {
            try {
                hideDialog();
                Log.d("kyc response", response);
                JSONObject object = new JSONObject(response);
                String status = object.optString("status");
                status = status.toLowerCase();
                if ("success".equals(status)) {
                    String type = object.optString("type");
                    // kyc_id is saved on any success, before the type is checked, so doOtp and
                    // resendOTP send the latest value.
                    kyc_id = object.optString("kyc_id");
                    Log.d("TAG", "doBenef: type " + type);

                    if ("open_otp".equals(type)) {
                        step1.setVisibility(View.VISIBLE);
                        step2.setVisibility(View.GONE);
                        step3.setVisibility(View.VISIBLE);
                        countDownTimer.start();
                    }
                } else if ("failed".equals(status)) {
                    Snackbar.make(requireActivity().findViewById(android.R.id.content), object.getString("message"), Snackbar.LENGTH_LONG).setAction("Okay", view -> {
                    }).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }, error -> {
            hideDialog();

        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> datas = new HashMap<>();
                datas.put("user_name", shaname);
                datas.put("password", getSHAPassword());
                datas.put("req_type", "create_user");
                datas.put("customer_number", tmobile);
                datas.put("amount", tamount);
                datas.put("token", AppController.APP_VALUE);
                datas.put("version_code", Utility.getVersionCode(requireActivity()));
                datas.put("app_token", getResources().getString(R.string.def_token));
                datas.put("user_mob", prefManager.S_USERNAME_NEW());
                datas.put("address", remaddress.getText().toString());
                datas.put("city", remcity.getText().toString());
                datas.put("pincode", rempincode.getText().toString());
                datas.put("pan_number", pan.getText().toString());
                datas.put("first_name", remitterfname.getText().toString());
                datas.put("middle_name", remittermname.getText().toString());
                datas.put("last_name", remitterlname.getText().toString());
                datas.put("email", rememail.getText().toString());
                datas.put("dob", remdob.getText().toString());
                datas.put("shop_name", remshopname.getText().toString());

                Log.d("datas : ", "getParams: " + datas.keySet());
                return datas;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(60000,
                0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(stringRequest, "kyc");
    }

    /**
     * Step 4 request with req_type "onboard", sending the personal form and the selected state
     * text. A "reload" reply restarts through reload_activity. "continue" hides steps 2 and 4,
     * shows step 5, appends the returned device models to the device spinner and scrolls to the
     * top. Any other success type shows the message.
     */
    public void doOnboard() {
        progressDialog.setMessage("Loading...");
        progressDialog.setCancelable(false);
        showDialog();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, new URLS().Do_AEPS, response -> {
            try {
                hideDialog();
                Log.d("onboard response", response);
                JSONObject object = new JSONObject(response);
                String status = object.optString("status");
                status = status.toLowerCase();
                if ("success".equals(status)) {
                    String type = object.optString("type");
                    kyc_id = object.optString("kyc_id");
                    Log.d("TAG", "doBenef: type " + type);
                    if ("reload".equals(type)) {
                        reload_activity(object.optString("message"));
                    } else if ("continue".equals(type)) {
                        step1.setVisibility(View.VISIBLE);
                        step2.setVisibility(View.GONE);
                        step4.setVisibility(View.GONE);
                        step5.setVisibility(View.VISIBLE);
                        // The first model entry acts as a placeholder, since step5validate rejects
                        // position 0. If "models" is missing, get throws a JSONException, which is
                        // logged, and step 5 is left showing with its list unchanged.
                        JSONArray array_st = (JSONArray) object.get("models");
                        for (int i = 0; i < array_st.length(); i++) {
                            String string = array_st.getString(i);
                            modelLists.add(string);
                        }
                        ArrayAdapter<String> myAdapter = new ArrayAdapter<String>(requireActivity(), android.R.layout.simple_spinner_item, modelLists);
                        myAdapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
                        deviceSpinner.setAdapter(myAdapter);
                        scrollview.fullScroll(ScrollView.FOCUS_UP);
                    }else {
                        Snackbar.make(requireActivity().findViewById(android.R.id.content), object.getString("message"), Snackbar.LENGTH_LONG).setAction("Okay", view -> {
                        }).show();
                    }
                } else if ("failed".equals(status)) {
                    Snackbar.make(requireActivity().findViewById(android.R.id.content), object.getString("message"), Snackbar.LENGTH_LONG).setAction("Okay", view -> {
                    }).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }, error -> {
            hideDialog();

        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> datas = new HashMap<>();
                datas.put("user_name", shaname);
                datas.put("password", getSHAPassword());
                datas.put("req_type", "onboard");
                datas.put("customer_number", tmobile);
                datas.put("amount", tamount);
                datas.put("token", AppController.APP_VALUE);
                datas.put("version_code", Utility.getVersionCode(requireActivity()));
                datas.put("app_token", getResources().getString(R.string.def_token));
                datas.put("user_mob", prefManager.S_USERNAME_NEW());
                datas.put("address", remaddress.getText().toString());
                datas.put("city", remcity.getText().toString());
                datas.put("state", remstate.getSelectedItem().toString());
                datas.put("pincode", rempincode.getText().toString());
                datas.put("pan_number", pan.getText().toString());
                datas.put("first_name", fname.getText().toString());
                datas.put("middle_name", remittermname.getText().toString());
                datas.put("last_name", remitterlname.getText().toString());
                datas.put("email", rememail.getText().toString());
                datas.put("dob", remdob.getText().toString());
                datas.put("shop_name", remshopname.getText().toString());

                Log.d("datas : ", "getParams: " + datas.keySet());
                return datas;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(60000,
                0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(stringRequest, "kyc");
    }

    /**
     * Reads every stored user, keeping the last row's name, SHA-1 hashed through Utility.sha1, in
     * username and its password as stored in password, then returns that password. With no rows
     * both fields keep their old values, so a first call returns null. If SHA-1 is unavailable,
     * the plain name is kept.
     */
    private String getSHAPassword() {
        List<UserDetails> users = sqLiteHandler.getAllUsers();
        Log.d("Reading Name", " from Database");
        String Pass, Name;
        for (UserDetails cn : users) {
            Name = cn.getName();
            try {
                Name = Utility.sha1(Name);
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
            Pass = cn.getPassword();
            username = Name;
            password = Pass;
        }
        return password;
    }

    /**
     * Only length is checked. Fewer than 10 characters fails: 9 digits are rejected, and 10 or
     * more pass.
     */
    public boolean step1validate() {
        String mobile = remittermobile.getText().toString();
        if (mobile.isEmpty() || mobile.length() < 10) {
            errmobile.setError("Enter Valid Remitter Mobile");
            requestFocus(remittermobile);
            return false;
        } else {
            errmobile.setError(null);
        }
        return true;
    }

    /**
     * A length of 4 or less fails, so the name needs at least 5 characters. "Ravi" is rejected,
     * "Ravik" passes.
     */
    public boolean step2validate() {
        String name = remitterfname.getText().toString();
        if (name.isEmpty() || name.length() <= 4) {
            errremfname.setError("Enter valid name");
            requestFocus(remitterfname);
            return false;
        } else {
            errremfname.setError(null);
        }
        return true;
    }

    /**
     * Only length is checked. "1234" fails and "12345" passes, so the OTP needs 5 or more
     * characters.
     */
    public boolean step3validate() {
        String otpuser = otp.getText().toString();
        if (otpuser.isEmpty() || otpuser.length() <= 4) {
            errotp.setError("Enter valid OTP");
            requestFocus(otp);
            return false;
        } else {
            errotp.setError(null);
        }
        return true;
    }

    /**
     * Checks fields in form order and stops at the first failure. It clears every step 4 error
     * before setting the failing field's error, so only one error shows at a time. Minimum lengths
     * are 8 for PAN, 4 for first name, 2 for address and city, 5 for pincode and 2 for shop name.
     * The email must match Patterns.EMAIL_ADDRESS, and the state must not be at position 0.
     */
    private boolean step4validate() {
        String pan_number, name, addresss, citys, states, pincodes, mname, lname, emails, dobs, shopnames;
        pan_number = pan.getText().toString();
        name = fname.getText().toString();
        lname = remitterlname.getText().toString();
        emails = rememail.getText().toString();
        addresss = remaddress.getText().toString();
        citys = remcity.getText().toString();
        states = remstate.getSelectedItem().toString();
        pincodes = rempincode.getText().toString();
        dobs = remdob.getText().toString();
        shopnames = remshopname.getText().toString();
        if (pan_number.isEmpty() || pan_number.length() < 8) {
            step4_error_clear();
            errpan.setError("Enter Valid PAN Number");
            requestFocus(pan);

            return false;
        }
        if (name.isEmpty() || name.length() < 4) {
            step4_error_clear();
            err_fname_kyc.setError("Fill Valid First Name");
            requestFocus(fname);
            return false;
        }
        if (lname.isEmpty()) {
            step4_error_clear();
            errremlname.setError("Fill Last Name");
            requestFocus(remitterlname);
            return false;
        }
        if (emails.isEmpty() || !Patterns.EMAIL_ADDRESS.matcher(emails).matches()) {
            step4_error_clear();
            erremail.setError("Enter Valid Email Address");
            requestFocus(rememail);
            return false;
        }
        if (addresss.isEmpty() || addresss.length() < 2) {
            step4_error_clear();
            erraddress.setError("Enter Valid Street Address | Flat no");
            requestFocus(remaddress);
            return false;
        }
        if (citys.isEmpty() || citys.length() < 2) {
            step4_error_clear();
            errcity.setError("Enter Your City Name");
            requestFocus(remcity);
            return false;
        }
        if (states.isEmpty() || remstate.getSelectedItemPosition() == 0) {
            step4_error_clear();
            errstate.setError("Choose state");
            requestFocus(remstate);
            return false;
        }
        if (pincodes.isEmpty() || pincodes.length() < 5) {
            step4_error_clear();
            errpincode.setError("Enter Your Area Pincode");
            requestFocus(rempincode);
            return false;
        }
        if (dobs.isEmpty()) {
            step4_error_clear();
            errdob.setError("Enter Your Date of Birth");
            requestFocus(remdob);
            return false;
        }
        if (shopnames.isEmpty() || shopnames.length() < 2) {
            step4_error_clear();
            errshop.setError("Enter Your Shop Name");
            requestFocus(remshopname);
            return false;
        }
        step4_error_clear();
        return true;
    }

    /**
     * Uses the same one-error-at-a-time pattern as step4validate, for the device and shop fields.
     * The device model must not be at position 0, the serial needs 4 or more characters, the shop
     * address 2 or more, the city 3 or more, the state must not be at position 0, and the pincode
     * needs 5 or more. A device error also scrolls the form to the top.
     */
    private boolean step5validate() {
        String device_no = this.device_no.getText().toString();
        String shop_address = this.shop_address.getText().toString();
        String shop_city = this.shop_city.getText().toString();
        String shop_state = this.shop_state.getSelectedItem().toString();
        String shop_pincode = this.shop_pincode.getText().toString();
        if (deviceSpinner.getSelectedItemPosition() == 0) {
            step5_error_clear();
            scrollview.fullScroll(ScrollView.FOCUS_UP);
            err_device_name.setError("Select Your Biometric Device Name");
            requestFocus(deviceSpinner);
            return false;
        }
        if (device_no.isEmpty() || device_no.length() < 4) {
            step5_error_clear();
            err_device_no.setError("Enter Your Biometric Scanner Serial no | Device no");
            requestFocus(this.device_no);
            return false;
        }
        if (shop_address.isEmpty() || shop_address.length() < 2) {
            step5_error_clear();
            err_shop_address.setError("Fill Valid Shop's Address | Street | Flat no");
            requestFocus(this.shop_address);
            return false;
        }
        if (shop_city.isEmpty() || shop_city.length() < 3) {
            step5_error_clear();
            err_shop_city.setError("Enter Your Shop's City Name");
            requestFocus(this.shop_city);
            return false;
        }
        if (shop_state.isEmpty() || this.shop_state.getSelectedItemPosition() == 0) {
            step5_error_clear();
            err_shop_state.setError("Select state");
            requestFocus(this.shop_state);
            return false;
        }
        if (shop_pincode.isEmpty() || shop_pincode.length() < 5) {
            step5_error_clear();
            err_shop_pincode.setError("Enter Your Shop's Area Pincode");
            requestFocus(this.shop_pincode);
            return false;
        }
        step5_error_clear();
        return true;
    }

    /**
     * Resets every step 4 error label, including the middle name label.
     */
    private void step4_error_clear() {
        errpan.setError(null);
        err_fname_kyc.setError(null);
        errremmname.setError(null);
        errremlname.setError(null);
        erremail.setError(null);
        erraddress.setError(null);
        errcity.setError(null);
        errstate.setError(null);
        errpincode.setError(null);
        errdob.setError(null);
        errshop.setError(null);
    }

    /**
     * Resets all six step 5 error labels before the next check sets one.
     */
    private void step5_error_clear() {
        err_device_name.setError(null);
        err_device_no.setError(null);
        err_shop_address.setError(null);
        err_shop_city.setError(null);
        err_shop_state.setError(null);
        err_shop_pincode.setError(null);
    }

    /**
     * When the view takes focus, the window's soft input mode is set to always show the keyboard.
     * A view that refuses focus leaves the mode as it was.
     */
    private void requestFocus(View view) {
        if (view.requestFocus()) {
            requireActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * The guards keep repeated calls from showing the dialog twice or dismissing one that isn't
     * showing. Every request shares this single dialog.
     */
    private void showDialog() {
        if (!progressDialog.isShowing())
            progressDialog.show();
    }

    private void hideDialog() {
        if (progressDialog.isShowing())
            progressDialog.dismiss();
    }

    // Background Async Task to upload image to our server

    private class UploadFileToServer extends AsyncTask<Void, Integer, String> {
        /**
         * Runs on the main thread before the upload and reuses the shared dialog with a
         * "Processing..." message.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage("Processing...");
            showDialog();
        }

        /**
         * Receives the percentages from the entity's listener and only logs them. For example,
         * 512,000 of 1,024,000 bytes sent logs [50].
         */
        @Override
        protected void onProgressUpdate(Integer... progress) {
            Log.d(TAG, "onProgressUpdate: " + Arrays.toString(progress));
        }

        /**
         * The multipart request runs off the main thread. Its reply text or error text is passed
         * to onPostExecute.
         */
        @Override
        protected String doInBackground(Void... params) {
            return uploadFile();
        }

        /**
         * Builds a multipart POST with the three picked images as "image", "aadhar_back" and
         * "pan_image", plus the step 5 fields and the shared credentials. It sends the request
         * through FirebasePerfHttpClient and returns the body on HTTP 200, or an error text
         * otherwise. If a picked file cannot be opened, FileNotFoundException is caught without
         * replacing responseString, so the starting text is returned.
         */
        @SuppressWarnings("deprecation")
        private String uploadFile() {
            String responseString = "You Need to Upload Your KYC Files";

            DefaultHttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost(new URLS().Do_AEPS);

            try {
                AndroidMultiPartEntity entity = new AndroidMultiPartEntity(
                        new AndroidMultiPartEntity.ProgressListener() {

                            @Override
                            public void transferred(long num) {
                                // num is divided by totalSize as a float, multiplied by 100 and
                                // cast down. For example, 256,000 of 1,024,000 bytes gives 25.
                                publishProgress((int) ((num / (float) totalSize) * 100));
                            }
                        });

                File sourceFile = new File(aadhar_filepath);
                Log.d(TAG, "uploadFile: 2"+sourceFile.getPath());
                Log.d(TAG, "uploadFile: 2"+sourceFile.getAbsolutePath());
                // Adding file data to http body
                entity.addPart("image", new FileBody(sourceFile));

                File sourceFile1 = new File(aadhar_back_filepath);
                Log.d(TAG, "uploadFile: 1"+sourceFile1.getPath());
                // Adding file data to http body
                entity.addPart("aadhar_back", new FileBody(sourceFile1));

                File sourceFile2 = new File(pan_filepath);
                Log.d(TAG, "uploadFile: 3"+sourceFile2.getPath());
                // Adding file data to http body
                entity.addPart("pan_image", new FileBody(sourceFile2));

                // Extra parameters passed to the server
                entity.addPart("req_type", new StringBody("request_kyc"));
                entity.addPart("user_name", new StringBody(shaname));
                entity.addPart("password", new StringBody(getSHAPassword()));
                entity.addPart("device_no", new StringBody(device_no.getText().toString()));
                // The spinner position indexes modelLists directly, because the device adapter was
                // built from that list.
                entity.addPart("modelname", new StringBody(modelLists.get(deviceSpinner.getSelectedItemPosition())));
                entity.addPart("customer_number", new StringBody(tmobile));
                entity.addPart("shop_address", new StringBody(shop_address.getText().toString()));
                entity.addPart("shop_city", new StringBody(shop_city.getText().toString()));
                entity.addPart("shop_state", new StringBody(shop_state.getSelectedItem().toString()));
                entity.addPart("shop_pincode", new StringBody(shop_pincode.getText().toString()));
                entity.addPart("token", new StringBody(AppController.APP_VALUE));
                entity.addPart("version_code", new StringBody(Utility.getVersionCode(requireActivity())));
                entity.addPart("app_token", new StringBody(getResources().getString(R.string.def_token)));
                entity.addPart("user_mob", new StringBody(prefManager.S_USERNAME_NEW()));

                // Measured after every part is added and before execute, so the listener divides
                // by the final body size.
                totalSize = entity.getContentLength();
                httppost.setEntity(entity);
                // Making server call
                HttpResponse response = FirebasePerfHttpClient.execute(httpclient, httppost);
                HttpEntity r_entity = response.getEntity();

                int statusCode = response.getStatusLine().getStatusCode();
                // Only status 200 returns the body. A 500, for example, returns "Error occurred!
                // Http Status Code: 500", which onPostExecute cannot parse as JSON and so shows in
                // an alert.
                if (statusCode == 200) {
                    // Server response
                    responseString = EntityUtils.toString(r_entity);
                } else {
                    responseString = "Error occurred! Http Status Code: "
                            + statusCode;
                }

            } catch (ClientProtocolException e) {
                responseString = e.toString();
            } catch (FileNotFoundException e) {
            } catch (IOException e) {
                responseString = e.toString();
            } finally {
                // Shutting down the connection manager in finally releases the client's
                // connections whether the call succeeded or threw.
                httpclient.getConnectionManager().shutdown();
            }
            return responseString;
        }

        @Override
        protected void onPostExecute(String result) {
            hideDialog();
            Log.e(TAG, "Response from server: " + result);

            // showing the server response in an alert dialog
            try {
                JSONObject jsonObject = new JSONObject(result);
                String status = jsonObject.optString("status");
                if ("success".equals(status)) {
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(requireActivity());
                    alertDialog.setTitle("KYC Submitted");
                    alertDialog.setMessage(jsonObject.optString("message"));
                    alertDialog.setCancelable(false);
                    alertDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            reload_activity(jsonObject.optString("message"));
                        }
                    });
                    alertDialog.show();
                } else if ("failed".equals(status)) {
                    Snackbar.make(requireActivity().findViewById(android.R.id.content), jsonObject.getString("message"), Snackbar.LENGTH_LONG).setAction("Okay", view -> {
                    }).show();
                } else {
                    Toast.makeText(requireActivity(), jsonObject.optString("message"), Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
                Utility.doAlert(requireActivity(), "", result);
            }

            super.onPostExecute(result);
        }

    }


}
