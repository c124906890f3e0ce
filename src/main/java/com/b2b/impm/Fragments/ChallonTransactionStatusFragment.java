/*
 * Shows a paged list of "Challon" transaction records fetched by POST from a server, filtered
 * either by a date range or by one typed search term. onCreateView wires the views and listeners,
 * and user actions then drive three request paths. getAllTransStatusByDate replaces the list from
 * offset 0, loadMoreTransStatusByDate appends the page that starts at the current list size, and
 * searchTrans replaces the list with matches for the typed term. All three share the list, the
 * adapter and the paging fields start, scrollType and isLoading, and the server's "scroll" value
 * decides whether reaching the end of the list asks for another page. Pull-to-refresh first checks
 * connectivity on a worker thread and then reloads the first page on the UI thread.
 */
package com.b2b.impm.Fragments;

import android.app.DatePickerDialog;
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
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment hosting the transaction list; it also sets the click handler of the activity's
 * transactionFab, so its handler replaces whatever listener that button had before.
 */
public class ChallonTransactionStatusFragment extends Fragment {

    PrefManager prefManager;
    private TransactionStatusAdapter adapter;
    /**
     * Backing list shared with the adapter by reference; every request path mutates it in place
     * and then notifies the adapter, so reassigning the field would leave the adapter showing the
     * old list.
     */
    private List<LatestRechargeModel> latestRechargeModelList;
    RecyclerView latestRechargeRecycler;
    ImageView swipehand;
    String shausername;
    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Hold the date range as text; that text itself is what gets sent as from and to, so its
     * format is whatever the views currently show.
     */
    TextView fromDate,toDate;
    CardView cardView;
    Button filterbtn;
    FrameLayout moneyfram;
    /**
     * Starts as all and is overwritten from the spinner before every date request.
     */
    String sort_type="all";
    ProgressBar progressBar;
    /**
     * Row offset sent as start: 0 for a first page, or the current row count for the next page, so
     * with 20 rows shown the next request asks from offset 20.
     */
    int start=0;
    String from,to;
    /**
     * Server-given paging flag; only the value scroll lets the scroll listener ask for more. It is
     * null until a date page arrives and is reset to null by a filter, a refresh or a search.
     */
    String scrollType = null;
    /**
     * True while a load-more request is in flight, so repeated onScrolled calls at the bottom of
     * the list do not queue duplicate page requests.
     */
    boolean isLoading=false;
    private ThemePref themePref;
    FloatingActionButton floatingActionButton;
    Spinner sort_spinner;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {


        View view = inflater.inflate(R.layout.fragment_transaction_status,container,false);
        prefManager = new PrefManager(requireActivity());
        themePref = new ThemePref(requireActivity().getApplicationContext());
        sort_spinner=view.findViewById(R.id.sort_spinner);
        // The spinner is hidden, but sort_type is still read from it with
        // getSelectedItem().toString(), which needs a selected item to exist.
        sort_spinner.setVisibility(View.GONE);
        progressBar=view.findViewById(R.id.item_progress_bar);
        cardView=view.findViewById(R.id.filterCardView);
        latestRechargeRecycler=view.findViewById(R.id.transactionStatusRecycler);
        swipehand=view.findViewById(R.id.swipehandts);
        swipeRefreshLayout=view.findViewById(R.id.swipeRefresh);
        fromDate=view.findViewById(R.id.fromDateID);
        toDate=view.findViewById(R.id.toDateID);
        filterbtn=view.findViewById(R.id.filterBtn);
        Utility.hideKeyboard(requireActivity());
        // Looked up in the activity's layout rather than this fragment's view, so the hosting
        // activity must provide a view with id transactionFab.
        floatingActionButton =requireActivity().findViewById(R.id.transactionFab);
        shausername=prefManager.S_USERNAME();

        latestRechargeModelList= new ArrayList<>();
        // Built on the same list instance that every request path fills.
        adapter=new TransactionStatusAdapter(ChallonTransactionStatusFragment.this,latestRechargeModelList,"show");
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(requireActivity());
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        latestRechargeRecycler.setLayoutManager(linearLayoutManager);
        latestRechargeRecycler.setAdapter(adapter);

        // Shows the swipe hint image and plays its slide animation; the image stays visible until
        // a request hides it through Hideimg.
        slidedown(swipehand);
        setHasOptionsMenu(true);

        // A pull goes through checkNetwork rather than loading directly, so offline pulls end with
        // a toast instead of a failed request.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshContents();
            }
        });

        // Returning isRefreshing consumes every touch while a reload runs, so the list cannot be
        // scrolled, and cannot trigger load-more, in the middle of a refresh; otherwise touches
        // pass through normally.
        latestRechargeRecycler.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return swipeRefreshLayout.isRefreshing();
            }
        });

        floatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder alert = new AlertDialog.Builder(requireActivity());
                final EditText edittext = new EditText(requireActivity());
                // Number-only input; whatever is typed, including an empty entry, is sent as
                // txn_no by searchTrans.
                edittext.setInputType(InputType.TYPE_CLASS_NUMBER);
                alert.setTitle("Recharge Search");
                alert.setMessage("Transaction ID / Recharge Mobile No. / Retailer Mobile No.");
                alert.setView(edittext);

                alert.setPositiveButton("Search", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Read when Search is pressed, not when the dialog opens, so it holds the
                        // final typed text.
                        String YouEditTextValue = edittext.getText().toString();
                        searchTrans(shausername,YouEditTextValue);
                    }
                });

                // Cancel only dismisses the dialog; no state changes.
                alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                    }
                });

                alert.show();

            }
        });

        //..........DATE PICKER-------------------------------------
        final Calendar c = Calendar.getInstance();
        System.out.println("Current time => "+c.getTime());
        // This pattern pads the day but not the month, so a month such as 3 shows as 3 here,
        // whereas the pickers below pad it to 03; either form is sent to the server as the typed
        // text.
        SimpleDateFormat df = new SimpleDateFormat("dd-M-yyyy");
        String formattedDate = df.format(c.getTime());
        String formattedDate2 = df.format(c.getTime());
        fromDate.setText(formattedDate);
        toDate.setText(formattedDate2);

        // Get Current Date
        int mYear = c.get(Calendar.YEAR);
        int mMonth = c.get(Calendar.MONTH);
        int mDay = c.get(Calendar.DAY_OF_MONTH);
        fromDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DatePickerDialog datePickerDialog = new DatePickerDialog(requireActivity(),
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year,
                                                  int monthOfYear, int dayOfMonth) {
                                // Month is 0 based, just add 1
                                String Year=String.valueOf(year);
                                String Month=String.valueOf(monthOfYear + 1);
                                String Date=String.valueOf(dayOfMonth);
                                // The parsed ints only drive the padding: a picker month index of
                                // 2 becomes "3" and then "03", a day of 7 becomes "07", and values
                                // of 10 and above are left unchanged.
                                int mon=Integer.parseInt(Month);
                                int date=Integer.parseInt(Date);
                                if(mon<10){
                                    Month="0"+Month;
                                }
                                if(date<10){
                                    Date="0"+Date;
                                }
                                // Written as day-month-year, the same order the initial text uses.
                                fromDate.setText(Date + "-" + Month + "-" + Year);

                            }
                        }, mYear, mMonth, mDay);
                datePickerDialog.show();
            }
        });

        toDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DatePickerDialog datePickerDialog = new DatePickerDialog(requireActivity(),
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year,
                                                  int monthOfYear, int dayOfMonth) {
                                // Month is 0 based, just add 1
                                String Year=String.valueOf(year);
                                String Month=String.valueOf(monthOfYear + 1);
                                String Date=String.valueOf(dayOfMonth);
                                int mon=Integer.parseInt(Month);
                                int date=Integer.parseInt(Date);
                                if(mon<10){
                                    Month="0"+Month;
                                }
                                if(date<10){
                                    Date="0"+Date;
                                }
                                // Same padding and order as the from date, so both ends of the
                                // range reach the server in one format after a pick.
                                toDate.setText(Date + "-" + Month + "-" + Year);
                            }
                        }, mYear, mMonth, mDay);
                datePickerDialog.show();
            }
        });
        filterbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hides the swipe hint as soon as the user filters.
                Hideimg(swipehand);
                from=fromDate.getText().toString();
                to=toDate.getText().toString();
                sort_type=sort_spinner.getSelectedItem().toString();
                // Resets paging so a new range always starts at offset 0; clearing isLoading also
                // lets paging resume if an earlier page reply left the guard set.
                start =0;
                scrollType = null;
                isLoading=false;
                // Only scrolls to the top when rows exist, so the user sees the new first page
                // from its start.
                if (latestRechargeModelList.size() > 0)
                    latestRechargeRecycler.smoothScrollToPosition(0);

                // Replaces the list with the first page of the chosen range.
                getAllTransStatusByDate(shausername,from,to,sort_type);
            }
        });
        latestRechargeRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // Fires when the final row is fully visible. On an empty list both sides are -1
                // (RecyclerView.NO_POSITION and size minus one), so the inner size check is what
                // stops a request there.
                if (linearLayoutManager != null && linearLayoutManager.findLastCompletelyVisibleItemPosition() == latestRechargeModelList.size() - 1) {
                    // Needs no load in flight and the last date reply's scroll flag; search
                    // results leave scrollType null, so they never page.
                    if (!isLoading && scrollType!=null && scrollType.equals("scroll")) {
                        // The offset is the current row count, for example 40 rows gives start 40;
                        // it is set before the request because getParams reads the field when
                        // Volley builds the body.
                        start =latestRechargeModelList.size();
                        if(latestRechargeModelList.size()>0){
                            from=fromDate.getText().toString();
                            to=toDate.getText().toString();
                            sort_type=sort_spinner.getSelectedItem().toString();
                            // Dates are read again straight from the two text views here rather
                            // than from the from and to fields.
                            loadMoreTransStatusByDate(shausername,fromDate.getText().toString(),toDate.getText().toString(),sort_type);
                        }

                    }
                }
            }
        });
        // Applied last because it tints filterbtn and the FAB, both found above.
        checkTheme();
        return view;
    }
    /**
     * Recolours only when themePref says the theme was changed; the stored name is matched
     * case-insensitively against twelve names, and any other name leaves the default colours in
     * place.
     */
    private void checkTheme() {

        String isThemeChanged = themePref.getIsThemeChanged();
        String themeName = themePref.getThemeName();
        if ("true".equals(isThemeChanged)) {
            Resources resources = requireActivity().getResources();
            TypedArray colorsArray = null; // Initialize the TypedArray

            switch (themeName.toLowerCase()) {
                case "red":
                    colorsArray = resources.obtainTypedArray(R.array.red);
                    break;
                case "blue":
                    colorsArray = resources.obtainTypedArray(R.array.blue);
                    break;
                case "green":
                    colorsArray = resources.obtainTypedArray(R.array.green);
                    break;
                case "lime":
                    colorsArray = resources.obtainTypedArray(R.array.lime);
                    break;
                case "pink":
                    colorsArray = resources.obtainTypedArray(R.array.pink);
                    break;
                case "grey":
                    colorsArray = resources.obtainTypedArray(R.array.grey);
                    break;
                case "purple":
                    colorsArray = resources.obtainTypedArray(R.array.purple);
                    break;
                case "brown":
                    colorsArray = resources.obtainTypedArray(R.array.brown);
                    break;
                case "orange":
                    colorsArray = resources.obtainTypedArray(R.array.orange);
                    break;
                case "skyblue":
                    colorsArray = resources.obtainTypedArray(R.array.skyblue);
                    break;
                case "dark":
                    colorsArray = resources.obtainTypedArray(R.array.dark);
                    break;
                case "light":
                    colorsArray = resources.obtainTypedArray(R.array.light);
                    break;
                default:
            }

            if (colorsArray != null) {
                // The first entry of the chosen array is a colour string parsed with
                // Color.parseColor; the same colour becomes the FAB's tint list and the filter
                // button's background.
                String iconColor = colorsArray.getString(0);
                int primaryColor = Color.parseColor(iconColor);
                ColorStateList colorStateList = ColorStateList.valueOf(Color.parseColor(iconColor));
                floatingActionButton.setBackgroundTintList(colorStateList);
                filterbtn.setBackgroundColor(primaryColor);

                colorsArray.recycle(); // Recycle the TypedArray to avoid memory leaks
            }
        }
    }

    //............GET ALL RECHARGES BY DATE-------------------------------------

    private void getAllTransStatusByDate(final String shausername, final String from, final String to, String sort_type) {

        Log.d("getLedger", "isLoading: " + isLoading);
        Log.d("getLedger", "start: " + start);
        Log.d("getLedger", "scrollType: " + scrollType);

        // The refresh spinner stays on until a reply or error arrives, and the hint image is
        // hidden first.
        swipeRefreshLayout.setRefreshing(true);
        Hideimg(swipehand);
        // POSTs to the transaction status link; the form body comes from getParams below.
        StringRequest jsonObjReq = new StringRequest(Request.Method.POST,
                new URLS().comontransactionStatusLink,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("Latest Response", response);
                        try {
                            JSONObject jObj = new JSONObject(response);
                            String succuess=jObj.getString("status");
                            // Three outcomes: success replaces the list, failed clears it and
                            // toasts the server's message text, and any other status only toasts a
                            // generic message and leaves the rows as they were.
                            if(succuess.equals("success")) {
                                // Cleared only after a good reply, so a reply that fails to parse
                                // as JSON keeps the old rows on screen.
                                latestRechargeModelList.clear();
                                swipeRefreshLayout.setRefreshing(false);
                                // On success message holds the rows as an array; in the failed
                                // branch the same key holds a text.
                                JSONArray jsonArray=(JSONArray)jObj.get("message");

                                for(int i=0;i<jsonArray.length();i++){
                                    JSONObject jsonObject=jsonArray.getJSONObject(i);
                                    String ID,Type,Mobile,Operator,Amount,Ret_Name,Ret_Mobile,CurBal,Date,Ticket,Result,Authcode,Rechnumber,ename,regional_code;
                                    // getString throws JSONException when any of these twelve keys
                                    // is absent, sending control to the catch below; the three
                                    // optString reads fall back to an empty string instead.
                                    ID=jsonObject.getString("id");
                                    Type=jsonObject.getString("type");
                                    Operator=jsonObject.getString("serviceprovider");
                                    Mobile=jsonObject.getString("mobilenumber");
                                    Amount=jsonObject.getString("amount");
                                    Ret_Name=jsonObject.getString("ret_name");
                                    Ret_Mobile=jsonObject.getString("ret_mobile");
                                    CurBal=jsonObject.getString("cur_bal");
                                    Date=jsonObject.getString("rdate");
                                    Ticket=jsonObject.getString("ticket");
                                    Result=jsonObject.getString("result");
                                    Authcode=jsonObject.getString("auth_code");
                                    Rechnumber=jsonObject.optString("recharge_number");
                                    ename = jsonObject.optString("e_name");
                                    regional_code = jsonObject.optString("regional_code");
                                    // The constructor order differs from the read order: ticket
                                    // goes third, then operator, mobile, amount, date, result and
                                    // auth code, and the last two arguments are always empty
                                    // strings.
                                    LatestRechargeModel latestRechargeModel=new LatestRechargeModel(ID, Type,Ticket,Operator,Mobile,Amount,Date,Result,Authcode,Ret_Name,Ret_Mobile,CurBal,Rechnumber,ename,regional_code,"","");
                                    latestRechargeModelList.add(latestRechargeModel);
                                }
                                adapter.notifyDataSetChanged();
                                // Taken from each successful reply, so the server alone decides
                                // whether scrolling to the end asks for another page.
                                scrollType=jObj.getString("scroll");

                            }else if(succuess.equals("failed")) {
                                latestRechargeModelList.clear();
                                adapter.notifyDataSetChanged();
                                swipeRefreshLayout.setRefreshing(false);
                                scrollType=jObj.getString("scroll");
                                String Message=jObj.getString("message");
                                Toast.makeText(requireActivity(), Message, Toast.LENGTH_SHORT).show();
                            }else{
                                Toast.makeText(requireActivity(), "Connection Problem / Server Problem", Toast.LENGTH_SHORT).show();
                            }




                        } catch (JSONException e) {
                            // A reply that is not valid JSON, or lacks a required key, only stops
                            // the spinner; the stack trace goes to the log.
                            swipeRefreshLayout.setRefreshing(false);
                            e.printStackTrace();

                        }

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // A network error only stops the spinner; the list and the paging fields are left
                // unchanged.
                swipeRefreshLayout.setRefreshing(false);

            }

        }) {

            // Volley calls this while building the body, so start is read at send time, while from
            // and to are this method's parameters captured at call time. txn_no is sent empty in
            // date queries; searchTrans fills it and sends no from, to or start.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("user_name",shausername);
                params.put("from",from);
                params.put("to",to);
                params.put("filter_type", "Challon");
                params.put("txn_no", "");
                params.put("start", String.valueOf(start));
                // Every request carries the app token, the version code, the def_token string
                // resource and the user mobile from prefs alongside the user name.
                params.put("token", AppController.APP_VALUE);
                params.put("version_code",Utility.getVersionCode(requireActivity()));
                params.put("app_token",getResources().getString(R.string.def_token));
                params.put("user_mob",prefManager.S_USERNAME_NEW());
                return params;
            }

        };
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjReq, "req_latest_recharges");
    }

    //............LOAD MORE RECHARGES BY DATE-------------------------------------

    private void loadMoreTransStatusByDate(final String shausername, final String from, final String to, String sort_type) {
        // Set before the request is queued, so scroll callbacks that arrive before the reply are
        // ignored.
        isLoading = true;
        progressBar.setVisibility(View.VISIBLE);
        StringRequest jsonObjReq = new StringRequest(Request.Method.POST,
                new URLS().comontransactionStatusLink,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("Latest Response", response);
                        try {
                            // Hidden first thing in the reply path, so the bottom progress bar
                            // goes away even if parsing then fails.
                            progressBar.setVisibility(View.GONE);
                            JSONObject jObj = new JSONObject(response);
                            String succuess=jObj.getString("status");
                            if(succuess.equals("success")) {
                                // Rows are appended to the existing list, not cleared first, so
                                // the new page follows the rows already shown.
                                JSONArray jsonArray=(JSONArray) jObj.get("message");
                                for(int i=0;i<jsonArray.length();i++){
                                    JSONObject jsonObject=jsonArray.getJSONObject(i);
                                    String ID,Type,Mobile,Operator,Amount,Ret_Name,Ret_Mobile,CurBal,Date,Ticket,Result,Authcode,Rechnumber,ename,regional_code;
                                    ID=jsonObject.getString("id");
                                    Type=jsonObject.getString("type");
                                    Operator=jsonObject.getString("serviceprovider");
                                    Mobile=jsonObject.getString("mobilenumber");
                                    Amount=jsonObject.getString("amount");
                                    Ret_Name=jsonObject.getString("ret_name");
                                    Ret_Mobile=jsonObject.getString("ret_mobile");
                                    CurBal=jsonObject.getString("cur_bal");
                                    Date=jsonObject.getString("rdate");
                                    Ticket=jsonObject.getString("ticket");
                                    Result=jsonObject.getString("result");
                                    Authcode=jsonObject.getString("auth_code");
                                    Rechnumber=jsonObject.optString("recharge_number");
                                    ename = jsonObject.optString("e_name");
                                    regional_code = jsonObject.optString("regional_code");
                                    LatestRechargeModel latestRechargeModel=new LatestRechargeModel(ID, Type,Ticket,Operator,Mobile,Amount,Date,Result,Authcode,Ret_Name,Ret_Mobile,CurBal,Rechnumber,ename,regional_code,"","");
                                    latestRechargeModelList.add(latestRechargeModel);
                                }
                                adapter.notifyDataSetChanged();
                                scrollType=jObj.getString("scroll");
                                // A successful page, a malformed reply or a network error clears
                                // the guard; after a failed page more pages load only once a
                                // filter resets isLoading.
                                isLoading = false;

                            }else if(succuess.equals("failed")) {
                                // A failed page keeps the rows already shown; scrollType is still
                                // updated from the reply, so a value other than scroll stops
                                // further paging.
                                adapter.notifyDataSetChanged();
                                String Message=jObj.getString("message");
                                scrollType=jObj.getString("scroll");
                                Toast.makeText(requireActivity(), Message, Toast.LENGTH_SHORT).show();
                            }else{
                                Toast.makeText(requireActivity(), "Connection Problem / Server Problem", Toast.LENGTH_SHORT).show();
                            }


                        } catch (JSONException e) {
                            // A malformed reply re-enables paging, so the next scroll to the end
                            // can retry the same offset.
                            isLoading = false;
                            swipeRefreshLayout.setRefreshing(false);
                            e.printStackTrace();

                        }

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Resets both spinners and the guard, so a retry happens on the next scroll to the
                // end of the list.
                swipeRefreshLayout.setRefreshing(false);
                progressBar.setVisibility(View.GONE);
                isLoading = false;
            }

        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_name",shausername);
                params.put("from",from);
                params.put("to",to);
                params.put("filter_type", "Challon");
                params.put("txn_no", "");
                params.put("start", String.valueOf(start));
                params.put("token", AppController.APP_VALUE);
                params.put("version_code",Utility.getVersionCode(requireActivity()));
                params.put("app_token",getResources().getString(R.string.def_token));
                params.put("user_mob",prefManager.S_USERNAME_NEW());
                return params;
            }

        };
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjReq, "req_latest_recharges");
    }


    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
    }

    //...........Check Network Connectivity
    private void checkNetwork() {
        // The connectivity check and the response-code check run on a new thread; the outcome is
        // handed to updateUI or updateErrNetwork, each of which posts its work back to the UI
        // thread. Only a connection together with code 200 counts as online.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                    FragmentActivity activity = getActivity();
                    // The fragment may be detached by the time the thread runs; then nothing is
                    // posted and the refresh spinner is left as it is.
                    if (activity == null) return;
                    boolean connected = Utility.isConnected(activity);
                    int rescode = Utility.getCode(activity);
                    if (connected && rescode == 200) {
                        updateUI();
                    } else {
                        updateErrNetwork();
                    }
            }
        });
        thread.start();
    }

    //................Update Network Error on UI
    private void updateErrNetwork() {
        // getActivity() is checked again because the thread may outlive the fragment's attachment.
        if(getActivity()!=null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The toast shows only while a pull-to-refresh spinner is visible; otherwise
                    // the offline result is silent.
                    if (swipeRefreshLayout.isRefreshing()) {
                        swipeRefreshLayout.setRefreshing(false);
                        Toast.makeText(requireActivity(), "Check your Internet connection", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    //................Update UI on network connected
    private void updateUI(){
        if(getActivity()!=null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Same reset as the filter button, except that isLoading is left as it is.
                    from=fromDate.getText().toString();
                    to=toDate.getText().toString();
                    sort_type=sort_spinner.getSelectedItem().toString();
                    start=0;
                    scrollType=null;
                    // Reloads the first page of the range currently shown in the date views.
                    getAllTransStatusByDate(shausername,from,to,sort_type);
                }
            });
        }
    }

    //..........Search Method
    private void searchTrans(final String name,final String query){
        // The list is emptied before the request, so search results replace whatever was shown
        // even if the reply then fails to parse.
        latestRechargeModelList.clear();
        adapter.notifyDataSetChanged();
        // Search results come in one page, so the date list's paging flag must not page them.
        scrollType = null;
        swipeRefreshLayout.setRefreshing(true);
        Hideimg(swipehand);
        StringRequest jsonObjReq = new StringRequest(Request.Method.POST,
                new URLS().comontransactionStatusLink,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("Latest Response", response);
                        try {
                            JSONObject jObj = new JSONObject(response);
                            String succuess=jObj.getString("status");
                            // On success rows are appended to the already emptied list, and the
                            // adapter is notified after each row.
                            if(succuess.equals("success")) {
                                swipeRefreshLayout.setRefreshing(false);
                                JSONArray jsonArray=(JSONArray)jObj.get("message");
                                for(int i=0;i<jsonArray.length();i++){
                                    JSONObject jsonObject=jsonArray.getJSONObject(i);
                                    String ID,Type,Mobile,Operator,Amount,Ret_Name,Ret_Mobile,CurBal,Date,Ticket,Result,Authcode,Rechnumber,ename,regional_code;
                                    ID=jsonObject.getString("id");
                                    Type=jsonObject.getString("type");
                                    Operator=jsonObject.getString("serviceprovider");
                                    Mobile=jsonObject.getString("mobilenumber");
                                    Amount=jsonObject.getString("amount");
                                    Ret_Name=jsonObject.getString("ret_name");
                                    Ret_Mobile=jsonObject.getString("ret_mobile");
                                    CurBal=jsonObject.getString("cur_bal");
                                    Date=jsonObject.getString("rdate");
                                    Result=jsonObject.getString("result");
                                    Authcode=jsonObject.getString("auth_code");
                                    Ticket=jsonObject.getString("ticket");
                                    Rechnumber=jsonObject.optString("recharge_number");
                                    ename = jsonObject.optString("e_name");
                                    regional_code = jsonObject.optString("regional_code");
                                    LatestRechargeModel latestRechargeModel=new LatestRechargeModel(ID, Type,Ticket,Operator,Mobile,Amount,Date,Result,Authcode,Ret_Name,Ret_Mobile,CurBal,Rechnumber,ename,regional_code,"","");
                                    latestRechargeModelList.add(latestRechargeModel);
                                    adapter.notifyDataSetChanged();
                                }
                            }else{
                                latestRechargeModelList.clear();
                                adapter.notifyDataSetChanged();
                                swipeRefreshLayout.setRefreshing(false);
                                String Message=jObj.getString("message");
                                Toast.makeText(requireActivity(), Message, Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            swipeRefreshLayout.setRefreshing(false);
                            e.printStackTrace();

                        }

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                swipeRefreshLayout.setRefreshing(false);

            }

        }) {

            @Override
            protected Map<String, String> getParams() {
                // Sends only the user fields and the typed term as txn_no; with no start, from or
                // to, the reply is treated as one complete page.
                Map<String, String> params = new HashMap<>();
                params.put("user_name",name);
                params.put("filter_type","Challon");
                params.put("txn_no",query);
                params.put("token", AppController.APP_VALUE);
                params.put("version_code",Utility.getVersionCode(requireActivity()));
                params.put("app_token",getResources().getString(R.string.def_token));
                params.put("user_mob",prefManager.S_USERNAME_NEW());
                return params;
            }

        };
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjReq, "req_latest_recharges");
    }

    //.........ANIMATION----------------------
    public void slidedown(View view){
        // Makes the hint image visible before starting the slide-out animation, so the animation
        // has something to play on.
        showimg();
        Animation anim = AnimationUtils.loadAnimation(requireActivity(), R.anim.slide_out_down);
        view.startAnimation(anim);
    }
    private void refreshContents() {
        checkNetwork();
    }

    /**
     * Keeps a model when its mobile contains the query, or else when its ID does, so each model is
     * added at most once even if both match. Only the query is lower-cased; the fields are
     * compared as they stand, and a new list is returned while the input list is left untouched.
     */
    private List<LatestRechargeModel> filter(List<LatestRechargeModel> models, String query) {
        query = query.toLowerCase();
        final List<LatestRechargeModel> filteredModelList = new ArrayList<>();
        for (LatestRechargeModel model : models) {
            String mobile = model.getMobile();
            String status = model.getID();
            if (mobile.contains(query)) {
                filteredModelList.add(model);
            }else if (status.contains(query)) {
                filteredModelList.add(model);
            }

        }
        return filteredModelList;
    }

    public void showimg(){
        swipehand.setVisibility(View.VISIBLE);
    }
    /**
     * The fade is started but the view is set to GONE right away, without waiting for the
     * animation to end.
     */
    public void Hideimg(View view){
        Animation anim = AnimationUtils.loadAnimation(requireActivity(), R.anim.fade_out);
        view.startAnimation(anim);
        view.setVisibility(View.GONE);
    }
}
