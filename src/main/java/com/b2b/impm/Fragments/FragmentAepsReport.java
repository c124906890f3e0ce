/*
 * Lists the logged-in user's Aeps payment records, fetched from the AEPS_REPORT endpoint either by
 * a date range or by one search term. onCreateView wires the views, fills both date fields with
 * today and attaches the listeners. The filter button and pull-to-refresh both end in
 * getAllTransStatusByDate, and the floating button's dialog ends in searchTrans. Both requests go
 * through the app-wide Volley queue, and on success they rebuild the shared
 * latestRechargeModelList and tell the adapter to redraw. Pull-to-refresh first runs the
 * connectivity checks on a worker thread and returns to the UI thread before it requests.
 */
package com.b2b.impm.Fragments;

import android.app.DatePickerDialog;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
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
import com.android.volley.toolbox.StringRequest;
import com.b2b.impm.Adapters.AepsPaymentAdapter;
import com.b2b.impm.AppController;
import com.b2b.impm.Constants.URLS;
import com.b2b.impm.Model.AepsPaymentModel;
import com.b2b.impm.Model.LatestRechargeModel;
import com.b2b.impm.PrefManager;
import com.b2b.impm.R;
import com.b2b.impm.Utility.Utility;
import com.b2b.impm.prefs.ThemePref;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentAepsReport extends Fragment{

    private AepsPaymentAdapter adapter;
    /**
     * The rows the adapter shows. Every response clears and refills this same list in place, then
     * calls notifyDataSetChanged so the adapter redraws.
     */
    private List<AepsPaymentModel> latestRechargeModelList;
    RecyclerView latestRechargeRecycler;
    SwipeRefreshLayout swipeRefreshLayout;
    FloatingActionButton floatingActionButton;
    ImageView swipehand;
    /**
     * Read once from PrefManager in onCreateView and sent as user_name with every request.
     */
    String shausername;
    TextView fromDate,toDate;
    Button filterbtn;
    /**
     * The date-range strings last read from the two text fields at the moment a request is made.
     */
    String from,to;
    FrameLayout moneyfram;
    String sort_type="all";
    PrefManager prefManager;
    private ThemePref themePref;
    /**
     * Sent as filter_type with every date-range request. The no-argument constructor sets it to
     * "all".
     */
    private String request_type;

    public FragmentAepsReport(){
        this.request_type = "all";//default load
    }
    /**
     * Lets a caller choose which filter_type the date-range requests use.
     */
    public FragmentAepsReport(String request_type){
        this.request_type = request_type;

    }
    /**
     * Builds the list, the listeners and the initial dates. No report is requested here, so the
     * list stays empty until the user filters, searches or pulls to refresh.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_aeps_report, container, false);
        prefManager = new PrefManager(requireActivity());
        themePref = new ThemePref(requireActivity().getApplicationContext());
        latestRechargeRecycler = (RecyclerView)view.findViewById(R.id.transactionStatusRecycler);
        swipehand = (ImageView) view.findViewById(R.id.swipehandts);
        swipeRefreshLayout = view.findViewById(R.id.swipeRefresh);
        fromDate = view.findViewById(R.id.fromDateID);
        toDate = view.findViewById(R.id.toDateID);
        filterbtn = view.findViewById(R.id.filterBtn);
        Utility.hideKeyboard(requireActivity());
        // The search button is looked up in the host activity's layout, not in this fragment's
        // view. The host must therefore contain transactionFab, because a listener is set on it
        // without a null check.
        floatingActionButton = requireActivity().findViewById(R.id.transactionFab);
        shausername = prefManager.S_USERNAME();
        latestRechargeModelList = new ArrayList<>();
        adapter = new AepsPaymentAdapter(this,latestRechargeModelList);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(requireActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        latestRechargeRecycler.setLayoutManager(linearLayoutManager);
        latestRechargeRecycler.setAdapter(adapter);
        // Makes the swipe hint visible and plays the slide-out-down animation on it.
        slidedown(swipehand);
        setHasOptionsMenu(true);
        //------------ refresh to reload data

        swipeRefreshLayout.setOnRefreshListener(this::refreshContents);
        //------- dont swipe when refresh
        latestRechargeRecycler.setOnTouchListener((v, event) -> {
            if (swipeRefreshLayout.isRefreshing()) {
                return true;
            }
            return false;
        });
        floatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder alert = new AlertDialog.Builder(requireActivity());
                final EditText tid = new EditText(requireActivity());
                // The field accepts digits only. Its text is sent unchanged as txn_no, so an empty
                // entry is sent as an empty search.
                tid.setInputType(InputType.TYPE_CLASS_NUMBER);
                alert.setTitle("Recharge Search");
                alert.setMessage("Transaction ID / Recharge Mobile No. / Retailer Mobile No.");
                alert.setView(tid);
                alert.setPositiveButton("Search", (dialog, whichButton) -> {
                    String search = tid.getText().toString();
                    searchTrans(shausername, search);
                });
                alert.setNegativeButton("Cancel", (dialog, whichButton) -> {
                });
                alert.show();
            }
        });
        Calendar c = Calendar.getInstance();
        System.out.println("Current time => "+c.getTime());
        // The pattern pads the day but not the month. For example, day 5 of month index 2 shows as
        // "05-3-" plus the year here, but a pick in the date dialog writes "05-03-" plus the year.
        SimpleDateFormat df = new SimpleDateFormat("dd-M-yyyy");
        String formattedDate = df.format(c.getTime());
        String current = df.format(c.getTime());
        String current1 = df.format(c.getTime());
        fromDate.setText(current);
        toDate.setText(current1);
        // These values from today seed both date dialogs. Each dialog opens on today, not on the
        // date already shown in its field.
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);
        fromDate.setOnClickListener(v -> {
            // DatePickerDialog reports a zero-based month, hence monthOfYear + 1. A day below 10
            // or a month below 10 gets a leading zero, so day 7 with monthOfYear 2 becomes
            // "07-03-" followed by the year.
            DatePickerDialog fromDatePickerDialog = new DatePickerDialog(requireActivity(), (view3, year11, monthOfYear, dayOfMonth) -> {
                String days, months;
                String dayss = String.valueOf(dayOfMonth);
                String monthss = String.valueOf(monthOfYear + 1);
                String yearss = String.valueOf(year11);
                if (Integer.parseInt(monthss) < 10) {
                    months = "0" + monthss;
                } else {
                    months = monthss;
                }
                if (Integer.parseInt(dayss) < 10) {
                    days = "0" + dayss;
                } else {
                    days = dayss;
                }
                fromDate.setText(days + "-" + months + "-" + yearss);
            }, year, month, day);
            fromDatePickerDialog.show();
        });
        toDate.setOnClickListener(v -> {
            // Uses the same formatting as the from-date dialog and writes the result to toDate.
            // The two fields are set independently of each other.
            DatePickerDialog fromDatePickerDialog = new DatePickerDialog(requireActivity(), (view2, year1, monthOfYear, dayOfMonth) -> {
                String days, months;
                String dayss = String.valueOf(dayOfMonth);
                String monthss = String.valueOf(monthOfYear + 1);
                String yearss = String.valueOf(year1);
                if (Integer.parseInt(monthss) < 10) {
                    months = "0" + monthss;
                } else {
                    months = monthss;
                }
                if (Integer.parseInt(dayss) < 10) {
                    days = "0" + dayss;
                } else {
                    days = dayss;
                }
                toDate.setText(days + "-" + months + "-" + yearss);
            }, year, month, day);
            fromDatePickerDialog.show();
        });
        // Both fields are read at click time, so any dates picked since the last request are the
        // ones sent.
        filterbtn.setOnClickListener(v -> {
            Hideimg(swipehand);
            from = fromDate.getText().toString();
            to = toDate.getText().toString();
            getAllTransStatusByDate(shausername, from, to, sort_type);
        });
        checkTheme();
        // When the grid preference is set, this only primes from and to with the current field
        // text. No request is made.
        if (prefManager.getGridShow()) {
            from = fromDate.getText().toString();
            to = toDate.getText().toString();
        }
        return view;
    }

    /**
     * Runs only when the stored flag is the exact string "true". It lower-cases the theme name, so
     * "Red" matches "red". It then tints the search button and colours the filter button with the
     * first entry of that theme's colour array. A name outside the listed cases leaves colors
     * null, and the default styling stays.
     */
    private void checkTheme() {
        String isThemeChanged = themePref.getIsThemeChanged();
        String selected_theme = themePref.getThemeName();
        if ("true".equals(isThemeChanged)) {
            Resources resources = requireActivity().getResources();
            TypedArray colors = null;
            switch (selected_theme.toLowerCase()) {
                case "red":
                    colors = resources.obtainTypedArray(R.array.red);
                    break;
                case "blue":
                    colors = resources.obtainTypedArray(R.array.blue);
                    break;
                case "green":
                    colors = resources.obtainTypedArray(R.array.green);
                    break;
                case "grey":
                    colors = resources.obtainTypedArray(R.array.grey);
                    break;
                case "purple":
                    colors = resources.obtainTypedArray(R.array.purple);
                    break;
                case "dark":
                    colors = resources.obtainTypedArray(R.array.dark);
                    break;
                case "lime":
                    colors = resources.obtainTypedArray(R.array.lime);
                    break;
                case "pink":
                    colors = resources.obtainTypedArray(R.array.pink);
                    break;
                case "orange":
                    colors = resources.obtainTypedArray(R.array.orange);
                    break;
                case "brown":
                    colors = resources.obtainTypedArray(R.array.brown);
                    break;
                case "light":
                    colors = resources.obtainTypedArray(R.array.light);
                    break;
            }

            if (colors != null) {
                // Entry 0 must be a colour string that Color.parseColor accepts, such as
                // "#RRGGBB". Any other text makes parseColor throw IllegalArgumentException.
                String color_against_theme = colors.getString(0);
                int color_against_theme_int = Color.parseColor(color_against_theme);
                ColorStateList colorForFab = ColorStateList.valueOf(Color.parseColor(color_against_theme));
                floatingActionButton.setBackgroundTintList(colorForFab);
                filterbtn.setBackgroundColor(color_against_theme_int);
                // The TypedArray is given back only after its last read.
                colors.recycle();
            }
        }
    }

    /**
     * Posts the date range and rebuilds the list from the reply. On "success" the list is cleared
     * and refilled from the message array. On "failed" the list is emptied and the server's
     * message is shown in a toast. Any other status shows a generic toast and keeps the current
     * rows. The filter_type parameter comes from the request_type field.
     */
    private void getAllTransStatusByDate(String shausername, final String from, final String to, final String sort_type) {
        swipeRefreshLayout.setRefreshing(true);
        Hideimg(swipehand);
        // Volley runs both listeners on the main thread, so this code can change the list and the
        // views directly.
        StringRequest strReq = new StringRequest(Request.Method.POST, new URLS().AEPS_REPORT, response -> {
            Log.d("Aeps Response",response);
            try {
                JSONObject obj = new JSONObject(response);
                String staus = obj.getString("status");
                if(staus.equals("success")) {
                    latestRechargeModelList.clear();
                    swipeRefreshLayout.setRefreshing(false);
                    JSONArray array = (JSONArray) obj.get("message");
                    // Each key is read with getString, so a row missing any of them throws
                    // JSONException. That ends the parse, and the catch block stops the spinner.
                    for(int i=0;i<array.length();i++) {
                        JSONObject object = array.getJSONObject(i);
                        String id = object.getString("aid");
                        String result = object.getString("status");
                        String amount = object.getString("amount");
                        String rDate = object.getString("date");
                        String wallet = object.getString("cus_bf_wallet");
                        String dummyWallet = object.getString("cus_af_wallet");
                        String ID= object.getString("tid");
                        String comm = object.getString("commission");
                        String mode = object.getString("type");
                        String api_name = object.getString("name");
                        String bank = object.getString("m_name");
                        String ifsc = object.getString("m_name");
                        String message = object.getString("api_remark");
                        String cust_mobile = object.getString("cus_mobile");
                        String kyc_mobile = object.getString("kyc_mobile");
                        String service_provider = object.getString("service_provider");
                        String payment_type = object.getString("type");
                        String bank_ref = object.getString("bank_ref_num");
                        // The eighteen values are passed by position. Their order here decides
                        // which model field each one fills.
                        AepsPaymentModel latestRechargeModel = new AepsPaymentModel(id,result,amount,rDate,wallet,dummyWallet,ID,comm,mode,api_name,bank,service_provider,bank_ref,ifsc,message,cust_mobile,kyc_mobile,payment_type);
                        latestRechargeModelList.add(latestRechargeModel);
                    }
                        // The list is redrawn once, after the whole array has been added.
                        adapter.notifyDataSetChanged();


                    }else if (staus.equals("failed")) {
                    // The old rows are dropped even on failure, so an empty result for the range
                    // shows as an empty list.
                    latestRechargeModelList.clear();
                    adapter.notifyDataSetChanged();
                    swipeRefreshLayout.setRefreshing(false);
                    String message = obj.getString("message");
                    Toast.makeText(requireActivity(), message, Toast.LENGTH_SHORT).show();
                }else{
                    // Any status other than "success" or "failed" lands here.
                    Toast.makeText(requireActivity(), "Connection Problem / Server Problem", Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                swipeRefreshLayout.setRefreshing(false);
                e.printStackTrace();
            }
        }, error -> {
            // A network or HTTP error only stops the spinner. No message is shown.
            swipeRefreshLayout.setRefreshing(false);
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("user_name", shausername);
                params.put("from", from);
                params.put("to", to);
                params.put("filter_type", request_type);
                params.put("txn_no","");
                params.put("token", AppController.APP_VALUE);
                String version_code = Utility.getVersionCode(requireActivity());
                params.put("version_code", version_code);
                String app_token = getResources().getString(R.string.def_token);
                params.put("app_token", app_token);
                params.put("user_mob", prefManager.S_USERNAME_NEW());
                return params;
            }
        };
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, "req_latest_online_trans");
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
    }

    private void checkNetwork() {
        // Both Utility checks run on a new worker thread. Only a connected result together with
        // code 200 leads to a reload; any other result stops the spinner with a message. If the
        // fragment has no activity by the time the thread runs, it returns without touching the
        // UI.
        Thread th = new Thread() {
            @Override
            public void run() {
                int code = 0;
                FragmentActivity activity = getActivity();
                if (activity == null) return;
                boolean net = Utility.isConnected(activity);
                code = Utility.getCode(activity);
                if (net && code == 200)
                    updateUI();
                else updateErrNetwork();
            }
        };
        th.start();
    }

    /**
     * Switches back to the UI thread. The toast appears only if the refresh spinner is still
     * running.
     */
    private void updateErrNetwork() {
        if (getActivity() == null) return;
        getActivity().runOnUiThread(() -> {
            if (swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setRefreshing(false);
                Toast.makeText(requireActivity(), "Check your Internet connection", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Reads the date fields on the UI thread, where view text must be read, then requests that
     * range.
     */
    private void updateUI() {
        if (getActivity() == null) return;
        getActivity().runOnUiThread(() -> {
            from = fromDate.getText().toString();
            to = toDate.getText().toString();
            getAllTransStatusByDate(shausername, from, to, sort_type);
        });
    }

    /**
     * Posts one search term as txn_no, with no dates and no filter_type, to the same endpoint. The
     * list is emptied before the call, so old rows disappear at once. A success reply is parsed
     * with a different key set from the date-range reply. Any other status empties the list and
     * shows the server's message in a toast.
     */
    private void searchTrans(String shausername, final String search) {
        latestRechargeModelList.clear();
        adapter.notifyDataSetChanged();
        swipeRefreshLayout.setRefreshing(true);
        Hideimg(swipehand);
        StringRequest strReq = new StringRequest(Request.Method.POST, new URLS().AEPS_REPORT, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("Latest Response",response);
                try {
                    JSONObject obj = new JSONObject(response);
                    String staus = obj.getString("status");
                    if(staus.equals("success")) {
                        swipeRefreshLayout.setRefreshing(false);
                        JSONArray array = (JSONArray) obj.get("message");
                        for(int i=0;i<array.length();i++) {
                            JSONObject object = array.getJSONObject(i);
                            // These keys (id, payment_result, rdate, payment_tracking_id and so
                            // on) belong to the search reply. The date-range reply uses aid,
                            // status, date and tid instead.
                            String id = object.getString("id");
                            String result = object.getString("payment_result");
                            String amount = object.getString("amount");
                            String rDate = object.getString("rdate");
                            String wallet = object.getString("cus_bf_wallet");
                            String dummyWallet = object.getString("cus_af_wallet");
                            String ID= object.getString("payment_tracking_id");
                            String comm = object.getString("total_commission");
                            String mode = object.getString("payment_mode");
                            String api_name = object.getString("card_name");
                            String bank = object.getString("ifsc");
                            String ifsc = object.getString("ifsc");
                            String message = object.getString("service");
                            String cust_mobile = object.getString("BankInternal");
                            // Fourteen read values fill the first fourteen positions, and the last
                            // four receive empty strings.
                            AepsPaymentModel latestRechargeModel = new AepsPaymentModel(id,result,amount,rDate,wallet,dummyWallet,ID,comm,mode,api_name,bank,message,cust_mobile,ifsc,"","","","");
                            latestRechargeModelList.add(latestRechargeModel);
                            // The adapter is told to redraw once for each row added.
                            adapter.notifyDataSetChanged();

                        }


                    }else{
                        latestRechargeModelList.clear();
                        adapter.notifyDataSetChanged();
                        swipeRefreshLayout.setRefreshing(false);
                        String message = obj.getString("message");
                        Toast.makeText(requireActivity(), message, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    swipeRefreshLayout.setRefreshing(false);
                    e.printStackTrace();
                }
            }
        }, error -> swipeRefreshLayout.setRefreshing(false)) {
            @Override
            protected Map<String, String> getParams() {
                // Posting parameters
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_name", shausername);
                params.put("txn_no",search);
                params.put("token", AppController.APP_VALUE);
                String version_code= Utility.getVersionCode(requireActivity());
                params.put("version_code", version_code);
                String app_token=getResources().getString(R.string.def_token);
                params.put("app_token", app_token);
                params.put("user_mob", prefManager.S_USERNAME_NEW());
                return params;
            }

        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, "req_latest_recharges");
    }



    /**
     * Called from onCreateView to show the swipe hint with a slide-out-down animation.
     */
    public void slidedown(View v) {
        showimg();
        v.startAnimation(AnimationUtils.loadAnimation(requireActivity(), R.anim.slide_out_down));
    }



    /**
     * This is the pull-to-refresh entry point. SwipeRefreshLayout already shows its spinner, and
     * checkNetwork decides whether to reload or stop the spinner.
     */
    public void refreshContents(){
        checkNetwork();
    }
    private List<LatestRechargeModel> filter(List<LatestRechargeModel> adapter, String query) {
        query =query.toLowerCase();

        final List<LatestRechargeModel> filteredModeList = new ArrayList<>();
        for (LatestRechargeModel model : adapter) {

            final String number = model.getMobile();
            final String id = model.getID();
            if (number.contains(query)) {
                filteredModeList.add(model);
            }else if (id.contains(query)){
                filteredModeList.add(model);
            }
        }
        return filteredModeList;
    }
    public void showimg(){
        swipehand.setVisibility(View.VISIBLE);
    }

    /**
     * Called before every request. It starts a fade-out and sets the view to GONE right away.
     */
    public void Hideimg(View view){
        view.startAnimation(AnimationUtils.loadAnimation(requireActivity(), R.anim.fade_out));
        view.setVisibility(View.GONE);
    }

}
