/*
 * Shows a paged ledger report for a date range and, when the hosting intent carries a "user_id",
 * for that child account. onCreateView binds an adapter to a shared list, fills both date fields
 * with today, and wires three triggers: the filter button and swipe-to-refresh call getLedger,
 * which replaces the list with the first page, while scrolling to the last row calls
 * loadMoreLedger, which appends the next page. The fields start, scrollType and isLoading are
 * shared by these paths and decide whether another page may be requested. Swipe refresh first
 * checks connectivity on a background thread and returns to the UI thread before reloading. A
 * saved theme preference can recolor the filter button.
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
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserLedgerFragment extends Fragment {

    /**
     * Both date fields start as today's date, so this list stays empty until the filter button or
     * a swipe refresh asks for data.
     */
    RecyclerView ledgerRecyclerView;
    /**
     * Shared with LedgerAdapter: getLedger clears it and fills it, loadMoreLedger appends to it,
     * and its size becomes the paging offset.
     */
    private List<LedgerReportModel> reportModelList;
    private LedgerAdapter adapter;
    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Volley tag used for both ledger requests; the balance request uses its own tag.
     */
    String string_tag = "req_ledger";
    ProgressDialog progressDialog;
    PrefManager prefManager;
    /**
     * user_id stays null unless the activity's intent extras hold "user_id", and it is sent as
     * child_id in both ledger requests.
     */
    String shausername, user_id = null;
    TextView fromDate, toDate, balanceText;
    Button filterbtn;
    /**
     * Row offset sent as "start": 0 for a fresh query, or the current list size when loading more.
     */
    int start = 0;
    /**
     * Copied from the server's "scroll" field; paging continues only while it equals "scroll", and
     * null means no page has answered since the last reset.
     */
    String scrollType = null;
    /**
     * True from the moment loadMoreLedger queues a request until that request answers or fails, so
     * repeated scroll callbacks cannot send duplicate page requests.
     */
    boolean isLoading = false;
    ProgressBar progressBar;
    ImageView swipehand;
    ThemePref themePref;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_user_ledger_report, container, false);
        // Looked up in the activity layout, not in this fragment's view, so the host activity must
        // provide this view.
        balanceText = requireActivity().findViewById(R.id.rechargeBalanceTextView);
        swipehand       = view.findViewById(R.id.swipehand);
        themePref = new ThemePref(requireActivity().getApplicationContext());
        progressBar = view.findViewById(R.id.item_progress_bar);

        Utility.hideKeyboard(requireActivity());
        ledgerRecyclerView = view.findViewById(R.id.recycler_view);
        swipeRefreshLayout = view.findViewById(R.id.swipeRefresh);
        fromDate = view.findViewById(R.id.fromDateID);
        toDate = view.findViewById(R.id.toDateID);
        filterbtn = view.findViewById(R.id.filterBtn);
        prefManager = new PrefManager(requireActivity());
        progressDialog = new ProgressDialog(requireActivity());

        // The child id comes from the activity intent, not from fragment arguments, so every
        // instance in the same activity reports on the same account.
        Bundle bundle = requireActivity().getIntent().getExtras();
        if (bundle != null) {
            user_id = bundle.getString("user_id");
        }


        shausername = prefManager.S_USERNAME();
        reportModelList = new ArrayList<>();
        adapter = new LedgerAdapter(UserLedgerFragment.this, reportModelList);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(requireActivity());
        ledgerRecyclerView.setLayoutManager(mLayoutManager);
        ledgerRecyclerView.setAdapter(adapter);
        // The swipe hint is made visible and animated on open; getLedger and the filter button
        // hide it again.
        slidedown(swipehand);


        ledgerRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                LinearLayoutManager glayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // Fires when the last row is fully visible; with an empty list both sides equal
                // -1, and the size check further down stops the request.
                if (glayoutManager != null && glayoutManager.findLastCompletelyVisibleItemPosition() == reportModelList.size() - 1) {
                    // Skip while a page request is in flight or before any response has set
                    // scrollType.
                    if (isLoading || scrollType == null) {
                        return;
                    } else {

                        if (scrollType.equals("scroll")) {
                            // The next page begins after the rows already shown; with 20 rows
                            // loaded, start becomes 20.
                            start = reportModelList.size();
                            if (reportModelList.size() > 0) {

                                loadMoreLedger(shausername, fromDate.getText().toString(), toDate.getText().toString());
                            }
                        }
                    }

                }


            }
        });


        // A pull goes through refreshContent, which checks the network before reloading.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                refreshContent();
            }
        });
        ledgerRecyclerView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true while refreshing consumes the touch, so the list cannot be
                // scrolled or tapped, and cannot trigger loadMoreLedger, during a reload.
                return swipeRefreshLayout.isRefreshing();
            }
        });


        //Date settings
        final Calendar c = Calendar.getInstance();
        System.out.println("Current time => " + c.getTime());
        // This pattern gives an unpadded month (a single digit for months below ten), while the
        // pickers below write a two-digit month; both strings are sent as "from" and "to".
        SimpleDateFormat df = new SimpleDateFormat("dd-M-yyyy");
        String formattedDate = df.format(c.getTime());

        final String _date = df.format(c.getTime());
        final String _toDate = df.format(c.getTime());

        fromDate.setText(_date);
        toDate.setText(_toDate);


        // Captured once here, so each picker opens on the day the view was created rather than on
        // the date currently shown in the field.
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        fromDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                DatePickerDialog datePickerDialog = new DatePickerDialog(
                        requireActivity(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear,
                                          int dayOfMonth) {
                        String s_year = String.valueOf(year);
                        // DatePicker months count from zero, hence the +1.
                        String s_month = String.valueOf(monthOfYear + 1);
                        String s_day = String.valueOf(dayOfMonth);

                        // Pads to two digits: monthOfYear 2 and dayOfMonth 5 give "05-03-"
                        // followed by the year.
                        if (Integer.parseInt(s_month) < 10) s_month = "0" + (s_month);
                        if (Integer.parseInt(s_day) < 10) s_day = "0" + s_day;
                        String str_date = s_day + "-" + s_month + "-" + s_year;

                        fromDate.setText(str_date);
                    }
                }, year, month, day);
                datePickerDialog.show();

                //end date set
            }
        });
//below is for todate picker
        toDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                DatePickerDialog datePickerDialog = new DatePickerDialog(
                        requireActivity(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear,
                                          int dayOfMonth) {
                        String s_year = String.valueOf(year);
                        String s_month = String.valueOf(monthOfYear + 1);
                        String s_day = String.valueOf(dayOfMonth);

                        // Same zero-based month and padding as the from-date picker, written into
                        // the end date field instead.
                        if (Integer.parseInt(s_month) < 10) s_month = "0" + (s_month);
                        if (Integer.parseInt(s_day) < 10) s_day = "0" + s_day;
                        String str_date = s_day + "-" + s_month + "-" + s_year;

                        toDate.setText(str_date);
                    }
                }, year, month, day);
                datePickerDialog.show();

                //end date set
            }
        });


        // Starts a fresh query: offset 0, scrollType null and isLoading false, so no page request
        // can begin until the new first page answers.
        filterbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Hideimg(swipehand);

                String fromBtn = fromDate.getText().toString();
                String toBtn = toDate.getText().toString();
                start = 0;
                scrollType = null;
                isLoading = false;

                // Scrolling back to the top only makes sense when rows are shown.
                if (reportModelList.size() > 0) {
                    ledgerRecyclerView.smoothScrollToPosition(0);
                }
                getLedger(shausername, fromBtn, toBtn);
            }
        });


        checkTheme();



        return view;
    }

    /**
     * Recolors the filter button only when the saved flag is exactly "true"; the theme name is
     * matched without regard to case.
     */
    private void checkTheme() {
        String isThemeChanged = themePref.getIsThemeChanged();
        String themeName = themePref.getThemeName();
        if ("true".equals(isThemeChanged)) {
            Resources res = getResources();

            TypedArray ta = null;
            // A name outside these eleven leaves ta null, and the button keeps its layout color.
            switch (themeName.toLowerCase()) {
                case "red":
                    ta = res.obtainTypedArray(R.array.red);
                    break;
                case "blue":
                    ta = res.obtainTypedArray(R.array.blue);
                    break;
                case "purple":
                    ta = res.obtainTypedArray(R.array.purple);
                    break;
                case "green":
                    ta = res.obtainTypedArray(R.array.green);
                    break;
                case "grey":
                    ta = res.obtainTypedArray(R.array.grey);
                    break;
                case "lime":
                    ta = res.obtainTypedArray(R.array.lime);
                    break;
                case "pink":
                    ta = res.obtainTypedArray(R.array.pink);
                    break;
                case "orange":
                    ta = res.obtainTypedArray(R.array.orange);
                    break;
                case "brown":
                    ta = res.obtainTypedArray(R.array.brown);
                    break;
                case "dark":
                    ta = res.obtainTypedArray(R.array.dark);
                    break;
                case "light":
                    ta = res.obtainTypedArray(R.array.light);
                    break;
            }

            if (ta != null) {

                // first entry of the theme array is used as the button color
                String primaryThemeCode = ta.getString(0);

                // Color.parseColor throws IllegalArgumentException if the entry is not a valid
                // color string.
                int primaryColor = Color.parseColor(primaryThemeCode);
                ColorStateList primaryColorStateList = ColorStateList.valueOf(Color.parseColor(primaryThemeCode));

                filterbtn.setBackgroundColor(primaryColor);


                // Returns the TypedArray to the resources system once its single value has been
                // read.
                ta.recycle();


            }
        }
    }


    private void showDate(int year, int monthOfYear, int dayOfMonth) {
        Toast.makeText(requireActivity(), "Year :", Toast.LENGTH_SHORT).show();
    }


    /**
     * Posts to the UI thread because checkNetwork calls this from a worker thread; the spinner is
     * stopped and the toast shown only if a refresh is running.
     */
    private void updateErrNetwork() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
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
     * Resets paging and reloads the first page with the dates currently shown; is_balance does not
     * change what happens here.
     */
    private void updateUI(final boolean is_balance) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    start = 0;
                    scrollType = null;
                    getLedger(shausername, fromDate.getText().toString(), toDate.getText().toString());
                }
            });
        }
    }



    /**
     * Shows the swipe hint, then plays the slide animation on it.
     */
    public void slidedown(View view) {
        showimg();
        view.startAnimation(AnimationUtils.loadAnimation(requireActivity(), R.anim.slide_out_down));
    }

    /**
     * Posts the user name and app identifiers to the wallet balance endpoint; on "success" the
     * "message" value is both saved to preferences and shown with a rupee sign in the activity's
     * balance view.
     */
    private void updateBalance(final String sUsername) {
        Log.d("Get", "balance Ledgerfragment");
        StringRequest strReq = new StringRequest(Request.Method.POST, new URLS().userWalletBalLink, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("Response Ledgerfragment", response);
                try {
                    JSONObject obj = new JSONObject(response);
                    String status = obj.getString("status");
                    Log.d("Status :", status);
                    if (status.equals("success")) {
                        String message = obj.getString("message");
                        Log.d("Balance :", message);
                        prefManager.setBalance(message);
                        balanceText.setText("₹" + message);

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
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_name", sUsername);
                params.put("token", AppController.APP_VALUE);
                params.put("version_code", Utility.getVersionCode(requireActivity()));
                params.put("app_token", getResources().getString(R.string.def_token));
                params.put("user_mob", prefManager.S_USERNAME_NEW());
                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(strReq, "req_balance");
    }


    /**
     * Swipe refresh enters here; the true flag passes through checkNetwork to updateUI.
     */
    private void refreshContent() {
        checkNetwork(true);
    }


    private void checkNetwork(final boolean is_balance) {
        //calling thread to check internet and server status
        new Thread(new Runnable() {

            public void run() {
                FragmentActivity activity = getActivity();
                // If the fragment has already been detached, getActivity returns null and nothing
                // is done.
                if (activity == null) return;
                boolean is_online = Utility.isConnected(activity);
                int status_code = Utility.getCode(activity);
                // Reloads only when the device is online and the status code from Utility.getCode
                // is 200; otherwise the refresh spinner is stopped with a toast.
                if (is_online && status_code == 200) {
                    updateUI(is_balance);
                } else
                    updateErrNetwork();
            }
        }).start();

    }


    public void showimg(){
        swipehand.setVisibility(View.VISIBLE);
    }public void Hideimg(View view){

        Animation myFadeOutAnimation = AnimationUtils.loadAnimation(requireActivity(), R.anim.fade_out);
        view.startAnimation(myFadeOutAnimation);
        view.setVisibility(View.GONE);
    }
    /**
     * Loads the first page and replaces whatever the list held; it leaves isLoading alone, which
     * the filter button and loadMoreLedger reset themselves.
     */
    private void getLedger(final String shausername, final String fromBtn, final String toBtn) {
        Log.d("getLedger","isLoading: "+isLoading);
        Log.d("getLedger","start: "+start);
        Log.d("getLedger", "scrollType: " + scrollType);
        swipeRefreshLayout.setRefreshing(true);
        Hideimg(swipehand);
        Log.d("Ledger", "Report");
        StringRequest strReq = new StringRequest(Request.Method.POST, new URLS().userLedgerReport, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {

                    JSONObject obj = new JSONObject(response);
                    String status = obj.getString("status");
                    // "success" replaces all rows and notifies the adapter once after the loop;
                    // any missing row key throws JSONException and stops the parse.
                    if (status.equals("success")) {
                        reportModelList.clear();
                        swipeRefreshLayout.setRefreshing(false);
                        JSONArray array = (JSONArray) obj.get("message");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.getJSONObject(i);
                            String id = object.getString("id");
                            String type = object.getString("type");
                            String comment = object.getString("comment");
                            String debit = object.getString("debit");
                            String credit = object.getString("credit");
                            String date = object.getString("date");
                            String balance = object.getString("balance");
                            LedgerReportModel report = new LedgerReportModel(id, date, type, balance, comment, credit, debit);
                            reportModelList.add(report);
                        }
                        adapter.notifyDataSetChanged();
                        // Read after the rows are added, so a response without "scroll" still
                        // shows its rows but leaves paging in its previous state.
                        scrollType = obj.getString("scroll");
                    } else if (status.equals("failed")) {

                        swipeRefreshLayout.setRefreshing(false);
                        String message = obj.getString("message");
                        scrollType = obj.getString("scroll");
                        reportModelList.clear();
                        adapter.notifyDataSetChanged();
                    } else {
                        swipeRefreshLayout.setRefreshing(false);
                        Toast.makeText(requireActivity(), "Connection Problem / Server Problem", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    swipeRefreshLayout.setRefreshing(false);
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network failures keep the current rows; only the spinner is stopped.
                swipeRefreshLayout.setRefreshing(false);
                VolleyLog.d("volleyErr", String.valueOf(error));
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_name", shausername);
                params.put("from", fromBtn);
                params.put("to", toBtn);
                // The server always receives child_id, empty when no user id was passed in the
                // intent.
                if (user_id != null) {
                    params.put("child_id", user_id);
                } else {
                    params.put("child_id", "");
                }

                // start is read when Volley builds the request body, so it reflects the field's
                // value at send time, not when the request object was created.
                params.put("start", String.valueOf(start));
                params.put("token", AppController.APP_VALUE);
                params.put("version_code", Utility.getVersionCode(requireActivity()));
                params.put("app_token", getResources().getString(R.string.def_token));
                params.put("user_mob", prefManager.S_USERNAME_NEW());
                Log.d("UserLedgerFragment", "getParams: from=" + fromBtn + ", to=" + toBtn + ", start=" + start);
                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(strReq, string_tag);
    }

    /**
     * Appends the next page at offset start; the flag is raised before the request is queued, so
     * further scroll events return early until it is cleared.
     */
    private void loadMoreLedger(final String shausername, final String fromBtn, final String toBtn) {
        isLoading = true;
        progressBar.setVisibility(View.VISIBLE);
        Log.d("Ledger", "Report");
        StringRequest strReq = new StringRequest(Request.Method.POST, new URLS().userLedgerReport, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject obj = new JSONObject(response);
                    String status = obj.getString("status");
                    // The footer spinner is hidden as soon as the body parses, whatever the
                    // status; if the body is not valid JSON this line is skipped and the spinner
                    // stays visible.
                    progressBar.setVisibility(View.GONE);
                    if (status.equals("success")) {
                        JSONArray array = (JSONArray) obj.get("message");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.getJSONObject(i);
                            String id = object.getString("id");
                            String type = object.getString("type");
                            String comment = object.getString("comment");
                            String debit = object.getString("debit");
                            String credit = object.getString("credit");
                            String date = object.getString("date");
                            String balance = object.getString("balance");
                            LedgerReportModel report = new LedgerReportModel(id, date, type, balance, comment, credit, debit);
                            reportModelList.add(report);
                            // The adapter is notified once per appended row, inside the loop.
                            adapter.notifyDataSetChanged();
                        }
                        // Every answer and the network error clear isLoading, so a page without
                        // rows or a failed page does not stop later ones.
                        scrollType = obj.getString("scroll");
                        isLoading = false;
                    } else if (status.equals("failed")) {
                        String message = obj.getString("message");
                        scrollType = obj.getString("scroll");
                        adapter.notifyDataSetChanged();
                        isLoading = false;
                    } else {
                        isLoading = false;
                        Toast.makeText(requireActivity(), "Connection Problem / Server Problem", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    isLoading = false;
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The error path clears both the refresh spinner and the footer spinner.
                swipeRefreshLayout.setRefreshing(false);
                progressBar.setVisibility(View.GONE);
                isLoading = false;
                VolleyLog.d("volleyErr", String.valueOf(error));
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_name", shausername);
                params.put("from", fromBtn);
                params.put("to", toBtn);
                // Same request parameters as getLedger, differing only in the start offset taken
                // from the list size.
                if (user_id != null) {
                    params.put("child_id", user_id);
                } else {
                    params.put("child_id", "");
                }
                params.put("start", String.valueOf(start));
                params.put("token", AppController.APP_VALUE);
                params.put("version_code", Utility.getVersionCode(requireActivity()));
                params.put("app_token", getResources().getString(R.string.def_token));
                params.put("user_mob", prefManager.S_USERNAME_NEW());
                Log.d("UserLedgerFragment", "getParams: from=" + fromBtn + ", to=" + toBtn + ", start=" + start);
                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(strReq, string_tag);
    }
}
