/*
 * Shows the signed-in user's ledger as a paged list fetched by Volley POST requests, filtered by a
 * from/to date and a transaction type chosen in a spinner. The filter button, swipe refresh and
 * the initial setup share one path: getLedger, which requests the rows from offset 0 and replaces
 * the list. Reaching the last row calls loadMoreLedger, which sends the current row count as the
 * offset and appends the rows it gets back. The fields start, scrollType and isLoading carry the
 * paging state between these calls. Each response sets scrollType from its "scroll" field, and
 * only the value "scroll" allows another page; isLoading stops page requests from overlapping. A
 * swipe refresh first checks connectivity on a background thread, then reloads the first page and
 * the wallet balance on the UI thread.
 */
package com.b2b.impm.Fragments;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.b2b.impm.Adapters.LedgerAdapter;
import com.b2b.impm.AppController;
import com.b2b.impm.Constants.URLS;
import com.b2b.impm.Model.LedgerReportModel;
import com.b2b.impm.PrefManager;
import com.b2b.impm.R;
import com.b2b.impm.Utility.Utility;
import com.b2b.impm.prefs.ThemePref;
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

public class LedgerFragment extends Fragment {
    PrefManager prefManager;
    private TextView fromDate;
    private TextView toDate;
    private Button filterbtn;
    private Spinner txn_type;
    private List<LedgerReportModel> reportModelList;
    private RecyclerView ledgerRecyclerView;
    private LedgerAdapter adapter;
    private String shausername;
    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * The spinner's current selection replaces this default before each request, so "All" only
     * matters until the first fetch.
     */
    private String txntype="All";
    ProgressBar progressBar;
    ProgressDialog progressDialog;
    /**
     * balanceTextView is assigned only when getGridShow() is false, so every write to it checks
     * the same flag; balanceText belongs to the activity layout and is always looked up.
     */
    TextView balanceTextView,balanceText;
    NavigationView navigationView;
    /**
     * Row offset sent as the "start" parameter: 0 for a first page, otherwise the number of rows
     * already in the list.
     */
    int start=0;
    /**
     * Stays null until a ledger response arrives, and pages are loaded only while it equals
     * "scroll", so the list cannot page before the first fetch.
     */
    String scrollType=null;
    /**
     * Set to true only by loadMoreLedger and cleared on every outcome of that request, so a second
     * page request cannot start while one is running.
     */
    boolean isLoading=false;
    ThemePref themePref;
    ImageView swipehand;
    public LedgerFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Wires every view and listener. It also fills both date fields with today, but it does
        // not itself fetch data.
        View view = inflater.inflate(R.layout.fragment_ledger_report, container, false);
        // This balance label lives in the hosting activity, not in this fragment's layout, so it
        // is found through requireActivity().
        balanceText=requireActivity().findViewById(R.id.rechargeBalanceTextView);
        swipehand=view.findViewById(R.id.swipehand);
        themePref=new ThemePref(requireActivity().getApplicationContext());
        progressBar=view.findViewById(R.id.item_progress_bar);
        prefManager = new PrefManager(requireActivity());
        Utility.hideKeyboard(requireActivity());
        ledgerRecyclerView = view.findViewById(R.id.recycler_view);
        swipeRefreshLayout = view.findViewById(R.id.swipeRefresh);

        // The navigation header balance is looked up and shown only when the grid preference is
        // off; updateBalance tests the same flag before writing to it.
        if(!prefManager.getGridShow()){
        navigationView=requireActivity().findViewById(R.id.navigation);
        balanceTextView = navigationView.getHeaderView(0).findViewById(R.id.rechargebalance);
        balanceTextView.setVisibility(View.VISIBLE);
        }
        fromDate = view.findViewById(R.id.fromDateID);
        toDate = view.findViewById(R.id.toDateID);
        filterbtn = view.findViewById(R.id.filterBtn);
        progressDialog=new ProgressDialog(requireActivity());
        shausername = prefManager.S_USERNAME();
        reportModelList = new ArrayList<>();
        // The adapter holds this same list instance. Both fetch methods change it in place and
        // then call notifyDataSetChanged, so the field must not be reassigned.
        adapter = new LedgerAdapter(this,reportModelList);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(requireActivity());
        ledgerRecyclerView.setLayoutManager(mLayoutManager);
        ledgerRecyclerView.setAdapter(adapter);
        txn_type = view.findViewById(R.id.txn_type_select);
      // Makes the swipe-hint image visible and plays the slide animation. Hideimg hides it again
      // once a fetch or filter starts.
      slidedown(swipehand);
        swipeRefreshLayout.setOnRefreshListener(this::refreshContent);
        // Returning true while a refresh is running consumes touches, so the list cannot be
        // scrolled while getLedger is about to clear and refill it.
        ledgerRecyclerView.setOnTouchListener((v, event) -> {
            // Check if the SwipeRefreshLayout is currently being refreshed
            return swipeRefreshLayout.isRefreshing();
        });

        Calendar calendar = Calendar.getInstance();
        System.out.println("Current time => " + calendar.getTime());

        // The single "M" prints the month without padding, so month 3 shows as "3" here but as
        // "03" after a picker choice. Either text is sent to the server exactly as shown.
        SimpleDateFormat df = new SimpleDateFormat("dd-M-yyyy");
        String formattedDate = df.format(calendar.getTime());
        String todate = df.format(calendar.getTime());
        fromDate.setText(formattedDate);
        toDate.setText(todate);

        // Set Current Date

        final int year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, which is what DatePickerDialog expects, so it is passed on
        // unchanged.
        final int month = calendar.get(Calendar.MONTH);
        final int day = calendar.get(Calendar.DATE);

        // Opens a picker that always starts at today's date, not at the date already shown, and
        // writes the choice back as dd-MM-yyyy.
        fromDate.setOnClickListener(v -> new DatePickerDialog(requireActivity(), (view1, year1, monthOfYear, dayOfMonth) -> {
            final int currentYear = year1;
            final int currentMonth = monthOfYear;
            final int currentDay = dayOfMonth;
            String YearStr = String.valueOf(currentYear);
            // The picker's month is zero-based, hence +1. For example, monthOfYear 2 becomes "3"
            // and is then padded to "03"; day 7 becomes "07".
            String MonthStr = String.valueOf(currentMonth + 1);
            String DayStr = String.valueOf(currentDay);
            if (Integer.parseInt(MonthStr) < 10) {
                MonthStr = "0" + MonthStr;
            }
            if (Integer.parseInt(DayStr) < 10) {
                DayStr = "0" + DayStr;
            }
            fromDate.setText(DayStr + "-" + MonthStr + "-" + YearStr);


        }, year, month, day).show());

        // Works the same way as the from-date picker, including the zero-based month and the
        // two-digit padding.
        toDate.setOnClickListener(v -> new DatePickerDialog(requireActivity(), (view12, year12, monthOfYear, dayOfMonth) -> {

            final int currentYear = year12;
            final int currentMonth = monthOfYear;
            final int currentDay = dayOfMonth;
            String YearStr = String.valueOf(currentYear);
            String MonthStr = String.valueOf(currentMonth + 1);
            String DayStr = String.valueOf(currentDay);
            if (Integer.parseInt(MonthStr) < 10) {
                MonthStr = "0" + MonthStr;
            }
            if (Integer.parseInt(DayStr) < 10) {
                DayStr = "0" + DayStr;
            }
            toDate.setText(DayStr + "-" + MonthStr + "-" + YearStr);

        }, year, month, day).show());

        // Starts a new query: the paging state is reset, so the next result replaces the list and
        // paging waits for a fresh "scroll" value.
        filterbtn.setOnClickListener(v -> {
            Hideimg(swipehand);
            String fdate = fromDate.getText().toString();
            String tdate = toDate.getText().toString();
            txntype=txn_type.getSelectedItem().toString();
            start=0;
            scrollType=null;
            isLoading=false;
            getLedger(shausername,fdate,tdate,txntype);
            // The request is asynchronous, so this size is still the previous result's. The scroll
            // only moves the old rows back to the top.
            if(reportModelList.size()>0){
                ledgerRecyclerView.smoothScrollToPosition(0);
            }

        });
        ledgerRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // Paging runs only when the last fully visible row is the final list item, no page
                // is loading, and a response has set scrollType. On an empty list both sides can
                // equal -1 (RecyclerView.NO_POSITION), so a further check is made below.
                if (layoutManager != null && layoutManager.findLastCompletelyVisibleItemPosition() == reportModelList.size() - 1 && !isLoading && scrollType!=null){
                    if(scrollType.equals("scroll")){
                        // The offset equals the rows already shown. For example, 20 loaded rows
                        // make the next request ask from offset 20.
                        start=reportModelList.size();
                        txntype=txn_type.getSelectedItem().toString();
                        // Blocks a page request when the list is empty, the case where the
                        // position check above matches with -1.
                        if(reportModelList.size()>0){
                            loadMoreLedger(shausername,fromDate.getText().toString(),toDate.getText().toString(),txntype);
                        }

                    }

                }

            }
        });

        checkTheme();
        return view;
    }
    /**
     * Runs only when the stored flag is the string "true". It picks the colour array whose name
     * matches the lowercased theme name and paints the filter button with entry 0.
     */
    private void checkTheme() {

        String isThemeChanged = themePref.getIsThemeChanged();
        String theme = themePref.getThemeName();
        if ("true".equals(isThemeChanged)) {
            Resources res = getResources();
            TypedArray colors;
            switch (theme.toLowerCase()) {
                case "blue":
                    colors = res.obtainTypedArray(R.array.blue);
                    break;
                case "dark":
                    colors = res.obtainTypedArray(R.array.dark);
                    break;
                case "green":
                    colors = res.obtainTypedArray(R.array.green);
                    break;
                case "orange":
                    colors = res.obtainTypedArray(R.array.orange);
                    break;
                case "pink":
                    colors = res.obtainTypedArray(R.array.pink);
                    break;
                case "red":
                    colors = res.obtainTypedArray(R.array.red);
                    break;
                case "grey":
                    colors = res.obtainTypedArray(R.array.grey);
                    break;
                case "brown":
                    colors = res.obtainTypedArray(R.array.brown);
                    break;
                case "light":
                    colors = res.obtainTypedArray(R.array.light);
                    break;
                case "lime":
                    colors = res.obtainTypedArray(R.array.lime);
                    break;
                case "purple":
                    colors = res.obtainTypedArray(R.array.purple);
                    break;
                case "skyblue":
                    colors = res.obtainTypedArray(R.array.skyblue);
                    break;
                default:
                    // With no matching array nothing is recoloured, and the null also skips the
                    // recycle call below.
                    colors = null; // Unknown theme: leave colors unchanged
                    break;
            }

            if (colors != null) {
                int color1 = Color.parseColor(colors.getString(0));
                int color2 = Color.parseColor(colors.getString(0));
                ColorStateList colorStateList = ColorStateList.valueOf(color2);

                // Apply colors to views
                filterbtn.setBackgroundColor(color1);
                // The TypedArray is released only here, after its values have been read, so this
                // must stay the last use of colors.
                colors.recycle(); // Remember to recycle the TypedArray to free up resources
            }
        }
    }
    // Show a toast
    private void showDate(int year, int month, int day) {
        Toast.makeText(requireActivity(),"Year :",Toast.LENGTH_SHORT).show();
    }

    /**
     * checkNetwork calls this from a worker thread, so the UI work is posted to the main thread.
     * The toast appears only when a swipe refresh is showing its spinner.
     */
    private void updateErrNetwork() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> {
                if(swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(false);
                    Toast.makeText(requireActivity(), "Check your Internet connection", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    // update UI in MainThread
    private void updateUI(boolean call_balance) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> {
                start=0;
                scrollType=null;
                txntype=txn_type.getSelectedItem().toString();
                getLedger(shausername,fromDate.getText().toString(),toDate.getText().toString(),txntype);
                if(call_balance){
                    updateBalance(shausername);
                }

            });
        }
    }
    /**
     * Makes the hint visible before animating it, because Hideimg leaves it GONE.
     */
    public void slidedown(View v) {
        showimg();
        Animation animation = AnimationUtils.loadAnimation(requireActivity(), R.anim.slide_out_down);
        v.startAnimation(animation);
    }



    /**
     * On a "success" status the "message" value is taken as the balance. It is saved in
     * preferences and shown in the activity label and, if the grid is off, in the navigation
     * header. Other statuses leave the display unchanged, and network errors are only logged.
     */
    private void updateBalance(String shausername){
        Log.d("Get", "balance Ledgerfragment");
        StringRequest searchRequest = new StringRequest(Request.Method.POST, new URLS().userWalletBalLink,
                response -> {
                    Log.d("Response Ledgerfragment",response);
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        String status = jsonObject.getString("status");
                        Log.d("Status :",status);
                        if(status.equals("success")) {
                            String balanceStr = jsonObject.getString("message");
                            Log.d("Balance :",balanceStr);
                            prefManager.setBalance(balanceStr);
                            if(!prefManager.getGridShow()){
                            balanceTextView.setText("Wallet Balance: ₹"+balanceStr);
                            }
                            balanceText.setText("₹"+balanceStr);
                        }
                    }
                    catch (JSONException e) {
                        e.printStackTrace();
                    }
                },
                error -> VolleyLog.d("volleyErr", error.getMessage())){
            @Override
            protected Map<String, String> getParams() {
                // Volley calls this when it builds the request body, so the preference values are
                // read at send time, not when the request is created.
                Map<String, String> params = new HashMap<>();
                params.put("user_name", shausername);
                params.put("token", AppController.APP_VALUE);
                params.put("version_code", Utility.getVersionCode(requireActivity()));
                params.put("app_token", getResources().getString(R.string.def_token));
                params.put("user_mob", prefManager.S_USERNAME_NEW());
                return params;
            }
        };
        // Queued with its own tag, separate from the ledger requests.
        AppController.getInstance().addToRequestQueue(searchRequest, "req_balance");
    }


    // refresh on swipe down
    private void refreshContent(){
        checkNetwork(true);
    }

    /**
     * Runs the connectivity checks on a new thread. Both outcomes go through methods that post
     * back to the main thread, because views cannot be touched from this thread.
     */
    private void checkNetwork(boolean call_balance) {
        new Thread(() -> {
            FragmentActivity activity = getActivity();
            // The fragment may already be detached when the thread runs, and then there is nothing
            // to update.
            if (activity == null) return;
            boolean isConnected = Utility.isConnected(activity);
            int code = Utility.getCode(activity);
            // Only a live connection and a code of exactly 200 lead to a reload; any other code
            // takes the error path.
            if(isConnected && code==200) {
                updateUI(call_balance);
            } else {
                updateErrNetwork();
            }
        }).start();
    }
    public void showimg() {
        swipehand.setVisibility(View.VISIBLE);
    }


    /**
     * Starts the fade and sets GONE at once; it does not wait for the animation to finish.
     */
    public void Hideimg(View v) {
        Animation animation = AnimationUtils.loadAnimation(requireActivity(), R.anim.fade_out);
        v.startAnimation(animation);
        v.setVisibility(View.GONE);
    }

    // Get the first page of the ledger list
    private void getLedger(final String shausername, final String fdate, final String tdate, final String txntype) {

        Log.d("getLedger","isLoading: "+isLoading);
        Log.d("getLedger","start: "+start);
        Log.d("getLedger","scrollType: "+scrollType);
        // The spinner stays on until an answer or an error arrives; every branch below turns it
        // off.
        swipeRefreshLayout.setRefreshing(true);
        Hideimg(swipehand);
        Log.d("Ledger", "Report");
        StringRequest searchRequest = new StringRequest(Request.Method.POST, new URLS().ledgerReportLink,
                response -> {
                    Log.d("LedgerFragment","getLedger: "+response);
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        String status = jsonObject.getString("status");
                        if(status.equals("success")){
                            reportModelList.clear();
                            swipeRefreshLayout.setRefreshing(false);
                            // Each row needs all seven string keys. A missing key throws
                            // JSONException, which goes to the catch and skips both
                            // notifyDataSetChanged and the scrollType update.
                            JSONArray jsonArray = (JSONArray) jsonObject.get("message");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                                String id = jsonObject1.getString("id");
                                String type = jsonObject1.getString("type");
                                String comment = jsonObject1.getString("comment");
                                String debit = jsonObject1.getString("debit");
                                String credit = jsonObject1.getString("credit");
                                String date = jsonObject1.getString("date");
                                String balance = jsonObject1.getString("balance");
                                // The constructor takes its arguments in a different order from
                                // the reads above: id, date, type, balance, comment, credit,
                                // debit.
                                LedgerReportModel model = new LedgerReportModel(id, date, type, balance, comment, credit, debit);
                                reportModelList.add(model);
                            }
                            adapter.notifyDataSetChanged();
                            // Read after the list is refilled. Any value other than "scroll" stops
                            // the scroll listener from requesting more pages.
                            scrollType=jsonObject.getString("scroll");
                        }
                        else if(status.equals("failed")){
                            swipeRefreshLayout.setRefreshing(false);
                            String message = jsonObject.getString("message");
                            // A failed query also sets the paging flag and empties the list, so
                            // old rows never stay next to the error message.
                            scrollType=jsonObject.getString("scroll");
                            reportModelList.clear();
                            adapter.notifyDataSetChanged();
                            Toast.makeText(requireActivity(), message, Toast.LENGTH_SHORT).show();
                        }
                        else{
                            swipeRefreshLayout.setRefreshing(false);
                            Toast.makeText(requireActivity(),"Connection Problem / Server Problem",Toast.LENGTH_SHORT).show();
                        }
                    }
                    catch (JSONException e) {
                        swipeRefreshLayout.setRefreshing(false);
                        e.printStackTrace();
                    }
                },
                error -> {
                    swipeRefreshLayout.setRefreshing(false);
                    VolleyLog.d("volleyErr", String.valueOf(error));
                }){
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("user_name", shausername);
                params.put("from", fdate);
                params.put("to", tdate);
                params.put("txn_type", txntype);
                // start is read when Volley builds the body, so callers must set it before queuing
                // the request.
                params.put("start", String.valueOf(start));
                params.put("token", AppController.APP_VALUE);
                params.put("version_code", Utility.getVersionCode(requireActivity()));
                params.put("app_token", getResources().getString(R.string.def_token));
                params.put("user_mob", prefManager.S_USERNAME_NEW());
                return params;
            }
        };

        AppController.getInstance().addToRequestQueue(searchRequest, "req_ledger");
    }

    // Load the next page and append it to the list
    private void loadMoreLedger(final String shausername, final String fdate, final String tdate, final String txntype){

       // Set before the request is queued so that further scroll events ignore the last row until
       // this page finishes.
       isLoading=true;
       progressBar.setVisibility(View.VISIBLE);
        Log.d("Ledger", "Report");
        StringRequest searchRequest = new StringRequest(Request.Method.POST, new URLS().ledgerReportLink,
                response -> {
                    Log.d("LedgerFragment","loadMoreLedger: "+response);
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        String status = jsonObject.getString("status");
                        // Hidden as soon as the status can be read, before the branches run, so
                        // every parsed answer removes it.
                        progressBar.setVisibility(View.GONE);
                        if(status.equals("success")) {
                            swipeRefreshLayout.setRefreshing(false);
                            JSONArray jsonArray = (JSONArray) jsonObject.get("message");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                                String id = jsonObject1.getString("id");
                                String type = jsonObject1.getString("type");
                                String comment = jsonObject1.getString("comment");
                                String debit = jsonObject1.getString("debit");
                                String credit = jsonObject1.getString("credit");
                                String date = jsonObject1.getString("date");
                                String balance = jsonObject1.getString("balance");
                                LedgerReportModel model = new LedgerReportModel(id, date, type, balance, comment, credit, debit);
                                reportModelList.add(model);
                            }
                            // A full notifyDataSetChanged is used even though rows are only
                            // appended; the adapter redraws the whole list.
                            adapter.notifyDataSetChanged();
                            scrollType=jsonObject.getString("scroll");
                            // Every answer and the network error clear isLoading, so a failed page
                            // does not stop later ones.
                            isLoading=false;


                        }
                        else if(status.equals("failed")){
                            String message = jsonObject.getString("message");
                            scrollType=jsonObject.getString("scroll");
                            adapter.notifyDataSetChanged();
                            isLoading=false;

                            Toast.makeText(requireActivity(), message, Toast.LENGTH_SHORT).show();
                        }
                        else{
                            isLoading=false;
                            Toast.makeText(requireActivity(),"Connection Problem / Server Problem",Toast.LENGTH_SHORT).show();
                        }
                    }
                    catch (JSONException e) {
                        isLoading=false;
                        e.printStackTrace();
                    }
                },
                error -> {
                    // The network error path is the only one that both hides the bar and clears
                    // isLoading without a parsed status.
                    swipeRefreshLayout.setRefreshing(false);
                    progressBar.setVisibility(View.GONE);
                    isLoading=false;
                    VolleyLog.d("volleyErr", String.valueOf(error));

                }){
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("user_name", shausername);
                params.put("from", fdate);
                params.put("to", tdate);
                params.put("txn_type", txntype);
                // Holds the offset the scroll listener set just before the call, the row count at
                // that moment.
                params.put("start", String.valueOf(start));
                params.put("token", AppController.APP_VALUE);
                params.put("version_code", Utility.getVersionCode(requireActivity()));
                params.put("app_token", getResources().getString(R.string.def_token));
                params.put("user_mob", prefManager.S_USERNAME_NEW());
                return params;
            }
        };

        // Shares the "req_ledger" tag with first-page requests, so anything keyed on this tag
        // treats both kinds of request the same way.
        AppController.getInstance().addToRequestQueue(searchRequest, "req_ledger");

    }
}
