/*
 * Runs a step-by-step money transfer screen in which every step is a form POST to the same cyr_dmt
 * address from URLS, and each step sends a different req_type. When the fragment arguments hold a
 * mobile number and an amount, doGetCus looks up the customer. Depending on the reply's status and
 * type, it then opens non-KYC registration (customer_register, then authenticate with an OTP), KYC
 * registration, or the beneficiary step through doBenef. The benef reply fills the saved-recipient
 * spinner and the bank spinner, after which the user can verify an account (verification_charge,
 * then account_verification) and send money (enrolment). All requests share tmobile and tamount
 * captured by doGetCus, dmr_id and dmr_session from the benef reply, and the bank and recipient
 * ids set by the spinner listeners, so doGetCus must run before the others.
 */
package com.b2b.impm.Fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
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
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RetryPolicy;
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

import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the whole flow's state in instance fields. Views are bound once in onCreateView and the
 * Volley callbacks read and write the same fields. Every reply and error handler hides the shared
 * progress dialog before parsing anything, so a reply that matches no case still leaves the screen
 * usable.
 */
public class FragmentMoneyTransferCyrusdmt extends Fragment {
    /**
     * The tag is built from MoneyActivity's simple name, so lines logged with TAG carry that
     * activity's name. Several other log calls here use the literal "TAG" or "response" instead.
     */
    final String TAG = MoneyActivity.class.getSimpleName();
    /**
     * Durations in milliseconds: 60 * 1000 is 60000, one minute, and interval is 1000, one second.
     */
    private final long startTime = 60 * 1000;
    private final long interval = 1 * 1000;
    /**
     * _bank_id and _bank_code are written by the bank spinner listener and the recipient spinner
     * listener, and doTransfer sends them as bank_id and bank_code. dmr_bid holds the id of the
     * chosen saved recipient ("0" for the placeholder row) and goes out as "recipient".
     */
    private String ifsc_req = "", dmr_bid = "", _bank_id = "", _bank_code = "";
    private Button gete_bene_btn;
    /**
     * Starts as "dmr1" and is replaced by the launching intent's "open_type" extra whenever the
     * intent has extras. Bundle.getString returns null when that key is absent. Only doOtp sends
     * this value, as view_type.
     */
    String open_type = "dmr1";
    TextView rem_details;
    TextView resend_otp;
    private Button register_kyc_btn, send_money_btn, verify_btn;
    /**
     * Panels that replies reveal. step2_register appears on a pending/open_reg reply, step3_otp
     * after customer_register succeeds, and step2_final after an open_benef reply.
     */
    private RelativeLayout step2_final, step2_register, step3_otp;
    /**
     * Shown only from the Register KYC button of the kyc_alert dialog built in doGetCus.
     */
    private RelativeLayout step_register_kyc;
    private TextInputLayout errmobile, errpan, erramount, errotp, errrecipient, banklist_error,
            erraccno, errifsccode, errbenefname, errremfname, errremlname;
    private EditText remittermobile, pan, aadharEdit, remitterfname, remitterlname, otp, accno, ifsccode, amount, bene_name;
    /**
     * Snapshot of the mobile and amount fields taken at the start of doGetCus. Every later request
     * sends these copies rather than re-reading the fields, which are disabled in most paths after
     * the lookup. A successful transfer sets both to "".
     */
    private String tmobile, tamount;
    private Button register_non_kyc_btn, otp_verify_btn;
    /**
     * Index 0 is always the "Choose Recipient" placeholder and saved recipients follow, so a
     * spinner position is also the index into this list.
     */
    private List<MTRecordsModel> mtRecordsModelsList;
    private Spinner recordsSpinner;
    /**
     * banks and bankslist run in parallel. bankslist has "Select Bank" at index 0, so spinner
     * position p maps to banks.get(p - 1).
     */
    private ArrayList<BankListModel> banks;
    private SearchableSpinner banklistspinner;
    private ArrayList<String> bankslist;
    private ProgressDialog progressDialog;
    /**
     * The model built for the last bank row parsed in getBankList.
     */
    private BankListModel blist;
    private String bank_code_full;
    Bundle bundle;
    /**
     * shaname is read from PrefManager once in onCreateView and sent as user_name. username and
     * password are overwritten on every getSHAPassword call.
     */
    private String username, shaname, password;
    /**
     * The "id" and "session" values from an open_benef reply. Verification and transfer requests
     * send them back, and a successful transfer resets both to "".
     */
    private String dmr_id, dmr_session;
    ConstraintLayout step1;
    private SQLiteHandler sqLiteHandler;
    PrefManager prefManager;
    private ThemePref themePref;

    public FragmentMoneyTransferCyrusdmt() {
        // Required empty public constructor
    }

    /**
     * Inflates the layout, binds all views and creates the helpers. When fragment arguments exist,
     * it puts "rem_mob" and "amount" into the fields and starts the customer lookup. The button
     * listeners registered below start the later steps; none of them runs until the panels holding
     * those buttons are revealed by replies.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_money_transfer_cyrusdmt, container, false);
        themePref = new ThemePref(requireActivity().getApplicationContext());
        // One progress dialog is shared by every request. showDialog and hideDialog check
        // isShowing, so overlapping calls neither stack dialogs nor dismiss one that is not shown.
        progressDialog = new ProgressDialog(requireActivity());
        sqLiteHandler = new SQLiteHandler(requireActivity());
        prefManager = new PrefManager(requireActivity());
        banklistspinner = v.findViewById(R.id.bank);
        banks = new ArrayList<>();
        bankslist = new ArrayList<>();
        banklist_error = (TextInputLayout) v.findViewById(R.id.err_bank);
        verify_btn = (Button) v.findViewById(R.id.verify);

        errmobile = v.findViewById(R.id.errmobile_kyc);
        remittermobile = v.findViewById(R.id.rem_mobile_kyc);
        rem_details = v.findViewById(R.id.rem_details);
        resend_otp = v.findViewById(R.id.resend_otp);

        // open_type comes from the host activity's intent extras, while the mobile number and
        // amount below come from this fragment's own arguments. The two sources are separate.
        Intent intent = requireActivity().getIntent();
        bundle = intent.getExtras();
        if (bundle != null) {
            open_type = bundle.getString("open_type");
        }

        //step 2 for kyc
        errpan = (TextInputLayout) v.findViewById(R.id.err_panunumber);
        pan = (EditText) v.findViewById(R.id.pan_card);
        aadharEdit = (EditText) v.findViewById(R.id.aadhaar);
        errremfname = (TextInputLayout) v.findViewById(R.id.err_firstname);
        remitterfname = (EditText) v.findViewById(R.id.firstname);
        errremlname = (TextInputLayout) v.findViewById(R.id.err_lastname);
        remitterlname = (EditText) v.findViewById(R.id.lastname);
        errotp = (TextInputLayout) v.findViewById(R.id.err_otp);
        otp = (EditText) v.findViewById(R.id.otp);

        /* step 3
         * after otp validation */
        erraccno = (TextInputLayout) v.findViewById(R.id.err_bene_account);
        accno = v.findViewById(R.id.bene_account);
        errifsccode = (TextInputLayout) v.findViewById(R.id.err_bene_ifsc);
        ifsccode = (EditText) v.findViewById(R.id.bene_ifsc);
        erramount = (TextInputLayout) v.findViewById(R.id.erramount_kyc);
        amount = v.findViewById(R.id.mnytrnsamnt_kyc);
        errbenefname = (TextInputLayout) v.findViewById(R.id.err_bene_name);
        bene_name = (EditText) v.findViewById(R.id.bene_name);
        errrecipient = (TextInputLayout) v.findViewById(R.id.err_recipient);
        recordsSpinner = v.findViewById(R.id.recordInput);
        banklist_error = (TextInputLayout) v.findViewById(R.id.err_bank);


        step1 = (ConstraintLayout) v.findViewById(R.id.step1);
        step2_register = (RelativeLayout) v.findViewById(R.id.step2_register);
        step2_final = (RelativeLayout) v.findViewById(R.id.step2_final);
        step3_otp = (RelativeLayout) v.findViewById(R.id.step3_otp);
        step_register_kyc = (RelativeLayout) v.findViewById(R.id.register_kyc_panel);
        // Read once here; every request's getParams puts this value in user_name.
        shaname = prefManager.S_USERNAME();
        gete_bene_btn = (Button) v.findViewById(R.id.getBenef);
        register_non_kyc_btn = (Button) v.findViewById(R.id.register_non_kyc);
        otp_verify_btn = (Button) v.findViewById(R.id.otpverify);
        send_money_btn = (Button) v.findViewById(R.id.transfer);
        register_kyc_btn = (Button) v.findViewById(R.id.register_kyc_btn);
        // The lookup starts only when arguments exist. Nothing else in this class calls doGetCus,
        // so without arguments tmobile and tamount are never filled.
        if (getArguments() != null) {
            progressDialog.setMessage("Loading...");
            progressDialog.setCancelable(false);
            // doGetCus does not show the dialog itself, so it is shown here. Its reply and error
            // handlers hide it.
            showDialog();
            String amt = getArguments().getString("amount");
            String rem_mob = getArguments().getString("rem_mob");
            remittermobile.setText(rem_mob);
            amount.setText(amt);
            // The text fields are set first because doGetCus copies them into tmobile and tamount
            // as its first step.
            doGetCus(); //get customer details: if not exist register for new
        }

        // Verification takes two requests. This one asks for the charge (verification_charge). If
        // that succeeds, show_verify_charges_alert offers Proceed, which sends
        // account_verification.
        verify_btn.setOnClickListener(v1 -> {
            Utility.hideKeyboard(requireActivity());
            if (step3validate()) {
                verify_account("verification_charge");
            }
        });

        // Sends kyc_register with whatever the PAN and Aadhaar fields hold. No local check of
        // those fields runs first.
        register_kyc_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doKyc();
            }
        });
        // The transfer needs step3validate to pass and then a confirmation. Cancel only closes the
        // dialog and nothing is sent.
        send_money_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (step3validate()) { //validate all steps

                    AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(requireActivity());
                    builder.setTitle("Confirm Transfer");
                    builder.setMessage("Are you sure want to Transfer Amount ?");
                    builder.setPositiveButton("Transfer", (dialog, which) -> {
                        doTransfer();
                    });
                    builder.setNegativeButton("Cancel", (dialog, which) -> {
                    });
                    builder.show();
                }
            }
        });
        // Registers the customer as non-KYC using the first and last name fields. A success
        // reveals the OTP panel.
        register_non_kyc_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doRegister();
            }
        });
        // Submits the OTP typed after a successful non-KYC registration.
        otp_verify_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doOtp();
            }
        });

        return v;

    }

    /**
     * Completes non-KYC registration by sending req_type "authenticate" with the OTP field text.
     * On "success" the server message is shown while the activity reloads. On "failed" the message
     * appears in a Snackbar. Any other status, a reply that is not JSON, or a network error only
     * hides the dialog.
     */
    public void doOtp() {
        progressDialog.setMessage("Loading...");
        progressDialog.setCancelable(false);
        showDialog();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, new URLS().cyr_dmt,
                response -> {

                    try {
                        hideDialog();
                        Log.d("response", response);
                        JSONObject response_data = new JSONObject(response);
                        // optString returns "" when "status" is missing, so toLowerCase cannot
                        // fail here and an absent status simply matches no case.
                        String status = response_data.optString("status").toLowerCase();
                        switch (status) {
                            case "success":
                                reload_activity(response_data.optString("message"));
                                break;
                            case "failed":
                                // getString throws JSONException when "message" is absent. The
                                // catch below only prints it, so the user sees nothing.
                                String error = response_data.getString("message");
                                Snackbar.make(requireActivity().findViewById(android.R.id.content), error, Snackbar.LENGTH_LONG)
                                        .setAction("Okay", view -> {
                                        })
                                        .show();
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                },
                error -> hideDialog()) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> data = new HashMap<>();
                data.put("user_name", shaname);
                data.put("password", getSHAPassword());
                data.put("req_type", "authenticate");
                data.put("customer_number", tmobile);
                data.put("amount", tamount);
                data.put("otp_number", otp.getText().toString());
                data.put("view_type", open_type);
                data.put("token", AppController.APP_VALUE);
                data.put("version_code", Utility.getVersionCode(requireActivity()));
                data.put("app_token", getResources().getString(R.string.def_token));
                data.put("user_mob", prefManager.S_USERNAME_NEW());
                return data;
            }
        };
        // Volley's DefaultRetryPolicy takes a timeout, a retry count and a backoff multiplier.
        // Here that is 60000 ms, 0 retries and multiplier 1, so the POST is sent once and never
        // resent automatically.
        int socketTimeout = 60000; //60 seconds
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, 1);
        stringRequest.setRetryPolicy(policy);
        AppController.getInstance().

                addToRequestQueue(stringRequest, "authenticate");
    }

    /**
     * Sends the money with req_type "enrolment". The request carries the beneficiary fields, the
     * session values from doBenef, the bank ids from a spinner listener and dmr_bid as the
     * recipient. A success clears the shared state and hides the transfer button. When no reply
     * can be read, the user is told the outcome is unknown instead of seeing a plain failure.
     */
    public void doTransfer() {
        progressDialog.setMessage("Loading...");
        progressDialog.setCancelable(false);
        showDialog();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, new URLS().cyr_dmt,
                response -> {

                    try {
                        hideDialog();
                        Log.d("response", response);
                        JSONObject response_data = new JSONObject(response);
                        String status = response_data.optString("status").toLowerCase();
                        switch (status) {
                            case "success":
                                // Clearing these means any later request from this screen carries
                                // empty values instead of the finished session's mobile, amount,
                                // id and session.
                                tmobile = "";
                                tamount = "";
                                dmr_id = "";
                                dmr_session = "";
                                // Hiding the button stops a second tap from submitting the same
                                // transfer again.
                                send_money_btn.setVisibility(View.GONE);
                                String msg = response_data.getString("message");
                                Snackbar.make(requireActivity().findViewById(android.R.id.content), msg, Snackbar.LENGTH_LONG)
                                        .setAction("Okay", view -> {
                                        })
                                        .show();
                                // A static call on MoneyTabFragment, made only after a successful
                                // transfer.
                                MoneyTabFragment.tab_move();
                                break;
                            case "failed":
                                String error = response_data.getString("message");
                                Snackbar.make(requireActivity().findViewById(android.R.id.content), error, Snackbar.LENGTH_LONG)
                                        .setAction("Okay", view -> {
                                        })
                                        .show();
                                break;
                        }
                    } catch (JSONException e) {
                        // A reply that cannot be parsed may still come from a transfer the server
                        // carried out. Because the request is never retried, the message sends the
                        // user to the history instead of inviting a resend.
                        e.printStackTrace();
                        Snackbar.make(requireActivity().findViewById(android.R.id.content), "Transfer status unknown. Please check your transaction history before trying again.", Snackbar.LENGTH_LONG)
                                .setAction("Okay", view -> {
                                })
                                .show();
                    }

                },
                error -> {
                    // A network error or timeout gets the same "status unknown" message. After the
                    // 60 s timeout the server may still have processed the POST.
                    hideDialog();
                    Snackbar.make(requireActivity().findViewById(android.R.id.content), "Transfer status unknown. Please check your transaction history before trying again.", Snackbar.LENGTH_LONG)
                            .setAction("Okay", view -> {
                            })
                            .show();
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> data = new HashMap<>();
                data.put("user_name", shaname);
                data.put("password", getSHAPassword());
                data.put("req_type", "enrolment");
                data.put("customer_number", tmobile);
                data.put("amount", tamount);
                // dmr_mobile is the remitter's mobile, tmobile, not a beneficiary number. The
                // address is fixed to "India".
                data.put("dmr_name", bene_name.getText().toString());
                data.put("dmr_mobile", tmobile);
                data.put("dmr_address", "India");
                data.put("dmr_session", dmr_session);
                data.put("dmr_id", dmr_id);
                data.put("bank_id", _bank_id);
                data.put("bank_code", _bank_code);
                data.put("dmr_acc", accno.getText().toString());
                // dmr_bid is the chosen saved recipient's id, or "0" when the placeholder row is
                // selected. It stays "" if the recipient listener has not run.
                data.put("recipient", dmr_bid);
                data.put("dmr_ifsc", ifsccode.getText().toString());
                // The transfer type is fixed to IMPS and the remarks are always empty.
                data.put("dmr_type", "IMPS");
                data.put("remarks", "");
                data.put("token", AppController.APP_VALUE);
                data.put("version_code", Utility.getVersionCode(requireActivity()));
                data.put("app_token", getResources().getString(R.string.def_token));
                data.put("user_mob", prefManager.S_USERNAME_NEW());
                return data;
            }
        };
        int socketTimeout = 60000; //60 seconds
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, 1);
        stringRequest.setRetryPolicy(policy);
        AppController.getInstance().

                addToRequestQueue(stringRequest, "enrolment");
    }

    //register non kyc account
    public void doRegister() {
        // Sends customer_register with tmobile, tamount and the typed first and last names. On
        // success the register button is hidden and the OTP panel is shown, so the next step is
        // doOtp. Other statuses, parse errors and network errors behave as in doOtp.
        progressDialog.setMessage("Loading...");
        progressDialog.setCancelable(false);
        showDialog();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, new URLS().cyr_dmt,
                response -> {

                    try {
                        hideDialog();
                        Log.d("kyc response", response);
                        JSONObject response_data = new JSONObject(response);
                        String status = response_data.optString("status").toLowerCase();
                        switch (status) {
                            case "success":
                                // Hiding the button stops a second registration while the OTP is
                                // pending.
                                register_non_kyc_btn.setVisibility(View.GONE);
                                step3_otp.setVisibility(View.VISIBLE);
                                break;
                            case "failed":
                                String error = response_data.getString("message");
                                Snackbar.make(requireActivity().findViewById(android.R.id.content), error, Snackbar.LENGTH_LONG)
                                        .setAction("Okay", view -> {
                                        })
                                        .show();
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                },
                error -> hideDialog()) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> data = new HashMap<>();
                data.put("user_name", shaname);
                data.put("password", getSHAPassword());
                data.put("req_type", "customer_register");
                data.put("customer_number", tmobile);
                data.put("amount", tamount);
                data.put("token", AppController.APP_VALUE);
                data.put("version_code", Utility.getVersionCode(requireActivity()));
                data.put("app_token", getResources().getString(R.string.def_token));
                data.put("user_mob", prefManager.S_USERNAME_NEW());
                data.put("fname", remitterfname.getText().toString());
                data.put("lname", remitterlname.getText().toString());
                return data;
            }
        };
        int socketTimeout = 60000; //60 seconds
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, 1);
        stringRequest.setRetryPolicy(policy);
        AppController.getInstance().

                addToRequestQueue(stringRequest, "kyc");
    }

    //register kyc account

    public void doKyc() {
        // Sends kyc_register with the PAN and Aadhaar field values. On success the server message
        // is shown and the activity reloads, which restarts the flow from the launching intent.
        // Failure handling matches doOtp.
        progressDialog.setMessage("Loading...");
        progressDialog.setCancelable(false);
        showDialog();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, new URLS().cyr_dmt,
                response -> {

                    try {
                        hideDialog();
                        Log.d("kyc response", response);
                        JSONObject response_data = new JSONObject(response);
                        String status = response_data.optString("status").toLowerCase();
                        switch (status) {
                            case "success":
                                reload_activity(response_data.optString("message"));
                                break;
                            case "failed":
                                String error = response_data.getString("message");
                                Snackbar.make(requireActivity().findViewById(android.R.id.content), error, Snackbar.LENGTH_LONG)
                                        .setAction("Okay", view -> {
                                        })
                                        .show();
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                },
                error -> hideDialog()) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> data = new HashMap<>();
                data.put("user_name", shaname);
                data.put("password", getSHAPassword());
                data.put("req_type", "kyc_register");
                data.put("customer_number", tmobile);
                data.put("amount", tamount);
                data.put("token", AppController.APP_VALUE);
                data.put("version_code", Utility.getVersionCode(requireActivity()));
                data.put("app_token", getResources().getString(R.string.def_token));
                data.put("user_mob", prefManager.S_USERNAME_NEW());
                data.put("pan_number", pan.getText().toString());
                data.put("aadhar", aadharEdit.getText().toString());
                return data;
            }
        };
        int socketTimeout = 60000; //60 seconds
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, 1);
        stringRequest.setRetryPolicy(policy);
        AppController.getInstance().

                addToRequestQueue(stringRequest, "kyc");
    }

    /*Verify entered bank account details via api*/
    private void verify_account(String req_type) {
        // req_type decides both what the server is asked and how the reply is read.
        // "verification_charge" leads to a charges dialog whose Proceed button calls this method
        // again with "account_verification". That second call fills the beneficiary name from the
        // reply and shows its message. dmr_bid is always sent as "new" here, whatever recipient is
        // selected.
        progressDialog.setMessage("Verifying Account Details");
        progressDialog.setCancelable(false);
        showDialog();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, new URLS().cyr_dmt,
                response -> {
                    Log.d("TAG", "onResponse: verify_account : " + response);
                    try {
                        hideDialog();
                        JSONObject response_data = new JSONObject(response);
                        // Unlike the other handlers this uses getString. A reply without "status"
                        // therefore throws, is caught below and shows nothing.
                        String status = response_data.getString("status").toLowerCase();
                        switch (status) {
                            case "success":
                                String success_msg = response_data.optString("message");
                                // The success branch is chosen by the req_type this call was made
                                // with, not by any field in the reply. Any other req_type does
                                // nothing on success.
                                if (req_type.equals("verification_charge")) {
                                    show_verify_charges_alert("Charges", success_msg);
                                } else if (req_type.equals("account_verification")) {
                                    // getString throws when "name" is missing, which skips the
                                    // message dialog as well. An empty name leaves the typed
                                    // beneficiary name unchanged.
                                    String benef_name = response_data.getString("name");
                                    if (!"".equals(benef_name))
                                        bene_name.setText(benef_name);
                                    androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(requireActivity());
                                    builder.setMessage(success_msg);
                                    builder.setPositiveButton(
                                            "OK",
                                            (dialog, id) -> {
                                            });
                                    androidx.appcompat.app.AlertDialog alertDialog = builder.create();
                                    alertDialog.show();
                                }
                                break;
                            // A failure always shows a Toast. When "provider" is "changed" the
                            // activity also reloads with the same message; otherwise the message
                            // is repeated in a Snackbar.
                            case "failed":
                                String error = response_data.getString("message");
                                Toast.makeText(requireActivity(), error, Toast.LENGTH_LONG).show();
                                String provider = response_data.optString("provider");
                                if (provider.equals("changed")) {
                                    reload_activity(error);

                                } else
                                    Snackbar.make(requireActivity().findViewById(android.R.id.content), error, Snackbar.LENGTH_LONG)
                                            .setAction("Okay", view -> {
                                            })
                                            .show();
                                break;
                            // Only this handler has a default case. Any status other than success
                            // or failed, including an empty one, shows "No response".
                            default:
                                Toast.makeText(requireActivity(), "No response", Toast.LENGTH_LONG).show();
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                },
                error -> {
                    // A network error or timeout only hides the dialog, with no message.
                    hideDialog();
                }) {

            /**
             * Passing the request parameters
             * */
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> data = new HashMap<>();
                data.put("password", getSHAPassword());
                data.put("customer_number", tmobile);
                data.put("req_type", req_type);
                data.put("user_name", shaname);
                data.put("dmr_session", dmr_session);
                data.put("dmr_bid", "new");
                data.put("amount", tamount);
                data.put("dmr_id", dmr_id);
                data.put("dmr_name", bene_name.getText().toString());
                data.put("dmr_acc", accno.getText().toString());
                data.put("dmr_ifsc", ifsccode.getText().toString());
                // The beneficiary phone is the remitter's mobile, and the address is fixed to
                // upper-case "INDIA".
                data.put("bene_phone", tmobile);
                data.put("dmr_address", "INDIA");
                data.put("token", AppController.APP_VALUE);
                data.put("version_code", Utility.getVersionCode(requireActivity()));
                data.put("app_token", getResources().getString(R.string.def_token));
                data.put("user_mob", prefManager.S_USERNAME_NEW());
                return data;
            }

        };
        int socketTimeout = 60000; //60 seconds
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, 1);
        stringRequest.setRetryPolicy(policy);
        AppController.getInstance().addToRequestQueue(stringRequest, "verify_account ");
    }

    /**
     * Checks in a fixed order and stops at the first failure. That failure gets its error text,
     * the other errors are cleared and focus moves to the failing view. The order is: a bank or a
     * saved recipient chosen, a non-empty name, an account longer than 4 characters, and an IFSC
     * of at least 3 characters. The amount is not checked here; erramount is only cleared.
     */
    private boolean step3validate() {
        String benefname = bene_name.getText().toString();
        String recipient = accno.getText().toString();
        String ifsc_code = ifsccode.getText().toString();
        // This fails only when both spinners sit on their placeholder. Picking a saved recipient
        // resets the bank spinner to 0, yet passes because recordsSpinner is above 0.
        if (banklistspinner.getSelectedItemPosition() == 0 && recordsSpinner.getSelectedItemPosition() == 0) {
            errbenefname.setError(null);
            banklist_error.setError("Select Beneficiary Bank Account");
            erraccno.setError(null);
            erramount.setError(null);
            errifsccode.setError(null);
            requestFocus(banklistspinner);
            return false;
        } else {/*successfull then other validations*/
            if (benefname.isEmpty()) {
                errbenefname.setError("Enter Beneficiary Name");
                erraccno.setError(null);
                errifsccode.setError(null);
                erramount.setError(null);
                banklist_error.setError(null);
                requestFocus(bene_name);
                return false;
            } else {
                // Length must be at least 5. For example "1234" fails and "12345" passes.
                if (recipient.isEmpty() || recipient.length() <= 4) {
                    errbenefname.setError(null);
                    erraccno.setError("Enter Valid Account Number");
                    erramount.setError(null);
                    errifsccode.setError(null);
                    banklist_error.setError(null);
                    requestFocus(accno);
                    return false;
                } else {
                    // Length must be at least 3. For example "AB" fails and "ABC" passes; no
                    // further format is checked.
                    if (ifsc_code.isEmpty() || ifsc_code.length() < 3) {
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
                        return true;
                    }
                }
            }
        }
    }


    /**
     * Reads the "banks" array from the same benef reply that generateRecordsLists received. Unlike
     * the request handlers, it compares status case-sensitively with "success". Both lists are
     * cleared first, so a repeated call replaces the entries instead of appending. A failure
     * status shows the reply's "message" in a Toast.
     */
    public void getBankList(String response) {
        try {

            JSONObject responses = new JSONObject(response);
            String status = responses.getString("status");
            if (status.equals("success")) {
                bankslist.clear();
                banks.clear();
                hideDialog();

                // A missing "banks" key throws JSONException, which is caught below, so neither
                // spinner list is rebuilt.
                JSONArray bank_j = (JSONArray) responses.get("banks");
                // Adding the placeholder before the banks is what makes banks.get(position - 1)
                // line up with spinner positions.
                bankslist.add("Select Bank");
                for (int i = 0; i < bank_j.length(); i++) {
                    JSONObject bank_data = bank_j.getJSONObject(i);
                    // All four keys are required. A row missing one throws, which stops the loop
                    // with the lists only partly filled and skips setBanklistSpinner.
                    String bank_code = bank_data.getString("bankcode");
                    String bank_name = bank_data.getString("bankname");
                    String bank_ifsc = bank_data.getString("ifsc");
                    String bankid = bank_data.getString("bankid");
                    blist = new BankListModel(bank_code, bank_name, bank_ifsc, bankid);
                    blist.set_bank_code(bank_code);
                    blist.set_bank_name(bank_name);
                    blist.set_bank_ifsc(bank_ifsc);
                    blist.setBankid(bankid);
                    banks.add(blist);
                    bankslist.add(bank_name);
                }
                // An empty array still reaches setBanklistSpinner, so the spinner shows only
                // "Select Bank".
                if (banks.isEmpty()) {
                    hideDialog();
                    Toast.makeText(requireActivity(), "Bank List Not Available", Toast.LENGTH_LONG).show();
                }

                Log.d("TAG", "getBankList: " + bankslist);
                // Called after both lists are filled, because the adapter is built directly over
                // bankslist.
                setBanklistSpinner();


            } else {
                String message = responses.getString("message");
                hideDialog();
                Toast.makeText(requireActivity(), message, Toast.LENGTH_LONG).show();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /*set bank spinner list*/
    private void setBanklistSpinner() {
        // Builds a plain ArrayAdapter over bankslist and attaches a listener. The listener turns a
        // selection into _bank_id, _bank_code and the IFSC field text.
        final Activity act = requireActivity();
        if (act != null) {
            ArrayAdapter<String> adapter = new ArrayAdapter<>(act,
                    android.R.layout.simple_spinner_item, bankslist);
            adapter.setDropDownViewResource
                    (android.R.layout.simple_dropdown_item_1line);
            banklistspinner.setAdapter(adapter);
            banklistspinner.setOnItemSelectedListener(
                    new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent,
                                                   View view, int position, long id) {
                            Log.d("TAG", "onItemSelected: ");
                            // Example: position 3 selects banks.get(2), the third bank parsed. Its
                            // ifsc fills the IFSC field and its id and code go into _bank_id and
                            // _bank_code.
                            if (position > 0) {
                                String ifsc_code = banks.get(position - 1).get_bank_ifsc();
                                _bank_id = banks.get(position - 1).getBankid();
                                _bank_code = banks.get(position - 1).get_bank_code();
                                ifsccode.setText(ifsc_code);

                            } else if (recordsSpinner.getSelectedItemPosition() == 0) {
                                // The IFSC field is cleared only when no saved recipient is
                                // chosen. The recipient listener resets this spinner to 0, and
                                // this check keeps the recipient's IFSC in place.
                                ifsccode.setText("");
                                Toast.makeText(act, "Select Bank To Get IFSC Code",
                                        Toast.LENGTH_SHORT).show();
                            }
                            Log.d("TAG", "onItemSelected: " + bank_code_full);
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> arg0) {
                        }
                    });
        }
    }

    /**
     * Copies the mobile and amount fields into tmobile and tamount, then sends get_cus. A
     * "success" reply may show the remitter's limits. Its type then picks the next step:
     * "kyc_alert" asks the user how to proceed and "continue" goes straight to doBenef. "pending"
     * with "open_reg" reveals the registration panel, and "failed" shows the server message.
     */
    public void doGetCus() {
        // Every later request reuses these copies, so this method must run before any other
        // request method.
        tmobile = remittermobile.getText().toString();
        tamount = amount.getText().toString();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, new URLS().cyr_dmt,
                response -> {
                    Log.d(TAG, "getBenef: " + response);
                    try {
                        hideDialog();
                        Log.d("response", response);
                        JSONObject response_data = new JSONObject(response);
                        String status = response_data.optString("status").toLowerCase();
                        switch (status) {
                            case "success":
                                // An absent "type" gives "", which matches neither kyc_alert nor
                                // continue, so a success reply can end with no visible step.
                                String rtype = response_data.optString("type");
                                // Both limits fall back to "1" when the key is absent. For
                                // example, a reply without "limit" logs and shows limit 1. A
                                // present but non-numeric value throws NumberFormatException,
                                // which the catch below swallows.
                                Integer limit = Integer.parseInt(response_data.optString("limit", "1"));
                                Integer avail_limit = Integer.parseInt(response_data.optString("available_limit", "1"));
                                String rem_name = response_data.optString("name", "");
                                Log.d(TAG, "doGetCus: limit: " + limit + "avail_limit:" + avail_limit);
                                // The details line is shown only when the available limit covers
                                // the amount. For example, with available_limit 25000 and amount
                                // 5000 it is shown; with 3000 and 5000 it is not. Text that is not
                                // a whole int, such as "5000.50" or an empty field, makes parseInt
                                // throw, which ends this reply like a malformed one.
                                if (avail_limit != 0 && avail_limit >= Integer.parseInt(tamount)) {
                                    String rem_details_text = "Remitter Limit: <font color='black'>&#8377;" + limit + "</font><br>Remitter Available Limit: <font color='dark_green'>&#8377;" + avail_limit + "</font><br>Remitter Name: " + rem_name;
                                    rem_details.setText(Html.fromHtml(rem_details_text));
                                }

                                Log.d("TAG", "doBenef: type " + rtype);
                                // With kyc_alert the user picks between Non KYC (load
                                // beneficiaries), Cancel (reload the activity) and Register KYC
                                // (lock the mobile and amount, reveal the KYC panel).
                                if ("kyc_alert".equals(rtype)) {
                                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(requireActivity());
                                    alertDialogBuilder.setTitle("Proceed with");
                                    String sub_str = response_data.optString("message") + "<br>Remitter Available Limit is <b>&#8377;" + avail_limit + "</b>.";
                                    String error_str = sub_str + " You've Entered <b>&#8377;" + tamount + "</b>.";
                                    alertDialogBuilder.setMessage(Html.fromHtml(error_str));
                                    // Non KYC calls doBenef straight away, with no progress dialog
                                    // shown. The lookup's dialog was already hidden when this
                                    // reply arrived.
                                    alertDialogBuilder.setPositiveButton("Non KYC", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            doBenef();
                                        }
                                    });

                                    // Cancel reloads the activity after showing "Transaction
                                    // cancelled." for the reload delay.
                                    alertDialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            reload_activity("Transaction cancelled.");
                                        }
                                    });

                                    // The mobile and amount are locked because doKyc sends tmobile
                                    // and tamount, which were captured at lookup time.
                                    alertDialogBuilder.setNeutralButton("Register KYC", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            remittermobile.setEnabled(false);
                                            amount.setEnabled(false);
                                            erramount.setVisibility(View.GONE);

                                            step_register_kyc.setVisibility(View.VISIBLE);

                                            gete_bene_btn.setVisibility(View.GONE);
                                        }
                                    });

                                    alertDialogBuilder.show();
                                    break;
                                } else if ("continue".equals(rtype)) {
                                    // "continue" skips the dialog and goes straight to the
                                    // beneficiary request.
                                    doBenef();
                                }
                                break;
                            case "pending":
                                String type = response_data.optString("type");
                                // Only "open_reg" changes the screen. Any other pending type
                                // leaves the screen as it is.
                                if ("open_reg".equals(type)) {
                                    remittermobile.setEnabled(false);
                                    amount.setEnabled(false);
                                    erramount.setVisibility(View.GONE);

                                    step2_register.setVisibility(View.VISIBLE);

                                    gete_bene_btn.setVisibility(View.GONE);
                                }
                                break;
                            case "failed":
                                // getString throws when "message" is absent, and the catch below
                                // only prints the error.
                                String error = response_data.getString("message");
                                Snackbar.make(requireActivity().findViewById(android.R.id.content), error, Snackbar.LENGTH_LONG)
                                        .setAction("Okay", view -> {
                                        })
                                        .show();
                                break;
                        }
                    } catch (JSONException | NumberFormatException e) {
                        // NumberFormatException is caught alongside JSONException because the
                        // limit and amount parsing above can throw it.
                        e.printStackTrace();
                    }

                },
                error -> hideDialog()) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> data = new HashMap<>();

                data.put("user_name", shaname);
                data.put("password", getSHAPassword());
                data.put("req_type", "get_cus");
                data.put("customer_number", tmobile);
                data.put("amount", tamount);
                data.put("token", AppController.APP_VALUE);
                data.put("version_code", Utility.getVersionCode(requireActivity()));
                data.put("app_token", getResources().getString(R.string.def_token));
                data.put("user_mob", prefManager.S_USERNAME_NEW());
                return data;
            }
        };
        int socketTimeout = 60000; //60 seconds
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, 1);
        stringRequest.setRetryPolicy(policy);
        AppController.getInstance().
                addToRequestQueue(stringRequest, "get_cus");
    }

    /**
     * Sends benef with kyc_req fixed to non_kyc. An open_benef reply stores the session values,
     * locks the inputs, reveals the final panel and hands the raw reply to generateRecordsLists.
     * That method fills both spinners from it. Other success types change nothing, and this method
     * does not show the progress dialog itself.
     */
    public void doBenef() {

        StringRequest stringRequest = new StringRequest(Request.Method.POST, new URLS().cyr_dmt,
                response -> {
                    Log.d(TAG, "getBenef: " + response);
                    try {
                        hideDialog();
                        Log.d("response", response);
                        JSONObject response_data = new JSONObject(response);
                        String status = response_data.optString("status").toLowerCase();
                        switch (status) {
                            case "success":
                                String rtype = response_data.optString("type");
                                Log.d("TAG", "doBenef: type " + rtype);
                                if ("open_benef".equals(rtype)) {
                                    // getString throws when "id" or "session" is missing. The
                                    // catch then skips the panel and the spinners, leaving dmr_id
                                    // and dmr_session unchanged.
                                    dmr_id = response_data.getString("id");
                                    dmr_session = response_data.getString("session");
                                    remittermobile.setEnabled(false);
                                    amount.setEnabled(false);

                                    step2_final.setVisibility(View.VISIBLE);

                                    gete_bene_btn.setVisibility(View.GONE);
                                    // The whole reply string is passed on and parsed again there.
                                    // It must hold both "records" and "banks" arrays.
                                    generateRecordsLists(response);
                                }
                                break;
                            case "failed":
                                String error = response_data.getString("message");
                                Snackbar.make(requireActivity().findViewById(android.R.id.content), error, Snackbar.LENGTH_LONG)
                                        .setAction("Okay", view -> {
                                        })
                                        .show();
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                },
                error -> hideDialog()) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> data = new HashMap<>();
                data.put("user_name", shaname);
                data.put("password", getSHAPassword());
                data.put("req_type", "benef");
                data.put("customer_number", tmobile);
                data.put("amount", tamount);
                data.put("kyc_req", "non_kyc");
                data.put("token", AppController.APP_VALUE);
                data.put("version_code", Utility.getVersionCode(requireActivity()));
                data.put("app_token", getResources().getString(R.string.def_token));
                data.put("user_mob", prefManager.S_USERNAME_NEW());
                return data;
            }
        };
        int socketTimeout = 60000; //60 seconds
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, 1);
        stringRequest.setRetryPolicy(policy);
        AppController.getInstance().
                addToRequestQueue(stringRequest, "get_benef");
    }

    /*generate records lists*/
    private void generateRecordsLists(String responses) {
        try {

            // Builds a new recipient list with the "Choose Recipient" row at index 0, then one
            // model per "records" row. After that it sets the records spinner before the bank
            // spinner. That order matters because the bank listener reads recordsSpinner's
            // position. Status must equal "success" exactly, and a missing "records" array skips
            // both spinners.
            JSONObject responses1 = new JSONObject(responses);
            String status = responses1.getString("status");
            if (status.equals("success")) {
                JSONArray records = (JSONArray) responses1.get("records");
                mtRecordsModelsList = new ArrayList<MTRecordsModel>();
                MTRecordsModel mtRecordsModelName = new MTRecordsModel("0", "Choose Recipient", "", "", "", "");
                mtRecordsModelsList.add(mtRecordsModelName);
                if (records.length() > 0) {
                    for (int i = 0; i < records.length(); i++) {
                        JSONObject user_data = records.getJSONObject(i);
                        String acc_number = user_data.getString("beneaccno");
                        String recipient_name = user_data.getString("benename");
                        String ifsc = user_data.getString("IFSC");
                        String beneficiaryid = user_data.getString("BENEFICIARYID");
                        // "address" is optional and defaults to "India"; every other key on a row
                        // is required. A missing one throws and skips both spinners.
                        String recipient_add = user_data.optString("address", "India");
                        String recipient_mob = user_data.getString("benemobile");
                        String bank_id = user_data.getString("bankid");
                        String bankName = user_data.getString("banknameUnique");

                        MTRecordsModel mtRecordsModel = new MTRecordsModel(beneficiaryid, recipient_name, acc_number, ifsc,
                                recipient_add, recipient_mob, bank_id, bankName);

                        mtRecordsModelsList.add(mtRecordsModel);
                    }
                }
                setSpinner();
                getBankList(responses);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Picks the accent colour passed to RecordsAdapter. When the theme-changed flag is the string
     * "true", the lower-cased theme name selects a colour array resource and its first entry is
     * parsed as a colour. For example, "Blue" becomes "blue" and reads R.array.blue item 0. An
     * unknown name or an unchanged theme gives the fixed fallback colour.
     */
    private int dynamicToolbarColor() {
        String str_switch = themePref.getIsThemeChanged();
        String pos = themePref.getThemeName();
        int color;
        TypedArray typedArray = null;
        if ("true".equals(str_switch)) {
            Resources resources = getResources();
            switch (pos.toLowerCase()) {
                case "blue":
                    typedArray = resources.obtainTypedArray(R.array.blue);
                    break;
                case "grey":
                    typedArray = resources.obtainTypedArray(R.array.grey);
                    break;
                case "lime":
                    typedArray = resources.obtainTypedArray(R.array.lime);
                    break;
                case "dark":
                    typedArray = resources.obtainTypedArray(R.array.dark);
                    break;
                case "brown":
                    typedArray = resources.obtainTypedArray(R.array.brown);
                    break;
                case "green":
                    typedArray = resources.obtainTypedArray(R.array.green);
                    break;
                case "light":
                    typedArray = resources.obtainTypedArray(R.array.light);
                    break;
                case "pink":
                    typedArray = resources.obtainTypedArray(R.array.pink);
                    break;
                case "orange":
                    typedArray = resources.obtainTypedArray(R.array.orange);
                    break;
                case "purple":
                    typedArray = resources.obtainTypedArray(R.array.purple);
                    break;
                case "red":
                    typedArray = resources.obtainTypedArray(R.array.red);
                    break;
            }
            if (typedArray != null) {
                String color_code = typedArray.getString(0);
                // A TypedArray must be recycled after use, so this happens as soon as the string
                // has been read.
                typedArray.recycle();
                color = Color.parseColor(color_code);
            } else
                color = Color.parseColor("#391856");
        } else
            color = Color.parseColor("#391856");
        return color;
    }

    /*set spinner*/
    private void setSpinner() {
        // The cast to ArrayList holds because generateRecordsLists always creates the list as an
        // ArrayList before calling this method.
        int color = dynamicToolbarColor();
        RecordsAdapter adapter = new RecordsAdapter(requireActivity(),
                R.layout.mt_spinner_layout, R.id.txt,
                (ArrayList<MTRecordsModel>) mtRecordsModelsList, color);
        recordsSpinner.setAdapter(adapter);
        recordsSpinner.setOnItemSelectedListener(new RecordsOnItemSelectedListener());
    }

    /*record list spinner selection listener*/
    private class RecordsOnItemSelectedListener implements AdapterView.OnItemSelectedListener {
        /**
         * The placeholder row (pos 0) re-enables manual entry, clears the bank ids and shows the
         * bank selector's error area. A saved recipient locks the name, account and IFSC fields
         * and resets the bank spinner to its placeholder. Either way the row's values are then
         * copied into the fields, dmr_bid and the bank ids, with "" replacing nulls.
         */
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            String selected_recipient_id;
            String selected_recipient_name = "";
            String selected_recipient_ac_no = "";
            String selected_recipient_ifsc = "";
            Log.d("TAG", "onItemSelected: pos:" + pos);

            if (pos == 0) {
                bene_name.setEnabled(true);
                accno.setEnabled(true);
                ifsccode.setEnabled(true);
                _bank_id = "";
                _bank_code = "";
                banklist_error.setVisibility(View.VISIBLE);
                requestFocus(bene_name);
            } else {
                requestFocus(bene_name);
                bene_name.setEnabled(false);
                accno.setEnabled(false);
                ifsccode.setEnabled(false);
                banklist_error.setVisibility(View.GONE);
                // Resetting the bank spinner means a recipient's own bank id and code, set below,
                // are the ones sent with the transfer.
                banklistspinner.setSelection(0);
            }
            // The id is used when the row has a name, otherwise "0". For the placeholder row the
            // id is "0", so dmr_bid becomes "0".
            selected_recipient_id = mtRecordsModelsList.get(pos).getName() != null ? mtRecordsModelsList.get(pos).getID() : "0";
            // The placeholder text itself is turned into "", so choosing row 0 empties the name
            // field.
            selected_recipient_name = mtRecordsModelsList.get(pos).getName() != null && !mtRecordsModelsList.get(pos).getName().equals("Choose Recipient") ? mtRecordsModelsList.get(pos).getName() : "";
            selected_recipient_ac_no = mtRecordsModelsList.get(pos).getAcc() != null ? mtRecordsModelsList.get(pos).getAcc() : "";
            selected_recipient_ifsc = mtRecordsModelsList.get(pos).getIFSC() != null ? mtRecordsModelsList.get(pos).getIFSC() : "";
            _bank_id = mtRecordsModelsList.get(pos).get_bank_id() != null ? mtRecordsModelsList.get(pos).get_bank_id() : "";
            _bank_code = mtRecordsModelsList.get(pos).get_bank_code() != null ? mtRecordsModelsList.get(pos).get_bank_code() : "";
            dmr_bid = selected_recipient_id;
            bene_name.setText(selected_recipient_name);
            accno.setText(selected_recipient_ac_no);
            ifsccode.setText(selected_recipient_ifsc);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }

    }

    //reload activity
    private void reload_activity(String msg) {
        // Shows msg in the progress dialog for 4000 ms, then restarts the host activity with its
        // own intent. The restarted activity gets the same extras, including open_type. Handler()
        // binds to the calling thread's looper, which is the main thread here because Volley
        // delivers replies there.
        progressDialog.setMessage(msg);
        progressDialog.setCancelable(false);
        showDialog();
        final Handler handler = new Handler();
        final Runnable r = () -> {
            // call Activity again
            progressDialog.cancel();
            // This finishes the current activity and then starts the intent that opened the
            // current activity again. overridePendingTransition(0, 0) turns off the transition
            // animation after the start.
            requireActivity().finish();
            startActivity(requireActivity().getIntent());
            requireActivity().overridePendingTransition(0, 0);
        };
        handler.postDelayed(r, 4000);
    }

    /*Get User Details For Sha password*/
    private String getSHAPassword() {
        // Reads every stored user and overwrites username and password on each row, so the last
        // row wins. username becomes the SHA-1 of the name, or the plain name if the algorithm is
        // unavailable. The value returned is the password field as stored. With no rows, the
        // earlier password value (null at first) is returned. getParams calls this method on every
        // request, so the database is read each time.
        Log.d("Reading Name", " from Database");
        // Reading all users
        List<UserDetails> users = sqLiteHandler.getAllUsers();
        for (UserDetails cn : users) {
            String log = cn.getName();
            username = log;
            try {
                username = Utility.sha1(username);
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
            password = cn.getPassword();
        }
        return password;
    }

    /*Confirm Amount when verifying account*/
    private void show_verify_charges_alert(String title, String msg) {
        // Second step of verification. Proceed repeats the request as account_verification, while
        // Cancel only closes the dialog.
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(requireActivity());
        builder.setTitle(title);
        builder.setMessage(msg);
        builder.setPositiveButton("Proceed", (dialog, which) -> {
            verify_account("account_verification");
        });
        builder.setNegativeButton("Cancel", (dialog, which) -> {
        });
        builder.show();
    }

    /**
     * The soft keyboard is forced visible only when the view actually took focus.
     */
    private void requestFocus(View view) {
        if (view.requestFocus()) {
            requireActivity().getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * The isShowing check lets showDialog be called again by reload_activity while the dialog is
     * already up. In that case only the message changes.
     */
    private void showDialog() {
        if (!progressDialog.isShowing())
            progressDialog.show();
    }

    /**
     * Safe to call from every reply and error handler even if no dialog is showing.
     */
    private void hideDialog() {
        if (progressDialog.isShowing())
            progressDialog.dismiss();
    }
}
