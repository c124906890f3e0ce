/*
 * Runs a step-by-step money transfer form. The remitter's mobile and amount go to the server
 * first, and the reply's "type" decides which panel opens next: KYC, remitter registration, an OTP
 * entry, or the beneficiary picker with saved recipients and a bank list. Every request is a
 * Volley POST carrying a different req_type. The requests share state that earlier replies set:
 * tmobile and tamount from get_bene_btn, dmr_id and dmr_session from doBenef, kyc_id from doKyc,
 * and bank_code_full and dmr_bid from the spinners. So get_bene_btn must succeed before any later
 * step can send meaningful values. A single ProgressDialog is shown before each request and hidden
 * in its response or error handler. When the location flag in preferences is "1", a transfer first
 * passes through a location-settings check, a permission check and a single location fix.
 */
package com.b2b.impm.Fragments;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.IntentSenderRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.b2b.impm.Activities.MoneyActivity;
import com.b2b.impm.Adapters.RecordsAdapter;
import com.b2b.impm.AppController;
import com.b2b.impm.Constants.URLS;
import com.b2b.impm.Model.BankListModel;
import com.b2b.impm.Model.MTRecordsModel;
import com.b2b.impm.Model.UserDetails;
import com.b2b.impm.PrefManager;
import com.b2b.impm.R;
import com.b2b.impm.Utility.Utility;
import com.b2b.impm.helper.SQLiteHandler;
import com.b2b.impm.prefs.ThemePref;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.DexterError;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.PermissionRequestErrorListener;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.toptoche.searchablespinnerlibrary.SearchableSpinner;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The host activity must be a MoneyActivity, because onCreateView casts getActivity() to it.
 */
public class FragmentMoneyTransferIPay extends Fragment {

    /**
     * Log tag shared by most log calls here; a few calls use the literal "TAG" instead.
     */
    final String TAG = "MoneyActivity";
    /**
     * Inputs of the remitter registration and remitter OTP panels. The text of rempin is sent
     * under the key pan_no in doRemitterRegister.
     */
    EditText remlname, remotp, remfname, rempin;
    private EditText remstate, remcity, remdistrict, remshopname, rempincode;
    private EditText remitterfname, remittermname, remitterlname, remittermobile, rememail, amount, remaddress, accno, otp, ifsccode, bene_name, benef_mobile, pan;
    private Button register_kyc_btn, otp_verify_btn, send_money_btn, remValidateBtn, remRegisterBtn, verify_btn;
    private Button gete_bene_btn;
    private SQLiteHandler sqLiteHandler;
    private ProgressDialog progressDialog;
    PrefManager prefManager;
    private ArrayList<BankListModel> banks;
    private ThemePref themePref;
    /**
     * tmobile and tamount are captured once by get_bene_btn and then sent as customer_number and
     * amount by every later request; a successful transfer resets them to "". dmr_id and
     * dmr_session come from the doBenef record-list reply, and shaname from preferences.
     */
    private String username, password, tmobile, tamount, shaname, sdsid, dmr_id, dmr_session;
    private TextInputLayout erremail, erramount, errotp, errbenefmobile, erraddress, errpan, erraccno, errremfname, errifsccode, errrecipient, errbenefname, errmobile, errremmname, errremlname, banklist_error;
    /**
     * Panels revealed by server replies. step2 opens on "open_kyc", step5 on "rnf", step6 on a
     * remitter OTP type, step3 on a record list, and step1 with step4 after doKyc returns
     * "open_otp".
     */
    private RelativeLayout step1, step2, step3, step4, step5, step6;
    private View ekoview;
    private TextView balanceText, resend_otp;
    /**
     * Set from the doKyc reply and sent as "id" by doOtp and resendOTP; cleared after a successful
     * doOtp.
     */
    private String kyc_id;
    private SearchableSpinner banklistspinner;
    private Spinner recordsSpinner;
    private RadioButton imps, neft;
    private SegmentedGroup trans_type;
    /**
     * Defaults to IMPS; the segmented group switches it and doTransfer sends it as dmr_type.
     */
    private String transaction_type = "IMPS";
    /**
     * Id of the chosen saved recipient, sent as "recipient"; stays "" until the records spinner
     * first reports a selection.
     */
    private String dmr_bid = "";
    /**
     * Spinner labels for the bank list. Index 0 holds the "Select Bank" placeholder, so label i
     * matches banks.get(i - 1).
     */
    private ArrayList<String> bankslist;
    private BankListModel blist;
    private List<MTRecordsModel> mtRecordsModelsList;
    /**
     * Only compared with "1" in step3validate and forwarded as ifsc_req; while it holds anything
     * else, the IFSC check there is skipped.
     */
    private String ifsc_req = "";
    MoneyActivity moneyActivity;
    /**
     * Holds "id~bankid" of the picked bank, or "0" once the bank placeholder is selected; sent as
     * "banks" by verify_account and doTransfer.
     */
    private String bank_code_full;
    TextView rem_details;
    TextView moneyTextTitle;
    LocationManager locationManager;
    /**
     * latitude and longitude stay 0.0 until a location fix arrives; doTransfer sends them only
     * when the location flag is "1".
     */
    private double latitude = 0.0d;
    private double longitude = 0.0d;
    Bundle bundle;


    /**
     * open_type is sent as view_type with every request, and money_title labels the screen. Both
     * can be replaced from the intent extras, and reload_activity writes both back onto the
     * intent.
     */
    String open_type = "dmr1";
    String money_title = "Money Transfer 1";
    LocationRequest mLocationRequest;
    /**
     * Receives the result of the location-settings resolution dialog launched from
     * EnableGPSAutoMatically.
     */
    ActivityResultLauncher<IntentSenderRequest> someActivityResultLauncher;
    FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
    /**
     * In milliseconds; divided by 1000, it appends "60" to the resend label's text.
     */
    private final long startTime = 60000;
    private final long interval = 1000;


    public FragmentMoneyTransferIPay() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // ekoview keeps the inflated root for later lookups.
        View view = inflater.inflate(R.layout.fragment_money_transfer_ipay, container, false);
        ekoview = view;
        step6 = view.findViewById(R.id.step6);
        remotp = view.findViewById(R.id.remitter_otp);
        remRegisterBtn = view.findViewById(R.id.register_remitter);
        remValidateBtn = view.findViewById(R.id.register_remitter_otp);
        remfname = (EditText) view.findViewById(R.id.remitter_firstname);
        rempin = view.findViewById(R.id.remitter_pincode);
        remlname = (EditText) view.findViewById(R.id.remitter_lastname);
        moneyActivity = (MoneyActivity) getActivity();
        // The balance TextView lives in the activity layout, not in this fragment; updateBalance
        // writes the new wallet balance into it.
        balanceText = (TextView) requireActivity().findViewById(R.id.rechargeBalanceTextView);
        themePref = new ThemePref(requireActivity().getApplicationContext());
        progressDialog = new ProgressDialog(requireActivity());
        sqLiteHandler = new SQLiteHandler(requireActivity());
        prefManager = new PrefManager(requireActivity());
        // Tags Crashlytics reports with the logged-in mobile and this screen's name.
        crashlytics.setUserId(prefManager.getMobile());
        crashlytics.setCustomKey("view_page", "FragmentMoneyTransferIPay");


        banklistspinner = view.findViewById(R.id.bank);
        banks = new ArrayList<>();
        bankslist = new ArrayList<>();
        banklist_error = view.findViewById(R.id.err_bank);
        verify_btn = view.findViewById(R.id.verify);
        errmobile = view.findViewById(R.id.errmobile_kyc);
        remittermobile = view.findViewById(R.id.rem_mobile_kyc);
        imps = view.findViewById(R.id.imps);
        neft = view.findViewById(R.id.neft);
        trans_type = view.findViewById(R.id.radiobtndmrtype);
        rem_details = view.findViewById(R.id.ekorem_details);
        resend_otp = view.findViewById(R.id.resend_otp);
        // Appends the seconds value to whatever label text the layout supplies, then hides the
        // label until it is needed.
        resend_otp.setText(resend_otp.getText() + String.valueOf(startTime / 1000));
        resend_otp.setVisibility(View.GONE);
        // Fixed segmented-group tint; dynamicToolbarColor can override it later when a theme is
        // active.
        trans_type.setTintColor(Color.parseColor("#391856"), Color.parseColor("#FFFFFF"));

        remRegisterBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utility.hideKeyboard(getActivity());
                // Sends the remitter registration (req_type remregister) built from the step5
                // fields.
                doRemitterRegister();
            }
        });

        remValidateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Utility.hideKeyboard(getActivity());

                // Sends the OTP typed in step6 (req_type remregisterotp).
                doRemitterValidateOTP();
            }
        });


        // Account verification takes two requests. This first one asks only for the charge, and
        // the "Proceed" button in the charge dialog sends account_verification.
        verify_btn.setOnClickListener(view1 -> {
            Utility.hideKeyboard(getActivity());
            String name = bene_name.getText().toString();
            String account = accno.getText().toString();
            String ifsc = ifsccode.getText().toString();
            if (step3validate()) {
                verify_account("verification_charge");
            }

        });


        trans_type.setOnCheckedChangeListener((radioGroup, i) -> {
            // Any checked id other than the NEFT button, including the IMPS button, selects IMPS.
            if (i == R.id.neft) {
                transaction_type = "NEFT";
            } else {
                transaction_type = "IMPS";
            }
        });
        resend_otp.setOnClickListener(view1 -> {
            // The label is disabled before the request. It is enabled again only on a "failed"
            // reply or a network error, and hidden on success.
            disableotpbtn();
            resendOTP();
        });
        errpan = view.findViewById(R.id.err_panunumber);
        pan = view.findViewById(R.id.pan);
        errremfname = view.findViewById(R.id.err_firstname);
        remitterfname = view.findViewById(R.id.firstname);
        errotp = view.findViewById(R.id.err_otp);
        otp = view.findViewById(R.id.otp);
        erremail = view.findViewById(R.id.err_email);
        rememail = view.findViewById(R.id.email);
        erraddress = view.findViewById(R.id.err_address);
        remaddress = view.findViewById(R.id.address);
        erraccno = view.findViewById(R.id.err_bene_account);
        accno = view.findViewById(R.id.bene_account);
        errifsccode = view.findViewById(R.id.err_bene_ifsc);
        ifsccode = view.findViewById(R.id.bene_ifsc);
        erramount = view.findViewById(R.id.erramount_kyc);
        amount = view.findViewById(R.id.mnytrnsamnt_kyc);
        errbenefname = view.findViewById(R.id.err_bene_name);
        bene_name = view.findViewById(R.id.bene_name);
        errbenefmobile = view.findViewById(R.id.err_bene_mobile);
        benef_mobile = view.findViewById(R.id.bene_mobile);
        errrecipient = view.findViewById(R.id.err_recipient);

        recordsSpinner = view.findViewById(R.id.recordInput);

        banklist_error = view.findViewById(R.id.err_bank);

        step1 = view.findViewById(R.id.step1);
        step2 = view.findViewById(R.id.step2);
        step3 = view.findViewById(R.id.step3);
        step4 = view.findViewById(R.id.step4);
        step5 = view.findViewById(R.id.step5);

        // The stored username, sent as user_name in most requests and used by updateBalance.
        shaname = prefManager.S_USERNAME();

        gete_bene_btn = view.findViewById(R.id.getBenef);
        gete_bene_btn.setOnClickListener(view1 -> get_bene_btn());
        register_kyc_btn = view.findViewById(R.id.register_kyc);
        otp_verify_btn = view.findViewById(R.id.otpverify);
        send_money_btn = view.findViewById(R.id.transfer);
        moneyTextTitle = view.findViewById(R.id.moneykyctitle);
        // Extras come from the host activity's intent, not the fragment arguments. If a key is
        // missing, Bundle.getString returns null and the field becomes null.
        bundle = requireActivity().getIntent().getExtras();
        if (bundle != null) {
            // get data via the key
            open_type = bundle.getString("open_type");
            money_title = bundle.getString("money_title");
            moneyTextTitle.setText(money_title);
        }

        // When the location flag is "1", the confirm dialog appears only after
        // EnableGPSAutoMatically, checkPermission and a location fix. Otherwise it appears at
        // once. Both paths end in doTransfer.
        send_money_btn.setOnClickListener(view1 -> {

            Log.d(TAG, "onCreateView: dmr_loc :" + prefManager.getDmrLocation());
            if (step3validate()) {
                if ("1".equals(prefManager.getDmrLocation())) {
                    EnableGPSAutoMatically();
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
                    builder.setTitle("Confirm Transfer");
                    builder.setMessage("Are you sure want to Transfer Amount ?");
                    builder.setPositiveButton("Transfer", (dialogInterface, i) -> {
                        doTransfer();
                    });
                    builder.setNegativeButton("Cancel", (dialogInterface, i) -> {
                    });
                    builder.show();
                }
            }

        });

        otp_verify_btn.setOnClickListener(view1 -> {
            // The OTP must pass step4validate (at least 5 characters) before authenticate is sent.
            if (step4validate()) {
                doOtp();
            }
        });

        register_kyc_btn.setOnClickListener(view1 -> {
            // The onboard request goes out only when step2validate returns true.
            if (step2validate()) {
                doKyc();
            }
        });

        Calendar cal = Calendar.getInstance();
        System.out.println("Current time => " + cal.getTime());

        SimpleDateFormat df = new SimpleDateFormat("dd-M-yyyy");
        int mYear = cal.get(Calendar.YEAR);
        int mMonth = cal.get(Calendar.MONTH);
        int mDay = cal.get(Calendar.DAY_OF_MONTH);

        // Used only by showDeductInfos, as the "sds" parameter.
        sdsid = prefManager.getSdsId();

        // When arguments are present, the mobile and amount are prefilled and beneficiaries are
        // fetched at once. The progress dialog shown here is hidden by doBenef's response, or at
        // once when validation fails.
        if (getArguments() != null) {
            progressDialog.setMessage("Loading...");
            progressDialog.setCancelable(false);
            showDialog();
            // The local variable "amount" shadows the EditText field, which is why the field is
            // reached through this.amount.
            String amount = getArguments().getString("amount");
            String rem_mob = getArguments().getString("rem_mob");
            remittermobile.setText(rem_mob);
            this.amount.setText(amount);
            get_bene_btn();
        }

        // The resolution dialog reports back here. RESULT_OK runs the settings check again, which
        // now succeeds and goes on to checkPermission; any other result is passed to
        // Utility.enableGPS.
        someActivityResultLauncher = registerForActivityResult(
                new ActivityResultContracts.StartIntentSenderForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        Log.d(TAG, "onActivityResult: " + result.getResultCode());
                        if (result.getResultCode() == Activity.RESULT_OK) {
                            EnableGPSAutoMatically();
                        } else {
                            Utility.enableGPS(getActivity());
                        }
                    }
                });


        Log.d(TAG, "onCreateView: eko");


        return view;
    }

    /**
     * After a "success" reply it calls doBenef again, so the next panel comes from the server's
     * new state. A "failed" reply shows its message, and any other status only closes the dialog.
     */
    private void doRemitterValidateOTP() {

        progressDialog.setMessage("Getting Beneficiary Details...");
        progressDialog.setCancelable(false);

        showDialog();

        StringRequest strReq = new StringRequest(Request.Method.POST, new URLS().DO_MT_IPAY, response -> {
            Log.d(TAG, "doRemitterRegister: " + response);
            try {
                hideDialog();
                Log.d("response", response);
                JSONObject jObj = new JSONObject(response);
                String status = jObj.optString("status").toLowerCase();
                if ("success".equals(status)) {

                    doBenef();


                } else if ("failed".equals(status)) {
                    String message = jObj.getString("message");
                    Snackbar.make(requireActivity().findViewById(android.R.id.content), message, Snackbar.LENGTH_LONG)
                            .setAction("Okay", view -> {
                            })
                            .show();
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
                params.put("req_type", "remregisterotp");
                params.put("customer_number", tmobile);
                params.put("amount", tamount);
                params.put("otp_number", remotp.getText().toString());
                params.put("token", prefManager.getAppValue());
                params.put("version_code", Utility.getVersionCode(requireActivity()));
                params.put("app_token", getResources().getString(R.string.def_token));
                params.put("user_mob", prefManager.S_USERNAME_NEW());
                params.put("view_type", open_type);

                Log.d("datas : ", "getParams: " + params.keySet());
                return params;
            }
        };
        // 60 s timeout with zero retries, the same policy as the other requests to this endpoint.
        strReq.setRetryPolicy(new DefaultRetryPolicy(60000,
                0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, "get_benef");
    }

    /**
     * The reply's type picks the outcome. "success" closes both remitter panels and reloads
     * beneficiaries. "remitter_otp" locks mobile and amount and opens the OTP panel. Any other
     * type shows the server message in a snackbar that stays until dismissed.
     */
    private void doRemitterRegister() {

        progressDialog.setMessage("Getting Beneficiary Details...");
        progressDialog.setCancelable(false);

        showDialog();

        StringRequest strReq = new StringRequest(Request.Method.POST, new URLS().DO_MT_IPAY, response -> {

            Log.d(TAG, "doRemitterRegister: " + response);
            try {
                hideDialog();
                Log.d("response", response);
                JSONObject jObj = new JSONObject(response);
                String status = jObj.optString("status").toLowerCase();

                if ("success".equals(status)) {

                    String type = jObj.optString("type");
                    if ("success".equals(type)) {
                        step5.setVisibility(View.GONE);
                        step6.setVisibility(View.GONE);
                        doBenef();
                    } else if ("remitter_otp".equals(type)) {
                        remittermobile.setEnabled(false);
                        amount.setEnabled(false);
                        step6.setVisibility(View.VISIBLE);
                        remRegisterBtn.setVisibility(View.GONE);

                    } else {
                        String err = jObj.optString("message");
                        Snackbar.make(getActivity().findViewById(android.R.id.content), err, Snackbar.LENGTH_INDEFINITE)
                                .setAction("Okay", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                    }
                                })
                                .show();
                    }


                } else if ("failed".equals(status)) {
                    String err = jObj.getString("message");

                    Snackbar.make(requireActivity().findViewById(android.R.id.content), err, Snackbar.LENGTH_LONG)
                            .setAction("Okay", view -> {
                            })
                            .show();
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
                params.put("req_type", "remregister");
                params.put("customer_number", tmobile);
                params.put("amount", tamount);
                params.put("first_name", remfname.getText().toString());
                params.put("pan_no", rempin.getText().toString());
                params.put("last_name", remlname.getText().toString());
                params.put("token", prefManager.getAppValue());
                params.put("version_code", Utility.getVersionCode(requireActivity()));
                params.put("app_token", getResources().getString(R.string.def_token));
                params.put("user_mob", prefManager.S_USERNAME_NEW());
                params.put("view_type", open_type);

                Log.d("datas : ", "getParams: " + params.keySet());
                return params;
            }
        };
        strReq.setRetryPolicy(new DefaultRetryPolicy(60000,
                0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, "get_benef");
    }

    @Override
    public void onDestroy() {

        super.onDestroy();

    }

    /**
     * mLocationRequest (high accuracy, 3000 ms interval, 2000 ms fastest) is stored in a field
     * because checkPermission reuses it. That means this method must run before checkPermission.
     * setAlwaysShow(true) asks Play services to show the settings dialog even when it would
     * normally be skipped.
     */
    public void EnableGPSAutoMatically() {
        mLocationRequest = LocationRequest.create().setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY).setInterval(3 * 1000).setFastestInterval(2 * 1000);


        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(mLocationRequest);

        builder.setAlwaysShow(true);

        Task<LocationSettingsResponse> result = LocationServices.getSettingsClient(getActivity()).checkLocationSettings(builder.build());
        result.addOnCompleteListener(new OnCompleteListener<LocationSettingsResponse>() {
            @Override
            public void onComplete(Task<LocationSettingsResponse> task) {

                try {
                    // getResult rethrows a failed settings check as ApiException, so reaching
                    // checkPermission means the settings are already good enough.
                    LocationSettingsResponse response = task.getResult(ApiException.class);

                    checkPermission();

                } catch (ApiException exception) {
                    switch (exception.getStatusCode()) {

                        case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                            // Location settings are not satisfied. But could be fixed by showing the
                            // user a dialog.
                            // Cast to a resolvable exception.
                            ResolvableApiException resolvable = (ResolvableApiException) exception;
                            // Show the dialog through the launcher; the result arrives in its callback.

                            Log.d(TAG, "onComplete: try");
                            // The launcher's callback decides what happens next.
                            // SETTINGS_CHANGE_UNAVAILABLE and any status code not listed end here
                            // without any dialog.
                            IntentSenderRequest intentSenderRequest = new IntentSenderRequest.Builder(resolvable.getResolution()).build();

                            someActivityResultLauncher.launch(intentSenderRequest);


                            break;
                        case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                            // Location settings are not satisfied. However, we have no way to fix the
                            // settings so we won't show the dialog.
                            break;
                    }
                }
            }
        });
    }

    /**
     * Asks for coarse location through Dexter. If it is granted and GPS is on, it requests updates
     * on the main looper. The first callback removes itself, so only one fix is taken. That fix
     * opens the transfer confirm dialog. GPS being off, a later denial, or a Dexter error each
     * close the progress dialog.
     */
    private void checkPermission() {
        progressDialog.setMessage(getString(R.string.dialog_location));
        progressDialog.setCancelable(false);

        showDialog();
        progressDialog.setOnDismissListener(dialogInterface -> {

        });

        showDialog();
        Log.d(TAG, "checkPermission: 0");
        Dexter.withContext(getActivity())
                .withPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)
                .withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                        Log.d(TAG, "onPermissionsChecked: 1");
                        // Checks the live permission state as well as Dexter's report, so an
                        // already-granted permission also counts.
                        if (report.areAllPermissionsGranted() || ActivityCompat.checkSelfPermission(getActivity().getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

                            Log.d(TAG, "onPermissionsChecked: 2");
                            locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
                            Log.d(TAG, "onPermissionsChecked: 3");

                            Log.d(TAG, "onPermissionsChecked: 4");
                            if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                                Log.d(TAG, "onPermissionsChecked: 5");

                                // Checks the permission again right before requestLocationUpdates;
                                // if it has been lost, no updates are requested.
                                if (ActivityCompat.checkSelfPermission(getActivity().getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

                                    Log.d(TAG, "onPermissionsChecked: error");
                                    return;
                                }
                                Log.d(TAG, "onPermissionsChecked: done");
                                LocationServices.getFusedLocationProviderClient(getActivity()).requestLocationUpdates(mLocationRequest, new LocationCallback() {
                                    @Override
                                    public void onLocationResult(LocationResult locationResult) {
                                        super.onLocationResult(locationResult);
                                        LocationServices.getFusedLocationProviderClient(getActivity()).removeLocationUpdates(this);
                                        if (locationResult != null && locationResult.getLocations().size() > 0) {

                                            // One batch can hold several fixes; the last is the
                                            // newest. For example, with 3 locations the index is
                                            // 2.
                                            int latestlocationIndex = locationResult.getLocations().size() - 1;
                                            latitude = locationResult.getLocations().get(latestlocationIndex).getLatitude();
                                            longitude = locationResult.getLocations().get(latestlocationIndex).getLongitude();
                                            Log.d(TAG, "onLocationResult: Latitude: " + latitude + "\nLongitude: " + longitude);
                                            hideDialog();

                                            AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
                                            builder.setTitle("Confirm Transfer");
                                            builder.setMessage("Are you sure want to Transfer Amount ?");
                                            builder.setPositiveButton("Transfer", (dialogInterface, i) -> {
                                                doTransfer();
                                            });
                                            builder.setNegativeButton("Cancel", (dialogInterface, i) -> {
                                            });
                                            builder.show();


                                        } else {
                                            hideDialog();
                                            Toast.makeText(getActivity(), "Problem in getting location.Try again", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                }, Looper.getMainLooper());
                                Log.d(TAG, "onPermissionsChecked: done1");

                            } else {
                                hideDialog();
                                Log.d(TAG, "onPermissionsChecked: false");
                                Utility.enableGPS(getActivity());
                            }
                        }
                        // check for permanent denial of any permission
                        if (ActivityCompat.checkSelfPermission(getActivity().getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                            // show alert dialog navigating to Settings
                            Log.d(TAG, "onPermissionsChecked: denied");
                            hideDialog();
                            AppController.getInstance().cancelPendingRequests("req_login");
                            Utility.showSettingsDialog(getActivity());
                        }

                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                        // Continues the request so the system permission prompt is shown again
                        // instead of being dropped.
                        token.continuePermissionRequest();
                    }
                }).withErrorListener(new PermissionRequestErrorListener() {
                    @Override
                    public void onError(DexterError error) {
                        hideDialog();
                        Toast.makeText(getActivity(), "Error occurred! ", Toast.LENGTH_SHORT).show();
                    }
                })
                .onSameThread()
                .check();

    }

    /**
     * This is the only place that sets tmobile and tamount, so every later request depends on it
     * having passed. When validation fails it hides the dialog, which onCreateView opens before
     * calling it on the arguments path.
     */
    private void get_bene_btn() {
        if (step1validate()) {

            tmobile = remittermobile.getText().toString();
            tamount = amount.getText().toString();
            Utility.hideKeyboard(requireActivity());

            doBenef();
        } else {
            hideDialog();
        }
    }

    /**
     * Cannot be dismissed by tapping outside. The single "Understood" button fetches beneficiaries
     * again through doBenef.
     */
    private void showAlert(String title, String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
        builder.setTitle(title);
        builder.setMessage(msg);
        builder.setCancelable(false);
        builder.setPositiveButton("Understood", (dialogInterface, i) -> {
            doBenef();
        });

        builder.show();
    }

    /**
     * Posts the amount and sds to the commission URL. On success the server message is shown with
     * a title built from the amount, for example "To Transfer ₹500 ?". A failed reply whose
     * provider is "changed" restarts the screen through reload_activity.
     */
    private void showDeductInfos(String actamount) {
        progressDialog.setMessage("Loading...");
        progressDialog.setCancelable(false);
        showDialog();

        StringRequest strReq = new StringRequest(Request.Method.POST, new URLS().MT_Ret_comm, response -> {
            Log.d(TAG, "showDeductInfos: " + response);
            try {
                hideDialog();
                JSONObject jObj = new JSONObject(response);
                // getString throws when "status" is missing; the catch only logs it, after the
                // dialog is already hidden.
                String status = jObj.getString("status").toLowerCase();
                switch (status) {
                    case "success":
                        String message = jObj.getString("message");
                        showAlert("To Transfer ₹" + actamount + " ?", message);


                        break;
                    case "failed":
                        String msg = jObj.getString("message");

                        Toast.makeText(requireActivity(), msg, Toast.LENGTH_LONG).show();
                        if ((jObj.optString("provider").equals("changed"))) {
                            reload_activity(msg);

                        }
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }, error -> hideDialog()) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("amount", actamount);
                params.put("sds", sdsid);
                params.put("token", prefManager.getAppValue());
                params.put("user_mob", prefManager.S_USERNAME_NEW());
                params.put("view_type", open_type);


                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(strReq, "deduct_amount_info");
    }


    /**
     * req_type is either "verification_charge" or "account_verification". The first shows the
     * charge, and that dialog sends the second. The second fills the beneficiary name from the
     * reply when it is not empty. Any status other than success or failed shows a "No response"
     * toast.
     */
    private void verify_account(String req_type) {
        progressDialog.setMessage("Verifying Account Details");
        progressDialog.setCancelable(false);
        showDialog();
        StringRequest strReq = new StringRequest(Request.Method.POST, new URLS().DO_MT_IPAY, response -> {
            Log.d("TAG", "onResponse: verify_account : " + response);
            try {
                hideDialog();
                JSONObject jObj = new JSONObject(response);
                String st = jObj.getString("status").toLowerCase();
                switch (st) {
                    case "success":
                        String message = jObj.optString("message");
                        if (req_type.equals("verification_charge")) {
                            show_verify_charges_alert("Charges", message);
                        } else if (req_type.equals("account_verification")) {
                            // getString throws when "name" is absent. The catch then only logs it,
                            // and no confirmation dialog appears.
                            String name1 = jObj.getString("name");
                            if (!"".equals(name1)) {
                                bene_name.setText(name1);
                            }

                            AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
                            builder.setMessage(message);
                            builder.setPositiveButton("OK", (dialogInterface, i) -> {
                            });
                            builder.show();
                        }

                        break;
                    case "failed":
                        String msg = jObj.getString("message");

                        Toast.makeText(requireActivity(), msg, Toast.LENGTH_LONG).show();
                        if ((jObj.optString("provider").equals("changed"))) {
                            reload_activity(msg);

                        } else {
                            Snackbar.make(requireActivity().findViewById(android.R.id.content), msg, Snackbar.LENGTH_LONG)
                                    .setAction("Okay", view -> {
                                    }).show();
                        }
                        break;
                    default:
                        Toast.makeText(requireActivity(), "No response", Toast.LENGTH_LONG).show();
                        break;

                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }, error -> hideDialog()) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                params.put("password", getSHAPassword());
                // customer_number and bene_phone both carry the remitter mobile. dmr_bid is always
                // "new" here, whatever recipient is selected.
                params.put("customer_number", tmobile);
                params.put("req_type", req_type);
                params.put("user_name", shaname);
                params.put("dmr_session", dmr_session);
                params.put("dmr_bid", "new");
                params.put("amount", tamount);
                params.put("banks", bank_code_full);
                params.put("ifsc_req", ifsc_req);
                params.put("dmr_id", dmr_id);
                params.put("dmr_name", bene_name.getText().toString());
                params.put("dmr_acc", accno.getText().toString());

                params.put("dmr_ifsc", ifsccode.getText().toString());
                params.put("bene_phone", tmobile);
                params.put("dmr_address", "INDIA");

                params.put("token", prefManager.getAppValue());
                params.put("version_code", Utility.getVersionCode(requireActivity()));
                params.put("app_token", getResources().getString(R.string.def_token));
                params.put("user_mob", prefManager.S_USERNAME_NEW());
                Log.d("TAG", "getParams: " + params.keySet());
                params.put("view_type", open_type);

                return params;
            }
        };
        strReq.setRetryPolicy(new DefaultRetryPolicy(60000,
                0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, "verify_account ");
    }

    /**
     * Shows the server message in the dialog. After 4000 ms it cancels the dialog and restarts the
     * host activity with no transition animation. open_type and money_title are put back on the
     * intent so the restarted screen opens in the same mode.
     */
    private void reload_activity(String msg) {
        progressDialog.setMessage(msg);
        progressDialog.setCancelable(false);
        showDialog();
        Runnable progressRunnable = () -> {
            progressDialog.cancel();
            requireActivity().finish();
            requireActivity().overridePendingTransition(0, 0);
            requireActivity().getIntent().putExtra("open_type", open_type);
            requireActivity().getIntent().putExtra("money_title", money_title);
            startActivity(requireActivity().getIntent());
            requireActivity().overridePendingTransition(0, 0);
        };

        // A Handler with no Looper argument binds to the current thread's looper; this runs on the
        // main thread, so the restart is posted there.
        Handler pdCanceller = new Handler();
        pdCanceller.postDelayed(progressRunnable, 4000);
    }


    /**
     * "Proceed" sends the second, account_verification request; "Cancel" only closes the dialog.
     */
    private void show_verify_charges_alert(String title, String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
        builder.setTitle(title);
        builder.setMessage(msg);
        builder.setPositiveButton("Proceed", (dialogInterface, i) -> {
            verify_account("account_verification");
        });

        builder.setNegativeButton("Cancel", (dialogInterface, i) -> {
        });
        builder.show();


    }

    /**
     * Re-enables the resend label and restores its enabled colour after a failed or errored
     * resend.
     */
    private void enableotpbtn() {
        resend_otp.setEnabled(true);
        resend_otp.setBackgroundColor(requireActivity().getApplicationContext().getResources().getColor(R.color.otpbtnenable));

    }


    private void disableotpbtn() {
        resend_otp.setEnabled(false);
        resend_otp.setBackgroundColor(requireActivity().getApplicationContext().getResources().getColor(R.color.otpbtndisable));

    }

    /**
     * Sends req_type "benef". Every recognised reply locks the mobile and amount fields and hides
     * the fetch button. "open_kyc", "rnf" and "open_otp" each open their panel. Any other type is
     * read as a record list: dmr_id and dmr_session are stored, recipient and bank lists are
     * built, and the transfer panel is shown.
     */
    public void doBenef() {
        progressDialog.setMessage("Getting Beneficiary Details...");
        progressDialog.setCancelable(false);
        showDialog();
        StringRequest strReq = new StringRequest(Request.Method.POST, new URLS().DO_MT_IPAY, response -> {
            Log.d(TAG, "getBenef: " + response);
            try {
                hideDialog();
                Log.d("response", response);
                JSONObject jObj = new JSONObject(response);
                String status = jObj.optString("status").toLowerCase();

                if ("success".equals(status)) {

                    String type = jObj.optString("type");
                    if ("open_kyc".equals(type)) {
                        remittermobile.setEnabled(false);
                        amount.setEnabled(false);
                        step2.setVisibility(View.VISIBLE);
                        gete_bene_btn.setVisibility(View.GONE);
                    } else if ("rnf".equals(type)) {
                        remittermobile.setEnabled(false);
                        amount.setEnabled(false);
                        step5.setVisibility(View.VISIBLE);
                        gete_bene_btn.setVisibility(View.GONE);
                    } else if ("open_otp".equals(type)) {
                        remittermobile.setEnabled(false);
                        amount.setEnabled(false);
                        step6.setVisibility(View.VISIBLE);
                        gete_bene_btn.setVisibility(View.GONE);
                        remRegisterBtn.setVisibility(View.GONE);

                    } else {
                        // getString throws if the reply lacks dmr_id or dmr_session. The catch
                        // then only logs it, and no panel opens.
                        dmr_id = jObj.getString("dmr_id");
                        dmr_session = jObj.getString("dmr_session");

                        generateRecordsLists(response);
                        remittermobile.setEnabled(false);
                        amount.setEnabled(false);
                        step3.setVisibility(View.VISIBLE);
                        gete_bene_btn.setVisibility(View.GONE);
                        send_money_btn.setVisibility(View.VISIBLE);
                        String remName = jObj.optString("name", "");

                    }
                } else if ("failed".equals(status)) {
                    String err = jObj.getString("message");

                    Snackbar.make(requireActivity().findViewById(android.R.id.content), err, Snackbar.LENGTH_LONG)
                            .setAction("Okay", view -> {
                            })
                            .show();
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
                params.put("req_type", "benef");
                params.put("customer_number", tmobile);
                params.put("amount", tamount);
                params.put("token", prefManager.getAppValue());
                params.put("version_code", Utility.getVersionCode(requireActivity()));
                params.put("app_token", getResources().getString(R.string.def_token));
                params.put("user_mob", prefManager.S_USERNAME_NEW());
                params.put("view_type", open_type);

                Log.d("datas : ", "getParams: " + params.keySet());
                return params;
            }
        };
        strReq.setRetryPolicy(new DefaultRetryPolicy(60000,
                0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, "get_benef");
    }


    /**
     * Reads bank_list from the same reply that held the records. Unlike doBenef, the status
     * comparison here is case-sensitive. Both lists are cleared first, so calling it again
     * replaces the entries instead of adding to them.
     */
    public void getBankList(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            String status = jsonObject.getString("status");

            if (status.equals("success")) {
                bankslist.clear();
                banks.clear();
                hideDialog();
                JSONArray jsonArray1 = (JSONArray) jsonObject.get("bank_list");
                bankslist.add("Select Bank");
                for (int m = 0; m < jsonArray1.length(); m++) {
                    JSONObject obj = jsonArray1.getJSONObject(m);
                    // id and bankid both read "bankId". A bankId of "12" therefore gives the bank
                    // code "12~12".
                    String id = obj.getString("bankId");
                    String name = obj.getString("name");
                    String bank_ifsc = obj.getString("ifscGlobal");
                    String bankid = obj.getString("bankId");
                    blist = new BankListModel(id, name, bank_ifsc, bankid);
                    blist.set_bank_code(id + "~" + bankid);
                    blist.set_bank_name(name);
                    blist.set_bank_ifsc(bank_ifsc);
                    blist.setBankid(bankid);
                    banks.add(blist);
                    bankslist.add(name);
                }

                // An empty bank_list still sets up the spinner, holding only the placeholder.
                if (banks.isEmpty()) {
                    hideDialog();
                    Toast.makeText(requireActivity(), "Bank List Not Available", Toast.LENGTH_LONG).show();
                }

                Log.d("TAG", "getBankList: " + bankslist);
                setBanklistSpinner();


            } else {

                String message = jsonObject.getString("message");
                hideDialog();
                Toast.makeText(requireActivity(), message, Toast.LENGTH_LONG).show();

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Picking a real bank (i > 0) fills the bank code and IFSC, hides the recipients spinner and
     * resets it to 0. Picking the placeholder sets the code to "0" and shows the recipients
     * spinner again. It clears the IFSC only when no saved recipient is selected either.
     */
    private void setBanklistSpinner() {
        FragmentActivity temp = requireActivity();
        if (temp != null) {
            ArrayAdapter adapter = new ArrayAdapter(temp, android.R.layout.simple_spinner_item, bankslist);
            adapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
            banklistspinner.setAdapter(adapter);
            banklistspinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    Log.d("TAG", "onItemSelected: ");
                    if (i > 0) {
                        // position 0 is the "Select Bank" placeholder
                        bank_code_full = banks.get(i - 1).get_bank_code();
                        ifsccode.setText(banks.get(i - 1).get_bank_ifsc());
                        verify_btn.setVisibility(View.VISIBLE);
                        recordsSpinner.setVisibility(View.GONE);
                        // Resetting the records spinner fires its listener at position 0 when the
                        // position changes. That clears name and account and unlocks the fields;
                        // the IFSC just set is kept because this spinner is not at 0.
                        recordsSpinner.setSelection(0);

                    } else {
                        Log.d("TAG", "onItemSelected: 0");


                        if (recordsSpinner.getSelectedItemPosition() == 0) {
                            ifsccode.setText("");
                        }
                        bank_code_full = "0";
                        verify_btn.setVisibility(View.VISIBLE);
                        recordsSpinner.setVisibility(View.VISIBLE);

                    }
                    Log.d("TAG", "onItemSelected: " + bank_code_full);
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                }
            });
        }
    }

    /**
     * Fetches the wallet balance for the given user. On success it saves the "message" value in
     * preferences and shows it with a rupee sign, so "1250.00" becomes "₹1250.00". Errors and
     * non-success replies change nothing.
     */
    private void updateBalance(final String sUsername) {
        Log.d("Get", "balance");

        StringRequest strReq = new StringRequest(Request.Method.POST, new URLS().userWalletBalLink, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d("Response", response);
                try {
                    JSONObject jObj = new JSONObject(response);
                    String status = jObj.getString("status");
                    Log.d("Status :", status);
                    if (status.equals("success")) {
                        String moneybal = jObj.getString("message");
                        Log.d("Moneybal:", moneybal);
                        prefManager.setBalance(moneybal);
                        balanceText.setText("₹" + moneybal);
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
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                params.put("user_name", sUsername);
                params.put("token", prefManager.getAppValue());
                params.put("version_code", Utility.getVersionCode(requireActivity()));
                params.put("app_token", getResources().getString(R.string.def_token));
                params.put("user_mob", prefManager.S_USERNAME_NEW());
                params.put("view_type", open_type);
                return params;
            }

        };

        AppController.getInstance().addToRequestQueue(strReq, "req_balance");


    }

    /**
     * Sends req_type "enrolment" with the beneficiary fields and session values. Success clears
     * the stored session values, hides the transfer and verify buttons, refreshes the balance and
     * moves the tab through MoneyTabFragment.tab_move(). A network error shows a message that
     * stays until dismissed.
     */
    public void doTransfer() {
        Utility.hideKeyboard(getActivity());
        progressDialog.setMessage("Loading...");
        progressDialog.setCancelable(false);
        showDialog();
        StringRequest strReq = new StringRequest(Request.Method.POST, new URLS().DO_MT_IPAY, response -> {
            // Records the raw transfer reply in Crashlytics so it appears in later reports.
            crashlytics.setCustomKey("doTransferPayout_response", response);
            try {
                hideDialog();
                Log.d("response", response);
                JSONObject jObj = new JSONObject(response);
                String status = jObj.optString("status").toLowerCase();
                if ("success".equals(status)) {

                    tmobile = "";
                    tamount = "";
                    dmr_id = "";
                    dmr_session = "";
                    send_money_btn.setVisibility(View.GONE);
                    verify_btn.setVisibility(View.GONE);
                    updateBalance(shaname);
                    Utility.doAlert(getActivity(), "Money Transfer", jObj.optString("message"));
                    Snackbar.make(requireActivity().findViewById(android.R.id.content), jObj.getString("message"), Snackbar.LENGTH_LONG)
                            .setAction("Okay", view -> {
                            })
                            .show();
                    MoneyTabFragment.tab_move();
                } else if ("failed".equals(status)) {
                    String err = jObj.getString("message");
                    Snackbar.make(requireActivity().findViewById(android.R.id.content), err, Snackbar.LENGTH_LONG)
                            .setAction("Okay", view -> {
                            })
                            .show();

                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }, error -> {
            hideDialog();
            Snackbar.make(requireActivity().findViewById(android.R.id.content), "Transfer status unknown. Please check the transaction report before trying again.", Snackbar.LENGTH_INDEFINITE)
                    .setAction("Okay", view -> {
                    })
                    .show();
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("user_name", shaname);
                params.put("password", getSHAPassword());
                params.put("req_type", "enrolment");
                params.put("customer_number", tmobile);
                params.put("amount", tamount);
                params.put("dmr_name", bene_name.getText().toString());
                params.put("dmr_mobile", benef_mobile.getText().toString());
                params.put("dmr_session", dmr_session);
                params.put("dmr_id", dmr_id);
                params.put("dmr_acc", accno.getText().toString());
                params.put("recipient", dmr_bid);
                params.put("banks", bank_code_full);
                params.put("dmr_ifsc", ifsccode.getText().toString());
                params.put("dmr_type", transaction_type);
                params.put("remarks", "");
                params.put("ifsc_req", ifsc_req);
                // Coordinates are sent only under the same flag that made the send button fetch a
                // location first.
                if ("1".equals(prefManager.getDmrLocation())) {

                    params.put("lat", String.valueOf(latitude));
                    params.put("long", String.valueOf(longitude));
                }
                // The logged copy is taken before token, version_code, app_token, user_mob and
                // view_type are added, and without the password. So Crashlytics holds only the
                // transfer fields.
                Map<String, String> loggedParams = new HashMap<>(params);
                loggedParams.remove("password");
                crashlytics.setCustomKey("doTransferEko_req_params", loggedParams.toString());
                params.put("token", prefManager.getAppValue());
                params.put("version_code", Utility.getVersionCode(requireActivity()));
                params.put("app_token", getResources().getString(R.string.def_token));
                params.put("user_mob", prefManager.S_USERNAME_NEW());
                params.put("view_type", open_type);

                Log.d("datas : ", "getParams: " + params.keySet());
                return params;
            }
        };
        // Zero retries means a timed-out transfer POST is never sent a second time by Volley.
        // After 60 000 ms the error listener runs, hides the dialog and shows a message.
        strReq.setRetryPolicy(new DefaultRetryPolicy(60000,
                0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, "enrolment");
    }


    /**
     * Rebuilds the recipient list from the reply, with a "Choose Recipient" placeholder whose id
     * is "0" at index 0. It then calls setSpinner and passes the same reply to getBankList, so one
     * record-list reply feeds both spinners.
     */
    private void generateRecordsLists(String response) {

        try {

            JSONObject jsonObject = new JSONObject(response);
            String status = jsonObject.getString("status");
            if ("success".equals(status)) {
                JSONArray jsonArray1 = (JSONArray) jsonObject.get("records");
                mtRecordsModelsList = new ArrayList<>();
                MTRecordsModel temp = new MTRecordsModel("0", "Choose Recipient", "", "", "", "");
                mtRecordsModelsList.add(temp);
                if (jsonArray1.length() > 0) {
                    for (int m = 0; m < jsonArray1.length(); m++) {
                        JSONObject obj = jsonArray1.getJSONObject(m);
                        String acc = obj.getString("account");
                        String name = obj.getString("name");
                        String ifsc = obj.getString("ifsc");
                        String id = obj.getString("id");
                        // optString gives "" when a record has no recipient_mobile; the other four
                        // keys are required and throw when missing.
                        String mobile = obj.optString("recipient_mobile");

                        MTRecordsModel mRecordModel = new MTRecordsModel(id, name, acc, ifsc, "", mobile);
                        mtRecordsModelsList.add(mRecordModel);

                    }

                }

                setSpinner();
                getBankList(response);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * When the theme-changed flag is "true", the lower-cased theme name picks a colour array. Its
     * first entry is parsed and also used to tint the IMPS/NEFT group. An unknown name, or no
     * theme change, returns "#391856".
     */
    private int dynamicToolbarColor() {
        String change = themePref.getIsThemeChanged();
        String colorType = themePref.getThemeName();

        int color;
        if ("true".equals(change)) {
            TypedArray ta = null;
            Resources resources = getResources();
            switch (colorType.toLowerCase()) {
                case "pink":
                    ta = resources.obtainTypedArray(R.array.pink);
                    break;
                case "purple":
                    ta = resources.obtainTypedArray(R.array.purple);
                    break;
                case "blue":
                    ta = resources.obtainTypedArray(R.array.blue);
                    break;
                case "orange":
                    ta = resources.obtainTypedArray(R.array.orange);
                    break;
                case "red":
                    ta = resources.obtainTypedArray(R.array.red);
                    break;
                case "green":
                    ta = resources.obtainTypedArray(R.array.green);
                    break;
                case "dark":
                    ta = resources.obtainTypedArray(R.array.dark);
                    break;
                case "brown":
                    ta = resources.obtainTypedArray(R.array.brown);
                    break;
                case "grey":
                    ta = resources.obtainTypedArray(R.array.grey);
                    break;
                case "light":
                    ta = resources.obtainTypedArray(R.array.light);
                    break;
                case "lime":
                    ta = resources.obtainTypedArray(R.array.lime);
                    break;

            }

            if (ta != null) {
                String primaryColor = ta.getString(0);
                // The TypedArray is recycled once its first entry has been read.
                ta.recycle();
                color = Color.parseColor(primaryColor);
                trans_type.setTintColor(color);
                return Color.parseColor(primaryColor);
            } else {
                return Color.parseColor("#391856");
            }
        } else {
            return Color.parseColor("#391856");
        }


    }

    /**
     * The theme colour is computed before the adapter is built because RecordsAdapter receives it
     * as a constructor argument.
     */
    private void setSpinner() {

        int color = dynamicToolbarColor();

        RecordsAdapter adapterRecords = new RecordsAdapter(requireActivity(), R.layout.mt_spinner_layout, R.id.txt, (ArrayList<MTRecordsModel>) mtRecordsModelsList, color);
        recordsSpinner.setAdapter(adapterRecords);
        recordsSpinner.setOnItemSelectedListener(new RecordsOnItemSelectedListener());
        recordsSpinner.setVisibility(View.VISIBLE);
    }


    /**
     * Position 0 means a new beneficiary: name, account and IFSC become editable and the bank
     * error view is shown. A saved recipient fills and locks those fields and resets the bank
     * spinner to its placeholder. That bank reset sets bank_code_full to "0" and keeps the IFSC,
     * because this spinner is no longer at 0.
     */
    private class RecordsOnItemSelectedListener implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long l) {

            Log.d("TAG", "onItemSelected: pos:" + pos);

            if (pos == 0) {
                bene_name.setEnabled(true);
                accno.setEnabled(true);
                ifsccode.setEnabled(true);
                banklist_error.setVisibility(View.VISIBLE);

                requestFocus(bene_name);

            } else {
                requestFocus(bene_name);
                bene_name.setEnabled(false);
                accno.setEnabled(false);
                ifsccode.setEnabled(false);
                banklist_error.setVisibility(View.GONE);
                banklistspinner.setSelection(0);
            }

            // The placeholder's name is non-null and its id is "0", so choosing it also sets
            // dmr_bid to "0".
            dmr_bid = mtRecordsModelsList.get(pos).getName() != null ? mtRecordsModelsList.get(pos).getID() : "0";
            String rt_name = "";
            if (mtRecordsModelsList.get(pos).getName() != null) {
                if (!mtRecordsModelsList.get(pos).getName().equals("Choose Recipient")) {
                    rt_name = mtRecordsModelsList.get(pos).getName();
                }

            }
            String rt_acc = mtRecordsModelsList.get(pos).getAcc() != null ? mtRecordsModelsList.get(pos).getAcc() : "";
            String rt_ifsc = mtRecordsModelsList.get(pos).getIFSC() != null ? mtRecordsModelsList.get(pos).getIFSC() : "";
            bene_name.setText(rt_name);
            accno.setText(rt_acc);
            // The IFSC is overwritten only for a saved recipient, or when no bank is chosen. If
            // the user picks bank A and then this placeholder, bank A's IFSC stays.
            if (pos > 0 || banklistspinner.getSelectedItemPosition() == 0) {
                ifsccode.setText(rt_ifsc);
            }


        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {
        }
    }

    /**
     * Sends req_type "authenticate" with kyc_id and the typed OTP. On success it hides the OTP
     * panels and clears kyc_id. Its snackbar stays until "Okay" is tapped, which restarts the host
     * activity with its current intent.
     */
    public void doOtp() {
        progressDialog.setMessage("Loading...");
        progressDialog.setCancelable(false);
        showDialog();
        StringRequest strReq = new StringRequest(Request.Method.POST, new URLS().DO_MT_IPAY, response -> {
            try {
                hideDialog();
                Log.d("response", response);
                JSONObject jObj = new JSONObject(response);
                String status = jObj.optString("status").toLowerCase();
                if ("success".equals(status)) {
                    step1.setVisibility(View.GONE);
                    step4.setVisibility(View.GONE);
                    kyc_id = "";
                    Snackbar.make(requireActivity().findViewById(android.R.id.content), jObj.getString("message"), Snackbar.LENGTH_INDEFINITE)
                            .setAction("Okay", view -> {
                                requireActivity().finish();
                                requireActivity().overridePendingTransition(0, 0);
                                startActivity(requireActivity().getIntent());
                                requireActivity().overridePendingTransition(0, 0);
                            })
                            .show();

                } else if ("failed".equals(status)) {
                    String err = jObj.getString("message");
                    Snackbar.make(requireActivity().findViewById(android.R.id.content), err, Snackbar.LENGTH_LONG)
                            .setAction("Okay", view -> {
                            })
                            .show();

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
                params.put("customer_number", tmobile);
                params.put("amount", tamount);
                params.put("id", kyc_id);
                params.put("otp_number", otp.getText().toString());
                params.put("token", prefManager.getAppValue());
                params.put("version_code", Utility.getVersionCode(requireActivity()));
                params.put("app_token", getResources().getString(R.string.def_token));
                params.put("user_mob", prefManager.S_USERNAME_NEW());
                params.put("view_type", open_type);

                Log.d("datas : ", "getParams: " + params.keySet());
                return params;
            }
        };
        strReq.setRetryPolicy(new DefaultRetryPolicy(60000,
                0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, "authenticate");
    }

    /**
     * Sends req_type "resend" for the current kyc_id. Success hides the resend label; a failed
     * reply or network error re-enables it, undoing disableotpbtn.
     */
    public void resendOTP() {
        progressDialog.setMessage("Loading...");
        progressDialog.setCancelable(false);
        showDialog();
        StringRequest strReq = new StringRequest(Request.Method.POST, new URLS().DO_MT_IPAY, response -> {
            try {
                hideDialog();
                Log.d("resend response", response);
                JSONObject jObj = new JSONObject(response);
                String status = jObj.optString("status").toLowerCase();
                if ("success".equals(status)) {
                    resend_otp.setVisibility(View.GONE);
                    Snackbar.make(requireActivity().findViewById(android.R.id.content), jObj.getString("message"), Snackbar.LENGTH_LONG)
                            .setAction("Okay", view -> {

                            })
                            .show();
                } else if ("failed".equals(status)) {
                    enableotpbtn();
                    String err = jObj.getString("message");
                    Snackbar.make(requireActivity().findViewById(android.R.id.content), err, Snackbar.LENGTH_LONG)
                            .setAction("Okay", view -> {
                            })
                            .show();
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
                Map<String, String> params = new HashMap<>();
                params.put("user_name", shaname);
                params.put("password", getSHAPassword());
                params.put("req_type", "resend");
                params.put("customer_number", tmobile);
                params.put("amount", tamount);
                params.put("id", kyc_id);
                params.put("token", prefManager.getAppValue());
                params.put("version_code", Utility.getVersionCode(requireActivity()));
                params.put("app_token", getResources().getString(R.string.def_token));
                params.put("user_mob", prefManager.S_USERNAME_NEW());
                params.put("view_type", open_type);

                Log.d("datas : ", "getParams: " + params.keySet());
                return params;
            }
        };
        strReq.setRetryPolicy(new DefaultRetryPolicy(60000,
                0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, "resend_otp");
    }

    /**
     * Sends req_type "onboard" with the KYC fields; the text of remaddress goes under the key
     * "aadhar". kyc_id is stored from every successful reply, but the panels change only when the
     * type is "open_otp".
     */
    public void doKyc() {
        progressDialog.setMessage("Loading...");
        progressDialog.setCancelable(false);
        showDialog();
        StringRequest strReq = new StringRequest(Request.Method.POST, new URLS().DO_MT_IPAY, response -> {
            try {
                hideDialog();
                Log.d("kyc response", response);
                JSONObject jObj = new JSONObject(response);
                String status = jObj.optString("status").toLowerCase();
                if ("success".equals(status)) {
                    String type = jObj.optString("type");
                    kyc_id = jObj.optString("kyc_id");
                    Log.d("TAG", "doBenef: type "+type);
                    if ("open_otp".equals(type)) {
                        step1.setVisibility(View.VISIBLE);
                        step2.setVisibility(View.GONE);
                        step4.setVisibility(View.VISIBLE);
                    }
                } else if ("failed".equals(status)) {
                    String err = jObj.getString("message");
                    Snackbar.make(requireActivity().findViewById(android.R.id.content), err, Snackbar.LENGTH_LONG)
                            .setAction("Okay", view -> {
                            })
                            .show();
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
                params.put("req_type", "onboard");
                params.put("customer_number", tmobile);
                params.put("amount", tamount);
                params.put("token", prefManager.getAppValue());
                params.put("version_code", Utility.getVersionCode(requireActivity()));
                params.put("app_token", getResources().getString(R.string.def_token));
                params.put("user_mob", prefManager.S_USERNAME_NEW());
                params.put("aadhar", remaddress.getText().toString());
                params.put("pan_number", pan.getText().toString());
                params.put("first_name", remitterfname.getText().toString());
                params.put("email", rememail.getText().toString());
                params.put("view_type", open_type);

                Log.d("datas : ", "getParams: " + params.keySet());
                return params;
            }
        };
        strReq.setRetryPolicy(new DefaultRetryPolicy(60000,
                0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, "kyc");
    }

    /**
     * Walks every user row from SQLiteHandler. Each pass overwrites username with the SHA-1 of the
     * name and password with the stored password, so the last row wins. With no rows it returns
     * the password field as it stands, initially null. If sha1 throws, username keeps the plain
     * name.
     */
    private String getSHAPassword() {
        String log = "Reading Name";
        Log.d(log, " from Database");
        List<UserDetails> users = sqLiteHandler.getAllUsers();
        for (UserDetails cn : users) {
            username = cn.getName();
            try {
                username = Utility.sha1(username);
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
            password = cn.getPassword();
        }
        return password;
    }

    /**
     * The mobile must have at least 10 characters, so "98765" fails. The amount must parse as an
     * integer of at least 5: "4" fails and "5" passes. Each failure sets one error, clears the
     * other and focuses the failing field.
     */
    public boolean step1validate() {
        String mobile = remittermobile.getText().toString();
        String amount_bt = amount.getText().toString();
        if (mobile.isEmpty() || mobile.length() < 10) {
            errmobile.setError("Enter Valid Remitter Mobile");
            erramount.setError(null);
            requestFocus(remittermobile);
            return false;
        }
        if (amount_bt.isEmpty() || Integer.parseInt(amount_bt) < 5) {
            errmobile.setError(null);
            erramount.setError("Enter Amount more than ₹5");

            requestFocus(amount);
            return false;
        }

        erramount.setError(null);
        errmobile.setError(null);
        return true;
    }

    // Validating OTP
    public boolean step4validate() {
        String value = otp.getText().toString();
        // An OTP of 4 or fewer characters is rejected, so "1234" fails and "12345" passes.
        if (value.isEmpty() || value.length() <= 4) {
            errotp.setError("Enter valid OTP");
            requestFocus(otp);
            return false;
        }
        return true;
    }


    /**
     * Checks run in order and the first failure returns. A bank or a saved recipient must be
     * chosen, the name must not be empty, and the account must be longer than 4 characters ("1234"
     * fails). Each failure clears the other error views, so only one message shows at a time.
     */
    private boolean step3validate() {
        String name = bene_name.getText().toString();
        String account = accno.getText().toString();
        String ifsc = ifsccode.getText().toString();
        String mobile = benef_mobile.getText().toString();
        // Both spinners at their placeholder means neither a bank nor a saved recipient was
        // chosen.
        if ((banklistspinner.getSelectedItemPosition() == 0) && (recordsSpinner.getSelectedItemPosition() == 0)) {
            errbenefname.setError(null);
            banklist_error.setError("Select Beneficiary Bank Account");
            erraccno.setError(null);
            erramount.setError(null);
            errifsccode.setError(null);
            requestFocus(banklistspinner);
            return false;

        }


        if (name.isEmpty()) {
            errbenefname.setError("Enter Beneficiary Name");
            erraccno.setError(null);
            errifsccode.setError(null);
            erramount.setError(null);
            banklist_error.setError(null);
            requestFocus(bene_name);
            return false;
        }

        if (account.isEmpty() || account.length() <= 4) {
            errbenefname.setError(null);
            erraccno.setError("Enter Valid Account Number");
            erramount.setError(null);
            errifsccode.setError(null);
            banklist_error.setError(null);

            requestFocus(accno);
            return false;
        }

        // IFSC is only enforced when the server requires it
        if (ifsc.isEmpty() || ifsc.length() < 3) {
            if (ifsc_req.equals("1")) {
                errbenefname.setError(null);
                erraccno.setError(null);
                erramount.setError(null);
                banklist_error.setError(null);

                errifsccode.setError("Enter Valid IFSC code");
                requestFocus(ifsccode);
                return false;
            }
        }


        // All error views are cleared on success, so messages from earlier attempts disappear.
        errbenefname.setError(null);
        erraccno.setError(null);
        erramount.setError(null);
        errifsccode.setError(null);
        erramount.setError(null);
        banklist_error.setError(null);

        return true;
    }

    /**
     * Shows the soft keyboard only when the view actually took focus; validators call it to move
     * the user to the failing field.
     */
    private void requestFocus(View view) {
        if (view.requestFocus()) {
            requireActivity().getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * The isShowing guard lets several steps call this in a row without showing the shared dialog
     * twice.
     */
    private void showDialog() {
        if (!progressDialog.isShowing())
            progressDialog.show();
    }

    /**
     * Dismisses only a visible dialog. The dialog is shared, so whichever response handler runs
     * first closes it.
     */
    private void hideDialog() {
        if (progressDialog.isShowing())
            progressDialog.dismiss();
    }

    private boolean step2validate() {
        return true;
    }
}
