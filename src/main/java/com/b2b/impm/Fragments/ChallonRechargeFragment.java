/*
 * Pays a challan: the user picks a provider, enters a number, amount and consumer name, confirms,
 * and the fragment posts the payment and then refreshes the wallet balance. init wires the views
 * and listeners and must run before getEbLists, because it creates the lists that getEbLists
 * fills. A button click runs the validators in a fixed order; each validator also stores the field
 * value (mobnum, amt, consumerNameValue) that sendSms and doRecharge later send. Theme colors come
 * from ThemePref and are read either by checkTheme, which tints the views, or by
 * dynamicToolbarColor, which returns a color for the spinner adapter.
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

public class ChallonRechargeFragment extends Fragment implements View.OnClickListener {
    final String TAG="HomeActivity";
    TextInputLayout mobileLayout,amountLayout,operatorlayout,consumerNameLayout;
    RadioButton ebRadio;
    SegmentedGroup rg;
    Button proceedRechargethroughsms;
    TextView balanceText, balanceTextView;
    EditText consumer_name, amount, phNumber;
    Spinner operatorSpinner;
    NavigationView navigationView;
    /**
     * mobnum, operatorID, amt and consumerNameValue are set during validation and spinner
     * selection, and doRecharge reads them later, so they hold the values from the last accepted
     * click.
     */
    String shaname, mobnum, operatorID;
    /**
     * ebLists holds provider names and opID holds the matching IDs at the same index, so a spinner
     * position can be turned back into an ID.
     */
    ArrayList<String> ebLists;
    String operatorvalue, amt;
    String Rvalue = "eb";
    List<String> opID;
    PrefManager prefManager;
    String consumerNameValue;
    ProgressDialog progressDialog;
    private ThemePref themePref;
    ServiceProvidersSQL providersSQL;

    List<ServiceProviderModel> serviceProviderModelList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_challon_recharge, container, false);
        // init must come first: it creates ebLists, opID and providersSQL, which getEbLists uses
        // straight away.
        init(rootView);
        getEbLists();
        return rootView;
    }

    private void init(View viewById) {

        // balanceText belongs to the host activity's layout, not to this fragment's view, so it is
        // looked up through requireActivity().
        balanceText = requireActivity().findViewById(R.id.rechargeBalanceTextView);
        consumer_name = (EditText) viewById.findViewById(R.id.consumerName);
        operatorSpinner = (Spinner) viewById.findViewById(R.id.operatorInput);
        rg = (SegmentedGroup) viewById.findViewById(R.id.radiobtnutirchrg);
        // This default tint stays in place unless checkTheme finds a changed theme and sets a new
        // one.
        rg.setTintColor(Color.parseColor("#391856"), Color.parseColor("#FFFFFF"));
        ebRadio = (RadioButton) viewById.findViewById(R.id.prepaid);
        ebRadio = (RadioButton) viewById.findViewById(R.id.eb);

        proceedRechargethroughsms = (Button) viewById.findViewById(R.id.proceedRechargeBtn);
        proceedRechargethroughsms.setOnClickListener(this);
        amount = (EditText) viewById.findViewById(R.id.utility_amount);
        phNumber = (EditText) viewById.findViewById(R.id.consumerNumber);
        mobileLayout = (TextInputLayout) viewById.findViewById(R.id.mobileNumberLayout);
        amountLayout = (TextInputLayout) viewById.findViewById(R.id.amountRechargeLayout);
        operatorlayout = (TextInputLayout) viewById.findViewById(R.id.operatorLayout);
        consumerNameLayout = (TextInputLayout) viewById.findViewById(R.id.consumerNameLayout);
        phNumber.addTextChangedListener(new PhoneNumberWatcher(phNumber));
        operatorSpinner.setOnItemSelectedListener(new MyOnItemSelectedListener());
        // The progress dialog is created once here, and showDialog and hideDialog reuse it for
        // every payment.
        progressDialog = new ProgressDialog(requireActivity());
        prefManager=new PrefManager(requireActivity());
        // The navigation header balance view is only looked up when the grid is not shown;
        // updateBalance checks the same flag before writing to it, so it never touches the field
        // while it is null.
        if (!prefManager.getGridShow()){
            navigationView=requireActivity().findViewById(R.id.navigation);
            View header= navigationView.getHeaderView(0);
            balanceTextView=(TextView)header.findViewById(R.id.rechargebalance);
            balanceTextView.setVisibility(View.VISIBLE);
        }

        themePref = new ThemePref(requireActivity().getApplicationContext());
        ebLists = new ArrayList<>();
        opID = new ArrayList<>();
        providersSQL = new ServiceProvidersSQL(requireActivity());
        prefManager =new PrefManager(requireActivity());
        shaname=prefManager.S_USERNAME();
        // Switching segments clears all three inputs and their errors, so values typed for one
        // segment are not sent for another; the provider list is reloaded only when the eb segment
        // is checked.
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                phNumber.setText("");
                amount.setText("");
                consumer_name.setText("");

                amountLayout.setError(null);
                mobileLayout.setError(null);
                consumerNameLayout.setError(null);

                if (checkedId == R.id.eb) {
                    getEbLists();
                }
            }
        });
        checkTheme();
    }
    /**
     * Rebuilds the provider names and IDs from the local provider table. Both lists are cleared
     * first, so repeated calls (from onCreateView and from the segment listener) do not add
     * duplicates.
     */
    private void getEbLists() {

        ebLists.clear();
        opID.clear();

        // The list is stored in a field because setSpinner builds its adapter from this same list,
        // which keeps adapter positions in step with opID.
        serviceProviderModelList = providersSQL.getProvidersByType("9");

        for (ServiceProviderModel providersModel:serviceProviderModelList) {

            String opName = providersModel.getName();
            // This local opID hides the opID list field, which is why the add below goes through
            // this.opID.
            String opID = providersModel.getID();

            ebLists.add(opName);
            this.opID.add(opID);
        }

        setSpinner();
    }
    /**
     * Builds a new adapter for the provider list and sets it on the spinner, using the theme color
     * for the "utility" style.
     */
    private void setSpinner() {

        int color = dynamicToolbarColor();

        // The cast only succeeds if getProvidersByType returns an ArrayList.
        SpinnerAdapter adapter = new SpinnerAdapter(requireActivity(),R.layout.sp_spinner_layout, R.id.txt, (ArrayList<ServiceProviderModel>) serviceProviderModelList,"utility",color);

        operatorSpinner.setAdapter(adapter);
    }
    /**
     * Copies the ID at the selected position into operatorID, which doRecharge sends as
     * service_provider. Example: selecting position 2 sends opID.get(2).
     */
    private class MyOnItemSelectedListener implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position,
                                   long id) {
            operatorvalue=opID.get(position);
            operatorID=opID.get(position);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }

    }

    /**
     * Only the proceed button is handled. An empty amount stops the flow at once; otherwise the
     * four validators run.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.proceedRechargeBtn:
                Utility.hideKeyboard(requireActivity());
                if (amount.getText().toString().trim().isEmpty()) {
                    amountLayout.setError(getString(
                            R.string.fill_amount));
                    requestFocus(amount);
                } else {
                    operatorvalue = operatorSpinner.getSelectedItem().toString();
                    // && stops at the first check that fails, so only that field shows an error.
                    // The order matters: validateamtlimit sets amt and validateName sets
                    // consumerNameValue, and doRecharge reads both.
                    if (validateMobile()&&validateoperator()&&validateamtlimit()&&validateName()) {
                        mobnum = phNumber.getText().toString();
                        sendSms();

                    }
                }
                break;
        }

    }
    /**
     * Shows a confirmation dialog with the number and amount; the payment request is only sent
     * when the user taps Recharge.
     */
    private void sendSms() {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(requireActivity());
        alertBuilder.setTitle("Verify This on Customer Side");
        alertBuilder.setMessage("Are you sure want to Recharge?" + "\nNumber : " + mobnum + "\nAmount : " + amount.getText().toString());
        alertBuilder.setPositiveButton("Recharge", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                // The values passed are the ones the validators stored for this click.
                doRecharge(shaname,operatorID,mobnum,amt);

            }
        });
        // Cancel does nothing beyond closing the dialog, so no request is sent.
        alertBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        alertBuilder.show();
    }
    /**
     * The isShowing checks make both methods safe to call more than once; doRecharge's response
     * handler calls hideDialog several times.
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
     * Resets the inputs and moves the spinner back to position 0. validateoperator rejects that
     * position, so a new payment needs a fresh provider choice.
     */
    private void clearText() {

        phNumber.setText("");
        amount.setText("");
        operatorSpinner.setSelection(0);
        consumer_name.setText("");

    }
    /**
     * Clears the number error once the text is exactly 4 characters long, the minimum that
     * validateMobile accepts.
     */
    private class PhoneNumberWatcher implements TextWatcher {
        private View view;

        public PhoneNumberWatcher(View view) {
            this.view = view;
        }

        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            if (phNumber.getText().toString().length()==4) {
                mobileLayout.setError(null);
            }
        }

        public void afterTextChanged(Editable editable) {


        }
    }
    /**
     * Applies the stored theme color to the segment group, the three input fields, their hint
     * labels and the proceed button. Nothing changes unless the theme-changed flag is the string
     * "true".
     */
    private void checkTheme() {

        String isChanged = themePref.getIsThemeChanged();
        String value = themePref.getThemeName();

        if ("true".equals(isChanged)) {

            Resources resources = getResources();
            int color;
            TypedArray colorArray = null;
            // The theme name is lowercased before matching, so "Blue" and "BLUE" pick the blue
            // array; an unmatched name leaves colorArray null and nothing is tinted.
            switch (value.toLowerCase()) {
                case "light":
                    colorArray = resources.obtainTypedArray(R.array.light);
                    break;
                case "dark":
                    colorArray = resources.obtainTypedArray(R.array.dark);
                    break;
                case "blue":
                    colorArray = resources.obtainTypedArray(R.array.blue);
                    break;
                case "red":
                    colorArray = resources.obtainTypedArray(R.array.red);
                    break;
                case "green":
                    colorArray = resources.obtainTypedArray(R.array.green);
                    break;
                case "grey":
                    colorArray = resources.obtainTypedArray(R.array.grey);
                    break;
                case "purple":
                    colorArray = resources.obtainTypedArray(R.array.purple);
                    break;
                case "brown":
                    colorArray = resources.obtainTypedArray(R.array.brown);
                    break;
                case "lime":
                    colorArray = resources.obtainTypedArray(R.array.lime);
                    break;
                case "orange":
                    colorArray = resources.obtainTypedArray(R.array.orange);
                    break;
                case "pink":
                    colorArray = resources.obtainTypedArray(R.array.pink);
                    break;

            }

            // Only the first entry of the chosen array is used, as a color string passed to
            // Color.parseColor.
            if (colorArray != null) {
                String colorCode = colorArray.getString(0);
                color = Color.parseColor(colorCode);
                rg.setTintColor(color);
                ColorStateList colorStateList = ColorStateList.valueOf(Color.parseColor(colorCode));

                ViewCompat.setBackgroundTintList(phNumber, colorStateList);
                ViewCompat.setBackgroundTintList(amount, colorStateList);
                ViewCompat.setBackgroundTintList(consumer_name, colorStateList);


                mobileLayout.setDefaultHintTextColor(colorStateList);
                amountLayout.setDefaultHintTextColor(colorStateList);
                consumerNameLayout.setDefaultHintTextColor(colorStateList);


                proceedRechargethroughsms.setBackgroundColor(color);

                // The TypedArray is recycled after colorCode has been read from it; later lines
                // use only the copied string.
                colorArray.recycle();

                final int[][] states = new int[][]{
                        new int[]{-android.R.attr.state_checked},
                        new int[]{android.R.attr.state_checked},
                };
                final int[] colors = new int[]{
                        Color.parseColor("#cccccc"),
                        Color.parseColor(colorCode)

                };
                ColorStateList colorStates = new ColorStateList(states, colors);

            }
        }
    }
    /**
     * Posts a balance request for the given user. On a "success" status the message field is taken
     * as the new balance, saved in PrefManager and shown in the activity's balance text, and also
     * in the navigation header when the grid is not shown.
     */
    private void updateBalance(final String SHANAME) {
        Log.d("Get","balance");

        StringRequest strReq = new StringRequest(Request.Method.POST,
                new URLS().userWalletBalLink, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d("Response",response);
                String status = null, balance = null;

                try {
                    JSONObject res = new JSONObject(response);
                    status = res.getString("status");

                    Log.d("Status :",status);
                    // Any status other than "success" is ignored, so the shown balance stays as it
                    // was.
                    if (status.equals("success")) {
                        balance = res.getString("message");
                        Log.d("Balance :",balance);

                        prefManager.setBalance(balance);

                        if (!prefManager.getGridShow()){
                            balanceTextView.setText("Wallet Balance: ₹" + balance);
                        }

                        balanceText.setText("₹" + balance);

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

            // Volley calls getParams when it builds the POST body, after this method has already
            // returned.
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<String, String>();
                params.put("user_name", SHANAME);
                params.put("token", AppController.APP_VALUE);
                params.put("version_code", Utility.getVersionCode(requireActivity()));
                params.put("app_token", getResources().getString(R.string.def_token));
                params.put("user_mob",prefManager.S_USERNAME_NEW());

                return params;
            }

        };
        AppController.getInstance().addToRequestQueue(strReq, "req_balance");
    }
    /**
     * Returns a fixed default color unless the theme-changed flag is "true" and the theme name
     * matches one of the eleven arrays, in which case it returns the first color of that array. An
     * unknown name keeps the default.
     */
    private int dynamicToolbarColor() {

        int color = Color.parseColor("#391856");

        String isChanged = themePref.getIsThemeChanged();
        String value = themePref.getThemeName();

        if ("true".equals(isChanged)) {

            Resources resources = getResources();
            TypedArray colorArray = null;
            switch (value.toLowerCase()) {
                case "light":
                    colorArray = resources.obtainTypedArray(R.array.light);
                    break;
                case "dark":
                    colorArray = resources.obtainTypedArray(R.array.dark);
                    break;
                case "blue":
                    colorArray = resources.obtainTypedArray(R.array.blue);
                    break;
                case "red":
                    colorArray = resources.obtainTypedArray(R.array.red);
                    break;
                case "green":
                    colorArray = resources.obtainTypedArray(R.array.green);
                    break;
                case "grey":
                    colorArray = resources.obtainTypedArray(R.array.grey);
                    break;
                case "purple":
                    colorArray = resources.obtainTypedArray(R.array.purple);
                    break;
                case "brown":
                    colorArray = resources.obtainTypedArray(R.array.brown);
                    break;
                case "lime":
                    colorArray = resources.obtainTypedArray(R.array.lime);
                    break;
                case "orange":
                    colorArray = resources.obtainTypedArray(R.array.orange);
                    break;
                case "pink":
                    colorArray = resources.obtainTypedArray(R.array.pink);
                    break;

            }

            if (colorArray != null) {
                String colorCode = colorArray.getString(0);
                // Recycling here is fine because colorCode was already copied out as a String.
                colorArray.recycle();
                color = Color.parseColor(colorCode);

            }

        }

        return color;
    }
    /**
     * Sends the challan payment with the values passed in, shows a non-cancellable progress
     * dialog, and reports the server's message in dialogs.
     */
    private void doRecharge(final String shaname, final String operatorID, final String mobnum, final String amt) {

        progressDialog.setMessage("Processing your Recharge to"+mobnum);
        progressDialog.setCancelable(false);
        showDialog();
        // The inputs are cleared before the request is sent. The request still gets the right
        // values because they arrive as parameters, and consumerNameValue is not re-read from the
        // cleared field.
        clearText();
        StringRequest strReq = new StringRequest(Request.Method.POST,
                new URLS().rechargeLink, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "onResponse: Recharge"+response);
                // status starts as "error", so if parsing fails before it is assigned, no success
                // path runs.
                String status = "error", message = "";
                hideDialog();
                // A reply that comes after the screen was left has no screen to show it on.
                if (getActivity() == null) return;
                try {
                    JSONObject res = new JSONObject(response);
                    status = res.getString("status");

                    // On success the balance is refreshed, and the server message (HTML turned
                    // into plain text) is shown both in an indefinite Snackbar and in an alert
                    // dialog.
                    if (status.equals("success")) {
                        hideDialog();

                        // update balance
                        updateBalance(shaname);
                        message = Html.fromHtml(res.getString("message")).toString();

                        Snackbar snackbar = Snackbar.make(requireActivity().findViewById(android.R.id.content), message, Snackbar.LENGTH_INDEFINITE)
                                .setAction("Okay", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                    }
                                });
                        snackbar.show();

                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(requireActivity());
                        alertDialogBuilder.setMessage(message);
                        alertDialogBuilder.setPositiveButton("Okay",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface arg0, int arg1) {


                                    }
                                });


                        AlertDialog alertDialog = alertDialogBuilder.create();
                        alertDialog.show();


                    } else {
                        // Any other status shows the server's message in an alert and does not
                        // refresh the balance.
                        hideDialog();
                        message = Html.fromHtml(res.getString("message")).toString();
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(requireActivity());
                        alertDialogBuilder.setMessage(message);
                        alertDialogBuilder.setPositiveButton("Okay",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface arg0, int arg1) {


                                    }
                                });


                        AlertDialog alertDialog = alertDialogBuilder.create();
                        alertDialog.show();

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                hideDialog();
                VolleyLog.d("Recharge Err", String.valueOf(error));
                if (getActivity() == null) return;
                // A timeout does not show whether the payment went through, so the user is sent
                // to the report instead of paying again.
                Utility.doAlert(requireActivity(), "Recharge", "Bill payment has been Submitted Successfully.Check Report.");
            }
        }) {

            // The request_type is always "challon" here, which sets this payment apart from other
            // payments posted to the same link.
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<String, String>();
                params.put("user_name", shaname);
                params.put("service_provider", operatorID);
                params.put("amount", amt);
                params.put("recharge_number", mobnum);
                params.put("eb_name",consumerNameValue);
                params.put("request_type", "challon");
                params.put("token", AppController.APP_VALUE);
                params.put("version_code", Utility.getVersionCode(requireActivity()));
                params.put("app_token", getResources().getString(R.string.def_token));
                params.put("user_mob",prefManager.S_USERNAME_NEW());
                return params;
            }

        };
        // The timeout is 20000 ms with zero retries, so Volley sends the POST once and does not
        // resend it after a slow reply.
        strReq.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(strReq, "req_recharge");
    }
    /**
     * Reads the amount into amt and accepts 5 to 10000 inclusive. Example: 4 and 10001 are
     * rejected, 5 and 10000 are accepted.
     */
    public boolean validateamtlimit() {
        amt = amount.getText().toString();
        final int Validamt = Integer.parseInt(amt);

        if (Validamt > 10000 || Validamt < 5) {
            amountLayout.setError(getString(
                    R.string.prepaidamnt));
            requestFocus(amount);
            return false;

        } else {
            amountLayout.setError(null);
            return true;
        }

    }

    /**
     * Stores the name in consumerNameValue even when it fails, and rejects only an empty string; a
     * name of spaces passes.
     */
    public boolean validateName() {
        consumerNameValue = consumer_name.getText().toString();
        if (consumerNameValue.isEmpty()) {
            consumerNameLayout.setError(getResources().getString(R.string.err_challonname));
            return false;
        } else return true;
    }
    /**
     * The empty check trims the text but the length check does not, so "   12" counts as 5
     * characters and passes.
     */
    public boolean validateMobile() {
        mobnum = phNumber.getText().toString();
        if (phNumber.getText().toString().trim().isEmpty()) {
            mobileLayout.setError(getString(
                    R.string.emptycomonnumber));
            requestFocus(phNumber);
            return false;
        } else if (phNumber.length() < 4) {
            mobileLayout.setError(getString(
                    R.string.comonnumberdigit));
            requestFocus(phNumber);
            return false;
        } else {
            mobileLayout.setError(null);
            return true;
        }

    }
    public boolean validateoperator() {

        // Position 0 is treated as no choice, so the provider at the first adapter position cannot
        // be submitted.
        if (operatorSpinner.getSelectedItemPosition() == 0) {
            Toast.makeText(requireActivity(), "Select Operator", Toast.LENGTH_SHORT).show();
            return false;
        } else {
            return true;
        }
    }
    /**
     * The keyboard is forced visible only when the view accepts focus, and the mode stays set on
     * the activity window afterwards.
     */
    private void requestFocus(View view) {
        if (view.requestFocus()) {
            requireActivity().getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

}
