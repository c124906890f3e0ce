/*
 * Shows money-transfer transactions fetched from the server for a date range, with a search by
 * transaction ID and pull-to-refresh. onCreateView finds the views, fills both date fields with
 * today and attaches the listeners. The filter button, the search dialog and a pull on the list
 * each post to the same transaction endpoint. The reply is parsed into LatestRechargeModel rows in
 * one shared list that the adapter displays; every load clears that list and turns the refresh
 * spinner on, and its reply handler turns it off. prefManager.getGridShow() picks between two host
 * layouts: false means the wallet balance is also written to the navigation drawer header, true
 * means the search button is shown and the list loads at once.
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
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.b2b.impm.Adapters.MoneyTransactionStatusAdapter;
import com.b2b.impm.AppController;
import com.b2b.impm.Constants.URLS;
import com.b2b.impm.Model.LatestRechargeModel;
import com.b2b.impm.PrefManager;
import com.b2b.impm.R;
import com.b2b.impm.Utility.Utility;
import com.b2b.impm.prefs.ThemePref;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentMoneyLastTransactions extends Fragment {

    final String TAG = "MoneyActivity";
    RecyclerView latestRechargeRecycler;
    SwipeRefreshLayout swipeRefreshLayout;
    FloatingActionButton moneyfloatingActionButton;
    /**
     * Rows the adapter displays; the adapter is built over this list and is notified after every
     * change to it.
     */
    private List<LatestRechargeModel> latestRechargeModelList;
    private MoneyTransactionStatusAdapter adapter;
    PrefManager prefManager;
    ImageView swipehand;
    NavigationView navigationView;
    TextView fromDate, toDate, balanceText, balanceTextView, dmrBalance;
    Button filterBtn;
    Spinner sort;
    private ThemePref themePref;

    /**
     * Username read once from preferences in onCreateView and reused by every request this
     * fragment sends.
     */
    String shausername;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_transaction_status, container, false);
        prefManager = new PrefManager(requireActivity());
        filterBtn =view.findViewById(R.id.filterBtn);

        // The drawer header balance view is looked up only outside grid mode, and updateBalance
        // writes to it only under the same condition, so it is never touched while unset.
        if (!prefManager.getGridShow()){
            navigationView = requireActivity().findViewById(R.id.navigation);
            View headerView = navigationView.getHeaderView(0);
            balanceTextView = headerView.findViewById(R.id.rechargebalance);
        }

        themePref=new ThemePref(requireActivity().getApplicationContext());
        fromDate = view.findViewById(R.id.fromDateID);
        toDate =  view.findViewById(R.id.toDateID);
        sort = view.findViewById(R.id.sort_spinner);
        sort.setVisibility(View.GONE);
        // Found in the host activity's layout, not this fragment's, so it must exist in every
        // activity that hosts this fragment.
        balanceText = requireActivity().findViewById(R.id.rechargeBalanceTextView);
        latestRechargeRecycler = view.findViewById(R.id.transactionStatusRecycler);
        swipeRefreshLayout = view.findViewById(R.id.swipeRefresh);
        Utility.hideKeyboard(requireActivity());

        // The search button belongs to the activity; it is shown here only in grid mode, but its
        // click listener is attached in both modes.
        moneyfloatingActionButton = requireActivity().findViewById(R.id.moneytransactionFab);

        if (prefManager.getGridShow()){
            moneyfloatingActionButton.show();
        }

        shausername = prefManager.S_USERNAME();

        latestRechargeModelList = new ArrayList<>();
        // The adapter receives the list itself, so clearing or adding to latestRechargeModelList
        // followed by a notify call is how the screen is updated.
        adapter = new MoneyTransactionStatusAdapter(this, latestRechargeModelList);
        //RecyclerView layoutManager
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(requireActivity());
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        latestRechargeRecycler.setLayoutManager(linearLayoutManager);
        latestRechargeRecycler.setAdapter(adapter);
        swipehand= view.findViewById(R.id.swipehandts);
        // The hand image is made visible and slid down as a hint to pull for refresh; each load
        // later hides it through Hideimg.
        slidedown(swipehand);
        setHasOptionsMenu(true);
        //Implement swipe listener
        swipeRefreshLayout.setOnRefreshListener(this::refreshContents);

        //Dont refresh if touch item already refreshing
        latestRechargeRecycler.setOnTouchListener((view1, motionEvent) -> swipeRefreshLayout.isRefreshing());

        //Find transaction by ID
        moneyfloatingActionButton.setOnClickListener(view12 -> {

            // The dialog's EditText uses a numeric keyboard, but nothing checks the text, so an
            // empty entry is sent as an empty id.
            AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
            final EditText editText = new EditText(requireActivity());
            editText.setInputType(InputType.TYPE_CLASS_NUMBER);
            builder.setTitle("Enter Transaction ID");
            builder.setMessage("Transaction ID");
            builder.setView(editText);
            builder.setPositiveButton("Search", (dialogInterface, i) -> {

                String transID = editText.getText().toString();
                Utility.hideKeyboard(requireActivity());
                // The search also sends whatever the two date fields show at that moment, so the
                // date range applies to the search as well.
                searchTrans(shausername, transID, fromDate.getText().toString(), toDate.getText().toString());
            });

            builder.setNegativeButton("Cancel", (dialogInterface, i) -> {

            });

            builder.show();
        });

//        Set default dates
        Calendar calendar = Calendar.getInstance();
        // The month has no zero padding here, so the third month gives 3, while the pickers below
        // write 03; the first request after opening sends the unpadded form.
        SimpleDateFormat formatter = new SimpleDateFormat("dd-M-yyyy");
        String strDate = formatter.format(calendar.getTime());
        String from = formatter.format(calendar.getTime());
        String to = formatter.format(calendar.getTime());
        fromDate.setText(from);
        toDate.setText(to);

        //get date and month
        int year = calendar.get(Calendar.YEAR);
        // Calendar months are zero-based, and these values are the pickers' starting point; the
        // pickers always open on today, whatever date the field currently shows.
        int month = calendar.get(Calendar.MONTH);
        int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);

        fromDate.setOnClickListener(view13 -> {
            DatePickerDialog datePickerDialog = new DatePickerDialog(requireActivity(), (datePicker, y, m, d) -> {

                // The picker gives a zero-based month, so one is added before padding; picking day
                // 5 of month index 2 yields "05-03-" followed by the year.
                String date = String.valueOf(y);
                String month1 = String.valueOf(m + 1);
                String day = String.valueOf(d);
                if (Integer.parseInt(month1) < 10) {
                    month1 = "0" + month1;
                }
                if (Integer.parseInt(day) < 10) {
                    day = "0" + day;
                }
                String monthday = day + "-" + month1 + "-" + date;
                fromDate.setText(monthday);
            }, year, month, dayOfMonth);
            datePickerDialog.show();
        });

        // Same formatting as the from-date picker, written into the to-date field instead.
        toDate.setOnClickListener(view1 -> {
            DatePickerDialog datePickerDialog = new DatePickerDialog(requireActivity(), (datePicker, y, m, d) -> {

                String date = String.valueOf(y);
                String month12 = String.valueOf(m + 1);
                String day = String.valueOf(d);
                if (Integer.parseInt(month12) < 10) {
                    month12 = "0" + month12;
                }
                if (Integer.parseInt(day) < 10) {
                    day = "0" + day;
                }
                String monthDay = day + "-" + month12 + "-" + date;
                toDate.setText(monthDay);
            }, year, month, dayOfMonth);
            datePickerDialog.show();
        });

        //set click listener to filter button
        filterBtn.setOnClickListener(view1 -> {

            //hide swipe img
            Hideimg(swipehand);

            // The dates are sent exactly as the fields show them; the code does not check that
            // from is before to.
            String sDate = fromDate.getText().toString();
            String eDate = toDate.getText().toString();

            getAllTransStatus(shausername, sDate, eDate);

        });


        // Runs after filterBtn and the search button are found, since checkTheme recolours both.
        checkTheme();

        // Only grid mode loads at once; otherwise the list stays empty until the filter button or
        // a pull triggers a load.
        if (prefManager.getGridShow()){
            getAllTransStatus(shausername, fromDate.getText().toString(), toDate.getText().toString());
        }

        return view;
    }


    /**
     * Recolours the search button and filter button only when the theme-changed flag is the string
     * "true"; the theme name, compared in lower case, selects a colour array resource.
     */
    private void checkTheme() {
        String isChanged=themePref.getIsThemeChanged();
        String theme=themePref.getThemeName();
        if("true".equals(isChanged)){
            Resources resources=getResources();
            TypedArray ta;
            switch (theme.toLowerCase()){
                case "blue":
                    ta=resources.obtainTypedArray(R.array.blue);
                    break;
                case "green":
                    ta=resources.obtainTypedArray(R.array.green);
                    break;
                case "red":
                    ta=resources.obtainTypedArray(R.array.red);
                    break;
                case "brown":
                    ta=resources.obtainTypedArray(R.array.brown);
                    break;
                case "pink":
                    ta=resources.obtainTypedArray(R.array.pink);
                    break;
                case "purple":
                    ta=resources.obtainTypedArray(R.array.purple);
                    break;
                case "orange":
                    ta=resources.obtainTypedArray(R.array.orange);
                    break;
                case "light":
                    ta=resources.obtainTypedArray(R.array.light);
                    break;
                case "lime":
                    ta=resources.obtainTypedArray(R.array.lime);
                    break;
                case "grey":
                    ta=resources.obtainTypedArray(R.array.grey);
                    break;
                case "dark":
                    ta=resources.obtainTypedArray(R.array.dark);
                    break;
                // An unknown theme name leaves ta null, so no colours change.
                default:
                    ta = null;
            }
            if(ta!=null){
                // Entry 0 of the chosen array is read as a colour string and parsed with
                // Color.parseColor, for example "#2196F3".
                String primaryColor=ta.getString(0);
                ColorStateList colorStateList = ColorStateList.valueOf(Color.parseColor(primaryColor));
                // The TypedArray is recycled as soon as the colour string is read; the colour is
                // then applied from the local copy.
                ta.recycle();
                moneyfloatingActionButton.setBackgroundTintList(colorStateList);
                filterBtn.setBackgroundColor(Color.parseColor(primaryColor));
            }

        }
    }

    /**
     * Runs the connectivity check on a plain background thread and hands the result to updateUI or
     * updateErrNetwork, which each switch back to the UI thread.
     */
    private void checkNetwork() {


        Thread thread = new Thread(() -> {

            FragmentActivity activity = getActivity();
            // The fragment may already be detached by the time the thread runs, and then there is
            // nothing to update.
            if (activity == null) return;
            boolean isConnected = Utility.isConnected(activity);

            int code = Utility.getCode(activity);

            // Both conditions are needed: a connection and a code of 200 from Utility.getCode;
            // anything else is reported as a network error.
            if (isConnected && code == 200) {

                updateUI();
            } else {

                updateErrNetwork();
            }
        });
        thread.start();

    }

    /**
     * Fetches the wallet balance and, on a "success" status, stores it in preferences and shows
     * it; any other status is ignored without a message.
     */
    private void updateBalance(String sUsername) {
        Log.d("Get", "balance");
        StringRequest request = new StringRequest(Request.Method.POST, new URLS().userWalletBalLink, response -> {
                    Log.d("Response", response);
                    try {

                        JSONObject jsonObject = new JSONObject(response);
                        String satus = jsonObject.getString("status");
                        Log.d("Status :", satus);
                        // On success the balance arrives in the "message" field, not in a
                        // dedicated field.
                        if (satus.equals("success")) {
                            String balance = jsonObject.getString("message");
                            prefManager.setBalance(balance);

                            // The drawer header shows the balance only outside grid mode; the
                            // activity's balance text is updated in both modes.
                            if (!prefManager.getGridShow()) {
                                balanceTextView.setText("Wallet Balance: \u20B9" + balance);
                            }

                            balanceText.setText("\u20B9" + balance);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }, error -> VolleyLog.d("volleyErr", error.getMessage())) {
            // Volley calls this when it builds the request body, so the values are read at send
            // time, not when the request object is created.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("user_name", sUsername);
                params.put("token", AppController.APP_VALUE);
                params.put("version_code", Utility.getVersionCode(requireActivity()));
                params.put("app_token", getResources().getString(R.string.def_token));
                params.put("user_mob", prefManager.S_USERNAME_NEW());
                return params;
            }
        };

        AppController.getInstance().addToRequestQueue(request, "req_balance");
    }

    /**
     * The toast appears only if the spinner is still on, so a failed check after the spinner was
     * already stopped stays silent.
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
     * Reloads the list for the current date fields and refreshes the balance; both requests are
     * queued and may finish in either order.
     */
    private void updateUI() {

        if (getActivity() == null) return;
        getActivity().runOnUiThread(() -> {

            getAllTransStatus(shausername, fromDate.getText().toString(), toDate.getText().toString());
            updateBalance(shausername);

        });
    }

    /**
     * The view passed in is animated, but showimg always makes swipehand visible, so the two line
     * up only when swipehand is the argument.
     */
    public void slidedown(View v) {
        showimg();
        Animation myAnim = AnimationUtils.loadAnimation(requireActivity(), R.anim.slide_out_down);
        v.startAnimation(myAnim);
    }

    public void showimg() {
        swipehand.setVisibility(View.VISIBLE);
    }

    //Hide swipe img
    public void Hideimg(View v) {
        // The view is set to GONE right after the fade starts, so it ends hidden whether or not
        // the fade is seen.
        Animation myAnim = AnimationUtils.loadAnimation(requireActivity(), R.anim.fade_out);
        v.startAnimation(myAnim);
        v.setVisibility(View.GONE);

    }



    //Search transactions by transaction ID
    private void searchTrans(String shausername, String query, String fromDate, String toDate) {

        // The list is emptied and the adapter notified as soon as the request starts.
        latestRechargeModelList.clear();//query is recharge id value of transaction
        adapter.notifyDataSetChanged();

        // The spinner is turned on in code because this load starts from the dialog, not from a
        // pull gesture.
        swipeRefreshLayout.setRefreshing(true);
        Hideimg(swipehand);
        // This uses the same endpoint as getAllTransStatus; the request differs only through the
        // "type" and "id" parameters set in getParams.
        StringRequest request = new StringRequest(Request.Method.POST, new URLS().MT_Last25Transaction,
                response -> {

                    Log.d("Latest Response", response);
                    // A reply that comes after the screen was left has no screen to show it on.
                    if (getActivity() == null) return;
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        String status = jsonObject.getString("status");
                        // Any status other than "success" is treated as a failure, and the
                        // server's "message" is shown as a toast.
                        if (status.equals("success")) {

                            swipeRefreshLayout.setRefreshing(false);

                            // On success "message" holds an array of transaction objects, one per
                            // row.
                            JSONArray jsonArray = (JSONArray) jsonObject.get("message");

                            for (int i = 0; i < jsonArray.length(); i++) {

                                JSONObject jObj = jsonArray.getJSONObject(i);

                                //result data
                                String id = jObj.getString("id");
                                String name = jObj.getString("name");
                                String mobileNo = jObj.getString("mobile_number");

                                String BankAccName = jObj.getString("d_name");
                                String BankAccNumber = jObj.getString("d_acc_no");
                                String BankAccIfsc = jObj.getString("d_ifsc_code");

                                String TAmount = jObj.getString("d_amount");
                                String tStatus = jObj.getString("d_status");
                                String remarks = jObj.getString("d_remark");

                                // org.json's getString returns the text "null" for a JSON null,
                                // which is why that text is compared here and turned into an empty
                                // string.
                                String batchId = jObj.getString("batch_id").equals("null") ? "" : jObj.getString("batch_id");
                                String retComm = jObj.getString("ret_comm");
                                // In search results the total debit gets a rupee sign in front;
                                // getAllTransStatus stores the bare value.
                                String totDebit = jObj.getString("ret_tot_debit").equals("null") ? "" : "\u20B9 " + jObj.getString("ret_tot_debit");

                                String tDate = jObj.getString("date");
                                String beforeBal = jObj.getString("before_bal");
                                String afterBal = jObj.getString("after_bal");

                                LatestRechargeModel latestRechargeModel = new LatestRechargeModel(id, name, mobileNo, BankAccName, BankAccNumber, BankAccIfsc, TAmount, tStatus, remarks, batchId, retComm, totDebit, tDate, beforeBal, afterBal);
                                latestRechargeModelList.add(latestRechargeModel);
                                // The adapter is notified once per added row, so the list redraws
                                // as each row is appended.
                                adapter.notifyDataSetChanged();

                            }

                        } else {
                            swipeRefreshLayout.setRefreshing(false);
                            latestRechargeModelList.clear();
                            adapter.notifyDataSetChanged();
                            String message = jsonObject.getString("message");
                            Toast.makeText(requireActivity(), message, Toast.LENGTH_SHORT).show();
                        }

                    } catch (JSONException e) {
                        swipeRefreshLayout.setRefreshing(false);
                        e.printStackTrace();
                    }

                }, error -> {

            // On a network or server error the spinner stops and the list stays empty, with no
            // message shown.
            swipeRefreshLayout.setRefreshing(false);
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("user_name", shausername);
                // The typed transaction ID is sent under "id", and "type" marks the request as a
                // search.
                params.put("id", query);
                params.put("type", "search");
                params.put("from", fromDate);
                params.put("to", toDate);
                params.put("token", AppController.APP_VALUE);
                params.put("version_code", Utility.getVersionCode(requireActivity()));
                params.put("app_token", getResources().getString(R.string.def_token));
                params.put("user_mob", prefManager.S_USERNAME_NEW());
                return params;
            }
        };

        AppController.getInstance().addToRequestQueue(request, "req_latest_recharges");
    }

    //Function to filter list according to user entered query
    private List<LatestRechargeModel> filter(List<LatestRechargeModel> pl, String query) {
        // Only the query is lower-cased; mobile numbers and IDs are compared as stored.
        query = query.toLowerCase();

        final List<LatestRechargeModel> filteredModel = new ArrayList<>();
        for (LatestRechargeModel model : pl) {
            final String number = model.getMobile();
            final String id = model.getID();

            // A row is added at most once even if both the mobile number and the ID match, and an
            // empty query matches every row because contains("") is always true.
            if (number.contains(query)) {
                filteredModel.add(model);

            } else if (id.contains(query)) {
                filteredModel.add(model);
            }
        }
        return filteredModel;
    }

    /**
     * SwipeRefreshLayout turns on its own spinner when the user pulls; the network check decides
     * whether a reload or an error toast follows.
     */
    private void refreshContents() {

        checkNetwork();
    }

    /**
     * Loads every transaction in the date range; it is reached from the filter button, the first
     * view in grid mode and a successful refresh.
     */
    private void getAllTransStatus(String shausername, String fromDate, String toDate) {

        latestRechargeModelList.clear();
        adapter.notifyDataSetChanged();

        swipeRefreshLayout.setRefreshing(true);
        Hideimg(swipehand);
        // The body carries an empty "txn_no" and no "type", which separates this listing from the
        // search request sent to the same endpoint.
        StringRequest request = new StringRequest(Request.Method.POST, new URLS().MT_Last25Transaction,
                response -> {

                    Log.d("Latest Response", response);
                    // A reply that comes after the screen was left has no screen to show it on.
                    if (getActivity() == null) return;
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        String status = jsonObject.getString("status");
                        if (status.equals("success")) {

                            swipeRefreshLayout.setRefreshing(false);

                            JSONArray jsonArray = (JSONArray) jsonObject.get("message");

                            for (int i = 0; i < jsonArray.length(); i++) {

                                JSONObject jObj = jsonArray.getJSONObject(i);

                                //result data
                                String id = jObj.getString("id");
                                String name = jObj.getString("name");
                                String mobileNo = jObj.getString("mobile_number");

                                String BankAccName = jObj.getString("d_name");
                                String BankAccNumber = jObj.getString("d_acc_no");
                                String BankAccIfsc = jObj.getString("d_ifsc_code");

                                String TAmount = jObj.getString("d_amount");
                                String tStatus = jObj.getString("d_status");
                                String remarks = jObj.getString("d_remark");

                                String batchId = jObj.getString("batch_id").equals("null") ? "" : jObj.getString("batch_id");
                                String retComm = jObj.getString("ret_comm");
                                // The total debit is stored without a currency sign here, unlike
                                // in searchTrans.
                                String totDebit = jObj.getString("ret_tot_debit").equals("null") ? "" : jObj.getString("ret_tot_debit");

                                String tDate = jObj.getString("date");
                                String beforeBal = jObj.getString("before_bal");
                                String afterBal = jObj.getString("after_bal");

                                LatestRechargeModel latestRechargeModel = new LatestRechargeModel(id, name, mobileNo, BankAccName, BankAccNumber, BankAccIfsc, TAmount, tStatus, remarks, batchId, retComm, totDebit, tDate, beforeBal, afterBal);
                                latestRechargeModelList.add(latestRechargeModel);
                                adapter.notifyDataSetChanged();
                            }

                        } else if (status.equals("failed")){
                            // A "failed" status shows the server's own message; any other status
                            // that is not "success" gets the generic connection toast below.
                            swipeRefreshLayout.setRefreshing(false);
                            latestRechargeModelList.clear();
                            adapter.notifyDataSetChanged();
                            String message = jsonObject.getString("message");
                            Toast.makeText(requireActivity(), message, Toast.LENGTH_SHORT).show();
                        }else {
                            // The list was already cleared when the request started, so it stays
                            // empty here as well.
                            swipeRefreshLayout.setRefreshing(false);
                            Toast.makeText(requireActivity(), "connection Problem / Server Problem", Toast.LENGTH_SHORT).show();
                        }

                    } catch (JSONException e) {
                        swipeRefreshLayout.setRefreshing(false);
                        e.printStackTrace();
                    }

                }, error -> {

            // A Volley error only stops the spinner; the list stays empty and no toast is shown.
            swipeRefreshLayout.setRefreshing(false);
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("user_name", shausername);
                params.put("txn_no", "");
                params.put("from", fromDate);
                params.put("to", toDate);
                params.put("token", AppController.APP_VALUE);
                params.put("version_code", Utility.getVersionCode(requireActivity()));
                params.put("app_token", getResources().getString(R.string.def_token));
                params.put("user_mob", prefManager.S_USERNAME_NEW());
                return params;
            }
        };

        AppController.getInstance().addToRequestQueue(request, "req_latest_recharges");
    }
}
