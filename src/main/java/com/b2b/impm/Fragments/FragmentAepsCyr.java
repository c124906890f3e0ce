/*
 * Runs a multi-step AEPS onboarding screen for the logged-in user. Each step posts a form to the
 * same endpoint, URLS.Do_AEPS_CYR, with a different req_type, and reacts to the JSON reply in one
 * of three ways: it shows or hides the step1 to step5 layouts, opens a redirect URL in a Custom
 * Tab, or restarts the screen. When the view is created, checkInit asks the server for the current
 * state. After that, the get button runs doBenef and the KYC and onboarding buttons run doKyc and
 * doOnboard; an OTP they trigger is confirmed by doOtp or re-sent by resendOTP. State passed
 * between replies lives in fields, chiefly kyc_id, which a successful doKyc or doOnboard sets and
 * doOtp and resendOTP send back. Every request shares one ProgressDialog, which is shown before
 * sending and hidden on any reply or error.
 */
package com.b2b.impm.Fragments;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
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
import androidx.appcompat.app.AlertDialog;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.fragment.app.Fragment;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.b2b.impm.Activities.AccountDetails;
import com.b2b.impm.Activities.SignIn;
import com.b2b.impm.AppController;
import com.b2b.impm.Constants.URLS;
import com.b2b.impm.Model.UserDetails;
import com.b2b.impm.PrefManager;
import com.b2b.impm.R;
import com.b2b.impm.Utility.Utility;
import com.b2b.impm.helper.SQLiteHandler;
import com.b2b.impm.prefs.ThemePref;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.DexterError;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.PermissionRequestErrorListener;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import in.co.eko.ekopay.EkoPayActivity;

import java.io.File;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every response handler here calls requireActivity(), which throws IllegalStateException once the
 * fragment is detached, so the flow assumes the fragment stays attached until each reply or error
 * arrives.
 */
public class FragmentAepsCyr extends Fragment {
    final String TAG = "AccountDetails";
    /**
     * In milliseconds; divided by 1000 it gives the 60 that onCreateView appends to the resend-OTP
     * label.
     */
    private final long startTime = 60000;
    private final long interval = 1000;
    Spinner deviceSpinner;
    PrefManager prefManager;
    ProgressBar progressBar;
    TextView rem_details;
    ArrayList<String> modelLists;
    ArrayList<String> stateLists;
    private TextInputLayout err_aadhar, errmobile, err_fname_kyc, err_device_name;
    private EditText pan, aadhar;
    private EditText fname;
    private TextInputLayout errremfname, errotp;
    private EditText remittermobile, shop_address, shop_city, shop_pincode;
    private EditText remitterfname, otp;
    private RelativeLayout step1, step2, step3, step4, step5;
    private TextInputLayout err_device_no, err_shop_address, err_shop_city;
    private TextInputLayout erremail, erraddress, errcompany, errcity, errpan;
    private EditText rememail, remaddress, remcompany, remcity;
    private Button gete_bene_btn, register_kyc_btn, otp_verify_btn, onboard_btn, service_btn;

    /**
     * username and password are written only by getSHAPassword. kyc_id is taken from a successful
     * doKyc or doOnboard reply, sent back by doOtp and resendOTP, and cleared after a successful
     * doOtp.
     */
    private String username, password, kyc_id;

    /**
     * One dialog shared by every request; showDialog and hideDialog check isShowing, so repeated
     * calls neither re-show nor dismiss it twice.
     */
    private ProgressDialog progressDialog;

    private SQLiteHandler sqLiteHandler;

    private ThemePref themePref;
    /**
     * Copied from the mobile field when the get button passes step1validate; the request builders
     * read the field directly instead.
     */
    private String tmobile;
    /**
     * Read once from PrefManager in onCreateView and sent as user_name by every request except
     * getDetails.
     */
    private String shaname;
    private ScrollView scrollview;
    /**
     * Sent as the amount parameter by doOtp, resendOTP, doKyc and doOnboard.
     */
    private String tamount = "";
    private String aadhar_filepath = "", aadhar_back_filepath = "", pan_filepath = "";
    private long totalSize = 0;
    private String filePath = null;
    /**
     * registerForActivityResult must run before the fragment reaches STARTED, which registering
     * inside onCreateView satisfies.
     */
    ActivityResultLauncher<String> mGetContent;
    private EditText device_no;

    TextView resend_otp;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_aeps_cyr, container, false);
        themePref = new ThemePref(requireActivity().getApplicationContext());
        // Built from the activity context because a dialog needs the activity's window to attach
        // to.
        progressDialog = new ProgressDialog(requireActivity());
        progressBar = new ProgressBar(requireActivity());
        sqLiteHandler = new SQLiteHandler(requireActivity());
        prefManager = new PrefManager(requireActivity());
        deviceSpinner = view.findViewById(R.id.device_name);
        scrollview = view.findViewById(R.id.aeps_scroll);
        modelLists = new ArrayList<>();
        err_aadhar = view.findViewById(R.id.err_aadhar);
        errmobile = view.findViewById(R.id.errmobile_kyc);
        remittermobile = view.findViewById(R.id.rem_mobile_kyc);
        // The field is prefilled from the stored login mobile and locked, so step1validate and
        // every customer_number parameter see the stored value rather than typed input.
        remittermobile.setText(prefManager.getMobile());
        remittermobile.setEnabled(false);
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
        // Appends startTime / 1000 to the label text from the layout, so with 60000 ms the label
        // ends in 60.
        resend_otp.setText(resend_otp.getText() + String.valueOf(startTime / 1000));
        // The link is disabled before the request so it cannot fire twice; resendOTP re-enables it
        // only on a failed reply or a network error, and hides it on success.
        resend_otp.setOnClickListener(view1 -> {
            disableotpbtn();
            resendOTP();
        });

        errpan = view.findViewById(R.id.err_panunumber);
        pan = view.findViewById(R.id.pan);
        aadhar = view.findViewById(R.id.aadhar);
        err_fname_kyc = view.findViewById(R.id.err_firstname_kyc);
        fname = view.findViewById(R.id.firstname_kyc);
        erremail = view.findViewById(R.id.err_email);
        rememail = view.findViewById(R.id.email);
        remcompany = view.findViewById(R.id.company);
        erraddress = view.findViewById(R.id.err_address);
        errcompany = view.findViewById(R.id.err_company);
        remaddress = view.findViewById(R.id.address);
        errcity = view.findViewById(R.id.err_city);
        remcity = view.findViewById(R.id.city);
        stateLists = new ArrayList<>();

        // The storage root path is only logged; nothing here keeps it.
        File file = Environment.getExternalStorageDirectory();
        Log.d(TAG, "onCreateView: " + file.getAbsolutePath());

        err_device_name = view.findViewById(R.id.err_device_name);
        err_device_no = view.findViewById(R.id.err_device_no);
        device_no = view.findViewById(R.id.device_no);
        err_shop_address = view.findViewById(R.id.err_shop_address);
        shop_address = view.findViewById(R.id.shop_address);
        err_shop_city = view.findViewById(R.id.err_shop_city);
        shop_city = view.findViewById(R.id.shop_city);
        shop_pincode = view.findViewById(R.id.shop_pincode);

        step1 = view.findViewById(R.id.step1);
        step2 = view.findViewById(R.id.step2);
        step3 = view.findViewById(R.id.step3);
        step4 = view.findViewById(R.id.step4);
        step5 = view.findViewById(R.id.step5);

        // Assigned before checkInit runs at the end of this method, because checkInit's parameters
        // send shaname as user_name.
        shaname = prefManager.S_USERNAME();

        // Each step button validates its own fields first and sends nothing on failure; the
        // validators set the error text and move focus to the first bad field themselves.
        gete_bene_btn.setOnClickListener(view1 -> {
            get_bene_btn();
        });

        // Only step2validate, which checks the first-name field, gates this request, although
        // doKyc also sends the address, city, PAN, email and company fields.
        register_kyc_btn.setOnClickListener(view1 -> {
            if (step2validate()) {
                doKyc();

            }
        });

        otp_verify_btn.setOnClickListener(view1 -> {
            if (step3validate()) {
                doOtp();
            }
        });

        // Onboarding sends the full KYC form, so step4validate checks PAN, Aadhaar, name, email,
        // address, company and city in that order before doOnboard runs.
        onboard_btn.setOnClickListener(view1 -> {
            if (step4validate()) {
                doOnboard();
            }
        });
        Calendar c = Calendar.getInstance();
        System.out.println("Current time => " + c.getTime());
        SimpleDateFormat df = new SimpleDateFormat("dd-M-yyyy");
        String today = c.get(Calendar.YEAR) + "-" + c.get(Calendar.MONTH) + "-" + c.get(Calendar.DATE);


        // GetContent hands the chosen Uri to this callback; its path and canonical form are only
        // logged, and none of the file-path fields are set from it.
        mGetContent = registerForActivityResult(new ActivityResultContracts.GetContent(),
                new ActivityResultCallback<Uri>() {
                    @Override
                    public void onActivityResult(Uri uri) {
                        Log.d(TAG, "onActivityResult: " + uri.getPath());
                        // Building a File does not touch storage; here it only feeds the two log
                        // lines below.
                        File myFile = new File(uri.getPath());
                        try {
                            Log.d(TAG, "onActivityResult: getCanonicalPath " + Environment.getExternalStorageDirectory() + myFile.getCanonicalPath());
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        Log.d(TAG, "onActivityResult: getAbsolutePath " + myFile.getAbsolutePath());

                    }
                });
        // Runs the server state check as soon as the views are bound, so its reply can reveal
        // step4 and hide the get button before any tap.
        checkInit();
        return view;
    }

    /**
     * Entry point for the get button. It validates the mobile, copies it to tmobile, hides the
     * keyboard and shows the progress dialog before calling doBenef, because doBenef does not call
     * showDialog itself.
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
     * Fetches the values EkoPayActivity expects (req_type app_variables) and launches it; in this
     * class it is reached from checkPermission once location permission is granted.
     */
    private void getDetails() {
        showDialog();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, new URLS().Do_AEPS_CYR, response -> {
            // The response carries the EkoPay keys, so only its arrival is logged
            Log.d("getDetails Response", "received");
            try {
                hideDialog();
                JSONObject jsonObject = new JSONObject(response);
                String status = jsonObject.getString("status");
                // Status is compared exactly here, while the other handlers lower-case it first,
                // so only a lowercase success launches the payment screen.
                if ("success".equals(status)) {
                    // Each getString below throws JSONException if its key is missing; the catch
                    // only prints the trace, so a partial reply launches nothing while the dialog
                    // is already hidden.
                    Intent i = new Intent(requireActivity(), EkoPayActivity.class);
                    Bundle b = new Bundle();
                    b.putString("environment", jsonObject.getString("environment"));
                    b.putString("product", jsonObject.getString("product"));
                    b.putString("secret_key_timestamp", jsonObject.getString("secret_key_timestamp"));
                    b.putString("secret_key", jsonObject.getString("secret_key"));
                    b.putString("developer_key", jsonObject.getString("developer_key"));
                    b.putString("initiator_id", jsonObject.getString("initiator_id"));
                    b.putString("callback_url", jsonObject.getString("callback_url"));

                    JSONObject api_variable = new JSONObject();
                    JSONObject par = new JSONObject();
                    par.put("session_key", "value");
                    api_variable.put("parameters", par);

                    b.putString("callback_url_custom_headers", jsonObject.getString("callback_url_custom_headers"));
                    b.putString("callback_url_custom_params", jsonObject.getString("callback_url_custom_params"));
                    b.putString("user_code", jsonObject.getString("user_code"));
                    b.putString("initiator_logo_url", jsonObject.getString("initiator_logo_url"));
                    b.putString("partner_name", jsonObject.getString("partner_name"));
                    b.putString("language", jsonObject.getString("language"));
                    i.putExtras(b);
                    // Logs only the key names, so the secret_key and developer_key values stay out
                    // of the log.
                    Log.d("app_variable", b.keySet().toString());
                    // The result for request code 10923 returns through this fragment's
                    // onActivityResult.
                    startActivityForResult(i, 10923);
                } else {
                    // getString is used rather than optString, so a failure reply without a
                    // message key throws into the catch and no toast appears.
                    String message = jsonObject.getString("message");
                    hideDialog();
                    Toast.makeText(requireActivity(), "" + message, Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }, error -> hideDialog()) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("req_type", "app_variables");
                params.put("user_name", username);
                params.put("token", AppController.APP_VALUE);
                params.put("version_code", Utility.getVersionCode(requireActivity()));
                params.put("app_token", getResources().getString(R.string.def_token));
                params.put("user_mob", prefManager.S_USERNAME_NEW());
                return params;
            }
        };
        // No retry policy is set on this request, unlike the other requests in this class, which
        // set a single 60-second attempt.
        AppController.getInstance().addToRequestQueue(stringRequest, "aeps_req");
    }

    /**
     * Asks for fine location through Dexter. On grant it runs getDetails; on permanent denial it
     * offers the settings dialog.
     */
    private void checkPermission() {
        Dexter.withContext(requireActivity())
                .withPermissions(
                        Manifest.permission.ACCESS_FINE_LOCATION
                ).withListener(new MultiplePermissionsListener() {
            @Override
            public void onPermissionsChecked(MultiplePermissionsReport report) {
                // The two checks are independent, so a single report can skip getDetails and also
                // open the settings dialog, which happens when the permission is denied with
                // don't-ask-again.
                if (report.areAllPermissionsGranted()) {
                    getDetails();
                }

                // check for permanent denial of any permission
                if (report.isAnyPermissionPermanentlyDenied()) {
                    // permission is denied permanently, navigate user to app settings
                    showSettingsDialog();
                }
            }

            @Override
            public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                // Continues straight to the system prompt without showing any rationale first.
                token.continuePermissionRequest();
            }
        }).withErrorListener(new PermissionRequestErrorListener() {
            @Override
            public void onError(DexterError error) {
                Toast.makeText(requireActivity().getApplicationContext(), "Error occurred! ", Toast.LENGTH_SHORT).show();
            }
        }).onSameThread().check();
    }

    /**
     * Asks for read-storage permission and, once it is granted, opens the system content picker
     * using req_code as the request code; the pick comes back through onActivityResult.
     */
    private void requestPermission(int req_code) {
        Dexter.withContext(requireActivity())
                .withPermissions(
                        Manifest.permission.READ_EXTERNAL_STORAGE

                ).withListener(new MultiplePermissionsListener() {
            @Override
            public void onPermissionsChecked(MultiplePermissionsReport report) {
                // check if all permissions are granted
                if (report.areAllPermissionsGranted()) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        Environment.isExternalStorageManager();
                    }

                    // Both branches build the same picker intent, for any MIME type and limited to
                    // openable items; only the log text differs.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        Log.d(TAG, "onPermissionsChecked: 0");
                        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                        intent.setType("*/*");
                        intent.addCategory(Intent.CATEGORY_OPENABLE);
                        startActivityForResult(intent, req_code);
                    } else {
                        Log.d(TAG, "onPermissionsChecked: 1");
                        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                        intent.setType("*/*");
                        intent.addCategory(Intent.CATEGORY_OPENABLE);
                        startActivityForResult(intent, req_code);
                    }
                }

                // check for permanent denial of any permission
                if (report.isAnyPermissionPermanentlyDenied()) {
                    // permission is denied permanently, navigate user to app settings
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
                Toast.makeText(requireActivity().getApplicationContext(), "Error occurred! ", Toast.LENGTH_SHORT).show();
            }
        }).onSameThread().check();
    }

    /**
     * Shows the given message on the shared dialog. After 4000 ms it closes this activity and
     * starts AccountDetails on its aeps1_tab, with the transition animation turned off.
     */
    private void reload_activity(String mesage) {
        progressDialog.setMessage(mesage);
        progressDialog.setCancelable(false);
        showDialog();
        // The runnable calls requireActivity() when it fires, so it throws if the fragment is
        // detached during the four-second wait.
        Runnable progressRunnable = () -> {
            progressDialog.cancel();
            requireActivity().finish();
            Intent i = new Intent(requireActivity(), AccountDetails.class);
            i.putExtra("request_type", "aeps1_tab");
            i.putExtra("title", "AEPS ");
            startActivity(i);
            requireActivity().overridePendingTransition(0, 0);
        };
        // A Handler built without arguments binds to the calling thread's Looper; the caller is a
        // Volley response, which is delivered on the main thread, so the runnable runs there too.
        Handler pdCanceller = new Handler();
        pdCanceller.postDelayed(progressRunnable, 4000);
    }

    /**
     * Showing Alert Dialog with Settings option
     * Navigates user to app settings
     */
    private void showSettingsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
        builder.setTitle("Need Permissions");
        builder.setMessage("This app needs permission to use this feature. You can grant them in app settings.");
        builder.setPositiveButton("GOTO SETTINGS", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                // Opens this app's own page in system settings, identified by a package: Uri built
                // from the activity's package name.
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", requireActivity().getPackageName(), null);
                intent.setData(uri);
                // Request code 101 comes back through onActivityResult; the permission is not
                // checked again when the user returns.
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
     * Enabled and disabled states are shown only by background colour, so enableotpbtn and
     * disableotpbtn must be used as a pair to keep colour and clickability in step.
     */
    private void enableotpbtn() {
        resend_otp.setEnabled(true);
        resend_otp.setBackgroundColor(getResources().getColor(R.color.otpbtnenable));
    }

    private void disableotpbtn() {
        resend_otp.setEnabled(false);
        resend_otp.setBackgroundColor(getResources().getColor(R.color.otpbtndisable));
    }


    /**
     * Posts init_aeps with the customer's mobile. Depending on the reply, it ends the session,
     * reveals step4 (type open_kyc_detail), opens redirect_url in a Custom Tab (type proceed) or
     * shows the failure message. The caller must show the dialog first.
     */
    public void doBenef() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, new URLS().Do_AEPS_CYR, response -> {
            Log.d(TAG, "getBenef: " + response);
            try {
                hideDialog();
                Log.d("getcus response", response);
                JSONObject jsonObject = new JSONObject(response);
                // optString never returns null, so toLowerCase below cannot fail, and a reply
                // without a status matches neither branch.
                String status = jsonObject.optString("status");
                String message = jsonObject.optString("message");
                // Lower-casing makes the status test case-insensitive, so SUCCESS and Success both
                // count; the message test below is exact and case-sensitive.
                String lower = status.toLowerCase();
                // A message of exactly Invalid username wipes the saved login (remember-me, stored
                // credentials, rating flag and the local users table) and sends the user to
                // SignIn.
                if ("Invalid username".equals(message)) {
                    Toast.makeText(requireActivity(), "Session Expired Kindly Login Again", Toast.LENGTH_LONG).show();
                    new ProgressDialog(requireActivity()).setMessage("Logging out...");
                    prefManager.setRememberMe(false);
                    prefManager.setSPASSWORD("");
                    prefManager.setSUSERNAME("");
                    prefManager.setSUSERNAME_NEW("");
                    prefManager.setCountForRating(false);
                    // This empties the table that getSHAPassword reads, so later calls find no
                    // rows and return the password field's previous value unchanged.
                    sqLiteHandler.deleteUsers();
                    Intent intent = new Intent(requireActivity(), SignIn.class);
                    requireActivity().finish();
                    startActivity(intent);
                }
                // This test still runs after the session-expiry branch, because that branch does
                // not return, even though finish() has already been requested.
                if ("success".equals(lower)) {
                    String o = jsonObject.optString("type");
                    Log.d("TAG", "doBenef: type " + o);
                    // Type values other than the two cases below are ignored, leaving the layout
                    // as it was.
                    switch (o) {
                        case "open_kyc_detail":
                            remittermobile.setEnabled(false);
                            step4.setVisibility(View.VISIBLE);
                            gete_bene_btn.setVisibility(View.GONE);
                            break;
                        // Opens the server-supplied page in a Custom Tab over this activity; the
                        // fragment and its layouts stay underneath.
                        case "proceed":
                            String red_uri = jsonObject.optString("redirect_url");
                            Uri uri = Uri.parse(red_uri);
                            CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder().build();
                            customTabsIntent.launchUrl(requireActivity(), uri);
                            break;
                    }
                } else if ("failed".equals(lower)) {
                    // getString throws if a failed reply has no message, so no snackbar is shown
                    // in that case; the Okay action only dismisses the bar.
                    Snackbar snackbar = Snackbar.make(requireActivity().findViewById(android.R.id.content), jsonObject.getString("message"), Snackbar.LENGTH_LONG);
                    snackbar.setAction("Okay", view -> {
                    }).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }, error -> hideDialog()) {
            @Override
            protected Map<String, String> getParams() {
                // Volley calls getParams when it builds the body, after the request is queued, so
                // field values and stored credentials are read at send time, not when the button
                // was tapped.
                Map<String, String> params = new HashMap<>();
                params.put("user_name", shaname);
                // getSHAPassword also refreshes the username and password fields, which getDetails
                // later sends.
                params.put("password", getSHAPassword());
                params.put("req_type", "init_aeps");
                params.put("customer_number", remittermobile.getText().toString());
                params.put("token", AppController.APP_VALUE);
                params.put("version_code", Utility.getVersionCode(requireActivity()));
                params.put("app_token", getResources().getString(R.string.def_token));
                params.put("user_mob", prefManager.S_USERNAME_NEW());
                // Only the key names are logged, not the values.
                Log.d("datas : ", "getParams: " + params.keySet());
                return params;
            }
        };

        // Timeout of 60000 ms, zero retries and a backoff multiplier of 1.0: the request is sent
        // once, and the error listener fires after about 60 seconds without a reply.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(60000,
                0,
                1.0f));
        AppController.getInstance().addToRequestQueue(stringRequest, "get_benef");
    }

    /**
     * Called from onCreateView. It posts check_init_aeps and handles session expiry the same way
     * doBenef does. On success with type open_kyc_detail, it reveals step4 and hides the get
     * button. Unlike doBenef, it shows the dialog itself, with a Loading AEPS message.
     */
    public void checkInit() {
        progressDialog.setMessage("Loading AEPS...");
        progressDialog.setCancelable(false);
        showDialog();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, new URLS().Do_AEPS_CYR, response -> {
            Log.d(TAG, "checkInit: " + response);
            try {
                hideDialog();
                Log.d("checkInit response", response);
                JSONObject jsonObject = new JSONObject(response);
                String status = jsonObject.optString("status");
                String message = jsonObject.optString("message");
                String lower = status.toLowerCase();
                if ("Invalid username".equals(message)) {
                    Toast.makeText(requireActivity(), "Session Expired Kindly Login Again", Toast.LENGTH_LONG).show();
                    new ProgressDialog(requireActivity()).setMessage("Logging out...");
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
                if ("success".equals(lower)) {
                    String o = jsonObject.optString("type");
                    Log.d("TAG", "doBenef: type " + o);
                    // Only open_kyc_detail is handled; any other type, including proceed, leaves
                    // the initial layout unchanged.
                    switch (o) {
                        case "open_kyc_detail":
                            remittermobile.setEnabled(false);
                            step4.setVisibility(View.VISIBLE);
                            gete_bene_btn.setVisibility(View.GONE);
                            break;
                    }
                } else if ("failed".equals(lower)) {
                    Snackbar snackbar = Snackbar.make(requireActivity().findViewById(android.R.id.content), jsonObject.getString("message"), Snackbar.LENGTH_LONG);
                    snackbar.setAction("Okay", view -> {
                    }).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }, error -> hideDialog()) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("user_name", shaname);
                params.put("password", getSHAPassword());
                params.put("req_type", "check_init_aeps");
                // customer_number here is the prefilled stored mobile, since onCreateView locks
                // the field.
                params.put("customer_number", remittermobile.getText().toString());
                params.put("token", AppController.APP_VALUE);
                params.put("version_code", Utility.getVersionCode(requireActivity()));
                params.put("app_token", getResources().getString(R.string.def_token));
                params.put("user_mob", prefManager.S_USERNAME_NEW());
                Log.d("datas : ", "getParams: " + params.keySet());
                return params;
            }
        };

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(60000,
                0,
                1.0f));
        AppController.getInstance().addToRequestQueue(stringRequest, "get_benef");
    }

    /**
     * Picks a toolbar colour. When the theme flag is true, the lower-cased theme name selects a
     * colour array whose first entry is parsed; in every other case it returns the fixed default.
     */
    private int dynamicToolbarColor() {
        String isThemeChanged = themePref.getIsThemeChanged();
        String theme_name = themePref.getThemeName();
        // The flag is compared as the exact string true, so TRUE or a missing value falls back to
        // the default colour.
        if ("true".equals(isThemeChanged)) {
            Resources res = getResources();
            TypedArray sports = null;
            switch (theme_name.toLowerCase()) {
                case "red":
                    sports = res.obtainTypedArray(R.array.red);
                    break;
                case "lime":
                    sports = res.obtainTypedArray(R.array.lime);
                    break;
                case "pink":
                    sports = res.obtainTypedArray(R.array.pink);
                    break;
                case "brown":
                    sports = res.obtainTypedArray(R.array.brown);
                    break;
                case "grey":
                    sports = res.obtainTypedArray(R.array.grey);
                    break;
                case "green":
                    sports = res.obtainTypedArray(R.array.green);
                    break;
                case "blue":
                    sports = res.obtainTypedArray(R.array.blue);
                    break;
                case "dark":
                    sports = res.obtainTypedArray(R.array.dark);
                    break;
                case "purple":
                    sports = res.obtainTypedArray(R.array.purple);
                    break;
                case "orange":
                    sports = res.obtainTypedArray(R.array.orange);
                    break;
                case "light":
                    sports = res.obtainTypedArray(R.array.light);
                    break;
            }
            // sports stays null for any name outside the eleven listed cases, which leads to the
            // default colour below.
            if (sports != null) {
                String resId = sports.getString(0);
                // TypedArray instances are pooled and must be recycled; the string is read first
                // because the array cannot be used after recycle.
                sports.recycle();

                // The first array entry must be a colour string such as #RRGGBB or #AARRGGBB, or
                // Color.parseColor throws IllegalArgumentException.
                return Color.parseColor(resId);
            }
            return Color.parseColor("#391856");
        } else {
            return Color.parseColor("#391856");
        }

    }

    /**
     * Posts authenticate with the typed OTP and the kyc_id from an earlier doKyc or doOnboard
     * reply. On success it hides steps 1 and 3, clears kyc_id and opens redirect_url in a Custom
     * Tab. It also leaves an indefinite snackbar whose Okay restarts the host activity.
     */
    public void doOtp() {
        progressDialog.setMessage("Loading...");
        progressDialog.setCancelable(false);
        showDialog();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, new URLS().Do_AEPS_CYR, response -> {
            try {
                hideDialog();
                Log.d("response", response);
                JSONObject jsonObject = new JSONObject(response);
                String status = jsonObject.optString("status");
                String lower = status.toLowerCase();
                if ("success".equals(lower)) {
                    step1.setVisibility(View.GONE);
                    step3.setVisibility(View.GONE);
                    // After this, doOtp or resendOTP send no usable id until another doKyc or
                    // doOnboard succeeds.
                    kyc_id = "";
                    Snackbar snackbar = Snackbar.make(requireActivity().findViewById(android.R.id.content), jsonObject.getString("message"), Snackbar.LENGTH_INDEFINITE);
                    // The restart reuses the activity's own launching intent and suppresses both
                    // transition animations, so the screen reloads in place.
                    snackbar.setAction("Okay", view -> {
                        requireActivity().finish();
                        requireActivity().overridePendingTransition(0, 0);
                        startActivity(requireActivity().getIntent());
                        requireActivity().overridePendingTransition(0, 0);
                    }).show();
                    // The Custom Tab opens on top at once; the indefinite snackbar stays on the
                    // activity underneath until the user comes back and taps Okay.
                    String red_uri = jsonObject.optString("redirect_url");
                    Uri uri = Uri.parse(red_uri);
                    CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder().build();
                    customTabsIntent.launchUrl(requireActivity(), uri);
                } else if ("failed".equals(lower)) {
                    Snackbar snackbar = Snackbar.make(requireActivity().findViewById(android.R.id.content), jsonObject.getString("message"), Snackbar.LENGTH_LONG);
                    snackbar.setAction("Okay", view -> {
                    }).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }, error -> hideDialog()) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("user_name", shaname);
                params.put("password", getSHAPassword());
                params.put("req_type", "authenticate");
                params.put("customer_number", remittermobile.getText().toString());
                params.put("amount", tamount);
                // kyc_id comes from the last successful doKyc or doOnboard reply; if neither has
                // succeeded, the field is still null.
                params.put("id", kyc_id);
                params.put("otp_number", otp.getText().toString());
                params.put("token", AppController.APP_VALUE);
                params.put("version_code", Utility.getVersionCode(requireActivity()));
                params.put("app_token", getResources().getString(R.string.def_token));
                params.put("user_mob", prefManager.S_USERNAME_NEW());
                Log.d("datas : ", "getParams: " + params.keySet());
                return params;
            }
        };


        // The same single 60-second attempt as the other requests, so a second OTP submission
        // never happens on its own.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(60000,
                0,
                1.0f));
        AppController.getInstance().addToRequestQueue(stringRequest, "authenticate");

    }

    /**
     * Asks the server to resend the OTP for the current kyc_id. Success hides the resend link; a
     * failed reply or a network error re-enables it so the user can try again.
     */
    public void resendOTP() {
        progressDialog.setMessage("Loading...");
        progressDialog.setCancelable(false);
        showDialog();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, new URLS().Do_AEPS_CYR, response -> {
            try {
                hideDialog();
                Log.d("resend response", response);
                JSONObject jsonObject = new JSONObject(response);
                String status = jsonObject.optString("status");
                String lower = status.toLowerCase();
                if ("success".equals(lower)) {
                    resend_otp.setVisibility(View.GONE);
                    Snackbar snackbar = Snackbar.make(requireActivity().findViewById(android.R.id.content), jsonObject.getString("message"), Snackbar.LENGTH_LONG);
                    snackbar.setAction("Okay", view -> {
                    }).show();
                } else if ("failed".equals(lower)) {
                    enableotpbtn();
                    Snackbar snackbar = Snackbar.make(requireActivity().findViewById(android.R.id.content), jsonObject.getString("message"), Snackbar.LENGTH_LONG);
                    snackbar.setAction("Okay", view -> {
                    }).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }, error -> {
            // Network errors must re-enable the link here too, because the click handler disabled
            // it before sending.
            hideDialog();
            enableotpbtn();
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("user_name", shaname);
                params.put("password", getSHAPassword());
                params.put("req_type", "resend");
                params.put("customer_number", remittermobile.getText().toString());
                params.put("amount", tamount);
                params.put("id", kyc_id);
                params.put("token", AppController.APP_VALUE);
                params.put("version_code", Utility.getVersionCode(requireActivity()));
                params.put("app_token", getResources().getString(R.string.def_token));
                params.put("user_mob", prefManager.S_USERNAME_NEW());
                Log.d("datas : ", "getParams: " + params.keySet());
                return params;
            }
        };

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(60000,
                0,
                1.0f));
        AppController.getInstance().addToRequestQueue(stringRequest, "resend_otp");
    }

    /**
     * Posts create_user with the first name and contact fields. On success it always stores
     * kyc_id; with type open_otp it also shows steps 1 and 3 and hides step 2, so the OTP can be
     * entered.
     */
    public void doKyc() {
        progressDialog.setMessage("Loading...");
        progressDialog.setCancelable(false);
        showDialog();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, new URLS().Do_AEPS_CYR, response -> {
            try {
                hideDialog();
                Log.d("kyc response", response);
                JSONObject jsonObject = new JSONObject(response);
                String status = jsonObject.optString("status");
                String lower = status.toLowerCase();
                if ("success".equals(lower)) {
                    String o = jsonObject.optString("type");

                    // Stored whatever the type is, so a later doOtp or resendOTP sends this id.
                    kyc_id = jsonObject.optString("kyc_id");
                    Log.d("TAG", "doBenef: type " + o);
                    if ("open_otp".equals(o)) {
                        step1.setVisibility(View.VISIBLE);
                        step2.setVisibility(View.GONE);
                        step3.setVisibility(View.VISIBLE);
                    }
                } else if ("failed".equals(lower)) {
                    Snackbar snackbar = Snackbar.make(requireActivity().findViewById(android.R.id.content), jsonObject.getString("message"), Snackbar.LENGTH_LONG);
                    snackbar.setAction("Okay", view -> {
                    }).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }, error -> hideDialog()) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("user_name", shaname);
                params.put("password", getSHAPassword());
                // Shares the endpoint with every other request here; req_type alone selects the
                // server action.
                params.put("req_type", "create_user");
                params.put("customer_number", remittermobile.getText().toString());
                params.put("amount", tamount);
                params.put("token", AppController.APP_VALUE);
                params.put("version_code", Utility.getVersionCode(requireActivity()));
                params.put("app_token", getResources().getString(R.string.def_token));
                params.put("user_mob", prefManager.S_USERNAME_NEW());
                params.put("address", remaddress.getText().toString());
                params.put("city", remcity.getText().toString());
                params.put("pincode", remcity.getText().toString());
                params.put("pan_number", pan.getText().toString());
                params.put("first_name", remitterfname.getText().toString());
                params.put("email", rememail.getText().toString());
                params.put("company", remcompany.getText().toString());
                Log.d("datas : ", "getParams: " + params.keySet());
                return params;
            }
        };

        // The same single 60-second attempt, so a timed-out create_user is not re-sent
        // automatically.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(60000,
                0,
                1.0f));
        AppController.getInstance().addToRequestQueue(stringRequest, "kyc");
    }

    /**
     * Posts init_aeps again, now with the full KYC form (PAN, Aadhaar, name, email, address,
     * company and city). On success it hides the onboard button and branches on type: reload
     * restarts into AccountDetails, proceed opens redirect_url, open_otp swaps step4 for step3,
     * and anything else shows the message.
     */
    public void doOnboard() {
        progressDialog.setMessage("Loading...");
        progressDialog.setCancelable(false);
        showDialog();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, new URLS().Do_AEPS_CYR, response -> {
            try {
                hideDialog();
                Log.d("onboard response", response);
                JSONObject jsonObject = new JSONObject(response);
                String status = jsonObject.optString("status");
                String lower = status.toLowerCase();
                if ("success".equals(lower)) {
                    // Hidden before the type is examined, so even an unrecognised success type
                    // leaves no onboard button to press again.
                    onboard_btn.setVisibility(View.GONE);
                    String o = jsonObject.optString("type");
                    // Keeps the id that a following doOtp or resendOTP sends back.
                    kyc_id = jsonObject.optString("kyc_id");
                    Log.d("TAG", "doBenef: type " + o);
                    if ("reload".equals(o)) {
                        reload_activity(jsonObject.optString("message"));
                    } else if ("proceed".equals(o)) {
                        String red_uri = jsonObject.optString("redirect_url");
                        Uri uri = Uri.parse(red_uri);
                        CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder().build();
                        customTabsIntent.launchUrl(requireActivity(), uri);
                    } else if ("open_otp".equals(o)) {
                        step4.setVisibility(View.GONE);
                        step3.setVisibility(View.VISIBLE);
                    } else {
                        Snackbar snackbar = Snackbar.make(requireActivity().findViewById(android.R.id.content), jsonObject.getString("message"), Snackbar.LENGTH_LONG);
                        snackbar.setAction("Okay", view -> {
                        }).show();
                    }
                } else if ("failed".equals(lower)) {
                    Snackbar snackbar = Snackbar.make(requireActivity().findViewById(android.R.id.content), jsonObject.getString("message"), Snackbar.LENGTH_LONG);
                    snackbar.setAction("Okay", view -> {
                    }).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }, error -> hideDialog()) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("user_name", shaname);
                params.put("password", getSHAPassword());
                // Same req_type as doBenef; only the added KYC fields distinguish this request's
                // body.
                params.put("req_type", "init_aeps");
                params.put("customer_number", remittermobile.getText().toString());
                params.put("amount", tamount);
                params.put("token", AppController.APP_VALUE);
                params.put("version_code", Utility.getVersionCode(requireActivity()));
                params.put("app_token", getResources().getString(R.string.def_token));
                params.put("user_mob", prefManager.S_USERNAME_NEW());
                params.put("address", remaddress.getText().toString());
                params.put("city", remcity.getText().toString());
                params.put("pincode", remcity.getText().toString());
                params.put("pan", pan.getText().toString());
                params.put("name", fname.getText().toString());
                params.put("email", rememail.getText().toString());
                params.put("aadhar", aadhar.getText().toString());
                params.put("company", remcompany.getText().toString());
                Log.d("datas : ", "getParams: " + params.keySet());
                return params;
            }
        };

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(60000,
                0,
                1.0f));
        AppController.getInstance().addToRequestQueue(stringRequest, "kyc");
    }

    /**
     * Walks every row of the local users table, so with several rows the last one wins. username
     * becomes Utility.sha1 of that row's name, and password becomes that row's getPassword value,
     * which is returned. With no rows, both fields keep their previous values.
     */
    private String getSHAPassword() {
        Log.d("Reading Name", " from Database");
        List<UserDetails> users = sqLiteHandler.getAllUsers();
        for (UserDetails cn : users) {
            username = cn.getName();
            try {
                // If the digest algorithm is unavailable, the exception is only printed and
                // username keeps the plain name assigned just above.
                username = Utility.sha1(username);
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
            password = cn.getPassword();
        }
        return password;
    }

    /**
     * Results for request codes 10923 and 101, and for the picker's req_code, all arrive here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    private void clearInputs(int formid) {
    }
    /**
     * Passes any mobile of 10 or more characters, so 98765 fails and 9876543210 passes.
     */
    public boolean step1validate() {
        String or_mobile = remittermobile.getText().toString();
        if (or_mobile.isEmpty() || or_mobile.length() < 10) {
            errmobile.setError("Enter Valid Remitter Mobile");
            requestFocus(remittermobile);
            return false;
        } else {
            errmobile.setError(null);
        }
        return true;
    }
    /**
     * Rejects names of four characters or fewer, so abcd fails and abcde passes.
     */
    public boolean step2validate() {
        String remfirstname = remitterfname.getText().toString();
        if (remfirstname.isEmpty() || remfirstname.length() <= 4) {
            errremfname.setError("Enter valid name");
            requestFocus(remitterfname);
            return false;
        } else {
            errremfname.setError(null);
        }
        return true;
    }

    /**
     * An OTP needs at least five characters, so 1234 fails and 123456 passes.
     */
    public boolean step3validate() {
        String otp_number = otp.getText().toString();
        if (otp_number.isEmpty() || otp_number.length() <= 4) {
            errotp.setError("Enter valid OTP");
            requestFocus(otp);
            return false;
        } else {
            errotp.setError(null);
        }
        return true;
    }

    /**
     * Checks fields in a fixed order and stops at the first failure, clearing all step-4 errors
     * first so only that field's message shows. The limits are: PAN at least 8 characters, Aadhaar
     * at least 10, name at least 4, an email matching Patterns.EMAIL_ADDRESS, and address, company
     * and city at least 2 each.
     */
    private boolean step4validate() {
        String pan_number = pan.getText().toString();
        String aadhar_number = aadhar.getText().toString();
        String r_f_name = fname.getText().toString();
        String r_email = rememail.getText().toString();
        String r_company = remcompany.getText().toString();
        String r_adddress = remaddress.getText().toString();
        String city = remcity.getText().toString();

        if (pan_number.isEmpty() || pan_number.length() < 8) {
            step4_error_clear();
            errpan.setError("Enter Valid PAN Number");
            requestFocus(pan);
            return false;
        } else if (aadhar_number.isEmpty() || aadhar_number.length() < 10) {
            step4_error_clear();
            err_aadhar.setError("Enter Valid Aadhaar Number");
            requestFocus(aadhar);
            return false;
        } else if (r_f_name.isEmpty() || r_f_name.length() < 4) {
            step4_error_clear();
            err_fname_kyc.setError("Fill Valid First Name");
            requestFocus(fname);
            return false;

        } else if (r_email.isEmpty() || !Patterns.EMAIL_ADDRESS.matcher(r_email).matches()) {
            step4_error_clear();
            erremail.setError("Enter Valid Email Address");
            requestFocus(rememail);
            return false;
        } else if (r_adddress.isEmpty() || r_adddress.length() < 2) {
            step4_error_clear();
            erraddress.setError("Enter Valid Street Address | Flat no");
            requestFocus(remaddress);
            return false;
        } else if (r_company.isEmpty() || r_company.length() < 2) {
            step4_error_clear();
            errcompany.setError("Enter Valid Company Name");
            requestFocus(remcompany);
            return false;
        } else if (city.isEmpty() || city.length() < 2) {
            step4_error_clear();
            errcity.setError("Enter Your City Name");
            requestFocus(remcity);
            return false;
        } else {
            step4_error_clear();
        }
        return true;
    }

    /**
     * Uses the same first-failure order for the device form. Spinner position 0 counts as no
     * device chosen, the device number needs 4 characters, the shop address 2 and the shop city 3.
     */
    private boolean step5validate() {
        int devicce_position = deviceSpinner.getSelectedItemPosition();
        String d_n_o = device_no.getText().toString();
        String shop_add = shop_address.getText().toString();
        String shop_cit = shop_city.getText().toString();
        String shop_pi = shop_pincode.getText().toString();
        if (devicce_position == 0) {
            step5_error_clear();
            // Scrolls the form to the top before marking the spinner with its error.
            scrollview.fullScroll(View.FOCUS_UP);
            err_device_name.setError("Select Your Biometric Device Name");
            requestFocus(deviceSpinner);
            return false;
        } else if (d_n_o.isEmpty() || d_n_o.length() < 4) {
            step5_error_clear();
            err_device_no.setError("Enter Your Biometric Scanner Serial no | Device no");
            requestFocus(device_no);
            return false;
        } else if (shop_add.isEmpty() || shop_add.length() < 2) {
            step5_error_clear();
            err_shop_address.setError("Fill Valid Shop's Address | Street | Flat no");
            requestFocus(shop_address);
            return false;
        } else if (shop_cit.isEmpty() || shop_cit.length() < 3) {
            step5_error_clear();
            err_shop_city.setError("Enter Your Shop's City Name");
            requestFocus(shop_city);
            return false;
        } else {
            step5_error_clear();
        }
        return true;
    }

    /**
     * Clears every step-4 error, so at most the one set right afterwards remains visible.
     */
    private void step4_error_clear() {
        errpan.setError(null);
        err_aadhar.setError(null);
        err_fname_kyc.setError(null);
        erremail.setError(null);
        erraddress.setError(null);
        errcompany.setError(null);
        errcity.setError(null);
    }

    /**
     * Clears every step-5 error for the same reason, before step5validate sets its single message.
     */
    private void step5_error_clear() {
        err_device_name.setError(null);
        err_device_no.setError(null);
        err_shop_address.setError(null);
        err_shop_city.setError(null);
    }


    /**
     * Forces the soft keyboard visible only when the view actually takes focus; the input mode
     * then stays set on this window for later screens too.
     */
    private void requestFocus(View view) {
        if (view.requestFocus()) {
            requireActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        }
    }

    /**
     * Showing an already visible dialog does nothing, so overlapping calls leave a single dialog
     * on screen.
     */
    private void showDialog() {
        if (!progressDialog.isShowing())
            progressDialog.show();
    }

    /**
     * Dismissing only when showing lets every response and error handler call this
     * unconditionally.
     */
    private void hideDialog() {
        if (progressDialog.isShowing())
            progressDialog.dismiss();
    }

}
