/*
 * Collects a fastag recharge: a spinner of providers loaded from the local provider store, a
 * number field, and an amount field. onClick checks the amount, number and operator, then sendSms
 * shows a confirmation dialog whose positive button calls doRecharge. doRecharge posts the request
 * through Volley and, on a success status, calls updateBalance to refresh the wallet balance shown
 * in the activity. Fields carry state between these steps: the validators set mobnum and amt, and
 * the spinner listener sets operatorID. doRecharge reads all three, so the validators must run
 * before confirmation.
 */
package com.b2b.impm.Fragments;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.b2b.impm.Adapters.SpinnerAdapter;
import com.b2b.impm.AppController;
import com.b2b.impm.Constants.URLS;
import com.b2b.impm.Model.ServiceProviderModel;
import com.b2b.impm.PrefManager;
import com.b2b.impm.R;
import com.b2b.impm.Utility.Utility;
import com.b2b.impm.helper.ServiceProvidersSQL;
import com.b2b.impm.prefs.ThemePref;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FasttagRechargeFragment extends Fragment implements View.OnClickListener {

    RadioButton fasttagRadio;
    Spinner operatorSpinner;
    Button proceedRechargethroughsms;
    EditText amount, phNumber;
    TextInputLayout amountLayout, mobileLayout, operatorlayout;
    SegmentedGroup rg;
    ProgressDialog progressDialog;
    TextView balanceText;
    ServiceProvidersSQL providersSQL;
    /**
     * Provider rows returned by providersSQL; setSpinner hands this same list to the adapter, so a
     * spinner position indexes it, ebLists and opID alike.
     */
    List<ServiceProviderModel> serviceProviderModelList;
    PrefManager prefManager;
    String operatorvalue;
    String mobnum;
    String consumerNameValue;
    /**
     * Filled in the same loop as opID, so index i in both lists refers to the same provider.
     */
    ArrayList<String> ebLists;
    final String TAG = "HomeActivity";
    /**
     * Set as a side effect of validateamtlimit and sent by doRecharge, so the amount check has to
     * pass before a recharge is confirmed.
     */
    String amt;
    List<String> opID;
    /**
     * Written by MyOnItemSelectedListener from opID at the selected position; it is the provider
     * id sent as service_provider.
     */
    String operatorID;
    String Rvalue = "eb";
    NavigationView navigationView;
    TextView balanceTextView;
    /**
     * User name read from PrefManager in init; sent as user_name in both the recharge and the
     * balance requests.
     */
    String shaname;
    private ThemePref themePref;

    public FasttagRechargeFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_fast_recharge, container, false);

        // init must come first, because getEbLists uses the lists, providersSQL and spinner that
        // init creates.
        init(rootView);
        getEbLists();
        return rootView;
    }

    private void init(View v) {
        balanceText = (TextView) requireActivity().findViewById(R.id.rechargeBalanceTextView);
        operatorSpinner = v.findViewById(R.id.operatorInput);
        rg = v.findViewById(R.id.radiobtnutirchrg);
        // Fixed default tint; checkTheme below replaces it with the theme colour when the theme
        // flag is set.
        rg.setTintColor(Color.parseColor("#391856"), Color.parseColor("#FFFFFF"));

        fasttagRadio = v.findViewById(R.id.fasttag);
        proceedRechargethroughsms = v.findViewById(R.id.proceedRechargeBtn);
        proceedRechargethroughsms.setOnClickListener(this);
        amount = v.findViewById(R.id.utility_amount);
        phNumber = v.findViewById(R.id.consumerNumber);
        mobileLayout = v.findViewById(R.id.mobileNumberLayout);
        amountLayout = v.findViewById(R.id.amountRechargeLayout);
        operatorlayout = v.findViewById(R.id.operatorLayout);
        phNumber.addTextChangedListener(new PhoneNumberWatcher(phNumber));
        operatorSpinner.setOnItemSelectedListener(new MyOnItemSelectedListener());
        progressDialog = new ProgressDialog(requireActivity());

        prefManager = new PrefManager(requireActivity());
        // The navigation header balance view is fetched only when grid show is off, and
        // updateBalance checks the same flag before writing to it, so balanceTextView is never
        // touched while it is null.
        if (!prefManager.getGridShow()) {
            navigationView = requireActivity().findViewById(R.id.navigation);
            balanceTextView = navigationView.getHeaderView(0).findViewById(R.id.rechargebalance);
            balanceTextView.setVisibility(View.VISIBLE);
        }
        themePref = new ThemePref(requireActivity().getApplicationContext());
        ebLists = new ArrayList<>();
        opID = new ArrayList<>();
        providersSQL = new ServiceProvidersSQL(requireActivity());
        prefManager = new PrefManager(requireActivity());
        shaname = prefManager.S_USERNAME();
        // Switching segments clears both inputs and their errors; only the R.id.eb segment reloads
        // the provider list.
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                phNumber.setText("");
                amount.setText("");
                amountLayout.setError(null);
                mobileLayout.setError(null);
                switch (checkedId) {
                    case R.id.eb:
                        getEbLists();
                        break;

                }
            }
        });
        checkTheme();
    }

    private void getEbLists() {
        // Both lists are cleared first so that repeated calls from the segment listener do not
        // append duplicates.
        ebLists.clear();
        opID.clear();
        // Loads only providers of type "8" from the local store; an empty result leaves the
        // spinner with no entries.
        serviceProviderModelList = providersSQL.getProvidersByType("8");
        for (ServiceProviderModel spm : serviceProviderModelList) {

            String Name = spm.getName();
            String ID = spm.getID();
            ebLists.add(Name);
            opID.add(ID);
        }
        setSpinner();
    }

    private void setSpinner() {
        int col = dynamicToolbarColor();
        // The cast requires the store to return an ArrayList at runtime; any other List type would
        // throw ClassCastException here.
        SpinnerAdapter spinnerAdapter = new SpinnerAdapter(requireActivity(), R.layout.sp_spinner_layout, R.id.txt, (ArrayList<ServiceProviderModel>) serviceProviderModelList, "utility", col);
        operatorSpinner.setAdapter(spinnerAdapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.proceedRechargeBtn:
                Utility.hideKeyboard(requireActivity());
                // A blank amount is reported on its own. Otherwise validation goes on below, where
                // validateamtlimit also checks the range, so "3" passes this test but fails there.
                if (amount.getText().toString().trim().isEmpty()) {
                    amountLayout.setError(getString(R.string.fill_amount));
                    requestFocus(amount);
                } else {
                    operatorvalue = operatorSpinner.getSelectedItem().toString();
                    // Short-circuit order means only the first failing check shows an error. A bad
                    // number stops before the operator and amount checks, which also leaves amt
                    // unset for that attempt.
                    if (!validateMobile() || !validateoperator() || !validateamtlimit()) {
                        return;
                    }
                    mobnum = phNumber.getText().toString();
                    sendSms();
                }
                break;
        }
    }

    /**
     * Sends no SMS itself. It shows the number and amount for confirmation, and only the Recharge
     * button goes on to doRecharge; Cancel just closes the dialog.
     */
    private void sendSms() {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
        builder.setTitle("Verify This on Customer Side");

        builder.setMessage("Are you sure want to Recharge?\nNumber : " + mobnum + "\nAmount : " + amount.getText().toString());
        builder.setPositiveButton("Recharge", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Passes the field values current at the moment the button is tapped; these were
                // set by the validators and the spinner listener.
                doRecharge(shaname, operatorID, mobnum, amt);
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.show();
    }

    /**
     * Guards against calling show twice when a request is already in progress.
     */
    private void showDialog() {
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    /* Hide progress dialog while fetching data
     * */
    private void hideDialog() {
        // Dismisses only if showing, so the success path may call this more than once without
        // error.
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    private void clearText() {
        phNumber.setText("");
        amount.setText("");
        // If the selection changes, this makes the spinner listener reset operatorID to the first
        // id; doRecharge is unaffected because it already holds its own copies.
        operatorSpinner.setSelection(0);
    }

    /**
     * Same theme lookup as dynamicToolbarColor, but it also paints the segment group, both input
     * underlines, the hint colours and the proceed button with the theme's first colour. Nothing
     * changes unless the flag is exactly "true" and the name matches a case.
     */
    private void checkTheme() {

        String isThemeChanged = themePref.getIsThemeChanged();
        String theme = themePref.getThemeName();

        if ("true".equals(isThemeChanged)) {

            Resources resources = getResources();

            TypedArray ta = null;

            //noinspection SwitchStatementWithoutDefaultBranch
            switch (theme.toLowerCase()) {
                case "light":
                    ta = resources.obtainTypedArray(R.array.light);
                    break;
                case "dark":
                    ta = resources.obtainTypedArray(R.array.dark);
                    break;
                case "red":
                    ta = resources.obtainTypedArray(R.array.red);
                    break;
                case "orange":
                    ta = resources.obtainTypedArray(R.array.orange);
                    break;
                case "blue":
                    ta = resources.obtainTypedArray(R.array.blue);
                    break;
                case "green":
                    ta = resources.obtainTypedArray(R.array.green);
                    break;
                case "lime":
                    ta = resources.obtainTypedArray(R.array.lime);
                    break;
                case "purple":
                    ta = resources.obtainTypedArray(R.array.purple);
                    break;
                case "pink":
                    ta = resources.obtainTypedArray(R.array.pink);
                    break;
                case "brown":
                    ta = resources.obtainTypedArray(R.array.brown);
                    break;
                case "grey":
                    ta = resources.obtainTypedArray(R.array.grey);
                    break;
            }

            if (ta != null) {

                String color = ta.getString(0);

                int col = Color.parseColor(color);
                rg.setTintColor(col);
                ColorStateList colorStateList = ColorStateList.valueOf(Color.parseColor(color));

                ViewCompat.setBackgroundTintList(phNumber, colorStateList);
                ViewCompat.setBackgroundTintList(amount, colorStateList);
                mobileLayout.setDefaultHintTextColor(colorStateList);
                amountLayout.setDefaultHintTextColor(colorStateList);
                proceedRechargethroughsms.setBackgroundColor(col);
                ta.recycle();

                int[][] states = new int[][]{new int[]{-android.R.attr.state_checked}, // unchecked

                        new int[]{android.R.attr.state_checked}  // checked

                };

                int[] colors = new int[]{

                        Color.parseColor("#cccccc"),

                        Color.parseColor(color)

                };

                ColorStateList csl = new ColorStateList(states, colors);

            }

        }

    }

    /**
     * Posts the user credentials to the wallet balance endpoint. On status "success" the message
     * is taken as the balance, so {"status":"success","message":"250"} stores "250" and shows
     * "₹250". Any other status is ignored, and JSON errors are only printed.
     */
    private void updateBalance(final String userName) {

        Log.d("Get", "balance");
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                new URLS().userWalletBalLink, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("Response", response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    Log.d("Status :", status);

                    if (status.equals("success")) {
                        String balance = jsonObject.getString("message");
                        Log.d("Balance :", balance);
                        prefManager.setBalance(balance);
                        // Matches the check in init, so balanceTextView is only written when it
                        // was looked up.
                        if (!prefManager.getGridShow()) {
                            balanceTextView.setText((String.format("Wallet Balance: \u20B9%s", balance)));
                        }
                        balanceText.setText("\u20B9" + balance);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("volleyErr", error.getMessage());
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("user_name", userName);
                params.put("token", AppController.APP_VALUE);
                params.put("version_code", Utility.getVersionCode(requireActivity()));
                params.put("app_token", getResources().getString(R.string.def_token));
                params.put("user_mob", prefManager.S_USERNAME_NEW());
                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(stringRequest, "req_balance");
    }

    /**
     * Returns the first colour of the chosen theme array, or the fixed default colour when the
     * flag is not "true" or the theme name matches no case; setSpinner passes the result to the
     * adapter.
     */
    private int dynamicToolbarColor() {

        String isThemeChanged = themePref.getIsThemeChanged();
        String theme = themePref.getThemeName();
        if ("true".equals(isThemeChanged)) {
            Resources resources = getResources();

            TypedArray ta = null;

            //noinspection SwitchStatementWithoutDefaultBranch
            switch (theme.toLowerCase()) {
                case "light":
                    ta = resources.obtainTypedArray(R.array.light);
                    break;
                case "dark":
                    ta = resources.obtainTypedArray(R.array.dark);
                    break;
                case "red":
                    ta = resources.obtainTypedArray(R.array.red);
                    break;
                case "orange":
                    ta = resources.obtainTypedArray(R.array.orange);
                    break;
                case "blue":
                    ta = resources.obtainTypedArray(R.array.blue);
                    break;
                case "green":
                    ta = resources.obtainTypedArray(R.array.green);
                    break;
                case "lime":
                    ta = resources.obtainTypedArray(R.array.lime);
                    break;
                case "purple":
                    ta = resources.obtainTypedArray(R.array.purple);
                    break;
                case "pink":
                    ta = resources.obtainTypedArray(R.array.pink);
                    break;
                case "brown":
                    ta = resources.obtainTypedArray(R.array.brown);
                    break;
                case "grey":
                    ta = resources.obtainTypedArray(R.array.grey);
                    break;
            }
            if (ta != null) {

                String color = ta.getString(0);
                // The value is already copied into color, so the array can be released before
                // parsing and returning.
                ta.recycle();
                return Color.parseColor(color);
            } else {
                return Color.parseColor("#391856");
            }

        }
        return Color.parseColor("#391856");
    }

    /**
     * The parameters shadow the fields of the same names, and getParams reads these captured
     * values. Clearing the form and any spinner reset that follows therefore do not change what is
     * sent.
     */
    private void doRecharge(String shaname, String operatorID, String mobnum, String amt) {
        progressDialog.setMessage("Processing your Recharge to" + mobnum);
        progressDialog.setCancelable(false);
        showDialog();
        // Clears the inputs as soon as the request starts, before any reply arrives, so they are
        // empty whatever the outcome.
        clearText();
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                new URLS().rechargeLink, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, "onResponse: Recharge" + response);

                hideDialog();
                // A reply that comes after the screen was left has no screen to show it on.
                if (getActivity() == null) return;
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    // On success the balance is refreshed, and the server message is shown both as
                    // an indefinite snackbar and in a dialog. Html.fromHtml turns the message's
                    // markup into plain text first.
                    if (status.equals("success")) {
                        hideDialog();
                        updateBalance(shaname);

                        Spanned spannedPretty = Html.fromHtml(jsonObject.getString("message"));

                        final String prettyHtml = spannedPretty.toString();

                        Snackbar snackbar = Snackbar
                                .make(requireActivity().findViewById(android.R.id.content), prettyHtml, Snackbar.LENGTH_INDEFINITE)
                                .setAction("Okay", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                    }
                                });

                        snackbar.show();
                        AlertDialog.Builder alert = new AlertDialog.Builder(requireActivity());
                        alert.setMessage(prettyHtml);
                        alert.setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });

                        AlertDialog ad = alert.create();
                        ad.show();

                    } else {
                        // Any status other than "success" shows the server message in a dialog and
                        // leaves the balance alone.
                        hideDialog();

                        Spanned spannedPretty = Html.fromHtml(jsonObject.getString("message"));
                        final String prettyHtml = spannedPretty.toString();
                        AlertDialog.Builder alert = new AlertDialog.Builder(requireActivity());
                        alert.setMessage(prettyHtml);
                        alert.setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                        AlertDialog ad = alert.create();
                        ad.show();
                    }
                } catch (JSONException e) {
                    // A reply that cannot be parsed leaves the outcome unknown, so the user is
                    // pointed to the history rather than told it failed.
                    e.printStackTrace();
                    AlertDialog.Builder alert = new AlertDialog.Builder(requireActivity());
                    alert.setMessage("Unable to read the recharge status. Please check your recharge history before trying again.");
                    alert.setPositiveButton("Okay", null);
                    alert.show();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideDialog();
                VolleyLog.d("Recharge Err", String.valueOf(error));
                if (getActivity() == null) return;
                // A timeout does not show whether the recharge went through, so the user is sent
                // to the report instead of recharging again.
                Utility.doAlert(requireActivity(), "Recharge", "Your Recharge has been Submitted Successfully.Check Report.");
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("user_name", shaname);
                params.put("service_provider", operatorID);
                params.put("amount", amt);
                params.put("recharge_number", mobnum);
                params.put("request_type", "fast_tag");
                params.put("token", AppController.APP_VALUE);
                params.put("version_code", Utility.getVersionCode(requireActivity()));
                params.put("app_token", getResources().getString(R.string.def_token));
                params.put("user_mob", prefManager.S_USERNAME_NEW());
                return params;
            }
        };
        // A 20-second timeout with zero retries means Volley never sends the same recharge a
        // second time on its own.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(stringRequest, "req_recharge");
    }

    /**
     * Accepts whole numbers from 5 to 10000 inclusive. "10000" passes and "10001" fails, while
     * "abc", "" and "5.5" all become 0 and fail. It stores the raw text in amt for doRecharge.
     */
    public boolean validateamtlimit() {

        amt = amount.getText().toString();
        int amtlmt;
        try {
            amtlmt = Integer.parseInt(amt);
        } catch (NumberFormatException e) {
            // Text that is not a whole int falls outside the accepted range below.
            amtlmt = 0;
        }
        if (amtlmt <= 10000 && amtlmt >= 5) {
            amountLayout.setError(null);
            return true;
        }
        amountLayout.setError(getString(R.string.prepaidamnt));
        requestFocus(amount);
        return false;
    }

    /**
     * Requires text that is not blank and is at least 4 characters long. The length counts spaces,
     * so "  12" passes because its trimmed form is not empty and its raw length is 4.
     */
    public boolean validateMobile() {

        mobnum = phNumber.getText().toString();

        if (phNumber.getText().toString().trim().isEmpty()) {
            mobileLayout.setError(getString(R.string.emptyvehiclenumber));
            requestFocus(phNumber);
            return false;
        } else if (phNumber.length() < 4) {
            mobileLayout.setError(getString(R.string.comonvehicledigit));
            requestFocus(phNumber);
            return false;
        } else {
            mobileLayout.setError(null);
        }


        return true;
    }

    public boolean validateoperator() {

        // Position 0 is always rejected, so the first provider in the list can never be chosen for
        // a recharge.
        if (operatorSpinner.getSelectedItemPosition() == 0) {
            Toast.makeText(requireActivity(), "Select Operator", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    private void requestFocus(View view) {
        // The soft keyboard is forced visible only when the view actually took focus.
        if (view.requestFocus()) {
            requireActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    private class MyOnItemSelectedListener implements AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // The spinner position indexes opID directly, which depends on opID and the adapter's
            // list having the same order, as getEbLists ensures.
            operatorvalue = opID.get(position);
            operatorID = opID.get(position);

        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }

    }

    private class PhoneNumberWatcher implements TextWatcher {

        private View view;

        public PhoneNumberWatcher(View view) {
            this.view = view;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            // Clears the error only when the text becomes exactly 4 characters, which is the
            // minimum length validateMobile accepts.
            if (phNumber.getText().toString().length() == 4)
                mobileLayout.setError(null);
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }


}
