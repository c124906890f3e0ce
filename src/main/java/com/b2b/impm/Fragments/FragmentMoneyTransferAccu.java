/*
 * Runs a three-step domestic money transfer: a remitter mobile and amount are checked against a
 * commission lookup, an OTP is sent and verified, and then a beneficiary is picked or entered and
 * paid. Every step posts form fields to the Do_MT_ACCU endpoint with a different req_type, except
 * the charge lookup, which uses MT_Ret_comm. Fields such as tmobile, tamount, tr_id, dmr_session
 * and dmr_bid carry state between the asynchronous Volley callbacks, so each request relies on
 * values saved by the one before it. The panels step1, step2 and step3 are shown and hidden from
 * the success handlers, and after a finished or failed transfer the screen resets to step1. A
 * "provider":"changed" reply anywhere restarts the host activity after a delay.
 */
package com.b2b.impm.Fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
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

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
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

import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each handler reads and writes the fields below, so the order in which responses arrive decides
 * what a later request sends; reload_activity restarts the activity with the intent it was started
 * with.
 */
public class FragmentMoneyTransferAccu extends Fragment {

    final String TAG = "MoneyActivity";
    private TextView balanceText;
    private Spinner recordsSpinner;
    private ArrayList<String> recordsLists;
    /**
     * Backs the beneficiary spinner; after each rebuild in generateRecordsLists, position 0 is the
     * "New" placeholder with id "0" and saved records follow in response order.
     */
    List<MTRecordsModel> mtRecordsModelsList;
    private SearchableSpinner banklistspinner;
    /**
     * Display strings for the bank spinner; index 0 is the "Select Bank" prompt, so an entry here
     * sits one place after its model in banks.
     */
    private ArrayList<String> bankslist;
    /**
     * Bank models without a placeholder, so spinner position p maps to banks.get(p - 1).
     */
    private ArrayList<BankListModel> banks;
    private ThemePref themePref;
    private EditText remittermobile, otp, remittername, accname, accno, ifsccode, amount, comments, address;
    private EditText trnsamt;
    private TextInputLayout errotp, errmobile, errname, erraccno, errremname, erraddress;
    private Button moneytransferbtn;
    PrefManager prefManager;
    private EditText benef_mobile;
    private SQLiteHandler sqLiteHandler;
    private View accuview;
    /**
     * Input snapshots taken when a button is pressed; the request bodies read these fields instead
     * of the EditTexts.
     */
    private String tname, taccno, taddress, tifsc, tamount, tcomments, tmobile, benef_mob;
    private String remotp, remname;
    private BankListModel blist;
    NavigationView navigationView;
    ProgressDialog progressDialog;
    private View snackView;
    private TextInputLayout errifsccode, erramount, errbenefmobile, banklist_error;
    /**
     * User name from PrefManager, sent as user_name by most Do_MT_ACCU requests.
     */
    String shaname;
    /**
     * Sent as "sds" only by the commission lookup in showDeductInfos.
     */
    private String sdsid;
    /**
     * Beneficiary id used for the transfer; "0" marks the New row and means the beneficiary must
     * be enrolled first. It is set by the records spinner listener and by doEnrolment's response.
     */
    private String dmr_bid;
    /**
     * step1 holds mobile and amount, step2 holds OTP and remitter name, step3 holds the
     * beneficiary and bank inputs; only one is meant to be visible at a time.
     */
    private RelativeLayout step1, step2, step3;
    private Button verify, remove_beneficiary;
    /**
     * Saved from a successful send_otp reply and sent back as dmr_id and dmr_session with every
     * later Do_MT_ACCU request.
     */
    private String tr_id, dmr_session;
    TextView dmrBalance;
    private TextView remitter_limit_lable;
    private EditText rmm_name;
    /**
     * Filled as a side effect of getSHAPassword; getBankList reads username for its user_name
     * field.
     */
    private String username, password;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_money_transfer_accu, container, false);

        // Kept so setBanklistSpinner can look up views again when the bank list response arrives
        // later.
        accuview = view;


        // This view belongs to the host activity's layout, not the fragment's; updateBalance
        // writes the new balance into it.
        balanceText = requireActivity().findViewById(R.id.rechargeBalanceTextView);

        themePref = new ThemePref(requireActivity().getApplicationContext());

        recordsSpinner = view.findViewById(R.id.recordInput);
        recordsLists = new ArrayList<>();


        remittermobile = view.findViewById(R.id.rem_mobile);
        otp = view.findViewById(R.id.otp_dmr);
        remittername = view.findViewById(R.id.remitter_name);
        address = view.findViewById(R.id.address);
        accname = view.findViewById(R.id.benefname);
        accno = view.findViewById(R.id.mnytrnsaccno);
        ifsccode = view.findViewById(R.id.mnytrnsifsc);
        amount = view.findViewById(R.id.mnytrnsamnt);
        trnsamt = view.findViewById(R.id.benefamt);

        comments = view.findViewById(R.id.mnytrnscomment);
        sqLiteHandler = new SQLiteHandler(requireActivity());

        errmobile = view.findViewById(R.id.errmobile);
        errotp = view.findViewById(R.id.errotp);
        errremname = view.findViewById(R.id.err_remname);
        erraddress = view.findViewById(R.id.erraddress);
        errname = view.findViewById(R.id.errbenefname);
        erraccno = view.findViewById(R.id.erraccno);
        navigationView = requireActivity().findViewById(R.id.navigation);

        navigationView.getHeaderView(0);
        errifsccode = view.findViewById(R.id.errifsc);
        erramount = view.findViewById(R.id.erramount);
        prefManager = new PrefManager(requireActivity());
        Button sendotp = view.findViewById(R.id.sendotp);
        Button validate_otp = view.findViewById(R.id.validate_otp);
        remove_beneficiary = view.findViewById(R.id.Unlink_benef);
        step1 = view.findViewById(R.id.step1);
        step2 = view.findViewById(R.id.step2);
        step3 = view.findViewById(R.id.step3);
        benef_mobile = view.findViewById(R.id.benef_phone);
        errbenefmobile = view.findViewById(R.id.errbenefphone);
        moneytransferbtn = view.findViewById(R.id.mnybutton);
        moneytransferbtn.setText("Proceed");
        snackView = view.findViewById(R.id.snackView);
        progressDialog = new ProgressDialog(requireActivity());

        shaname = prefManager.S_USERNAME();
        sdsid = prefManager.getSdsId();

        verify = view.findViewById(R.id.verify_acc);
        // The unlink button is shown only when a saved beneficiary is selected in the records
        // spinner.
        remove_beneficiary.setVisibility(View.INVISIBLE);
        remitter_limit_lable = view.findViewById(R.id.rem_limiti_lable);
        rmm_name = view.findViewById(R.id.remitter_name_view);
        banklistspinner = view.findViewById(R.id.banks_list);
        banks = new ArrayList<>();
        bankslist = new ArrayList<>();

        banklist_error = view.findViewById(R.id.bank_list);
        // Step 1 saves mobile and amount, then asks the server for the charges; the OTP is sent
        // only after the user accepts that alert in showAlert.
        sendotp.setOnClickListener(v -> {
            if (step1validate()) {
                tmobile = remittermobile.getText().toString();
                tamount = amount.getText().toString();
                trnsamt.setText("\u20B9" + tamount);

                Utility.hideKeyboard(requireActivity());
                showDeductInfos(tamount);

            }
        });

        // Step 2 needs the tmobile and tamount saved in step 1, so step 1 must have finished
        // before this button works.
        validate_otp.setOnClickListener(v -> {
            if (step2validate()) {
                remotp = otp.getText().toString();
                remname = remittername.getText().toString();
                trnsamt.setText("\u20B9" + tamount);

                Utility.hideKeyboard(requireActivity());
                doAuth(remotp, remname, tmobile, tamount);
            }
        });


        // Account verification skips step3validate and sends the remitter number as the
        // beneficiary phone. It first requests "verification_charge", and the real
        // "account_verification" is sent only when the user accepts the charges alert.
        verify.setOnClickListener(OnClickListener -> {
            tname = accname.getText().toString();
            taccno = accno.getText().toString();
            taddress = "INDIA";
            tifsc = ifsccode.getText().toString();

            benef_mob = tmobile;
            verify_account("verification_charge");
        });

        remove_beneficiary.setOnClickListener(v -> {
            Remove_beneficiary();
        });

        moneytransferbtn.setOnClickListener(v -> {

            Utility.hideKeyboard(requireActivity());
            if (step3validate()) {
                tname = accname.getText().toString();
                taccno = accno.getText().toString();
                // taddress is read from the field here, but doEnrolment and doTransfer send
                // "INDIA" as dmr_address whatever this value is.
                taddress = address.getText().toString();
                tifsc = ifsccode.getText().toString();
                tcomments = comments.getText().toString();
                benef_mob = tmobile;

                // "0" means the New row is selected, so the beneficiary has no id yet and must be
                // enrolled; a saved beneficiary goes straight to the confirmation dialog.
                if (dmr_bid.equals("0")) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
                    builder.setTitle("Process with?");

                    // Both this and the "Add beneficiary" button call doEnrolment with the same
                    // values; its success reply stores the new id and then opens the confirmation
                    // for the transfer.
                    builder.setPositiveButton("Transfer", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            doEnrolment(tname, taccno, tifsc, taddress, tcomments, benef_mob);
                        }
                    });

                    builder.setNegativeButton("Add beneficiary", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            doEnrolment(tname, taccno, tifsc, taddress, tcomments, benef_mob);
                        }
                    });

                    builder.setNeutralButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    builder.show();

                } else {
                    showConfirmationAlert(dmr_bid);
                }
            }
        });

        return view;
    }

    /**
     * Sends the OTP and remitter name with req_type verify_otp. On success it shows the remitter
     * name and limit, and then parses the same reply's beneficiary records, which moves the screen
     * to step 3.
     */
    private void doAuth(String otp, String rem_name, String mob, String amt) {
        progressDialog.setMessage("Validating OTP");
        progressDialog.setCancelable(false);
        showDialog();

        // Every Do_MT_ACCU call posts to the same URL, and the server tells them apart by the
        // req_type parameter.
        StringRequest submitCompletedCaseRequest = new StringRequest(Request.Method.POST, new URLS().Do_MT_ACCU, response -> {
            try {
                hideDialog();
                Log.d("response", response);
                JSONObject jsonresponse = new JSONObject(response);

                // The status is lowercased so "Success" and "SUCCESS" take the same branch; a
                // missing status throws JSONException and the reply is only logged.
                String status = jsonresponse.getString("status").toLowerCase();

                switch (status) {
                    case "success":
                        String response_id = jsonresponse.getString("remitter_name");
                        String limit = jsonresponse.getString("remitter_limit");
                        rmm_name.setText(response_id);
                        remitter_limit_lable.setText(limit);
                        // The reply must also hold a "records" array; generateRecordsLists builds
                        // the spinner from it and switches step2 to step3.
                        generateRecordsLists(response);
                        break;
                    case "failed":
                        String message_status = jsonresponse.getString("message");
                        Toast.makeText(requireActivity(), message_status, Toast.LENGTH_LONG).show();

                        // A "provider":"changed" failure restarts the activity after a delay
                        // instead of showing the snackbar.
                        if (jsonresponse.optString("provider").equals("changed")) {
                            reload_activity(message_status);
                        } else {
                            Snackbar.make(snackView, message_status, Snackbar.LENGTH_LONG)
                                    .setAction("Okay", v -> {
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
        }, error -> {
            hideDialog();
        }) {
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("user_name", shaname);
                params.put("password", getSHAPassword());
                params.put("req_type", "verify_otp");
                params.put("customer_number", mob);
                params.put("amount", amt);
                params.put("dmr_otp_number", otp);
                params.put("rmtt_name", rem_name);

                // These two values come from the send_otp reply, so verify_otp cannot succeed in a
                // session where that reply was never saved.
                params.put("dmr_session", dmr_session);
                params.put("dmr_id", tr_id);
                params.put("token", AppController.APP_VALUE);
                params.put("version_code", Utility.getVersionCode(requireActivity()));
                params.put("app_token", getResources().getString(R.string.def_token));
                params.put("user_mob", prefManager.S_USERNAME_NEW());

                // Only the key names are logged, so the password and OTP values stay out of the
                // log.
                Log.d("datas : ", "getParams: " + params.keySet());
                return params;
            }
        };
        // A 60 second timeout with zero retries, so Volley sends this request once.
        submitCompletedCaseRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(submitCompletedCaseRequest, "do_validate_otp_process");

    }

    /**
     * Requests an OTP for the remitter with req_type send_otp. On success it hides step1, shows
     * step2 and saves the transaction id and session that later calls must send back.
     */
    private void sendotp(String mob, String amt) {
        progressDialog.setMessage("Sending OTP to Remitter Mobile");
        progressDialog.setCancelable(false);
        showDialog();

        StringRequest submitCompletedCaseRequest = new StringRequest(Request.Method.POST, new URLS().Do_MT_ACCU, response -> {

                Log.d(TAG, "onResponse: do_send_otp : " + response);
            try {
                hideDialog();
                JSONObject jsonresponse = new JSONObject(response);

                String status = jsonresponse.getString("status").toLowerCase();

                switch (status) {
                    case "success":
                        hide_layout(step1);
                        show_layout(step2);

                        jsonresponse.getString("message");
                        // getString throws if either key is missing, and then the panels have
                        // already switched but tr_id and dmr_session keep their old values.
                        tr_id = jsonresponse.getString("id");
                        dmr_session = jsonresponse.getString("session");

                        break;
                    case "failed":
                        String message_status = jsonresponse.getString("message");
                        Toast.makeText(requireActivity(), message_status, Toast.LENGTH_LONG).show();

                        if (jsonresponse.optString("provider").equals("changed")) {
                            reload_activity(message_status);
                        } else {
                            Snackbar.make(snackView, message_status, Snackbar.LENGTH_LONG)
                                    .setAction("Okay", v -> {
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
        }, error -> {
            hideDialog();
        }) {
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("user_name", shaname);
                params.put("password", getSHAPassword());
                params.put("req_type", "send_otp");
                params.put("customer_number", mob);
                params.put("amount", amt);
                Log.d("datas : ", "getParams: " + params.keySet());
                params.put("token", AppController.APP_VALUE);
                params.put("version_code", Utility.getVersionCode(requireActivity()));
                params.put("app_token", getResources().getString(R.string.def_token));
                params.put("user_mob", prefManager.S_USERNAME_NEW());
                return params;
            }
        };
        submitCompletedCaseRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(submitCompletedCaseRequest, "do_send_otp ");
    }

    /**
     * Unlinks the selected saved beneficiary (dmr_bid) with req_type unlink. The reply is expected
     * to carry the updated records list.
     */
    private void Remove_beneficiary() {
        progressDialog.setMessage("Removing This Beneficiary");
        progressDialog.setCancelable(false);
        showDialog();

        StringRequest submitCompletedCaseRequest = new StringRequest(Request.Method.POST, new URLS().Do_MT_ACCU, response -> {
            try {
                hideDialog();
                JSONObject jsonresponse = new JSONObject(response);

                String status = jsonresponse.getString("status").toLowerCase();

                switch (status) {
                    case "success":
                        // The inputs are cleared first, then the spinner is rebuilt from the reply
                        // and set to the New row so the fields become editable again.
                        clearFields();
                        generateRecordsLists(response);
                        recordsSpinner.setSelection(0, true);
                        break;
                    case "failed":
                        String message_status = jsonresponse.getString("message");
                        Toast.makeText(requireActivity(), message_status, Toast.LENGTH_LONG).show();

                        if (jsonresponse.optString("provider").equals("changed")) {
                            reload_activity(message_status);
                        } else {
                            Snackbar.make(snackView, message_status, Snackbar.LENGTH_LONG)
                                    .setAction("Okay", v -> {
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
        }, error -> {
            hideDialog();
        }) {
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("user_name", shaname);
                params.put("password", getSHAPassword());
                params.put("dmr_session", dmr_session);
                params.put("dmr_bid", dmr_bid);
                params.put("dmr_id", tr_id);
                params.put("req_type", "unlink");
                params.put("amount", tamount);
                params.put("customer_number", tmobile);
                Log.d("datas : ", "getParams: " + params.keySet());
                params.put("token", AppController.APP_VALUE);
                params.put("version_code", Utility.getVersionCode(requireActivity()));
                params.put("app_token", getResources().getString(R.string.def_token));
                params.put("user_mob", prefManager.S_USERNAME_NEW());
                return params;
            }
        };
        submitCompletedCaseRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(submitCompletedCaseRequest, "do_send_otp ");
    }

    /**
     * Handles both verification phases. With "verification_charge" a success shows the charge
     * message and a Proceed button that calls this method again with "account_verification"; with
     * "account_verification" a success only shows the server message in an OK dialog.
     */
    private void verify_account(String req_type) {
        progressDialog.setMessage("Verifying Account Details");
        progressDialog.setCancelable(false);
        showDialog();

        StringRequest submitCompletedCaseRequest = new StringRequest(Request.Method.POST, new URLS().Do_MT_ACCU, response -> {
            try {
                hideDialog();
                JSONObject jsonresponse = new JSONObject(response);

                String status = jsonresponse.getString("status").toLowerCase();

                switch (status) {
                    case "success":

                        String message_status = jsonresponse.getString("message");
                        // Any other req_type value does nothing on success.
                        if (req_type.equals("verification_charge")) {
                            show_verify_charges_alert("Charges", message_status);
                        } else if (req_type.equals("account_verification")) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
                            builder.setMessage(message_status);
                            builder.setPositiveButton("OK", (dialogInterface, i) -> {
                            });

                            builder.show();
                        }
                        break;
                    case "failed":
                        message_status = jsonresponse.getString("message");
                        Toast.makeText(requireActivity(), message_status, Toast.LENGTH_LONG).show();

                        if (jsonresponse.optString("provider").equals("changed")) {
                            reload_activity(message_status);
                        } else {
                            Snackbar.make(snackView, message_status, Snackbar.LENGTH_LONG)
                                    .setAction("Okay", v -> {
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
        }, error -> {
            hideDialog();
        }) {
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("password", getSHAPassword());
                params.put("customer_number", tmobile);
                params.put("req_type", req_type);
                params.put("user_name", shaname);
                params.put("dmr_session", dmr_session);
                // "new" is sent because the details being checked come from the input fields, not
                // from a saved record.
                params.put("dmr_bid", "new");
                params.put("amount", tamount);
                params.put("dmr_id", tr_id);
                params.put("dmr_name", tname);
                params.put("dmr_acc", taccno);
                params.put("dmr_ifsc", tifsc);
                params.put("bene_phone", tmobile);
                params.put("dmr_address", "INDIA");
                Log.d(TAG, "getParams: " + params.keySet());
                params.put("token", AppController.APP_VALUE);
                params.put("version_code", Utility.getVersionCode(requireActivity()));
                params.put("app_token", getResources().getString(R.string.def_token));
                params.put("user_mob", prefManager.S_USERNAME_NEW());
                return params;
            }
        };
        submitCompletedCaseRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(submitCompletedCaseRequest, "do_send_otp ");
    }

    /**
     * Rebuilds the beneficiary list from a reply. Unlike the callers, it compares status without
     * lowercasing, so only an exact "success" rebuilds anything. Example: a "records" array with
     * two entries gives three rows, New at position 0 and the two records at 1 and 2.
     */
    private void generateRecordsLists(String finalResponse) {
        Log.d("Response", "generateRecordsLists: " + finalResponse);

        try {
            JSONObject jsonresponse = new JSONObject(finalResponse);
            String status = jsonresponse.getString("status");

            switch (status) {
                case "success":
                    // The cast needs "records" to be a JSON array; on a missing key, get throws
                    // JSONException and the spinner is left as it was.
                    JSONArray response = (JSONArray) jsonresponse.get("records");
                    mtRecordsModelsList = new ArrayList<>();

                    MTRecordsModel mtRecordsModel = new MTRecordsModel("0", "New", "", "", "", "");
                    mtRecordsModelsList.add(mtRecordsModel);

                    if (response.length() > 0) {
                        for (int i = 0; i < response.length(); i++) {
                            JSONObject recordList = response.getJSONObject(i);
                            String bacc = recordList.getString("bene_acount");
                            String bname = recordList.getString("bene_name");
                            String bifsc = recordList.getString("bene_ifsc");
                            String bid = recordList.getString("bene_id");
                            String bphone = recordList.getString("bene_phone");

                            // The address is always filled as "India", because the records carry
                            // no address.
                            MTRecordsModel mtRecordsModel1 = new MTRecordsModel(bid, bname, bacc, bifsc, "India", bphone);
                            mtRecordsModelsList.add(mtRecordsModel1);
                        }
                    }
                    // setSpinner also switches to step3 and fetches the bank list, so each
                    // successful rebuild, after OTP check, enrolment or unlink, takes the screen
                    // to step 3.
                    setSpinner();
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Installs a new adapter and listener on each call, tinted with the theme colour, then moves
     * from step2 to step3 and starts the bank list request.
     */
    private void setSpinner() {
        int getSelectedColor = dynamicToolbarColor();

        RecordsAdapter adapter = new RecordsAdapter(requireActivity(), R.layout.mt_spinner_layout, R.id.txt, (ArrayList<MTRecordsModel>) mtRecordsModelsList, getSelectedColor);

        recordsSpinner.setAdapter(adapter);
        recordsSpinner.setOnItemSelectedListener(new RecordsOnItemSelectedListener());

        hide_layout(step2);
        show_layout(step3);

        getBankList();
    }

    /**
     * Picks the colour for the records adapter. When the theme-changed flag is the string "true",
     * the lowercased theme name picks a colour array and its first entry is parsed; for example
     * "Blue" becomes "blue" and gives R.array.blue item 0. In every other case the fixed fallback
     * colour is returned.
     */
    private int dynamicToolbarColor() {
        String change = themePref.getIsThemeChanged();
        String theme = themePref.getThemeName();

        TypedArray ta = null;
        String hexColor = "";
        if ("true".equals(change)) {
            Resources resources = getResources();
            switch (theme.toLowerCase()) {
                case "purple":
                    ta = resources.obtainTypedArray(R.array.purple);
                    break;
                case "blue":
                    ta = resources.obtainTypedArray(R.array.blue);
                    break;
                case "brown":
                    ta = resources.obtainTypedArray(R.array.brown);
                    break;
                case "dark":
                    ta = resources.obtainTypedArray(R.array.dark);
                    break;
                case "skyblue":
                    ta = resources.obtainTypedArray(R.array.skyblue);
                    break;
                case "green":
                    ta = resources.obtainTypedArray(R.array.green);
                    break;
                case "grey":
                    ta = resources.obtainTypedArray(R.array.grey);
                    break;
                case "lime":
                    ta = resources.obtainTypedArray(R.array.lime);
                    break;
                case "pink":
                    ta = resources.obtainTypedArray(R.array.pink);
                    break;
                case "red":
                    ta = resources.obtainTypedArray(R.array.red);
                    break;
                case "light":
                    ta = resources.obtainTypedArray(R.array.light);
                    break;
                case "orange":
                    ta = resources.obtainTypedArray(R.array.orange);
                    break;
            }
            // ta stays null when the theme name matches no case; recycle returns the TypedArray to
            // the Resources pool once its value has been read.
            if (null != ta) {
                hexColor = ta.getString(0);
                ta.recycle();
                return Color.parseColor(hexColor);
            } else {
                return Color.parseColor("#391856");
            }
        } else {
            return Color.parseColor("#391856");
        }
    }

    /**
     * Sends the transfer itself (req_type make_trans) for the given beneficiary id. A success, a
     * network error and an unparseable reply all refresh the balance, clear the inputs and go back
     * to step1. Only the first shows the server message; the other two say the transfer was
     * submitted and point to the report.
     */
    private void doTransfer(String bene_id) {
        progressDialog.setMessage("Money Transfer Loading...");
        progressDialog.setCancelable(false);
        showDialog();

        StringRequest submitCompletedCaseRequest = new StringRequest(Request.Method.POST, new URLS().Do_MT_ACCU, response -> {
            Log.d(TAG, "doTransfer: Response : " + response);
            hideDialog();
            try {
                JSONObject jsonresponse = new JSONObject(response);

                String status = jsonresponse.getString("status").toLowerCase();

                // On success the snackbar's Okay action calls MoneyTabFragment.tab_move.
                if ("success".equals(status)) {

                    String message_status = jsonresponse.getString("message");
                    updateBalance(shaname);
                    clearFields();
                    hide_layout(step3);
                    hide_layout(step2);
                    show_layout(step1);
                    Snackbar.make(snackView, message_status, Snackbar.LENGTH_LONG)
                            .setAction("Okay", v -> {
                                MoneyTabFragment.tab_move();
                            }).show();
                } else if ("failed".equals(status)) {
                    String message_status = jsonresponse.getString("message");
                    Toast.makeText(requireActivity(), message_status, Toast.LENGTH_LONG).show();

                    // A failed transfer either restarts the activity (provider changed) or resets
                    // the screen to step1 with the server message.
                    if (jsonresponse.optString("provider").equals("changed")) {
                        reload_activity(message_status);
                    } else {
                        clearFields();
                        hide_layout(step3);
                        hide_layout(step2);
                        show_layout(step1);
                        Snackbar.make(snackView, message_status, Snackbar.LENGTH_LONG)
                                .setAction("Okay", v -> {
                                }).show();
                    }
                } else {
                    // Any other status shows the raw reply text in the toast.
                    Toast.makeText(requireActivity(), response + "..Remove Space or Special Characters and try again", Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                // A reply that cannot be parsed as JSON is treated as submitted, since the server
                // may still have processed the transfer.
                e.printStackTrace();
                updateBalance(shaname);
                clearFields();
                hide_layout(step3);
                hide_layout(step2);
                show_layout(step1);
                Snackbar.make(snackView, "Money Transfer Submitted.Check Report for More Details", Snackbar.LENGTH_LONG)
                        .setAction("Okay", v -> {
                            MoneyTabFragment.tab_move();
                        }).show();
            }
        }, error -> {
            hideDialog();
            updateBalance(shaname);
            clearFields();
            hide_layout(step3);
            hide_layout(step2);
            show_layout(step1);
            Snackbar.make(snackView, "Money Transfer Submitted.Check Report for More Details", Snackbar.LENGTH_LONG)
                    .setAction("Okay", v -> {
                        MoneyTabFragment.tab_move();
                    }).show();
        }) {
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("password", getSHAPassword());
                params.put("dmr_session", dmr_session);
                params.put("customer_number", tmobile);
                params.put("req_type", "make_trans");
                params.put("user_name", shaname);
                // The id comes from the argument that showConfirmationAlert captured, not from the
                // dmr_bid field at send time.
                params.put("dmr_bid", bene_id);
                params.put("amount", tamount);
                params.put("dmr_id", tr_id);
                params.put("dmr_name", tname);
                params.put("dmr_acc", taccno);
                params.put("dmr_ifsc", tifsc);
                params.put("bene_phone", benef_mob);
                params.put("dmr_address", "INDIA");

                params.put("token", AppController.APP_VALUE);
                params.put("version_code", Utility.getVersionCode(requireActivity()));
                params.put("app_token", getResources().getString(R.string.def_token));
                params.put("user_mob", prefManager.S_USERNAME_NEW());
                return params;
            }
        };
        // A 20 second timeout with zero retries, so the make_trans request is posted only once.
        submitCompletedCaseRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(submitCompletedCaseRequest, "Do_MT_ACCU");
    }

    /**
     * Enrols a beneficiary from the typed details. It also uses req_type make_trans, but with
     * dmr_bid "new". A bene_id in the reply leads to showConfirmationAlert, and from there to
     * doTransfer with that id.
     */
    private void doEnrolment(String benename, String beneacc, String beneifsc, String beneaddress, String comment, String benemob) {
        progressDialog.setMessage("Adding Beneficiary...");
        progressDialog.setCancelable(false);
        showDialog();

        StringRequest submitCompletedCaseRequest = new StringRequest(Request.Method.POST, new URLS().Do_MT_ACCU, response -> {
            Log.d(TAG, "onResponse: doEnrolment :" + response);
            hideDialog();
            try {
                JSONObject jsonresponse = new JSONObject(response);

                String status = jsonresponse.getString("status").toLowerCase();

                Log.d(TAG, "doEnrolment: " + response);


                if ("success".equals(status)) {

                    // Keeping the returned id means a later tap on the main button skips
                    // enrolment. generateRecordsLists then rebuilds the spinner from this reply,
                    // and the rebuild also runs the records listener again, which can overwrite
                    // dmr_bid.
                    dmr_bid = jsonresponse.getString("bene_id");
                    jsonresponse.getString("message");
                    generateRecordsLists(response);
                    showConfirmationAlert(dmr_bid);

                } else if ("failed".equals(status)) {
                    String message_status = jsonresponse.getString("message");
                    // A failed reply that still carries a bene_id opens the confirmation with that
                    // id; the toast is shown only when no id came back.
                    if (jsonresponse.optString("bene_id").equals("")) {
                        Toast.makeText(requireActivity(), message_status, Toast.LENGTH_LONG).show();
                    } else {
                        dmr_bid = jsonresponse.getString("bene_id");
                        showConfirmationAlert(dmr_bid);
                    }

                    // After the id check, a failure also restarts the activity or shows the
                    // snackbar, so a failure with an id shows both the dialog and the snackbar.
                    if (jsonresponse.optString("provider").equals("changed")) {
                        reload_activity(message_status);
                    } else {
                        Snackbar.make(snackView, message_status, Snackbar.LENGTH_LONG)
                                .setAction("Okay", v -> {
                                }).show();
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
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("user_name", shaname);
                params.put("password", getSHAPassword());
                params.put("dmr_name", benename);
                params.put("dmr_acc", beneacc);
                params.put("dmr_ifsc", beneifsc);
                params.put("bene_phone", benemob);
                params.put("req_type", "make_trans");
                params.put("dmr_bid", "new");
                params.put("customer_number", tmobile);
                params.put("dmr_address", "INDIA");
                params.put("amount", tamount);
                params.put("dmr_id", tr_id);
                params.put("dmr_session", dmr_session);

                params.put("token", AppController.APP_VALUE);
                params.put("version_code", Utility.getVersionCode(requireActivity()));
                params.put("app_token", getResources().getString(R.string.def_token));
                params.put("user_mob", prefManager.S_USERNAME_NEW());
                return params;
            }
        };
        submitCompletedCaseRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(submitCompletedCaseRequest, "Do_MT_ACCU");
    }


    /**
     * Asks MT_Ret_comm what the transfer of this amount will cost and shows the message in an
     * alert whose Proceed sends the OTP. The parameter hides the field of the same name, but the
     * caller has just set the field to the same text. No retry policy is set here, so Volley's
     * default applies.
     */
    private void showDeductInfos(String tamount) {

        progressDialog.setMessage("Loading...");
        progressDialog.setCancelable(false);
        showDialog();

        StringRequest request = new StringRequest(Request.Method.POST, new URLS().MT_Ret_comm,
                response -> {

                    Log.d(TAG, "showDeductInfos: " + response);
                    try {
                        hideDialog();

                        JSONObject json = new JSONObject(response);

                        String status = json.getString("status").toLowerCase();
                        if (status.equals("success")) {

                            String message = json.getString("message");
                            showAlert("To Transfer " + "\u20B9" + tamount + " ?", message);

                        } else if ("failed".equals(status)) {
                            String message = json.getString("message");
                            Toast.makeText(requireActivity(), message, Toast.LENGTH_LONG).show();

                            if (json.optString("provider").equals("changed")) {
                                reload_activity(message);
                            } else {
                                Snackbar.make(snackView, message, Snackbar.LENGTH_LONG)
                                        .setAction("Okay", v -> {
                                        }).show();
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                },
                error -> hideDialog()) {

            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("amount", tamount);
                params.put("sds", sdsid);
                params.put("token", AppController.APP_VALUE);
                params.put("version_code", Utility.getVersionCode(requireActivity()));
                params.put("app_token", getResources().getString(R.string.def_token));
                params.put("user_mob", prefManager.S_USERNAME_NEW());
                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(request, "deduct_amount_info");

    }

    /**
     * Reads every stored user from SQLite; as the loop overwrites on each pass, the last row wins.
     * username becomes the SHA-1 of the stored name and the stored password is returned unchanged.
     * With no rows the fields keep their old values, so the first call then returns null.
     */
    private String getSHAPassword() {
        Log.d("Reading Name", " from Database");

        List<UserDetails> user = sqLiteHandler.getAllUsers();

        for (UserDetails b1 : user) {
            username = b1.getName();
            try {
                username = Utility.sha1(username);
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
            password = b1.getPassword();
        }
        return password;
    }

    /**
     * The soft keyboard is forced visible only when the view actually accepted focus.
     */
    private void requestFocus(View view) {
        if (view.requestFocus()) {
            Objects.requireNonNull(requireActivity()).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Fetches the wallet balance for the given user name, stores it in PrefManager and shows it
     * with a rupee sign in the activity's balance view. Non-success replies and network errors
     * leave the old balance showing.
     */
    private void updateBalance(String username) {


        Log.d("Get", "balance");

        StringRequest stringRequest = new StringRequest(Request.Method.POST, new URLS().userWalletBalLink,
                response -> {

                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        String status = jsonObject.getString("status");
                        Log.d("Status :", status);

                        if (status.equals("success")) {

                            String moneybal = jsonObject.getString("message");
                            Log.d("Moneybal:", moneybal);

                            prefManager.setBalance(moneybal);
                            balanceText.setText("\u20B9" + moneybal);


                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                },
                error -> {

                }) {
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("user_name", username);
                params.put("token", AppController.APP_VALUE);
                params.put("version_code", Utility.getVersionCode(requireActivity()));
                params.put("app_token", getResources().getString(R.string.def_token));
                params.put("user_mob", prefManager.S_USERNAME_NEW());
                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(stringRequest, "req_balance");
    }

    /*--------------------------------validating input-------------------------------------*/
    public boolean step1validate() {
        String rmn = remittermobile.getText().toString();
        String act_amt = amount.getText().toString();
        if (rmn.isEmpty() || rmn.length() < 10) {
            errmobile.setError("Enter Valid Remitter Mobile");
            erramount.setError(null);
            requestFocus(remittermobile);
            return false;

        } else if (act_amt.isEmpty() || Integer.parseInt(act_amt) < 5) {
            errmobile.setError(null);
            erramount.setError("Enter Amount more than ₹5");
            requestFocus(amount);
            return false;
        }

        return true;
    }

    /**
     * The OTP must be longer than 4 characters ("1234" fails, "12345" passes), and the remitter
     * name needs at least 5 characters.
     */
    public boolean step2validate() {
        String otpinput = otp.getText().toString();
        String rem_name = remittername.getText().toString();
        if (otpinput.isEmpty() || otpinput.length() <= 4) {
            errotp.setError("Enter valid OTP");
            errremname.setError(null);
            requestFocus(otp);
            return false;

        } else if (rem_name.isEmpty() || rem_name.length() < 5) {
            errotp.setError(null);
            errremname.setError("Enter Remitter Name more than 5 letters");
            requestFocus(remittername);
            return false;
        }

        return true;
    }

    /**
     * Only the name (at least 5 characters), account number (at least 5) and IFSC (at least 3) are
     * checked; the bank spinner, beneficiary mobile and address are not.
     */
    private boolean step3validate() {
        String bname = accname.getText().toString();
        String baccno = accno.getText().toString();
        String bifscode = ifsccode.getText().toString();
        benef_mobile.getText().toString();

        if (bname.isEmpty() || bname.length() < 5) {
            errname.setError("Enter Valid Name more than 5 letters");

            errifsccode.setError(null);
            erramount.setError(null);
            erraccno.setError(null);
            requestFocus(accname);

            return false;

        } else if (baccno.isEmpty() || baccno.length() <= 4) {
            erraccno.setError("Enter Valid Account Number");
            errname.setError(null);
            erramount.setError(null);
            errifsccode.setError(null);
            requestFocus(accno);
            return false;

        } else if (bifscode.isEmpty() || bifscode.length() <= 2) {
            erraccno.setError(null);
            errname.setError(null);
            erramount.setError(null);
            errifsccode.setError("Enter Valid IFSC code");
            requestFocus(ifsccode);

            return false;
        }

        return true;
    }

    /**
     * The guards let show and hide be called from any handler without stacking or re-dismissing
     * the shared dialog.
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
     * Confirms the commission message; Proceed calls sendotp with the saved mobile and amount, and
     * Cancel does nothing.
     */
    private void showAlert(String title, String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
        builder.setTitle(title);
        builder.setMessage(msg);
        builder.setPositiveButton("Proceed", (dialogInterface, i) -> {
            sendotp(tmobile, tamount);
        });

        builder.setNegativeButton("Cancel", (dialogInterface, i) -> {

        });

        builder.show();
    }

    /**
     * Shows the verification charge; Proceed runs the second verification phase.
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
     * The only path into doTransfer. The beneficiary id is captured here, and the prompt shows the
     * saved amount, for example "Are you sure want to Transfer ₹500?".
     */
    private void showConfirmationAlert(String bene_id) {
        AlertDialog.Builder builder = new AlertDialog.Builder(Objects.requireNonNull(requireActivity()));
        builder.setTitle("Confirmation");
        builder.setMessage("Are you sure want to Transfer " + "\u20B9" + tamount + "?");

        builder.setPositiveButton("Proceed", (dialogInterface, i) -> {
            doTransfer(bene_id);

        });

        builder.setNegativeButton("Cancel", (dialogInterface, i) -> {

        });

        builder.show();
    }

    /**
     * Clears the typed inputs and empties the list behind the records spinner. The address and
     * beneficiary mobile fields are left as they are.
     */
    private void clearFields() {

        remittermobile.setText("");
        otp.setText("");
        remittername.setText("");
        accname.setText("");
        accno.setText("");
        ifsccode.setText("");
        amount.setText("");
        comments.setText("");
        mtRecordsModelsList.clear();

    }

    /**
     * Uses GONE when hiding, so the hidden panel takes no space; a panel is shown from either
     * INVISIBLE or GONE.
     */
    private void show_layout(RelativeLayout v) {
        if (v.getVisibility() == View.INVISIBLE ||
                v.getVisibility() == View.GONE) {
            v.setVisibility(View.VISIBLE);
        }
    }

    private void hide_layout(RelativeLayout v) {
        if (v.getVisibility() == View.VISIBLE) {
            v.setVisibility(View.GONE);
        }
    }

    /**
     * Fetches the bank list with req_type get_bank_details. user_name here is the username field
     * that getSHAPassword set during earlier requests, not shaname.
     */
    private void getBankList() {
        progressDialog.setMessage("Retrieving Datas...");
        progressDialog.setCancelable(false);
        showDialog();

        Log.d("Get", "bank_list");
        StringRequest stringRequest = new StringRequest(Request.Method.POST, new URLS().Do_MT_ACCU,
                response -> {
                    Log.d("bank_list_Response", response);
                    try {

                        JSONObject jsonObject = new JSONObject(response);
                        String status = jsonObject.getString("status");
                        if (status.equals("success")) {
                            bankslist.clear();
                            banks.clear();

                            hideDialog();
                            // On success "message" holds the bank array; on failure the same key
                            // holds a text message.
                            JSONArray response1 = (JSONArray) jsonObject.get("message");

                            // The prompt is added first, so display indexes run one ahead of the
                            // banks list.
                            bankslist.add("Select Bank");
                            for (int i = 0; i < response1.length(); i++) {
                                JSONObject bankobject = response1.getJSONObject(i);

                                String bcode = bankobject.getString("bankcode");
                                String bname = bankobject.getString("bankname");
                                String bifsc = bankobject.getString("ifsc");

                                blist = new BankListModel(bcode, bname, bifsc, "");
                                blist.set_bank_code(bcode);
                                blist.set_bank_name(bname);
                                blist.set_bank_ifsc(bifsc);
                                banks.add(blist);
                                // Display text is "code. name", for example "12. Some Bank"; only
                                // the IFSC is read back from the model on selection.
                                bankslist.add(bcode + ". " + bname);

                                if (banks.isEmpty()) {
                                    hideDialog();
                                    Toast.makeText(requireActivity(), "Bank List Not Available", Toast.LENGTH_LONG).show();


                                } else {
                                    hideDialog();
                                }
                            }
                            Log.d(TAG, "getBankList: " + bankslist);
                            setBanklistSpinner();
                        } else {
                            String status_msg = jsonObject.getString("message");
                            hideDialog();
                            Toast.makeText(requireActivity(), status_msg, Toast.LENGTH_LONG).show();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                },
                error -> {
                    hideDialog();
                }) {
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_name", username);
                params.put("password", getSHAPassword());
                params.put("req_type", "get_bank_details");
                params.put("token", AppController.APP_VALUE);
                params.put("version_code", Utility.getVersionCode(requireActivity()));
                params.put("app_token", getResources().getString(R.string.def_token));
                params.put("user_mob", prefManager.S_USERNAME_NEW());
                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(stringRequest, "req_user_list");
    }

    /**
     * Builds the bank spinner from bankslist and fills the IFSC field on selection. Position 0 is
     * the prompt; position 3, for example, reads banks.get(2).
     */
    private void setBanklistSpinner() {
        ifsccode = accuview.findViewById(R.id.mnytrnsifsc);
        banklistspinner = accuview.findViewById(R.id.banks_list);

        Activity act = requireActivity();

        if (act != null) {
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(act, android.R.layout.simple_spinner_item, bankslist);
            dataAdapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
            banklistspinner.setAdapter(dataAdapter);
        }

        banklistspinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int poss, long id) {

                Log.d(TAG, "onItemSelected: ");
                // Choosing the prompt clears the IFSC field and reminds the user to pick a bank.
                if (poss > 0) {
                    String bankifsc = banks.get(poss - 1).get_bank_ifsc();
                    ifsccode.setText(bankifsc);
                } else {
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
     * Shows the server message in a non-cancellable progress dialog, then after 4000 ms finishes
     * the host activity and starts it again with its original intent. The zero transition
     * animations make the restart look like a reload.
     */
    private void reload_activity(String msg) {
        progressDialog.setMessage(msg);
        progressDialog.setCancelable(false);
        showDialog();


        final Runnable runnable = () -> {
            progressDialog.cancel();
            Objects.requireNonNull(requireActivity()).finish();
            requireActivity().overridePendingTransition(0, 0);
            startActivity(requireActivity().getIntent());
            requireActivity().overridePendingTransition(0, 0);
        };

        // Handler() binds to the current thread's looper; it is called from Volley response
        // callbacks, which run on the main thread.
        new Handler().postDelayed(runnable, 4000);
    }


    /**
     * Fills the step 3 fields from the chosen record and sets dmr_bid. Row 0 unlocks the inputs
     * for a new beneficiary; any other row locks them and shows the unlink button.
     */
    private class RecordsOnItemSelectedListener implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
            Log.d(TAG, "onItemSelected: pos:" + i);
            if (i == 0) {
                accname.setEnabled(true);
                accno.setEnabled(true);
                ifsccode.setEnabled(true);
                address.setEnabled(true);
                benef_mobile.setEnabled(true);
                benef_mobile.setText(tmobile);
                remove_beneficiary.setVisibility(View.INVISIBLE);
                // The bank spinner is reset to its prompt so a stale bank choice does not carry
                // over to the new beneficiary.
                banklistspinner.setSelection(-1);
                banklist_error.setVisibility(View.VISIBLE);
                requestFocus(accname);
                banklistspinner.setSelection(0);
            } else {
                requestFocus(accname);
                accname.setEnabled(false);
                accno.setEnabled(false);
                ifsccode.setEnabled(false);
                address.setEnabled(false);
                benef_mobile.setEnabled(false);
                address.setEnabled(false);
                remove_beneficiary.setVisibility(View.VISIBLE);
                banklist_error.setVisibility(View.GONE);
                banklistspinner.setSelection(0);
            }

            // A non-null name means the row's own id is used; the New row gives "0", which makes
            // the main button enrol first.
            dmr_bid = mtRecordsModelsList.get(i).getName() != null ? mtRecordsModelsList.get(i).getID() : "0";
            // The "New" label is shown as an empty name, so the user types into a blank field.
            String name = mtRecordsModelsList.get(i).getName() != null ? (!mtRecordsModelsList.get(i).getName().equals("New") ? mtRecordsModelsList.get(i).getName() : "") : "";
            String acc = mtRecordsModelsList.get(i).getAcc() != null ? mtRecordsModelsList.get(i).getAcc() : "";
            String ifsc = mtRecordsModelsList.get(i).getIFSC() != null ? mtRecordsModelsList.get(i).getIFSC() : "";
            String addres = mtRecordsModelsList.get(i).getAddress() != null ? mtRecordsModelsList.get(i).getAddress() : "";
            // tmobile is used only when the phone is null; the New row has "" there, so for row 0
            // the mobile field ends empty and replaces the remitter number set above.
            String mobile = mtRecordsModelsList.get(i).getbeneMobile() != null ? mtRecordsModelsList.get(i).getbeneMobile() : tmobile;

            accname.setText(name);
            accno.setText(acc);
            ifsccode.setText(ifsc);
            address.setText(addres);
            benef_mobile.setText(mobile);

        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    }
}
