/*
 * Shows a list of report records fetched by POST from the TNEB_Report endpoint and lets the user
 * reload or search it. The list loads on creation when the grid-show preference is on.
 * Pull-to-refresh goes to a worker thread for a connectivity check, then back to the UI thread to
 * reload. A search dialog opened from the activity's floating action button sends a narrowed
 * request. The full load and the search both clear the shared list, cancel whatever request
 * pendingRequest still holds, start the spinner and parse the same JSON shape into
 * LatestRechargeModel rows for TnebAdapter.
 */
package com.b2b.impm.Fragments;

import android.app.ProgressDialog;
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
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
import com.b2b.impm.Adapters.TnebAdapter;
import com.b2b.impm.AppController;
import com.b2b.impm.Constants.URLS;
import com.b2b.impm.Model.LatestRechargeModel;
import com.b2b.impm.PrefManager;
import com.b2b.impm.R;
import com.b2b.impm.Utility.Utility;
import com.b2b.impm.prefs.ThemePref;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Tneb_Transaction_Fragment extends Fragment {


    PrefManager prefManager;
    ProgressDialog progressDialog;
    /**
     * Username read once in onCreateView; it is sent as user_name by both the full load and the
     * search.
     */
    String shausername;
    private TnebAdapter adapter;
    TextView balanceText;
    RecyclerView latestRechargeRecycler;
    /**
     * Handed to TnebAdapter by reference, so it is cleared and refilled in place and each change
     * is published with notifyDataSetChanged rather than by swapping lists.
     */
    private List<LatestRechargeModel> latestRechargeModelList;
    SwipeRefreshLayout swipeRefreshLayout;
    NavigationView navigationView;
    FloatingActionButton floatingActionButton;
    private ThemePref themePref;
    TextView  dmrbalance;
    ImageView swipehand;
    /**
     * Latest request sent by getAllTransStatus or SearchTrans. It is cancelled before the next one
     * starts and in onDestroyView, so a stale response is not delivered into a list that has since
     * been cleared.
     */
    private StringRequest pendingRequest;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_tneb_transaction, container, false);
        themePref = new ThemePref(requireActivity().getApplicationContext());
        // balanceText, navigationView and the FAB live in the host activity's layout, not in this
        // fragment's, so they are looked up through requireActivity.
        balanceText=(TextView) requireActivity().findViewById(R.id.rechargeBalanceTextView);
        navigationView = (NavigationView) requireActivity().findViewById(R.id.navigation);
        latestRechargeRecycler = (RecyclerView) view.findViewById(R.id.tnepreportrecyclerView);
        prefManager = new PrefManager(requireActivity());
        progressDialog = new ProgressDialog(requireActivity());
        shausername = prefManager.S_USERNAME();
        swipeRefreshLayout=(SwipeRefreshLayout) view.findViewById(R.id.swipeRefresh);
        // The FAB is shown only when getGridShow is true, but its click listener is attached
        // either way.
        floatingActionButton=requireActivity().findViewById(R.id.ebtransactionFab);
        if(prefManager.getGridShow()){
            floatingActionButton.show();
        }

        latestRechargeModelList = new ArrayList<>();
        adapter = new TnebAdapter(this,latestRechargeModelList);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(requireActivity());
        mLayoutManager.setOrientation(RecyclerView.VERTICAL);
        latestRechargeRecycler.setLayoutManager(mLayoutManager);
        latestRechargeRecycler.setAdapter(adapter);

        swipehand=(ImageView) view.findViewById(R.id.swipehandtnts);
        // slidedown makes the swipe hint visible and plays slide_out_down. The hint is hidden
        // again by Hideimg as soon as any request starts.
        slidedown(swipehand);
        setHasOptionsMenu(true);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshContents();
            }
        });
        // Block touches on the list while a refresh is running
        latestRechargeRecycler.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes every touch while the spinner runs, so rows can't be
                // tapped or scrolled mid-reload. Returning false lets the list handle touches
                // normally.
                return swipeRefreshLayout.isRefreshing();
            }
        });


        floatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final AlertDialog.Builder builder = new AlertDialog.Builder(Tneb_Transaction_Fragment.this.requireActivity());
                final EditText editText = new EditText(Tneb_Transaction_Fragment.this.requireActivity());
                // Numeric keyboard, because the search matches IDs and numbers. The text is passed
                // unchanged, so pressing Search on an empty box still sends a request with an
                // empty txn_no.
                editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                builder.setTitle("TNEB Search");
                builder.setMessage("Transaction ID / EB No. / Retailer Mobile No.");

                builder.setView(editText);
                builder.setPositiveButton("Search",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String pass1 = editText.getText().toString();
                                SearchTrans(shausername, pass1);

                            }
                        });
                builder.setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Do nothing
                            }
                        });
                builder.show();



            }
        });


        // Runs after the FAB lookup because checkTheme tints the FAB.
        checkTheme();

        // The first load follows the same preference that shows the FAB. When it is false, the
        // list stays empty until the user pulls to refresh.
        if(prefManager.getGridShow()){

            getAllTransStatus(shausername);}
        return view;
    }



    /**
     * Recolours the FAB only when the theme flag is the string "true". The theme name, lowercased,
     * selects a colour array; an unmatched name leaves ta null and changes nothing. getThemeName
     * must not return null in that case, because toLowerCase is called on it.
     */
    private void checkTheme() {
        String shouldUpdate = themePref.getIsThemeChanged();
        String currentTheme;
        currentTheme = themePref.getThemeName();
        final int[][] states = new int[][] {
                new int[] {-android.R.attr.state_checked},
                new int[] {android.R.attr.state_checked}
        };
        if ("true".equals(shouldUpdate)) {
            Resources res = requireActivity().getResources();
            TypedArray ta = null;

            switch (currentTheme.toLowerCase()) {
                case "dark":
                    ta = res.obtainTypedArray(R.array.dark);
                    break;
                case "green":
                    ta = res.obtainTypedArray(R.array.green);
                    break;
                case "red":
                    ta = res.obtainTypedArray(R.array.red);
                    break;
                case "pink":
                    ta = res.obtainTypedArray(R.array.pink);
                    break;
                case "purple":
                    ta = res.obtainTypedArray(R.array.purple);
                    break;
                case "blue":
                    ta = res.obtainTypedArray(R.array.blue);
                    break;
                case "brown":
                    ta = res.obtainTypedArray(R.array.brown);
                    break;
                case "orange":
                    ta = res.obtainTypedArray(R.array.orange);
                    break;
                case "grey":
                    ta = res.obtainTypedArray(R.array.grey);
                    break;
                case "lime":
                    ta = res.obtainTypedArray(R.array.lime);
                    break;
                case "light":
                    ta = res.obtainTypedArray(R.array.light);
                    break;
            }
            if (ta != null) {
                // Index 0 of the selected array is taken as the primary colour string.
                // Color.parseColor throws IllegalArgumentException if it isn't a recognised colour
                // format.
                String colorPrimary = ta.getString(0);
                Color.parseColor(colorPrimary);

                ColorStateList colorStateList=ColorStateList.valueOf(Color.parseColor(colorPrimary));
                floatingActionButton.setBackgroundTintList(colorStateList);

                // The TypedArray is released here, after its only read. It must not be read again
                // after recycle.
                ta.recycle();

                final int[] colors = new int[] {
                        Color.parseColor("#cccccc"),
                        Color.parseColor(colorPrimary)
                };
                ColorStateList csl1 = new ColorStateList(states, colors);



            }
        }

    }
    /**
     * Runs Utility.isConnected and Utility.getCode on a new thread instead of the UI thread. Only
     * a connected device with a code of exactly 200 leads to a reload; any other result stops the
     * spinner with a toast.
     */
    private void checkNetwork() {
        // Captured while still on the UI thread, where requireActivity is valid. The worker thread
        // then needs no call that throws if the fragment detaches meanwhile.
        final FragmentActivity activity = requireActivity();
        Thread t = new Thread(new Runnable() {
            public boolean connected;
            public int code;
            @Override
            public void run() {
                connected = Utility.isConnected(activity);
                code = Utility.getCode(activity);
                if (connected && code == 200) {
                    updateUI();
                } else {
                    updateErrNetwork();
                }
            }

        });
        t.start();
    }
    private void updateErrNetwork(){

        // getActivity can be null by the time the worker finishes, so nothing is posted when the
        // fragment has detached.
        final FragmentActivity activity = getActivity();
        if(activity!=null){
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // The toast shows only if the view still exists and a refresh is still in
                    // progress, so a finished or abandoned refresh stays silent.
                    if(getView()!=null && swipeRefreshLayout.isRefreshing()){
                        swipeRefreshLayout.setRefreshing(false);
                        Toast.makeText(activity,"Check your Internet connection",Toast.LENGTH_SHORT).show();
                    }

                }
            });
        }

    }
    /**
     * Posts back to the UI thread because getAllTransStatus touches views and the adapter. The
     * getView check skips the reload if the view was destroyed during the network check.
     */
    private void updateUI(){
        final FragmentActivity activity = getActivity();
        if(activity!=null) {
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (getView() != null) {
                        getAllTransStatus(shausername);
                    }
                }
            });
        }
    }
    public void slidedown(View view){
        showimg();
        Animation myAni= AnimationUtils.loadAnimation(requireActivity(),R.anim.slide_out_down);
        view.startAnimation(myAni);
    }
    public void showimg(){
        swipehand.setVisibility(View.VISIBLE);

    }
    /**
     * Starts the fade_out animation and immediately sets the view to GONE.
     */
    public void Hideimg(View view){
        Animation myAni=AnimationUtils.loadAnimation(requireActivity(),R.anim.fade_out);
        view.startAnimation(myAni);
        view.setVisibility(View.GONE);
    }
    /**
     * Clears the list and notifies the adapter before sending, so old rows vanish at once.
     * Cancelling the previous request keeps a slower earlier response from refilling the list.
     */
    private void getAllTransStatus(final String shausername) {
        latestRechargeModelList.clear();
        adapter.notifyDataSetChanged();
        if (pendingRequest != null) {
            pendingRequest.cancel();
        }
        // The version code and token are read now, on the UI thread, and captured as finals for
        // getParams, which Volley calls later when it builds the request body.
        final String versionCode = Utility.getVersionCode(requireActivity());
        final String appToken = getResources().getString(R.string.def_token);

        swipeRefreshLayout.setRefreshing(true);
        Hideimg(swipehand);
        StringRequest strReq = new StringRequest(Request.Method.POST,
                new URLS().TNEB_Report , new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d("Latest Response", response);
                JSONObject mainObject = null;
                try {
                    mainObject = new JSONObject(response);
                    // A response without "status", or that isn't JSON, raises JSONException. The
                    // catch block then only stops the spinner.
                    String status=mainObject.getString("status");
                    if (status.equals("success")) {
                        swipeRefreshLayout.setRefreshing(false);
                        // On success, "message" must hold a JSON array of rows. On any other
                        // status, it is read as a string and shown as a toast.
                        JSONArray transchild = (JSONArray) mainObject.get("message");

                        for (int j = 0; j < transchild.length(); j++) {
                            JSONObject jsonObject3 = transchild.getJSONObject(j);

                            // Local names don't follow the keys: region_code is held in date,
                            // e_status in transid, ret_tot_debit in refno and ret_comm in decr.
                            // Only each value's position in the LatestRechargeModel constructor
                            // matters.
                            String id=jsonObject3.getString("id");
                            String name=jsonObject3.getString("e_name");
                            String amount=jsonObject3.getString("e_amount");
                            String date=jsonObject3.getString("region_code");
                            String transid=jsonObject3.getString("e_status");
                            String mobiles=jsonObject3.getString("e_number");

                            String refno=jsonObject3.getString("ret_tot_debit");
                            String operator=jsonObject3.getString("ret_name");
                            String mobile=jsonObject3.getString("mobile_number");
                            String before=jsonObject3.getString("before_bal");
                            String status1=jsonObject3.getString("e_remark");

                            String date2=jsonObject3.getString("batch_id");
                            String date3=jsonObject3.getString("date");
                            String after=jsonObject3.getString("after_bal");
                            String decr=jsonObject3.getString("ret_comm");




                            // The final argument "tneb" is passed as the last constructor value
                            // for every row built here.
                            LatestRechargeModel model = new LatestRechargeModel(operator,mobile,before,id,name,date,mobiles,amount,date3,transid,refno
                                    ,date2, decr,after,status1,"tneb");

                            latestRechargeModelList.add(model);
                            // The adapter is notified after each row. If a row lacks any key, the
                            // loop stops with a JSONException: with 5 rows and the 3rd missing
                            // e_amount, rows 1–2 stay listed and the spinner stops.
                            adapter.notifyDataSetChanged();

                        }

                    } else {
                        swipeRefreshLayout.setRefreshing(false);
                        String message=mainObject.getString("message");
                        Toast.makeText(requireActivity(),message, Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    swipeRefreshLayout.setRefreshing(false);
                    e.printStackTrace();
                }


            }
        }, new Response.ErrorListener() {
            // Network and server errors only stop the spinner. No message is shown and the list
            // stays cleared.
            public void onErrorResponse(VolleyError error) {
                swipeRefreshLayout.setRefreshing(false);
            }
        }) {

            /**
             * POST parameters of the report request
             */
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("user_name", shausername);
                params.put("token", AppController.APP_VALUE);
                params.put("version_code", versionCode);
                params.put("app_token", appToken);
                // user_mob comes from S_USERNAME_NEW, a different preference from the user_name
                // value.
                params.put("user_mob", prefManager.S_USERNAME_NEW());
                return params;
            }

        };

        // Adding request to request queue
        pendingRequest = strReq;
        // Uses the same queue tag as SearchTrans.
        AppController.getInstance().addToRequestQueue(strReq, "req_latest_recharges");
    }


    /**
     * Mirrors getAllTransStatus against the same TNEB_Report URL and parses the same row shape.
     * The only difference is the extra txn_no parameter carrying the typed search text.
     */
    private void SearchTrans(final String shausername,final String txnno) {
        latestRechargeModelList.clear();
        adapter.notifyDataSetChanged();
        if (pendingRequest != null) {
            pendingRequest.cancel();
        }
        final String versionCode = Utility.getVersionCode(requireActivity());
        final String appToken = getResources().getString(R.string.def_token);

        swipeRefreshLayout.setRefreshing(true);
        Hideimg(swipehand);
        StringRequest strReq = new StringRequest(Request.Method.POST,
                new URLS().TNEB_Report , new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d("Latest Response", response);
                JSONObject mainObject = null;
                try {
                    mainObject = new JSONObject(response);
                    String status=mainObject.getString("status");
                    if (status.equals("success")) {
                        swipeRefreshLayout.setRefreshing(false);
                        JSONArray transchild = (JSONArray) mainObject.get("message");

                        for (int j = 0; j < transchild.length(); j++) {
                            JSONObject jsonObject3 = transchild.getJSONObject(j);

                            String id=jsonObject3.getString("id");
                            String name=jsonObject3.getString("e_name");
                            String amount=jsonObject3.getString("e_amount");
                            String date=jsonObject3.getString("region_code");
                            String transid=jsonObject3.getString("e_status");
                            String mobiles=jsonObject3.getString("e_number");

                            String refno=jsonObject3.getString("ret_tot_debit");
                            String operator=jsonObject3.getString("ret_name");
                            String mobile=jsonObject3.getString("mobile_number");
                            String before=jsonObject3.getString("before_bal");
                            String status1=jsonObject3.getString("e_remark");

                            String date2=jsonObject3.getString("batch_id");
                            String date3=jsonObject3.getString("date");
                            String after=jsonObject3.getString("after_bal");
                            String decr=jsonObject3.getString("ret_comm");




                            LatestRechargeModel model = new LatestRechargeModel(operator,mobile,before,id,name,date,mobiles,amount,date3,transid,refno
                                    ,date2, decr,after,status1,"tneb");

                            latestRechargeModelList.add(model);
                            adapter.notifyDataSetChanged();

                        }

                    } else {
                        swipeRefreshLayout.setRefreshing(false);
                        String message=mainObject.getString("message");
                        Toast.makeText(requireActivity(),message, Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    swipeRefreshLayout.setRefreshing(false);
                    e.printStackTrace();
                }


            }
        }, new Response.ErrorListener() {
            public void onErrorResponse(VolleyError error) {
                swipeRefreshLayout.setRefreshing(false);
            }
        }) {

            /**
             * POST parameters of the search request
             */
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("user_name", shausername);
                // txnno is the raw dialog input, possibly empty.
                params.put("txn_no", txnno);
                params.put("token", AppController.APP_VALUE);
                params.put("version_code", versionCode);
                params.put("app_token", appToken);
                params.put("user_mob", prefManager.S_USERNAME_NEW());
                return params;
            }

        };

        // Adding request to request queue
        pendingRequest = strReq;
        AppController.getInstance().addToRequestQueue(strReq, "req_latest_recharges");
    }

    @Override
    public void onDestroyView() {
        // Cancelled before the view goes away, so a late response doesn't call swipeRefreshLayout
        // or the adapter on a destroyed view.
        if (pendingRequest != null) {
            pendingRequest.cancel();
        }
        super.onDestroyView();
    }




    /**
     * Pull-to-refresh goes through the network check; the dialog search calls SearchTrans directly
     * and skips it.
     */
    private void refreshContents(){
        checkNetwork();
    }
}
