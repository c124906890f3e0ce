/*
 * Runs a recharge form for three service types, prepaid mobile, postpaid mobile and DTH, chosen on
 * a segmented group that rebuilds the operator spinner from the local provider table. When that
 * table holds no more than one prepaid row, it fetches the table from the server first. A
 * ten-character mobile number, or a pause after a DTH number longer than five characters, posts an
 * operator lookup; the reply selects the matching spinner row and shows the plan or bill button.
 * The proceed button runs the validators in order, then a confirmation dialog, then the recharge
 * POST, after which the balance is reloaded and a rating prompt may appear. Requests go through
 * AppController's queue, and most of them reconfigure and show one shared ProgressDialog. The
 * spinner rows, opID and the per-type name lists are built in the same loop, so one index names
 * the same operator in each.
 */
package com.b2b.impm.Fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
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
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.b2b.impm.Activities.PlanActivity;
import com.b2b.impm.Adapters.SpinnerAdapter;
import com.b2b.impm.AppController;
import com.b2b.impm.Constants.URLS;
import com.b2b.impm.Model.ServiceProviderModel;
import com.b2b.impm.PrefManager;
import com.b2b.impm.R;
import com.b2b.impm.Utility.Utility;
import com.b2b.impm.helper.EbZoneSQL;
import com.b2b.impm.helper.ServiceProvidersSQL;
import com.b2b.impm.prefs.ThemePref;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.textfield.TextInputLayout;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MobileRechargeFragment extends Fragment {
    private static String TAG = "HomeActivity";
    private ThemePref themePref;
    EditText phNumber, amount, dthnumbers;
    String[] prepaidnetwork = {};
    Button proceedRechargethroughsms;
    String mobnum;
    Spinner operator;
    EbZoneSQL ebZoneSQL;
    String operatorvalue;
    /**
     * Written only by the selection listener's cases for ids 28 to 33, which compare the DTH
     * number's length with the length that id requires; the proceed path reads it through
     * validatedthsmartnumber.
     */
    Boolean validatedth = false;
    /**
     * amt is filled by validateamtlimit and read later by the confirmation dialog's Recharge
     * button, so validation must run before sendSms. shaname holds the stored user name sent with
     * the recharge and balance calls.
     */
    String shaname, dt, amt;
    CoordinatorLayout coordinatorLayout;
    ProgressDialog getProgressDialog;
    TextInputLayout mobileLayout,  dthnumberlayout, operatorlayout,amountLayout;
    ImageButton cntact;
    RadioButton prepaid, postpaid, dth;
    TextView state,balanceText;
    /**
     * Written both by the selection listener's switch and by a lookup reply that carries master
     * ids; prepaidPlansActivity passes whichever value was written last.
     */
    int operatorMasterId;
    PrefManager prefManager;
    ProgressDialog progressDialog;
    NavigationView navigationView;
    TextView balanceTextView;
    TextView heavyRefresh;

    /**
     * operatorID holds the provider id at the selected spinner position. Every request that names
     * an operator sends it as operator_id or service_provider.
     */
    String operatorcode = null, operatorID;
    /**
     * Current service type, always one of the literals prepaid, postpaid or dth. It picks the
     * lookup request type, the amount limits, the validators and the name list that a lookup reply
     * is searched in.
     */
    String Rvalue = "prepaid";
    private Uri uriContact;
    /**
     * Operator names per service type, each rebuilt together with opID by its get...Lists method,
     * so a name's index equals its spinner position.
     */
    ArrayList<String> serviceLists, prepaidLists, dthLists, postpaidLists;
    List<Integer> imageID;
    /**
     * Provider ids in spinner order, replaced whenever the service type changes. The selection
     * listener reads opID.get(pos), so opID must always be rebuilt together with the rows handed
     * to the spinner.
     */
    List<String> opID;
    List<ServiceProviderModel> serviceProviderModelList;
    ServiceProvidersSQL providersSQL;
    SpinnerAdapter spinAdapter;
    Button viewPlanBtn;
    private String opName;
    /**
     * Set when the user picks a real DTH operator and cleared on each DTH text change. While it is
     * set, checkOperatorReal returns at once, so an automatic lookup cannot override the manual
     * choice.
     */
    private boolean userChoosed=false;

    // Typing Delay for operator
    private Runnable input_finish_checker;
    /**
     * Milliseconds to wait after the last DTH edit before a lookup; onCreateView replaces this
     * default with the stored typing setting.
     */
    long delay = 1000; // 1 seconds (default), after the last change in the edit text
    /**
     * Time of the latest DTH edit longer than five characters; DthNumberWatcher sets it and the
     * delayed runnable compares against it.
     */
    long last_text_edit = 0;
    SegmentedGroup rg;
    /**
     * Queues the delayed DTH lookup. Every DTH text change removes the pending callback before any
     * new post, so only the lookup from the last edit survives.
     */
    Handler handler = new Handler();
    /**
     * plansApi comes from the api field of a successful lookup and decides which extras
     * prepaidPlansActivity sends. The circle fields also come from lookup replies.
     */
    String circleName, circleMasterId, plansApi;

    public MobileRechargeFragment() {
        // Required empty public constructor
    }


    /**
     * Binds the views, loads preferences, attaches the watchers and listeners, loads the prepaid
     * operator list and applies the theme. The selection listener is attached before
     * getPrepaidLists binds the first adapter, so the first selection already sets operatorID.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v=inflater.inflate(R.layout.fragment_mobile_recharge, container, false);

        // This view belongs to the host activity's layout, not the inflated one, so the host must
        // contain a view with this id.
        balanceText=requireActivity().findViewById(R.id.rechargeBalanceTextView);
        themePref=new ThemePref(requireActivity().getApplicationContext());
        prefManager = new PrefManager(requireActivity());
        // Overrides the field default; postDelayed later uses the value as milliseconds.
        delay=prefManager.getTypingSec();
        shaname=prefManager.S_USERNAME();


        // Setup the new delay checker
        input_finish_checker = new Runnable() {
            public void run() {
                // The lookup proceeds only when more than delay minus 500 ms have passed since the
                // last recorded edit. Example: with delay 1000 and an edit at t=10000, a run after
                // t=10500 passes; the post lands near t=11000, so it does.
                if (System.currentTimeMillis() > (last_text_edit + delay - 500)) {
                    checkOperatorReal(dthnumbers.getText().toString());
                }
            }
        };

        spinAdapter = new SpinnerAdapter(requireActivity(), 1);



        // The navigation header's balance view is bound only when the grid setting is off;
        // otherwise balanceTextView stays null. updateBalance checks the same setting before
        // writing to it.
        if(prefManager.getGridShow()!=true) {
            navigationView = requireActivity().findViewById(R.id.navigation);
            View headarLay = navigationView.getHeaderView(0);
            balanceTextView = headarLay.findViewById(R.id.rechargebalance);
            balanceTextView.setVisibility(View.VISIBLE);
        }
        heavyRefresh = v.findViewById(R.id.heavyRefresh);

        coordinatorLayout = requireActivity().findViewById(R.id.coord);
        phNumber = v.findViewById(R.id.mobileNumberInput);
        state = v.findViewById(R.id.textView3);
        ebZoneSQL = new EbZoneSQL(requireActivity());
        operator = v.findViewById(R.id.operatorInput);
        // Fires on every change of the mobile field and starts an operator lookup when the text
        // reaches ten characters.
        phNumber.addTextChangedListener(new PhoneNumberWatcher(phNumber));


        amount = v.findViewById(R.id.amountRechargeInput);

        providersSQL = new ServiceProvidersSQL(requireActivity());
        progressDialog = new ProgressDialog(requireActivity());
        opID = new ArrayList<String>();
        imageID = new ArrayList<>();
        prepaidLists = new ArrayList<>();
        postpaidLists = new ArrayList<>();
        dthLists = new ArrayList<>();
        prefManager = new PrefManager(requireActivity());
        mobileLayout = v.findViewById(R.id.mobileNumberLayout);
        amountLayout = v.findViewById(R.id.amountRechargeLayout);
        operatorlayout = v.findViewById(R.id.operatorLayout);
        cntact = v.findViewById(R.id.contact);
        dthnumberlayout = v.findViewById(R.id.DTHNumberLayout);
        dthnumbers = v.findViewById(R.id.DTHNumberInput);
        proceedRechargethroughsms = v.findViewById(R.id.proceedRechargeBtn);

        // Keeps operatorID and the operator-specific state in step with the spinner for every
        // adapter the fragment binds later.
        operator.setOnItemSelectedListener(new MyOnItemSelectedListener());
        prepaid = v.findViewById(R.id.prepaid);
        postpaid = v.findViewById(R.id.postpaid);
        dth = v.findViewById(R.id.dth);
        
        
        

        // Debounces DTH lookups through handler and input_finish_checker instead of looking up on
        // every keystroke.
        dthnumbers.addTextChangedListener(new DthNumberWatcher(dthnumbers));
        
           // Runs on both gaining and losing focus, so the keyboard is hidden either way.
           phNumber.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                     @Override
                     public void onFocusChange(View v, boolean hasFocus) {
                         Utility.hideKeyboard(requireActivity());
                     }
                 });


        viewPlanBtn = v.findViewById(R.id.viewPlans);
        // Hidden until an operator lookup reply, or an operator selection, makes it visible.
        viewPlanBtn.setVisibility(View.GONE);
        viewPlanBtn.setOnClickListener(view1 -> {


            Utility.hideKeyboard(requireActivity());
            // One button serves all three types: prepaid and DTH open the plan screen with request
            // code 5, while postpaid posts a bill check instead.
            if ("prepaid".equals(Rvalue)) {
                prepaidPlansActivity();
            } else if ("postpaid".equals(Rvalue)) {

                checkPostpaidPlan();
            } else
                dthPlanActivity();
        });

         // Hide the keyboard when the amount field gets focus
            amount.setOnFocusChangeListener((v12, hasFocus) -> {
                Utility.hideKeyboard(requireActivity());

            });



         rg = v.findViewById(R.id.radiobtnrchrg);
         rg.setTintColor(Color.parseColor("#A62828"), Color.parseColor("#FFFFFF"));
        shaname = prefManager.S_USERNAME();

         // Fills the spinner for the starting prepaid type. If the local table holds at most one
         // prepaid row, this also starts getProviders.
         getPrepaidLists();


         // Only a toast; creation carries on whether or not a segment is checked.
         if (rg.getCheckedRadioButtonId() == -1) {
                     Toast.makeText(requireActivity(), "Nothing selected", Toast.LENGTH_SHORT).show();
                 }
         // Each switch clears the inputs and errors, reloads the operator list for the new type
         // and swaps the visible number field and contact button. Clearing phNumber also fires
         // PhoneNumberWatcher, which resets the operator selection.
         rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                     @Override
                     public void onCheckedChanged(RadioGroup group, int checkedId) {

                         if (checkedId == R.id.prepaid) {
                                viewPlanBtn.setText("View Plan");
                                 Rvalue = "prepaid";

                                 phNumber.setText("");
                                 amount.setText("");
                                 dthnumbers.setText("");
                                 getPrepaidLists();
                                 amountLayout.setError(null);
                                 mobileLayout.setError(null);
                                 dthnumberlayout.setError(null);
                                 dthnumbers.setVisibility(View.INVISIBLE);
                                 dthnumberlayout.setVisibility(View.INVISIBLE);
                                 phNumber.setVisibility(View.VISIBLE);
                                 mobileLayout.setVisibility(View.VISIBLE);
                                 cntact.setVisibility(View.VISIBLE);
                                 heavyRefresh.setVisibility(View.GONE);

                         } else if (checkedId == R.id.postpaid) {
                                 // For postpaid, the shared plans button becomes the bill check
                                 // run by checkPostpaidPlan.
                                 viewPlanBtn.setText("Check bill");
                                 phNumber.setText("");
                                 amount.setText("");
                                 dthnumbers.setText("");

                                 Rvalue = "postpaid";
                                 getPostpaidLists();
                                 amountLayout.setError(null);
                                 mobileLayout.setError(null);
                                 dthnumberlayout.setError(null);
                                 dthnumbers.setVisibility(View.INVISIBLE);
                                 dthnumberlayout.setVisibility(View.INVISIBLE);
                                 phNumber.setVisibility(View.VISIBLE);
                                 mobileLayout.setVisibility(View.VISIBLE);
                                 cntact.setVisibility(View.VISIBLE);
                                 heavyRefresh.setVisibility(View.GONE);

                         } else if (checkedId == R.id.dth) {
                                 viewPlanBtn.setText("View Plan");
                                 phNumber.setText("");
                                 amount.setText("");
                                 // DTH shows the DTH number field in place of the mobile field and
                                 // the contact picker, so its lookups come from DthNumberWatcher.
                                 Rvalue = "dth";
                                 getDTHLists();
                                 amountLayout.setError(null);
                                 mobileLayout.setError(null);
                                 dthnumbers.setVisibility(View.VISIBLE);
                                 dthnumberlayout.setVisibility(View.VISIBLE);
                                 phNumber.setVisibility(View.INVISIBLE);
                                 mobileLayout.setVisibility(View.INVISIBLE);
                                 cntact.setVisibility(View.INVISIBLE);
                         }
                     }
                 });

        // Opens the phone picker with request code 1; onActivityResult passes the chosen row to
        // retrieveContactNumber.
        cntact.setOnClickListener(view -> {
            Intent contactPickerIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
            contactPickerIntent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
            startActivityForResult(contactPickerIntent, 1);
        });


        heavyRefresh.setOnClickListener(v13 -> doHeavyRefresh());


        proceedRechargethroughsms.setOnClickListener(view -> {

            Utility.hideKeyboard(requireActivity());

            // An empty amount stops here, before validateamtlimit would try to parse it.
            if (amount.getText().toString().trim().isEmpty()) {
                amountLayout.setError(getString(R.string.fill_amount));
                requestFocus(amount);

            } else {

                // Only the selected item's text; the provider sent with the recharge is
                // operatorID, set by the selection listener.
                operatorvalue = operator.getSelectedItem().toString();


                if (Rvalue.equals("dth")) {

                    // The && chain stops at the first failing validator, so later ones neither run
                    // nor set errors. validateamtlimit must pass to fill amt before sendSms reads
                    // it, and validatedthsmartnumber only returns the flag set at selection time.
                    if (validatedthnumber() && validateoperator() &&
                            validateamtlimit() && validatedthsmartnumber()) {
                        mobnum = dthnumbers.getText().toString();
                        sendSms();
                    }
                } else {

                    // Mobile path for prepaid and postpaid: ten characters, an operator past the
                    // placeholder and an amount within range for the type.
                    if (validateMobile() && validateoperator() && validateamtlimit()){
                            mobnum = phNumber.getText().toString();
                            sendSms();
                        }
                }
            }
        });


        // Runs after all views are bound, because it tints the fields, layouts, segmented group
        // and button.
        checkTheme();
        return v;
    }

    /**
     * Posts a postpaid bill query for the typed mobile number and operatorID to the operator-check
     * endpoint. Cancelling the progress dialog cancels every request tagged request_postpaid.
     */
    private void checkPostpaidPlan() {

        progressDialog.setMessage("Fetching bill status..");
        progressDialog.setCancelable(true);
        progressDialog.setOnCancelListener(dialogInterface -> AppController.getInstance().cancelPendingRequests("request_postpaid"));

        showDialog();

        StringRequest request = new StringRequest(Request.Method.POST, new URLS().operatorCheckLinkReal, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                hideDialog();
                Log.d(TAG, "checkPostpaidPlan onResponse: " + response);
                try {
                    JSONObject object = new JSONObject(response);
                    String status = object.getString("status");

                    // On success it opens a non-cancelable dialog with the HTML customer info. On
                    // failed it shows the info in a plain alert, and any other status shows
                    // nothing.
                    if ("success".equals(status)) {
                        String customerInfo = object.optString("customer_info");
                        String billAmount = object.optString("amount","");

                        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
                        builder.setTitle("Postpaid information");
                        builder.setMessage(Html.fromHtml(customerInfo));
                        builder.setCancelable(false);

                        String posButtonText;
                        // With amount 499 the button reads Pay ₹.499. A missing amount becomes an
                        // empty string through optString's default, which leaves just Pay.
                        if(!billAmount.equals("")) {
                            posButtonText = "Pay " + "\u20B9."+billAmount;
                        }else{
                            posButtonText = "Pay";
                        }

                        builder.setPositiveButton(posButtonText, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Only fills the amount field; the user must still press proceed
                                // to recharge.
                                amount.setText(billAmount);
                            }
                        });
                        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                        builder.show();

                    }else if("failed".equals(status)) {
                        String customerInfo = object.optString("customer_info");
                        Utility.doAlert(requireActivity(), "Postpaid Information", customerInfo);
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                hideDialog();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> map = new HashMap<String, String>();
                map.put("req_type", "postpaid");
                map.put("mobile", phNumber.getText().toString());
                map.put("operator_id", operatorID);

                Log.d(TAG, "getParams: " + map);
                map.put("token", AppController.APP_VALUE);
                map.put("version_code", Utility.getVersionCode(requireActivity()));
                map.put("app_token", getResources().getString(R.string.def_token));
                map.put("user_mob", prefManager.S_USERNAME_NEW());
                return map;
            }
        };

        // 20-second timeout with zero retries, so Volley sends the query once.
        request.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));


        AppController.getInstance().addToRequestQueue(request, "request_postpaid");
    }

    /**
     * Posts a heavy_refresh request for the DTH number and the selected operator, and shows the
     * server message in an alert for both success and failed. The dialog is not cancelable, so it
     * stays up until a reply or error arrives.
     */
    private void doHeavyRefresh() {
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Heavy refresh loading...");
        showDialog();

        StringRequest request = new StringRequest(Request.Method.POST, new URLS().operatorCheckLinkReal, response -> {
            hideDialog();
            Log.d("doHeavyRefresh", "Response" + response);
            try {
                JSONObject object = new JSONObject(response);

                String status = object.getString("status");

                if ("success".equals(status)) {
                    Utility.doAlert(requireActivity(), "Heavy refresh", object.getString("message"));
                } else if ("failed".equals(status)) {
                    Utility.doAlert(requireActivity(), "Heavy refresh", object.getString("message"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }, error -> {
            hideDialog();
            Toast.makeText(requireActivity(), error.getMessage(), Toast.LENGTH_LONG).show();
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<>();
                map.put("req_type", "heavy_refresh");
                map.put("mobile", dthnumbers.getText().toString());
                map.put("operator_id", operatorID);
                map.put("token", AppController.APP_VALUE);
                map.put("version_code", Utility.getVersionCode(requireActivity()));
                map.put("app_token", getResources().getString(R.string.def_token));
                map.put("user_mob", prefManager.S_USERNAME_NEW());
                return map;
            }
        };

        // 10-second timeout with zero retries.
        request.setRetryPolicy(new DefaultRetryPolicy(10000, 0, 1));

        AppController.getInstance().addToRequestQueue(request, "tag_string_req");

    }

    /**
     * Acts only when the stored flag is the string true. The lowercased theme name picks one of
     * twelve color arrays, and the array's first entry becomes the primary color for the segmented
     * group, input tints, hint colors and proceed button. An unknown name leaves arrayList null,
     * so nothing is tinted.
     */
    private void checkTheme(){
        String isThemeChanged = themePref.getIsThemeChanged();
        String themeType = themePref.getThemeName();
        int colorPrimary;
        if ("true".equals(isThemeChanged)) {
            Resources resources = getResources();
            TypedArray arrayList = null;
            switch (themeType.toLowerCase()) {
                case "red":
                    arrayList = resources.obtainTypedArray(R.array.red);
                    break;
                case "blue":
                    arrayList = resources.obtainTypedArray(R.array.blue);
                    break;
                case "brown":
                    arrayList = resources.obtainTypedArray(R.array.brown);
                    break;
                case "pink":
                    arrayList = resources.obtainTypedArray(R.array.pink);
                    break;
                case "purple":
                    arrayList = resources.obtainTypedArray(R.array.purple);
                    break;
                case "green":
                    arrayList = resources.obtainTypedArray(R.array.green);
                    break;
                case "grey":
                    arrayList = resources.obtainTypedArray(R.array.grey);
                    break;
                case "orange":
                    arrayList = resources.obtainTypedArray(R.array.orange);
                    break;
                case "lime":
                    arrayList = resources.obtainTypedArray(R.array.lime);
                    break;
                case "skyblue":
                    arrayList = resources.obtainTypedArray(R.array.skyblue);
                    break;
                case "dark":
                    arrayList = resources.obtainTypedArray(R.array.dark);
                    break;
                case "light":
                    arrayList = resources.obtainTypedArray(R.array.light);
                    break;
            }
            if (arrayList != null) {

                // Color.parseColor needs a color string such as #RRGGBB here and throws
                // IllegalArgumentException for other text.
                String colorCode = arrayList.getString(0);
                colorPrimary = Color.parseColor(colorCode);
                rg.setTintColor(colorPrimary);
                ColorStateList colorStateList = ColorStateList.valueOf(Color.parseColor(colorCode));
                ViewCompat.setBackgroundTintList(phNumber, colorStateList);
                ViewCompat.setBackgroundTintList(amount, colorStateList);
                mobileLayout.setDefaultHintTextColor(colorStateList);
                amountLayout.setDefaultHintTextColor(colorStateList);
                dthnumberlayout.setDefaultHintTextColor(colorStateList);
                proceedRechargethroughsms.setBackgroundColor(colorPrimary);

                // Recycled after its string is read; the array must not be used after this call.
                arrayList.recycle();
                int[][] states = new int[][]{
                        new int[]{-android.R.attr.state_checked}, // unchecked
                        new int[]{android.R.attr.state_checked}  // checked
                };
                ColorStateList colorStateList1 = new ColorStateList(states,
                        new int[]{
                                Color.parseColor("#cccccc"),
                                Color.parseColor(colorCode)
                        }

                );
            }
        }
    }

    /**
     * Opens the plan screen for the DTH number with the selected operator id; the chosen amount
     * comes back through request code 5.
     */
    private void dthPlanActivity() {
        Intent intent = new Intent(requireActivity(), PlanActivity.class);
        intent.putExtra("op_name", operatorID);
        intent.putExtra("mobile", dthnumbers.getText().toString());
        intent.putExtra("plansApi", "dth");
        startActivityForResult(intent, 5);
    }

    /**
     * Opens the plan screen for the typed mobile number; the result comes back through request
     * code 5 in onActivityResult.
     */
    private void prepaidPlansActivity() {
        Intent intent = new Intent(requireActivity(), PlanActivity.class);

        // The plan source named by the last lookup picks the extras. For this one api value the
        // master ids from that lookup are sent; for any other value, including null before any
        // lookup, the operator id and mobile number are sent.
        if ("freecharge".equals(plansApi)) {
            intent.putExtra("opMasterID", operatorMasterId);
            intent.putExtra("circleMasterID", circleMasterId);
            intent.putExtra("plansApi", plansApi);
        } else {
            intent.putExtra("op_name", operatorID);
            intent.putExtra("mobile", phNumber.getText().toString());
            intent.putExtra("plansApi", plansApi);
        }

        startActivityForResult(intent, 5);
    }

    /**
     * Rebuilds dthLists and opID in the order of the local DTH rows, then binds those rows to the
     * spinner so positions stay aligned.
     */
    private void getDTHLists() {
        dthLists.clear();
        opID.clear();
        serviceProviderModelList = providersSQL.getAllDTH();
        for (ServiceProviderModel c : serviceProviderModelList) {

            // Adding operator to list
            String operator = c.getName();

            String type = c.getType();
            String id = c.getID();
            dthLists.add(operator);
            opID.add(id);
            if (!operator.isEmpty()) {
            }

        }

        //Operator Adapter
        setSpinner();
    }

    /**
     * Clearing the fields fires both text watchers, and setSelection(0) moves the spinner back to
     * its first row. The selection listener then sets operatorID to whatever id sits at position
     * 0.
     */
    private void clearText() {

        phNumber.setText("");
        amount.setText("");
        dthnumbers.setText("");
        operator.setSelection(0);
    }

    /**
     * Same rebuild as getDTHLists, but for the postpaid rows and postpaidLists.
     */
    private void getPostpaidLists() {
        postpaidLists.clear();
        opID.clear();
        serviceProviderModelList = providersSQL.getAllPostpaid();
        for (ServiceProviderModel c : serviceProviderModelList) {

            // Adding operator to list
            String operator = c.getName();

            String type = c.getType();
            String id = c.getID();
            postpaidLists.add(operator);
            opID.add(id);
            if (!operator.isEmpty()) {
            }

        }

        //Operator Adapter
        setSpinner();
    }

    /**
     * Rebuilds prepaidLists and opID from the local prepaid rows. With one row or none it asks the
     * server for providers, and that request's success handler stores the rows and calls this
     * method again.
     */
    private void getPrepaidLists() {

        prepaidLists.clear();
        opID.clear();
        serviceProviderModelList = providersSQL.getAllPrepaid();
        int rowsCount = providersSQL.getRowsCount();
        Log.d(TAG, "getPrepaidLists: count : "+serviceProviderModelList.size());
        for (ServiceProviderModel c : serviceProviderModelList) {

            // Adding operator to list
            String operator = c.getName();

            Log.d(TAG, "getPrepaidLists: name : "+operator);
            String type = c.getType();

            String id = c.getID();

            prepaidLists.add(operator);
            opID.add(id);
            if (!operator.isEmpty()) {
            }

        }
        Log.d(TAG, "getPrepaidLists: count 2: "+serviceProviderModelList.size());
        // Nothing or only the placeholder entry is stored, so fetch the providers from the server
        if(serviceProviderModelList.size()<=1){
            getProviders();
        }else {
            Log.d(TAG, "getPrepaidLists: count 3: " + serviceProviderModelList.size());
        }

        // Binds the spinner now with whatever rows exist; a later successful getProviders rebinds
        // it.
        setSpinner();


    }

    /**
     * Downloads the full provider list, stores its version and replaces the local table. It first
     * deletes all rows, then adds three placeholder rows, then one row per array element with id,
     * type, name and smscode, and finally rebuilds the prepaid list. A non-success status only
     * logs.
     */
    private void getProviders() {
        Log.d("Get Providers", "method");

        progressDialog.setMessage("Getting providers");
        // Cancelable, but this method sets no cancel listener, so any listener left by an earlier
        // request stays attached.
        progressDialog.setCancelable(true);

        showDialog();

        StringRequest request = new StringRequest(Request.Method.POST, new URLS().serviceProvidersLink, response -> {
            try
            {
                hideDialog();

                JSONObject object = new JSONObject(response);
                String status = object.getString("status");
                hideDialog();
                if (status.equals("success")) {
                    prefManager.setServiceproviderVersion(object.getString("version"));
                    JSONArray array = (JSONArray) object.get("message");


                    // Every row is removed before reinsertion, so rows from an earlier download
                    // are not duplicated.
                    providersSQL.deleteAll();

                    //placeholder entry for each service type

                    ServiceProviderModel serviceModel = new ServiceProviderModel("200", "1", "Select Prepaid Operator", "nosms");
                    // The placeholders use the ids 200, 300 and 400, which the selection
                    // listener's switch treats as no operator. They are inserted before the server
                    // rows.
                    providersSQL.addDetails(serviceModel);
                    serviceModel = new ServiceProviderModel("300", "2", "Select Postpaid Operator", "nosms");
                    providersSQL.addDetails(serviceModel);
                    serviceModel = new ServiceProviderModel("400", "3", "Select DTH Operator", "nosms");
                    providersSQL.addDetails(serviceModel);

                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object2 = array.getJSONObject(i);

                        String id = object2.getString("id");
                        String type = object2.getString("type");
                        String opname = object2.getString("name");
                        String opCode = object2.getString("smscode");

                        ServiceProviderModel serviceProviderModel = new ServiceProviderModel(id, type, opname, opCode);

                        ServiceProviderModel m = new ServiceProviderModel(id, type, opname, opCode);
                        providersSQL.addDetails(m);
                    }

                    // Rebuilds the prepaid list and rebinds the spinner from the rows just stored.
                    getPrepaidLists();
                } else {
                    Log.d("Get SP", "Failed");


                }
            } catch (JSONException e) {
                e.printStackTrace();

            }
        }, error -> {
            hideDialog();
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> objectMap = new HashMap<>();
                objectMap.put("token", AppController.APP_VALUE);
                objectMap.put("version_code", Utility.getVersionCode(requireActivity()));
                objectMap.put("app_token", getResources().getString(R.string.def_token));
                objectMap.put("user_mob", prefManager.S_USERNAME_NEW());
                return objectMap;
            }
        };

        // 20-second timeout with zero retries. The request is queued without a tag, so a tag-based
        // cancel cannot reach it.
        request.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1f));
        AppController.getInstance().addToRequestQueue(request);

    }


    //dynamic Toolbar Color
    private int dynamicToolbarColor() {
        // Same theme lookup as checkTheme, but it returns the color instead of applying it: the
        // first entry of the named theme array, or the literal default when the flag is off or the
        // name is unknown.
        int colorPrimary;
        String isThemeChanged = themePref.getIsThemeChanged();
        String themeType = themePref.getThemeName();
        if ("true".equals(isThemeChanged)) {
            Resources resources = getResources();
            TypedArray arrayList = null;
            switch (themeType.toLowerCase()) {
                case "red":
                    arrayList = resources.obtainTypedArray(R.array.red);
                    break;
                case "blue":
                    arrayList = resources.obtainTypedArray(R.array.blue);
                    break;
                case "brown":
                    arrayList = resources.obtainTypedArray(R.array.brown);
                    break;
                case "pink":
                    arrayList = resources.obtainTypedArray(R.array.pink);
                    break;
                case "purple":
                    arrayList = resources.obtainTypedArray(R.array.purple);
                    break;
                case "green":
                    arrayList = resources.obtainTypedArray(R.array.green);
                    break;
                case "grey":
                    arrayList = resources.obtainTypedArray(R.array.grey);
                    break;
                case "orange":
                    arrayList = resources.obtainTypedArray(R.array.orange);
                    break;
                case "lime":
                    arrayList = resources.obtainTypedArray(R.array.lime);
                    break;
                case "skyblue":
                    arrayList = resources.obtainTypedArray(R.array.skyblue);
                    break;
                case "dark":
                    arrayList = resources.obtainTypedArray(R.array.dark);
                    break;
                case "light":
                    arrayList = resources.obtainTypedArray(R.array.light);
                    break;
            }
            if (arrayList != null) {

                String colorCode = arrayList.getString(0);
                arrayList.recycle();
                colorPrimary = Color.parseColor(colorCode);
            } else {
                colorPrimary = Color.parseColor("#A62828");
            }
        } else {
            colorPrimary = Color.parseColor("#A62828");
        }
        return colorPrimary;
    }

    /**
     * Binds a fresh adapter over serviceProviderModelList, tinted with the theme color. The rows
     * are whichever list the last get...Lists call loaded, so this must follow that rebuild.
     */
    private void setSpinner() {
        int color = dynamicToolbarColor();
        SpinnerAdapter adapter = new SpinnerAdapter(requireActivity(), R.layout.sp_spinner_layout, R.id.txt, (ArrayList<ServiceProviderModel>) serviceProviderModelList, "recharge", color);
        operator.setAdapter(adapter);
    }


    /**
     * Request code 1 is the contact picker and code 5 is the plan screen; other codes are ignored.
     */
    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);

        if (reqCode == 1) {

            if (resultCode == Activity.RESULT_OK) {
                Log.d(TAG, "Response: " + data.toString());
                uriContact = data.getData();

                retrieveContactNumber(getContext());

            }

        } else if (reqCode == 5 && data != null) {
            Log.d(TAG, "Response: " + data.toString());

            // The amount extra is cut at the first dot, so 199.00 becomes 199. The extra must
            // contain a dot, because otherwise indexOf returns -1 and substring throws.
            String amt = data.getStringExtra("amount");
            String amounT=amt.substring(0, amt.indexOf("."));
            //Setting the Selected Price to Amount EditText
            amount.setText(amounT);

        }

    }


    /**
     * Posts a dth_info request for the DTH number captured when the method starts, and shows
     * customer_info in an alert whatever the status. Cancelling the dialog cancels every request
     * tagged req_dth_info.
     */
    private void getDTHUserDetails() {

        String mobile = dthnumbers.getText().toString();
        showDialog();


        Log.d(TAG, "getDTHUserDetails");
        progressDialog.setMessage("Getting user details for " + mobile);

        progressDialog.setCancelable(true);

        progressDialog.setOnCancelListener(dialogInterface -> AppController.getInstance().cancelPendingRequests("req_dth_info"));

        StringRequest stringRequest = new StringRequest(Request.Method.POST, new URLS().operatorCheckLinkReal, response -> {
            hideDialog();
            Log.d("getDTHUserDetails", "Response" + response);
            try {
                JSONObject object = new JSONObject(response);

                String status = object.getString("status");
                if (status.equals("success")) {
                    Utility.doAlert(requireActivity(), "Customer Details", object.getString("customer_info"));

                } else {
                    Utility.doAlert(requireActivity(), "Customer Details", object.getString("customer_info"));
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideDialog();
                Toast.makeText(requireActivity(), error.getMessage(), Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> objectMap = new HashMap<>();
                objectMap.put("req_type", "dth_info");
                objectMap.put("mobile", mobile);
                objectMap.put("operator_id", operatorID);
                objectMap.put("token", AppController.APP_VALUE);
                objectMap.put("version_code", Utility.getVersionCode(requireActivity()));
                objectMap.put("app_token", getResources().getString(R.string.def_token));
                objectMap.put("user_mob", prefManager.S_USERNAME_NEW());
                return objectMap;
            }
        };

        AppController.getInstance().addToRequestQueue(stringRequest, "req_dth_info");
    }


    /**
     * Reads the NUMBER column of the picked phone row and strips it down to digits. It removes
     * whitespace and every +91, then *, # and -, then leading zeros, keeping a lone zero. Example:
     * 0 12345 67890 becomes 01234567890 and then 1234567890.
     */
    private void retrieveContactNumber(Context context) {

        // Read the phone number of the picked contact entry
        Cursor cursor = context.getContentResolver().query(uriContact,
                new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER},
                null, null, null);

        // Only the first row is read; an empty cursor leaves phNumber unchanged.
        if (cursor.moveToFirst()) {
            String contactNumber = cursor.getString(cursor.getColumnIndex(
                    ContactsContract.CommonDataKinds.Phone.NUMBER));

            //Modify mob Number without SpecialCharacters
            String pho = contactNumber.replaceAll("\\s+", "").replace("+91", "");
            pho = pho.replace("*", "");
            pho = pho.replace("#", "");
            pho = pho.replace("-", "");
            pho = pho.replaceFirst("^0+(?!$)", "");
            contactNumber = pho;

            cursor.close();

            //Set Mobile Number to the EditText
            if(contactNumber.length()==10){
                phNumber.setText(contactNumber);
                Log.d(TAG, "Contact Phone Number: " + contactNumber);

            }else{
                phNumber.setText("");
                Toast.makeText(requireActivity(),"Selected Contact has Invalid Mobile number",Toast.LENGTH_SHORT).show();

            }
        }

    }


    /**
     * Shows a confirmation with the number and the typed amount. Only its Recharge button calls
     * doRecharge, which reads shaname, operatorID, mobnum and amt as they are when the button is
     * pressed.
     */
    private void sendSms() {

        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
        builder.setTitle("Verify This on Customer Side");

        builder.setMessage("Are you sure want to Recharge?" + "\n" + "Number : " + mobnum + "\nAmount : " + amount.getText().toString());
        builder.setPositiveButton("Recharge", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                doRecharge(shaname, operatorID, mobnum, amt);

            }

        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        // For DTH only, a third button fetches the customer details for the number before the user
        // commits.
        if ("dth".equals(Rvalue)) {
            builder.setNeutralButton("User details", (dialog, which) -> getDTHUserDetails());
        }

        builder.show();
    }

    /**
     * Posts the recharge with the user name, provider id, number and amount passed as arguments
     * rather than read from the form. Success and failure both show the server message as plain
     * text and then run checkRating; success also reloads the balance.
     */
    private void doRecharge(String sName, final String service, final String number, final String rechargeAmount) {

        progressDialog.setMessage("Processing your Recharge to" + number);
        progressDialog.setCancelable(false);
        showDialog();
        // Clearing fires the watchers and resets the spinner, but getParams uses the captured
        // arguments, so the posted values do not change.
        clearText();

        StringRequest request = new StringRequest(Request.Method.POST, new URLS().rechargeLink, response -> {
            hideDialog();
            try {
                JSONObject object = new JSONObject(response);

                String status = object.getString("status");
                // Called for every reply that parses, success or not; checkRating later compares
                // the stored count with 5.
                prefManager.setCountForRating(true);

                if (status.equals("success")) {
                    hideDialog();
                    updateBalance(sName);
                    // Html.fromHtml(...).toString() strips the markup, so the alert shows plain
                    // text.
                    String Msg = Html.fromHtml(object.getString("message")).toString();

                    final AlertDialog alertDialog = new AlertDialog.Builder(requireActivity()).create();

                    alertDialog.setMessage(Msg);
                    alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Okay", (dialog, which) -> checkRating());


                    alertDialog.show();

                } else {
                    hideDialog();
                    String msg = Html.fromHtml(object.getString("message")).toString();
                    final AlertDialog alertDialog = new AlertDialog.Builder(requireActivity()).create();

                    alertDialog.setMessage(msg);
                    alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Okay", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            checkRating();
                        }
                    });


                    alertDialog.show();


                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }, error -> {
            // Every Volley error, timeouts included, shows the same submitted-check-report alert;
            // with zero retries the request is sent once.
            hideDialog();

            VolleyLog.d("Recharge Err", String.valueOf(error));
            Utility.doAlert(requireActivity(), "Recharge", "Your Recharge has been Submitted Successfully.Check Report.");
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> objectMap = new HashMap<>();
                objectMap.put("user_name", sName);
                objectMap.put("service_provider", service);

                objectMap.put("amount", rechargeAmount);
                //recharge number
                objectMap.put("recharge_number", number);

                objectMap.put("token", AppController.APP_VALUE);
                objectMap.put("version_code", Utility.getVersionCode(requireActivity()));
                objectMap.put("app_token", getResources().getString(R.string.def_token));
                objectMap.put("user_mob", prefManager.S_USERNAME_NEW());
                return objectMap;
            }
        };

        // Timeout in milliseconds comes from the stored setting; zero retries.
        request.setRetryPolicy(new DefaultRetryPolicy(prefManager.getRechargeCall(), 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        AppController.getInstance().addToRequestQueue(request, "req_recharge");

    }

    /**
     * Prompts only when the stored rating flag is 1 and the count equals exactly 5; the count is
     * reset before the dialog shows. Rate now stores 2 and opens the store page, Never stores 0
     * and Later stores 1. Since only 1 prompts, the first two end future prompts.
     */
    private void checkRating() {
        Log.d(TAG, "checkRating: " + prefManager.getRating());
        if ("1".equals(prefManager.getRating())) {
            Log.d(TAG, "checkRating: " + prefManager.getCountForRating());
            if (prefManager.getCountForRating() == 5) {
                prefManager.setCountForRating(false);

                final AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
                builder.setTitle("Rate us");
                builder.setMessage("Rate us on play store");
                builder.setPositiveButton("Rate now", (dialogInterface, i) -> {

                    prefManager.setRating("2");
                    Utility.openPlayStore(requireActivity());
                });

                builder.setNegativeButton("Never", (dialogInterface, i) -> prefManager.setRating("0"));

                builder.setNeutralButton("Later", (dialogInterface, i) -> prefManager.setRating("1"));

                builder.show();
            }
        }
    }

    /**
     * Posts the user name to the wallet-balance endpoint. On success it stores the balance and
     * writes it into the activity's balance view and, when the grid setting is off, the navigation
     * header view. Errors are only logged.
     */
    private void updateBalance(final String shaname) {

        Log.d("Get", "balance");
        StringRequest request = new StringRequest(Request.Method.POST, new URLS().userWalletBalLink, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("Response", response);
                try {
                    JSONObject object = new JSONObject(response);
                    String status = object.getString("status");
                    Log.d("Status :", status);

                    if (status.equals("success")) {

                        String balance = object.getString("message");
                        Log.d("Balance :", balance);
                        prefManager.setBalance(balance);
                        // Same condition under which onCreateView bound balanceTextView, so the
                        // view is non-null here.
                        if (prefManager.getGridShow() != true) {
                            balanceTextView.setText("Wallet Balance: \u20B9" + balance);
                        }
                        balanceText.setText("\u20B9" + balance);

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, error -> VolleyLog.d("volleyErr", error.getMessage())) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> objectMap = new HashMap<>();
                objectMap.put("user_name", shaname);
                objectMap.put("token", AppController.APP_VALUE);
                objectMap.put("version_code", Utility.getVersionCode(requireActivity()));
                objectMap.put("app_token", getResources().getString(R.string.def_token));
                objectMap.put("user_mob", prefManager.S_USERNAME_NEW());
                return objectMap;
            }
        };

        AppController.getInstance().addToRequestQueue(request, "req_balance");
    }

    /**
     * Looks up the operator and circle for a number, with the request type following Rvalue. On
     * success it stores plansApi, plus the master ids for one api value, and shows the circle as
     * the operator field's error text. It then selects the row whose name matches the reply, or
     * the first row when none matches, and shows the plans button.
     */
    private void checkOperatorReal(String mobile) {

        // Returns before showing the dialog, so a manual DTH choice is neither overwritten nor
        // interrupted.
        if (userChoosed){
            return;
        }

        final String mobNo = phNumber.getText().toString();
        progressDialog.setMessage("Getting Provider for " + mobile);
        progressDialog.setCancelable(true);

        // Cancelling the dialog cancels every request tagged req_operator, including this one.
        progressDialog.setOnCancelListener(dialogInterface -> AppController.getInstance().cancelPendingRequests("req_operator"));
        showDialog();

        StringRequest stringRequest = new StringRequest(com.android.volley.Request.Method.POST, new URLS().operatorCheckLinkReal, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {


                hideDialog();

                Log.d(TAG, "checkOperatorReal : " + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);

                    String status = jsonObject.getString("status");
                    if ("success".equals(status)) {
                        if ("freecharge".equals(jsonObject.getString("api"))) {

                            operatorMasterId = jsonObject.getInt("opMasterID");
                            circleMasterId = jsonObject.getString("circleMasterId");

                        }

                        plansApi = jsonObject.getString("api");
                        String message = jsonObject.getString("message");
                        opName = message;
                        circleName = jsonObject.getString("circle");
                        operatorlayout.setError(circleName);

                        Log.d(TAG, "onResponse: op:" + message);
                        int index = 0;
                        // Prepaid reads prepaidLists. The following if/else picks postpaidLists or
                        // dthLists, and for prepaid neither branch runs, so the prepaid index
                        // stands. Example: with names [placeholder, A, B] and message B, index
                        // becomes 2.
                        if (Rvalue.equals("prepaid")) {
                            index = prepaidLists.indexOf(message);
                        }
                        if (Rvalue.equals("postpaid")) {
                            index = postpaidLists.indexOf(message);
                        } else if (Rvalue.equals("dth")) {
                            index = dthLists.indexOf(message);
                        }


                        // indexOf gives -1 for a missing name, which selects row 0; an index at or
                        // past the adapter count changes nothing.
                        if (index >= 0) {
                            if (index < operator.getAdapter().getCount()) {
                                // setSelection fires no listener when the position is unchanged.
                                // For DTH the listener is called by hand, so the length check and
                                // buttons update for the same operator.
                                boolean reselect = "dth".equals(Rvalue) && index == operator.getSelectedItemPosition();
                                operator.setSelection(index);
                                if (reselect)
                                    new MyOnItemSelectedListener().onItemSelected(operator, operator.getSelectedView(), index, operator.getSelectedItemId());
                            }
                        } else {
                            operator.setSelection(0);
                        }

                        viewPlanBtn.setVisibility(View.VISIBLE);


                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideDialog();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> map = new HashMap<>();
                map.put("mobile", mobile);

                if (Rvalue.equals("prepaid"))
                    map.put("req_type", "check_operator");
                else if (Rvalue.equals("dth"))
                    map.put("req_type", "check_dth_operator");
                else if (Rvalue.equals("postpaid")) {
                    map.put("req_type", "postpaid_operator");
                }
                map.put("token", AppController.APP_VALUE);
                map.put("version_code", Utility.getVersionCode(requireActivity()));
                map.put("app_token", getResources().getString(R.string.def_token));
                map.put("user_mob", prefManager.S_USERNAME_NEW());

                Log.d(TAG, "getParams: " + map);
                return map;
            }
        };

        // 50-second timeout with two retries and backoff 1, so a slow reply can lead to up to
        // three sends.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(50000, 2, 1f));
        AppController.getInstance().addToRequestQueue(stringRequest, "req_operator");

    }

    /**
     * Sends a GET to the prefix endpoint for the number. For each entry it stores the circle and
     * master ids, shows the circle and, for recognised master ids, selects a fixed spinner
     * position and reveals the plans button. Those positions depend on the order of the prepaid
     * list; one case looks its name up in prepaidLists instead.
     */
    private void checkOperator(String mobile) {
        String url = new URLS().operatorCheckLink + mobile;

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null, (Response.Listener<JSONObject>) response -> {
            Log.d(TAG, response.toString());
            try {
                JSONArray array = response.getJSONArray("prefixData");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = (JSONObject) array.get(i);


                    circleName = object.getString("circleName");

                    //getting opear id  and showing in spinner
                    int ID = object.getInt("operatorMasterId");
                    operatorMasterId = ID;
                    circleMasterId = object.getString("circleMasterId");
                    String productMasterId = object.getString("productMasterId");
                    String prefixValue = object.getString("prefixValue");


                    state.setText(circleName);
                    viewPlanBtn.setVisibility(View.GONE);



                    if (ID == 3) {

                        operator.setSelection(3);
                        viewPlanBtn.setVisibility(View.VISIBLE);

                    }

                    if (ID == 2) {

                        int val = prepaidLists.indexOf("Airtel");
                        operator.setSelection(val);
                        viewPlanBtn.setVisibility(View.VISIBLE);

                    }

                    if (ID == 6) {
                        operator.setSelection(5);
                        viewPlanBtn.setVisibility(View.VISIBLE);

                    }

                    if (ID == 1) {
                        operator.setSelection(1);
                        viewPlanBtn.setVisibility(View.VISIBLE);

                    }
                    if (ID == 5) {
                        operator.setSelection(13);
                        viewPlanBtn.setVisibility(View.VISIBLE);

                    }

                    if (ID == 22) {
                        operator.setSelection(10);
                        viewPlanBtn.setVisibility(View.VISIBLE);

                    }

                    if (ID == 54) {
                        operator.setSelection(8);
                        viewPlanBtn.setVisibility(View.VISIBLE);


                    }

                    if (ID == 90) {
                        operator.setSelection(6);
                        viewPlanBtn.setVisibility(View.VISIBLE);


                    }

                    if (ID == 14) {
                        operator.setSelection(22);
                        viewPlanBtn.setVisibility(View.VISIBLE);


                    }

                    if (ID == 11) {
                        operator.setSelection(12);
                        viewPlanBtn.setVisibility(View.VISIBLE);

                    }

                    if (ID == 42) {
                        operator.setSelection(15);
                        viewPlanBtn.setVisibility(View.VISIBLE);


                    }
                    if (ID == 13) {
                        operator.setSelection(16);
                        viewPlanBtn.setVisibility(View.VISIBLE);


                    }

                    if (ID == 10) {

                        viewPlanBtn.setVisibility(View.VISIBLE);


                    }


                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }, (Response.ErrorListener) error -> {
            VolleyLog.d(TAG, "Error: " + error.getMessage());
            // Any error, whatever its cause, shows the same connection toast.
            Toast.makeText((Context) requireActivity().getApplicationContext(), "No Internet Connection,Try again", Toast.LENGTH_SHORT).show();
        });

        AppController.getInstance().addToRequestQueue(jsonObjectRequest);
    }


    /**
     * When the view takes focus, the window is set to keep the soft keyboard visible.
     */
    private void requestFocus(View view) {
        if (view.requestFocus()) {
            requireActivity().getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }


    /**
     * Copies the text into mobnum, then requires a non-blank value of exactly ten characters,
     * counted on the raw text. On failure it sets the layout error and focuses the field; on
     * success it clears the error.
     */
    public boolean validateMobile() {
        mobnum = phNumber.getText().toString();
        if (phNumber.getText().toString().trim().isEmpty()) {
            mobileLayout.setError(getString(R.string.emptymobilenumber));
            requestFocus(phNumber);
            return false;
        } else if (phNumber.length() != 10) {
            mobileLayout.setError(getString(R.string.mobilenumberdigit));
            requestFocus(phNumber);
            return false;
        } else {
            mobileLayout.setError(null);
        }
        return true;
    }


    /**
     * Position 0 is the first row, which the placeholder inserts make the Select row, so it counts
     * as no operator.
     */
    public boolean validateoperator() {
        if (operator.getSelectedItemPosition() == 0) {
            Toast.makeText(requireActivity(), "Select Operator", Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

    /**
     * Returns the flag the selection listener last computed for DTH ids 28 to 33, without
     * rechecking. Other ids never write it, so it keeps its last value, which starts as false.
     */
    public boolean validatedthsmartnumber() {
        return validatedth;
    }

    /**
     * Parses the amount and checks the inclusive range for the type: prepaid 5 to 10000, postpaid
     * 50 to 25000, DTH 10 to 25000. Example: 4 for prepaid sets the error, focuses the field and
     * returns false. It also stores the text in amt for the recharge call.
     */
    public boolean validateamtlimit() {

        amt = amount.getText().toString();
        // The literal text null counts as 0. Integer.parseInt throws on non-digit text or on
        // values beyond int range.
        if ("null".equals(amt)) {
            amt = "0";

        }

        int amt1 = Integer.parseInt(amt);

        if (Rvalue.equals("prepaid")) {
            if ((amt1 > 10000) || (amt1 < 5)) {
                amountLayout.setError(getString(R.string.prepaidamnt));
                requestFocus(amount);
                return false;

            } else {
                amountLayout.setError(null);
                return true;

            }


        } else if (Rvalue.equals("postpaid")) {
            if ((amt1 > 25000) || (amt1 < 50)) {
                requestFocus(amount);
                amountLayout.setError(getString(R.string.postpaidamnt));
                return false;

            } else {
                amountLayout.setError(null);
                return true;

            }

        } else if (Rvalue.equals("dth")) {
            // An out-of-range DTH amount sets the error and falls through to the final return
            // false.
            if ((amt1 > 25000) || (amt1 < 10)) {
                requestFocus(amount);
                amountLayout.setError(getString(R.string.dthamnt));


            } else {
                amountLayout.setError(null);
                return true;

            }

        }
        return false;
    }


    /**
     * Copies the text into dt, then requires a non-blank value of at least six characters, setting
     * or clearing the layout error.
     */
    public boolean validatedthnumber() {

        dt = dthnumbers.getText().toString();
        if (dthnumbers.getText().toString().trim().isEmpty()) {
            dthnumberlayout.setError(getString(R.string.DTHnumberempty));
            requestFocus(dthnumbers);
            return false;
        } else if (dt.length() < 6) {

            dthnumberlayout.setError(getString(R.string.dthnumber));
            requestFocus(dthnumbers);
            return false;
        } else {
            dthnumberlayout.setError(null);
        }
        return true;
    }


    /**
     * Runs on each spinner selection, whether the user made it or code did. It reads the provider
     * id at the new position, updates the DTH and postpaid buttons, and maps the id to
     * operatorcode, operatorMasterId or the DTH length flag.
     */
    private class MyOnItemSelectedListener implements AdapterView.OnItemSelectedListener {
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {

            // opID.get(pos) requires opID to have been rebuilt with the rows bound to the spinner;
            // a shorter opID throws IndexOutOfBoundsException.
            operatorvalue = opID.get(pos);
            operatorID = opID.get(pos);

            if ("dth".equals(Rvalue)) {

                // Any real DTH choice, manual or set by a lookup reply, blocks further automatic
                // lookups until the DTH text changes.
                if(operator.getSelectedItemPosition()>0){
                    userChoosed=true;
                }

                // Cancels any pending DTH lookup, so a scheduled check cannot replace the operator
                // just chosen.
                handler.removeCallbacks(input_finish_checker);

                // Heavy refresh and plans appear only with a real operator and more than five DTH
                // characters.
                if (operator.getSelectedItemPosition()>0 && dthnumbers.getText().length() > 5) {
                    heavyRefresh.setVisibility(View.VISIBLE);
                    viewPlanBtn.setVisibility(View.VISIBLE);
                }
            }

            if ("postpaid".equals(Rvalue)) {

                // The bill button needs a real operator and more than eight characters in the
                // mobile field; otherwise it is hidden.
                if (operator.getSelectedItemPosition() > 0 && phNumber.getText().toString().length() > 8) {
                    viewPlanBtn.setVisibility(View.VISIBLE);
                } else {
                    viewPlanBtn.setVisibility(View.GONE);
                }
            }


            // Maps the provider id to operatorcode and, for most ids, operatorMasterId. Ids 1 and
            // 6 reuse operatorID as the code, id 9 leaves operatorMasterId unchanged, and unlisted
            // ids change neither. Ids 28 to 33 only set validatedth from the DTH length: 10, 11,
            // 12, 11, 10, or 6 to 9 characters.
            switch (operatorvalue) {
                case "1":
                    operatorcode = operatorID;
                    operatorMasterId = 2;
                    break;
                case "2":
                    operatorcode = "VD";
                    operatorMasterId = 14;
                    break;
                case "3":
                    operatorcode = "BS";
                    operatorMasterId = 3;
                    break;
                case "4":
                    operatorcode = "RC";
                    operatorMasterId = 10;
                    break;
                case "5":
                    operatorcode = "RG";
                    operatorMasterId = 11;
                    break;
                case "6":
                    operatorcode = operatorID;
                    operatorMasterId = 1;
                    break;
                case "7":
                    operatorcode = "ID";
                    operatorMasterId = 6;
                    break;
                case "8":
                    operatorcode = "TI";
                    operatorMasterId = 42;
                    break;
                case "9":
                    operatorcode = "LP";
                    break;
                case "10":
                    operatorcode = "TD";
                    operatorMasterId = 5;
                    break;
                case "12":
                    operatorcode = "MT";
                    operatorMasterId = 22;
                    break;
                case "16":
                    operatorcode = "BV";
                    operatorMasterId = 3;
                    break;
                case "17":
                    operatorcode = "ML";
                    operatorMasterId = 54;
                    break;
                case "19":
                    operatorcode = "DS";
                    operatorMasterId = 5;
                    break;
                case "28":
                    //smartnumber airtel
                    if ((dthnumbers.getText().toString().length() == 10))
                        validatedth = true;
                    else {
                        validatedth = false;
                        Toast.makeText(requireActivity(), "Airtel DTH Number Length is 10 ", Toast.LENGTH_LONG).show();
                    }
                    break;
                case "29":
                    //smartnumber dish
                    if ((dthnumbers.getText().toString().length() == 11))
                        validatedth = true;
                    else {
                        validatedth = false;
                        Toast.makeText(requireActivity(), "DISH TV Number Length is 11 ", Toast.LENGTH_LONG).show();
                    }

                    break;
                case "30":
                    //smartnumber reliance
                    if ((dthnumbers.getText().toString().length() == 12))
                        validatedth = true;
                    else {
                        validatedth = false;
                        Toast.makeText(requireActivity(), "Reliance BIG TV Number Length is 12 ", Toast.LENGTH_LONG).show();
                    }

                    break;
                case "31":
                    //smartnumber sundirect
                    if ((dthnumbers.getText().toString().length() == 11))
                        validatedth = true;
                    else {
                        validatedth = false;
                        Toast.makeText(requireActivity(), "Sun Direct DTH Number Length is 11 ", Toast.LENGTH_LONG).show();
                    }

                    break;
                case "32":
                    //smartnumber tata sky
                    if ((dthnumbers.getText().toString().length() == 10))
                        validatedth = true;
                    else {
                        validatedth = false;
                        Toast.makeText(requireActivity(), "TATA SKY Number Length is 10 ", Toast.LENGTH_LONG).show();
                    }

                    break;

                case "33":
                    //smartnumber videocon
                    if (dthnumbers.getText().toString().length() >= 6 && dthnumbers.getText().toString().length() <= 9)
                        validatedth = true;
                    else {
                        validatedth = false;
                        Toast.makeText(requireActivity(), "Videocon D2H Number Length is 6 to 9 ", Toast.LENGTH_LONG).show();
                    }

                    break;

                // The three placeholder ids clear operatorcode, so no earlier operator's code
                // lingers.
                case "200":
                case "300":
                case "400":
                    operatorcode = null;
                    break;

                default:
                    break;

            }


        }

        public void onNothingSelected(AdapterView<?> arg0) {
        }

    }


    /**
     * Watches the mobile field for prepaid and postpaid: it starts a lookup at ten characters,
     * resets the operator state when the field empties, and toggles the bill button on every
     * change.
     */
    private class PhoneNumberWatcher implements TextWatcher {

        private View view;

        public PhoneNumberWatcher(View view) {
            this.view = view;
        }

        public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        }

        public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {



            String mobile = phNumber.getText().toString();


            // Rvalue is only ever assigned string literals in this class, so == compares against
            // the same interned literals.
            if (Rvalue == "prepaid" || Rvalue == "postpaid") {

                // Every edit that leaves exactly ten characters starts a new lookup, including
                // retyping the last digit.
                if (mobile.length() == 10) {
                    //call operator check API
                    checkOperatorReal(mobile);

                } else if (mobile.length() == 0) {
                    // An empty field clears the circle text, selects the first row and hides the
                    // plans button.
                    operatorlayout.setError("");
                    circleName = "";
                    operator.setSelection(0);
                    state.setText("");
                    viewPlanBtn.setVisibility(View.GONE);
                }
            }

            // Runs on every change. Only postpaid with a real operator and more than eight
            // characters keeps the bill button; for the other types it is hidden until a later
            // lookup reply shows it.
            if ("postpaid".equals(Rvalue) && operator.getSelectedItemPosition() > 0 && mobile.length() > 8) {
                viewPlanBtn.setVisibility(View.VISIBLE);
            } else {
                viewPlanBtn.setVisibility(View.GONE);
            }


        }

        public void afterTextChanged(Editable editable) {
        }
    }


    /**
     * Shows the shared dialog only if it is not already showing, and hideDialog dismisses only
     * when it is showing, so repeated calls do nothing.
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
     * Debounces DTH lookups. Each change cancels the pending runnable, and once the text is longer
     * than five characters afterTextChanged records the time and posts the runnable after delay
     * ms. Example with delay 1000: edits at 0, 300 and 600 ms leave one lookup at about 1600 ms.
     */
    private class DthNumberWatcher implements TextWatcher {

        private View view;

        public DthNumberWatcher(View view) {
            this.view = view;
        }

        public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        }

        public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            // Any edit lifts the manual-choice block, so the next scheduled lookup may pick the
            // operator again.
            userChoosed=false;
            // validate the user has stopped typing
            handler.removeCallbacks(input_finish_checker);
            String mobile = dthnumbers.getText().toString();

            // Heavy refresh hides when fewer than six characters remain or an operator is already
            // selected; the selection listener shows it again.
            if (mobile.length() < 6 || operator.getSelectedItemPosition()>0) {
                heavyRefresh.setVisibility(View.GONE);

            }

            // Under eight characters, the operator, circle and plans button are reset;
            // setSelection(0) also fires the selection listener.
            if (mobile.length() < 8) {
                circleName = "";
                operator.setSelection(0);
                state.setText("");
                viewPlanBtn.setVisibility(View.GONE);
            }


        }

        public void afterTextChanged(Editable editable) {

            Log.d(TAG, "afterTextChanged: " + editable);
            // Only text longer than five characters schedules a lookup; shorter text leaves
            // nothing pending, because onTextChanged already removed the callback.
            if (editable.length() > 5) {


                last_text_edit = System.currentTimeMillis();
                handler.postDelayed(input_finish_checker, delay);

            }
        }
    }
}
