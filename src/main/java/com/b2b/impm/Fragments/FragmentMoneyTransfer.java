/*
 * Runs a three-step money-transfer screen in which each step posts a form to a server endpoint and
 * moves the screen on based on the JSON "status" it gets back. The remitter's mobile number and
 * amount first go to a charges lookup, then to a beneficiary lookup. That lookup returns a
 * transaction id, a session and saved recipients, which later requests send back. Recipient and
 * bank spinners fill the beneficiary fields, and enrolment, account verification, OTP
 * authentication and the final transfer all reuse those shared fields. A "failed" reply flagged
 * with a changed provider, or a completed transfer, restarts the host activity after a short
 * delay.
 */
package com.b2b.impm.Fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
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
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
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
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;
import com.toptoche.searchablespinnerlibrary.SearchableSpinner;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment whose fields carry state between the chained requests: tmobile and tamount are set once
 * the first step passes, tr_id and dmr_session come from the beneficiary lookup, dmr_bid comes
 * from the recipient spinner, and transaction_type comes from the IMPS/NEFT group. Every request
 * built here reads these fields when Volley calls getParams, not when the request is created.
 */
public class FragmentMoneyTransfer extends Fragment {
    final String TAG = "MoneyActivity";
    /**
     * The OTP resend countdown lasts 60 000 ms and ticks every 1 000 ms, so the resend label
     * counts down from about 60 to 0 one second at a time.
     */
    private final long startTime = 60 * 1000;
    private final long interval = 1000;
    TextView balanceText;
    PrefManager prefManager;
    ProgressDialog progressDialog;
    private SQLiteHandler sqLiteHandler;
    NavigationView navigationView;
    Bundle bundle;
    /**
     * Defaults used when the host intent has no extras; onCreateView replaces both from the
     * extras, and reload_activity writes them back onto the intent so a restarted screen keeps the
     * same title.
     */
    String open_type = "dmr2",money_title ="Money Transfer 2";
    private View yapayview;
    private View snackView;
    TextView moneyTextTitle;
    private RadioButton neft, imps;
    private EditText remittermobile, otp, remittername, address, accname, accno, ifsccode, amount, trnsamt, comments;
    private TextInputLayout errmobile, erraccno, errremname, erraddress, errotp, errname, erramount, errifsccode ;
    private Button transfer, validate_otp, getBenefBtn, moneytransferbtn, verify_bank_btn;
    TextView resend_otp,rem_details;
    private SearchableSpinner banklistspinner;
    /**
     * Holds the bank spinner labels, which start with a prompt entry, so index i here matches
     * banks.get(i - 1); the two lists are filled together in getBankList.
     */
    private ArrayList<String> bankslist;
    private ArrayList<BankListModel> banks;
    private BankListModel blist;
    private TextInputLayout banklist_error;
    /**
     * tr_id and dmr_session stay null until getBenef succeeds, so enrolment, authentication and
     * transfer requests only carry real values after that lookup.
     */
    private String transaction_type = "", tmobile, remname, username, password, tamount, taccno, tname, tifsc, tcomments, dmr_bid, taddress, dmr_session, sdsid, remotp, tr_id;
    String shaname;
    private Spinner recordsSpinner ;
    private ArrayList<String> recordsLists ;
    /**
     * Index 0 is always the "Choose Recipient" entry added in generateRecordsLists, so spinner
     * positions map straight onto this list.
     */
    private List<MTRecordsModel> mtRecordsModelsList;
    private RelativeLayout step1, step3, step2;
    private CountDownTimer countDownTimer;
    private SegmentedGroup trans_type;
    ThemePref themePref;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View rootView = inflater.inflate(R.layout.fragment_money_transfer, container, false);
        // The root view is kept so that setBanklistSpinner, which runs later from a network
        // callback, can look views up again.
        yapayview = rootView;
        // This balance label belongs to the host activity, not to this layout, and updateBalance
        // writes the refreshed wallet balance into it.
        balanceText=(TextView) requireActivity().findViewById(R.id.rechargeBalanceTextView);
        themePref = new ThemePref(requireActivity().getApplicationContext());
        recordsSpinner = rootView.findViewById(R.id.recordInput);
        recordsLists = new ArrayList<String>();
        imps = (RadioButton) rootView.findViewById(R.id.imps);
        neft = (RadioButton) rootView.findViewById(R.id.neft);
        rem_details = (TextView) rootView.findViewById(R.id.rem_details);
        remittermobile = (EditText) rootView.findViewById(R.id.rem_mobile);
        otp = (EditText) rootView.findViewById(R.id.otp_dmr);
        remittername = (EditText) rootView.findViewById(R.id.remitter_name);
        address = (EditText) rootView.findViewById(R.id.address);
        accname = (EditText) rootView.findViewById(R.id.benefname);
        accno = (EditText) rootView.findViewById(R.id.mnytrnsaccno);
        ifsccode = (EditText) rootView.findViewById(R.id.mnytrnsifsc);
        amount = (EditText) rootView.findViewById(R.id.mnytrnsamnt);
        trnsamt = (EditText) rootView.findViewById(R.id.benefamt);
        comments = (EditText) rootView.findViewById(R.id.mnytrnscomment);
        sqLiteHandler = new SQLiteHandler(requireActivity());
        errmobile = (TextInputLayout) rootView.findViewById(R.id.errmobile);
        errotp = (TextInputLayout) rootView.findViewById(R.id.errotp);
        errremname = (TextInputLayout) rootView.findViewById(R.id.err_remname);
        erraddress = (TextInputLayout) rootView.findViewById(R.id.erraddress);
        errname = (TextInputLayout) rootView.findViewById(R.id.errbenefname);
        erraccno = (TextInputLayout) rootView.findViewById(R.id.erraccno);
        navigationView = requireActivity().findViewById(R.id.navigation);
        resend_otp = (TextView) rootView.findViewById(R.id.resend_otp);
        // The timer is only created here; doEnrolment starts it after a successful enrolment, and
        // both doAuth and onDestroy cancel it.
        countDownTimer = new MyCountDownTimer(startTime, interval);
        // Appends the countdown's starting seconds (60 000 / 1 000 = 60) to whatever label text
        // the layout supplies.
        resend_otp.setText(resend_otp.getText() + String.valueOf(startTime /1000));
        navigationView.getHeaderView(0);
        errifsccode = (TextInputLayout) rootView.findViewById(R.id.errifsc);
        erramount = (TextInputLayout) rootView.findViewById(R.id.erramount);
        prefManager = new PrefManager(requireActivity());
        getBenefBtn = (Button) rootView.findViewById(R.id.getBenef);
        validate_otp = (Button) rootView.findViewById(R.id.validate_otp);
        transfer = (Button) rootView.findViewById(R.id.transfer_btn);
        step1 = (RelativeLayout) rootView.findViewById(R.id.step1);
        step2 = (RelativeLayout) rootView.findViewById(R.id.step2);
        step3 = (RelativeLayout) rootView.findViewById(R.id.step3);
        trans_type = (SegmentedGroup) rootView.findViewById(R.id.radiobtndmrtype);
        moneytransferbtn = (Button) rootView.findViewById(R.id.mnybutton);
        verify_bank_btn = (Button) rootView.findViewById(R.id.yapay_verify_acc);
        snackView = rootView.findViewById(R.id.snackView);
        progressDialog = new ProgressDialog(requireActivity());
        // Both values come from preferences once per view creation; shaname goes out as user_name
        // in every Do_MT request and sdsid goes to the charges lookup.
        shaname = prefManager.S_USERNAME();
        sdsid = prefManager.getSdsId();
        banklistspinner = (SearchableSpinner) rootView.findViewById(R.id.ybanks_list);
        banklistspinner = (SearchableSpinner) rootView.findViewById(R.id.banks_list);
        banks = new ArrayList<BankListModel>();
        bankslist = new ArrayList<String>();
        banklist_error = (TextInputLayout) rootView.findViewById(R.id.ybank_list);

        trans_type.setTintColor(Color.parseColor("#391856"), Color.parseColor("#FFFFFF"));
        // Authentication needs tmobile and tamount from the first step and tr_id and dmr_session
        // from getBenef, so this button only works after both have completed.
        validate_otp.setOnClickListener((View v) -> {
            if (step2validate()) {
                remotp = otp.getText().toString();
                remname = remittername.getText().toString();
                trnsamt.setText("\u20B9" + tamount);
                Utility.hideKeyboard(requireActivity());
                doAuth(remotp, remname, tmobile, tamount);
            }
        });
        // Maps the checked segment to the dmr_type value sent during enrolment and verification;
        // any other id clears it to an empty string.
        trans_type.setOnCheckedChangeListener((radioGroup, i) -> {
            switch (i) {
                case R.id.imps:
                    transaction_type = "IMPS";
                    break;
                case R.id.neft:
                    transaction_type = "NEFT";
                    break;
                default:
                    transaction_type = "";
            }

        });
        // Resending the OTP means running enrolment again; the button stays disabled until the
        // countdown that enrolment restarts reaches onFinish.
        resend_otp.setOnClickListener((View v) -> {
            disableotpbtn();
            doEnrolment();

        });
        // Only fields that pass step3validate are sent, and doEnrolment reads the beneficiary
        // fields straight from the EditTexts.
        moneytransferbtn.setOnClickListener((View v) -> {
            Utility.hideKeyboard(requireActivity());
            if (step3validate()) {
                doEnrolment();
            }
        });
        // Starts the two-stage verification: this call only asks for the charge, and the real
        // account check runs from the charges dialog.
        verify_bank_btn.setOnClickListener((View view) -> {
            Utility.hideKeyboard(requireActivity());
            if (step3validate()) {

                verify_bank_acc("verification_charge");
            }
        });

        checkTheme();
        // The group's listener is registered above, so checking IMPS here fires it and sets
        // transaction_type to "IMPS" before the user touches anything.
        imps.setChecked(true);

        // When the fragment is opened with arguments, the mobile number and amount are prefilled
        // and the first step starts at once without a button press; the local tamount below only
        // fills the field, and get_bene_btn then copies it into the field of the same name.
        if (getArguments() != null) {
            progressDialog.setMessage("Validating Remitter Mobile..");
            progressDialog.setCancelable(false);
            showDialog();
            String tamount = getArguments().getString("amount");
            String mobile = getArguments().getString("rem_mob");
            remittermobile.setText(mobile);
            amount.setText(tamount);
            get_bene_btn();
        }

        // The transfer button only asks for confirmation; doTransfer runs from the dialog's
        // Proceed button.
        transfer.setOnClickListener((view) -> {
            showConfirmationAlert();


        });

        moneyTextTitle = (TextView) rootView.findViewById(R.id.mny_title);
        // Extras are read from the host activity's intent, which is the same intent
        // reload_activity adds to before restarting.
        bundle = requireActivity().getIntent().getExtras();
        if(bundle!=null){
            open_type = bundle.getString("open_type");
            money_title = bundle.getString("money_title");

            moneyTextTitle.setText(money_title);

        }


        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling stops onTick and onFinish from touching resend_otp after the fragment is
        // gone.
        countDownTimer.cancel();
    }

    /**
     * Re-enables the resend label once the countdown ends; disableotpbtn is its counterpart,
     * called when the label is tapped.
     */
    private void enableotpbtn () {
        resend_otp.setEnabled(true);
        resend_otp.setTextColor(getResources().getColor(R.color.white));
        resend_otp.setBackgroundColor(getResources().getColor(R.color.otpbtnenable));
    }

    private void disableotpbtn () {
        resend_otp.setEnabled(false);
        resend_otp.setBackgroundColor(getResources().getColor(R.color.otpbtndisable));

    }

    /**
     * First step: validates mobile and amount, saves them into the shared fields, then asks for
     * the charges preview; the beneficiary lookup only happens after the user acknowledges that
     * preview in showAlert.
     */
    private void get_bene_btn() {

        if (!step1validate()) {
            // Opened with arguments, the screen shows its dialog before this check, so a failed
            // check closes it.
            hideDialog();
            return;
        }
        // These fields are read later by showAlert, getBenef, enrolment, verification and
        // transfer, so they must be set before any of those run.
        tmobile = remittermobile.getText().toString();
        tamount = amount.getText().toString();
        trnsamt.setText("\u20B9" + tamount);
        Utility.hideKeyboard(requireActivity());
        showDeductInfos(tamount);

    }

    /**
     * Sends the OTP and remitter name with req_type "authenticate" together with the tr_id and
     * dmr_session saved by getBenef; the dialog is hidden first in the response handler so every
     * outcome closes it.
     */
    private void doAuth(String otp, String rname, String tmobile, String amount) {
        progressDialog.setMessage("Validate Remitter Name");
        progressDialog.setCancelable(false);
        showDialog();
        StringRequest authenticate_req = new StringRequest(Request.Method.POST, new URLS().Do_MT, response -> {

            try {

                hideDialog();
                JSONObject jsonObj = new JSONObject(response);
                String status = jsonObj.getString("status").toLowerCase();
                switch (status) {

                    // On success the countdown and OTP controls are retired, the transfer button
                    // appears, and the confirmation dialog opens at once.
                    case "success":
                        countDownTimer.cancel();
                        resend_otp.setVisibility(View.GONE);
                        validate_otp.setVisibility(View.GONE);
                        transfer.setVisibility(View.VISIBLE);
                        showConfirmationAlert();
                        break;
                    case "failed":
                        String msg = jsonObj.getString("message");
                        Toast.makeText(requireActivity(), msg, Toast.LENGTH_LONG).show();

                        // optString returns "" for a missing key, so only an explicit "changed"
                        // provider triggers the restart; other failures just show the message.
                        if(jsonObj.optString("provider").equals("changed")){
                            reload_activity(msg);
                            countDownTimer.cancel();

                        }
                        break;
                    default:
                        Toast.makeText(requireActivity(), "No response", Toast.LENGTH_LONG).show();
                        break;
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }, error -> {

            hideDialog();

        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("test","Robintest");
                params.put("user_name", shaname);
                params.put("password", getSHAPassword());
                params.put("req_type", "authenticate");
                params.put("customer_number", tmobile);
                params.put("amount", amount);
                params.put("dmr_otp_number", otp);
                params.put("rmtt_name", rname);
                // tr_id and dmr_session are whatever the latest successful getBenef stored; before
                // that they are null.
                params.put("dmr_id", tr_id);
                params.put("dmr_session", dmr_session);
                Log.d("datas : ", "getParams: " + params.keySet());
                params.put("token", AppController.APP_VALUE);
                params.put("version_code",   Utility.getVersionCode(requireActivity()));
                params.put("app_token", getResources().getString(R.string.def_token));
                params.put("user_mob", prefManager.S_USERNAME_NEW());
                return params;
            }


        };
        // A 60 000 ms timeout with a retry count of 0 means Volley sends this POST once and does
        // not resend it after a timeout.
        authenticate_req.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 1.0f));
        AppController.getInstance().addToRequestQueue(authenticate_req, "do_validate_otp_process ");
    }

    /**
     * Beneficiary lookup with req_type "getbeneficiary"; on success it saves the transaction id
     * and session, builds the recipient list, which in turn loads the bank list, and checks the
     * remitter's available limit against the amount.
     */
    private void getBenef(String mobile, String amount) {
        progressDialog.setMessage("Validating Remitter Mobile");
        progressDialog.setCancelable(false);
        showDialog();
        StringRequest getbeneficiary_req = new StringRequest(Request.Method.POST, new URLS().Do_MT, response -> {
            Log.d(TAG, "getBenef: "+response);

            try {

                hideDialog();
                JSONObject jsonObj = new JSONObject(response);
                String status = jsonObj.getString("status").toLowerCase();
                switch (status) {

                    case "success":
                        {
                            // step1 is hidden and step2 shown before the limit check, so a low
                            // limit still leaves step2 on screen until reload_activity restarts
                            // the activity.
                            hide_layout(step1);
                            generateRecordsLists(response);
                            show_layout(step2);
                            // getString throws JSONException when "id" or "session" is missing;
                            // the catch below then leaves the layouts already switched but these
                            // fields unset.
                            tr_id = jsonObj.getString("id");
                            dmr_session = jsonObj.getString("session");
                            // A missing "available_limit" defaults to "0", which the check below
                            // treats as no limit and sends into the restart branch.
                            Integer avail_limit = Integer.parseInt(jsonObj.optString("available_limit","0"));
                            String rem_name = jsonObj.optString("name","");
                            // Example: limit 25000 with amount "5000" shows the remitter details;
                            // limit 3000 with amount "5000", or limit 0, restarts the activity
                            // with a message quoting both numbers.
                            if(avail_limit != 0 && avail_limit >= Integer.parseInt(amount)) {
                                // The name and mobile are HTML-escaped before Html.fromHtml, so
                                // markup characters in them show as text while the font tag and
                                // line breaks still render.
                                String rdetails = "Remitter Available Limit: <font color='red'>₹" + avail_limit + "</font><br>" +
                                        "Remitter Name: " + TextUtils.htmlEncode(rem_name) + "<br>" +
                                        "Remitter Mobile:+91 " + TextUtils.htmlEncode(mobile);
                                rem_details.setText(Html.fromHtml(rdetails));
                            }
                            else
                            {
                                reload_activity("Remitter Available Limit is ₹"+avail_limit+". You Entered ₹"+tamount+".");
                                Toast.makeText(requireActivity(), "Remitter Transaction Limit is ₹"+avail_limit+". You Entered ₹"+tamount+".", Toast.LENGTH_LONG).show();


                            }

                            break;
                        }
                    // Any "failed" reply from the lookup restarts the activity, unlike doAuth and
                    // doTransfer, which only restart when the provider is flagged as changed.
                    case "failed":
                    {
                        String msg = jsonObj.getString("message");
                        Toast.makeText(requireActivity(), msg, Toast.LENGTH_LONG).show();
                        reload_activity(msg);
                        break;
                    }
                    default:
                        Toast.makeText(requireActivity(), "No response", Toast.LENGTH_LONG).show();
                        break;
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }, error -> {

            hideDialog();

        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String,String> params = new HashMap<>();
                params.put("test","Robintest");
                params.put("user_name", shaname);
                params.put("password", getSHAPassword());
                params.put("req_type", "getbeneficiary");
                params.put("customer_number", mobile);
                params.put("amount", amount);
                params.put("token", AppController.APP_VALUE);
                params.put("version_code",   Utility.getVersionCode(requireActivity()));
                params.put("app_token", getResources().getString(R.string.def_token));
                params.put("user_mob", prefManager.S_USERNAME_NEW());
                Log.d("datas : ", "getParams: " + params.keySet());
                return params;
            }


        };
        getbeneficiary_req.setRetryPolicy(new DefaultRetryPolicy( 60000,  0, 1.0f));


        AppController.getInstance().addToRequestQueue(getbeneficiary_req, "do_get_benef ");
    }

    /**
     * Parses the same response getBenef received and rebuilds the recipient list from scratch each
     * time, then hands it to the spinner.
     */
    private void generateRecordsLists(String response) {
        try {
            JSONObject jsonObj = new JSONObject(response);
            if ("success".equals(jsonObj.getString("status"))) {

                JSONArray records = (JSONArray) jsonObj.get("records");

                mtRecordsModelsList = new ArrayList<>();
                // The leading entry has id "0" and blank details, so selecting it yields dmr_bid
                // "0" and empty beneficiary fields in the selection listener.
                MTRecordsModel mtRecordsModel = new MTRecordsModel("0", "Choose Recipient", "", "", "", "");
                mtRecordsModelsList.add(mtRecordsModel);

                if (records.length() > 0) {
                    for (int i = 0; i < records.length(); i++) {
                        JSONObject c = records.getJSONObject(i);

                        // All six keys are read with getString, so one record missing any key
                        // throws and skips setSpinner for the whole list.
                        String beneficiaryAccountNo = c.getString("beneficiaryAccountNo");
                        String beneficiaryName = c.getString("beneficiaryName");
                        String beneficiaryIFSC = c.getString("beneficiaryIFSC");
                        String bid = c.getString("bid");
                        String beneficiaryAddress = c.getString("beneficiaryAddress");
                        String beneficiaryMobile = c.getString("beneficiaryMobile");

                        MTRecordsModel record = new MTRecordsModel(bid, beneficiaryName, beneficiaryAccountNo, beneficiaryIFSC, beneficiaryAddress, beneficiaryMobile);
                        mtRecordsModelsList.add(record);
                    }
                }

                // setSpinner is called even when "records" is empty, so the spinner then holds
                // only the "Choose Recipient" entry.
                setSpinner();

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds the recipient list to the spinner in the current theme colour, then starts the bank
     * list request, so the bank list only loads after a successful beneficiary lookup.
     */
    private void setSpinner() {
        int color = dynamicToolbarColor();
        // The cast holds because generateRecordsLists always assigns an ArrayList to this field
        // before this method runs.
        RecordsAdapter records_adapter = new RecordsAdapter(requireActivity(), R.layout.mt_spinner_layout, R.id.txt, (ArrayList<MTRecordsModel>) mtRecordsModelsList, color);
        recordsSpinner.setAdapter(records_adapter);
        recordsSpinner.setOnItemSelectedListener(new FragmentMoneyTransfer.RecordsOnItemSelectedListener());
        getBankList();
    }

    /**
     * When the stored flag is the string "true", looks up the colour array named after the theme
     * (compared in lower case) and tints the beneficiary inputs, their hints, the enrol button and
     * the IMPS/NEFT group with its first entry.
     */
    private void checkTheme() {
        String isThemeChanged = themePref.getIsThemeChanged();
        String themeName = themePref.getThemeName();

        if ("true".equals(isThemeChanged)) {
            TypedArray theme_array = null;
            Resources res = getResources();
            switch(themeName.toLowerCase()) {
                case "red":
                    theme_array = res.obtainTypedArray(R.array.red);

                    break;
                case "blue":
                    theme_array = res.obtainTypedArray(R.array.blue);

                    break;
                case "lime":
                    theme_array = res.obtainTypedArray(R.array.lime);

                    break;
                case "pink":
                    theme_array = res.obtainTypedArray(R.array.pink);
                    break;
                case "purple":
                    theme_array = res.obtainTypedArray(R.array.purple);
                    break;
                case "brown":
                    theme_array = res.obtainTypedArray(R.array.brown);
                    break;
                case "green":
                    theme_array = res.obtainTypedArray(R.array.green);
                    break;
                case "dark":
                    theme_array = res.obtainTypedArray(R.array.dark);
                    break;
                case "light":
                    theme_array = res.obtainTypedArray(R.array.light);
                    break;
                case "skyblue":
                    theme_array = res.obtainTypedArray(R.array.skyblue);
                    break;
                case "grey":
                    theme_array = res.obtainTypedArray(R.array.grey);
                    break;
                case "orange":
                    theme_array = res.obtainTypedArray(R.array.orange);
                    break;


            }
            // A theme name that matches no case leaves theme_array null, so the layout keeps its
            // default colours.
            if (theme_array != null) {
                String value = theme_array.getString(0);
                int color_value = Color.parseColor(value);
                ColorStateList color = ColorStateList.valueOf(Color.parseColor(value));

                ViewCompat.setBackgroundTintList(accname, color);
                errname.setDefaultHintTextColor(color);
                ViewCompat.setBackgroundTintList(accno, color);
                erraccno.setDefaultHintTextColor(color);
                ViewCompat.setBackgroundTintList(ifsccode, color);
                errifsccode.setDefaultHintTextColor(color);
                ViewCompat.setBackgroundTintList(amount, color);
                erramount.setDefaultHintTextColor(color);
                ViewCompat.setBackgroundTintList(comments, color);
                moneytransferbtn.setBackgroundColor(color_value);
                trans_type.setTintColor(color_value);
                // The TypedArray is recycled only after its first entry has been read into value
                // and color_value.
                theme_array.recycle();

                int[][] states= new int[][] {
                        new int[] {-android.R.attr.state_checked},
                        new int[] {android.R.attr.state_checked},
                };
                int[] colors = new int[] {
                        Color.parseColor("#cccccc"),
                        Color.parseColor(value)
                };
                ColorStateList tintList = new ColorStateList(states, colors);

            }

        }

    }

    /**
     * Final step: posts req_type "transfer" with the saved recipient id, mobile number, amount,
     * transaction id and session, with no beneficiary field text.
     */
    private void doTransfer() {
        progressDialog.setMessage("Money Transfer Loading...");
        progressDialog.setCancelable(false);
        showDialog();
        StringRequest moneytransfer_req = new StringRequest(Request.Method.POST, new URLS().Do_MT, response -> {
            hideDialog();

            try {

                JSONObject jsonObj = new JSONObject(response);
                String status = jsonObj.getString("status").toLowerCase();
                // Success refreshes the wallet balance, empties the form and recipient list, and
                // restarts the activity after the delay in reload_activity.
                if ("success".equals(status)) {
                    String msg = jsonObj.getString("message");
                    updateBalance(shaname);
                    clearFields();
                    reload_activity("Transaction Done");
                    Toast.makeText(requireActivity(), msg, Toast.LENGTH_LONG).show();
                } else if ("failed".equals(status)) {
                    String msg = jsonObj.getString("message");
                    Toast.makeText(requireActivity(), msg, Toast.LENGTH_LONG).show();
                    // As in the other handlers, a restart happens only when the reply carries
                    // provider "changed"; otherwise the form stays as it is so the user can retry.
                    if(jsonObj.optString("provider").equals("changed")){
                        reload_activity(msg);

                    }


                } else {
                    Toast.makeText(requireActivity(), response + "..Remove Space or Special Characters and try again", Toast.LENGTH_LONG).show();
                }


            } catch (JSONException e) {
                e.printStackTrace();
                updateBalance(shaname);
                clearFields();
                hide_layout(step3);
                hide_layout(step2);
                show_layout(step1);
                Snackbar.make(snackView, "MoneyTransfer Submitted Successfully.", Snackbar.LENGTH_INDEFINITE).setAction("Okay", view -> MoneyTabFragment.tab_move()).show();
            }

        }, error -> {

            hideDialog();

            updateBalance(shaname);
            clearFields();
            hide_layout(step3);
            hide_layout(step2);
            show_layout(step1);
            Snackbar.make(snackView, "MoneyTransfer Submitted Successfully", Snackbar.LENGTH_INDEFINITE).setAction("Okay", view -> MoneyTabFragment.tab_move()).show();
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("test","Robintest");
                params.put("user_name", shaname);
                params.put("password", getSHAPassword());
                params.put("req_type", "transfer");
                // dmr_bid is the id of the recipient picked in the spinner, "0" for the leading
                // entry, or null if no selection has happened yet.
                params.put("dmr_bid", dmr_bid);
                params.put("customer_number", tmobile);
                params.put("amount", tamount);
                params.put("dmr_id", tr_id);
                params.put("dmr_session", dmr_session);
                params.put("token", AppController.APP_VALUE);
                params.put("version_code",   Utility.getVersionCode(requireActivity()));
                params.put("app_token",  getResources().getString(R.string.def_token));
                params.put("user_mob", prefManager.S_USERNAME_NEW());
                return params;
            }

        };

        // The 20 000 ms timeout with 0 retries keeps the transfer POST to a single send.
        moneytransfer_req.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0f));

        AppController.getInstance().addToRequestQueue(moneytransfer_req, "do_mt");

    }

    /**
     * Serves both verification stages, chosen by Req_type: "verification_charge" shows the fee
     * returned by the server, and "account_verification" returns the account holder's name; both
     * send the full beneficiary form.
     */
    private void verify_bank_acc(final String Req_type) {
        progressDialog.setMessage("Verifying Bank Account...");
        progressDialog.setCancelable(false);
        showDialog();

        StringRequest doenrolment_req = new StringRequest(Request.Method.POST, new URLS().Do_MT, response -> {

            Log.d(TAG, "onResponse: doEnrolment :"+response);
            hideDialog();
            try {

                JSONObject jsonObj = new JSONObject(response);
                String status = jsonObj.getString("status").toLowerCase();
                if ("success".equals(status)) {
                    String msg = jsonObj.optString("message");
                    // The charges dialog's Proceed button calls this method again with
                    // "account_verification", so the second request only follows user consent.
                    if(Req_type.equals("verification_charge")){
                        show_verify_charges_alert("Charges",msg);
                    }

                    else if(Req_type.equals("account_verification")){
                        String ac_name = jsonObj.getString("name");
                        if(!"".equals(ac_name)) {
                            accname.setText(ac_name);
                        }
                        AlertDialog.Builder builder;
                        builder = new AlertDialog.Builder(requireActivity());
                        builder.setMessage(msg);
                        builder.setPositiveButton("OK", (dialog, which) -> {


                        });
                        builder.show();
                    }


                }
                else if ("failed".equals(status)) {
                    String msg = jsonObj.getString("message");
                    Toast.makeText(requireActivity(), msg, Toast.LENGTH_LONG).show();
                    if(jsonObj.optString("provider").equals("changed")){
                        reload_activity(msg);

                    }

                } else {
                    Toast.makeText(requireActivity(), response + "..Remove Space or Special Characters and try again", Toast.LENGTH_LONG).show();
                }


            } catch (JSONException e) {
                e.printStackTrace();
            }

        }, error -> {

            hideDialog();

        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("test","Robintest");
                params.put("user_name", shaname);
                params.put("password", getSHAPassword());
                // Req_type is the only parameter that differs between the two verification stages;
                // every other value is read fresh from the fields when the request is sent.
                params.put("req_type", Req_type);
                params.put("dmr_name", accname.getText().toString());
                params.put("dmr_acc", accno.getText().toString());
                params.put("dmr_ifsc", ifsccode.getText().toString());
                params.put("dmr_bid", dmr_bid);
                params.put("customer_number", tmobile);
                // The address is always sent as the fixed string "INDIA"; the address EditText is
                // only ever cleared, never read.
                params.put("dmr_address", "INDIA");
                params.put("amount", tamount);
                params.put("dmr_type", transaction_type);
                params.put("t_comments", comments.getText().toString());
                params.put("dmr_id", tr_id);
                params.put("dmr_session", dmr_session);
                params.put("token", AppController.APP_VALUE);
                params.put("version_code",   Utility.getVersionCode(requireActivity()));
                params.put("app_token",  getResources().getString(R.string.def_token));
                params.put("user_mob", prefManager.S_USERNAME_NEW());
                return params;
            }

        };

        doenrolment_req.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0f));

        AppController.getInstance().addToRequestQueue(doenrolment_req, "do_mt");

    }

    /**
     * Posts the beneficiary form with req_type "enrolment"; on success the OTP countdown starts,
     * the wallet balance is refreshed and only step3 stays visible.
     */
    private void doEnrolment() {
        progressDialog.setMessage("Enrolment Loading...");
        progressDialog.setCancelable(false);
        showDialog();

        StringRequest doenrolment_req = new StringRequest(Request.Method.POST, new URLS().Do_MT, response -> {

            Log.d(TAG, "onResponse: doEnrolment :"+response);
            hideDialog();
            try {

                JSONObject jsonObj = new JSONObject(response);
                String status = jsonObj.getString("status").toLowerCase();
                if ("success".equals(status)) {
                    // Starting the timer here is what later re-enables resend_otp through
                    // onFinish; calling start on a running CountDownTimer starts its countdown
                    // again from the beginning.
                    countDownTimer.start();
                    String msg = jsonObj.getString("message");
                    updateBalance(shaname);
                    hide_layout(step1);
                    hide_layout(step2);
                    show_layout(step3);
                    Snackbar.make(snackView, msg, Snackbar.LENGTH_INDEFINITE).setAction("Okay", view -> {

                    }).show();
                } else if ("failed".equals(status)) {
                    String msg = jsonObj.getString("message");
                    Toast.makeText(requireActivity(), msg, Toast.LENGTH_LONG).show();
                } else {
                    // Any status other than "success" or "failed" shows the raw reply text in the
                    // toast.
                    Toast.makeText(requireActivity(), response + "..Remove Space or Special Characters and try again", Toast.LENGTH_LONG).show();
                }


            } catch (JSONException e) {
                e.printStackTrace();
            }

        }, error -> {

            hideDialog();

        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("test","Robintest");
                params.put("user_name", shaname);
                params.put("password", getSHAPassword());
                params.put("dmr_name", accname.getText().toString());
                params.put("req_type", "enrolment");
                params.put("dmr_acc", accno.getText().toString());
                params.put("dmr_ifsc", ifsccode.getText().toString());
                params.put("dmr_bid", dmr_bid);
                params.put("customer_number", tmobile);
                params.put("dmr_address", "INDIA");
                params.put("amount", tamount);
                params.put("dmr_type", transaction_type);
                params.put("t_comments", comments.getText().toString());
                params.put("dmr_id", tr_id);
                params.put("dmr_session", dmr_session);
                params.put("token", AppController.APP_VALUE);
                params.put("version_code",   Utility.getVersionCode(requireActivity()));
                params.put("app_token",  getResources().getString(R.string.def_token));
                params.put("user_mob", prefManager.S_USERNAME_NEW());
                return params;
            }

        };

        doenrolment_req.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0f));

        AppController.getInstance().addToRequestQueue(doenrolment_req, "do_mt");

    }

    /**
     * Reads every stored user and keeps the last one's values: the name run through Utility.sha1
     * goes into the username field, and the stored password is returned as it is; with no users it
     * returns whatever password held before, which is null the first time.
     */
    public String getSHAPassword() {
        Log.d("Reading Name", " from Database");
        List<UserDetails> userDetails = sqLiteHandler.getAllUsers();

        for (UserDetails user : userDetails) {
            username = user.getName();
            try {
                // If SHA-1 is not available the exception is only printed, and username keeps the
                // plain name.
                username = Utility.sha1(username);

            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
            password = user.getPassword();
        }
        return password;
    }

    /**
     * The keyboard mode is changed only when the view actually took focus.
     */
    private void requestFocus(View view) {
        if (view.requestFocus()) {
            requireActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Posts the user name to the wallet balance URL; a "success" reply's message is saved in
     * preferences and shown with a rupee sign in the activity's balance label, and network errors
     * are ignored.
     */
    private void updateBalance(final String user_name) {
        Log.d("Get", "balance");
        StringRequest strReq = new StringRequest(Request.Method.POST,
                new URLS().userWalletBalLink, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d("Response", response);
                try {

                    JSONObject jsonObj = new JSONObject(response);
                    String status = jsonObj.getString("status");
                    Log.d("Status :", status);
                    if(status.equals("success")){
                        String balance =jsonObj.getString("message");
                        Log.d("Moneybal:", balance);
                        prefManager.setBalance(balance);
                        balanceText.setText("\u20B9" + balance);
                    }
                } catch (JSONException  e) {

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
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_name", user_name);
                params.put("token", AppController.APP_VALUE);
                params.put("version_code",   Utility.getVersionCode(requireActivity()));
                params.put("app_token",  getResources().getString(R.string.def_token));
                params.put("user_mob", prefManager.S_USERNAME_NEW());
                return params;
            }

        };
        AppController.getInstance().addToRequestQueue(strReq, "req_balance");

    }

    /**
     * Shows the fee message; Proceed runs the second verification stage and Cancel just closes the
     * dialog.
     */
    private void show_verify_charges_alert (String title, String msg) {
        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(requireActivity());
        builder.setTitle(title);
        builder.setMessage(msg);
        builder.setPositiveButton("Proceed", (dialog, which) -> verify_bank_acc("account_verification"));
        builder.setNegativeButton("Cancel", (dialog, which) -> {

        });
        builder.show();

    }

    /**
     * Checks the mobile number first, then the amount; only the field that fails gets an error,
     * and the mobile error clears any amount error.
     */
    public boolean step1validate() {


        String mob = remittermobile.getText().toString();
        String amt = amount.getText().toString();

        // Example: "98765" fails (5 characters); "9876543210" passes the mobile check, after which
        // amount "4" fails and "5" passes.
        if (mob.isEmpty() || mob.length() < 10) {
            errmobile.setError("Enter Valid Remitter Mobile");
            erramount.setError(null);
            requestFocus(remittermobile);
            return false;
        } else if (amt.isEmpty() || Integer.parseInt(amt) < 5) {
            errmobile.setError(null);
            erramount.setError("Enter Amount more than 5\u20B9");
            requestFocus(amount);

            return false;
        } else {
            return true;
        }
    }

    /**
     * Validates the OTP, then the remitter name, showing an error and focusing the first field
     * that fails.
     */
    public boolean step2validate() {

        String otpcode = otp.getText().toString();
        String remname = remittername.getText().toString();


        // The OTP must be at least 5 characters: "1234" fails, "12345" passes; the remitter name
        // likewise needs at least 5 characters.
        if (otpcode.isEmpty() || otpcode.length() <= 4) {
            errotp.setError("Enter valid OTP");
            errremname.setError(null);
            requestFocus(otp);
            return false;

        } else if (remname.isEmpty() || remname.length() < 5) {
            errotp.setError(null);
            errremname.setError("Enter Remitter Name more than 5 letters");
            requestFocus(remittername);

            return false;
        } else {
            return true;
        }

    }

    /**
     * Checks beneficiary name, account number and IFSC in that order and stops at the first
     * failure, clearing the errors on the other fields it checks.
     */
    public boolean step3validate() {
        String tname = accname.getText().toString();
        String taccno = accno.getText().toString();
        String tifsc = ifsccode.getText().toString();

        // Minimum lengths: name 5 characters, account number 5 ("1234" fails), IFSC 3; the IFSC is
        // normally filled by picking a bank or a saved recipient.
        if (tname.isEmpty() || tname.length() < 5) {
            errname.setError("Enter Name more than 5 letters");
            errifsccode.setError(null);
            erramount.setError(null);
            erraccno.setError(null);
            requestFocus(accname);

            return false;
        } else if (taccno.isEmpty() || taccno.length() <= 4) {
            erraccno.setError("Enter Valid Account Number");
            errname.setError(null);
            erramount.setError(null);
            errifsccode.setError(null);
            requestFocus(accno);

            return false;

        } else if (tifsc.isEmpty() || tifsc.length() < 3) {
            erraccno.setError(null);
            errname.setError(null);
            erramount.setError(null);
            errifsccode.setError("Select Bank to get IFSC Code ");
            requestFocus(ifsccode);
            return false;
        } else {

            return true;
        }

    }

    /**
     * Guarded so the shared dialog can be shown or hidden repeatedly without stacking; every
     * request in this class uses this single instance.
     */
    private void showDialog() {
        if (!progressDialog.isShowing())
            progressDialog.show();
    }

    private void hideDialog() {
        if (progressDialog.isShowing())
            progressDialog.dismiss();
    }

    /**
     * Asks the commission URL what will be deducted for the amount; a "success" message is shown
     * in a dialog titled with that amount.
     */
    private void showDeductInfos(String amount) {
        progressDialog.setMessage("Loading...");
        progressDialog.setCancelable(false);
        showDialog();
        StringRequest req = new StringRequest(Request.Method.POST, new URLS().MT_Ret_comm,
                response -> {
                    Log.d(TAG, "showDeductInfos: "+response);
                    try {
                        hideDialog();

                        JSONObject jsonObj = new JSONObject(response);
                        String status = jsonObj.getString("status").toLowerCase();
                        if (status.equals("success")) {
                            String msg = jsonObj.getString("message");
                            showAlert("To Transfer \u20B9"+ amount +" ?",  msg );
                        } else if ("failed".equals(status)) {
                            String msg = jsonObj.getString("message");
                            Toast.makeText(requireActivity(), msg, Toast.LENGTH_LONG).show();
                            if(jsonObj.optString("provider").equals("changed")){
                                reload_activity(msg);

                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }, error -> {
                    hideDialog();
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("amount", amount);
                params.put("sds", sdsid);
                // This request takes its token from preferences, while the Do_MT requests send
                // AppController.APP_VALUE.
                params.put("token", prefManager.getAppValue());
                params.put("user_mob", prefManager.S_USERNAME_NEW());
                return params;
            }

        };
        AppController.getInstance().addToRequestQueue(req, "deduct_amount_info");
    }

    /**
     * The dialog cannot be dismissed by tapping outside or pressing back, so the only way forward
     * is "Understood", which runs getBenef with the tmobile and tamount saved by get_bene_btn.
     */
    private void showAlert(String title, String msg) {
        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(requireActivity());
        builder.setTitle(title);
        builder.setMessage(msg);
        builder.setCancelable(false);
        builder.setPositiveButton("Understood", (dialog, which) -> {

            getBenef(tmobile, tamount);
        });
        builder.show();
    }

    /**
     * Shared by doAuth's success path and the transfer button; Proceed runs doTransfer, Cancel
     * does nothing.
     */
    private void showConfirmationAlert() {
        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(requireActivity());
        builder.setTitle("Confirmation");
        // Shows the raw tamount with no currency sign, for example "Amount 5000?".
        builder.setMessage("Are you sure want Transfer Amount " + tamount + "?");
        builder.setPositiveButton("Proceed", (dialog, which) -> {
            doTransfer();
        });
        builder.setNegativeButton("Cancel", (dialog, which) -> {

        });
        builder.show();
    }

    /**
     * Fills the beneficiary fields from the chosen recipient and records its id in dmr_bid; the
     * leading entry unlocks the fields for manual entry.
     */
    private class RecordsOnItemSelectedListener implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            Log.d(TAG, "onItemSelected: pos:" + position);

            // Position 0 is the "Choose Recipient" entry: the fields become editable and the bank
            // picker appears so the IFSC can be filled from a bank.
            if (position == 0) {
                accname.setEnabled(true);
                accno.setEnabled(true);
                ifsccode.setEnabled(true);
                banklist_error.setVisibility(View.VISIBLE);
                requestFocus(accname);

            } else {
                // A saved recipient locks the three beneficiary fields, hides the bank picker and
                // moves it back to its prompt entry.
                requestFocus(accname);
                accname.setEnabled(false);
                accno.setEnabled(false);
                ifsccode.setEnabled(false);
                banklist_error.setVisibility(View.GONE);
                banklistspinner.setSelection(0);
            }
            // With a non-null name the record's id becomes dmr_bid, so the leading entry gives "0"
            // and position 2 gives the id of the second record from the server.
            dmr_bid = mtRecordsModelsList.get(position).getName() != null ? mtRecordsModelsList.get(position).getID() : "0";
            // The "Choose Recipient" label and a null name both become an empty name field, so
            // only real recipient names are copied.
            String myRecepientName = mtRecordsModelsList.get(position).getName() != null ? (!(mtRecordsModelsList.get(position).getName().equals("Choose Recipient"))) ? mtRecordsModelsList.get(position).getName() : "" : "";
            String myRecepientAccountNo = mtRecordsModelsList.get(position).getAcc() != null ? mtRecordsModelsList.get(position).getAcc() : "";
            String myRecepientIFSC = mtRecordsModelsList.get(position).getIFSC() != null ? mtRecordsModelsList.get(position).getIFSC() : "";
            String myRecepientAddress = mtRecordsModelsList.get(position).getAddress() != null ? mtRecordsModelsList.get(position).getAddress() : "";
            accname.setText(myRecepientName);
            accno.setText(myRecepientAccountNo);
            ifsccode.setText(myRecepientIFSC);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }

    /**
     * Empties every input and the recipient list after a finished transfer; the amount display in
     * trnsamt is cleared too.
     */
    private void clearFields() {
        remittermobile.setText("");
        otp.setText("");
        remittername.setText("");
        address.setText("");
        accname.setText("");
        accno.setText("");
        ifsccode.setText("");
        amount.setText("");
        comments.setText("");
        trnsamt.setText("");

        mtRecordsModelsList.clear();
    }

    /**
     * Uses the same theme lookup as checkTheme but only returns the first colour of the array,
     * falling back to the fixed default when the flag is not "true" or the name matches no case.
     */
    private int dynamicToolbarColor() {
        String isThemeChanged = themePref.getIsThemeChanged();
        String themeName = themePref.getThemeName();
        int color = Color.parseColor("#391856");

        if ("true".equals(isThemeChanged)) {
            TypedArray theme_array = null;
            Resources res = getResources();
            switch(themeName.toLowerCase()) {
                case "red":
                    theme_array = res.obtainTypedArray(R.array.red);
                    break;
                case "blue":
                    theme_array = res.obtainTypedArray(R.array.blue);
                    break;
                case "lime":
                    theme_array = res.obtainTypedArray(R.array.lime);
                    break;
                case "pink":
                    theme_array = res.obtainTypedArray(R.array.pink);
                    break;
                case "purple":
                    theme_array = res.obtainTypedArray(R.array.purple);
                    break;
                case "brown":
                    theme_array = res.obtainTypedArray(R.array.brown);
                    break;
                case "green":
                    theme_array = res.obtainTypedArray(R.array.green);
                    break;
                case "dark":
                    theme_array = res.obtainTypedArray(R.array.dark);
                    break;
                case "light":
                    theme_array = res.obtainTypedArray(R.array.light);
                    break;
                case "skyblue":
                    theme_array = res.obtainTypedArray(R.array.skyblue);
                    break;
                case "grey":
                    theme_array = res.obtainTypedArray(R.array.grey);
                    break;
                case "orange":
                    theme_array = res.obtainTypedArray(R.array.orange);
                    break;

            }
            if (theme_array != null) {
                String value = theme_array.getString(0);
                color = Color.parseColor(value);
                theme_array.recycle();
            }
        }

        return color;
    }

    /**
     * Shows a step layout only when it is hidden; show_layout and hide_layout are the only ways
     * the steps change here.
     */
    public void show_layout (RelativeLayout layout) {
        if((layout.getVisibility() == View.INVISIBLE) || (layout.getVisibility() == View.GONE)) {
            layout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides with GONE, so a hidden step takes no space in the layout.
     */
    public void hide_layout (RelativeLayout layout) {
        if((layout.getVisibility() == View.VISIBLE)) {
            layout.setVisibility(View.GONE);
        }
    }

    /**
     * Loads banks with req_type "get_bank_details" and, on success, rebuilds both bank lists and
     * binds them to the picker through setBanklistSpinner.
     */
    private void getBankList() {
        progressDialog.setMessage("Retrieving Datas...");
        progressDialog.setCancelable(false);
        showDialog();
        Log.d("Get", "bank_list");
        StringRequest strReq = new StringRequest(Request.Method.POST,
                new URLS().Do_MT, response -> {
            Log.d("bank_list_Response", response);
            try {

                JSONObject jsonObj = new JSONObject(response);
                if (jsonObj.getString("status").equals("success")) {
                    // Both lists are cleared before refilling, so a repeat lookup does not
                    // duplicate entries.
                    bankslist.clear();
                    banks.clear();
                    hideDialog();
                    JSONArray banks_l = (JSONArray) jsonObj.get("message");
                    // The prompt goes in first, which shifts every bank one place in bankslist
                    // compared with banks.
                    bankslist.add("Click Here to Choose Bank");
                    for (int i = 0; i < banks_l.length(); i++) {

                        JSONObject c = banks_l.getJSONObject(i);
                        String code = c.getString("bankcode");
                        String name = c.getString("bankname");
                        String ifsc = c.getString("ifsc");
                        blist = new BankListModel(code, name, ifsc, "");
                        blist.set_bank_code(code);
                        blist.set_bank_name(name);
                        blist.set_bank_ifsc(ifsc);
                        banks.add(blist);
                        // Labels join code and name, for example code "12" and name "ABC" give
                        // "12. ABC".
                        bankslist.add(code + ". " + name);
                        if (banks.isEmpty()) {
                            hideDialog();
                            Toast.makeText(requireActivity(), "Bank List Not Available", Toast.LENGTH_LONG).show();
                        } else {
                            hideDialog();
                        }
                    }
                    Log.d(TAG, "getBankList: "+bankslist);
                    setBanklistSpinner();
                } else {
                    String msg = jsonObj.getString("message");
                    hideDialog();
                    Toast.makeText(requireActivity(), msg, Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }, error -> {

            hideDialog();

        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // username is read before this request's own getSHAPassword call below, so it
                // holds the hashed name left by an earlier call, here the one made for the
                // getBenef request that led to this load.
                params.put("user_name", username);
                params.put("password", getSHAPassword());
                params.put("req_type", "get_bank_details");
                params.put("token", AppController.APP_VALUE);
                params.put("version_code",   Utility.getVersionCode(requireActivity()));
                params.put("app_token",  getResources().getString(R.string.def_token));
                params.put("user_mob", prefManager.S_USERNAME_NEW());
                return params;
            }

        };
        AppController.getInstance().addToRequestQueue(strReq, "req_user_list");

    }

    /**
     * Binds the bank labels to the picker and maps each pick to an IFSC: the prompt clears the
     * IFSC field, and any other position copies that bank's IFSC.
     */
    private void setBanklistSpinner() {
        ifsccode = (EditText) yapayview.findViewById(R.id.mnytrnsifsc);
        banklistspinner = (SearchableSpinner) yapayview.findViewById(R.id.ybanks_list);
        Activity act = requireActivity();
        if (act != null) {
            ArrayAdapter<String> aAdapter = new ArrayAdapter<String>(act, android.R.layout.simple_spinner_item, bankslist);
            aAdapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
            banklistspinner.setAdapter(aAdapter);
        }

        banklistspinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Log.d(TAG, "onItemSelected: ");
                if(position > 0 ) {

                    // Position 3 reads banks.get(2), the third bank, because bankslist has the
                    // prompt at index 0.
                    String ifsccodeis = banks.get(position - 1).get_bank_ifsc();
                    ifsccode.setText(ifsccodeis);
                }
                else {
                    ifsccode.setText("");
                    Toast.makeText(act, "Select Bank To Get IFSC Code", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Shows msg in the progress dialog, then after a delay finishes the host activity and starts
     * it again with its own intent, carrying open_type and money_title so the new screen shows the
     * same title.
     */
    private void reload_activity (String msg) {
        progressDialog.setMessage(msg);
        progressDialog.setCancelable(false);
        showDialog();
        Runnable runnable = () -> {
            progressDialog.cancel();

            requireActivity().finish();
            requireActivity().overridePendingTransition(0, 0);
            // The extras are added to the intent being relaunched, and onCreateView reads them
            // back as the bundle.
            requireActivity().getIntent().putExtra("open_type",open_type);
            requireActivity().getIntent().putExtra("money_title",money_title);
            startActivity(requireActivity().getIntent());
            requireActivity().overridePendingTransition(0, 0);
            startActivity(requireActivity().getIntent());
            requireActivity().overridePendingTransition(0, 0);
        };
        Handler pdCanceller = new Handler();
        // The 4 000 ms delay keeps the message readable before the restart; the dialog is not
        // cancelable during that time.
        pdCanceller.postDelayed(runnable, 4000);
    }

    /**
     * Inner so it can update resend_otp directly: each tick shows the whole seconds left, and the
     * finish re-enables resending.
     */
    public class MyCountDownTimer extends CountDownTimer {
        public MyCountDownTimer(long startTime, long interval) {
            super(startTime, interval);
        }

        @Override
        public void onFinish() {
            // The finished state replaces the counting number with the action text before the
            // label is enabled again.
            resend_otp.setText("Resend OTP");
            enableotpbtn();
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division floors the value, so 42 700 ms left shows "42".
            resend_otp.setText("" + millisUntilFinished / 1000);
        }
    }

}
