/*
 * Runs a multi-step money-transfer screen in which every server call is a form POST to the same
 * Do_MT_EKO endpoint, told apart only by its req_type value. Entering a remitter mobile and amount
 * fetches the remitter's beneficiaries; the reply either opens a KYC form (step2) or the
 * beneficiary and transfer section (step3). The KYC path submits an onboarding request, then shows
 * an OTP entry (step4) with a resend countdown, and a verified OTP relaunches the activity. The
 * transfer path fills a saved-recipient spinner and a bank spinner from the same reply, lets the
 * user verify an account for a charge, and sends the transfer. State that later requests need,
 * such as the session, ids, the chosen bank code and whether IFSC is required, is kept in fields
 * that earlier responses fill.
 */
package com.b2b.impm.Fragments;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Html;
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

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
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
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;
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
 * Volley delivers responses on the main thread, so every response handler below can change views
 * directly. The step sections are shown and hidden in place, so the flow stays within one inflated
 * layout.
 */
public class FragmentMoneyTransferEko extends Fragment {

    /**
     * Length of the OTP resend countdown in milliseconds (60 seconds); onCreateView also divides
     * it by 1000 to show 60 in the resend label.
     */
    private final long startTime = 60 * 1000;
    /**
     * Tick period of the countdown, so onTick redraws the remaining seconds once a second.
     */
    private final long interval = 1 * 1000;
    private String shaname;
    private Button gete_bene_btn, register_kyc_btn, otp_verify_btn, send_money_btn, verify_btn;
    private ArrayList<BankListModel> banks;
    private ArrayList<String> bankslist;
    private BankListModel blist;
    private ProgressDialog progressDialog;
    private SQLiteHandler sqLiteHandler;
    private SegmentedGroup trans_type;
    private RelativeLayout step1, step3;
    private RadioButton imps, neft;
    private CountDownTimer countDownTimer;
    TextView rem_details;
    private List<MTRecordsModel> mtRecordsModelsList;
    /**
     * Filled by server replies and spinner choices, then read by later requests: dmr_id and
     * dmr_session come from the beneficiary reply, kyc_id from the onboarding reply, dmr_bid from
     * the recipient spinner, and bank_code_full from the bank spinner in "bankcode~bankid" form,
     * or "0~0" while no bank is picked.
     */
    private String bank_code_full, dmr_id, dmr_session, dmr_bid, kyc_id;
    TextView resend_otp;
    private EditText remittermobile;
    private View ekoview;
    private ThemePref themePref;
    private TextInputLayout errpan, errmobile, erraccno, errifsccode, erramount, errotp, erremail, erraddress, errdistrict, errcity, errstate, errpincode, errdob, errbenefname, errbenefmobile, errshop, errremfname, errremmname, errremlname, errrecipient;
    private EditText rempincode, remdob, pan, otp, remitterfname, remittermname, remitterlname, rememail, remaddress, remcity, remdistrict, remstate, remshopname, bene_name, accno, ifsccode, amount, benef_mobile;
    private TextInputLayout banklist_error;
    private Spinner recordsSpinner;

    final String TAG = "MoneyActivity";
    /**
     * Snapshot of the mobile and amount fields taken when beneficiaries are fetched; every later
     * request sends these values rather than re-reading the now disabled fields.
     */
    private String tmobile, tamount;
    private SearchableSpinner banklistspinner;
    PrefManager prefManager;
    private String username;
    /**
     * transaction_type follows the IMPS/NEFT toggle and starts as "IMPS". ifsc_req stays empty
     * until a bank check answers, so until then step3validate does not require an IFSC code.
     */
    private String password, transaction_type = "IMPS", ifsc_req = "";
    private RelativeLayout step2;
    private RelativeLayout step4;

    Bundle bundle;
    /**
     * Sent as view_type with every request; replaced by the launching intent's "open_type" extra
     * when the intent has any extras.
     */
    String open_type = "dmr1";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ekoview = inflater.inflate(R.layout.fragment_money_transfer_eko, container, false);

        // Theme preferences are read later by dynamicToolbarColor to tint the recipient spinner
        // and the IMPS/NEFT toggle.
        themePref = new ThemePref(requireActivity().getApplicationContext());

        progressDialog = new ProgressDialog(requireActivity());
        sqLiteHandler = new SQLiteHandler(requireActivity());
        prefManager = new PrefManager(requireActivity());
        banklistspinner = ekoview.findViewById(R.id.bank);
        banks = new ArrayList<>();
        bankslist = new ArrayList<>();
        banklist_error = ekoview.findViewById(R.id.err_bank);
        verify_btn = ekoview.findViewById(R.id.verify);
        errmobile = ekoview.findViewById(R.id.errmobile_kyc);
        remittermobile = ekoview.findViewById(R.id.rem_mobile_kyc);

        // The intent's extras, not the fragment arguments, decide view_type; fragment arguments
        // are handled separately at the end of this method.
        bundle = requireActivity().getIntent().getExtras();
        if(bundle!=null){
            open_type = bundle.getString("open_type");
        }

        imps = ekoview.findViewById(R.id.imps);
        neft = ekoview.findViewById(R.id.neft);
        trans_type = ekoview.findViewById(R.id.radiobtndmrtype);
        rem_details = ekoview.findViewById(R.id.ekorem_details);
        resend_otp = ekoview.findViewById(R.id.resend_otp);
        // One timer instance serves both the first OTP screen and each resend;
        // CountDownTimer.start restarts it from the full 60 seconds each time.
        countDownTimer = new MyCountDownTimer(startTime, interval);
        // Appends the countdown length in seconds to whatever text the layout gives the label, for
        // example "... 60".
        resend_otp.setText(resend_otp.getText() + String.valueOf(startTime / 1000));
        // Default tint for the toggle; dynamicToolbarColor may retint it from the chosen theme
        // once the recipient list loads.
        trans_type.setTintColor(Color.parseColor("#391856"),Color.parseColor("#FFFFFF"));

        // Account verification takes two requests: "verification_charge" only quotes the fee, and
        // the real "account_verification" runs only if the user presses Proceed in the charges
        // dialog.
        verify_btn.setOnClickListener(v -> {
            String benefname = bene_name.getText().toString();
            String benefaccno = accno.getText().toString();
            String benefifsccode = ifsccode.getText().toString();

            if (step3validate()) {
                verify_account("verification_charge");
            }
        });

        // Only the NEFT button maps to "NEFT"; any other checked id, including IMPS, falls back to
        // "IMPS".
        trans_type.setOnCheckedChangeListener((radioGroup, i) -> {

            switch (i) {
                case R.id.neft:
                    transaction_type = "NEFT";
                    break;
                default:
                    transaction_type = "IMPS";
                    break;
            }
        });

        // The label is disabled before the request to block repeat taps. The timer restarts with
        // it, so MyCountDownTimer.onFinish enables it again if the resend fails.
        resend_otp.setOnClickListener(v -> {
            disableotpbtn();
            countDownTimer.start();
            resendOTP();
        });

        errpan = ekoview.findViewById(R.id.err_panunumber);
        pan = ekoview.findViewById(R.id.pan);
        errremfname = ekoview.findViewById(R.id.err_firstname);
        remitterfname = ekoview.findViewById(R.id.firstname);
        errremmname = ekoview.findViewById(R.id.err_middlename);
        remittermname = ekoview.findViewById(R.id.middlename);
        errremlname = ekoview.findViewById(R.id.err_lastname);
        remitterlname = ekoview.findViewById(R.id.lastname);
        errotp = ekoview.findViewById(R.id.err_otp);
        otp = ekoview.findViewById(R.id.otp);
        erremail = ekoview.findViewById(R.id.err_email);
        rememail = ekoview.findViewById(R.id.email);
        erraddress = ekoview.findViewById(R.id.err_address);
        remaddress = ekoview.findViewById(R.id.address);
        errdistrict = ekoview.findViewById(R.id.err_district);
        remdistrict = ekoview.findViewById(R.id.district);
        errcity = ekoview.findViewById(R.id.err_city);
        remcity = ekoview.findViewById(R.id.city);
        errstate = ekoview.findViewById(R.id.err_state);
        remstate = ekoview.findViewById(R.id.state);
        errpincode = ekoview.findViewById(R.id.err_pincode);
        rempincode = ekoview.findViewById(R.id.pincode);
        errdob = ekoview.findViewById(R.id.dobLayout);
        remdob = ekoview.findViewById(R.id.dobkycEdit);
        errshop = ekoview.findViewById(R.id.err_shopname);
        remshopname = ekoview.findViewById(R.id.shop_name);
        erraccno = ekoview.findViewById(R.id.err_bene_account);
        accno = ekoview.findViewById(R.id.bene_account);
        errifsccode = ekoview.findViewById(R.id.err_bene_ifsc);
        ifsccode = ekoview.findViewById(R.id.bene_ifsc);
        erramount = ekoview.findViewById(R.id.erramount_kyc);
        amount = ekoview.findViewById(R.id.mnytrnsamnt_kyc);
        errbenefname = ekoview.findViewById(R.id.err_bene_name);
        bene_name = ekoview.findViewById(R.id.bene_name);
        errbenefmobile = ekoview.findViewById(R.id.err_bene_mobile);
        benef_mobile = ekoview.findViewById(R.id.bene_mobile);
        errrecipient = ekoview.findViewById(R.id.err_recipient);
        recordsSpinner = ekoview.findViewById(R.id.recordInput);

        banklist_error = ekoview.findViewById(R.id.err_bank);
        step1 = ekoview.findViewById(R.id.step1);
        step2 = ekoview.findViewById(R.id.step2);
        step3 = ekoview.findViewById(R.id.step3);
        step4 = ekoview.findViewById(R.id.step4);

        // The stored username is sent as user_name in every request.
        shaname = prefManager.S_USERNAME();
        gete_bene_btn = ekoview.findViewById(R.id.getBenef);
        gete_bene_btn.setOnClickListener(v -> get_bene_btn());
        register_kyc_btn = ekoview.findViewById(R.id.register_kyc);
        otp_verify_btn = ekoview.findViewById(R.id.otpverify);
        send_money_btn = ekoview.findViewById(R.id.transfer);
        // The transfer runs only after step3validate passes and the user confirms in a dialog;
        // Cancel does nothing and leaves all fields as they were.
        send_money_btn.setOnClickListener(v -> {
            if (step3validate()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
                builder.setTitle("Confirm Transfer");
                builder.setMessage("Are you sure want to Transfer Amount ?");
                builder.setPositiveButton("Transfer", (dialog, which) -> doTransfer());
                builder.setNegativeButton("Cancel", (dialog, which) -> { });
                builder.show();

            }
        });

        // The OTP is sent only if it passes the length check in step4validate.
        otp_verify_btn.setOnClickListener(v -> {
            if (step4validate()) {
                doOtp();
            }
        });
        // Starts KYC onboarding with the form fields once step2validate returns true.
        register_kyc_btn.setOnClickListener(v -> {
            if (step2validate()) {
                doKyc();
            }
        });

        // Today's date becomes the initial selection of both date-of-birth pickers below.
        Calendar c = Calendar.getInstance();
        System.out.println("Current time => " + c.getTime());

        SimpleDateFormat df = new SimpleDateFormat("dd-M-yyyy");

        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        // DatePickerDialog reports months from 0, so one is added before padding.
        remdob.setOnClickListener(v -> {
            // Date of birth is stored as yyyy-MM-dd
            DatePickerDialog dpt = new DatePickerDialog(requireActivity(), (view1, year1, monthOfYear, dayOfMonth) -> {

                String yearString = String.valueOf(year1);
                // Picking 5 March 1990 gives monthOfYear 2, so monthString becomes "3" and is
                // padded to "03". dayOfMonth 5 becomes "05", and the field reads "1990-03-05".
                String monthString = String.valueOf(monthOfYear + 1);
                String dayOfMonthString = String.valueOf(dayOfMonth);

                if (Integer.parseInt(monthString) < 10) {
                    monthString = "0" + monthString;
                }

                if (Integer.parseInt(dayOfMonthString) < 10) {
                    dayOfMonthString = "0" + dayOfMonthString;
                }

                remdob.setText(yearString + "-" + (monthString) + "-" + dayOfMonthString);

            }, year, month, day);

            dpt.show();
        });

        // Opens the same picker when the field gains focus, so focus that arrives without a click
        // also shows it; losing focus (b false) does nothing.
        remdob.setOnFocusChangeListener((view12, b) -> {
            Log.d("TAG", "onFocusChange: " + b);
            if (b) {
                DatePickerDialog dpt = new DatePickerDialog(requireActivity(), (view1, year1, monthOfYear, dayOfMonth) -> {

                    String yearString = String.valueOf(year1);
                    String monthString = String.valueOf(monthOfYear + 1);
                    String dayOfMonthString = String.valueOf(dayOfMonth);

                    if (Integer.parseInt(monthString) < 10) {
                        monthString = "0" + monthString;
                    }

                    if (Integer.parseInt(dayOfMonthString) < 10) {
                        dayOfMonthString = "0" + dayOfMonthString;
                    }

                    remdob.setText(yearString + "-" + (monthString) + "-" + dayOfMonthString);

                }, year, month, day);

                dpt.show();
            }
        });

        // When the fragment is created with arguments, mobile and amount are pre-filled and
        // beneficiaries are fetched at once, without a tap on the button. The progress dialog
        // shown here is dismissed by doBenef's response handlers.
        Bundle args = getArguments();
        if (args != null) {
            progressDialog.setMessage("Loading...");
            progressDialog.setCancelable(false);
            showDialog();
            String rem_amt = getArguments().getString("amount");
            String rem_mobile = getArguments().getString("rem_mob");

            remittermobile.setText(rem_mobile);
            amount.setText(rem_amt);
            get_bene_btn();
        }

        return ekoview;
    }

    /**
     * Captures tmobile and tamount only after step1validate passes, so every later request uses
     * the validated values. It then hides the keyboard and fetches beneficiaries.
     */
    private void get_bene_btn() {
        if (step1validate()) {
            tmobile = remittermobile.getText().toString();
            tamount = amount.getText().toString();

            Utility.hideKeyboard(requireActivity());

            doBenef();
        }
    }

    /**
     * req_type picks the stage: "verification_charge" returns a fee message for the charges
     * dialog, and "account_verification" returns the account holder's name. The beneficiary comes
     * from the current account, IFSC and name fields, and the bank from bank_code_full.
     */
    private void verify_account(String req_type) {
        progressDialog.setMessage("Verifying Account Details");
        progressDialog.setCancelable(false);
        showDialog();
        StringRequest getbenef = new StringRequest(Request.Method.POST, new URLS().Do_MT_EKO, response -> {
            Log.d("TAG", "onResponse: verify_account : " + response);

            try {
                hideDialog();

                JSONObject jobj = new JSONObject(response);
                // A reply without "status" throws JSONException, which is only printed; the dialog
                // has already been hidden by then.
                switch (jobj.getString("status").toLowerCase()) {
                    case "success": {
                        String msg_res = jobj.optString("message");

                        if(req_type.equals("verification_charge")) {
                            show_verify_charges_alert("Charges", msg_res);
                        } else if(req_type.equals("account_verification")) {
                            // On account_verification the returned name overwrites the beneficiary
                            // name field unless it is empty; getString throws if the key is
                            // absent, so the success alert is skipped then.
                            String name = jobj.getString("name");

                            if (!"".equals(name)) {
                                bene_name.setText(name);
                            }

                            AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
                            builder.setMessage(msg_res);
                            builder.setPositiveButton("OK",
                                    (dialog, which) -> {
                                    });

                            AlertDialog dialog = builder.show();
                        }

                        break;
                    }
                    case "failed": {
                        String msg_res = jobj.getString("message");

                        Toast.makeText(requireActivity(), msg_res, Toast.LENGTH_LONG).show();

                        // provider "changed" makes the failure restart the screen through
                        // reload_activity after the toast; any other value only adds a snackbar
                        // with the message.
                        String reload = jobj.optString("provider");

                        if (reload.equals("changed")) {
                            reload_activity(msg_res);
                        } else {
                            Snackbar.make(requireActivity().findViewById(android.R.id.content), msg_res, Snackbar.LENGTH_LONG)
                                    .setAction("Okay", view -> {

                                    }).show();
                        }
                        break;
                    }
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
                Map<String, String> data = new HashMap<>();
                // Every request carries the same set of credentials and app fields: user_name,
                // password, token, version_code, app_token, user_mob and view_type. The
                // request-specific fields are added on top.
                data.put("password", getSHAPassword());
                data.put("customer_number", tmobile);
                data.put("req_type", req_type);
                data.put("user_name", shaname);
                data.put("dmr_session", dmr_session);
                // Verification always sends dmr_bid as the literal "new", whatever recipient is
                // picked in the spinner.
                data.put("dmr_bid", "new");
                data.put("amount", tamount);
                data.put("banks", bank_code_full);
                data.put("ifsc_req", ifsc_req);


                data.put("dmr_id", dmr_id);
                data.put("dmr_name", bene_name.getText().toString());
                data.put("dmr_acc", accno.getText().toString());
                data.put("dmr_ifsc", ifsccode.getText().toString());
                // The remitter's own mobile (tmobile) goes in as bene_phone.
                data.put("bene_phone", tmobile);
                data.put("dmr_address", "INDIA");

                Log.d("TAG", "getParams: " + data.keySet());
                data.put("view_type", open_type);
                data.put("token", AppController.APP_VALUE);
                data.put("version_code", Utility.getVersionCode(requireActivity()));
                data.put("app_token", getResources().getString(R.string.def_token));
                data.put("user_mob", prefManager.S_USERNAME_NEW());


                return data;
            }
        };

        // A 60-second timeout with zero retries means Volley never sends this POST a second time
        // on its own after a timeout.
        getbenef.setRetryPolicy(new DefaultRetryPolicy(60000, 0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        AppController.getInstance().addToRequestQueue(getbenef, "verify_account ");
    }

    /**
     * Shows msg_res in a non-cancelable progress dialog for 4 seconds, then finishes the activity,
     * starts MoneyActivity and relaunches the current activity's own intent on top of it, both
     * with no transition animation.
     */
    private void reload_activity(String msg_res) {
        progressDialog.setMessage(msg_res);
        progressDialog.setCancelable(false);
        showDialog();
        final Runnable r = () -> {
            progressDialog.cancel();

            requireActivity().finish();
            startActivity(new Intent(requireActivity(), MoneyActivity.class));
            requireActivity().overridePendingTransition(0, 0);
            startActivity(requireActivity().getIntent());
            requireActivity().overridePendingTransition(0, 0);
        };

        // Handler() binds to the calling thread's looper, which is the main thread here since this
        // runs from view and response callbacks.
        new Handler().postDelayed(r, 4000);
    }

    /**
     * The fee quote reaches the user here; only Proceed triggers the real account_verification
     * call, and Cancel sends nothing.
     */
    private void show_verify_charges_alert(String title, String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
        builder.setTitle(title);
        builder.setMessage(msg);
        builder.setPositiveButton("Proceed", (dialog, which) -> verify_account("account_verification"));

        builder.setNegativeButton("Cancel", (dialog, which) -> { });

        builder.show();

    }

    private void enableotpbtn() {
        //Enable button

        resend_otp.setEnabled(true);
        // The background colour marks the enabled state; the countdown's onFinish calls this, so
        // the label is tappable again only after 60 seconds.
        resend_otp.setBackgroundColor(getResources().getColor(R.color.otpbtnenable));
    }

    private void disableotpbtn() {
        //Disable button
        resend_otp.setEnabled(false);
        // Called before each resend request so the label cannot be tapped again while the
        // countdown runs.
        resend_otp.setBackgroundColor(getResources().getColor(R.color.otpbtndisable));
    }

    //GET BENEFICIARY LIST
    public void doBenef() {
        // The reply decides the branch. type "open_kyc" means the remitter must first go through
        // KYC, so step2 opens; any other success carries id, session, records, banks and limits
        // for the transfer section.
        StringRequest strReq = new StringRequest(Request.Method.POST, new URLS().Do_MT_EKO, response -> {
            Log.d(TAG, "getBenef: " + response);
            try {
                hideDialog();
                Log.d("response", response);
                JSONObject jobj = new JSONObject(response);
                String status = jobj.optString("status").toLowerCase();
                switch (status) {
                    case "success": {
                        String type = jobj.optString("type");
                        Log.d("TAG", "doBenef: type " + type);
                        if("open_kyc".equals(type)) {
                            // The mobile and amount fields are locked in both branches, because
                            // tmobile and tamount were already captured and every later request
                            // sends those copies.
                            remittermobile.setEnabled(false);
                            amount.setEnabled(false);

                            step2.setVisibility(View.VISIBLE);
                            gete_bene_btn.setVisibility(View.GONE);
                        } else {
                            // getString throws if id or session is missing, and the catch then
                            // skips everything below, so step3 never opens.
                            dmr_id = jobj.getString("id");
                            dmr_session = jobj.getString("session");

                            // The same raw reply is parsed again for the saved recipients and,
                            // through generateRecordsLists, for the bank list.
                            generateRecordsLists(response);

                            remittermobile.setEnabled(false);
                            amount.setEnabled(false);

                            step3.setVisibility(View.VISIBLE);
                            gete_bene_btn.setVisibility(View.GONE);
                            send_money_btn.setVisibility(View.VISIBLE);

                            // available_limit must be an integer string; a missing key counts as
                            // "0".
                            int availableLimit = Integer.parseInt(jobj.optString("available_limit", "0"));
                            String remittername = jobj
                                    .optString("name", "");

                            // A limit of 0 always restarts the screen. For example, limit 25000
                            // with amount 5000 shows the limit and name, while limit 3000 with
                            // amount 5000 calls reload_activity with both figures in the message.
                            if (availableLimit != 0 && availableLimit >= Integer.parseInt(tamount)) {
                                String formattedRes = "Remitter Available Limit: " + "<font color='red'>" + "\u20B9" + "" + availableLimit + "</font>" + "<br>" +
                                        "Remitter Name: " + (remittername);
                                rem_details.setText(Html.fromHtml(formattedRes));
                            } else {
                                reload_activity("Remitter Available Limit is " + "\u20B9" + availableLimit + ". You Entered " + "\u20B9" + tamount + ".");
                            }
                        }
                        break;
                    }
                    case "failed": {
                        String msg_res = jobj.getString("message");
                        Snackbar.make(requireActivity()
                                .findViewById(android.R.id.content), msg_res, Snackbar.LENGTH_LONG)
                                .setAction("Okay", view -> {

                                }).show();
                        break;
                    }
                    default:
                        break;
                }


            } catch (JSONException e) {
                e.printStackTrace();
            }
        }, error -> hideDialog()) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> data = new HashMap<>();

                data.put("user_name", shaname);
                data.put("password", getSHAPassword());
                data.put("req_type", "benef");
                data.put("customer_number", tmobile);
                data.put("amount", tamount);
                data.put("token", AppController.APP_VALUE);
                data.put("version_code", Utility.getVersionCode(requireActivity()));
                data.put("app_token", getResources().getString(R.string.def_token));
                data.put("user_mob", prefManager.S_USERNAME_NEW());
                data.put("view_type", open_type);

                Log.d("datas : ", "getParams: " + data.keySet());

                return data;
            }
        };

        strReq.setRetryPolicy(new DefaultRetryPolicy(60000, 0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        AppController.getInstance().addToRequestQueue(strReq, "get_benef");
    }

    /**
     * Builds two parallel lists from the reply's "banks" array: banks holds the models, and
     * bankslist holds the spinner labels behind one leading placeholder. The status check is
     * case-sensitive, unlike doBenef's.
     */
    public void getBankList(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            String status = jsonObject.getString("status");
            if (status.equals("success")) {
                // Both lists are cleared first so that a repeat call replaces the entries instead
                // of appending to them.
                bankslist.clear();
                banks.clear();
                hideDialog();

                JSONArray b_list = (JSONArray) jsonObject.get("banks");

                // Label index 0 is the placeholder, so the label at position p belongs to
                // banks.get(p - 1).
                bankslist.add("Select Bank");

                for (int j = 0; j < b_list.length(); j++) {
                    JSONObject obj = b_list.getJSONObject(j);
                    String bankcode = obj.getString("bankcode");
                    String bankname = obj.getString("bankname");
                    String bank_ifsc = obj.getString("ifsc");
                    String bankid = obj.getString("bankid");


                    blist = new BankListModel(bankcode, bankname, bank_ifsc, bankid);
                    // The stored code joins bank code and bank id with "~", for example "12" and
                    // "7" become "12~7"; this form is sent as "banks" in later requests.
                    blist.set_bank_code(bankcode + "~" + bankid);
                    blist.set_bank_name(bankname);
                    blist.set_bank_ifsc(bank_ifsc);
                    blist.setBankid(bankid);
                    banks.add(blist);

                    // The label shows the bank code before the name, for example "12. Some Bank".
                    bankslist.add(bankcode + ". " + bankname);
                }

                // An empty array still leaves the placeholder label, so the spinner is set up with
                // just that one entry.
                if (banks.isEmpty()) {
                    hideDialog();
                    Toast.makeText(requireActivity(), "Bank List Not Available", Toast.LENGTH_LONG).show();
                }

                Log.d("TAG", "getBankList: " + bankslist);

                setBanklistSpinner();

            } else {
                String msg = jsonObject.getString("message");
                hideDialog();
                Toast.makeText(requireActivity(), "" + msg, Toast.LENGTH_LONG).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void setBanklistSpinner() {
        FragmentActivity activity = requireActivity();
        if (activity == null) {
            return;
        }

        // The adapter wraps bankslist itself, so the spinner shows whatever that list holds when
        // the adapter is built.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(activity, android.R.layout.simple_spinner_item, bankslist);
        adapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
        banklistspinner.setAdapter(adapter);

        banklistspinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Log.d("TAG", "onItemSelected: ");
                // Picking position 3 reads banks.get(2). It also asks the server whether that bank
                // needs an IFSC code, shows the verify button, and hides the recipient spinner and
                // moves it back to its placeholder, so a new bank and a saved recipient are never
                // both chosen.
                if (position > 0) {
                    bank_code_full = (banks.get(position - 1).get_bank_code());
                    getBankDetail(bank_code_full);
                    verify_btn.setVisibility(View.VISIBLE);

                    recordsSpinner.setVisibility(View.GONE);
                    recordsSpinner.setSelection(0);

                } else {
                    Log.d("TAG", "onItemSelected: 0");
                    // The placeholder row resets the bank code to "0~0", hides verify and brings
                    // the recipient spinner back.
                    bank_code_full = "0~0";
                    verify_btn.setVisibility(View.GONE);
                    recordsSpinner.setVisibility(View.VISIBLE);
                }

                Log.d("TAG", "onItemSelected: " + (bank_code_full));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * A "bank_check" request for the chosen "code~id" value. Its only effect is to set ifsc_req
     * and the IFSC hint, which step3validate and the transfer then read.
     */
    private void getBankDetail(String bcfull) {
        progressDialog.setMessage("Loading...");
        progressDialog.setCancelable(false);
        showDialog();

        StringRequest strReq = new StringRequest(Request.Method.POST, new URLS().Do_MT_EKO, response -> {
            try {
                hideDialog();
                Log.d("response", response);
                JSONObject jobj = new JSONObject(response);
                String status = jobj.optString("status").toLowerCase();

                switch (status) {
                    case "success": {
                        String ifsc_status = jobj.optString("ifsc_status");

                        // ifsc_status "4" makes IFSC required (ifsc_req "1"); any other value,
                        // including a missing one, makes it optional ("0").
                        if (ifsc_status.equals("4")) {
                            ifsc_req = "1";
                            // Both hints are cleared first so the floating label does not keep the
                            // old "Required" or "Optional" text.
                            ifsccode.setHint(null);
                            errifsccode.setHint(null);
                            ifsccode.setHint("IFSC Code (Required)");
                        } else {
                            ifsc_req = "0";
                            ifsccode.setHint(null);
                            errifsccode.setHint(null);
                            ifsccode.setHint("IFSC Code (Optional)");
                        }

                        break;
                    }
                    case "failed": {
                        String msg_res = jobj.getString("message");
                        Snackbar.make(requireActivity()
                                .findViewById(android.R.id.content), msg_res, Snackbar.LENGTH_LONG)
                                .setAction("Okay", view -> {

                                }).show();
                        break;
                    }
                    default:
                        break;
                }


            } catch (JSONException e) {
                e.printStackTrace();
            }
        }, error -> hideDialog()) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> data = new HashMap<>();

                data.put("user_name", shaname);
                data.put("password", getSHAPassword());
                data.put("req_type", "bank_check");
                data.put("customer_number", tmobile);
                data.put("amount", tamount);
                data.put("banks", bcfull);
                data.put("token", AppController.APP_VALUE);
                data.put("version_code", Utility.getVersionCode(requireActivity()));
                data.put("app_token", getResources().getString(R.string.def_token));
                data.put("user_mob", prefManager.S_USERNAME_NEW());
                data.put("view_type", open_type);

                Log.d("datas : ", "getBankDetail getParams: " + data.keySet());

                return data;
            }
        };

        // Unlike the other requests, this one keeps Volley's default retry policy.
        AppController.getInstance().addToRequestQueue(strReq, "getBankDetail");
    }

    /**
     * Sends the transfer as req_type "enrolment" with the session, remitter id, recipient id
     * (dmr_bid), bank code, account, IFSC, transfer type and ifsc_req gathered by the earlier
     * steps.
     */
    public void doTransfer() {
        progressDialog.setMessage("Loading...");
        progressDialog.setCancelable(false);
        showDialog();
        StringRequest strReq = new StringRequest(Request.Method.POST, new URLS().Do_MT_EKO, response -> {
            try {
                hideDialog();
                Log.d("response", response);
                JSONObject jobj = new JSONObject(response);
                String status = jobj.optString("status").toLowerCase();

                switch (status) {
                    // On success the session values are cleared and the send button is hidden, so
                    // the same transfer cannot be sent again from this screen without fetching
                    // beneficiaries first.
                    case "success":
                        tmobile = "";
                        tamount = "";
                        dmr_id = "";
                        dmr_session = "";
                        send_money_btn.setVisibility(View.GONE);

                        String msg_res = jobj.getString("message");
                        Snackbar.make(requireActivity().findViewById(android.R.id.content), msg_res, Snackbar.LENGTH_LONG)
                                .setAction("Okay", view -> {

                                }).show();
                        // Called statically, so it does not depend on this fragment's instance.
                        MoneyTabFragment.tab_move();
                        break;
                    // A status other than success or failed matches no case, and only the progress
                    // dialog is dismissed.
                    case "failed":
                        String msg_res1 = jobj.getString("message");
                        Snackbar.make(requireActivity().findViewById(android.R.id.content), msg_res1, Snackbar.LENGTH_LONG)
                                .setAction("Okay", view -> {

                                }).show();
                        break;
                }

            } catch (JSONException e) {
                e.printStackTrace();
                // A reply that cannot be parsed gives no way to know whether money moved, so the
                // user is told to check history instead of retrying.
                Toast.makeText(requireActivity(), "Transfer status unknown. Please check your transaction history before trying again.", Toast.LENGTH_LONG).show();
            }
        }, error -> {
            hideDialog();
            // A network error or timeout gets the same warning, since with zero retries the server
            // may still have handled the first attempt.
            Toast.makeText(requireActivity(), "Transfer status unknown. Please check your transaction history before trying again.", Toast.LENGTH_LONG).show();
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> data = new HashMap<>();
                data.put("user_name", shaname);
                data.put("password", getSHAPassword());
                data.put("req_type", "enrolment");
                data.put("customer_number", tmobile);
                data.put("amount", tamount);
                data.put("dmr_name", bene_name.getText().toString());
                data.put("dmr_mobile", "7305551111");
                data.put("dmr_address", "India");
                data.put("dmr_session", dmr_session);
                data.put("dmr_id", dmr_id);
                data.put("dmr_acc", accno.getText().toString());
                // dmr_bid is "0" when the recipient spinner is on its placeholder, and a saved
                // recipient's id otherwise.
                data.put("recipient", dmr_bid);
                data.put("banks", bank_code_full);
                data.put("dmr_ifsc", ifsccode.getText().toString());
                data.put("dmr_type", transaction_type);
                data.put("remarks", "");
                data.put("ifsc_req", ifsc_req);

                data.put("view_type", open_type);
                data.put("token", AppController.APP_VALUE);
                data.put("version_code", Utility.getVersionCode(requireActivity()));
                data.put("app_token", getResources().getString(R.string.def_token));
                data.put("user_mob", prefManager.S_USERNAME_NEW());

                Log.d("datas : ", "getParams: " + data.keySet());

                return data;
            }
        };

        strReq.setRetryPolicy(new DefaultRetryPolicy(60000, 0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(strReq, "enrolment");
    }

    /**
     * Parses the beneficiary reply into mtRecordsModelsList, with a placeholder at index 0, then
     * builds the bank list from the same reply. Any missing key in a record aborts the whole
     * parse.
     */
    private void generateRecordsLists(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            String status = jsonObject.getString("status");

            // Matched case-sensitively, while doBenef lowercased the status first; a reply of
            // "Success" opens step3 but leaves both spinners empty.
            if ("success".equals(status)) {
                JSONArray b_list = (JSONArray) jsonObject.get("records");
                mtRecordsModelsList = new ArrayList<>();

                // Placeholder row with id "0"; the recipient listener turns its name "Choose
                // Recipient" into an empty beneficiary name.
                MTRecordsModel mtRecordsModel = new MTRecordsModel("0", "Choose Recipient", "", "", "", "");

                mtRecordsModelsList.add(mtRecordsModel);

                if (b_list.length() > 0) {
                    for (int j = 0; j < b_list.length(); j++) {
                        JSONObject obj = b_list.getJSONObject(j);
                        String bank_acc = obj.getString("account");
                        String bank_recp_name = obj.getString("recipient_name");
                        String bank_ifsc = obj.getString("ifsc");
                        String bank_recp_id = obj.getString("recipient_id");
                        // address is the only optional key and defaults to "India"; every other
                        // key must be present.
                        String recipient_add = obj.optString("address","India");
                        String bank_recp_mob = obj.getString("recipient_mobile");

                        MTRecordsModel rModel = new MTRecordsModel(bank_recp_id, bank_recp_name, bank_acc, bank_ifsc, recipient_add, bank_recp_mob);
                        mtRecordsModelsList.add(rModel);
                    }
                }
                // The recipient spinner is bound first, then the bank spinner. Both stay bound to
                // the lists built from this reply.
                setSpinner();

                getBankList(response);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the first colour string of the theme's colour array when a theme change has been
     * recorded, and also retints the IMPS/NEFT toggle with it. An unknown theme name or no
     * recorded change returns the default purple and leaves the toggle tint unchanged.
     */
    private int dynamicToolbarColor() {
        String isThemeInitialized = themePref.getIsThemeChanged();
        String themeName = themePref.getThemeName();

        TypedArray typedArray = null;

        if ("true".equals(isThemeInitialized)) {
            Resources res = getResources();
            switch (themeName.toLowerCase()) {
                case "dark": {
                    typedArray = res.obtainTypedArray(R.array.dark);
                    break;
                }
                case "lime": {
                    typedArray = res.obtainTypedArray(R.array.lime);
                    break;
                }
                case "blue": {
                    typedArray = res.obtainTypedArray(R.array.blue);
                    break;
                }
                case "brown": {
                    typedArray = res.obtainTypedArray(R.array.brown);
                    break;
                }
                case "green": {
                    typedArray = res.obtainTypedArray(R.array.green);
                    break;
                }
                case "grey": {
                    typedArray = res.obtainTypedArray(R.array.grey);
                    break;
                }
                case "orange": {
                    typedArray = res.obtainTypedArray(R.array.orange);
                    break;
                }
                case "pink": {
                    typedArray = res.obtainTypedArray(R.array.pink);
                    break;
                }
                case "purple": {
                    typedArray = res.obtainTypedArray(R.array.purple);
                    break;
                }
                case "red": {
                    typedArray = res.obtainTypedArray(R.array.red);
                    break;
                }
                case "light": {
                    typedArray = res.obtainTypedArray(R.array.light);
                    break;
                }
            }

            if (typedArray != null) {
                // Index 0 must hold a colour string that Color.parseColor accepts, such as
                // "#RRGGBB".
                String hex = typedArray.getString(0);
                // recycle returns the TypedArray to the system, so it is done once the string has
                // been read.
                typedArray.recycle();
                int color = Color.parseColor(hex);
                trans_type.setTintColor(color);
                return color;
            }

            return Color.parseColor("#391856");
        } else {
            int color;

            color = Color.parseColor("#391856");
            return color;
        }
    }

    /**
     * The recipient adapter receives the theme colour computed here; the cast requires
     * mtRecordsModelsList to be the ArrayList that generateRecordsLists builds.
     */
    private void setSpinner() {
        final int color = dynamicToolbarColor();
        RecordsAdapter adapter = new RecordsAdapter(requireActivity(), R.layout.mt_spinner_layout, R.id.txt, (ArrayList<MTRecordsModel>) mtRecordsModelsList, color);
        recordsSpinner.setAdapter(adapter);
        recordsSpinner.setOnItemSelectedListener(new RecordsOnItemSelectedListener());
    }

    /**
     * Keeps the beneficiary fields in step with the recipient spinner. The placeholder unlocks
     * them for manual entry through a bank, and a saved recipient fills and locks them.
     */
    private class RecordsOnItemSelectedListener implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            Log.d("TAG", "onItemSelected: pos:" + position);

            // Manual entry: fields unlocked, and the bank area (banklist_error wraps the bank
            // spinner) shown again.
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
                // Resetting the bank spinner to its placeholder makes its listener set
                // bank_code_full to "0~0", so the transfer uses the saved recipient and not a bank
                // chosen earlier.
                banklistspinner.setSelection(0);
            }

            // The placeholder yields id "0". A saved recipient yields its id, which doTransfer
            // sends as "recipient".
            dmr_bid = mtRecordsModelsList.get(position).getName() != null ? mtRecordsModelsList.get(position).getID() : "0";
            // Null or placeholder values become empty strings, so choosing "Choose Recipient"
            // clears the name, account and IFSC fields.
            String bene_name_text = mtRecordsModelsList.get(position).getName() != null && !mtRecordsModelsList.get(position).getName().equals("Choose Recipient") ? mtRecordsModelsList.get(position).getName() : "";
            String bene_acc = mtRecordsModelsList.get(position).getAcc() != null ? mtRecordsModelsList.get(position).getAcc() : "";
            String bene_ifsc = mtRecordsModelsList.get(position).getIFSC() != null ? mtRecordsModelsList.get(position).getIFSC() : "";

            bene_name.setText(bene_name_text);
            accno.setText(bene_acc);
            ifsccode.setText(bene_ifsc);

        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the countdown so its callbacks stop writing to the label after the fragment is
        // destroyed.
        countDownTimer.cancel();
    }

    /**
     * Drives the resend label: each tick shows the whole seconds left, and the finish callback
     * restores the resend text and re-enables the label.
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
            // Integer division shows, for example, 45000 ms as "45" and 999 ms as "0".
            resend_otp.setText("" + millisUntilFinished / 1000);
        }
    }

    /**
     * Sends the entered OTP with kyc_id as "id" (req_type "authenticate") to complete the
     * remitter's KYC.
     */
    public void doOtp() {
        progressDialog.setMessage("Loading...");
        progressDialog.setCancelable(false);
        showDialog();
        StringRequest strReq = new StringRequest(Request.Method.POST, new URLS().Do_MT_EKO, response -> {
            try {
                hideDialog();
                Log.d("response", response);
                JSONObject jobj = new JSONObject(response);
                String status = jobj.optString("status").toLowerCase();

                switch (status) {
                    case "success": {
                        // On success the countdown stops, and step1 and step4 are hidden so
                        // nothing else can be sent. kyc_id is cleared because the verification is
                        // finished.
                        countDownTimer.cancel();
                        step1.setVisibility(View.GONE);
                        step4.setVisibility(View.GONE);

                        kyc_id = "";

                        String msg_res = jobj.getString("message");
                        // The snackbar stays until pressed; Okay relaunches the activity's own
                        // intent without animation so the flow starts again with the
                        // now-registered remitter.
                        Snackbar.make(requireActivity().findViewById(android.R.id.content), msg_res, Snackbar.LENGTH_INDEFINITE)
                                .setAction("Okay", view -> {
                                    requireActivity().finish();
                                    requireActivity().overridePendingTransition(0, 0);
                                    startActivity(requireActivity().getIntent());
                                    requireActivity().overridePendingTransition(0, 0);
                                }).show();
                        break;
                    }
                    case "failed": {
                        String msg_res = jobj.getString("message");
                        Snackbar.make(requireActivity().findViewById(android.R.id.content), msg_res, Snackbar.LENGTH_LONG)
                                .setAction("Okay", view -> {

                                }).show();
                        break;
                    }
                    default:
                        break;
                }


            } catch (JSONException e) {
                e.printStackTrace();
            }
        }, error -> hideDialog()) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> data = new HashMap<>();

                data.put("user_name", shaname);
                data.put("password", getSHAPassword());
                data.put("req_type", "authenticate");
                data.put("customer_number", tmobile);
                data.put("amount", tamount);
                // kyc_id is whatever doKyc stored; doKyc uses optString, so a reply without
                // "kyc_id" sends an empty id here.
                data.put("id", kyc_id);
                data.put("otp_number", otp.getText().toString());

                data.put("view_type", open_type);
                data.put("token", AppController.APP_VALUE);
                data.put("version_code", Utility.getVersionCode(requireActivity()));
                data.put("app_token", getResources().getString(R.string.def_token));
                data.put("user_mob", prefManager.S_USERNAME_NEW());
                Log.d("datas : ", "getParams: " + data.keySet());


                return data;
            }
        };

        strReq.setRetryPolicy(new DefaultRetryPolicy(60000, 0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(strReq, "authenticate");
    }

    /**
     * Asks the server to send the OTP again for the same kyc_id (req_type "resend"). The click
     * handler has already disabled the label and restarted the countdown before this runs.
     */
    public void resendOTP() {
        progressDialog.setMessage("Loading...");
        progressDialog.setCancelable(false);
        showDialog();
        StringRequest strReq = new StringRequest(Request.Method.POST, new URLS().Do_MT_EKO, response -> {
            try {
                hideDialog();
                Log.d("resend response", response);
                JSONObject jobj = new JSONObject(response);
                String status = jobj.optString("status").toLowerCase();

                switch (status) {
                    case "success": {
                        // After a successful resend the label is removed altogether, so the OTP
                        // can be resent only once per screen. On failure it stays disabled until
                        // the countdown finishes.
                        resend_otp.setVisibility(View.GONE);
                        String msg_res = jobj.getString("message");
                        Snackbar.make(requireActivity().findViewById(android.R.id.content), msg_res, Snackbar.LENGTH_LONG)
                                .setAction("Okay", view -> {

                                }).show();

                        break;
                    }
                    case "failed": {
                        String msg_res = jobj.getString("message");
                        Snackbar.make(requireActivity().findViewById(android.R.id.content), msg_res, Snackbar.LENGTH_LONG)
                                .setAction("Okay", view -> {

                                }).show();
                        break;
                    }
                    default:
                        break;
                }


            } catch (JSONException e) {
                e.printStackTrace();
            }
        }, error -> hideDialog()) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> data = new HashMap<>();

                data.put("user_name", shaname);
                data.put("password", getSHAPassword());
                data.put("req_type", "resend");
                data.put("customer_number", tmobile);
                data.put("amount", tamount);
                data.put("id", kyc_id);
                data.put("token", AppController.APP_VALUE);
                data.put("version_code", Utility.getVersionCode(requireActivity()));
                data.put("app_token", getResources().getString(R.string.def_token));
                data.put("user_mob", prefManager.S_USERNAME_NEW());
                data.put("view_type", open_type);
                Log.d("datas : ", "getParams: " + data.keySet());


                return data;
            }
        };

        strReq.setRetryPolicy(new DefaultRetryPolicy(60000, 0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(strReq, "resend_otp");
    }

    /**
     * Submits the KYC form (req_type "onboard") with the remitter's personal and address fields,
     * sending the text of each field as entered.
     */
    public void doKyc() {
        progressDialog.setMessage("Loading...");
        progressDialog.setCancelable(false);
        showDialog();
        StringRequest strReq = new StringRequest(Request.Method.POST, new URLS().Do_MT_EKO, response -> {
            try {
                hideDialog();
                Log.d("kyc response", response);
                JSONObject jobj = new JSONObject(response);
                String status = jobj.optString("status").toLowerCase();

                switch (status) {
                    case "success": {
                        String type = jobj.optString("type");

                        // Stored before type is checked, so a later OTP or resend request uses
                        // whatever id this reply gave, or an empty string if it gave none.
                        kyc_id = jobj.optString("kyc_id");

                        Log.d("TAG", "doBenef: type " + type);
                        // Only type "open_otp" moves on to OTP entry: the KYC form hides, step1
                        // and the OTP section show, and the 60-second resend countdown starts. Any
                        // other success type changes nothing on screen.
                        if("open_otp".equals(type)) {
                            step1.setVisibility(View.VISIBLE);
                            step2.setVisibility(View.GONE);
                            step4.setVisibility(View.VISIBLE);

                            countDownTimer.start();
                        }

                        break;
                    }
                    case "failed": {
                        String msg_res = jobj.getString("message");
                        Snackbar.make(requireActivity().findViewById(android.R.id.content), msg_res, Snackbar.LENGTH_LONG)
                                .setAction("Okay", view -> {

                                }).show();
                        break;
                    }
                    default:
                        break;
                }


            } catch (JSONException e) {
                e.printStackTrace();
            }
        }, error -> hideDialog()) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> data = new HashMap<>();

                data.put("user_name", shaname);
                data.put("password", getSHAPassword());
                data.put("req_type", "onboard");
                data.put("customer_number", tmobile);
                data.put("amount", tamount);
                data.put("token", AppController.APP_VALUE);
                data.put("version_code", Utility.getVersionCode(requireActivity()));
                data.put("app_token", getResources().getString(R.string.def_token));
                data.put("user_mob", prefManager.S_USERNAME_NEW());
                data.put("address", remaddress.getText().toString());
                data.put("city", remcity.getText().toString());
                data.put("state", remstate.getText().toString());
                data.put("pincode", rempincode.getText().toString());
                data.put("district", remdistrict.getText().toString());
                data.put("pan_number", pan.getText().toString());
                data.put("first_name", remitterfname.getText().toString());
                data.put("middle_name", remittermname.getText().toString());
                data.put("last_name", remitterlname.getText().toString());
                data.put("email", rememail.getText().toString());
                data.put("dob", remdob.getText().toString());
                data.put("shop_name", remshopname.getText().toString());


                data.put("view_type", open_type);
                Log.d("datas : ", "getParams: " + data.keySet());


                return data;
            }
        };

        strReq.setRetryPolicy(new DefaultRetryPolicy(60000, 0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(strReq, "kyc");
    }


    /**
     * Reads every stored user row and returns the password of the last one, as stored; only the
     * username is passed through Utility.sha1, into a field that this class does not read again.
     * With no rows, the previous value of password is returned, which is null on first use.
     */
    private String getSHAPassword() {
        Log.d("Reading Name", " from Database");
        for (UserDetails us : sqLiteHandler.getAllUsers()) {
            username = us.getName();
            try {
                username = Utility.sha1(username);
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
            password = us.getPassword();
        }
        return password;
    }


    /**
     * Rejects a mobile shorter than 10 characters, then an amount under 5; "4" fails and "5"
     * passes. Only the first failing field gets an error and focus, and the other error is
     * cleared.
     */
    public boolean step1validate() {
        String mobile = remittermobile.getText().toString();
        String amt = amount.getText().toString();

        if (mobile.isEmpty() || mobile.length() < 10) {
            errmobile.setError("Enter Valid Remitter Mobile");
            erramount.setError(null);
            requestFocus(remittermobile);

            return false;
        } else if (amt.isEmpty() || Integer.parseInt(amt) < 5) {
            errmobile.setError(null);
            erramount.setError("Enter Amount more than \u20B9" + 5);
            requestFocus(amount);
            return false;
        }

        errmobile.setError(null);
        erramount.setError(null);
        return true;
    }

    public boolean step4validate() {
        String rotp = otp.getText().toString();

        // The OTP must be at least 5 characters long: "1234" fails and "12345" passes.
        if (rotp.isEmpty() || rotp.length() <= 4) {
            errotp.setError("Enter valid OTP");
            requestFocus(otp);
            return false;
        }
        return true;
    }

    private boolean step2validate() {

        String rpan = pan.getText().toString();
        String rfname = remitterfname.getText().toString();
        String rlname = remitterlname.getText().toString();
        String rmname = remittermname.getText().toString();
        String remail = rememail.getText().toString();
        String raddress = remaddress.getText().toString();
        String rcity = remcity.getText().toString();
        String rdistrict = remdistrict.getText().toString();
        String state = remstate.getText().toString();
        String pincode = rempincode.getText().toString();
        String dob = remdob.getText().toString();
        String shop = remshopname.getText().toString();
        return true;
    }

    /**
     * Checks run in a fixed order, and only the first failure is shown. The order is: a bank or
     * saved recipient chosen, a name present, an account longer than 4 characters, and, only when
     * the bank check set ifsc_req to "1", an IFSC of at least 3 characters.
     */
    private boolean step3validate() {

        String benefname = bene_name.getText().toString();
        String benefaccno = accno.getText().toString();
        String benefifsccode = ifsccode.getText().toString();

        // Fails only when both spinners sit on their placeholders; picking either one is enough.
        if (banklistspinner.getSelectedItemPosition() == 0 && recordsSpinner.getSelectedItemPosition() == 0) {
            errbenefname.setError(null);
            banklist_error.setError("Select Beneficiary Bank Account");
            erraccno.setError(null);
            erramount.setError(null);
            errifsccode.setError(null);
            requestFocus(banklistspinner);
            return false;
        } else if (benefname.isEmpty()) {
            errbenefname.setError("Enter Beneficiary Name");
            erraccno.setError(null);
            errifsccode.setError(null);
            erramount.setError(null);
            banklist_error.setError(null);
            requestFocus(bene_name);
            return false;
        } else if (benefaccno.isEmpty() || benefaccno.length() <= 4) {
            errbenefname.setError(null);
            erraccno.setError("Enter Valid Account Number");
            erramount.setError(null);
            errifsccode.setError(null);
            banklist_error.setError(null);
            requestFocus(accno);
            return false;
        } else if ((benefifsccode.isEmpty() || benefifsccode.length() < 3) && ifsc_req.equals("1")) {
            errbenefname.setError(null);
            erraccno.setError(null);
            erramount.setError(null);
            banklist_error.setError(null);
            errifsccode.setError("Enter Valid IFSC code");
            requestFocus(ifsccode);
            return false;
        }

        errbenefname.setError(null);
        banklist_error.setError(null);
        erraccno.setError(null);
        erramount.setError(null);
        errifsccode.setError(null);

        return true;
    }

    /**
     * Forces the soft keyboard to show only when the view actually accepted focus; the window
     * keeps that input mode afterwards.
     */
    private void requestFocus(View view) {
        if (view.requestFocus()) {
            requireActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Guarded so that nested request flows, such as the argument prefill followed by doBenef,
     * never stack a second show.
     */
    private void showDialog() {
        if (!progressDialog.isShowing())
            progressDialog.show();
    }

    /**
     * Guarded because several handlers call this even when the dialog is already gone, for example
     * a network error after a successful response path.
     */
    private void hideDialog() {
        if (progressDialog.isShowing())
            progressDialog.dismiss();
    }

}
