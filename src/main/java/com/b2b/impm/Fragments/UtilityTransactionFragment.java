/*
 * Shows the user's utility bill transactions in a pull-to-refresh list, and searches them through
 * a dialog opened from the host activity's floating button. A pull runs checkNetwork on a new
 * thread; if the connection check passes and the code check returns 200, it moves to the UI thread
 * and calls getAllTransStatus. The search dialog calls searchTrans directly. Both methods POST the
 * same form fields to the same endpoint with filter_type "utility_all", differ only in txn_no, and
 * turn the JSON "message" array into LatestRechargeModel rows in a list they share with the
 * adapter. Nothing is fetched in onCreateView, so the list stays empty until the first pull or
 * search.
 */
package com.b2b.impm.Fragments;

import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.b2b.impm.Adapters.TransactionStatusAdapter;
import com.b2b.impm.AppController;
import com.b2b.impm.Constants.URLS;
import com.b2b.impm.Model.LatestRechargeModel;
import com.b2b.impm.PrefManager;
import com.b2b.impm.R;
import com.b2b.impm.Utility.Utility;
import com.b2b.impm.prefs.ThemePref;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UtilityTransactionFragment extends Fragment {
    private ThemePref themePref;
    PrefManager prefManager;
    RecyclerView latestRechargeRecycler;
    private TransactionStatusAdapter adapter;
    /**
     * The adapter holds this same list object, so every method changes it in place and then calls
     * notifyDataSetChanged instead of assigning a new list.
     */
    private List<LatestRechargeModel> latestRechargeModelList;
    /**
     * Read once in onCreateView and sent as user_name by both the full load and the search.
     */
    String shausername ;
    SwipeRefreshLayout swipeRefreshLayout;
    FloatingActionButton floatingActionButton;
    FrameLayout moneyfram;
    ImageView swipehand;

    Button filterbtn;

    public UtilityTransactionFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view  = inflater.inflate(R.layout.fragment_utility_transaction, container,false);
        prefManager = new PrefManager(requireActivity());
        themePref = new ThemePref(requireActivity().getApplicationContext());
        latestRechargeRecycler = view.findViewById(R.id.latestUtilityRecyclerView);
        swipehand = view.findViewById(R.id.swipehandlr);
        swipeRefreshLayout = view.findViewById(R.id.swipeRefresh);
        Utility.hideKeyboard(requireActivity());
        // The activity owns this button and UtilityTabFragment shows and hides it; this fragment
        // sets its click listener and its tint, and setting the listener replaces any earlier one.
        floatingActionButton = (FloatingActionButton)requireActivity().findViewById(R.id.transactionFab);

        shausername=prefManager.S_USERNAME();
        latestRechargeModelList = new ArrayList<>();
        adapter = new TransactionStatusAdapter(this,latestRechargeModelList,"show");
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(requireActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        latestRechargeRecycler.setLayoutManager(linearLayoutManager);
        latestRechargeRecycler.setAdapter(adapter);
        // slidedown makes the hand image visible and plays the slide-down animation as a pull
        // hint; either request hides the image when it starts.
        slidedown(swipehand);

        setHasOptionsMenu(true);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshContents();
            }
        });
        // Returning true while a refresh is running consumes touches, so the list cannot be
        // scrolled or tapped until the spinner stops; returning false otherwise lets the list
        // handle touches as usual.
        latestRechargeRecycler.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return swipeRefreshLayout.isRefreshing();
            }
        });

        floatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
                final EditText editText = new EditText(requireActivity());
                // The numeric input type limits the keyboard to digits; whatever the field holds,
                // including an empty string, is sent as txn_no.
                editText.setInputType(InputType.TYPE_CLASS_NUMBER);

                builder.setTitle("Recharge Search");
                builder.setMessage("Transaction ID / Recharge Mobile No. / Retailer Mobile No.");
                builder.setView(editText);
                builder.setPositiveButton("Search", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // An empty field is still submitted, and then the request carries the same
                        // parameters as getAllTransStatus, but searchTrans clears the list before
                        // the request is sent.
                        String searchText=editText.getText().toString();

                        searchTrans(shausername,searchText);


                    }
                });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                builder.show();
            }
        });
        checkTheme();


        return view;
    }

    /**
     * Uses the same theme lookup as UtilityTabFragment, but here the first color of the array only
     * tints the floating button; a theme name that matches no case leaves the button as it is.
     */
    private void checkTheme(){
        String stringThemeChanged = themePref.getIsThemeChanged();
        String stringThemeName = themePref.getThemeName();

        if ("true".equals(stringThemeChanged)) {
            Resources resources = requireActivity().getResources();
            TypedArray typedArray = null;
            switch (stringThemeName.toLowerCase()) {
                case "brown":
                    typedArray = resources.obtainTypedArray(R.array.brown);
                    break;
                case "blue":
                    typedArray = resources.obtainTypedArray(R.array.blue);
                    break;
                case "grey":
                    typedArray = resources.obtainTypedArray(R.array.grey);
                    break;
                case "green":
                    typedArray = resources.obtainTypedArray(R.array.green);
                    break;
                case "orange":
                    typedArray = resources.obtainTypedArray(R.array.orange);
                    break;
                case "pink":
                    typedArray = resources.obtainTypedArray(R.array.pink);
                    break;
                case "purple":
                    typedArray = resources.obtainTypedArray(R.array.purple);
                    break;
                case "red":
                    typedArray = resources.obtainTypedArray(R.array.red);
                    break;
                case "light":
                    typedArray = resources.obtainTypedArray(R.array.light);
                    break;
                case "lime":
                    typedArray = resources.obtainTypedArray(R.array.lime);
                    break;
                case "dark":
                    typedArray = resources.obtainTypedArray(R.array.dark);
                    break;
            }
            if (typedArray != null) {
                // Color.parseColor throws IllegalArgumentException if this entry is not a #RRGGBB
                // or #AARRGGBB string.
                String colorCash = typedArray.getString(0);
                int int_colorCash = Color.parseColor(colorCash);
                ColorStateList colorPrim = ColorStateList.valueOf(Color.parseColor(colorCash));
                floatingActionButton.setBackgroundTintList(colorPrim);
                typedArray.recycle();


            }
        }
    }

    /**
     * Only passes through to the base class, so menu visibility behaves exactly as in Fragment.
     */
    @Override
    public void setMenuVisibility(final boolean visible) {
        super.setMenuVisibility(visible);
    }

    /**
     * Runs Utility.isConnected and Utility.getCode on a new thread, and the outcome goes to
     * updateUI or updateErrNetwork, both of which post their work back to the UI thread.
     */
    private void checkNetwork() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The check is dropped if the fragment has been detached by the time this
                // thread runs.
                FragmentActivity activity = getActivity();
                if (activity == null) return;
                boolean isConnected = Utility.isConnected(activity);
                int vCode = Utility.getCode(activity);

                // A load needs both a connection and a code of exactly 200; any other code, such
                // as 500, goes to the error path even when the device is online.
                if (isConnected && vCode == 200) {
                    updateUI();
                } else {
                    updateErrNetwork();
                }
            }
        }).start();
    }

    /**
     * The toast appears only if the spinner is still running; if it has already stopped, the
     * failed check leaves no trace on screen.
     */
    private void updateErrNetwork() {
        if (null != getActivity()) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (swipeRefreshLayout.isRefreshing()) {
                        swipeRefreshLayout.setRefreshing(false);
                        Toast.makeText(requireActivity(), "Check your Internet connection", Toast.LENGTH_SHORT).show();


                    }
                }
            });
        }
    }
    /**
     * getAllTransStatus touches views and the adapter, so it is posted to the UI thread rather
     * than called from the checkNetwork thread.
     */
    private void updateUI() {
        if (null != getActivity()) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    getAllTransStatus(shausername);
                }
            });
        }
    }


    /**
     * Clears the list and starts the spinner before sending, so old rows disappear even if the
     * search then fails or returns nothing.
     */
    private void searchTrans(final String shausername, final String txn_no) {

        latestRechargeModelList.clear();
        adapter.notifyDataSetChanged();
        swipeRefreshLayout.setRefreshing(true);
        Hideimg(swipehand);
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                new URLS().comontransactionStatusLink,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        Log.d("TAG", "onResponse: "+response);
                        // Process response data
                        try {
                            JSONObject jsonObj = new JSONObject(response);
                            String status = jsonObj.getString("status");

                            // Any status other than "success" counts as a failure, and the
                            // server's "message" string is shown in a toast.
                            if (status.equals("success")) {
                                swipeRefreshLayout.setRefreshing(false);
                                JSONArray arr;
                                arr = (JSONArray) jsonObj.get("message");
                                for (int i = 0; i < arr.length(); i++) {
                                    // getString throws JSONException when a required key is
                                    // missing; the catch below then stops the spinner, and the
                                    // rows added before that entry stay in the list. optString
                                    // returns "" for a missing optional key.
                                    JSONObject obj = arr.getJSONObject(i);
                                    String txnId = obj.getString("id");
                                    String txnType = obj.getString("type");
                                    String txnServiceProvider = obj.getString("serviceprovider");
                                    String txnMobileNumber = obj.getString("mobilenumber");
                                    String txnAmout = obj.getString("amount");
                                    String txnRetName = obj.getString("ret_name");
                                    String txnRetMobile = obj.getString("ret_mobile");
                                    String txnCurrBal = obj.getString("cur_bal");
                                    String txnRdate = obj.getString("rdate");
                                    String txnResult = obj.getString("result");
                                    String txnAuthCode = obj.getString("auth_code");
                                    String txnTicket = obj.getString("ticket");
                                    String txn_recharge_number = obj.optString("recharge_number");
                                    String txn_e_name = obj.optString("e_name");
                                    String txn_regional_code = obj.optString("regional_code");
                                    // The constructor's argument order (with ticket third, unlike
                                    // the order the keys are read) has to be kept in step with
                                    // LatestRechargeModel; the last two fields are always empty
                                    // here.
                                    LatestRechargeModel latestRechargeModel = new LatestRechargeModel(

                                            txnId,
                                            txnType,
                                            txnTicket,
                                            txnServiceProvider,
                                            txnMobileNumber,
                                            txnAmout,
                                            txnRdate,
                                            txnResult,
                                            txnAuthCode,
                                            txnRetName,
                                            txnRetMobile,
                                            txnCurrBal,
                                            txn_recharge_number,
                                            txn_e_name,
                                            txn_regional_code,
                                            "",
                                            "");

                                    latestRechargeModelList.add(latestRechargeModel);
                                    adapter.notifyDataSetChanged();
                                }

                            }else{
                                swipeRefreshLayout.setRefreshing(false);
                                String msg=jsonObj.getString("message");
                                Toast.makeText(requireActivity(), msg, Toast.LENGTH_SHORT).show();
                            }


                        } catch(JSONException e){
                            swipeRefreshLayout.setRefreshing(false);
                            e.printStackTrace();

                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // A network or HTTP error only stops the spinner, with no toast, so after a search
                // the list stays empty.
                swipeRefreshLayout.setRefreshing(false);

            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_name", shausername );
                params.put("txn_no", txn_no );
                params.put("filter_type", "utility_all" );
                // The token, version code, app token and user mobile fields are the same for both
                // requests and differ only by caller context.
                params.put("token", AppController.APP_VALUE);
                params.put("version_code", Utility.getVersionCode(requireActivity()));
                params.put("app_token", getResources().getString(R.string.def_token));
                params.put("user_mob", prefManager.S_USERNAME_NEW());

                return params;
            }

        };
        // Adding request to volley request queue
        AppController.getInstance().addToRequestQueue(stringRequest, "req_latest_recharges");
    }

    public void slidedown(View view) {

        showimg();
        Animation slide = AnimationUtils.loadAnimation(requireActivity(), R.anim.slide_out_down);

        view.startAnimation(slide);

    }
    private void refreshContents() {
        checkNetwork();
    }

    /**
     * Unlike searchTrans, this clears the list only when the status is "success", so a failed or
     * broken response leaves the previous rows on screen.
     */
    private void getAllTransStatus(final String shausername) {
        swipeRefreshLayout.setRefreshing(true);
        Hideimg(swipehand);
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                new URLS().comontransactionStatusLink,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        Log.d("Latest Response",response);
                        // Process response data
                        try {
                            JSONObject jsonObj = new JSONObject(response);
                            String status = jsonObj.getString("status");

                            // There are three outcomes: "success" fills the list; "failed" shows
                            // the server message, so {"status":"failed","message":"No record"}
                            // shows "No record" and keeps the rows; any other status shows a
                            // generic connection toast.
                            if (status.equals("success")) {
                                latestRechargeModelList.clear();
                                adapter.notifyDataSetChanged();
                                swipeRefreshLayout.setRefreshing(false);

                                JSONArray arr;
                                arr = (JSONArray) jsonObj.get("message");
                                for (int i = 0; i < arr.length(); i++) {
                                    // Same field extraction as in searchTrans; a missing required
                                    // key stops the loop at that entry, and the rows already added
                                    // stay in the list.
                                    JSONObject obj = arr.getJSONObject(i);
                                    String txnId = obj.getString("id");
                                    String txnType = obj.getString("type");
                                    String txnServiceProvider = obj.getString("serviceprovider");
                                    String txnMobileNumber = obj.getString("mobilenumber");
                                    String txnAmout = obj.getString("amount");
                                    String txnRetName = obj.getString("ret_name");
                                    String txnRetMobile = obj.getString("ret_mobile");
                                    String txnCurrBal = obj.getString("cur_bal");
                                    String txnRdate = obj.getString("rdate");
                                    String txnTicket = obj.getString("ticket");
                                    String txnResult = obj.getString("result");
                                    String txnAuthCode = obj.getString("auth_code");
                                    String txn_recharge_number = obj.optString("recharge_number");
                                    String txn_e_name = obj.optString("e_name");
                                    String txn_regional_code = obj.optString("regional_code");


                                    LatestRechargeModel latestRechargeModel = new LatestRechargeModel(

                                            txnId,
                                            txnType,
                                            txnTicket,
                                            txnServiceProvider,
                                            txnMobileNumber,
                                            txnAmout,
                                            txnRdate,
                                            txnResult,
                                            txnAuthCode,
                                            txnRetName,
                                            txnRetMobile,
                                            txnCurrBal,
                                            txn_recharge_number,
                                            txn_e_name,
                                            txn_regional_code,
                                            "",
                                            ""
                                    );

                                    latestRechargeModelList.add(latestRechargeModel);
                                    adapter.notifyDataSetChanged();

                                }

                            }else if (status.equals("failed")){
                                swipeRefreshLayout.setRefreshing(false);
                                String msg=jsonObj.getString("message");
                                Toast.makeText(requireActivity(), msg, Toast.LENGTH_SHORT).show();
                            }
                            else {
                                swipeRefreshLayout.setRefreshing(false);
                                Toast.makeText(requireActivity(), "connection Problem / Server Problem", Toast.LENGTH_SHORT).show();
                            }
                        } catch(JSONException e){
                            swipeRefreshLayout.setRefreshing(false);
                            e.printStackTrace();

                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                swipeRefreshLayout.setRefreshing(false);

            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_name", shausername );
                // An empty txn_no is the only thing that sets this full listing apart from a
                // search.
                params.put("txn_no", "" );
                params.put("filter_type", "utility_all" );
                params.put("token", AppController.APP_VALUE);
                params.put("version_code", Utility.getVersionCode(requireActivity()));
                params.put("app_token", getResources().getString(R.string.def_token));
                params.put("user_mob", prefManager.S_USERNAME_NEW());

                return params;
            }

        };
        // Adding request to volley request queue
        AppController.getInstance().addToRequestQueue(stringRequest, "req_latest_recharges");
    }

    /**
     * Returns the models whose mobile or ID contains the query. The query is lowercased but the
     * fields are not, and an empty query matches every model because contains("") is true; for
     * example, q "98" keeps mobile "9876543210".
     */
    private List<LatestRechargeModel> filter(List<LatestRechargeModel> models, String q) {
        q = q.toLowerCase();
        final List<LatestRechargeModel> filteredModelList = new ArrayList<>();
        for (LatestRechargeModel model : models) {
            final String txt = model.getMobile();
            final String txtId = model.getID();
            if (txt.contains(q)) {
                filteredModelList.add(model);
            }
            else if (txtId.contains(q)){
                filteredModelList.add(model);
            }

        }
        return filteredModelList;
    }

    /**
     * Makes the pull hint visible again; slidedown calls it before starting the slide animation.
     */
    public void showimg() {
        swipehand.setVisibility(View.VISIBLE);
    }

    /**
     * Starts the fade-out and sets the view to GONE in the same call, so the view takes no layout
     * space from that point on.
     */
    public void Hideimg(View view) {
        view.startAnimation(AnimationUtils.loadAnimation(requireActivity(), R.anim.fade_out));
        view.setVisibility(View.GONE);
    }
}
