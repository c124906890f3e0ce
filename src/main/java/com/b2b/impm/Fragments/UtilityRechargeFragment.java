/*
 * A fragment that pays utility bills from the user's wallet. A segmented group picks one of four
 * provider categories, and each category fills a spinner from the local provider table. The click
 * handler checks the consumer number, operator, amount and consumer name, then shows a
 * confirmation dialog. On confirmation, doRecharge posts the request with Volley and, on success,
 * calls updateBalance to refresh the wallet figure. The validators and the spinner listener store
 * their results in fields (mobnum, amt, consumerNameValue, operatorID), so they must run before
 * doRecharge reads them. Theme colours from ThemePref restyle the inputs, and a red default is
 * used when no theme applies.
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
import com.android.volley.RetryPolicy;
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

public class UtilityRechargeFragment extends Fragment implements View.OnClickListener {

    private ThemePref themePref;
    NavigationView navigationView;
    SegmentedGroup rg;
    RadioButton ebRadio, gasRadio, landlineRadio, otherRadio;
    String Rvalue = "eb";
    EditText phNumber,amount,consumer_name;
    /**
     * The validators fill these with the raw field text, and doRecharge later posts them. amt and
     * consumerNameValue are only set if every earlier check in the onClick chain passed.
     */
    String mobnum,amt,consumerNameValue;
    ArrayList<String> ebLists,gasLists,landlineLists,otherLists;
    Button proceedRechargethroughsms;
    Spinner operatorSpinner;
    /**
     * The username read from PrefManager in init; both the recharge and balance requests send it
     * as user_name.
     */
    String shaname;
    ProgressDialog progressDialog;
    PrefManager prefManager;
    TextInputLayout mobileLayout,amountLayout,operatorlayout,consumerNameLayout;
    ServiceProvidersSQL providersSQL;
    /**
     * The spinner listener sets both fields to the provider ID at the selected position. onClick
     * later overwrites operatorvalue with the selected item's string form, so only operatorID
     * carries the ID that gets posted.
     */
    String operatorvalue,operatorID;
    /**
     * The provider rows most recently loaded for the current category. The same list object is
     * handed to the spinner adapter, so spinner positions index into it.
     */
    List<ServiceProviderModel> serviceProviderModelList;
    /**
     * Provider IDs in the same order as serviceProviderModelList. Position n in the spinner maps
     * to opID.get(n), which is why every category loader clears and refills it together with the
     * model list.
     */
    List<String> opID;

    final String TAG="HomeActivity";

    TextView balanceText,balanceTextView;

    public UtilityRechargeFragment() {
        // Required empty public constructor
    }

    /**
     * The view is built and wired up first, then the type "5" provider list is loaded. The spinner
     * therefore has entries before the user touches the segmented group.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_utility_recharge, container, false);
        init(view);
        getEbLists();
        return view;
    }

    /**
     * Looks up every view and attaches the listeners and helpers. balanceText comes from the host
     * activity's layout, not from this fragment's view, so the host must contain that ID.
     * checkTheme runs last so that a saved theme overrides the fixed tint set on the segmented
     * group here.
     */
    private void init(View view) {
        balanceText=requireActivity().findViewById(R.id.rechargeBalanceTextView);
        consumer_name=view.findViewById(R.id.consumerName);
        operatorSpinner=view.findViewById(R.id.operatorInput);

        rg = view.findViewById(R.id.radiobtnutirchrg);
        rg.setTintColor(Color.parseColor("#A62828"),Color.parseColor("#FFFFFF"));

        ebRadio=view.findViewById(R.id.prepaid);
        ebRadio=view.findViewById(R.id.eb);
        gasRadio=view.findViewById(R.id.gas);
        landlineRadio=view.findViewById(R.id.landline);
        otherRadio=view.findViewById(R.id.other);
        proceedRechargethroughsms=view.findViewById(R.id.proceedRechargeBtn);
        proceedRechargethroughsms.setOnClickListener(this);

        amount=view.findViewById(R.id.utility_amount);
        phNumber=view.findViewById(R.id.consumerNumber);

        mobileLayout=view.findViewById(R.id.mobileNumberLayout);
        amountLayout=view.findViewById(R.id.amountRechargeLayout);
        operatorlayout=view.findViewById(R.id.operatorLayout);
        consumerNameLayout=view.findViewById(R.id.consumerNameLayout);

        phNumber.addTextChangedListener(new PhoneNumberWatcher(phNumber));

        operatorSpinner.setOnItemSelectedListener(new MyOnItemSelectedListener());

        progressDialog = new ProgressDialog(requireActivity());

        prefManager =new PrefManager(requireActivity());
        // The navigation header's balance text is only looked up when the grid is not shown.
        // balanceTextView stays null otherwise, and updateBalance repeats the same getGridShow
        // check before writing to it.
        if(!prefManager.getGridShow()){
            navigationView = requireActivity().findViewById(R.id.navigation);
            View header = navigationView.getHeaderView(0);
            balanceTextView = header.findViewById(R.id.rechargebalance);
            balanceTextView.setVisibility(View.VISIBLE);
        }

        themePref = new ThemePref(requireActivity().getApplicationContext());
        ebLists = new ArrayList<>();
        gasLists = new ArrayList<>();
        landlineLists = new ArrayList<>();
        otherLists = new ArrayList<>();
        opID = new ArrayList<>();
        providersSQL = new ServiceProvidersSQL(requireActivity());
        prefManager =new PrefManager(requireActivity());
        shaname = prefManager.S_USERNAME();

        // Changing category clears all three inputs and their errors, so values typed for one
        // category are not submitted under another. It then reloads the spinner with the matching
        // provider type. A checked ID outside the four cases leaves the spinner unchanged.
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                phNumber.setText("");
                amount.setText("");
                consumer_name.setText("");
                amountLayout.setError(null);
                mobileLayout.setError(null);
                consumerNameLayout.setError(null);
                switch (i){
                    case R.id.eb :
                        getEbLists();
                        break;
                    case R.id.gas :
                        getGasLists();
                        break;
                    case R.id.landline :
                        getLandlineLists();
                        break;
                    case R.id.other :
                        getOtherLists();
                        break;
                }
            }
        });
        checkTheme();
    }

    /**
     * Loads the providers with type code "5" and fills the name list and opID in the same loop
     * order. An empty result leaves the spinner with no rows, which validateoperator rejects.
     */
    private void getEbLists() {
        ebLists.clear();
        opID.clear();
        serviceProviderModelList=providersSQL.getProvidersByType("5");
        for(ServiceProviderModel serviceProviderModel : serviceProviderModelList){
            String name=serviceProviderModel.getName();
            String id=serviceProviderModel.getID();
            ebLists.add(name);
            opID.add(id);
        }
        setSpinner();
    }

    /**
     * Same loading pattern as getEbLists, with type code "6". opID is rebuilt so its indices match
     * the new spinner contents.
     */
    private void getGasLists() {
        gasLists.clear();
        opID.clear();
        serviceProviderModelList=providersSQL.getProvidersByType("6");
        for(ServiceProviderModel serviceProviderModel : serviceProviderModelList){
            String name=serviceProviderModel.getName();
            String id=serviceProviderModel.getID();
            gasLists.add(name);
            opID.add(id);
        }
        setSpinner();
    }

    /**
     * Same loading pattern with type code "4". Clearing opID first keeps IDs from an earlier
     * category from shifting the position-to-ID mapping.
     */
    private void getLandlineLists() {
        landlineLists.clear();
        opID.clear();
        serviceProviderModelList=providersSQL.getProvidersByType("4");
        for(ServiceProviderModel serviceProviderModel : serviceProviderModelList){
            String name=serviceProviderModel.getName();
            String id=serviceProviderModel.getID();
            landlineLists.add(name);
            opID.add(id);
        }
        setSpinner();
    }

    /**
     * Same loading pattern with type code "7". setSpinner is called last so the adapter sees the
     * freshly loaded serviceProviderModelList.
     */
    private void getOtherLists() {
        otherLists.clear();
        opID.clear();
        serviceProviderModelList=providersSQL.getProvidersByType("7");
        for(ServiceProviderModel serviceProviderModel : serviceProviderModelList){
            String name=serviceProviderModel.getName();
            String id=serviceProviderModel.getID();
            otherLists.add(name);
            opID.add(id);
        }
        setSpinner();
    }

    /**
     * A new adapter is built on every category change, using the current model list and the theme
     * colour from dynamicToolbarColor. Replacing the adapter resets the spinner's selection.
     */
    private void setSpinner() {
        int i = dynamicToolbarColor();
        SpinnerAdapter customAdapter=new SpinnerAdapter(requireActivity(),R.layout.sp_spinner_layout,R.id.txt, (ArrayList) serviceProviderModelList,"utility",i);
        operatorSpinner.setAdapter(customAdapter);
    }

    /**
     * Validation only starts when the amount is non-empty. Otherwise, parsing in validateamtlimit
     * would have no digits to read. The checks then run with && short-circuiting, so only the
     * first failing field shows its error; for example, an empty consumer number stops the chain
     * before the amount range is tested.
     */
    @Override
    public void onClick(View view) {
        int id=view.getId();
        if(id==R.id.proceedRechargeBtn){
            Utility.hideKeyboard(requireActivity());

            if (amount.getText().toString().trim().isEmpty()) {
                amountLayout.setError(getString(R.string.fill_amount));
                requestFocus(amount);
            }
            else {
                operatorvalue=String.valueOf(operatorSpinner.getSelectedItem());
                if (validateMobile() && validateoperator() && validateamtlimit() && validateName()) {
                    mobnum = phNumber.getText().toString();
                    sendSms();
                }
            }
        }
    }

    /**
     * Shows a confirmation dialog rather than sending anything itself. Only the "Recharge" button
     * calls doRecharge, passing the values stored by the validators and the spinner listener.
     * "Cancel" simply closes the dialog.
     */
    private void sendSms() {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
        builder.setTitle("Verify This on Customer Side");
        builder.setMessage("Are you sure want to Recharge?" + "\nNumber : " + mobnum + "\nAmount : "
                + amount.getText().toString());
        builder.setPositiveButton("Recharge", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                doRecharge(shaname,operatorID,mobnum,amt);
            }
        });
        builder.setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }

    /**
     * Both dialog helpers check isShowing first, so calling them twice, as the recharge response
     * path does, is harmless.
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
     * Setting the spinner back to position 0 can fire the item listener and change the operatorID
     * field. doRecharge takes its own copies as parameters, so the request already in progress
     * still posts the values the user confirmed.
     */
    private void clearText() {
        phNumber.setText("");
        amount.setText("");
        operatorSpinner.setSelection(0);
        consumer_name.setText("");
    }

    /**
     * When the saved theme flag is exactly "true", the lowercased theme name picks a typed array.
     * Its first entry is read as a hex colour and applied to the segmented group, the text fields'
     * underline tint, the hint colours and the proceed button. An unknown name leaves
     * styledAttributes null, and the default styling from init stays in place.
     */
    private void checkTheme(){

        String isThemeChanged = themePref.getIsThemeChanged();
        String selectedTheme = themePref.getThemeName();
        if("true".equals(isThemeChanged)){
            Resources res = getResources();
            final TypedArray styledAttributes;
            switch (selectedTheme.toLowerCase()) {
                case "orange":
                    styledAttributes=res.obtainTypedArray(R.array.orange);
                    break;
                case "red":
                    styledAttributes=res.obtainTypedArray(R.array.red);
                    break;
                case "pink":
                    styledAttributes=res.obtainTypedArray(R.array.pink);
                    break;
                case "grey":
                    styledAttributes=res.obtainTypedArray(R.array.grey);
                    break;
                case "blue":
                    styledAttributes=res.obtainTypedArray(R.array.blue);
                    break;
                case "green":
                    styledAttributes=res.obtainTypedArray(R.array.green);
                    break;
                case "purple":
                    styledAttributes=res.obtainTypedArray(R.array.purple);
                    break;
                case "light":
                    styledAttributes=res.obtainTypedArray(R.array.light);
                    break;
                case "dark":
                    styledAttributes=res.obtainTypedArray(R.array.dark);
                    break;
                case "lime":
                    styledAttributes=res.obtainTypedArray(R.array.lime);
                    break;
                case "brown":
                    styledAttributes=res.obtainTypedArray(R.array.brown);
                    break;
                default:
                    styledAttributes=null;
            }
            if (styledAttributes != null) {
                String hexColor = styledAttributes.getString(0);
                int toolbarColor =Color.parseColor(hexColor);

                rg.setTintColor(toolbarColor);
                ColorStateList colorStateList = ColorStateList.valueOf(Color.parseColor(hexColor));
                ViewCompat.setBackgroundTintList(phNumber, colorStateList);
                ViewCompat.setBackgroundTintList(amount, colorStateList);
                ViewCompat.setBackgroundTintList(consumer_name, colorStateList);

                mobileLayout.setDefaultHintTextColor(colorStateList);
                amountLayout.setDefaultHintTextColor(colorStateList);
                consumerNameLayout.setDefaultHintTextColor(colorStateList);

                proceedRechargethroughsms.setBackgroundColor(toolbarColor);

                // The TypedArray is recycled once its only needed value, the hex string, has been
                // read. Everything below uses the already-parsed colour.
                styledAttributes.recycle();

                int[][] states = new int[][]{
                        new int[]{-android.R.attr.state_checked}, // unchecked
                        new int[]{android.R.attr.state_checked}   // checked
                };

                int[] colors = new int[]{
                        Color.parseColor("#cccccc"),  // color when not selected
                        Color.parseColor(hexColor)   // color when selected
                };

                ColorStateList colorState = new ColorStateList(states, colors);
            }
        }



    }

    /**
     * Posts the username and app credentials to the wallet balance link. When the reply's status
     * is "success", the balance is taken from its "message" field; for example, a message of
     * "250.00" shows as "₹250.00". The balance is saved to PrefManager and written to the
     * activity's label, and also to the header when it exists. Any other status, or bad JSON,
     * leaves the shown balance untouched.
     */
    private void updateBalance(final String SHANAME) {
        Log.d("Get", "balance");
        final StringRequest strReq = new StringRequest(Request.Method.POST,
                new URLS().userWalletBalLink, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                Log.d("Response",response);
                try {
                    JSONObject jObj = new JSONObject(response);
                    String status = jObj.getString("status");
                    Log.d("Status :",status);

                    if (status.equals("success")) {
                        String balance = jObj.getString("message");
                        Log.d("Balance :",balance);

                        prefManager.setBalance(balance);
                        if(!prefManager.getGridShow()) {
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

            @Override
            protected Map<String, String> getParams() {
                // Posting parameters
                Map<String, String> params = new HashMap<String, String>();

                params.put("user_name", SHANAME);
                params.put("token",AppController.APP_VALUE);
                params.put("version_code", Utility.getVersionCode(requireActivity()));
                params.put("app_token", getResources().getString(R.string.def_token));
                params.put("user_mob",prefManager.S_USERNAME_NEW());

                return params;
            }

        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, "req_balance");
    }

    /**
     * Uses the same theme lookup as checkTheme but returns the colour instead of applying it.
     * #A62828 is returned both when the theme flag is not "true" and when the theme name matches
     * no case. The array is recycled before returning so the parsed value is all that remains.
     */
    private int dynamicToolbarColor() {

        String isThemeChanged = themePref.getIsThemeChanged();
        String selectedTheme = themePref.getThemeName();
        if("true".equals(isThemeChanged)){
            Resources res = getResources();
            final TypedArray styledAttributes;
            switch (selectedTheme.toLowerCase()) {
                case "orange":
                    styledAttributes=res.obtainTypedArray(R.array.orange);
                    break;
                case "red":
                    styledAttributes=res.obtainTypedArray(R.array.red);
                    break;
                case "pink":
                    styledAttributes=res.obtainTypedArray(R.array.pink);
                    break;
                case "grey":
                    styledAttributes=res.obtainTypedArray(R.array.grey);
                    break;
                case "blue":
                    styledAttributes=res.obtainTypedArray(R.array.blue);
                    break;
                case "green":
                    styledAttributes=res.obtainTypedArray(R.array.green);
                    break;
                case "purple":
                    styledAttributes=res.obtainTypedArray(R.array.purple);
                    break;
                case "light":
                    styledAttributes=res.obtainTypedArray(R.array.light);
                    break;
                case "dark":
                    styledAttributes=res.obtainTypedArray(R.array.dark);
                    break;
                case "lime":
                    styledAttributes=res.obtainTypedArray(R.array.lime);
                    break;
                case "brown":
                    styledAttributes=res.obtainTypedArray(R.array.brown);
                    break;
                default:
                    styledAttributes=null;
            }
            if (styledAttributes != null) {
                String hexColor = styledAttributes.getString(0);
                styledAttributes.recycle();
                return Color.parseColor(hexColor);
            }
            return Color.parseColor("#A62828");
        }else {
            return Color.parseColor("#A62828");
        }
    }

    /**
     * The progress dialog cannot be cancelled, so the user cannot start a second recharge while
     * one is pending. The inputs are cleared right away, before the request is queued.
     * consumerNameValue is read from the field when the parameters are built, not passed in, and
     * clearText does not reset it.
     */
    private void doRecharge(final String shaname, final String operatorID, final String mobnum, final String amt) {
        progressDialog.setMessage("Processing your Recharge to"+mobnum);
        progressDialog.setCancelable(false);
        showDialog();
        clearText();

        final StringRequest strReq = new StringRequest(Request.Method.POST,
                new URLS().rechargeLink, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                Log.d(TAG, "onResponse: Recharge" + response);
                hideDialog();
                // A reply that comes after the screen was left has no screen to show it on.
                if (getActivity() == null) return;
                // The reply must be JSON with "status" and "message". The message may contain HTML
                // and is reduced to plain text. On success it appears twice, in an indefinite
                // snackbar and in an alert, and the wallet balance is refreshed. Any other status
                // shows only the alert. A JSON parse failure shows nothing, although the progress
                // dialog was already hidden above.
                try {
                    JSONObject jObj = new JSONObject(response);
                    String status = jObj.getString("status");

                    if (status.equals("success")) {

                        hideDialog();
                        updateBalance(shaname);
                        String message = Html.fromHtml(jObj.getString("message")).toString();
                        Snackbar snackbar=  Snackbar.make(requireActivity().findViewById(android.R.id.content),
                                message, Snackbar.LENGTH_INDEFINITE)
                                .setAction("Okay", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {

                                    }
                                });
                        snackbar.show();
                        AlertDialog.Builder builder1 = new AlertDialog.Builder(requireActivity());
                        builder1.setMessage(message);
                        builder1.setPositiveButton(
                                "Okay",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                    }
                                });
                        AlertDialog alert11 = builder1.create();
                        alert11.show();
                    }  else {
                        hideDialog();
                        String message = Html.fromHtml(jObj.getString("message")).toString();
                        AlertDialog.Builder builder1 = new AlertDialog.Builder(requireActivity());
                        builder1.setMessage(message);
                        builder1.setPositiveButton(
                                "Okay",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                    }
                                });
                        AlertDialog alert11 = builder1.create();
                        alert11.show();
                    }

                } catch (JSONException e) {

                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                hideDialog();
                VolleyLog.d("Recharge Err", String.valueOf(error) );
                if (getActivity() == null) return;
                // A timeout does not show whether the payment went through, so the user is sent
                // to the report instead of paying again.
                Utility.doAlert(requireActivity(), "Recharge", "Bill payment has been Submitted Successfully.Check Report.");

            }


        }) {

            @Override
            protected Map<String, String> getParams() {
                // Posting parameters
                Map<String, String> params = new HashMap<String, String>();

                params.put("user_name", shaname);
                params.put("service_provider", operatorID);
                params.put("amount", amt);
                params.put("recharge_number", mobnum);
                params.put("eb_name",consumerNameValue);
                params.put("request_type","utility");
                params.put("token",AppController.APP_VALUE);
                params.put("version_code", Utility.getVersionCode(requireActivity()));
                params.put("app_token", getResources().getString(R.string.def_token));
                params.put("user_mob",prefManager.S_USERNAME_NEW());

                return params;
            }

        };

        // At 20000 ms the request waits up to 20 seconds before the error listener runs.
        int socketTimeout = 20000;
        // No retries, so a recharge is never submitted twice
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);

        strReq.setRetryPolicy(policy);

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, "req_recharge");
    }

    /**
     * Clears the consumer number error as soon as the text is exactly 4 characters long. That
     * matches the minimum length that validateMobile enforces; typing "123" leaves the error, and
     * the fourth digit removes it.
     */
    private class PhoneNumberWatcher implements TextWatcher {

        private View view;

        public PhoneNumberWatcher(View view) {
            this.view = view;
        }
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (phNumber.getText().toString().length() == 4) {
                mobileLayout.setError(null);
            }
        }
        public void afterTextChanged(Editable editable) {

        }
    }

    /**
     * Parses the amount as a whole number and accepts only 5 through 10000, inclusive at both
     * ends. For example, 4 or 10001 sets the error and moves focus back to the field, while 5
     * clears any earlier error.
     */
    public boolean validateamtlimit() {
        amt = amount.getText().toString();
        int fig = Integer.parseInt(amt);

        if (( fig > 10000) || (fig < 5)  ) {
            amountLayout.setError(getString(R.string.prepaidamnt));
            requestFocus(amount);
            return false;
        } else {
            amountLayout.setError(null);
        }

        return true;
    }


    /**
     * Stores the raw consumer name for the recharge request and rejects only an empty string; a
     * name made of spaces passes. This check runs last in the onClick chain, so it is reached only
     * after the other three pass.
     */
    public boolean validateName() {
        consumerNameValue = consumer_name.getText().toString();
        if (consumerNameValue.isEmpty()) {
            consumerNameLayout.setError(getResources().getString(R.string.err_consumername));
            return false;
        }
        return true;
    }

    /**
     * Stores the raw number in mobnum first, then rejects blank input (checked after trimming).
     * Next it rejects input shorter than 4 characters, counted on the untrimmed text. For example,
     * "12" fails with the digit-count message, while "1234" passes and clears any earlier error.
     */
    public boolean validateMobile() {
        mobnum = phNumber.getText().toString();
        if (phNumber.getText().toString().trim().isEmpty()) {
            mobileLayout.setError(getString(R.string.emptycomonnumber));
            requestFocus(phNumber);
            return false;
        } else if (phNumber.length() < 4) {
            mobileLayout.setError(getString(R.string.comonnumberdigit));
            requestFocus(phNumber);
            return false;
        } else {
            mobileLayout.setError(null);
        }
        return true;
    }


    /**
     * Selected position 0 counts as no operator chosen, as does no selection at all (-1), which a
     * provider type without rows leaves.
     */
    public boolean validateoperator() {
        if (operatorSpinner.getSelectedItemPosition()<=0) {
            Toast.makeText(requireActivity(),"Select Operator",Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }


    /**
     * The soft keyboard is forced visible only when the view actually accepts focus, so the user
     * can correct the flagged field at once.
     */
    private void requestFocus(View view) {
        if (view.requestFocus()) {
            requireActivity().getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Maps the spinner position straight to opID. This relies on the adapter rows and opID being
     * built in the same order by the category loaders.
     */
    private class MyOnItemSelectedListener implements AdapterView.OnItemSelectedListener {

        public void onItemSelected(AdapterView<?> parent, android.view.View v, int position, long id) {
            operatorvalue =opID.get(position);
            operatorID=opID.get(position);
        }

        public void onNothingSelected(AdapterView<?> parent) {
            // Do nothing.
        }
    }

}
