/*
 * A payout screen: it loads the user's saved payout bank accounts from the server into a spinner,
 * lets the user pick a transfer type and an amount, asks for confirmation, and then posts the
 * payout, with an option to delete a saved bank. onCreateView wires the views and calls checkInit.
 * The proceed button runs validateAmount, then step1validate, then showAlert, which leads to
 * doBenef; a successful payout refreshes the balances through updateBalance and resets the form.
 * bankLists and bankNameLists are kept index-aligned, with a placeholder at index 0, so a bank
 * spinner position can be used directly as an index into bankLists. Three of the requests post to
 * the same endpoint and differ only in req_type, and they all share one progress dialog.
 */
package com.b2b.impm.Fragments;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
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
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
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

import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentAepsPayoutCyr extends Fragment {

    /**
     * Log tag used by the request handlers when they log raw server responses.
     */
    final String TAG = FragmentAepsPayoutCyr.class.getSimpleName();
    Spinner ttypeSpinner;
    EditText amountEditText;
    /**
     * Input layouts that display the validation errors; err_bank's visibility is also switched by
     * the transfer type spinner.
     */
    TextInputLayout err_ttype,
            err_amount,
            err_bank;
    Button proceedButton;
    private Button deleteButton;
    /**
     * shaname is read from PrefManager once in onCreateView and sent as user_name in every
     * request; getSHAPassword overwrites username and password each time it runs.
     */
    private String shaname, password, username;
    /**
     * One dialog is shared by checkInit, deleteAccount and doBenef; showDialog and hideDialog
     * check isShowing, so overlapping calls neither show it twice nor dismiss one that is already
     * hidden.
     */
    private ProgressDialog progressDialog;
    private ThemePref themePref;
    /**
     * These views belong to the host activity's layout, not this fragment's, and updateBalance
     * writes the new balances into them.
     */
    private TextView balanceTextView,
            aepsBalanceTextView;
    private SQLiteHandler sqLiteHandler;
    private ScrollView scrollview;
    private PrefManager prefManager;
    private String tmobile, tamount = "";
    /**
     * Beneficiaries in the same order as the labels in bankNameLists. Index 0 is a placeholder
     * with an empty id, matching the "Choose the Bank" prompt, so the bank spinner's selected
     * position picks the matching entry here.
     */
    List<Beneficiary> bankLists;
    Spinner bankListSpinner;
    ArrayList<String> bankNameLists, modelLists;

    ProgressBar progressBar;

    /**
     * Inflates the layout, looks up the views, attaches the listeners, and ends by calling
     * checkInit so the bank spinner starts loading as soon as the view exists.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_aeps_cyr_payout, container, false);

        themePref = new ThemePref(requireActivity().getApplicationContext());

        // These lookups go through getActivity() rather than the inflated view, because both
        // balance labels live in the activity's own layout.
        balanceTextView = getActivity().findViewById(R.id.rechargeBalanceTextView);
        aepsBalanceTextView = getActivity().findViewById(R.id.aepsBalanceTextView);

        err_ttype = view.findViewById(R.id.err_ttype);
        err_amount = view.findViewById(R.id.err_amount);
        err_bank = view.findViewById(R.id.err_bank);

        deleteButton = view.findViewById(R.id.delete);


        ttypeSpinner = view.findViewById(R.id.ttype);
        bankListSpinner = view.findViewById(R.id.bankSpinner);

        bankLists = new ArrayList<>();
        bankNameLists = new ArrayList<>();

        amountEditText = view.findViewById(R.id.amount);

        proceedButton = view.findViewById(R.id.proceed);

        progressDialog = new ProgressDialog(requireActivity());
        progressBar = new ProgressBar(requireActivity());

        sqLiteHandler = new SQLiteHandler(requireActivity());
        scrollview = view.findViewById(R.id.aeps_scroll);

        modelLists = new ArrayList<>();

        prefManager = new PrefManager(getActivity());
        // The username is captured only here, so a change in PrefManager is seen only after the
        // view is created again.
        shaname = prefManager.S_USERNAME();

        // The amount is checked first and step1validate runs only when it passes, so a single tap
        // shows at most one set of errors, and the confirmation dialog opens only when both checks
        // pass.
        proceedButton.setOnClickListener(v -> {
            if (validateAmount()) {
                if (step1validate()) {
                    showAlert();
                }
            }
        });

        // Transfer type positions are 0 for the prompt, 1 for wallet and 2 for bank, matching the
        // mapping in doBenef. Only bank shows the bank selector; any other choice resets the bank
        // spinner to its placeholder and hides the delete button.
        ttypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position == 2) {
                    err_bank.setVisibility(View.VISIBLE);
                } else {
                    bankListSpinner.setSelection(0);
                    deleteButton.setVisibility(View.GONE);
                    err_bank.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // The delete button appears only for a real bank entry; position 0 is the placeholder,
        // whose Beneficiary has an empty id.
        bankListSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position > 0) {
                    deleteButton.setVisibility(View.VISIBLE);
                } else {
                    deleteButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // The bank selector starts hidden until the user picks the bank transfer type.
        err_bank.setVisibility(View.GONE);

        // Deletes whichever saved bank is currently selected in the bank spinner.
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteAccount();
            }
        });

        // Starts loading the saved banks; the spinner has no adapter until this request succeeds.
        checkInit();

        return view;
    }

    /**
     * Posts req_type delete_bank with the id of the selected beneficiary. On success it calls
     * checkInit, which rebuilds both lists and sets a new adapter, so the spinner goes back to the
     * placeholder.
     */
    private void deleteAccount() {
        // The spinner position indexes bankLists directly because the two lists are kept aligned;
        // the delete button is visible only when the position is above 0.
        String choosed_bank = bankLists.get(bankListSpinner.getSelectedItemPosition()).getId();

        progressDialog.setMessage("Deleting...");
        progressDialog.setCancelable(false);
        showDialog();

        // Copied into a final local so the anonymous request subclass can read it in getParams.
        final String finalChoosed_bank = choosed_bank;
        StringRequest strReq = new StringRequest(Request.Method.POST, new URLS().Do_AEPS_CYR, response -> {
            Log.d(TAG, "checkInit: " + response);
            try {
                hideDialog();

                Log.d("checkInit response", response);
                JSONObject jsonObject = new JSONObject(response);
                String status = jsonObject.optString("status");
                String message = jsonObject.optString("message");
                // Only the status is lowercased, so "Success" and "SUCCESS" both match below; the
                // message is still compared exactly and with case.
                status = status.toLowerCase();
                String finalStatus = status;

                // The server reports an expired session through this exact message. The handler
                // clears the remembered login and the stored users, closes the host activity and
                // opens SignIn.
                if ("Invalid username".equals(message)) {
                    Toast.makeText(requireActivity(), "Session Expired Kindly Login Again", Toast.LENGTH_LONG).show();
                    ProgressDialog progressDialog = new ProgressDialog(requireActivity());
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

                // A successful delete reloads the bank list and shows the server's message.
                // getString throws if "message" is absent, and the catch below then logs the error
                // without showing a snackbar.
                if ("success".equals(finalStatus)) {
                    checkInit();

                    Snackbar.make(requireActivity().findViewById(android.R.id.content), jsonObject.getString("message"), Snackbar.LENGTH_LONG).setAction("Okay", vieww -> {

                    }).show();

                } else if ("failed".equals(finalStatus)) {
                    Snackbar.make(requireActivity().findViewById(android.R.id.content), jsonObject.getString("message"), Snackbar.LENGTH_LONG).setAction("Okay", vieww -> {

                    }).show();
                }

            } catch (JSONException e) {
                // Parse errors are only printed; the dialog was already hidden at the top of the
                // try block.
                e.printStackTrace();
            }
        }, error -> hideDialog()) {
            // Volley calls getParams when it builds the POST body, so the values are read at send
            // time. The error listener above only hides the dialog and shows no message.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                // The same user_name, password, customer_number and token fields go with every
                // request made on this screen.
                params.put("user_name", shaname);
                params.put("password", getSHAPassword());
                params.put("req_type", "delete_bank");

                params.put("aeps_dmr_bank_payout", finalChoosed_bank);

                params.put("customer_number", prefManager.getMobile());
                params.put("token", AppController.APP_VALUE);
                params.put("version_code", Utility.getVersionCode(requireActivity()));
                params.put("app_token", getResources().getString(R.string.def_token));
                params.put("user_mob", prefManager.S_USERNAME_NEW());
                // returning parameters
                return params;
            }
        };

        // A 60-second timeout with zero retries, so Volley does not resend this POST on its own
        // after a timeout.
        strReq.setRetryPolicy(new DefaultRetryPolicy(60000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, "get_benef");
    }

    /**
     * Resets the form after a successful payout. When the transfer type selection changes to 0,
     * its listener also resets the bank spinner and hides the delete button.
     */
    private void clearInputs() {
        ttypeSpinner.setSelection(0);
        bankListSpinner.setSelection(0);
        amountEditText.setText("");
    }

    /**
     * Validating the transfer type and bank selection
     */
    public boolean step1validate() {

        // Position 0 of the transfer type spinner is the prompt, so it counts as nothing chosen.
        // A bank list that failed to load leaves the bank spinner at -1, which counts the same.
        if (ttypeSpinner.getSelectedItemPosition() == 0) {
            // The error goes on the layout, but focus moves to the spinner itself.
            err_ttype.setError("Choose Transfer type");
            requestFocus(ttypeSpinner);
            return false;
        } else if (ttypeSpinner.getSelectedItemPosition() == 2 && bankListSpinner.getSelectedItemPosition() <= 0) {
            err_bank.setError("Choose your Bank");
            requestFocus(bankListSpinner);
            return false;
        } else {
            // Both checks passed, so any error left over from an earlier attempt is cleared.
            err_ttype.setError(null);
            err_bank.setError(null);
            return true;
        }

    }

    /**
     * Validating the amount field
     */
    public boolean validateAmount() {
        // Trimmed so that input made only of spaces counts as empty.
        String number = amountEditText.getText().toString().trim();

        // Empty text and the literal "null" both become "0", so they fail the zero check below.
        // For example "" or "00" gives 0 and shows the error, while "500" gives 500 and passes.
        int num = Integer.parseInt("null".equals(number) || "".equals(number) ? "0" : number);

        if (num == 0) {
            err_amount.setError("Enter the amount");
            // Focus is requested on the layout that wraps the amount field, and requestFocus then
            // keeps the soft keyboard shown.
            requestFocus(err_amount);
            return false;
        } else {
            err_amount.setError(null);
        }

        return true;
    }

    /**
     * Shows msg in the shared dialog. Four seconds later it closes the host activity and reopens
     * AccountDetails on the AEPS tab with no transition animation, which amounts to reloading the
     * screen.
     */
    private void reload_activity(String msg) {

        progressDialog.setMessage(msg);
        progressDialog.setCancelable(false);
        showDialog();
        final Handler handler = new Handler();
        final Runnable runnableCode2 = () -> {
            progressDialog.cancel();
            requireActivity().finish();
            Intent i = new Intent(requireActivity(), AccountDetails.class);
            i.putExtra("request_type", "aeps1_tab");
            i.putExtra("title", "AEPS ");
            startActivity(i);
            requireActivity().overridePendingTransition(0, 0);
        };
        // The 4000 ms delay leaves msg on screen before the activity is replaced.
        handler.postDelayed(runnableCode2, 4000);
    }

    /**
     * Offers a shortcut to this app's system details page, where permissions can be granted. It
     * starts with request code 101, and onActivityResult ignores the result.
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
     * Requests req_type payout_banks and rebuilds the bank spinner. Both lists are reset to just
     * the placeholder before sending, so a reload after a delete does not duplicate entries; a new
     * adapter is attached only when the status is "success".
     */
    public void checkInit() {

        bankLists.clear();
        bankNameLists.clear();
        bankNameLists.add("Choose the Bank");
        // The placeholder Beneficiary keeps index 0 of bankLists lined up with the prompt label at
        // index 0 of bankNameLists.
        bankLists.add(new Beneficiary("", "", "", "", ""));


        progressDialog.setMessage("Loading AEPS Payout...");
        progressDialog.setCancelable(false);
        showDialog();

        StringRequest strReq = new StringRequest(Request.Method.POST, new URLS().Do_AEPS_CYR, response -> {
            Log.d(TAG, "checkInit: " + response);
            try {
                hideDialog();

                Log.d("checkInit response", response);
                JSONObject jsonObject = new JSONObject(response);
                String status = jsonObject.optString("status");
                String message = jsonObject.optString("message");
                status = status.toLowerCase();
                String finalStatus = status;

                if ("Invalid username".equals(message)) {
                    Toast.makeText(requireActivity(), "Session Expired Kindly Login Again", Toast.LENGTH_LONG).show();
                    ProgressDialog progressDialog = new ProgressDialog(requireActivity());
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

                if ("success".equals(finalStatus)) {

                    // getJSONArray and each getString throw when a key is missing; the catch then
                    // ends parsing, and no new adapter is attached.
                    JSONArray jsonArray1 = jsonObject.getJSONArray("banks");
                    for (int i = 0; i < jsonArray1.length(); i++) {
                        JSONObject jsonObject1 = jsonArray1.getJSONObject(i);

                        String id = jsonObject1.getString("id");
                        String benef_name = jsonObject1.getString("benef_name");
                        String benef_number = jsonObject1.getString("benef_number");
                        String benef_ifsc = jsonObject1.getString("benef_ifsc");
                        String is_verified = jsonObject1.getString("is_verified");
                        Beneficiary benef = new Beneficiary(id, benef_name, benef_number, benef_ifsc, is_verified);
                        bankLists.add(benef);
                        // The label joins name, account number and IFSC with hyphens; for example,
                        // name "N", number "123" and IFSC "IF0" give "N-123-IF0".
                        String bankDetails = benef_name + "-" + benef_number + "-" + benef_ifsc;
                        bankNameLists.add(bankDetails);
                    }

                    // A fresh adapter on every load puts the spinner back on position 0, the
                    // placeholder.
                    ArrayAdapter<String> bankNameDataAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item,
                            bankNameLists);
                    // Drop down layout style
                    bankNameDataAdapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
                    // attaching data adapter to spinner
                    bankListSpinner.setAdapter(bankNameDataAdapter);

                } else if ("failed".equals(finalStatus)) {
                    Snackbar.make(requireActivity().findViewById(android.R.id.content), jsonObject.getString("message"), Snackbar.LENGTH_LONG).setAction("Okay", vieww -> {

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
                params.put("req_type", "payout_banks");
                params.put("customer_number", prefManager.getMobile());
                params.put("token", AppController.APP_VALUE);
                params.put("version_code", Utility.getVersionCode(requireActivity()));
                params.put("app_token", getResources().getString(R.string.def_token));
                params.put("user_mob", prefManager.S_USERNAME_NEW());

                return params;
            }
        };
        strReq.setRetryPolicy(new DefaultRetryPolicy(60000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, "get_benef");
    }

    /**
     * Posts to the wallet balance URL. On "success" the "message" field holds the main balance,
     * which is stored in PrefManager and shown with a rupee sign, and "aeps_bal" is shown in the
     * AEPS label. optString gives an empty string when "aeps_bal" is absent. Here the status is
     * compared without lowercasing.
     */
    private void updateBalance(final String shaname) {
        Log.d("Get", "balance");
        final String url = new URLS().userWalletBalLink;
        StringRequest strReq = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("Response", response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    Log.d("Status :", status);
                    if (status.equals("success")) {
                        String message = jsonObject.getString("message");
                        String aeps_bal = jsonObject.optString("aeps_bal");
                        Log.d("Balance :", message);

                        prefManager.setBalance(message);
                        balanceTextView.setText("\u20B9" + message);
                        aepsBalanceTextView.setText("AEPS \u20B9" + aeps_bal);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Balance errors are only logged, and both labels keep their previous values.
                VolleyLog.d("volleyErr", error.getMessage());

            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("user_name", shaname);
                params.put("token", AppController.APP_VALUE);
                params.put("version_code", Utility.getVersionCode(requireActivity()));
                params.put("app_token", getResources().getString(R.string.def_token));
                params.put("user_mob", prefManager.S_USERNAME_NEW());
                return params;
            }
        };
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, "req_balance");
    }

    /**
     * Asks for confirmation using the label of the selected transfer type. Only the Payout button
     * goes on to doBenef; Cancel just lets the dialog close.
     */
    private void showAlert() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(requireActivity());
        alertDialog.setTitle("Confirmation");
        alertDialog.setMessage("Are you sure want to " + ttypeSpinner.getSelectedItem().toString() + " ?");
        alertDialog.setPositiveButton("Payout", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                doBenef();
            }
        });
        alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        alertDialog.show();
    }

    /**
     * Posts req_type proceed_payout with the transfer type, amount and bank id. On success it
     * refreshes the balances, resets the form and shows the server's message; on "failed" it shows
     * only the message.
     */
    public void doBenef() {

        // No message is set here, so the dialog shows the text set last, by checkInit or
        // deleteAccount.
        showDialog();

        String ttype = "", aeps_dmr_bank_payout = "";

        // Position 1 maps to "wallet" and 2 to "bank". For bank, the id comes from bankLists at
        // the bank spinner's position; step1validate has already made sure that position is above
        // 0. A wallet payout sends an empty bank id.
        ttype = ttypeSpinner.getSelectedItemPosition() == 1 ? "wallet" : ttypeSpinner.getSelectedItemPosition() == 2 ? "bank" : "";
        aeps_dmr_bank_payout = ttypeSpinner.getSelectedItemPosition() == 2 ? bankLists.get(bankListSpinner.getSelectedItemPosition()).getId() : "";

        final String finalTtype = ttype;
        final String finalAepsDmrBankPayout = aeps_dmr_bank_payout;
        StringRequest strReq = new StringRequest(Request.Method.POST, new URLS().Do_AEPS_CYR, response -> {
            Log.d(TAG, "getBenef: " + response);
            try {
                hideDialog();

                Log.d("getcus response", response);

                JSONObject jsonObject = new JSONObject(response);
                String status = jsonObject.optString("status");
                String message = jsonObject.optString("message");
                status = status.toLowerCase();
                String finalStatus = status;

                if ("Invalid username".equals(message)) {
                    Toast.makeText(requireActivity(), "Session Expired Kindly Login Again", Toast.LENGTH_LONG).show();
                    ProgressDialog progressDialog = new ProgressDialog(requireActivity());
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

                // Clears the form only after success, so a failed payout keeps the user's input
                // for another try.
                if ("success".equals(finalStatus)) {
                    updateBalance(shaname);
                    clearInputs();
                    Snackbar.make(requireActivity().findViewById(android.R.id.content), jsonObject.getString("message"), Snackbar.LENGTH_LONG).setAction("Okay", vieww -> {

                    }).show();

                } else if ("failed".equals(finalStatus)) {
                    Snackbar.make(requireActivity().findViewById(android.R.id.content), jsonObject.getString("message"), Snackbar.LENGTH_LONG).setAction("Okay", vieww -> {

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
                params.put("req_type", "proceed_payout");
                params.put("ttype", finalTtype);
                // The amount is read again from the field when Volley builds the body, untrimmed,
                // so it is the text present at send time.
                params.put("dmr_amount", amountEditText.getText().toString());
                params.put("aeps_dmr_bank_payout", finalAepsDmrBankPayout);
                params.put("customer_number", prefManager.getMobile());
                params.put("token", AppController.APP_VALUE);
                params.put("version_code", Utility.getVersionCode(requireActivity()));
                params.put("app_token", getResources().getString(R.string.def_token));
                params.put("user_mob", prefManager.S_USERNAME_NEW());
                // returning parameters
                return params;
            }
        };

        // No retries, as with the other requests, so a timed-out payout is not posted a second
        // time by Volley.
        strReq.setRetryPolicy(new DefaultRetryPolicy(60000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, "get_benef");
    }

    /**
     * Reads every stored user and keeps the values from the last row. username is set to the SHA-1
     * of the name, or stays the plain name if the hash throws, while the returned password is the
     * stored value as it is. With no rows it returns whatever the field held from an earlier call,
     * which is null the first time.
     */
    private String getSHAPassword() {
        Log.d("Reading Name", " from Database");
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
     * When the theme-changed flag is the string "true", the lowercased theme name picks a colour
     * array and its first entry is parsed as the colour. The TypedArray is recycled before
     * returning. An unknown name, or any flag other than "true", falls back to the fixed default
     * colour.
     */
    private int dynamicToolbarColor() {
        String GET_THEME_CHANGED = themePref.getIsThemeChanged();
        String GET_THEME_NAME = themePref.getThemeName();
        String finalColor;

        if ("true".equals(GET_THEME_CHANGED)) {
            Resources resources = getResources();
            TypedArray ta = null;
            switch (GET_THEME_NAME.toLowerCase()) {

                case "blue":
                    ta = resources.obtainTypedArray(R.array.blue);
                    break;

                case "dark":
                    ta = resources.obtainTypedArray(R.array.dark);
                    break;

                case "green":
                    ta = resources.obtainTypedArray(R.array.green);
                    break;

                case "pink":
                    ta = resources.obtainTypedArray(R.array.pink);
                    break;

                case "purple":
                    ta = resources.obtainTypedArray(R.array.purple);
                    break;

                case "red":
                    ta = resources.obtainTypedArray(R.array.red);
                    break;

                case "orange":
                    ta = resources.obtainTypedArray(R.array.orange);
                    break;

                case "lime":
                    ta = resources.obtainTypedArray(R.array.lime);
                    break;

                case "grey":
                    ta = resources.obtainTypedArray(R.array.grey);
                    break;

                case "brown":
                    ta = resources.obtainTypedArray(R.array.brown);
                    break;

                case "light":
                    ta = resources.obtainTypedArray(R.array.light);
                    break;
                default:
                    break;

            }
            if (ta != null) {
                finalColor = ta.getString(0);
                ta.recycle();
                return Color.parseColor(finalColor);
            } else {
                finalColor = "#391856";
                return Color.parseColor(finalColor);
            }
        }
        finalColor = "#391856";
        return Color.parseColor(finalColor);
    }

    /**
     * The soft keyboard is forced visible only when the view actually accepts focus.
     */
    private void requestFocus(View view) {
        if (view.requestFocus()) {
            requireActivity().getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Left empty, so the result from the settings screen opened with request code 101 is not
     * handled.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Called before every request is queued; a second call while the dialog is open does nothing.
     */
    private void showDialog() {
        if (!progressDialog.isShowing())
            progressDialog.show();
    }

    /**
     * Called at the start of each response handler and by each error listener, so the dialog
     * closes whether the request succeeds or fails.
     */
    private void hideDialog() {
        if (progressDialog.isShowing())
            progressDialog.dismiss();
    }
}
