/*
 * Drives a multi-step money payout screen. The user enters a remitter mobile and an amount, and
 * the server returns a session, a bank list and saved recipients. The user then picks or types a
 * beneficiary, may pay to verify the account, and confirms the transfer. A KYC onboarding and OTP
 * sub-flow lives in the same fragment and reveals its own step layouts. Every server call is a
 * Volley form POST, mostly to DO_MT_INSPAYOUT and told apart by req_type, and each reuses fields
 * such as tmobile, tamount, dmr_id and dmr_session that the beneficiary lookup fills in. When the
 * saved location mode is "1", the transfer waits for a settings check, a coarse-location grant and
 * one location fix before the confirm dialog appears.
 */
package com.b2b.impm.Fragments;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.CountDownTimer;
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
import androidx.annotation.NonNull;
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
import com.google.android.material.snackbar.BaseTransientBottomBar;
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
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the flow's state in fields rather than passing it between methods, so the order of calls
 * matters. doBenef must succeed before verify_account or doTransfer can send real dmr_id and
 * dmr_session values, and doKyc must set kyc_id before doOtp or resendOTP send it. The host
 * activity has to be a MoneyActivity, because onCreateView casts getActivity() to that type.
 */
public class FragmentMoneyTransferPayout extends Fragment {
    TextView moneyTextTitle;

    /**
     * Created in onCreateView but only started by doKyc's open_otp branch and by the resend link;
     * cancelled when OTP authentication succeeds and in onDestroy.
     */
    private CountDownTimer countDownTimer;

    private SearchableSpinner banklistspinner;
    private RadioButton imps, neft;
    /**
     * Parallel to bankslist but without its "Select Bank" header, so spinner position p maps to
     * banks.get(p - 1). Both lists are cleared and refilled on each successful beneficiary lookup.
     */
    private ArrayList<BankListModel> banks;
    private ArrayList<String> bankslist;
    private BankListModel blist;
    /**
     * transaction_type is sent as dmr_type and follows the segmented IMPS/NEFT control, starting
     * at IMPS. bank_code_full stays null until the bank spinner reports a selection, then holds
     * the chosen bank's code, or "0" when the header row is selected.
     */
    private String transaction_type = "IMPS", bank_code_full;
    private String sdsid;
    private View ekoview;
    private EditText accno, amount, ifsccode, bene_name, benef_mobile, remittermobile;
    private TextInputLayout errmobile, erramount, erraccno, errifsccode, errbenefname, errbenefmobile, errrecipient, banklist_error;
    private RelativeLayout step1, step2, step3, step4;
    private Button gete_bene_btn, otp_verify_btn, send_money_btn, verify_btn, register_kyc_btn;
    private SegmentedGroup trans_type;
    /**
     * tmobile and tamount are snapshots taken by get_bene_btn and reused by every later request
     * until a successful transfer clears them. dmr_bid holds the chosen saved recipient's id.
     * ifsc_req is sent to the server and gates the IFSC check in step3validate, which only applies
     * when it equals "1". username and password are filled by getSHAPassword.
     */
    private String shaname, tmobile, tamount, password, username, kyc_id, dmr_session, dmr_id, dmr_bid = "", ifsc_req = "";
    private ProgressDialog progressDialog;
    private SQLiteHandler sqLiteHandler;
    PrefManager prefManager;
    private TextView balanceText;

    /**
     * Saved recipients from the lookup response, with a "Choose Recipient" placeholder at index 0
     * so spinner positions index this list directly.
     */
    private List<MTRecordsModel> mtRecordsModelsList;
    private Spinner recordsSpinner;

    private EditText pan, remitterfname, remittermname, remitterlname, otp, rememail, remaddress, remdistrict, remcity, remstate, rempincode, remdob, remshopname;
    private TextInputLayout errpan, errremfname, errremmname, errremlname, errotp, erremail, erraddress, errdistrict, errcity, errstate, errpincode, errdob, errshop;
    private ThemePref themePref;

    TextView rem_details;
    MoneyActivity moneyActivity;

    final String TAG = "MoneyActivity";
    TextView resend_otp;
    /**
     * Resend-OTP countdown length in milliseconds (60 s); the label shows it in seconds.
     */
    private final long startTime = 60 * 1000;
    /**
     * Tick period of one second, so the resend label counts down one second at a time.
     */
    private final long interval = 1 * 1000;
    /**
     * Defaults used when the activity was started without extras; otherwise onCreateView replaces
     * them from the intent, and they are sent as view_type with every request. Bundle.getString
     * returns null for a missing key, so a bundle lacking these keys leaves them null.
     */
    String open_type = "dmr1";
    String money_title = "Money Transfer 1";
    Bundle bundle;
    /**
     * Built by EnableGPSAutoMatically and reused by checkPermission for the actual location
     * request, so checkPermission depends on EnableGPSAutoMatically having run first.
     */
    LocationRequest mLocationRequest;
    LocationManager locationManager;
    /**
     * Start at 0 and are only overwritten by a location fix in checkPermission. doTransfer sends
     * them only when the location mode preference is "1".
     */
    private double latitude = 0, longitude = 0;
    /**
     * Receives the outcome of the system dialog that asks the user to switch location on; the
     * callback re-runs the settings check or falls back to Utility.enableGPS.
     */
    ActivityResultLauncher<IntentSenderRequest> someActivityResultLauncher;

    /**
     * Crash reports from this screen carry the user's mobile number as user id, plus custom keys
     * set during transfers.
     */
    FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();

    public FragmentMoneyTransferPayout() {
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // ekoview and rootView are the same view; some lookups go through one and the rest through
        // the other.
        View rootView = inflater.inflate(R.layout.fragment_money_transfer_payout, container, false);
        ekoview = rootView;
        moneyActivity = (MoneyActivity) getActivity();
        // The balance label lives in the activity's layout, not this fragment's, and updateBalance
        // refreshes it after a transfer.
        balanceText = requireActivity().findViewById(R.id.rechargeBalanceTextView);
        themePref = new ThemePref(requireActivity().getApplicationContext());

        progressDialog = new ProgressDialog(requireActivity());
        sqLiteHandler = new SQLiteHandler(requireActivity());
        prefManager = new PrefManager(requireActivity());

        // Tags crash reports with the stored mobile number and the page name, so reports from this
        // screen can be told apart.
        crashlytics.setUserId(prefManager.getMobile());
        crashlytics.setCustomKey("view_page", "FragmentMoneyTransferPayout");


        banklistspinner = rootView.findViewById(R.id.bank);
        banks = new ArrayList<>();
        bankslist = new ArrayList<>();
        banklist_error = rootView.findViewById(R.id.err_bank);

        verify_btn = rootView.findViewById(R.id.verify);

        errmobile = ekoview.findViewById(R.id.errmobile_kyc);
        remittermobile = rootView.findViewById(R.id.rem_mobile_kyc);
        imps = rootView.findViewById(R.id.imps);
        neft = rootView.findViewById(R.id.neft);
        trans_type = rootView.findViewById(R.id.radiobtndmrtype);

        rem_details = rootView.findViewById(R.id.ekorem_details);
        resend_otp = rootView.findViewById(R.id.resend_otp);

        // Created now but not started; the countdown begins only when doKyc opens the OTP step or
        // the resend link is tapped.
        countDownTimer = new MyCountDownTimer(startTime, interval);

        // Appends the initial seconds (60) to the label's layout text; MyCountDownTimer later
        // replaces the whole text with the remaining seconds on each tick.
        String text = resend_otp.getText() + String.valueOf((startTime / 1000));
        resend_otp.setText(text);

        trans_type.setTintColor(Color.parseColor("#391856"), Color.parseColor("#FFFFFF"));

        // Validates the beneficiary fields, then starts the two-phase verification. The first call
        // only asks the server for the verification charge, and the account_verification call is
        // sent only after "Proceed" in show_verify_charges_alert.
        verify_btn.setOnClickListener(v -> {
            String ac_name = bene_name.getText().toString();
            String ac_no = accno.getText().toString();
            String ifsc = ifsccode.getText().toString();
            if (step3validate())
                verify_account("verification_charge");
        });

        // Maps the segmented control to the dmr_type that doTransfer sends: the NEFT button gives
        // "NEFT", and any other checked id gives "IMPS".
        trans_type.setOnCheckedChangeListener((radioGroup, i) -> {
            if (i == R.id.neft)
                transaction_type = "NEFT";
            else
                transaction_type = "IMPS";
        });


        // Disables the link before restarting the 60 s countdown, so it can't be tapped again
        // until MyCountDownTimer.onFinish re-enables it, then asks the server to resend the OTP.
        resend_otp.setOnClickListener(v -> {
            disableotpbtn();
            countDownTimer.start();
            resendOTP();
        });

        errpan = rootView.findViewById(R.id.err_panunumber);
        pan = rootView.findViewById(R.id.pan);
        errremfname = rootView.findViewById(R.id.err_firstname);
        remitterfname = rootView.findViewById(R.id.firstname);
        errremmname = rootView.findViewById(R.id.err_middlename);
        remittermname = rootView.findViewById(R.id.middlename);
        errremlname = rootView.findViewById(R.id.err_lastname);
        remitterlname = rootView.findViewById(R.id.lastname);
        errotp = rootView.findViewById(R.id.err_otp);
        otp = rootView.findViewById(R.id.otp);
        erremail = rootView.findViewById(R.id.err_email);
        rememail = rootView.findViewById(R.id.email);
        erraddress = rootView.findViewById(R.id.err_address);
        remaddress = rootView.findViewById(R.id.address);
        errdistrict = rootView.findViewById(R.id.err_district);
        remdistrict = rootView.findViewById(R.id.district);
        errcity = rootView.findViewById(R.id.err_city);
        remcity = rootView.findViewById(R.id.city);
        errstate = rootView.findViewById(R.id.err_state);
        remstate = rootView.findViewById(R.id.state);
        errpincode = rootView.findViewById(R.id.err_pincode);
        rempincode = rootView.findViewById(R.id.pincode);
        errdob = rootView.findViewById(R.id.dobLayout);
        remdob = rootView.findViewById(R.id.dobkycEdit);
        errshop = rootView.findViewById(R.id.err_shopname);
        remshopname = rootView.findViewById(R.id.shop_name);

        erraccno = rootView.findViewById(R.id.err_bene_account);
        accno = rootView.findViewById(R.id.bene_account);
        errifsccode = rootView.findViewById(R.id.err_bene_ifsc);
        ifsccode = rootView.findViewById(R.id.bene_ifsc);
        erramount = rootView.findViewById(R.id.erramount_kyc);
        amount = rootView.findViewById(R.id.mnytrnsamnt_kyc);
        errbenefname = rootView.findViewById(R.id.err_bene_name);
        bene_name = rootView.findViewById(R.id.bene_name);
        errbenefmobile = rootView.findViewById(R.id.err_bene_mobile);
        benef_mobile = rootView.findViewById(R.id.bene_mobile);

        errrecipient = rootView.findViewById(R.id.err_recipient);
        recordsSpinner = rootView.findViewById(R.id.recordInput);
        banklist_error = rootView.findViewById(R.id.err_bank);

        step1 = rootView.findViewById(R.id.step1);
        step2 = rootView.findViewById(R.id.step2);
        step3 = rootView.findViewById(R.id.step3);
        step4 = rootView.findViewById(R.id.step4);


        // User name from preferences, sent as user_name by the flow's requests; updateBalance
        // receives it as an argument.
        shaname = prefManager.S_USERNAME();
        gete_bene_btn = rootView.findViewById(R.id.getBenef);
        // Entry point of the flow: validates mobile and amount, then fetches beneficiaries and
        // banks through doBenef.
        gete_bene_btn.setOnClickListener(v -> get_bene_btn());
        register_kyc_btn = rootView.findViewById(R.id.register_kyc);
        otp_verify_btn = rootView.findViewById(R.id.otpverify);
        send_money_btn = rootView.findViewById(R.id.transfer);
        moneyTextTitle = rootView.findViewById(R.id.moneykyctitle);

        // Title and view type come from the host activity's intent extras. reload_activity writes
        // them back into the intent before restarting, so the reloaded screen gets the same
        // values.
        bundle = requireActivity().getIntent().getExtras();
        if (bundle != null) {
            open_type = bundle.getString("open_type");
            money_title = bundle.getString("money_title");
            moneyTextTitle.setText(money_title);
        }

//      to transfer amount
        send_money_btn.setOnClickListener(v -> {
            Log.d(TAG, "onCreateView: dmr_loc :" + prefManager.getDmrLocation());
            if (step3validate()) {

                // Transfers start only after step3validate passes. With location mode "1" the
                // confirm dialog appears only after the settings, permission and location-fix
                // steps in EnableGPSAutoMatically and checkPermission succeed; otherwise it is
                // shown at once. Both routes end in doTransfer.
                if ("1".equals(prefManager.getDmrLocation())) {
                    EnableGPSAutoMatically();
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
                    builder.setTitle("Confirm Transfer");
                    builder.setMessage("Are you sure want to Transfer Amount ?");
                    builder.setPositiveButton("Transfer", (dialog, which) -> {
                        // Only the Transfer button starts doTransfer; Cancel closes the dialog
                        // without any request.
                        doTransfer();
                    });
                    builder.setNegativeButton("Cancel", (dialog, which) -> {
                    });
                    builder.show();
                }

            }
        });

        // The OTP is only sent when step4validate accepts it, meaning at least five characters.
        otp_verify_btn.setOnClickListener(v -> {
            if (step4validate())
                doOtp();
        });

        // Submits the KYC form to doKyc whenever step2validate returns true.
        register_kyc_btn.setOnClickListener(v -> {
            if (step2validate())
                doKyc();
        });

        // Today's date is read once here and used as the date picker's initial selection in both
        // the click and focus listeners below.
        final Calendar calendar = Calendar.getInstance();
        System.out.println("Current time => " + calendar.getTime());
        @SuppressLint("SimpleDateFormat") SimpleDateFormat formatter = new SimpleDateFormat("dd-M-yyyy");
        int cyear = calendar.get(Calendar.YEAR);
        int cMonth = calendar.get(Calendar.MONTH);
        int cDay = calendar.get(Calendar.DAY_OF_MONTH);


        // Opens a date picker and writes the chosen date as yyyy-MM-dd into the DOB field, which
        // doKyc sends as dob.
        remdob.setOnClickListener(v ->

                new DatePickerDialog(requireActivity(), (datePicker, year, month, dayOfMonth) -> {
                    String yString = String.valueOf(year);
                    // DatePicker months are zero-based, hence the +1. For example, year 1990,
                    // month 2, day 7 becomes "1990-03-07" after both paddings below.
                    String mString = String.valueOf(month + 1);
                    String dString = String.valueOf(dayOfMonth);

                    // Pads single-digit months and days to two digits so the text always has the
                    // fixed yyyy-MM-dd width.
                    if (Integer.parseInt(mString) < 10) {
                        mString = "0" + mString;
                    }

                    if (Integer.parseInt(dString) < 10) {
                        dString = "0" + dString;
                    }

                    remdob.setText(yString + "-" + mString + "-" + dString);

                }, cyear, cMonth, cDay).show());


        // Focus also opens the picker, so reaching the field by keyboard navigation shows it too.
        // A click on a field that already has focus is handled by the click listener above.
        remdob.setOnFocusChangeListener((view, hasFocus) -> {
            Log.d("TAG", "onFocusChange: " + hasFocus);
            if (hasFocus) {
                new DatePickerDialog(requireActivity(), (datePicker, year, month, dayOfMonth) -> {
                    String yString = String.valueOf(year);
                    String mString = String.valueOf(month + 1);
                    String dString = String.valueOf(dayOfMonth);

                    if (Integer.parseInt(mString) < 10) {
                        mString = "0" + mString;
                    }

                    if (Integer.parseInt(dString) < 10) {
                        dString = "0" + dString;
                    }

                    remdob.setText(yString + "-" + mString + "-" + dString);

                }, cyear, cMonth, cDay).show();
            }
        });
        // SDS id from preferences, sent as sds by showDeductInfos.
        sdsid = prefManager.getSdsId();


        // When the fragment is created with arguments carrying an amount and a remitter mobile,
        // the form is pre-filled and the beneficiary lookup starts at once. The dialog opened here
        // is closed either by get_bene_btn when validation fails or by doBenef's response
        // handling.
        if (getArguments() != null) {
            progressDialog.setMessage("Loading...");
            progressDialog.setCancelable(false);
            showDialog();
            String amount1 = getArguments().getString("amount");
            String mob = getArguments().getString("rem_mob");
            remittermobile.setText(mob);
            amount.setText(amount1);
            get_bene_btn();
        }


        // handles the result of the location settings resolution dialog
        someActivityResultLauncher = registerForActivityResult(
                new ActivityResultContracts.StartIntentSenderForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {

                        Log.d(TAG, "onActivityResult: " + result.getResultCode());
                        // An OK result means the user switched location on, so the settings check
                        // runs again from the start. Any other result hands over to
                        // Utility.enableGPS, and no transfer follows from this path.
                        if (result.getResultCode() == Activity.RESULT_OK) {
                            EnableGPSAutoMatically();
                        } else {
                            Utility.enableGPS(getActivity());

                        }
                    }
                });

        Log.d(TAG, "onCreateView: eko");
        return rootView;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the countdown so its callbacks don't touch resend_otp after the fragment is
        // destroyed.
        countDownTimer.cancel();
    }


    /**
     * Asks Play services whether the device settings satisfy a high-accuracy location request. If
     * they do, checkPermission continues the flow. If the user can resolve the failure, the system
     * dialog is launched through someActivityResultLauncher, and its OK result calls this method
     * again. Any other failure status ends the flow here without a message.
     */
    public void EnableGPSAutoMatically() {
        // Stored in mLocationRequest so checkPermission can request updates with the same priority
        // and intervals (3 s normal, 2 s fastest).
        mLocationRequest = LocationRequest.create().setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY).setInterval(3000).setFastestInterval(2000);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(mLocationRequest);
        // Makes the settings dialog appear even when the user has declined it before.
        builder.setAlwaysShow(true);
        Task<LocationSettingsResponse> result = LocationServices.getSettingsClient(getActivity())
                .checkLocationSettings(builder.build());
        result.addOnCompleteListener(new OnCompleteListener<LocationSettingsResponse>() {

            @Override
            public void onComplete(Task<LocationSettingsResponse> task) {
                try {
                    // getResult rethrows a failed settings check as ApiException, which routes
                    // control to the catch block; the response value itself is not needed.
                    LocationSettingsResponse response = task.getResult(ApiException.class);
                    checkPermission();
                } catch (ApiException exception) {
                    if (exception.getStatusCode() == LocationSettingsStatusCodes.RESOLUTION_REQUIRED) {
                        Log.d(TAG, "onComplete: try");
                        // A RESOLUTION_REQUIRED status arrives as a ResolvableApiException, so the
                        // cast holds in this branch.
                        ResolvableApiException resolvable = (ResolvableApiException) exception;
                        IntentSenderRequest intentSenderRequest = new IntentSenderRequest.Builder(resolvable.getResolution()).build();
                        someActivityResultLauncher.launch(intentSenderRequest);
                    }
                }
            }
        });
    }

    /**
     * Shows the location progress dialog, makes sure coarse-location permission is granted and GPS
     * is on, then takes a single location fix and opens the transfer confirmation. It relies on
     * mLocationRequest from EnableGPSAutoMatically. Each exit path either hides the dialog or
     * leaves it for the location callback to hide.
     */
    private void checkPermission() {
        progressDialog.setMessage(getString(R.string.dialog_location));
        progressDialog.setCancelable(false);
        showDialog();
        progressDialog.setOnDismissListener(dialog -> {
        });


        showDialog();
        Log.d(TAG, "checkPermission: 0");

        // Only ACCESS_COARSE_LOCATION is requested. onSameThread makes Dexter deliver the listener
        // callbacks on the thread that calls check.
        Dexter.withContext(getActivity())
                .withPermissions(
                        Manifest.permission.ACCESS_COARSE_LOCATION
                )
                .withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                        Log.d(TAG, "onPermissionsChecked: 1");
                        // Proceeds when Dexter reports the grant or when the permission is already
                        // held. A missing permission is handled by the separate check after this
                        // block.
                        if (report.areAllPermissionsGranted() || ActivityCompat.checkSelfPermission(getActivity().getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

                            Log.d(TAG, "onPermissionsChecked: 2");
                            locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);


                            Log.d(TAG, "onPermissionsChecked: 3");

                            Log.d(TAG, "onPermissionsChecked: 4");

                            // The fix is requested only when the GPS provider is enabled;
                            // otherwise the dialog is hidden and Utility.enableGPS takes over,
                            // with no transfer.
                            if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {

                                Log.d(TAG, "onPermissionsChecked: 5");

                                if (ActivityCompat.checkSelfPermission(getActivity().getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                                    Log.d(TAG, "onPermissionsChecked: error");
                                    return;
                                } else {
                                    Log.d(TAG, "onPermissionsChecked: done");

                                    // Updates are delivered on the main looper, so the callback
                                    // can update views and show dialogs directly.
                                    LocationServices.getFusedLocationProviderClient(getActivity())
                                            .requestLocationUpdates(mLocationRequest, new LocationCallback() {
                                                @Override
                                                public void onLocationResult(@NonNull LocationResult locationResult) {
                                                    super.onLocationResult(locationResult);
                                                    // Removing the callback on its first delivery turns
                                                    // the periodic request into a one-shot fix.
                                                    LocationServices.getFusedLocationProviderClient(getActivity())
                                                            .removeLocationUpdates(this);
                                                    if (locationResult != null && locationResult.getLocations().size() > 0) {
                                                        // A result can hold several locations, and the last
                                                        // one is the most recent. With three entries, index
                                                        // = 3 - 1 = 2.
                                                        int index = locationResult.getLocations().size() - 1;
                                                        latitude = locationResult.getLocations().get(index).getLatitude();
                                                        longitude = locationResult.getLocations().get(index).getLongitude();

                                                        Log.d(TAG, "onLocationResult: " + "Latitude: " + latitude +
                                                                "\n" +
                                                                "Longitude: " + longitude);

                                                        hideDialog();


                                                        // The same confirmation as the non-location path in
                                                        // onCreateView; here its Transfer button reaches
                                                        // doTransfer with latitude and longitude filled in.
                                                        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
                                                        builder.setTitle("Confirm Transfer");
                                                        builder.setMessage("Are you sure want to Transfer Amount ?");
                                                        builder.setPositiveButton("Transfer", (dialog, which) -> {
                                                            doTransfer();
                                                        });
                                                        builder.setNegativeButton("Cancel", (dialog, which) -> {
                                                        });
                                                        builder.show();
                                                    } else {
                                                        hideDialog();
                                                        Toast.makeText(getActivity(), "Problem in getting location.Try again", Toast.LENGTH_SHORT).show();
                                                    }


                                                }
                                            }, Looper.getMainLooper());
                                    Log.d(TAG, "onPermissionsChecked: done1");
                                }
                            } else {
                                hideDialog();
                                Log.d(TAG, "onPermissionsChecked: false");

                                Utility.enableGPS(getActivity());
                            }

                        }

                        // permission still missing: point the user to Settings
                        if (ActivityCompat.checkSelfPermission(getActivity().getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                            Log.d(TAG, "onPermissionsChecked: denied");
                            // show alert dialog navigating to Settings
                            hideDialog();
                            // Cancels any pending Volley requests tagged "req_login" before
                            // pointing the user to the app settings; no transfer follows.
                            AppController.getInstance().cancelPendingRequests("req_login");

                            Utility.showSettingsDialog(getActivity());

                        }
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                        // Continues the permission request without showing any rationale screen of
                        // its own.
                        token.continuePermissionRequest();
                    }
                })
                .withErrorListener(new PermissionRequestErrorListener() {
                    @Override
                    public void onError(DexterError error) {
                        // A Dexter error ends the flow with a toast; no transfer is made.
                        hideDialog();
                        Toast.makeText(getActivity(), "Error occurred! ", Toast.LENGTH_SHORT).show();
                    }
                })
                .onSameThread()
                .check();
    }

    /**
     * Copies mobile and amount into tmobile and tamount only after they pass step1validate, so
     * later requests send validated values.
     */
    private void get_bene_btn() {
        if (step1validate()) {
            tmobile = remittermobile.getText().toString();
            tamount = amount.getText().toString();
            Utility.hideKeyboard(requireActivity());
            doBenef();
        } else {
            // Closes the loading dialog that the arguments path in onCreateView opened before
            // calling here.
            hideDialog();
        }
    }

    /**
     * The alert can't be dismissed with back or an outside tap; its only button repeats the
     * beneficiary lookup through doBenef.
     */
    private void showAlert(String s, String message) {

        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
        builder.setTitle(s);
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setPositiveButton("Understood", (dialog, which) -> doBenef());
        builder.show();
    }

    /**
     * Posts the amount to MT_Ret_comm and shows the returned message in showAlert, titled with the
     * amount; 500 gives "To Transfer ₹500 ?". A failed status with provider "changed" reloads the
     * activity. Any other status, or a network error, only closes the dialog.
     */
    private void showDeductInfos(String actamount) {
        progressDialog.setMessage("Loading...");
        progressDialog.setCancelable(false);
        showDialog();

        StringRequest strReq = new StringRequest(Request.Method.POST, new URLS().MT_Ret_comm,
                response -> {
                    Log.d(TAG, "showDeductInfos: " + response);
                    try {
                        hideDialog();
                        JSONObject jObj = new JSONObject(response);
                        String status = jObj.getString("status").toLowerCase();
                        switch (status) {
                            case "success":
                                String message = jObj.getString("message");
                                showAlert("To Transfer ₹" + actamount + " ?", message);
                                break;
                            case "failed":
                                message = jObj.getString("message");
                                Toast.makeText(requireActivity(), message, Toast.LENGTH_LONG).show();
                                // optString returns "" for a missing key, so the comparison simply
                                // yields false instead of throwing.
                                if (jObj.optString("provider").equals("changed"))
                                    reload_activity(message);
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();

                    }

                }, error -> hideDialog()) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>(); // Map the data
                params.put("amount", actamount);
                params.put("sds", sdsid);
                params.put("token", prefManager.getAppValue());
                params.put("user_mob", prefManager.S_USERNAME_NEW());
                params.put("view_type", open_type);
                return params;
            }
        };
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, "deduct_amount_info");

    }

    /**
     * Sends the beneficiary details under the given req_type. With "verification_charge" the
     * server's message is shown as the charge and the user can proceed. With
     * "account_verification" a non-empty name from the server replaces the typed beneficiary name.
     * Depends on dmr_session and dmr_id from doBenef and on bank_code_full from the bank spinner.
     */
    private void verify_account(String req_type) {

        progressDialog.setMessage("Verifying Account Details");
        progressDialog.setCancelable(false);
        showDialog();

        StringRequest strReq = new StringRequest(Request.Method.POST, new URLS().DO_MT_INSPAYOUT,
                response -> {
                    Log.d("TAG", "onResponse: verify_account : " + response);
                    try {
                        hideDialog();
                        JSONObject jObj = new JSONObject(response);
                        // getString throws when status is absent; control then lands in the catch
                        // block, and the dialog has already been hidden.
                        String status = jObj.getString("status").toLowerCase();
                        switch (status) {
                            case "success":
                                // optString here, unlike the failed branch, so a success reply
                                // without a message still shows the dialog, with empty text.
                                String message = jObj.optString("message");

                                if (req_type.equals("verification_charge")) {
                                    show_verify_charges_alert("Charges", message);
                                } else if (req_type.equals("account_verification")) {
                                    String name = jObj.getString("name");
                                    // An empty name from the server leaves whatever the user
                                    // typed.
                                    if (!"".equals(name)) {
                                        bene_name.setText(name);
                                    }
                                    AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
                                    builder.setMessage(message);
                                    builder.setPositiveButton("OK", (dialog, which) -> {
                                    });
                                    builder.show();
                                }
                                break;
                            case "failed":
                                message = jObj.getString("message");
                                Toast.makeText(requireActivity(), message, Toast.LENGTH_LONG).show();
                                // A provider change triggers reload_activity, which restarts the
                                // screen after 4 s. Otherwise the message is also shown in a
                                // snackbar alongside the toast.
                                if (jObj.optString("provider").equals("changed")) {
                                    reload_activity(message);
                                } else {
                                    Snackbar.make(requireActivity().findViewById(android.R.id.content), message, BaseTransientBottomBar.LENGTH_LONG)
                                            .setAction("Okay", view -> {
                                            })
                                            .show();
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

                Map<String, String> params = new HashMap<>(); // Map the data
                params.put("password", getSHAPassword());
                params.put("customer_number", tmobile);
                params.put("req_type", req_type);
                params.put("user_name", shaname);
                params.put("dmr_session", dmr_session);
                // Verification always sends dmr_bid "new", whatever saved recipient is chosen in
                // recordsSpinner.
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
                params.put("view_type", open_type);
                // Logs the copy from withoutSecrets, so the password and both tokens stay out of
                // logcat.
                Log.d("TAG", "getParams: " + withoutSecrets(params));
                return params;
            }
        };
        // 60 s timeout with zero retries, so Volley sends the request once and a timeout reaches
        // the error listener.
        strReq.setRetryPolicy(new DefaultRetryPolicy(60000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, "verify_account ");

    }

    /**
     * Shows the server message non-cancellably, then after 4000 ms finishes the activity and
     * starts it again from its own intent, with transition animations suppressed on both sides.
     */
    private void reload_activity(String message) {
        progressDialog.setMessage(message);
        progressDialog.setCancelable(false);
        showDialog();
        Runnable progressRunnable = () -> {
            progressDialog.cancel();
            requireActivity().finish();
            requireActivity().overridePendingTransition(0, 0);
            // open_type and money_title go back into the intent first, so the restarted activity's
            // onCreateView reads the same title and view type.
            requireActivity().getIntent().putExtra("open_type", open_type);
            requireActivity().getIntent().putExtra("money_title", money_title);
            startActivity(requireActivity().getIntent());
            requireActivity().overridePendingTransition(0, 0);
        };
        // new Handler() binds to the current thread's looper; the caller is Volley's response
        // listener, which runs on the main thread.
        Handler pdCanceller = new Handler();
        pdCanceller.postDelayed(progressRunnable, 4000);
    }

    /**
     * Second step of account verification: Proceed sends account_verification, and Cancel stops
     * without another request.
     */
    private void show_verify_charges_alert(String s, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
        builder.setTitle(s);
        builder.setMessage(message);
        builder.setPositiveButton("Proceed", (dialog, which) -> verify_account("account_verification"));
        builder.setNegativeButton("Cancel", (dialog, which) -> {
        });
        builder.show();
    }

    /**
     * Re-enables the resend link and gives it the enabled color; MyCountDownTimer.onFinish calls
     * it.
     */
    private void enableotpbtn() {
        resend_otp.setEnabled(true);
        resend_otp.setBackgroundColor(requireActivity().getApplicationContext().getResources().getColor(R.color.otpbtnenable));
    }

    /**
     * Counterpart of enableotpbtn, used while the countdown runs so the link can't be tapped.
     */
    private void disableotpbtn() {
        resend_otp.setEnabled(false);
        resend_otp.setBackgroundColor(requireActivity().getApplicationContext().getResources().getColor(R.color.otpbtndisable));
    }

    /**
     * Looks up the remitter by tmobile and tamount (req_type "benef"). On success it stores dmr_id
     * and dmr_session for later calls, and fills the bank spinner and the saved-recipient spinner
     * from the same response. It then locks the mobile and amount fields and reveals step3, with
     * the transfer button in place of the lookup button. A failed status shows the server message;
     * other statuses and network errors only close the dialog.
     */
    public void doBenef() {
        progressDialog.setMessage("Getting Beneficiary Details...");
        progressDialog.setCancelable(false);
        showDialog();

        StringRequest strReq = new StringRequest(Request.Method.POST, new URLS().DO_MT_INSPAYOUT,
                response -> {
                    Log.d(TAG, "getBenef: " + response);

                    try {
                        hideDialog();
                        Log.d("response", response);

                        JSONObject jObj = new JSONObject(response);
                        // optString gives "" when status is missing, and toLowerCase lets
                        // "SUCCESS" or "Failed" match the cases below.
                        String status = jObj.optString("status").toLowerCase();

                        //Use The Response Status
                        switch (status) {
                            case "success": {

                                // getString throws if either key is missing; control then skips
                                // the rest of this branch through the catch block.
                                dmr_id = jObj.getString("dmr_id");
                                dmr_session = jObj.getString("dmr_session");
                                getBankList(response);
                                // Locking these keeps the screen in step with tmobile and tamount,
                                // which were captured before the request.
                                remittermobile.setEnabled(false);
                                amount.setEnabled(false);
                                step3.setVisibility(View.VISIBLE);
                                gete_bene_btn.setVisibility(View.GONE);
                                send_money_btn.setVisibility(View.VISIBLE);
                                generateRecordsLists(response);
                                String name1 = jObj.optString("name", "");
                                break;
                            }
                            case "failed": {
                                String message = jObj.getString("message");
                                Snackbar.make(requireActivity().findViewById(android.R.id.content), message, BaseTransientBottomBar.LENGTH_LONG)
                                        .setAction("Okay", view -> {
                                        })
                                        .show();
                                break;
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();

                    }
                }, error -> hideDialog()) {
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<>(); // Map the data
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
                Log.d("datas : ", "getParams: " + withoutSecrets(params));
                return params;
            }
        };
        // A single attempt with a 60 s timeout, as in verify_account.
        strReq.setRetryPolicy(new DefaultRetryPolicy(60000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, "get_benef");


    }

    /**
     * Parses the bank_list array from the lookup response into banks and the display list
     * bankslist, then binds the spinner. status is compared case-sensitively here, unlike the
     * lower-cased check in doBenef, so only an exact "success" fills the list.
     */
    public void getBankList(String response) {

        try {
            JSONObject jObj = new JSONObject(response);

            String status = jObj.getString("status");
            if (status.equals("success")) {
                // Clearing first means a repeated lookup replaces the list instead of adding
                // duplicates to it.
                bankslist.clear();
                banks.clear();
                hideDialog();
                JSONArray res = (JSONArray) jObj.get("bank_list");
                // Header row at index 0, which the spinner listener treats as "no bank chosen".
                bankslist.add("Select Bank");
                for (int i = 0; i < res.length(); i++) {

                    JSONObject obj = null;

                    obj = res.getJSONObject(i);
                    // bankId supplies both the first constructor argument and the code. name is
                    // the label shown in the spinner, and ifscGlobal is the IFSC filled in when
                    // this bank is picked.
                    String name = obj.getString("bankId");
                    String id = obj.getString("name");
                    String isactive = obj.getString("ifscGlobal");
                    String code = obj.getString("bankId");
                    blist = new BankListModel(name, id, isactive, code);
                    // The stored code joins the two bankId values with a tilde; bankId "12" gives
                    // "12~12". That value becomes bank_code_full and is sent as banks.
                    blist.set_bank_code(name + "~" + code);
                    blist.set_bank_name(id);
                    blist.set_bank_ifsc(isactive);
                    blist.setBankid(code);
                    banks.add(blist);
                    bankslist.add(id);
                }
                // An empty bank_list still leaves the "Select Bank" header, so the spinner is
                // bound with that single row.
                if (banks.isEmpty()) {
                    hideDialog();
                    Toast.makeText(requireActivity(), "Bank List Not Available", Toast.LENGTH_LONG).show();
                }

                Log.d("TAG", "getBankList: " + bankslist);
                setBanklistSpinner();
            } else {
                String message = jObj.getString("message");
                hideDialog();
                Toast.makeText(requireActivity(), message, Toast.LENGTH_LONG).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    /**
     * Binds bankslist to the searchable bank spinner. Choosing a bank fills the IFSC field, then
     * hides and resets the saved-recipient spinner. Choosing the header row clears the IFSC, sets
     * bank_code_full to "0" and shows the recipient spinner again, so the user works with either a
     * bank or a saved recipient.
     */
    private void setBanklistSpinner() {
        FragmentActivity context = requireActivity();
        if (context != null) {
            ArrayAdapter<String> adapterView = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, bankslist);
            adapterView.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
            banklistspinner.setAdapter(adapterView);
            banklistspinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    Log.d("TAG", "onItemSelected: ");
                    if (position > 0) {

                        // Position is one ahead of the banks index because of the header; position
                        // 3 reads banks.get(2).
                        bank_code_full = banks.get(position - 1).get_bank_code();
                        ifsccode.setText(banks.get(position - 1).get_bank_ifsc());
                        verify_btn.setVisibility(View.VISIBLE);
                        recordsSpinner.setVisibility(View.GONE);
                        recordsSpinner.setSelection(0);
                    } else {
                        Log.d("TAG", "onItemSelected: 0");

                        ifsccode.setText("");
                        // "0" is the value sent as banks when no bank row is chosen, for example
                        // when a saved recipient is used.
                        bank_code_full = "0";
                        verify_btn.setVisibility(View.VISIBLE);
                        recordsSpinner.setVisibility(View.VISIBLE);
                    }
                    Log.d("TAG", "onItemSelected: " + bank_code_full);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }


            });
        }
    }

    /**
     * Fetches the wallet balance for the given user. On success the message field carries the
     * balance, which is saved to preferences and shown in the activity's balance label with a ₹
     * prefix. Errors and non-success statuses leave the old balance on screen.
     */
    private void updateBalance(final String username) {
        Log.d("Get", "balance");
        StringRequest strReq = new StringRequest(Request.Method.POST,
                new URLS().userWalletBalLink, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d("Response", response.toString());

                try {
                    JSONObject jObj = new JSONObject(response);
                    String status = jObj.getString("status");
                    Log.d("Status :", status);
                    if (status.equals("success")) {
                        // The balance arrives as text in message and is stored and shown as
                        // received, without parsing.
                        String Moneybal = jObj.getString("message");
                        Log.d("Moneybal:", Moneybal);
                        prefManager.setBalance(Moneybal);
                        balanceText.setText("₹" + Moneybal);

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
        }, new Response.ErrorListener() {

            // Network errors are ignored; this request has no dialog to close.
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("user_name", username);
                params.put("token", prefManager.getAppValue());
                params.put("version_code", Utility.getVersionCode(requireActivity()));
                params.put("app_token", getResources().getString(R.string.def_token));
                params.put("user_mob", prefManager.S_USERNAME_NEW());
                params.put("view_type", open_type);
                return params;
            }

        };
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, "req_balance");
    }

    /**
     * Sends the transfer (req_type "enrolment") with the beneficiary fields, the session from
     * doBenef, the chosen recipient id and bank code, and the last location fix in location mode.
     * On success it clears the session fields, hides the transfer and verify buttons, refreshes
     * the balance and calls MoneyTabFragment.tab_move. A network error or an unreadable reply
     * shows a "status unknown" toast instead of a failure message.
     */
    public void doTransfer() {
        Utility.hideKeyboard(getActivity());
        progressDialog.setMessage("Loading...");
        progressDialog.setCancelable(false);
        showDialog();

        StringRequest strReq = new StringRequest(Request.Method.POST, new URLS().DO_MT_INSPAYOUT,
                response -> {
                    // Records the raw reply in Crashlytics before parsing, so a crash while
                    // handling it still carries the server's answer.
                    crashlytics.setCustomKey("doTransferPayout_response", response);


                    try {
                        hideDialog();
                        Log.d("response", response);

                        JSONObject jObj = new JSONObject(response);
                        String status = jObj.optString("status").toLowerCase();

                        //Use The Response Status
                        switch (status) {
                            case "success": {
                                // After clearing, any further request from this form would go out
                                // without dmr_id and dmr_session. Hiding both buttons leaves the
                                // form with no way to submit again.
                                tmobile = "";
                                tamount = "";
                                dmr_id = "";
                                dmr_session = "";
                                send_money_btn.setVisibility(View.GONE);
                                verify_btn.setVisibility(View.GONE);
                                // shaname is the same user name this transfer was sent under.
                                updateBalance(shaname);

                                Utility.doAlert(getActivity(), "Money Transfer", jObj.optString("message"));
                                Snackbar.make(requireActivity().findViewById(android.R.id.content), jObj.getString("message"), BaseTransientBottomBar.LENGTH_LONG)
                                        .setAction("Okay", view -> {
                                        })
                                        .show();

                                // A static call on MoneyTabFragment; it doesn't read this
                                // fragment's state.
                                MoneyTabFragment.tab_move();

                                break;
                            }
                            case "failed": {
                                String message = jObj.getString("message");
                                Snackbar.make(requireActivity().findViewById(android.R.id.content), message, BaseTransientBottomBar.LENGTH_LONG)
                                        .setAction("Okay", view -> {
                                        })
                                        .show();
                                break;
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A reply that isn't valid JSON is treated like a network error, because
                        // the server may have processed the transfer even when its reply can't be
                        // read.
                        Toast.makeText(requireActivity(), "Transfer status unknown. Please check the transaction report before trying again.", Toast.LENGTH_LONG).show();

                    }
                }, error -> {
                    hideDialog();
                    Toast.makeText(requireActivity(), "Transfer status unknown. Please check the transaction report before trying again.", Toast.LENGTH_LONG).show();
                }) {
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<>(); // Map the data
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
                // dmr_bid is the saved recipient id chosen in recordsSpinner: "0" for the
                // placeholder, or "" if no recipient was ever selected.
                params.put("recipient", dmr_bid);
                // bank_code_full is the chosen bank's code, or "0" when the bank spinner sits on
                // its header row.
                params.put("banks", bank_code_full);
                params.put("dmr_ifsc", ifsccode.getText().toString());
                params.put("dmr_type", transaction_type);
                params.put("remarks", "");
                params.put("ifsc_req", ifsc_req);
                // Coordinates are attached only in location mode; in any other mode the keys are
                // left out rather than sent as 0.
                if ("1".equals(prefManager.getDmrLocation())) {

                    // String.valueOf renders the doubles in Java's default form; 12.5 becomes
                    // "12.5".
                    params.put("lat", String.valueOf(latitude));
                    params.put("long", String.valueOf(longitude));
                }
                // The snapshot is taken before token, app_token and the remaining keys are added,
                // and withoutSecrets drops the password, so the Crashlytics key carries neither
                // the password nor the two tokens.
                crashlytics.setCustomKey("doTransferEko_req_params", withoutSecrets(params).toString());
                params.put("token", prefManager.getAppValue());
                params.put("version_code", Utility.getVersionCode(requireActivity()));
                params.put("app_token", getResources().getString(R.string.def_token));
                params.put("user_mob", prefManager.S_USERNAME_NEW());
                params.put("view_type", open_type);
                Log.d("datas : ", "getParams: " + withoutSecrets(params));
                return params;
            }
        };
        // Zero retries, so Volley sends the transfer once; a reply slower than 60 s reaches the
        // error listener and its "status unknown" toast.
        strReq.setRetryPolicy(new DefaultRetryPolicy(60000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, "enrolment");
    }

    /**
     * Builds mtRecordsModelsList from the records array of the lookup response, placeholder first,
     * and binds it to recordsSpinner. A non-success status leaves the previous list and adapter
     * untouched. A missing records key throws inside the try and is only printed.
     */
    private void generateRecordsLists(String response) {

        try {
            JSONObject jObj = new JSONObject(response);

            String status = jObj.getString("status");
            if ("success".equals(status)) {
                JSONArray res = (JSONArray) jObj.get("records");

                mtRecordsModelsList = new ArrayList<>();
                // Placeholder id "0" and name "Choose Recipient" are what the selection listener
                // treats as "no recipient": dmr_bid becomes "0" and the name field is cleared.
                MTRecordsModel mlist1 = new MTRecordsModel("0", "Choose Recipient", "", "", "", "");
                mtRecordsModelsList.add(mlist1);
                if (res.length() > 0) {
                    for (int i = 0; i < res.length(); i++) {
                        JSONObject obj = res.getJSONObject(i);

                        String account = obj.getString("account");
                        String name = obj.getString("name");
                        String ifsc = obj.getString("ifsc");
                        String id = obj.getString("id");
                        // address falls back to "India" and recipient_mobile to "" when absent.
                        // The other four keys are required, and a missing one stops the whole list
                        // through the JSON exception, before setSpinner runs.
                        String address = obj.optString("address", "India");
                        String recipientMobile = obj.optString("recipient_mobile");
                        MTRecordsModel mlist = new MTRecordsModel(id, name, account, ifsc, address, recipientMobile);
                        mtRecordsModelsList.add(mlist);
                    }
                }
                setSpinner();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Picks the accent color from the saved theme. When the theme-changed flag is "true" and the
     * theme name is one of the listed ones, the first string in that theme's color array is parsed
     * and also tints the segmented control. Every other case returns the fixed default color.
     * setSpinner passes the result to RecordsAdapter.
     */
    private int dynamicToolbarColor() {
        int color_back;
        String isthemeChanged = themePref.getIsThemeChanged();
        String str = themePref.getThemeName();

        if ("true".equals(isthemeChanged)) {
            TypedArray ta = null;
            Resources res = getResources();
            // toLowerCase needs getThemeName to be non-null whenever the flag is "true"; the match
            // ignores case, so "Blue" and "blue" pick the same array.
            switch (str.toLowerCase()) {
                case "red":
                    ta = res.obtainTypedArray(R.array.red);
                    break;
                case "blue":

                    ta = res.obtainTypedArray(R.array.blue);
                    break;
                case "green":
                    ta = res.obtainTypedArray(R.array.green);
                    break;
                case "orange":
                    ta = res.obtainTypedArray(R.array.orange);
                    break;
                case "pink":
                    ta = res.obtainTypedArray(R.array.pink);
                    break;
                case "brown":
                    ta = res.obtainTypedArray(R.array.brown);
                    break;
                case "purple":
                    ta = res.obtainTypedArray(R.array.purple);
                    break;
                case "dark":
                    ta = res.obtainTypedArray(R.array.dark);
                    break;
                case "grey":
                    ta = res.obtainTypedArray(R.array.grey);
                    break;
                case "lime":
                    ta = res.obtainTypedArray(R.array.lime);
                    break;
                case "light":
                    ta = res.obtainTypedArray(R.array.light);
                    break;
            }
            // An unknown theme name leaves ta null; the default color is returned and the control
            // is not re-tinted.
            if (ta != null) {
                color_back = Color.parseColor(ta.getString(0));
                // A TypedArray must be recycled after use; the color string has already been read
                // by this point.
                ta.recycle();
                trans_type.setTintColor(color_back);
            } else {
                color_back = Color.parseColor("#391856");
            }

        } else {
            color_back = Color.parseColor("#391856");
        }
        return color_back;
    }

    /**
     * Binds mtRecordsModelsList to recordsSpinner with the theme color. It must run after the list
     * is built, and generateRecordsLists calls it at that point.
     */
    private void setSpinner() {
        int dynamicColorBack = dynamicToolbarColor();

        RecordsAdapter recordsAdapter;

        recordsAdapter = new RecordsAdapter(requireActivity(), R.layout.mt_spinner_layout, R.id.txt,
                (ArrayList<MTRecordsModel>) mtRecordsModelsList, dynamicColorBack);

        recordsSpinner.setAdapter(recordsAdapter);
        recordsSpinner.setOnItemSelectedListener(new RecordsOnItemSelectedListener());
    }

    /**
     * Reacts to a saved-recipient choice. A real recipient locks the name, account and IFSC fields
     * and resets the bank spinner to its header; the placeholder reopens those fields for manual
     * entry. Either way, the row's values are copied into the fields and dmr_bid is set, which
     * doTransfer sends as recipient.
     */
    private class RecordsOnItemSelectedListener implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long id) {
            Log.d("TAG", "onItemSelected: pos:" + position);

            // Position 0 is the "Choose Recipient" placeholder.
            if (position == 0) {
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
                // Resetting the bank spinner to its header makes its listener set bank_code_full
                // to "0", so a saved recipient is sent without a bank code.
                banklistspinner.setSelection(0);
            }

            // Uses the row's id whenever its name is non-null; for the placeholder that id is "0".
            dmr_bid = mtRecordsModelsList.get(position).getName() != null ? mtRecordsModelsList.get(position).getID() : "0";

            // The placeholder's label is not copied into the name field, and null values become
            // empty text.
            String name = (mtRecordsModelsList.get(position).getName() != null && !mtRecordsModelsList.get(position).getName().equals("Choose Recipient")) ? mtRecordsModelsList.get(position).getName() : "";
            String acno = mtRecordsModelsList.get(position).getAcc() != null ? mtRecordsModelsList.get(position).getAcc() : "";
            String ifsc = mtRecordsModelsList.get(position).getIFSC() != null ? mtRecordsModelsList.get(position).getIFSC() : "";

            bene_name.setText(name);
            accno.setText(acno);
            ifsccode.setText(ifsc);

        }

        @Override
        public void onNothingSelected(AdapterView<?> arg0) {


        }
    }

    /**
     * Sends the OTP together with kyc_id (req_type "authenticate"). On success the countdown
     * stops, the step layouts are hidden, kyc_id is cleared, and an indefinite snackbar waits for
     * "Okay", which restarts the activity from its intent.
     */
    public void doOtp() {

        progressDialog.setMessage("Loading...");
        progressDialog.setCancelable(false);
        showDialog();

        StringRequest strReq = new StringRequest(Request.Method.POST, new URLS().DO_MT_INSPAYOUT,
                response -> {
                    try {
                        hideDialog();
                        Log.d("response", response);

                        JSONObject jObj = new JSONObject(response);
                        String status = jObj.optString("status").toLowerCase();

                        //Use The Response Status
                        switch (status) {
                            case "success": {
                                countDownTimer.cancel();

                                step1.setVisibility(View.GONE);
                                step4.setVisibility(View.GONE);
                                kyc_id = "";
                                // LENGTH_INDEFINITE keeps the message on screen until the action
                                // is tapped, so the restart happens only on the user's tap.
                                Snackbar.make(requireActivity().findViewById(android.R.id.content), jObj.getString("message"), Snackbar.LENGTH_INDEFINITE)
                                        .setAction("Okay", view -> {
                                            requireActivity().finish();
                                            requireActivity().overridePendingTransition(0, 0);
                                            startActivity(requireActivity().getIntent());
                                            requireActivity().overridePendingTransition(0, 0);
                                        })
                                        .show();
                                break;
                            }
                            case "failed": {
                                String message = jObj.getString("message");
                                Snackbar.make(requireActivity().findViewById(android.R.id.content), message, BaseTransientBottomBar.LENGTH_LONG)
                                        .setAction("Okay", view -> {
                                        })
                                        .show();
                                break;
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();

                    }
                }, error -> hideDialog()) {
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<>(); // Map the data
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
                Log.d("datas : ", "getParams: " + withoutSecrets(params));
                return params;
            }
        };
        strReq.setRetryPolicy(new DefaultRetryPolicy(60000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, "authenticate");
    }

    /**
     * Asks the server to send the OTP again for kyc_id (req_type "resend"). On success the resend
     * link is hidden, and nothing in this class shows it again.
     */
    public void resendOTP() {

        progressDialog.setMessage("Loading...");
        progressDialog.setCancelable(false);
        showDialog();

        StringRequest strReq = new StringRequest(Request.Method.POST, new URLS().DO_MT_INSPAYOUT,
                response -> {
                    try {
                        hideDialog();
                        Log.d("resend response", response);

                        JSONObject jObj = new JSONObject(response);
                        String status = jObj.optString("status").toLowerCase();

                        //Use The Response Status
                        switch (status) {
                            case "success": {

                                resend_otp.setVisibility(View.GONE);
                                Snackbar.make(requireActivity().findViewById(android.R.id.content), jObj.getString("message"), BaseTransientBottomBar.LENGTH_LONG)
                                        .setAction("Okay", view -> {
                                        })
                                        .show();
                                break;
                            }
                            case "failed": {
                                String message = jObj.getString("message");
                                Snackbar.make(requireActivity().findViewById(android.R.id.content), message, BaseTransientBottomBar.LENGTH_LONG)
                                        .setAction("Okay", view -> {
                                        })
                                        .show();
                                break;
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();

                    }
                }, error -> hideDialog()) {
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<>(); // Map the data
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
                Log.d("datas : ", "getParams: " + withoutSecrets(params));
                return params;
            }
        };
        strReq.setRetryPolicy(new DefaultRetryPolicy(60000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, "resend_otp");
    }

    /**
     * Submits the KYC form (req_type "onboard") with the remitter's identity and address fields.
     * On success kyc_id is stored for doOtp and resendOTP. When the reply's type is "open_otp",
     * the OTP step replaces the KYC form and the resend countdown starts.
     */
    public void doKyc() {

        progressDialog.setMessage("Loading...");
        progressDialog.setCancelable(false);
        showDialog();

        StringRequest strReq = new StringRequest(Request.Method.POST, new URLS().DO_MT_INSPAYOUT,
                response -> {
                    try {
                        hideDialog();
                        Log.d("kyc response", response);

                        JSONObject jObj = new JSONObject(response);
                        String status = jObj.optString("status").toLowerCase();

                        //Use The Response Status
                        switch (status) {
                            case "success": {
                                String type = jObj.optString("type");
                                kyc_id = jObj.optString("kyc_id");
                                Log.d("TAG", "doBenef: type " + type);
                                // Other success types still store kyc_id but keep the current
                                // layouts.
                                if ("open_otp".equals(type)) {
                                    step1.setVisibility(View.VISIBLE);
                                    step2.setVisibility(View.GONE);
                                    step4.setVisibility(View.VISIBLE);
                                    countDownTimer.start();
                                }

                                break;
                            }
                            case "failed": {
                                String message = jObj.getString("message");
                                Snackbar.make(requireActivity().findViewById(android.R.id.content), message, BaseTransientBottomBar.LENGTH_LONG)
                                        .setAction("Okay", view -> {
                                        })
                                        .show();
                                break;
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();

                    }
                }, error -> hideDialog()) {
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<>(); // Map the data
                params.put("user_name", shaname);
                params.put("password", getSHAPassword());
                params.put("req_type", "onboard");
                params.put("customer_number", tmobile);
                params.put("amount", tamount);
                params.put("token", prefManager.getAppValue());
                params.put("version_code", Utility.getVersionCode(requireActivity()));
                params.put("app_token", getResources().getString(R.string.def_token));
                params.put("user_mob", prefManager.S_USERNAME_NEW());
                params.put("address", remaddress.getText().toString());
                params.put("city", remcity.getText().toString());
                params.put("state", remstate.getText().toString());
                params.put("pincode", rempincode.getText().toString());
                params.put("district", remdistrict.getText().toString());
                params.put("pan_number", pan.getText().toString());
                params.put("first_name", remitterfname.getText().toString());
                params.put("middle_name", remittermname.getText().toString());
                params.put("last_name", remitterlname.getText().toString());
                params.put("email", rememail.getText().toString());
                params.put("dob", remdob.getText().toString());
                params.put("shop_name", remshopname.getText().toString());
                params.put("view_type", open_type);
                Log.d("datas : ", "getParams: " + withoutSecrets(params));
                return params;
            }
        };
        strReq.setRetryPolicy(new DefaultRetryPolicy(60000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, "kyc");
    }

    // copy of the request params without credentials, safe to log
    private static Map<String, String> withoutSecrets(Map<String, String> params) {
        // Copies into a new HashMap, so the caller's map keeps every key and the request still
        // sends them; only the logged copy loses password, token and app_token.
        Map<String, String> copy = new HashMap<>(params);
        copy.remove("password");
        copy.remove("token");
        copy.remove("app_token");
        return copy;
    }

    /**
     * Reads all stored users and keeps the values of the last row: the name is SHA-1 hashed
     * through Utility.sha1 into the username field, and the stored password is returned as is.
     * With no rows the loop doesn't run, and the field's earlier value is returned, which is null
     * before any row has been read.
     */
    private String getSHAPassword() {
        Log.d("Reading Name", " from Database");
        List<UserDetails> userDetailsList = sqLiteHandler.getAllUsers();
        for (UserDetails e : userDetailsList) {
            username = e.getName();
            try {
                // If SHA-1 isn't available, the unhashed name stays in username.
                username = Utility.sha1(username);
            } catch (NoSuchAlgorithmException noSuchAlgorithmException) {
                noSuchAlgorithmException.printStackTrace();
            }
            password = e.getPassword();

        }
        return password;
    }


    //check validation
    public boolean step1validate() {
        // Checks the remitter mobile first and the amount second, and marks only the first failing
        // field. The mobile needs at least 10 characters. The amount is parsed as an int and must
        // be 5 or more, so "4" fails and "5" passes.
        String mobiletxt = remittermobile.getText().toString();
        String amounttxt = amount.getText().toString();

        if (mobiletxt.isEmpty() || mobiletxt.length() < 10) {
            errmobile.setError("Enter Valid Remitter Mobile");
            erramount.setError(null);
            requestFocus(remittermobile);
            return false;
        } else if (amounttxt.isEmpty() || Integer.parseInt(amounttxt) < 5) {
            errmobile.setError(null);
            erramount.setError("Enter Amount more than ₹5");
            requestFocus(amount);
            return false;
        } else {
            erramount.setError(null);
            errmobile.setError(null);
        }
        return true;
    }

    //check validation
    public boolean step4validate() {
        // Accepts an OTP of five or more characters: "1234" fails and "12345" passes. A passing
        // OTP doesn't clear an earlier error message.
        String otptxt = otp.getText().toString();

        if (otptxt.isEmpty() || otptxt.length() <= 4) {
            errotp.setError("Enter valid OTP");
            requestFocus(otp);
            return false;
        }
        return true;
    }

    //check validation
    private boolean step2validate() {
        String namepan, email, address, city, district, state, pincode, first, middle, last, dob, shopname;
        namepan = pan.getText().toString();
        first = remitterfname.getText().toString();
        last = remitterlname.getText().toString();
        middle = remittermname.getText().toString();
        email = rememail.getText().toString();
        address = remaddress.getText().toString();
        city = remcity.getText().toString();
        district = remdistrict.getText().toString();
        state = remstate.getText().toString();
        pincode = rempincode.getText().toString();
        dob = remdob.getText().toString();
        shopname = remshopname.getText().toString();

        return true;
    }

    /**
     * Checks the beneficiary form in order and stops at the first failure, showing only that
     * field's error. Either a bank or a saved recipient must be chosen, and the name must be
     * non-empty. The account number must be longer than four characters. The IFSC needs at least
     * three characters, but only when ifsc_req is "1".
     */
    private boolean step3validate() {
        String ac_name = bene_name.getText().toString();
        String ac_no = accno.getText().toString();
        String ifsc = ifsccode.getText().toString();
        String benemobiletxt = benef_mobile.getText().toString();

        // Fails only when both spinners sit on their header rows; a selection in either one passes
        // this check.
        if (banklistspinner.getSelectedItemPosition() == 0 && recordsSpinner.getSelectedItemPosition() == 0) {
            errbenefname.setError(null);
            banklist_error.setError("Select Beneficiary Bank Account");
            erraccno.setError(null);
            erramount.setError(null);
            errifsccode.setError(null);
            requestFocus(banklistspinner);

            return false;
        } else if (ac_name.isEmpty()) {
            errbenefname.setError("Enter Beneficiary Name");
            erraccno.setError(null);
            errifsccode.setError(null);
            erramount.setError(null);
            banklist_error.setError(null);
            requestFocus(bene_name);
            return false;
        } else if (ac_no.isEmpty() || ac_no.length() <= 4) {
            errbenefname.setError(null);
            erraccno.setError("Enter Valid Account Number");
            erramount.setError(null);
            errifsccode.setError(null);
            banklist_error.setError(null);
            requestFocus(accno);
            return false;
        } else if ((ifsc.isEmpty() || ifsc.length() < 3) && ifsc_req.equals("1")) {
            errbenefname.setError(null);
            erraccno.setError(null);
            erramount.setError(null);
            banklist_error.setError(null);
            errifsccode.setError("Enter Valid IFSC code");
            requestFocus(ifsccode);
            return false;
        } else {
            errbenefname.setError(null);
            banklist_error.setError(null);
            erraccno.setError(null);
            erramount.setError(null);
            errifsccode.setError(null);
        }
        return true;
    }

    /**
     * Opens the soft keyboard only when the view actually took focus.
     */
    private void requestFocus(View view) {
        if (view.requestFocus()) {
            requireActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Does nothing if the dialog is already showing, so several steps can call it in sequence.
     */
    private void showDialog() {
        if (!progressDialog.isShowing())
            progressDialog.show();
    }

    /**
     * Does nothing if no dialog is showing, so response handlers can call it unconditionally.
     */
    private void hideDialog() {
        if (progressDialog.isShowing())
            progressDialog.dismiss();
    }


    /**
     * Counts down the resend-OTP wait, writing the remaining seconds into the resend label on each
     * tick and restoring a tappable link when it ends.
     */
    public class MyCountDownTimer extends CountDownTimer {

        public MyCountDownTimer(long startTime, long interval) {
            super(startTime, interval);
        }

        @Override
        public void onFinish() {

            // Replaces the seconds display with the resend prompt before re-enabling the link.
            resend_otp.setText("Click Here To Resend OTP");
            enableotpbtn();
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // toSeconds truncates, so 59400 ms shows "59" and the label never shows a fraction of
            // a second.
            long millis = millisUntilFinished;

            // remaining seconds
            String hms = (TimeUnit.MILLISECONDS.toSeconds(millis))
                    + "";
            resend_otp.setText(hms);
        }
    }


}
