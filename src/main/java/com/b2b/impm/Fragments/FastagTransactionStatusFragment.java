/*
 * Lists FASTag transactions from the server for a date range, with a search dialog,
 * pull-to-refresh and paging that fetches more rows on scroll. onCreateView wires the views: the
 * two date labels open pickers, the filter button resets paging and calls getAllTransStatusByDate,
 * and reaching the last fully visible row calls loadMoreTransStatusByDate. All three request
 * methods post to the same URL with filter_type Fastag and parse the same JSON row shape into
 * LatestRechargeModel items held in latestRechargeModelList, which the adapter renders. Paging
 * state lives in the fields start, scrollType and isLoading: a full load replaces the list, a page
 * load appends to it, and the server's scroll value decides whether another page is requested.
 * Pull-to-refresh first checks connectivity on a background thread, then reloads on the UI thread.
 */
package com.b2b.impm.Fragments;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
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
 * Holds the list and paging state that the view listeners and the network callbacks share; Volley
 * delivers responses on the main thread, so these fields are only changed there, apart from the
 * getActivity read in checkNetwork.
 */
public class FastagTransactionStatusFragment extends Fragment {

    RecyclerView latestRechargeRecycler;
    /**
     * The adapter was given this exact instance, so the callbacks clear and append to it in place
     * and then notify the adapter; assigning a new list here would leave the adapter showing the
     * old one.
     */
    private List<LatestRechargeModel> latestRechargeModelList;
    /**
     * Looked up in the host activity's layout rather than in this fragment's view; its click
     * handler is set in onCreateView.
     */
    FloatingActionButton floatingActionButton;
    private TransactionStatusAdapter adapter;
    PrefManager prefManager;
    ProgressBar progressBar;
    TextView fromDate,toDate;
    /**
     * from and to hold the date strings used for the last load, sort_type comes from the hidden
     * spinner, and shausername is sent as user_name in every request.
     */
    String from,to,sort_type = "all", shausername;
    ImageView swipehand;
    SwipeRefreshLayout swipeRefreshLayout;
    private ThemePref themePref;
    /**
     * Offset sent as the start parameter: 0 for a fresh load, otherwise the number of rows already
     * in the list when the next page is requested.
     */
    int start = 0;
    /**
     * Last scroll value returned by the server; only the exact string scroll lets the scroll
     * listener request another page, and it is null before any response and after each reset.
     */
    String scrollType = null;
    /**
     * Keeps the scroll listener from sending a second page request while one is still in flight.
     */
    boolean isLoading = false;
    FrameLayout moneyfram;
    Button filterbtn;

    CardView cardView;
    Spinner sort_spinner;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The views are looked up first because the listeners below and checkTheme at the end use
        // them.
        View root = inflater.inflate(R.layout.fragment_transaction_status, container, false);
        prefManager = new PrefManager(requireActivity());
        themePref = new ThemePref(requireActivity().getApplicationContext());
        sort_spinner = root.findViewById(R.id.sort_spinner);
        // The spinner stays hidden, but its selected item is still read into sort_type whenever a
        // load starts.
        sort_spinner.setVisibility(View.GONE);
        progressBar = root.findViewById(R.id.item_progress_bar);
        cardView = root.findViewById(R.id.filterCardView);
        latestRechargeRecycler = root.findViewById(R.id.transactionStatusRecycler);
        swipehand = root.findViewById(R.id.swipehandts);
        swipeRefreshLayout = root.findViewById(R.id.swipeRefresh);
        fromDate = root.findViewById(R.id.fromDateID);
        toDate = root.findViewById(R.id.toDateID);
        filterbtn=root.findViewById(R.id.filterBtn);
        Utility.hideKeyboard(requireActivity());
        // findViewById on the activity searches the host layout, so the fab must exist there or
        // the setOnClickListener call below throws a NullPointerException.
        floatingActionButton = requireActivity().findViewById(R.id.transactionFab);

        // The user name is read once here, while user_mob is read from prefManager each time a
        // request body is built.
        shausername = prefManager.S_USERNAME();

        latestRechargeModelList = new ArrayList<>();
        // The adapter receives this fragment and the same list instance, so later in-place changes
        // to the list are what it displays.
        adapter = new TransactionStatusAdapter(this,latestRechargeModelList, "show");

        LinearLayoutManager layoutManager = new LinearLayoutManager(requireActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        latestRechargeRecycler.setLayoutManager(layoutManager);
        latestRechargeRecycler.setAdapter(adapter);
        // Plays the swipe-hand hint once when the view is created; every load path hides it again
        // through Hideimg.
        slidedown(swipehand);

        setHasOptionsMenu(true);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshContents();
            }
        });

        latestRechargeRecycler.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Returning true consumes touches while the refresh spinner is showing, so the
                // list cannot be scrolled or tapped during a load; otherwise touches pass through
                // as usual.
                return swipeRefreshLayout.isRefreshing();
            }
        });
        // setOnClickListener replaces any earlier handler on the shared fab, so the search dialog
        // belongs to whichever fragment created its view last.
        floatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Show recharge search dialog to get mobile number/transaction ID/retailer mobile no.
                final EditText editText;
                AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
                editText = new EditText(requireActivity());
                builder.setTitle("Recharge Search");
                builder.setMessage("Transaction ID / Recharge Mobile No. / Retailer Mobile No.");
                builder.setView(editText);
                // Numeric input class, so the dialog offers a number keyboard for transaction IDs
                // and mobile numbers.
                editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                builder.setPositiveButton("Search", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String text = editText.getText().toString();
                        // The text is passed on as txn_no even when empty; the search request
                        // carries no date range or offset.
                        searchTrans(shausername,text);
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

        Calendar c = Calendar.getInstance();
        System.out.println("Current time => " + c.getTime());
        // The pattern dd-M-yyyy pads the day but not the month, so a month below ten first appears
        // as one digit, while the pickers below always write two-digit months; both labels start
        // at today.
        SimpleDateFormat df = new SimpleDateFormat("dd-M-yyyy");
        String formattedDate = df.format(c.getTime());
        String fdate = df.format(c.getTime());
        String tdate = df.format(c.getTime());
        fromDate.setText(fdate);
        toDate.setText(tdate);

        // These parts of today's date are captured once and seed both pickers, so reopening a
        // picker starts at today rather than at the date chosen last.
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day =c.get(Calendar.DAY_OF_MONTH);

        fromDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new dialog is built on each click, opening at the captured year, month and
                // day.
                DatePickerDialog datePickerDialog = new DatePickerDialog(requireActivity(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        String valueOfYear = String.valueOf(year);
                        // DatePicker months are zero-based, so 1 is added: monthOfYear 2 becomes
                        // 3, and the padding below turns it into 03.
                        String value = String.valueOf(monthOfYear+1);
                        String value2 = String.valueOf(dayOfMonth);


                        // Padding gives a two-digit month and day: day 7 becomes 07, while 12
                        // stays as it is.
                        if (Integer.parseInt(value) <10){
                            value = "0"+value;
                        }

                        if (Integer.parseInt(value2) <10){
                            value2 = "0"+value2;
                        }

                        // Only the label changes; nothing is fetched until the filter button is
                        // pressed or a page load rereads the label.
                        fromDate.setText(value2+"-"+value+"-"+valueOfYear);
                    }
                },year,month,day);

                datePickerDialog.show();
            }
        });

        toDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DatePickerDialog datePickerDialog = new DatePickerDialog(requireActivity(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        String valueOfYear = String.valueOf(year);
                        String value = String.valueOf(monthOfYear+1);
                        String value2 = String.valueOf(dayOfMonth);

                        if (Integer.parseInt(value) <10){
                            value = "0"+value;
                        }

                        if (Integer.parseInt(value2) <10){
                            value2 = "0"+value2;
                        }

                        // Built the same way as the from label, giving a dd-MM-yyyy string.
                        toDate.setText(value2+"-"+value+"-"+valueOfYear);
                    }
                },year,month,day);
                datePickerDialog.show();
            }
        });

        // Starts a fresh load for the chosen range: the dates are read from the labels at click
        // time and paging is reset before the request is sent.
        filterbtn.setOnClickListener(v -> {
            Hideimg(swipehand);
            from = fromDate.getText().toString();
            to = toDate.getText().toString();
            sort_type = sort_spinner.getSelectedItem().toString();
            // start must be 0 here because getParams reads the field when the body is built;
            // clearing scrollType keeps the scroll listener from paging until the new response
            // sets scroll again.
            start = 0;
            scrollType = null;
            isLoading = false;
            // Only scrolls when rows exist, so the view sits at the top before the success
            // response replaces the rows.
            if(latestRechargeModelList.size()>0){
                latestRechargeRecycler.smoothScrollToPosition(0);
            }
            getAllTransStatusByDate(shausername,from,to,sort_type);
        });

        latestRechargeRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Load the next page once the last item is fully visible and the server allows scrolling
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                if (layoutManager != null) {
                    // With an empty list both sides are -1 when nothing is visible, so this can
                    // match; the size check further in blocks a request then. With 20 rows it
                    // matches once row 19 is fully visible.
                    if (layoutManager.findLastCompletelyVisibleItemPosition() == latestRechargeModelList.size() - 1) {
                        if (!isLoading) {
                            // A page is requested only when no request is in flight and the last
                            // response set scroll to exactly scroll; null after a reset or any
                            // other value ends paging.
                            if (scrollType != null && scrollType.equals("scroll")) {
                                // The next offset is the count of rows already shown: with 20 rows
                                // start becomes 20, and getParams sends that value.
                                start = latestRechargeModelList.size();
                                if (latestRechargeModelList.size() > 0) {
                                    from = fromDate.getText().toString();
                                    to = toDate.getText().toString();
                                    sort_type = sort_spinner.getSelectedItem().toString();
                                    // The dates are reread from the labels, so a date picked but
                                    // not yet applied with the filter button is used for this
                                    // page.
                                    loadMoreTransStatusByDate(shausername, fromDate.getText().toString(), toDate.getText().toString(), sort_type);
                                }
                            }
                        }
                    }
                }
            }
        });

        // Called last because it tints the fab and the filter button, which are assigned above.
        checkTheme();
        return root;
    }
    /**
     * Applies the saved theme colour only when the preference flag is the string true; the name is
     * matched after toLowerCase, and a name with no matching case leaves typedArray null so
     * nothing changes.
     */
    private void checkTheme(){
        String isThemeChanged = themePref.getIsThemeChanged();
        String themeName = themePref.getThemeName();
        if ("true".equals(isThemeChanged)) {
            TypedArray typedArray = null;
            switch (themeName.toLowerCase()) {
                case "red":
                    typedArray = requireActivity().getResources().obtainTypedArray(R.array.red);
                    break;
                case "green":
                    typedArray = requireActivity().getResources().obtainTypedArray(R.array.green);
                    break;
                case "blue":
                    typedArray = requireActivity().getResources().obtainTypedArray(R.array.blue);
                    break;
                case "purple":
                    typedArray = requireActivity().getResources().obtainTypedArray(R.array.purple);
                    break;
                case "pink":
                    typedArray = requireActivity().getResources().obtainTypedArray(R.array.pink);
                    break;
                case "skyblue":
                    typedArray = requireActivity().getResources().obtainTypedArray(R.array.skyblue);
                    break;
                case "brown":
                    typedArray = requireActivity().getResources().obtainTypedArray(R.array.brown);
                    break;
                case "orange":
                    typedArray = requireActivity().getResources().obtainTypedArray(R.array.orange);
                    break;
                case "grey":
                    typedArray = requireActivity().getResources().obtainTypedArray(R.array.grey);
                    break;
                case "dark":
                    typedArray = requireActivity().getResources().obtainTypedArray(R.array.dark);
                    break;
                case "lime":
                    typedArray = requireActivity().getResources().obtainTypedArray(R.array.lime);
                    break;
                case "light":
                    typedArray = requireActivity().getResources().obtainTypedArray(R.array.light);
                    break;
            }
            if (typedArray != null) {

                // The first entry of the theme array is taken as the colour string;
                // Color.parseColor accepts forms such as #RRGGBB and throws
                // IllegalArgumentException for a string it cannot parse.
                String appColor = typedArray.getString(0);
                int color_int = Color.parseColor(appColor);

                ColorStateList colorStateList = ColorStateList.valueOf(Color.parseColor(appColor));
                floatingActionButton.setBackgroundTintList(colorStateList);

                filterbtn.setBackgroundColor(color_int);
                // Recycling hands the TypedArray back to the resource system, so it has to come
                // after the last read from it.
                typedArray.recycle();
            }
        }
    }

    /**
     * Loads from offset start, normally 0 because every caller resets it first, and replaces the
     * list contents with the rows in the response.
     */
    private void getAllTransStatusByDate(final String shausername,final String from,final String to, final String sort_type){
        Log.d("getLedger","isLoading: "+isLoading);
        Log.d("getLedger","start: "+start);
        Log.d("getLedger","scrollType: "+scrollType);
        // The refresh spinner is cleared on every outcome below: success, failed, any other
        // status, a JSON error and a network error.
        swipeRefreshLayout.setRefreshing(true);
        Hideimg(swipehand);
        StringRequest jsonObjectRequest = new StringRequest(Request.Method.POST, new URLS().comontransactionStatusLink,
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {
                        Log.d("Latest Response",response);
                        try {

                            JSONObject mainObject = new JSONObject(response);
                            // getString throws JSONException when status is missing, which ends in
                            // the catch below.
                            String status = mainObject.getString("status");
                            if(status.equals("success")) {
                                // The list is cleared only once a success response arrives, so the
                                // old rows stay on screen while the request runs and after a
                                // network error.
                                latestRechargeModelList.clear();
                                swipeRefreshLayout.setRefreshing(false);
                                JSONArray MessageArray;
                                MessageArray = (JSONArray) mainObject.get("message");
                                for (int i = 0; i < MessageArray.length(); i++) {

                                    JSONObject messageObject = MessageArray.getJSONObject(i);

                                    // getString throws on any missing required key and aborts the
                                    // loop; rows added before that stay in the list, and the catch
                                    // notifies the adapter so they are shown.
                                    String id = messageObject.getString("id");
                                    String type = messageObject.getString("type");
                                    String sp = messageObject.getString("serviceprovider");
                                    String mob = messageObject.getString("mobilenumber");
                                    String amt = messageObject.getString("amount");
                                    String retname = messageObject.getString("ret_name");
                                    String retmob = messageObject.getString("ret_mobile");
                                    String userbal = messageObject.getString("cur_bal");
                                    String reqon = messageObject.getString("rdate");
                                    String remarks = messageObject.getString("ticket");
                                    String status1 = messageObject.getString("result");
                                    String txnno = messageObject.getString("auth_code");
                                    // optString returns an empty string when these three keys are
                                    // absent, so they may be left out of a row.
                                    String rechNo = messageObject.optString("recharge_number");
                                    String eName = messageObject.optString("e_name");
                                    String regionalCode = messageObject.optString("regional_code");
                                    // margin and comm are always empty for rows in this list.
                                    String margin = "";
                                    String comm = "";

                                    LatestRechargeModel latestRechargeModel = new LatestRechargeModel(id, type, remarks, sp, mob, amt, reqon, status1, txnno, retname, retmob, userbal,rechNo,eName,regionalCode,margin,comm);
                                    latestRechargeModelList.add(latestRechargeModel);
                                }

                                adapter.notifyDataSetChanged();
                                // The server's scroll value is stored after the rows are added; it
                                // decides whether reaching the bottom requests another page.
                                scrollType = mainObject.getString("scroll");
                            }else if(status.equals("failed")){
                                // A failed status empties the list, stores scroll and shows the
                                // server's message text.
                                latestRechargeModelList.clear();
                                adapter.notifyDataSetChanged();
                                swipeRefreshLayout.setRefreshing(false);
                                scrollType = mainObject.getString("scroll");
                                String message = mainObject.getString("message");
                                Toast.makeText(requireActivity(), message, Toast.LENGTH_SHORT).show();
                            }else{
                                // Any other status leaves the current rows in place and shows a
                                // generic toast.
                                swipeRefreshLayout.setRefreshing(false);
                                Toast.makeText(requireActivity(), "Connection Problem / Server Problem", Toast.LENGTH_SHORT).show();
                            }

                        } catch (JSONException e) {
                            adapter.notifyDataSetChanged();
                            swipeRefreshLayout.setRefreshing(false);
                            e.printStackTrace();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A network error keeps the existing rows and does nothing beyond stopping
                        // the spinner.
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<String, String>();
                map.put("user_name", shausername);
                map.put("from", from);
                map.put("to", to);
                // Same keys as the page request; txn_no is empty here, while the search request
                // fills it and omits from, to and start.
                map.put("filter_type","Fastag");
                map.put("txn_no","");
                map.put("start", String.valueOf(start));
                map.put("token", AppController.APP_VALUE);
                map.put("version_code", Utility.getVersionCode(requireActivity()));
                map.put("app_token", getResources().getString(R.string.def_token));
                map.put("user_mob", prefManager.S_USERNAME_NEW());
                return map;
            }
        };

        // Every request from this fragment is queued in the app-wide queue with the tag
        // req_latest_recharges.
        AppController.getInstance().addToRequestQueue(jsonObjectRequest, "req_latest_recharges");

    }


    /**
     * Appends the next page to the list without clearing it. isLoading stays true until a page has
     * been appended or the request ends in an error.
     */
    private void loadMoreTransStatusByDate(final String shausername,final String from,final String to, final String sort_type){
        // Set before sending so further scroll events skip paging until the flag is cleared again.
        isLoading = true;
        // Page loads show the bottom progress bar instead of the swipe spinner; each response
        // hides it before parsing.
        progressBar.setVisibility(View.VISIBLE);
        StringRequest jsonObjectRequest = new StringRequest(Request.Method.POST, new URLS().comontransactionStatusLink,
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {
                        Log.d("Latest Response",response);
                        try {
                            progressBar.setVisibility(View.GONE);
                            JSONObject mainObject = new JSONObject(response);
                            String status = mainObject.getString("status");
                            // Rows are appended after the existing ones, in line with the offset
                            // that was sent as start.
                            if(status.equals("success")) {

                                JSONArray MessageArray;
                                MessageArray = (JSONArray) mainObject.get("message");
                                for (int i = 0; i < MessageArray.length(); i++) {

                                    JSONObject messageObject = MessageArray.getJSONObject(i);

                                    String id = messageObject.getString("id");
                                    String type = messageObject.getString("type");
                                    String sp = messageObject.getString("serviceprovider");
                                    String mob = messageObject.getString("mobilenumber");
                                    String amt = messageObject.getString("amount");
                                    String retname = messageObject.getString("ret_name");
                                    String retmob = messageObject.getString("ret_mobile");
                                    String userbal = messageObject.getString("cur_bal");
                                    String reqon = messageObject.getString("rdate");
                                    String remarks = messageObject.getString("ticket");
                                    String status1 = messageObject.getString("result");
                                    String txnno = messageObject.getString("auth_code");
                                    String rechNo = messageObject.optString("recharge_number");
                                    String eName = messageObject.optString("e_name");
                                    String regionalCode = messageObject.optString("regional_code");
                                    String margin = "";
                                    String comm = "";

                                    LatestRechargeModel latestRechargeModel = new LatestRechargeModel(id, type, remarks, sp, mob, amt, reqon, status1, txnno, retname, retmob, userbal,rechNo,eName,regionalCode,margin,comm);
                                    latestRechargeModelList.add(latestRechargeModel);
                                }

                                adapter.notifyDataSetChanged();
                                // The new scroll value decides whether the next bottom scroll
                                // fetches yet another page.
                                scrollType = mainObject.getString("scroll");
                                isLoading = false;
                            }else if(status.equals("failed")){
                                // A failed page keeps the rows already shown, stores the new
                                // scroll value and shows the server's message.
                                adapter.notifyDataSetChanged();
                                String message = mainObject.getString("message");
                                scrollType = mainObject.getString("scroll");
                                Toast.makeText(requireActivity(), message, Toast.LENGTH_SHORT).show();
                            }else{
                                Toast.makeText(requireActivity(), "Connection Problem / Server Problem", Toast.LENGTH_SHORT).show();
                            }

                        } catch (JSONException e) {
                            adapter.notifyDataSetChanged();
                            isLoading = false;
                            swipeRefreshLayout.setRefreshing(false);
                            e.printStackTrace();
                        }

                    }
                },
                error -> {
                    // A network error hides the progress bar and clears isLoading, so the next
                    // scroll to the bottom asks for the same offset again, because start is
                    // recomputed from the unchanged list size.
                    swipeRefreshLayout.setRefreshing(false);
                    progressBar.setVisibility(View.GONE);
                    isLoading = false;
                }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<String, String>();
                map.put("user_name", shausername);
                map.put("from", from);
                map.put("to", to);
                map.put("filter_type","Fastag");
                map.put("txn_no","");
                map.put("start", String.valueOf(start));
                map.put("token", AppController.APP_VALUE);
                map.put("version_code", Utility.getVersionCode(requireActivity()));
                map.put("app_token", getResources().getString(R.string.def_token));
                map.put("user_mob", prefManager.S_USERNAME_NEW());
                return map;
            }
        };

        AppController.getInstance().addToRequestQueue(jsonObjectRequest, "req_latest_recharges");

    }


    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
    }

    /**
     * The checks run on a new thread, and both outcomes post back to the UI thread, since the
     * views may only be touched there.
     */
    private void checkNetwork(){

        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                FragmentActivity activity = getActivity();
                // getActivity returns null once the fragment is detached; the thread then ends
                // without touching the UI.
                if (activity == null) return;
                boolean connection = Utility.isConnected(activity);
                int code = Utility.getCode(activity);
                // A reload happens only when a connection exists and getCode returns 200; anything
                // else takes the network-error path.
                if (connection && code == 200){
                    updateUI();
                }else {
                    updateErrNetwork();
                }
            }
        });

        t.start();

    }
    private void updateErrNetwork(){

        if (getActivity()!=null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The toast appears only while the refresh spinner is still showing, so a
                    // check that finishes after the spinner was cleared stays silent.
                    if (swipeRefreshLayout.isRefreshing()) {
                        swipeRefreshLayout.setRefreshing(false);
                        Toast.makeText(requireActivity(), "Check your Internet connection", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }
    /**
     * Rereads the dates and the spinner, resets paging the same way as the filter button and
     * reloads, all on the UI thread.
     */
    private void updateUI(){
        if (getActivity()!=null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    from = fromDate.getText().toString();
                    to = toDate.getText().toString();
                    sort_type = sort_spinner.getSelectedItem().toString();
                    start = 0;
                    scrollType = null;
                    isLoading = false;
                    getAllTransStatusByDate(shausername,from,to,sort_type);
                }
            });
        }
    }

    /**
     * Looks up transactions by the typed number; the list is emptied and paging reset before the
     * request, and since this method never sets scrollType, scrolling cannot fetch more pages of a
     * search result.
     */
    private void searchTrans(final String shausername,final String trnsId){
        latestRechargeModelList.clear();
        adapter.notifyDataSetChanged();
        start = 0;
        scrollType = null;
        swipeRefreshLayout.setRefreshing(true);
        Hideimg(swipehand);
        StringRequest jsonObjectRequest = new StringRequest(Request.Method.POST, new URLS().comontransactionStatusLink,
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {
                        Log.d("Latest Response",response);
                        try {

                            JSONObject mainObject = new JSONObject(response);
                            String status = mainObject.getString("status");
                            // Unlike the date-range load, a success here does not read scroll, so
                            // scrollType stays null after a search.
                            if(status.equals("success")) {


                                swipeRefreshLayout.setRefreshing(false);
                                JSONArray MessageArray;
                                MessageArray = (JSONArray) mainObject.get("message");
                                for (int i = 0; i < MessageArray.length(); i++) {

                                    JSONObject messageObject = MessageArray.getJSONObject(i);

                                    String id = messageObject.getString("id");
                                    String type = messageObject.getString("type");
                                    String sp = messageObject.getString("serviceprovider");
                                    String mob = messageObject.getString("mobilenumber");
                                    String amt = messageObject.getString("amount");
                                    String retname = messageObject.getString("ret_name");
                                    String retmob = messageObject.getString("ret_mobile");
                                    String userbal = messageObject.getString("cur_bal");
                                    String reqon = messageObject.getString("rdate");
                                    String status1 = messageObject.getString("result");
                                    String txnno = messageObject.getString("auth_code");
                                    String remarks = messageObject.getString("ticket");
                                    String rechNo = messageObject.optString("recharge_number");
                                    String eName = messageObject.optString("e_name");
                                    String regionalCode = messageObject.optString("regional_code");
                                    String margin  = "";
                                    String comm = "";

                                    LatestRechargeModel latestRechargeModel = new LatestRechargeModel(id, type, remarks, sp, mob, amt, reqon, status1, txnno, retname, retmob,userbal,rechNo,eName,regionalCode,margin,comm);

                                    latestRechargeModelList.add(latestRechargeModel);
                                    // The adapter is notified after each row rather than once
                                    // after the loop, so rows added before a parse error are
                                    // already displayed.
                                    adapter.notifyDataSetChanged();
                                }

                            }else{
                                // Any status other than success, failed included, empties the list
                                // and shows the message field; a missing message makes getString
                                // throw into the catch.
                                latestRechargeModelList.clear();
                                adapter.notifyDataSetChanged();
                                swipeRefreshLayout.setRefreshing(false);
                                String message = mainObject.getString("message");
                                Toast.makeText(requireActivity(), message, Toast.LENGTH_SHORT).show();
                            }



                        } catch (JSONException e) {
                            // A JSON error only stops the spinner; the list was already cleared
                            // when the search started.
                            swipeRefreshLayout.setRefreshing(false);
                            e.printStackTrace();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }) {

            @Override
            protected Map<String, String> getParams() {
                // No from, to or start keys are sent; txn_no carries the search text.
                Map<String, String> map = new HashMap<String, String>();
                map.put("user_name", shausername);
                map.put("filter_type","Fastag");
                map.put("txn_no",trnsId);
                map.put("token", AppController.APP_VALUE);
                map.put("version_code", Utility.getVersionCode(requireActivity()));
                map.put("app_token", getResources().getString(R.string.def_token));
                map.put("user_mob", prefManager.S_USERNAME_NEW());
                return map;
            }
        };

        AppController.getInstance().addToRequestQueue(jsonObjectRequest, "req_latest_recharges");

    }

    /**
     * Makes the swipe hand visible, then plays the slide-out-down animation on the given view.
     */
    public void slidedown(View view){
        showimg();
        view.startAnimation(AnimationUtils.loadAnimation(requireActivity(), R.anim.slide_out_down));

    }

    /**
     * Pull-to-refresh goes through the connectivity check rather than sending a request directly.
     */
    private void refreshContents(){
        checkNetwork();
    }
    /**
     * Returns the models whose mobile number or ID contains the query, in their original order;
     * the query is lowercased but the model values are not, the else-if adds a model at most once
     * when both match, and an empty query matches every model.
     */
    private List<LatestRechargeModel> filter(List<LatestRechargeModel> models, String query) {
        query = query.toLowerCase();

        final List<LatestRechargeModel> filteredModelList = new ArrayList<>();
        for (LatestRechargeModel model : models) {
            final String targetMobile = model.getMobile();
            final String targetId = model.getID();


            if (targetMobile.contains(query)) {
                filteredModelList.add(model);
            }else if(targetId.contains(query)){
                filteredModelList.add(model);
            }
        }
        return filteredModelList;
    }

    public void showimg(){
        swipehand.setVisibility(View.VISIBLE);
    }

    /**
     * Starts the fade-out animation and sets the view to GONE within the same call.
     */
    public void Hideimg(View view){
        view.startAnimation(AnimationUtils.loadAnimation(requireActivity(),R.anim.fade_out));
        view.setVisibility(View.GONE);
    }

}
