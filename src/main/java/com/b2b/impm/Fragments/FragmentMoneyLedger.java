/*
 * Shows the signed-in user's money ledger between two dates chosen on screen, and refreshes the
 * wallet balance shown by the host activity. onCreateView wires up the list, the two date pickers,
 * the filter button and pull-to-refresh. The filter button calls getLedger directly.
 * Pull-to-refresh instead runs checkNetwork on a worker thread, which returns to the UI thread
 * through updateUI and then calls getLedger and updateBalance. Both are Volley POST requests
 * carrying the stored username, app constants and mobile value. Their replies refill
 * reportModelList, which the LedgerAdapter reads, and update the balance text views.
 */
package com.b2b.impm.Fragments;

import android.annotation.SuppressLint;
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
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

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

public class FragmentMoneyLedger extends Fragment {

    ProgressDialog progressDialog;
    RecyclerView ledgerRecyclerView;
    /**
     * Bound to the same reportModelList instance that getLedger clears and refills, so that list
     * must stay the one object for the adapter to see changes.
     */
    private LedgerAdapter adapter;
    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * balanceText belongs to the host activity's layout, not this fragment's; dmrbalance is never
     * assigned here.
     */
    TextView balanceText,dmrbalance;
    TextView fromDate, toDate;
    Button filterbtn;
    /**
     * Tag under which each ledger request is added to the AppController request queue.
     */
    String string_tag = "req_ledger";
    NavigationView navigationView;
    PrefManager prefManager;
    /**
     * Rows shown by the adapter; emptied at the start of every getLedger call and refilled from
     * the reply.
     */
    private List<LedgerReportModel> reportModelList;
    /**
     * Read once in onCreateView and sent as user_name with every ledger and balance request.
     */
    String shausername;
    /**
     * Hint image that slides down when the screen opens and is faded and set GONE when a ledger
     * load starts.
     */
    ImageView swipehand;
    private ThemePref themePref;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ledger_report, container, false);

        // Looked up on the activity, so the host layout must contain this id; updateBalance writes
        // the balance into it.
        balanceText=(TextView)requireActivity().findViewById(R.id.rechargeBalanceTextView);

        themePref = new ThemePref(requireActivity().getApplicationContext());

// Hide Virtual Keyboard
        Utility.hideKeyboard(requireActivity());

        ledgerRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefresh);
        navigationView = requireActivity().findViewById(R.id.navigation);
        navigationView.getHeaderView(0);


        fromDate = view.findViewById(R.id.fromDateID);
        toDate = view.findViewById(R.id.toDateID);
        filterbtn = view.findViewById(R.id.filterBtn);

        prefManager=new PrefManager(requireActivity());
        progressDialog = new ProgressDialog(requireActivity());

        swipehand = view.findViewById(R.id.swipehand);

        // swipehand must already be bound, because slidedown calls showimg, which uses the field
        // rather than the argument.
        slidedown(swipehand);
        shausername=prefManager.S_USERNAME();
        reportModelList = new ArrayList<>();

        // The adapter receives the list object itself, so later clear and add calls on
        // reportModelList show up after notifyDataSetChanged.
        adapter = new LedgerAdapter(FragmentMoneyLedger.this,reportModelList);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(requireActivity());
        ledgerRecyclerView.setLayoutManager(layoutManager);
        ledgerRecyclerView.setAdapter(adapter);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshContent();
            }
        });

        // Returning true while a refresh runs consumes every touch, so the list cannot be scrolled
        // or tapped until the spinner stops; otherwise false lets the RecyclerView handle the
        // event.
        ledgerRecyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return swipeRefreshLayout.isRefreshing();
            }
        });




        Calendar c = Calendar.getInstance();
        System.out.println("Current time => " + c.getTime());

        // Both fields start on today's date. This pattern pads the day to two digits but not the
        // month, so month index 2 prints as 3, while the pickers below write 03.
        SimpleDateFormat df = new SimpleDateFormat("dd-M-yyyy");
        String FromDate = df.format(c.getTime());
        String ToDate = df.format(c.getTime());

        fromDate.setText(FromDate);
        toDate.setText(ToDate);

        // Captured once here, so each picker dialog opens on the day the view was created, not on
        // the date currently in the field.
        int mYear = c.get(Calendar.YEAR);
        int mMonth = c.get(Calendar.MONTH);
        int mDay = c.get(Calendar.DAY_OF_MONTH);

        fromDate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {


                // Launch Date Picker Dialog
                DatePickerDialog dpd = new DatePickerDialog(requireActivity(),
                        new DatePickerDialog.OnDateSetListener() {

                            @Override
                            public void onDateSet(DatePicker view, int year,
                                                  int monthOfYear, int dayOfMonth) {
                                // Display Selected date in textbox

                                String mYearS = String.valueOf(year);
                                // DatePicker months are zero-based, so 1 is added; the padding
                                // below turns month index 2 into 03 and day 7 into 07, giving
                                // dd-MM-yyyy.
                                String mMonthS = String.valueOf(monthOfYear + 1);
                                String mDayS = String.valueOf(dayOfMonth);

                                if (Integer.parseInt(mMonthS) < 10) {
                                    mMonthS = "0" + mMonthS;
                                }

                                if (Integer.parseInt(mDayS) < 10) {
                                    mDayS = "0" + mDayS;
                                }

                                fromDate.setText(mDayS + "-" + mMonthS + "-" + mYearS);

                            }
                        }, mYear, mMonth, mDay);
                dpd.show();
            }
        });

        toDate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {


                // Launch Date Picker Dialog
                DatePickerDialog dpd = new DatePickerDialog(requireActivity(),
                        new DatePickerDialog.OnDateSetListener() {

                            @Override
                            public void onDateSet(DatePicker view, int year,
                                                  int monthOfYear, int dayOfMonth) {
                                // Display Selected date in textbox

                                String mYearS = String.valueOf(year);
                                // Same conversion as the from-date picker; only the target field
                                // differs.
                                String mMonthS = String.valueOf(monthOfYear + 1);
                                String mDayS = String.valueOf(dayOfMonth);

                                if (Integer.parseInt(mMonthS) < 10) {
                                    mMonthS = "0" + mMonthS;
                                }

                                if (Integer.parseInt(mDayS) < 10) {
                                    mDayS = "0" + mDayS;
                                }
                                toDate.setText(mDayS + "-" + mMonthS + "-" + mYearS);

                            }
                        }, mYear, mMonth, mDay);
                dpd.show();
            }
        });


        filterbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends whatever text the two fields hold, skipping the network check used by
                // pull-to-refresh, and leaves the balance unchanged on this path.
                String FromDate = fromDate.getText().toString();
                String ToDate = toDate.getText().toString();
                getLedger(shausername, FromDate, ToDate);
            }
        });

        // Apply the selected theme color to the filter button
        checkTheme();

        return view;
    }

    // Applies the selected theme color to the filter button
    private void checkTheme() {
            String isThemeChanged = themePref.getIsThemeChanged();
            String themeName = themePref.getThemeName();
            TypedArray colorsArray = null;
            // Runs only when the stored flag is exactly the string true; otherwise the button
            // keeps its layout color.
            if("true".equals(isThemeChanged)) {

                Resources res = this.getResources();

                // Matching is case-insensitive, so Blue and blue pick the same array; an unknown
                // name leaves colorsArray null and nothing is changed.
                switch (themeName.toLowerCase()) {
                    case "blue":       colorsArray=res.obtainTypedArray(R.array.blue);   break;
                    case "green":      colorsArray=res.obtainTypedArray(R.array.green);  break;
                    case "orange":     colorsArray=res.obtainTypedArray(R.array.orange); break;
                    case "pink":       colorsArray=res.obtainTypedArray(R.array.pink);   break;
                    case "purple":     colorsArray=res.obtainTypedArray(R.array.purple); break;
                    case "red":        colorsArray=res.obtainTypedArray(R.array.red);    break;
                    case "dark":       colorsArray=res.obtainTypedArray(R.array.dark);   break;
                    case "light":      colorsArray=res.obtainTypedArray(R.array.light);  break;
                    case "grey":       colorsArray=res.obtainTypedArray(R.array.grey);   break;
                    case "brown":      colorsArray=res.obtainTypedArray(R.array.brown);  break;
                    case "lime":       colorsArray=res.obtainTypedArray(R.array.lime);   break;
                    default: colorsArray=null;
                }

                if(colorsArray != null) {
                    // Entries are copied out as strings before the array is recycled. Only the
                    // first one is used, and it must be a form Color.parseColor accepts, such as
                    // #RRGGBB.
                    String[] colors=new String[colorsArray.length()];
                    for(int i=0;i<colors.length;i++)
                        colors[i]=colorsArray.getString(i);

                    ColorStateList colorStateList = ColorStateList.valueOf(Color.parseColor(colors[0]));

                    // To Recycle Resource ...
                    colorsArray.recycle();

                    filterbtn.setBackgroundColor(Color.parseColor(colors[0]));
                }
            }

    }

    @SuppressWarnings("deprecation")
    @SuppressLint("SetTextI18n")
    private void showDate(int year, int month, int day) {
        Toast.makeText(requireActivity(), "Year :",Toast.LENGTH_SHORT).show();

    }

    /**
     * Called from the checkNetwork worker thread, so the view work is posted to the UI thread. The
     * toast appears only while a pull-to-refresh is running, and stopping the spinner here ends
     * that refresh.
     */
    private void updateErrNetwork() {

        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    if (swipeRefreshLayout.isRefreshing()) {

                        swipeRefreshLayout.setRefreshing(false);
                        Toast.makeText(requireActivity(), "Check your Internet connection / Server Maybe Down", Toast.LENGTH_SHORT).show();
                    }
                }
            });

        }
    }

    /**
     * Makes the hint visible first, then plays the slide-out-down animation on the given view.
     */
    public void slidedown(View view) {
        showimg();
        @SuppressLint({"NewApi", "LocalSuppress"}) Animation mLoadAnimation =
                AnimationUtils.loadAnimation(requireActivity(), R.anim.slide_out_down);

        view.startAnimation(mLoadAnimation);

    }

    public void showimg(){
        swipehand.setVisibility(View.VISIBLE);
    }

    /**
     * The view is set GONE in the same call, right after the fade animation starts.
     */
    public void  Hideimg(View view){
        Animation mLoadAnimation = AnimationUtils.loadAnimation(requireActivity(), R.anim.fade_out);
        view.startAnimation(mLoadAnimation);
        view.setVisibility(View.GONE);
    }

    /**
     * Runs on the worker thread started by checkNetwork. The work is posted to the UI thread
     * because getLedger touches the spinner, list and adapter. The dates are read from the fields
     * at that moment.
     */
    private void updateUI(){

        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String FromDate = fromDate.getText().toString();
                    String ToDate = toDate.getText().toString();
                    getLedger(shausername, FromDate, ToDate);
                    updateBalance(shausername);
                }
            });

        }
    }


    /**
     * Posts to the balance endpoint. On status success, the message field is the balance text,
     * which is saved in PrefManager and shown with a rupee sign. Any other status or malformed
     * JSON changes nothing, and network errors are only logged.
     */
    private void updateBalance(final String sUsername) {
        Log.d("Get","balance");
        final StringRequest strReq=new StringRequest(StringRequest.Method.POST, new URLS().MT_balance,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        Log.d("Response",response);

                        try {

                            JSONObject jsonObject=new JSONObject(response);

                            String status=jsonObject.getString("status");

                            Log.d("Status :",status);

                            if(status.equals("success")){

                                String message=jsonObject.getString("message");

                                Log.d("Moneybal:",message);
                                prefManager.setMoneyBalance(message);
                                // dmrbalance is not bound to any view in this fragment
                                if (dmrbalance != null) {
                                    dmrbalance.setText("DMR Balance : \u20B9" + message);
                                }
                                balanceText.setText("\u20B9"+message);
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
        }){

            @Override
            protected Map<String, String> getParams() {
                // Same fields as the ledger request except for the date range.
                Map<String, String> params = new HashMap<>();
                params.put("user_name",sUsername);
                params.put("token", AppController.APP_VALUE);
                params.put("version_code", Utility.getVersionCode(requireActivity()));
                params.put("app_token", FragmentMoneyLedger.this.getResources().getString(R.string.def_token));
                params.put("user_mob",prefManager.S_USERNAME_NEW());
                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(strReq, "req_balance");

    }


    /**
     * Pull-to-refresh entry point; the ledger reload happens only if checkNetwork passes.
     */
    private void refreshContent() {
        checkNetwork();
    }


    // Checking Network Availability
    private void checkNetwork() {
            // Connectivity and the code from Utility.getCode are checked off the main thread. Only
            // a connected device with code 200 reloads; every other case goes to updateErrNetwork.
            new Thread(new Runnable() {
                public void run() {
                    boolean IsConnected = false;
                    FragmentActivity activity = getActivity();
                    // Stops before any check if the fragment is no longer attached to an activity.
                    if (activity == null) return;
                    IsConnected = Utility.isConnected(activity);
                    int getCode = Utility.getCode(activity);

                    if (IsConnected) {

                        if (getCode == 200) {
                            updateUI();
                        } else {
                            updateErrNetwork();
                        }
                    } else {
                        updateErrNetwork();
                    }
                }
            }).start();
    }


    /**
     * Shows the spinner and empties the list before sending, so old rows disappear even if the
     * request fails. The reply's status picks the branch: success builds rows from the message
     * array, failed toasts the server's message, and any other status shows a generic toast.
     */
    private void getLedger(final String shausername, final String FromDate, final String ToDate){

        // The spinner is switched off again on every reply, malformed or not, and in the error
        // listener.
        swipeRefreshLayout.setRefreshing(true);

        // Clearing and notifying together keeps the adapter from drawing rows that are no longer
        // in the list.
        reportModelList.clear();
        adapter.notifyDataSetChanged();
        // Runs on every load. Only slidedown from onCreateView calls showimg, so the hint stays
        // hidden until the view is created again.
        Hideimg(swipehand);
        Log.d("Ledger","Report");
        StringRequest strReq = new StringRequest(StringRequest.Method.POST,
                new URLS().MT_ledgerReport, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
            // A reply that comes after the screen was left has no screen to show it on.
            if (getActivity() == null) return;

            try {

                JSONObject jsonObject = new JSONObject(response);

                String status=jsonObject.getString("status");

                if(status.equals("success")){

                    swipeRefreshLayout.setRefreshing(false);

                    // On success, message must be a JSON array and each element needs all seven
                    // keys. A missing key throws JSONException, which stops the spinner and keeps
                    // the rows added so far.
                    JSONArray jsonArray = (JSONArray) jsonObject.get("message");

                    for(int i = 0; i <jsonArray.length();i++)  {
                        JSONObject rptObject = jsonArray.getJSONObject(i);

                        String leid=rptObject.getString("id");
                        String letype=rptObject.getString("type");
                        String lecmnt=rptObject.getString("comment");
                        String ledebt=rptObject.getString("debit");
                        String lecred=rptObject.getString("credit");
                        String ledate=rptObject.getString("date");
                        String lebal=rptObject.getString("balance");

                        // The constructor takes the values in a different order from the one they
                        // are read in: id, date, type, balance, comment, credit, debit.
                        LedgerReportModel rptModel=new LedgerReportModel(leid,ledate,letype,lebal,lecmnt,lecred,ledebt);
                        reportModelList.add(rptModel);
                        // Notified after each row, all within this single callback on the main
                        // thread.
                        adapter.notifyDataSetChanged();
                    }

                }else if(status.equals("failed")){

                    swipeRefreshLayout.setRefreshing(false);

                    String message=jsonObject.getString("message");

                    Toast.makeText(requireActivity(), message, Toast.LENGTH_SHORT).show();
                }
                else{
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
                // On a network or HTTP failure the spinner stops and the list stays empty from the
                // clear above; only a log line is written.
                swipeRefreshLayout.setRefreshing(false);

                VolleyLog.d("volleyErr", String.valueOf(error));
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("user_name",shausername);
                // Dates go out as the text shown in the fields, so both the initial unpadded-month
                // form and the pickers' padded form can reach the server.
                params.put("from",FromDate);
                params.put("to",ToDate);
                params.put("token", AppController.APP_VALUE);
                params.put("version_code", Utility.getVersionCode(requireActivity()));
                params.put("app_token", FragmentMoneyLedger.this.getResources().getString(R.string.def_token));
                params.put("user_mob",prefManager.S_USERNAME_NEW());
                return params;
            }
        };

        // Queued with the req_ledger tag held in string_tag; the balance request uses its own tag.
        AppController.getInstance().addToRequestQueue(strReq, string_tag);
    }

}
