/*
 * Builds a dashboard of recharge counts and sales, registration counts for non-retailer users, and
 * a daily overall report for a chosen date. All of it is fetched with Volley POST requests through
 * the app-wide queue. onCreateView binds the views, hides every card until data arrives and, when
 * the dashboard-front preference is set, starts the first load; otherwise data arrives only after
 * a swipe refresh. A dashboard response chains into the overall-report request, and that request
 * or an error callback is what stops the refresh spinner. Picking a date reloads only the report,
 * the balance request only stores its result in preferences, and onDestroy cancels pending
 * requests by tag.
 */
package com.b2b.impm.Fragments;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.b2b.impm.AppController;
import com.b2b.impm.Constants.URLS;
import com.b2b.impm.PrefManager;
import com.b2b.impm.R;
import com.b2b.impm.Utility.Utility;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DashBoardFragment extends Fragment {
    /**
     * Recharge, sales and registration counters filled from the dashboard response;
     * notificationsView is looked up in the hosting activity, not in this fragment's layout.
     */
    private TextView rechargeTodayCountText, yesterdayRechargeCount, lastMonthRechargeCount, rechargeTodaySales,
            yesterdayRechargeSales, lastMonthRechargeSales, totalRegisterText, todayRegisterText, lastweekRegisterText,
            notificationsView;
    /**
     * These cards stay GONE from onCreateView until a successful response makes them visible, so a
     * failed or non-success load leaves them hidden.
     */
    private CardView registerCardView, rechargeCardView, salesCardView, usersOverallreportCard;
    /**
     * Shown when the overall-report request starts and hidden by either of its callbacks.
     */
    private ProgressBar progressBar;
    TextView balanceTextView, notifications;
    PrefManager prefManager;
    RecyclerView recyclerView;
    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Overall-report fields; each shows the rupee string from resources followed by the server
     * value, or the rupee string alone when the report status is not success.
     */
    private TextView report_date, opening_balance, trans_amount, sales_amount, commission_amount, closing_amount, diff_amount;
    /**
     * userType decides whether registration data is shown; selectdate is the report date used
     * after each dashboard response, initialised to yesterday and replaced by each picked date.
     */
    private String userType, selectdate;
    /**
     * Username read once in onCreateView and sent by the dashboard and report requests.
     */
    String shausername;
    /**
     * Hint image animated in on creation and hidden as soon as any load starts.
     */
    private ImageView swipehand;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View dashboardView = inflater.inflate(R.layout.fragment_dashboard, container, false);
        prefManager = new PrefManager(requireActivity());
        registerCardView = dashboardView.findViewById(R.id.usersCardView);
        rechargeCardView = dashboardView.findViewById(R.id.rechargeCardView);
        salesCardView = dashboardView.findViewById(R.id.salesCardView);
        usersOverallreportCard = dashboardView.findViewById(R.id.commission_card);
        CardView date_card = dashboardView.findViewById(R.id.date_card);
        progressBar = dashboardView.findViewById(R.id.determinateBar);

        userType = prefManager.getUsertype();
        // Only retailers keep the grid preference; every other user type has it cleared here.
        if (!"retailer".equals(userType)) {
            prefManager.setGridShow(false);
        }
        // The grid preference picks which activity view receives notification text, notify_text
        // when it is set and notifyID otherwise.
        if (prefManager.getGridShow()) {
            this.notificationsView = requireActivity().findViewById(R.id.notify_text);
        } else {
            this.notificationsView = requireActivity().findViewById(R.id.notifyID);
        }
        rechargeTodayCountText = dashboardView.findViewById(R.id.rechargeTodayCount);
        yesterdayRechargeCount = dashboardView.findViewById(R.id.yesterdayCount);
        lastMonthRechargeCount = dashboardView.findViewById(R.id.lastMonthCount);
        rechargeTodaySales = dashboardView.findViewById(R.id.salesTodayCount);
        yesterdayRechargeSales = dashboardView.findViewById(R.id.salesYesterdayCount);
        lastMonthRechargeSales = dashboardView.findViewById(R.id.salesLastMonthCount);
        totalRegisterText = dashboardView.findViewById(R.id.registeredUsersCountTotal);
        todayRegisterText = dashboardView.findViewById(R.id.registeredUsersTodayCount);
        lastweekRegisterText = dashboardView.findViewById(R.id.lastWeekCount);
        swipehand = dashboardView.findViewById(R.id.swipehandlr);
        shausername = prefManager.S_USERNAME();
        slidedown(swipehand);

        swipeRefreshLayout = dashboardView.findViewById(R.id.swipeRefresh);
        // All four cards start hidden and are revealed one group at a time by successful
        // responses, so empty cards are not shown before data arrives.
        rechargeCardView.setVisibility(View.GONE);
        salesCardView.setVisibility(View.GONE);
        registerCardView.setVisibility(View.GONE);
        usersOverallreportCard.setVisibility(View.GONE);
        // A pull-to-refresh runs refreshContent, which fires the dashboard, notification and
        // balance requests together.
        swipeRefreshLayout.setOnRefreshListener(this::refreshContent);

        // overall report
        report_date = dashboardView.findViewById(R.id.user_report_date);
        opening_balance = dashboardView.findViewById(R.id.opening_bal);
        trans_amount = dashboardView.findViewById(R.id.trans_amt);
        sales_amount = dashboardView.findViewById(R.id.sales_amt);
        commission_amount = dashboardView.findViewById(R.id.commission_amt);
        closing_amount = dashboardView.findViewById(R.id.closing_bal);
        diff_amount = dashboardView.findViewById(R.id.diff_amt);

        //Date Picker
        Calendar cal = Calendar.getInstance();
        // The report defaults to yesterday. The "dd-M-yyyy" pattern pads the day but not the
        // month, so day 9 of month 3 appears as "09-3-" plus the year, whereas dates from the
        // picker below pad both parts.
        cal.add(Calendar.DATE, -1);
        selectdate = new SimpleDateFormat("dd-M-yyyy").format(cal.getTime());
        report_date.setText(selectdate);

        // These values are taken once from yesterday, so the picker always opens on yesterday even
        // after another date was chosen.
        int mYear = cal.get(Calendar.YEAR);
        int mMonth = cal.get(Calendar.MONTH);
        int mDay = cal.get(Calendar.DAY_OF_MONTH);

        date_card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                DatePickerDialog datePickerDialog = new DatePickerDialog(requireActivity(),
                        (view1, year, monthOfYear, dayOfMonth) -> {

                            String month_name = String.valueOf(year);
                            // The picker's month is zero-based, so one is added, and day and month
                            // below 10 get a leading zero; picking month index 2, day 5 yields
                            // "05-03-" followed by the year.
                            String dashmonth = String.valueOf(monthOfYear + 1);
                            String dashday = String.valueOf(dayOfMonth);

                            if(Integer.parseInt(dashmonth) < 10){
                                dashmonth = "0"+dashmonth;
                            }
                            if(Integer.parseInt(dashday) < 10){
                                dashday = "0"+dashday;
                            }
                            String datevalue = dashday +"-"+dashmonth+"-"+month_name;
                            report_date.setText(datevalue);
                            selectdate = datevalue;
                            // A picked date only refreshes the overall report. selectdate is
                            // updated, so a later swipe refresh reloads the report for that date.
                            users_overall_report_Details(report_date.getText().toString());
                        }, mYear, mMonth, mDay);
                datePickerDialog.show();
            }
        });

        // Without the dashboard-front preference nothing is loaded here and the hint stays until
        // the user swipes to refresh.
        if (prefManager.getDashboardFront()) {
            Hideimg(swipehand);
            getDashboardDetails();
        }
        return dashboardView;
    }

    /**
     * Makes the hint visible, then plays the slide_out_down animation on it.
     */
    private void slidedown(View swipehand) {
        showimg();
        Animation slideUpAnim = AnimationUtils.loadAnimation(requireActivity(), R.anim.slide_out_down);
        swipehand.startAnimation(slideUpAnim);
    }

    private void showimg() {
        swipehand.setVisibility(View.VISIBLE);
    }


    /**
     * Starts the fade-out animation and sets the view GONE in the same call rather than after the
     * animation ends.
     */
    public void Hideimg(View swipehand) {
        Animation slideUpAnim = AnimationUtils.loadAnimation(requireActivity().getApplicationContext(), R.anim.fade_out);
        swipehand.startAnimation(slideUpAnim);
        swipehand.setVisibility(View.GONE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling by tag keeps the dashboard, report, balance and notification responses from
        // reaching this fragment after it is destroyed. The balance and notification tags are this
        // fragment's own, so other screens' "req_balance" requests are left running.
        AppController.getInstance().cancelPendingRequests("get_dash");
        AppController.getInstance().cancelPendingRequests("get_uor");
        AppController.getInstance().cancelPendingRequests("dash_balance");
        AppController.getInstance().cancelPendingRequests("dash_notifications");
    }

    /**
     * The refresh spinner is stopped only by the overall-report callbacks or by the dashboard and
     * notification error callbacks; the balance request never stops it.
     */
    private void refreshContent() {
        Hideimg(swipehand);
        getDashboardDetails();
        updateNotifications();
        updateBalance(prefManager.S_USERNAME());

    }

    private void getDashboardDetails()
    {
        Log.d("Get", "DashboardDetails");
        StringRequest dashRequest = new StringRequest(Request.Method.POST, new URLS().app_dash,
                response -> {
                    Log.d("TAG", "getDashboardDetails: " + response);

                    try {
                        // The report request starts before the body is parsed, so the report
                        // reloads for selectdate on every dashboard response, even one whose
                        // status is not success or that fails to parse.
                        users_overall_report_Details(selectdate);

                        JSONObject jsonObject = new JSONObject(response);
                        String status = jsonObject.getString("status");
                        Log.d("Status :", status);
                        if (status.equals("success")) {
                            rechargeCardView.setVisibility(View.VISIBLE);
                            salesCardView.setVisibility(View.VISIBLE);

                            // rech_info holds a nested JSON object as a string, so it is parsed a
                            // second time.
                            String rechargeInfo = jsonObject.getString("rech_info");
                            JSONObject rechJO = new JSONObject(rechargeInfo);
                            String today = rechJO.optString("today_info");
                            Log.d("Today : ", today);
                            String yesterday = rechJO.optString("yesterday_info");
                            String last_week = rechJO.optString("lastweek_info");
                            // Each info value is expected as "count~sales"; "12~340.50" gives
                            // count 12 and sales 340.50. Index 1 is read below, so each value
                            // needs at least one "~".
                            String[] TodayCountArray = today.split("~");
                            String[] YesterDayCountArray = yesterday.split("~");
                            String[] LastCountArray = last_week.split("~");
                            Log.d("Today : ", TodayCountArray[0]);
                            rechargeTodayCountText.setText(TodayCountArray[0]);
                            yesterdayRechargeCount.setText(YesterDayCountArray[0] );
                            lastMonthRechargeCount.setText(LastCountArray[0]);
                            rechargeTodaySales.setText(TodayCountArray[1]);
                            yesterdayRechargeSales.setText(YesterDayCountArray[1]);
                            lastMonthRechargeSales.setText(LastCountArray[1]);

                            // Registration figures are read only for non-retailers; reg_info is
                            // likewise a nested JSON string parsed as its own object.
                            if (!"retailer".equals(userType)) {
                                registerCardView.setVisibility(View.VISIBLE);
                                String userInfo = jsonObject.optString("reg_info");
                                JSONObject userObject = new JSONObject(userInfo);
                                String totalRegistered = userObject.optString("total_register");
                                String todayRegistered = userObject.optString("today_register");
                                userObject.optString("yesterday_register");
                                String lastWeekRegister = userObject.optString("lastweek_register");
                                totalRegisterText.setText(totalRegistered);
                                todayRegisterText.setText(todayRegistered);
                                lastweekRegisterText.setText(lastWeekRegister);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }, error -> {
            // A network error stops the spinner here because no report request follows it.
            swipeRefreshLayout.setRefreshing(false);
            Toast.makeText(requireActivity(), "Error in Network connection", Toast.LENGTH_LONG).show();
        })

        {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // Sent as "username" here, whereas the report and balance requests use
                // "user_name".
                params.put("username", shausername);
                params.put("token", AppController.APP_VALUE);
                params.put("version_code", Utility.getVersionCode(requireActivity()));
                params.put("app_token", getResources().getString(R.string.def_token));
                params.put("user_mob",prefManager.S_USERNAME_NEW());
                Log.d("TAG", "getParams: dash");
                return params;
            }
        };
        // The "get_dash" tag lets onDestroy cancel this request.
        AppController.getInstance().addToRequestQueue(dashRequest,"get_dash");

    }

    /**
     * The parameter report_date shadows the TextView field of the same name; getParams sends this
     * string as selected_date, not the view's text.
     */
    private void users_overall_report_Details(String report_date) {
        Log.d("Get", "uor_Details");
        Hideimg(swipehand);
        progressBar.setVisibility(View.VISIBLE);

        StringRequest uor_dash = new StringRequest(Request.Method.POST, new URLS().users_overall_report,
                response -> {
                    Log.d("TAG", "users_overall_report_Details: " + response);
                    try {
                        // Spinner and progress bar are cleared before parsing, so they stop even
                        // when the body is not valid JSON.
                        swipeRefreshLayout.setRefreshing(false);
                        progressBar.setVisibility(View.GONE);
                        JSONObject jsonObject = new JSONObject(response);
                        String status = jsonObject.getString("status");
                        Log.d("Status :", status);

                        if (status.equals("success")) {
                            usersOverallreportCard.setVisibility(View.VISIBLE);
                            // On success "message" holds a nested JSON object string with the six
                            // report amounts; on failure it holds text shown as a toast.
                            String rechargeInfo = jsonObject.getString("message");
                            JSONObject rechJO = new JSONObject(rechargeInfo);
                            String opening_bal = rechJO.optString("opening_bal");
                            String trans_amt = rechJO.optString("amt_transfered");
                            String sales_amt = rechJO.optString("sales_amount");
                            String commission = rechJO.optString("tot_comm");
                            String closing_bal = rechJO.optString("customers_closed_bal");
                            String diff = rechJO.optString("difference");
                            opening_balance.setText(requireActivity().getApplicationContext().getResources().getString(R.string.indian_rupee) + opening_bal);
                            trans_amount.setText(getResources().getString(R.string.indian_rupee) + trans_amt);
                            sales_amount.setText(getResources().getString(R.string.indian_rupee) + sales_amt);
                            commission_amount.setText(getResources().getString(R.string.indian_rupee) + commission);
                            closing_amount.setText(getResources().getString(R.string.indian_rupee) + closing_bal);
                            diff_amount.setText(getResources().getString(R.string.indian_rupee) + diff);


                        } else {
                            // A non-success status cuts every amount back to the bare rupee
                            // string, so figures from an earlier date do not stay on screen.
                            opening_balance.setText(getResources().getString(R.string.indian_rupee));
                            trans_amount.setText(getResources().getString( R.string.indian_rupee));
                            sales_amount.setText(getResources().getString(R.string.indian_rupee));
                            commission_amount.setText(getResources().getString(R.string.indian_rupee));
                            closing_amount.setText(getResources().getString(R.string.indian_rupee));
                            diff_amount.setText(getResources().getString(R.string.indian_rupee));
                            String message = jsonObject.optString("message");
                            Toast.makeText(requireActivity(), message, Toast.LENGTH_SHORT).show();                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }, error -> {
            swipeRefreshLayout.setRefreshing(false);
            progressBar.setVisibility(View.GONE);
            Toast.makeText(requireActivity(), "Error in Network connection", Toast.LENGTH_LONG).show();
        })

        {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("user_name", shausername);
                params.put("selected_date", report_date);
                params.put("token", AppController.APP_VALUE);
                params.put("version_code", Utility.getVersionCode(requireActivity()));
                params.put("app_token", getResources().getString(R.string.def_token));
                params.put("user_mob",prefManager.S_USERNAME_NEW());
                Log.d("TAG", "getParams: overall");
                return params;
            }
        };
        // Tagged "get_uor" so onDestroy can cancel it; a picked date and each dashboard response
        // both enqueue one.
        AppController.getInstance().addToRequestQueue(uor_dash,"get_uor");
    }


    /**
     * Fetches the wallet balance for userModel and only stores it via prefManager.setBalance; no
     * view in this fragment is updated, and errors are only logged.
     */
    private void updateBalance(final String userModel) {
        Log.d("Get", "balance dashboard");

        StringRequest strReq = new StringRequest(Request.Method.POST, new URLS().userWalletBalLink,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("Response dashboard", response);

                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String status = jsonObject.getString("status");
                            Log.d("Status :", status);
                            if (status.equals("success")) {
                                String message = jsonObject.getString("message");
                                Log.d("Balance :", message);
                                prefManager.setBalance(message);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("Error", error);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("user_name", userModel);
                params.put("token", AppController.APP_VALUE);
                params.put("version_code", Utility.getVersionCode(requireActivity()));
                params.put("app_token", getResources().getString(R.string.def_token));
                params.put("user_mob",prefManager.S_USERNAME_NEW());

                return params;
            }
        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, "dash_balance");

    }

    /**
     * Requests news items and writes them to notificationsView. Each item overwrites the previous
     * text, so the view ends showing the last entry of the array, and an empty array leaves the
     * text as it was.
     */
    private void updateNotifications() {
        Log.d("Update", "Notifications");
        StringRequest stringRequest = new StringRequest(Request.Method.POST, new URLS().newsNotifLink,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response1) {

                        Log.d("Notifications", "Response");
                        try {
                            JSONObject jsonObj = new JSONObject(response1);

                            String status = jsonObj.getString("status");
                            if (status.equals("success")) {
                                // "message" is read as a JSON array of strings here, since it and
                                // each element are cast directly.
                                JSONArray jsonArray = (JSONArray) jsonObj.get("message");

                                for (int i = 0; i < jsonArray.length(); i++) {
                                    String notify = (String) jsonArray.get(i);
                                    notificationsView.setText(notify);
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                //handling error
                swipeRefreshLayout.setRefreshing(false);
                // This error callback also stops the refresh spinner, since a refresh issues this
                // request alongside the dashboard one.
                Toast.makeText(requireActivity(), "Error in Network connection", Toast.LENGTH_LONG).show();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                //Call parameters
                Map<String, String> params = new HashMap<>();
                params.put("username", "");
                params.put("token", AppController.APP_VALUE);
                params.put("version_code", Utility.getVersionCode(requireActivity()));
                params.put("app_token", getResources().getString(R.string.def_token));
                params.put("user_mob", prefManager.S_USERNAME_NEW());

                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(stringRequest,"dash_notifications");
    }
}
