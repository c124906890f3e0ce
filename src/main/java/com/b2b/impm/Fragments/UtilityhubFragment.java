/*
 * Runs a bill-payment screen that walks the user through choosing a category, then an operator,
 * then entering bill details, and each step loads its choices from the server by POST. initialize
 * calls getTypes to fill the category spinner. Picking a category calls getOperators, which fills
 * three parallel lists indexed by spinner position. Picking an operator calls getParams, which
 * reveals the input fields and stores isfetch. The pay button validates and calls fetchBill, whose
 * Pay choice calls doRecharge, which on success clears the form and calls updateBalance. Intent
 * extras "op_type" and "operator" can preselect and lock both spinners, and one ProgressDialog is
 * shared by every request.
 */
package com.b2b.impm.Fragments;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.b2b.impm.AppController;
import com.b2b.impm.Constants.URLS;
import com.b2b.impm.PrefManager;
import com.b2b.impm.R;
import com.b2b.impm.Utility.Utility;
import com.google.android.material.textfield.TextInputLayout;
import com.toptoche.searchablespinnerlibrary.SearchableSpinner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UtilityhubFragment extends Fragment {

    private final String TAG = "UtilityhubFragment";
    PrefManager prefManager;
    EditText consumer_no, bill_amt, optional1, customer_no;
    Button pay_bill_btn;
    ProgressDialog progressDialog;
    TextView utility_title_TextView, utility_optypeTextView, balanceText, balanceTextView;
    Bundle bundle;

    SearchableSpinner select_utility_type, select_operator_type;
    /**
     * shaname holds the username read from PrefManager and is sent as user_name in every request.
     */
    String operator_type, shaname;
    private ArrayAdapter<String> opTypesAdapter, operatorsAdapter;
    /**
     * operatorsList (display names), operatorsListFullText (biller ids sent to the server) and
     * operatorIds (service provider ids) are filled together, so one spinner position indexes the
     * same operator in all three.
     */
    ArrayList<String> opTypesLists, operatorsList, operatorsListFullText, operatorIds;
    TextInputLayout cons_layout, amt_layout, op1_layout, cus_no_layout;
    /**
     * isfetch is set from the getParams response and sent back unchanged in the check_bill
     * request; it stays empty until an operator's parameters load.
     */
    private String isfetch = "";
    /**
     * consHint keeps the layout's original consumer hint, so it can be restored after a FASTag
     * category swaps in "Vehicle number".
     */
    private CharSequence consHint;

    public UtilityhubFragment() {
        // Required empty public constructor
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_utilityhub, container, false);
        initialize(v);
        // These extras come from the hosting activity's intent, and getOperators later reads
        // "operator" from them to preselect an operator.
        bundle = requireActivity().getIntent().getExtras();
        Log.d(TAG, "onCreateView: bundle  "+bundle.getString("request_type"));

        return v;
    }

    private void initialize(View v) {

        // The balance view is looked up in the activity's layout, not the inflated fragment view,
        // because it lives outside this fragment.
        balanceText = requireActivity().findViewById(R.id.rechargeBalanceTextView);
        utility_title_TextView = v.findViewById(R.id.utility_title);
        utility_optypeTextView = v.findViewById(R.id.utility_optype);
        consumer_no = v.findViewById(R.id.bill_consumer_no);
        bill_amt = v.findViewById(R.id.bill_amount);
        optional1 = v.findViewById(R.id.optional1);
        customer_no = v.findViewById(R.id.billing_cus_mob);

        cons_layout = v.findViewById(R.id.consumer_no_layout);
        amt_layout = v.findViewById(R.id.bill_amount_layout);
        op1_layout = v.findViewById(R.id.optional1_layout);
        cus_no_layout = v.findViewById(R.id.customer_mob_layout);
        // The hint is read here, before any category can change it, so it holds the layout's own
        // text.
        consHint = cons_layout.getHint();

        select_utility_type = v.findViewById(R.id.utility_type_select);
        select_operator_type = v.findViewById(R.id.utility_operator_select);

        pay_bill_btn = v.findViewById(R.id.pay_bill);

        prefManager = new PrefManager(requireActivity());
        progressDialog = new ProgressDialog(requireActivity());
        balanceText = requireActivity().findViewById(R.id.rechargeBalanceTextView);

        shaname = prefManager.S_USERNAME();
        opTypesLists = new ArrayList<>();
        operatorsList = new ArrayList<>();
        operatorsListFullText = new ArrayList<>();
        operatorIds = new ArrayList<>();

        // Position 0 is the "Choose" placeholder added by getTypes. Any real pick loads that
        // category's operators, and the placeholder hides the operator spinner and every input
        // field.
        select_utility_type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position > 0) {
                    utility_title_TextView.setText(opTypesLists.get(position));
                    getOperators(opTypesLists.get(position));


                } else {
                    utility_title_TextView.setText("Bill Payment");
                    select_operator_type.setSelection(0);
                    select_operator_type.setVisibility(View.GONE);
                    amt_layout.setVisibility(View.GONE);
                    cons_layout.setVisibility(View.GONE);
                    cus_no_layout.setVisibility(View.GONE);
                    op1_layout.setVisibility(View.GONE);
                    pay_bill_btn.setVisibility(View.GONE);

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        select_operator_type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // The display name goes to the subtitle, while the full_text value at the same
                // index is the biller id passed to getParams. Position 0 hides the inputs again.
                if (position > 0) {
                    utility_optypeTextView.setText(operatorsList.get(position));
                    getParams(operatorsListFullText.get(position));

                } else {
                    utility_optypeTextView.setText("");
                    amt_layout.setVisibility(View.GONE);
                    cons_layout.setVisibility(View.GONE);
                    cus_no_layout.setVisibility(View.GONE);
                    op1_layout.setVisibility(View.GONE);
                    pay_bill_btn.setVisibility(View.GONE);

                }


            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }

        });

        // Because of short-circuit evaluation, validateAmount runs only when the consumer field
        // passes, so just one error shows at a time. A valid form starts the bill fetch, not the
        // payment itself.
        pay_bill_btn.setOnClickListener(v1 -> {

            if (!validateConsumer() || !validateAmount())
                return;
            fetchBill();
        });


        // This request starts the whole chain, and no other spinner has data until its response
        // arrives.
        getTypes();
    }

    public boolean validateConsumer() {

        // Only a blank field or the exact text "0" is rejected. For example, "00" or " 0" passes,
        // since the zero check uses the untrimmed text.
        if (consumer_no.getText().toString().trim().isEmpty() || "0".equals(consumer_no.getText().toString())) {
            cons_layout.setError("Enter valid detail");
            return false;
        } else {
            cons_layout.setError(null);
        }
        return true;
    }

    /**
     * This check follows the same rule as validateConsumer, so "0.00" passes and only "" or "0"
     * sets the error from R.string.fill_amount.
     */
    private boolean validateAmount() {
        if (bill_amt.getText().toString().trim().isEmpty() || "0".equals(bill_amt.getText().toString())) {
            amt_layout.setError(getString(R.string.fill_amount));
            return false;
        } else {
            amt_layout.setError(null);
        }

        return true;
    }

    /**
     * doRecharge is reached only from the Pay button of a fetchBill dialog. It reads the selected
     * positions when called, so the operator and category must still be selected at that point.
     */
    private void doRecharge() {
        progressDialog.setMessage("Paying Bill...");
        progressDialog.setCancelable(false);
        showDialog();
        // The operator's provider id and the category name both come from the parallel lists,
        // using the spinners' current positions.
        String sid = operatorIds.get(select_operator_type.getSelectedItemPosition());
        final String utilid = opTypesLists.get(select_utility_type.getSelectedItemPosition());
        StringRequest stringRequest = new StringRequest(Request.Method.POST, new URLS().rechargeLink,
                response -> {
                    hideDialog();
                    Log.d("recharge Response", response);

                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        String status = jsonObject.getString("status");
                        Log.d("Status :", status);
                        // On success the inputs are cleared and the wallet balance is refreshed.
                        // The server message may contain HTML and is shown as plain text.
                        if (status.equals("success")) {
                            clearText();
                            hideDialog();
                            updateBalance(shaname);
                            String message = Html.fromHtml(jsonObject.getString("message")).toString();
                            AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
                            builder.setMessage(message);
                            builder.setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                }
                            });
                            builder.create().show();

                        } else {
                            hideDialog();
                            String message = Html.fromHtml(jsonObject.getString("message")).toString();
                            AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
                            builder.setMessage(message);
                            builder.setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                }
                            });
                            builder.create().show();

                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }, error -> {
            // On a network or timeout error the form is still cleared, and the user is told the
            // payment was submitted and to check the report.
            VolleyLog.d("volleyErr", error.getMessage());
            hideDialog();
            clearText();
            Utility.doAlert(requireActivity(), "Recharge", "Bill payment has been Submitted Successfully.Check Report.");

        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("user_name", shaname);
                params.put("req_type", "get_params");
                params.put("service_provider", sid);
                params.put("amount", bill_amt.getText().toString());
                params.put("recharge_number", consumer_no.getText().toString());
                params.put("customer_number", customer_no.getText().toString());
                params.put("from_bbps", "1");
                params.put("utilid", utilid);
                params.put("opt1", optional1.getText().toString());
                params.put("token", AppController.APP_VALUE);
                params.put("version_code", Utility.getVersionCode(requireActivity()));
                params.put("app_token", getResources().getString(R.string.def_token));
                params.put("user_mob", prefManager.S_USERNAME_NEW());

                Log.d(TAG, "getParams: rechargeparam" + params);
                return params;
            }
        };
        // The timeout is 120 seconds with zero retries, so Volley sends this payment POST once and
        // does not resend it on timeout.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(120000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(stringRequest, "doRecharge");
    }

    /**
     * operator is the full_text biller id of the chosen operator. The response decides which
     * inputs appear and whether the button fetches the bill first.
     */
    private void getParams(String operator) {

        progressDialog.setMessage("Getting Operators...");
        progressDialog.setCancelable(false);
        showDialog();

        StringRequest strReq = new StringRequest(Request.Method.POST,
                new URLS().hub, response -> {
            hideDialog();
            Log.d("types Response", response);

            try {
                JSONObject jsonObject = new JSONObject(response);
                String status = jsonObject.getString("status");
                Log.d("Status :", status);
                if (status.equals("success")) {

                    String opt1 = jsonObject.optString("opt1", "");

                    // Only the exact string "FALSE" switches the button to plain "Pay Bill" and
                    // shows a toast; any other value, including a missing key, keeps "Fetch & Pay
                    // Bill".
                    isfetch = jsonObject.optString("isfetch", "");

                    if ("FALSE".equals(isfetch)) {

                        pay_bill_btn.setText("Pay Bill");
                        Toast.makeText(requireActivity(), "Bill fetch not available for this operator.", Toast.LENGTH_SHORT).show();
                    } else
                        pay_bill_btn.setText("Fetch & Pay Bill");


                    // A non-empty opt1 is shown as the hint of the optional field, so the server
                    // names what that field asks for. Otherwise the field stays hidden.
                    if (!"".equals(opt1)) {
                        op1_layout.setVisibility(View.VISIBLE);
                        op1_layout.setHint(opt1);
                    } else {

                        op1_layout.setVisibility(View.GONE);
                    }

                    amt_layout.setVisibility(View.VISIBLE);
                    cons_layout.setVisibility(View.VISIBLE);
                    cus_no_layout.setVisibility(View.VISIBLE);
                    pay_bill_btn.setVisibility(View.VISIBLE);

                } else {
                    pay_bill_btn.setVisibility(View.GONE);
                    Utility.doAlert(requireActivity(), "", jsonObject.optString("message"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }, error -> {
            VolleyLog.d("volleyErr", error.getMessage());
            hideDialog();
        })
        {
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("user_name", shaname);
                params.put("req_type", "get_params");
                params.put("biller_id_ops", operator);
                params.put("token", AppController.APP_VALUE);
                params.put("version_code", Utility.getVersionCode(requireActivity()));
                params.put("app_token", getResources().getString(R.string.def_token));
                params.put("user_mob", prefManager.S_USERNAME_NEW());

                Log.d(TAG, "getParams: params " + params);
                return params;
            }
        };

        // Several requests in this file use the tag "req_balance", so anything that cancels by
        // that tag affects all of them.
        AppController.getInstance().addToRequestQueue(strReq, "req_balance");

    }

    /**
     * fetchBill sends check_bill with the consumer number, amount and stored isfetch flag. Both
     * the success and the network-error paths end in a dialog whose Pay button calls doRecharge.
     */
    private void fetchBill() {
        progressDialog.setMessage("Fetching Bill...");
        progressDialog.setCancelable(false);
        showDialog();

        StringRequest strReq = new StringRequest(Request.Method.POST,
                new URLS().hub, response -> {
            hideDialog();
            Log.d("fetchBill Response", response);

            try {
                JSONObject jsonObject = new JSONObject(response);
                String status = jsonObject.getString("status");
                Log.d("Status :", status);
                // On success the server's HTML message, the fetched bill, is shown and the user
                // confirms payment from there.
                if (status.equals("success")) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());

                    builder.setTitle("Bill Pay");

                    builder.setMessage(Html.fromHtml(jsonObject.optString("message")));

                    builder.setPositiveButton("Pay",
                            (dialog, id) -> doRecharge());


                    builder.setNegativeButton("Cancel",
                            (dialog, which) -> {
                            });

                    builder.show();
                } else if ("failed".equals(status)) {
                    Utility.doAlert(requireActivity(), "", jsonObject.optString("message"));

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }, error -> {
            VolleyLog.d("volleyErr", error.getMessage());
            hideDialog();

            AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());

            builder.setTitle("Bill Pay");

            builder.setMessage("Cannot fetch bill detail.Are you sure want to pay ₹" + bill_amt.getText().toString()+"?");

            builder.setPositiveButton("Pay",
                    (dialog, id) -> doRecharge());


            builder.setNegativeButton("Cancel",
                    (dialog, which) -> {
                    });

            builder.show();

        })
        {
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("user_name", shaname);
                params.put("req_type", "check_bill");
                params.put("recharge_number", consumer_no.getText().toString());
                // The consumer number is sent under both recharge_number and consumer_number.
                params.put("consumer_number", consumer_no.getText().toString());
                params.put("amount", bill_amt.getText().toString());
                params.put("isfetch", isfetch);
                // The biller id is read from the full-text list at the operator spinner's current
                // position, the same index the operator listener used.
                params.put("biller_id_ops", operatorsListFullText.get(select_operator_type.getSelectedItemPosition()));

                params.put("token", AppController.APP_VALUE);
                params.put("version_code", Utility.getVersionCode(requireActivity()));
                params.put("app_token", getResources().getString(R.string.def_token));
                params.put("user_mob", prefManager.S_USERNAME_NEW());

                Log.d(TAG, "getParams: params " + params);
                return params;
            }
        };
        // The timeout is 30 seconds with no retries.
        strReq.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(strReq, "req_balance");

    }

    /**
     * type is the category name shown in the spinner and is sent as category. The response refills
     * the operator lists and the operator spinner.
     */
    private void getOperators(String type) {
        Log.d(TAG, "getOperators: ");
        progressDialog.setMessage("Loading...");
        progressDialog.setCancelable(false);
        showDialog();

        Log.d("Get", "balance");
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                new URLS().hub,
                response -> {
                    hideDialog();
                    Log.d("ops Response", response);
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        String status = jsonObject.getString("status");
                        Log.d("Status :", status);
                        // All three lists are emptied and refilled here, so a reload never mixes
                        // operators from two categories and the shown adapter never holds emptied
                        // lists (the category spinner can report one pick twice).
                        operatorsList.clear();
                        operatorsListFullText.clear();
                        operatorIds.clear();
                        // Index 0 is the placeholder entry in all three lists
                        operatorsList.add("Choose operator");
                        operatorsListFullText.add("Choose operator");
                        operatorIds.add("0");
                        if (status.equals("success")) {
                            // The cast assumes cat_list is a JSON array; a missing key throws
                            // JSONException, which is caught and only logged.
                            JSONArray jsonArray = (JSONArray) jsonObject.get("cat_list");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                                String fullText = jsonObject1.getString("full_text");
                                String name = jsonObject1.getString("name");
                                String id = jsonObject1.getString("id");
                                Log.d(TAG, "onResponse: type:" + fullText);

                                operatorsList.add(name);
                                operatorsListFullText.add(fullText);
                                operatorIds.add(id);
                            }

                            // A new adapter is built on the refilled list, so the operator spinner
                            // shows the current category's operators.
                            setOperatorsSpinner();

                            // The "operator" extra is matched by display name against
                            // operatorsList. Selecting it runs the operator listener, which loads
                            // its parameters, and the spinner is then locked.
                            String operator_type = bundle.getString("operator");
                            if (operator_type != null) {
                                int operator_pos = operatorsList.indexOf(operator_type);
                                select_operator_type.setSelection(operator_pos);

                                select_operator_type.setClickable(false);
                                select_operator_type.setEnabled(false);
                            }
                            select_operator_type.setVisibility(View.VISIBLE);
                            // FASTag categories ask for a vehicle number. Every other category
                            // restores the saved consumer hint, so switching back after FASTag
                            // shows the original text again.
                            if ("FASTag".equals(type)) {
                                cons_layout.setHint("Vehicle number");
                            } else {
                                cons_layout.setHint(consHint);
                            }


                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }, error -> {
            VolleyLog.d("volleyErr", error.getMessage());
            hideDialog();
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("user_name", shaname);
                params.put("req_type", "get_operators");
                params.put("category", type);
                params.put("token", AppController.APP_VALUE);
                params.put("version_code", Utility.getVersionCode(requireActivity()));
                params.put("app_token", getResources().getString(R.string.def_token));
                params.put("user_mob", prefManager.S_USERNAME_NEW());
                Log.d(TAG, "getOps: " + params);

                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(stringRequest, "req_balance");


    }

    /**
     * getTypes is called once from initialize. Its response fills the category list that both
     * spinner listeners and doRecharge index into.
     */
    private void getTypes() {

        progressDialog.setMessage("Loading...");
        progressDialog.setCancelable(false);
        showDialog();

        Log.d("Get", "balance");

        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                new URLS().hub,
                response -> {
                    hideDialog();
                    Log.d("types Response", response);
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        String status = jsonObject.getString("status");
                        Log.d("Status :", status);
                        // The placeholder is added before the status check and the list is never
                        // cleared, so index 0 is "Choose" as long as this runs once.
                        opTypesLists.add("Choose");
                        if (status.equals("success")) {

                            // Each element of cats_list contributes its "type" string, and that
                            // same string is later sent as the category for getOperators.
                            JSONArray jsonArray = (JSONArray) jsonObject.get("cats_list");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                                String type = jsonObject1.getString("type");
                                Log.d(TAG, "onResponse: type:" + type);
                                opTypesLists.add(type);
                            }

                            setOpTypesSpinner();


                            // When the activity passes op_type, it is matched by name against the
                            // loaded categories and selected. The category listener then loads
                            // that category's operators, and the spinner is locked so the user
                            // cannot change it.
                            String op_type = requireActivity().getIntent().getExtras().getString("op_type");
                            Log.d(TAG, "onResponse: op_type"+op_type);
                            if (op_type != null) {
                                int op_pos = opTypesLists.indexOf(op_type);
                                select_utility_type.setSelection(op_pos);
                                select_utility_type.setEnabled(false);
                                select_utility_type.setClickable(false);
                                utility_title_TextView.setText(op_type);
                                if ("FASTag".equals(op_type)) {
                                    cons_layout.setHint("Vehicle number");
                                }


                            } else {
                                select_utility_type.setVisibility(View.VISIBLE);
                                select_operator_type.setVisibility(View.GONE);


                            }

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }, error -> {
            VolleyLog.d("volleyErr", error.getMessage());
            hideDialog();
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("user_name", shaname);
                params.put("req_type", "get_types");
                params.put("token", AppController.APP_VALUE);
                params.put("version_code", Utility.getVersionCode(requireActivity()));
                params.put("app_token", getResources().getString(R.string.def_token));
                params.put("user_mob", prefManager.S_USERNAME_NEW());
                Log.d(TAG, "getTypes: " + params);

                return params;
            }

        };
        AppController.getInstance().addToRequestQueue(stringRequest, "req_balance");


    }

    private void setOpTypesSpinner() {
        // The adapter is given opTypesLists itself, so the spinner positions match the list
        // indices used elsewhere.
        opTypesAdapter = new ArrayAdapter<>(requireActivity(), android.R.layout.simple_spinner_item,opTypesLists);
        opTypesAdapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
        select_utility_type.setAdapter(opTypesAdapter);

    }

    private void setOperatorsSpinner() {
        // This adapter also wraps operatorsList directly, so getOperators must refill the list
        // before calling this to show the new entries.
        operatorsAdapter = new ArrayAdapter<>(requireActivity(), android.R.layout.simple_spinner_item, operatorsList);
        operatorsAdapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
        select_operator_type.setAdapter(operatorsAdapter);

    }

    /**
     * SHANAME is the user whose wallet balance is requested. On success the balance from "message"
     * is saved to PrefManager and written to the activity's balance view.
     */
    private void updateBalance(final String SHANAME) {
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
                        // balanceTextView is never assigned in this class, so this branch runs
                        // only if grid mode is off and the view has been set elsewhere.
                        if (!prefManager.getGridShow() && balanceTextView != null)
                            balanceTextView.setText("Wallet Balance: ₹" + balance);
                        balanceText.setText("₹" + balance);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, error -> VolleyLog.d("volleyErr", error.getMessage())) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("user_name", SHANAME);
                params.put("token", AppController.APP_VALUE);
                params.put("version_code", Utility.getVersionCode(requireActivity()));
                params.put("app_token", getResources().getString(R.string.def_token));
                params.put("user_mob", prefManager.S_USERNAME_NEW());

                return params;
            }
        };
//      Adding request to the queue
        AppController.getInstance().addToRequestQueue(stringRequest,"req_balance");


    }

    /**
     * Every request shares this one dialog. The check avoids calling show again when an earlier
     * request already has it open.
     */
    private void showDialog() {
        if (!progressDialog.isShowing())
            progressDialog.show();
    }

    /**
     * Whichever response or error arrives first dismisses the shared dialog, even if another
     * request is still pending.
     */
    private void hideDialog() {
        if (progressDialog.isShowing())
            progressDialog.dismiss();
    }

    /**
     * Only the four text inputs are reset, and the spinner selections and the isfetch value stay
     * as they were for the next payment.
     */
    private void clearText() {
        consumer_no.setText("");
        bill_amt.setText("");
        optional1.setText("");
        customer_no.setText("");

    }
}
