/*
 * Lets the user add a bank account for AEPS payouts. On creation it fetches a list of banks into a
 * searchable spinner, and picking an entry fills the IFSC field. The form is checked before
 * anything is sent. Proceed asks for confirmation and then posts an add_bank request. Verify first
 * fetches the verification charge, shows it, and on Proceed posts an account_verification request
 * that marks the account verified and locks the fields. All three requests are form posts to the
 * same URL carrying the stored user name, the stored password and app tokens, and they share one
 * progress dialog. If the bank-list or add reply says "Invalid username", stored login data is
 * cleared and sign-in opens.
 */
package com.b2b.impm.Fragments;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RetryPolicy;
import com.android.volley.toolbox.StringRequest;
import com.b2b.impm.Activities.AccountDetails;
import com.b2b.impm.Activities.SignIn;
import com.b2b.impm.AppController;
import com.b2b.impm.Constants.URLS;
import com.b2b.impm.Model.Beneficiary;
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

public class FragmentAepsPayoutBanks extends Fragment {
    final String TAG = "FragmentAepsPayoutBanks";
    EditText nameEditText, accEditText, ifscEditText;

    /**
     * Parallel to bankNameLists: index 0 of both is a placeholder and later entries are appended
     * together, so a spinner position picks the matching entry here.
     */
    List<Beneficiary> bankLists;
    /**
     * Labels shown in the spinner, each built as bank name, "--", then IFSC.
     */
    ArrayList<String> bankNameLists;
    ArrayList<String> modelLists;
    private Button proceedButton, verifyButton, deleteButton;
    private ThemePref themePref;
    /**
     * Written by getSHAPassword from the stored user records; shaname is the user name actually
     * sent, read from preferences.
     */
    private String username, password, shaname;
    /**
     * One dialog is reused by every request; its message is whatever was set last, so doBenef
     * shows the text left by the previous call.
     */
    private ProgressDialog progressDialog;
    private SQLiteHandler sqLiteHandler;
    private PrefManager prefManager;

    TextInputLayout err_name, err_account, err_ifsc, err_bank;
    private ScrollView scrollview;
    /**
     * Sent as the is_verified field of add_bank. It becomes "1" only after a successful
     * account_verification reply, and every verify_account call first resets it to "0".
     */
    private String is_verified = "0";
    SearchableSpinner bankListSpinner;
    ProgressBar progressBar;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Wires the views and helpers, attaches the listeners and then starts the bank-list
        // request, so the spinner stays empty until that reply arrives.
        View v = inflater.inflate(R.layout.fragment_aeps_payout_banks, container, false);
        themePref = new ThemePref(requireActivity().getApplicationContext());
        err_name = (TextInputLayout) v.findViewById(R.id.err_name);
        err_account = (TextInputLayout) v.findViewById(R.id.err_acc);
        err_bank = (TextInputLayout) v.findViewById(R.id.err_bank);
        err_ifsc = (TextInputLayout) v.findViewById(R.id.err_ifsc);
        nameEditText = (EditText) v.findViewById(R.id.name);
        accEditText = (EditText) v.findViewById(R.id.account);
        bankLists = new ArrayList<>();
        bankNameLists = new ArrayList<>();
        ifscEditText = (EditText) v.findViewById(R.id.ifsc);
        proceedButton = (Button) v.findViewById(R.id.proceed);
        verifyButton = (Button) v.findViewById(R.id.verify);
        progressDialog = new ProgressDialog(requireActivity());
        progressBar = new ProgressBar(requireActivity());
        sqLiteHandler = new SQLiteHandler(requireActivity());
        scrollview = v.findViewById(R.id.aeps_scroll);
        modelLists = new ArrayList<>();
        prefManager = new PrefManager(getActivity());
        // Read once here, so a user name changed in preferences later is not picked up by this
        // fragment.
        shaname = prefManager.S_USERNAME();
        bankListSpinner = (SearchableSpinner) v.findViewById(R.id.bankSpinner);

        // Adding needs validation and then a confirmation dialog; the request is sent only from
        // the dialog's Add button.
        proceedButton.setOnClickListener(view -> {
            if (step1validate()) {
                showAlert();

            }

        });

        // Starts the two-step verification. It first asks for the charge, and
        // show_verify_charges_alert sends the actual verification only if the user confirms.
        verifyButton.setOnClickListener(view -> {
            if (step1validate()) {
                verify_account("verification_charge");
            }
        });
        // Positions in the spinner match indexes in bankLists because both lists are filled in the
        // same order in checkInit.
        bankListSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Position 0 is the "Choose the Bank" placeholder, so the IFSC field is emptied
                // rather than filled from the blank entry.
                if (i == 0) {
                    ifscEditText.setText("");
                } else {
                    // For example, picking the third bank row (position 3) reads bankLists.get(3),
                    // the third bank appended after the placeholder, and copies its getBenefIfsc
                    // value into the IFSC field, where the user can still edit it.
                    String bank_code = bankLists.get(i).getBenefIfsc();
                    ifscEditText.setText(bank_code);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });


        checkInit(); // Load the AEPS payout bank list
        return v;
    }

    /**
     * Resets the form after a bank is added. Selecting position 0 also triggers the spinner
     * listener, which empties the IFSC field again.
     */
    private void clearInputs() {
        nameEditText.setText("");
        bankListSpinner.setSelection(0);
        accEditText.setText("");
        ifscEditText.setText("");
    }

    /**
     * Checks name, account and IFSC in that order and stops at the first empty one. Errors are
     * cleared only when all three pass, so a message on an earlier field stays until a full pass
     * succeeds. The spinner choice is not checked; only err_bank is cleared.
     */
    public boolean step1validate() {
        if (nameEditText.getText().toString().equals("")) {
            err_name.setError("Enter Name");
            requestFocus(nameEditText);
            return false;
        }
        if (accEditText.getText().toString().equals("")) {
            err_account.setError("Enter Account");
            requestFocus(err_account);
            return false;

        }
        if (ifscEditText.getText().toString().equals("")) {
            err_ifsc.setError("Enter IFSC");
            requestFocus(err_ifsc);
            return false;

        }

        // Reached only when every field is non-empty; clears all error markers together.
        err_name.setError(null);
        err_account.setError(null);
        err_ifsc.setError(null);
        err_bank.setError(null);
        return true;
    }

    /**
     * Shows the server message in the blocking dialog, then after 4000 ms closes the host activity
     * and opens AccountDetails on the AEPS tab. Passing 0, 0 to overridePendingTransition
     * suppresses the switch animation so it looks like a reload.
     */
    private void reload_activity(String message) {

        progressDialog.setMessage(message);
        progressDialog.setCancelable(false);
        showDialog();
        Runnable r = () -> {
            progressDialog.cancel();
            requireActivity().finish();
            Intent intent = new Intent(requireActivity(), AccountDetails.class);
            intent.putExtra("request_type", "aeps1_tab");
            intent.putExtra("title", "AEPS ");
            startActivity(intent);
            requireActivity().overridePendingTransition(0, 0);
        };

        // The Handler is created on the calling thread, here the main thread of the Volley
        // response, so the runnable runs there too.
        new Handler().postDelayed(r, 4000);
    }

    /**
     * Rebuilds the bank list from scratch. Clearing first means a repeat call does not duplicate
     * entries, and the placeholder is added to both lists before the request, so index 0 exists
     * even if the reply fails.
     */
    public void checkInit() {

        bankLists.clear();
        bankNameLists.clear();
        bankNameLists.add("Choose the Bank");
        Beneficiary det = new Beneficiary("", "", "", "", "");

        bankLists.add(det);


        progressDialog.setMessage("Loading AEPS Payout...");
        progressDialog.setCancelable(false);
        showDialog();

        // On success the reply's "message" field is a JSON array of banks; on failure it is a text
        // shown in a snackbar. A network error only hides the dialog, and the spinner keeps no
        // adapter.
        StringRequest strReq = new StringRequest(Request.Method.POST, new URLS().Do_AEPS_CYR, response -> {
            Log.d(TAG, "checkInit: " + response);
            try {
                hideDialog();
                Log.d("checkInit response", response);
                JSONObject jsonObj = new JSONObject(response);
                String sts = jsonObj.optString("status");
                String msg = jsonObj.optString("message");
                sts = sts.toLowerCase();
                // The session check compares the whole message text, so it runs before the status
                // check and does not depend on the status value.
                if ("Invalid username".equals(msg)) {
                    Toast.makeText(requireActivity(), "Session Expired Kindly Login Again", Toast.LENGTH_LONG).show();
                    ProgressDialog prgDialog = new ProgressDialog(requireActivity());
                    prgDialog.setMessage("Logging out...");
                    //Clear the preference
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
                // Status is lower-cased above, so "Success" and "SUCCESS" both match here.
                if ("success".equals(sts)) {

                    JSONArray jsArray = jsonObj.getJSONArray("message");
                    for (int i = 0; i < jsArray.length(); i++) {
                        JSONObject jsObject = jsArray.getJSONObject(i);
                        String bank_code = jsObject.optString("bankcode");
                        String bank_name = jsObject.optString("bankname");
                        String ifsc = jsObject.optString("ifsc");
                        Beneficiary beneficiary = new Beneficiary(bank_code, bank_name, "", ifsc, "");
                        bankLists.add(beneficiary);

                        // The IFSC is appended to the label so banks with the same name can be
                        // told apart, e.g. "SBI" with IFSC "X1" shows as "SBI--X1".
                        bank_name = bank_name + "--" + ifsc;
                        bankNameLists.add(bank_name);
                        Log.d(TAG, "checkInit: " + bank_name);
                    }

                    // The adapter is created only after a success reply, holding the placeholder
                    // plus every bank in reply order.
                    ArrayAdapter modArrayAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, bankNameLists);
                    modArrayAdapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
                    bankListSpinner.setAdapter(modArrayAdapter);

                } else if ("failed".equals(sts)) {
                    // If "message" is missing here, getString throws a JSONException and the catch
                    // only prints it, so nothing is shown.
                    Snackbar.make(requireActivity().findViewById(android.R.id.content), jsonObj.getString("message").toString(), Snackbar.LENGTH_LONG)
                            .setAction("Okay", v -> {

                            }).show();
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }, error -> hideDialog()) {

            // Called by Volley when the request body is built, so preferences and the stored
            // password are read at send time, not when the request object is created.
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<>();
                params.put("user_name", shaname);
                params.put("password", getSHAPassword());
                params.put("req_type", "get_all_banks");
                params.put("customer_number", prefManager.getMobile());
                params.put("token", AppController.APP_VALUE);
                params.put("version_code", Utility.getVersionCode(requireActivity()));
                params.put("app_token", getResources().getString(R.string.def_token));
                params.put("user_mob", prefManager.S_USERNAME_NEW());
                Log.d("datas : ", "getParams: " + params.keySet());
                return params;
            }
        };
        // One attempt with a 60-second timeout: zero retries means a slow server is not hit twice
        // with the same request.
        int socketTimeout = 60000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        strReq.setRetryPolicy(policy);
        AppController.getInstance().addToRequestQueue(strReq, "get_benef");
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }


    /**
     * Adding is sent only from the Add button; Cancel just closes the dialog and leaves the form
     * as it is.
     */
    private void showAlert() {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(requireActivity());
        alertDialogBuilder.setTitle("Confirmation");
        alertDialogBuilder.setMessage("Are you sure want to add this bank?");
        alertDialogBuilder.setPositiveButton("Add", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                doBenef();
            }
        });

        alertDialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {

            }
        });

        alertDialogBuilder.show();

    }

    /**
     * Posts the form as an add_bank request. On success the form is cleared and the server message
     * shown; on failure only the message is shown.
     */
    public void doBenef() {
        showDialog();
        // Shows the selected bank entry's number. With the placeholder selected, this value is
        // empty. When the bank list failed to load the spinner has no selection (-1), which
        // reads as the placeholder here and in the requests.
        Toast.makeText(getActivity(), "bank : " + bankLists.get(Math.max(bankListSpinner.getSelectedItemPosition(), 0)).getBenefNumber(), Toast.LENGTH_LONG).show();
        StringRequest strReq = new StringRequest(Request.Method.POST, new URLS().Do_AEPS_CYR, response -> {
            Log.d(TAG, "getBenef: " + response);
            try {
                hideDialog();
                Log.d("getcus response", response);
                JSONObject jsonObj = new JSONObject(response);
                String sts = jsonObj.optString("status");
                String msg = jsonObj.optString("message");
                sts = sts.toLowerCase();

                // Same logout path as in checkInit: the saved credentials and stored users are
                // cleared before SignIn starts, so the next launch does not reuse them.
                if ("Invalid username".equals(msg)) {
                    Toast.makeText(requireActivity(), "Session Expired Kindly Login Again", Toast.LENGTH_LONG).show();
                    ProgressDialog prgDialog = new ProgressDialog(requireActivity());
                    prgDialog.setMessage("Logging out...");
                    //Clear the preference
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
                // Inputs are cleared only on success, so after a failure the user can correct the
                // form and try again.
                if ("success".equals(sts)) {
                    clearInputs();
                    Snackbar.make(requireActivity().findViewById(android.R.id.content), jsonObj.getString("message").toString(), Snackbar.LENGTH_LONG)
                            .setAction("Okay", v -> {

                            }).show();
                } else if ("failed".equals(sts)) {
                    Snackbar.make(requireActivity().findViewById(android.R.id.content), jsonObj.getString("message").toString(), Snackbar.LENGTH_LONG)
                            .setAction("Okay", v -> {

                            }).show();
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }, error -> hideDialog()) {

            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<>();
                params.put("user_name", shaname);
                params.put("password", getSHAPassword());
                params.put("req_type", "add_bank");
                params.put("dmr_name", nameEditText.getText().toString());
                params.put("dmr_acc", accEditText.getText().toString());
                params.put("dmr_ifsc", ifscEditText.getText().toString());
                // Math.max turns a missing selection (-1) into 0, so the placeholder's blank value
                // is sent instead of an index error.
                params.put("aeps_dmr_bank", bankLists.get(Math.max(bankListSpinner.getSelectedItemPosition(), 0)).getBenefIfsc());
                // Carries the result of any earlier verification; without a successful
                // verification it is still "0".
                params.put("is_verified", is_verified);
                params.put("customer_number", prefManager.getMobile());
                params.put("token", AppController.APP_VALUE);
                params.put("version_code", Utility.getVersionCode(requireActivity()));
                params.put("app_token", getResources().getString(R.string.def_token));
                params.put("user_mob", prefManager.S_USERNAME_NEW());
                Log.d("datas : ", "payout getParams: " + params.keySet());
                return params;
            }
        };
        int socketTimeout = 60000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        strReq.setRetryPolicy(policy);
        AppController.getInstance().addToRequestQueue(strReq, "get_benef");

    }


    /**
     * Both verification steps share this request; req_type, either "verification_charge" or
     * "account_verification", picks both the server action and what a success reply does.
     */
    private void verify_account(String req_type) {
        // Reset before each call so a failed or repeated verification never leaves an older "1" in
        // place.
        is_verified = "0";
        progressDialog.setMessage("Verifying Account Details");
        progressDialog.setCancelable(false);
        showDialog();
        StringRequest strReq = new StringRequest(Request.Method.POST, new URLS().Do_AEPS_CYR, response -> {

            try {
                hideDialog();
                JSONObject jsonObj = new JSONObject(response);

                // Unlike the other two handlers, this one uses getString, so a reply without
                // "status" or "message" throws and only the stack trace is printed.
                switch (jsonObj.getString("status").toLowerCase()) {
                    case "success":

                        String message = jsonObj.getString("message");

                        // The first step's success message is the charge text, shown so the user
                        // can accept it before the paid verification is sent.
                        if (req_type.equals("verification_charge")) {
                            show_verify_charges_alert("Charges", message);

                        } else if (req_type.equals("account_verification")) {
                            // After a successful verification the fields and bank choice are
                            // locked so the verified details go unchanged into the add_bank
                            // request.
                            is_verified = "1";
                            nameEditText.setEnabled(false);
                            accEditText.setEnabled(false);
                            ifscEditText.setEnabled(false);
                            bankListSpinner.setVisibility(View.INVISIBLE);
                            AlertDialog.Builder alert = new AlertDialog.Builder(requireActivity());
                            alert.setMessage(message);
                            alert.setPositiveButton("OK", (dialogInterface, i) -> { });
                            alert.show();

                        }
                        break;
                    case "failed":
                        String msg = jsonObj.getString("message");
                        Toast.makeText(requireActivity(), msg, Toast.LENGTH_LONG).show();
                        // A failed reply whose "provider" field is "changed" reloads the AEPS
                        // screen after the toast; any other failure also shows the message in a
                        // snackbar.
                        String aeps_status = jsonObj.optString("provider");
                        if (aeps_status.equals("changed")) {
                            reload_activity(msg);
                        } else {
                            Snackbar.make(getActivity().findViewById(android.R.id.content), msg, Snackbar.LENGTH_LONG)
                                    .setAction("Okay", v -> {

                                    }).show();
                        }
                        break;
                    // Any status other than success or failed, including a missing one, ends up
                    // here.
                    default:
                        Toast.makeText(requireActivity(), "No response", Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }, error -> hideDialog()) {

            // Same base fields as the other requests, plus the form values and a fixed address.
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<>();
                params.put("password", getSHAPassword());
                params.put("customer_number", prefManager.getMobile());

                params.put("req_type", req_type);
                params.put("user_name", shaname);
                params.put("dmr_name", nameEditText.getText().toString());
                params.put("dmr_acc", accEditText.getText().toString().toString());
                params.put("dmr_ifsc", ifscEditText.getText().toString());
                params.put("aeps_dmr_bank", bankLists.get(Math.max(bankListSpinner.getSelectedItemPosition(), 0)).getBenefIfsc());
                // Sent as a constant, since the form has no address field.
                params.put("dmr_address", "INDIA");
                Log.d(TAG, "getParams: "+params.keySet());

                params.put("token", AppController.APP_VALUE);
                params.put("version_code", Utility.getVersionCode(requireActivity()));
                params.put("app_token", getResources().getString(R.string.def_token));
                params.put("user_mob", prefManager.S_USERNAME_NEW());
                return params;

            }

        };
        int socketTimeout = 60000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        strReq.setRetryPolicy(policy);
        // Queued with its own tag; the bank-list and add requests share "get_benef".
        AppController.getInstance().addToRequestQueue(strReq, "do_send_otp ");

    }


    /**
     * Second step of verification: only the Proceed button sends the account_verification request,
     * and Cancel leaves is_verified at "0".
     */
    private void show_verify_charges_alert(String title, String message) {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(requireActivity());
        alertDialogBuilder.setTitle(title);
        alertDialogBuilder.setMessage(message);
        alertDialogBuilder.setPositiveButton("Proceed", (arg0, arg1) -> verify_account("account_verification"));

        alertDialogBuilder.setNegativeButton("Cancel", (arg0, arg1) -> {

        });

        alertDialogBuilder.show();

    }

    /**
     * Returns the password of the last record from getAllUsers. With no stored users, it returns
     * whatever the password field already holds, which is null on first use.
     */
    private String getSHAPassword() {

        Log.d("Reading Name", " from Database");
        List<UserDetails> users;
        // Reading all stored users
        users = sqLiteHandler.getAllUsers();
        // Each pass overwrites username and password, so with several stored users the last one
        // wins.
        for (UserDetails us : users) {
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
     * Picks a toolbar color: the default "#391856", or the first entry of the named theme's color
     * array when the theme has been changed.
     */
    private int dynamicToolbarColor() {
        String color = "#391856";
        String isThemeChanged = themePref.getIsThemeChanged();
        String themeName = themePref.getThemeName();
        // Themes are compared as the string "true", so a missing value keeps the default color.
        if ("true".equals(isThemeChanged)) {
            TypedArray ta;
            Resources resources = getResources();

            // The name is lower-cased, so "Red" and "red" both load R.array.red; an unknown name
            // leaves ta null and falls back to the default.
            switch (themeName.toLowerCase()) {

                case "dark":
                    ta = resources.obtainTypedArray(R.array.dark);
                    break;
                case "light":
                    ta = resources.obtainTypedArray(R.array.light);
                    break;

                case "red":
                    ta = resources.obtainTypedArray(R.array.red);
                    break;
                case "purple":
                    ta = resources.obtainTypedArray(R.array.purple);
                    break;
                case "grey":
                    ta = resources.obtainTypedArray(R.array.grey);
                    break;
                case "pink":
                    ta = resources.obtainTypedArray(R.array.pink);
                    break;
                case "orange":
                    ta = resources.obtainTypedArray(R.array.orange);
                    break;
                case "green":
                    ta = resources.obtainTypedArray(R.array.green);
                    break;
                case "brown":
                    ta = resources.obtainTypedArray(R.array.brown);
                    break;
                case "blue":
                    ta = resources.obtainTypedArray(R.array.blue);
                    break;
                case "lime":
                    ta = resources.obtainTypedArray(R.array.lime);
                    break;
                default:
                    ta = null;
            }
            // The array is recycled after its first entry is read, since TypedArray instances are
            // shared and must be given back.
            if (ta != null) {
                color = ta.getString(0);
                ta.recycle();
                return Color.parseColor(color);
            } else return Color.parseColor(color);
        }
        return Color.parseColor(color);
    }

    /**
     * Shows the soft keyboard only if the view actually took focus.
     */
    private void requestFocus(View view) {
        if (view.requestFocus()) {
            requireActivity().getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Guarded so calls from several request paths in a row do not show the shared dialog twice.
     */
    private void showDialog() {
        if (!progressDialog.isShowing())
            progressDialog.show();
    }

    /**
     * Guarded so every response and error path can call this even if the dialog is already closed.
     */
    private void hideDialog() {
        if (progressDialog.isShowing())
            progressDialog.dismiss();
    }

}
