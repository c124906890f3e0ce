/*
 * Lists the user's recharge transactions. It fetches them with POST requests through the app-wide
 * Volley queue and shows them in a RecyclerView whose adapter reads one shared list. The user
 * picks a from date, a to date and a spinner filter, and the filter button loads the first page
 * with start 0. Scrolling to the last fully visible row requests the next page with start set to
 * the list size, but only while the last "scroll" value was "scroll" and no page load is pending.
 * Pull-to-refresh checks connectivity on a worker thread, then reloads the first page on the UI
 * thread; the floating button runs a number search that replaces the list.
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
 * Fragment that owns the transaction list, its adapter and the paging state (start, scrollType,
 * isLoading). Every request callback edits latestRechargeModelList in place and then notifies the
 * adapter, so both objects must remain the same instances created in onCreateView.
 */
public class TransactionStatusFragment extends Fragment {

    /**
     * Built once over latestRechargeModelList; each callback calls notifyDataSetChanged on it
     * after changing the list.
     */
    private TransactionStatusAdapter adapter;
    /**
     * Backing list shared with the adapter. It is only cleared and appended to, never reassigned,
     * so the adapter always sees the current rows.
     */
    private List<LatestRechargeModel> latestRechargeModelList;
    PrefManager prefManager;
    /**
     * Username read once from PrefManager when the view is created and sent as "user_name" in
     * every request.
     */
    String shausername;
    RecyclerView latestRechargeRecycler;
    ProgressBar progressBar;
    SwipeRefreshLayout swipeRefreshLayout;
    ImageView swipehand;
    TextView fromDate, toDate;
    Button filterbtn;
    /**
     * Last dates read from the date TextViews, in the text form those views hold.
     */
    String from, to;
    /**
     * Filter sent as "filter_type". It stays "all" until the filter button, a scroll load or a
     * refresh reads the spinner's selected text.
     */
    String sort_type = "all";
    Spinner sort_spinner;
    /**
     * Offset sent as "start" with dated requests. It is 0 for a fresh load and set to the list
     * size before a next-page load. After a first page of 20 rows, the next request sends
     * start=20.
     */
    int start = 0;
    /**
     * The "scroll" value from the last dated response. A reset sets it to null, which stops the
     * scroll listener until a response arrives; only the exact value "scroll" lets the next page
     * load.
     */
    String scrollType = null;
    /**
     * True while a next-page request is pending, so repeated onScrolled calls at the bottom do not
     * send duplicates. It is cleared on success, on "failed" and on a network error.
     */
    boolean isLoading = false;
    FrameLayout moneyfram;
    /**
     * Found in the host activity's view tree through requireActivity, not in this fragment's
     * inflated layout.
     */
    FloatingActionButton floatingActionButton;
    private ThemePref themePref;


    /**
     * Inflates the layout and binds the views. It wires the refresh, search, date-picker, filter
     * and paging listeners and fills both dates with today. No request is sent here: the list
     * stays empty until the filter button, a pull-to-refresh or a search.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_transaction_status, container, false);
        prefManager = new PrefManager(requireActivity());
        themePref = new ThemePref(requireActivity().getApplicationContext());
        sort_spinner = v.findViewById(R.id.sort_spinner);
        progressBar = v.findViewById(R.id.item_progress_bar);
        latestRechargeRecycler = v.findViewById(R.id.transactionStatusRecycler);
        swipehand = v.findViewById(R.id.swipehandts);
        swipeRefreshLayout = v.findViewById(R.id.swipeRefresh);
        fromDate = v.findViewById(R.id.fromDateID);
        toDate = v.findViewById(R.id.toDateID);
        filterbtn = v.findViewById(R.id.filterBtn);
        Utility.hideKeyboard(requireActivity());
        floatingActionButton = requireActivity().findViewById(R.id.transactionFab);
        shausername = prefManager.S_USERNAME();
        latestRechargeModelList = new ArrayList<>();
        // The adapter gets this fragment and the same list object that the request callbacks fill
        // later.
        adapter = new TransactionStatusAdapter(TransactionStatusFragment.this, latestRechargeModelList, "show");
        LinearLayoutManager lytManager = new LinearLayoutManager(requireActivity());
        lytManager.setOrientation(LinearLayoutManager.VERTICAL);
        latestRechargeRecycler.setLayoutManager(lytManager);
        latestRechargeRecycler.setAdapter(adapter);
        // Makes the swipe hint visible and plays a slide-out-down animation on it. Hideimg hides
        // it again as soon as a request starts.
        slidedown(swipehand);

        setHasOptionsMenu(true);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh goes through the connectivity check in checkNetwork rather than
                // straight to a request.
                refreshContents();
            }
        });


        // Block touches on the list while a refresh is running
        latestRechargeRecycler.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Returning true consumes the event, so scrolling and item taps are ignored while
                // the refresh spinner shows. Returning false lets the RecyclerView handle the
                // touch as usual.
                return swipeRefreshLayout.isRefreshing();
            }
        });
        floatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Builds a dialog around a numeric EditText. The entered text, even an empty
                // string, goes unchanged to searchTrans.
                AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
                final EditText editText = new EditText(requireActivity());
                editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                builder.setTitle("Recharge Search");
                builder.setMessage("Transaction ID / Recharge Mobile No. / Retailer Mobile No.");
                builder.setView(editText);
                builder.setPositiveButton("Search", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        String num = editText.getText().toString();
                        // Uses the username field captured in onCreateView, not a fresh read from
                        // preferences.
                        searchTrans(shausername, num);
                    }
                });

                // Cancel has an empty handler; the dialog dismisses itself.
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                });

                builder.show();
            }
        });


        Calendar calender = Calendar.getInstance();
        // Prints the current time to standard output only.
        System.out.println("Current time => " + calender.getTime());

        // Pattern "dd-M-yyyy" pads the day but not the month, so day 5 of the fourth month prints
        // as "05-4-" plus the year. The date pickers below pad the month ("05-04-"), so the text
        // sent before and after picking can differ in month width.
        SimpleDateFormat sdf = new SimpleDateFormat("dd-M-yyyy");
        String newdate = sdf.format(calender.getTime());
        String newdate2 = sdf.format(calender.getTime());

        // Both fields start as today, so a first filter with no picking covers a single day.
        fromDate.setText(newdate);
        toDate.setText(newdate2);

        // Today's year, month and day are captured once here. Both pickers therefore open on today
        // each time, not on the date currently shown.
        int year, month, day;
        year = calender.get(Calendar.YEAR);
        month = calender.get(Calendar.MONTH);
        day = calender.get(Calendar.DAY_OF_MONTH);

        fromDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens a picker whose result is written back into fromDate as text. The request
                // reads it from there only when a load is triggered.
                DatePickerDialog datePickerDialog = new DatePickerDialog(requireActivity(),
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year,
                                                  int monthOfYear, int dayOfMonth) {
                                String y = String.valueOf(year);
                                // DatePicker months are zero-based, so index 0 becomes month "1".
                                String m = String.valueOf(monthOfYear + 1);
                                String d = String.valueOf(dayOfMonth);
                                // Pads single digits by comparing the numeric value: month 3
                                // becomes "03", while 11 stays "11".
                                if (Integer.parseInt(m) < 10) {
                                    m = "0" + m;

                                }

                                if (Integer.parseInt(d) < 10) {
                                    d = "0" + d;
                                }
                                // Joined as day-month-year, for example day 7 with month index 8
                                // gives "07-09-" followed by the year.
                                String new_date = d + "-" + m + "-" + y;
                                fromDate.setText(new_date);
                            }
                        }, year, month, day);
                datePickerDialog.show();


            }
        });
        // Same picker logic as fromDate, but it writes toDate. Nothing here checks that the to
        // date falls on or after the from date.
        toDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DatePickerDialog datePickerDialog = new DatePickerDialog(requireActivity(),
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year,
                                                  int monthOfYear, int dayOfMonth) {
                                String y = String.valueOf(year);
                                String m = String.valueOf(monthOfYear + 1);
                                String d = String.valueOf(dayOfMonth);
                                if (Integer.parseInt(m) < 10) {
                                    m = "0" + m;

                                }

                                if (Integer.parseInt(d) < 10) {
                                    d = "0" + d;
                                }
                                String new_date = d + "-" + m + "-" + y;
                                toDate.setText(new_date);
                            }
                        }, year, month, day);
                datePickerDialog.show();


            }
        });

        filterbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Hideimg(swipehand);
                from = fromDate.getText().toString();
                to = toDate.getText().toString();
                // The spinner's displayed item text is what the server receives as filter_type.
                sort_type = sort_spinner.getSelectedItem().toString();
                // Resets paging so the response replaces the list instead of appending. Clearing
                // isLoading also releases a flag left set by an earlier next-page load.
                start = 0;
                scrollType = null;
                isLoading = false;
                // Scrolls back to the top only when rows exist; with an empty list there is
                // nothing to scroll.
                if (latestRechargeModelList.size() > 0) {
                    latestRechargeRecycler.smoothScrollToPosition(0);
                }
                // The request receives the dates read just above. start is read later, when Volley
                // builds the request body.
                getAllTransStatusByDate(shausername, from, to, sort_type);
            }
        });



        // Load the next page when the last item is fully visible and the server allows scrolling
        latestRechargeRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // When the list is empty, size-1 is -1 and the layout manager also reports -1 if
                // no item is fully visible. The condition can then be true, so the size check
                // further down is what stops a request.
                if (layoutManager != null && layoutManager.findLastCompletelyVisibleItemPosition() == latestRechargeModelList.size() - 1) {
                    if (!isLoading) {

                        if (scrollType != null) {
                            if (scrollType.equals("scroll")) {
                                // start becomes the current row count, for example 20 rows gives
                                // start=20. It is assigned before the size check, so it changes
                                // even when no request follows.
                                start = latestRechargeModelList.size();
                                if (latestRechargeModelList.size() > 0) {
                                    // Dates and filter are re-read from the screen, so a next page
                                    // uses whatever is shown now, even if it was changed after the
                                    // first page without pressing filter.
                                    from = fromDate.getText().toString();
                                    to = toDate.getText().toString();
                                    sort_type = sort_spinner.getSelectedItem().toString();
                                    loadMoreTransStatusByDate(shausername, fromDate.getText().toString(), toDate.getText().toString(), sort_type);
                                }
                            }
                        }
                    }

                }
            }
        });


        // Runs after the views are bound because it tints the floating button and the filter
        // button.
        checkTheme();
        return v;
    }

    /**
     * Applies the chosen theme color only when the stored flag is exactly "true". The lower-cased
     * theme name picks a color array; a name not in the switch leaves typedArray null, and nothing
     * changes. The first array entry is parsed as a color that tints the floating button and fills
     * the filter button.
     */
    private void checkTheme() {

        String isThemeChanged = themePref.getIsThemeChanged();
        String themeName = themePref.getThemeName();
        if ("true".equals(isThemeChanged)) {
            Resources resources = requireActivity().getResources();
            TypedArray typedArray = null;
            switch (themeName.toLowerCase()) {
                case "blue":
                    typedArray = resources.obtainTypedArray(R.array.blue);
                    break;
                case "brown":
                    typedArray = resources.obtainTypedArray(R.array.brown);
                    break;
                case "dark":
                    typedArray = resources.obtainTypedArray(R.array.dark);
                    break;
                case "grey":
                    typedArray = resources.obtainTypedArray(R.array.grey);
                    break;
                case "green":
                    typedArray = resources.obtainTypedArray(R.array.green);
                    break;
                case "light":
                    typedArray = resources.obtainTypedArray(R.array.light);
                    break;
                case "orange":
                    typedArray = resources.obtainTypedArray(R.array.orange);
                    break;
                case "pink":
                    typedArray = resources.obtainTypedArray(R.array.pink);
                    break;
                case "lime":
                    typedArray = resources.obtainTypedArray(R.array.lime);
                    break;
                case "purple":
                    typedArray = resources.obtainTypedArray(R.array.purple);
                    break;
                case "red":
                    typedArray = resources.obtainTypedArray(R.array.red);
                    break;
                case "skyblue":
                    typedArray = resources.obtainTypedArray(R.array.skyblue);
                    break;
            }

            if (typedArray != null) {
                // Entry 0 must be a string that Color.parseColor accepts, such as "#RRGGBB" or
                // "#AARRGGBB"; otherwise parseColor throws IllegalArgumentException.
                String colorValue = typedArray.getString(0);
                int color = Color.parseColor(colorValue);
                ColorStateList colorStateList = ColorStateList.valueOf(Color.parseColor(colorValue));

                floatingActionButton.setBackgroundTintList(colorStateList);
                filterbtn.setBackgroundColor(color);
                // Returns the TypedArray to the system after its single read.
                typedArray.recycle();
            }
        }

    }

    /**
     * Loads the first page for a date range and filter and replaces the list on success. The from
     * and to parameters hide the fields of the same names, and getParams sends these parameter
     * values. start, by contrast, is read from the field when Volley builds the body, so callers
     * reset it first.
     */
    private void getAllTransStatusByDate(final String shausername, String from, String to, final String sort_by) {
        Log.d("getLedger", "isLoading: " + isLoading);
        Log.d("getLedger", "start: " + start);
        Log.d("getLedger", "scrollType: " + scrollType);
        // Shows the refresh spinner, which also makes the touch listener block the list until a
        // callback turns it off.
        swipeRefreshLayout.setRefreshing(true);
        Hideimg(swipehand);

        StringRequest strReq = new StringRequest(Request.Method.POST,
                new URLS().comontransactionStatusLink,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        Log.d("Latest Response", response);
                        try {

                            JSONObject jsonObject = new JSONObject(response);
                            String jsonresponse = jsonObject.getString("status");
                            if (jsonresponse.equals("success")) {

                                // The old rows are cleared only once a success response arrives,
                                // so they stay on screen while the request is pending.
                                latestRechargeModelList.clear();
                                swipeRefreshLayout.setRefreshing(false);
                                // On success "message" must be a JSON array of rows; on "failed"
                                // it is read as text instead.
                                JSONArray transaction = (JSONArray) jsonObject.get("message");

                                for (int i = 0; i < transaction.length(); i++) {
                                    JSONObject object = transaction.getJSONObject(i);

                                    // getString throws JSONException when a key is missing. The
                                    // catch then runs: rows added before that point stay in the
                                    // list, but notifyDataSetChanged is not reached for them.
                                    String id = object.getString("id");
                                    String type = object.getString("type");
                                    String tran_type = object.getString("serviceprovider");
                                    String tran_num = object.getString("mobilenumber");
                                    String tran_amount = object.getString("amount");
                                    String ret_name = object.getString("ret_name");
                                    String ret_mob = object.getString("ret_mobile");
                                    String cur_bal = object.getString("cur_bal");
                                    String date_time = object.getString("rdate");
                                    String tran_id = object.getString("ticket");
                                    String tran_status = object.getString("result");
                                    String opt_id = object.getString("auth_code");
                                    // optString returns an empty string for an absent key, so
                                    // these three fields may be missing without aborting the row.
                                    String item_number = object.optString("recharge_number");
                                    String company_name = object.optString("e_name");
                                    String circle = object.optString("regional_code");
                                    // ref_url and api_id are passed as empty strings for every row
                                    // built here.
                                    String ref_url = "";
                                    String api_id = "";
                                    LatestRechargeModel latestRechargeModel = new LatestRechargeModel(id, type, tran_id, tran_type, tran_num, tran_amount, date_time, tran_status, opt_id, ret_name, ret_mob, cur_bal, item_number,company_name,circle, ref_url,api_id);


                                    latestRechargeModelList.add(latestRechargeModel);


                                }
                                // One notify after the loop redraws the whole list at once.
                                adapter.notifyDataSetChanged();
                                // "scroll" is read after the rows are shown. If it is missing, the
                                // catch leaves scrollType null and next-page loading stays off.
                                scrollType = jsonObject.getString("scroll");
                            } else if (jsonresponse.equals("failed")) {

                                // On "failed" the list is emptied and the server's message shown,
                                // and scrollType still comes from the response.
                                latestRechargeModelList.clear();
                                adapter.notifyDataSetChanged();
                                swipeRefreshLayout.setRefreshing(false);
                                scrollType = jsonObject.getString("scroll");
                                String message = jsonObject.getString("message");
                                Toast.makeText(requireActivity(), message, Toast.LENGTH_SHORT).show();
                            } else {
                                // Any other status keeps the current rows and only stops the
                                // spinner and shows a generic toast.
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

                // On a network error only the spinner stops; the list, the paging fields and any
                // feedback to the user stay unchanged.
                swipeRefreshLayout.setRefreshing(false);
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Posting parameters
                Map<String, String> params = new HashMap<String, String>();
                // Sent as form parameters; txn_no is empty because this is a date query, not a
                // number search.
                params.put("user_name", shausername);
                params.put("from", from);
                params.put("to", to);
                params.put("filter_type", sort_by);
                params.put("txn_no", "");
                params.put("start", String.valueOf(start));
                params.put("token", AppController.APP_VALUE);
                params.put("version_code", Utility.getVersionCode(requireActivity()));
                params.put("app_token", getResources().getString(R.string.def_token));
                params.put("user_mob", prefManager.S_USERNAME_NEW());

                return params;
            }

        };

        // Every request in this fragment uses the same queue tag.
        AppController.getInstance().addToRequestQueue(strReq, "req_latest_recharges");
    }

    /**
     * Fetches the page at offset start and appends it to the list without clearing. isLoading is
     * set before sending so the scroll listener does not fire again meanwhile. The bottom progress
     * bar shows instead of the refresh spinner.
     */
    private void loadMoreTransStatusByDate(final String shausername, String from, String to, final String sort_by) {
        isLoading = true;
        progressBar.setVisibility(View.VISIBLE);
        StringRequest strReq = new StringRequest(Request.Method.POST,
                new URLS().comontransactionStatusLink,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        Log.d("Latest Response", response);
                        try {
                            // Hidden before parsing, so every response, including one that fails
                            // to parse, hides the bottom bar.
                            progressBar.setVisibility(View.GONE);

                            JSONObject jsonObject = new JSONObject(response);
                            String jsonresponse = jsonObject.getString("status");
                            if (jsonresponse.equals("success")) {
                                JSONArray transaction = (JSONArray) jsonObject.get("message");

                                for (int i = 0; i < transaction.length(); i++) {
                                    JSONObject object = transaction.getJSONObject(i);

                                    String id = object.getString("id");
                                    String type = object.getString("type");
                                    String tran_type = object.getString("serviceprovider");
                                    String tran_num = object.getString("mobilenumber");
                                    String tran_amount = object.getString("amount");
                                    String ret_name = object.getString("ret_name");
                                    String ret_mob = object.getString("ret_mobile");
                                    String cur_bal = object.getString("cur_bal");
                                    String date_time = object.getString("rdate");
                                    String tran_id = object.getString("ticket");
                                    String tran_status = object.getString("result");
                                    String opt_id = object.getString("auth_code");
                                    String item_number = object.optString("recharge_number");
                                    String company_name = object.optString("e_name");
                                    String circle = object.optString("regional_code");
                                    String ref_url = "";
                                    String api_id = "";
                                    LatestRechargeModel latestRechargeModel = new LatestRechargeModel(id, type, tran_id, tran_type, tran_num, tran_amount, date_time, tran_status, opt_id, ret_name, ret_mob, cur_bal, item_number,company_name,circle, ref_url,api_id);

                                    // Rows are appended after the existing ones, so the list grows
                                    // by the page size on each load.
                                    latestRechargeModelList.add(latestRechargeModel);


                                }
                                adapter.notifyDataSetChanged();
                                // A fresh "scroll" value decides whether reaching the new bottom
                                // loads again. isLoading is cleared only after it is set.
                                scrollType = jsonObject.getString("scroll");
                                isLoading = false;
                            } else if (jsonresponse.equals("failed")) {

                                // On "failed" the loaded rows remain, scrollType is updated from
                                // the response and loading is released.
                                adapter.notifyDataSetChanged();
                                String message = jsonObject.getString("message");
                                scrollType = jsonObject.getString("scroll");
                                isLoading = false;
                                Toast.makeText(requireActivity(), message, Toast.LENGTH_SHORT).show();
                            } else {
                                // In this branch, and in the catch below, isLoading stays true.
                                // The scroll listener then sends no more pages until the filter
                                // button clears the flag.
                                Toast.makeText(requireActivity(), "Connection Problem / Server Problem", Toast.LENGTH_SHORT).show();
                            }

                        } catch (JSONException e) {
                            swipeRefreshLayout.setRefreshing(false);
                            e.printStackTrace();
                        }
                    }
                }, error -> {

            // A network error resets both indicators and isLoading, so scrolling to the bottom
            // again retries the same start offset.
            swipeRefreshLayout.setRefreshing(false);
            progressBar.setVisibility(View.GONE);
            isLoading = false;
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Posting parameters
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_name", shausername);
                params.put("from", from);
                params.put("to", to);
                params.put("filter_type", sort_by);
                params.put("txn_no", "");
                params.put("start", String.valueOf(start));
                params.put("token", AppController.APP_VALUE);
                params.put("version_code", Utility.getVersionCode(requireActivity()));
                params.put("app_token", getResources().getString(R.string.def_token));
                params.put("user_mob", prefManager.S_USERNAME_NEW());

                return params;
            }

        };
        AppController.getInstance().addToRequestQueue(strReq, "req_latest_recharges");
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);

    }

    /**
     * Runs the Utility connectivity checks on a new thread, then posts the result back to the UI
     * thread. The activity is captured first, on the calling thread, because requireActivity
     * throws once the fragment is detached.
     */
    private void checkNetwork() {
        final FragmentActivity activity = requireActivity();
        new Thread(new Runnable() {
            public void run() {
                final boolean connect = Utility.isConnected(activity);
                final int errorCOde = Utility.getCode(activity);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Skips the update if the fragment's view was destroyed while the check
                        // ran.
                        if (getView() == null) {
                            return;
                        }
                        // Both conditions must hold. A connection reported with a code other than
                        // 200, for example 500, takes the error path.
                        if (connect && errorCOde == 200) {
                            updateUI();
                        } else {
                            updateErrNetwork();
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Called from the UI thread by checkNetwork, so runOnUiThread runs the block at once. The
     * toast appears only while the refresh spinner shows, which is the case after a
     * pull-to-refresh.
     */
    private void updateErrNetwork() {
        if (getActivity() != null) {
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
     * Reloads the first page with the dates and filter on screen after a successful connectivity
     * check. It resets start and scrollType, but unlike the filter button it leaves isLoading as
     * it is.
     */
    private void updateUI() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    from = fromDate.getText().toString();
                    to = toDate.getText().toString();
                    sort_type = sort_spinner.getSelectedItem().toString();
                    start = 0;
                    scrollType = null;
                    getAllTransStatusByDate(shausername, from, to, sort_type);
                }
            });
        }
    }

    /**
     * Searches one transaction or mobile number on the non-dated endpoint, sending neither dates
     * nor start. The list is cleared before sending, so old rows disappear at once. scrollType is
     * null, so the scroll listener never appends dated pages to search results.
     */
    private void searchTrans(final String shausername, final String num) {
        latestRechargeModelList.clear();
        adapter.notifyDataSetChanged();
        scrollType = null;
        swipeRefreshLayout.setRefreshing(true);
        Hideimg(swipehand);

        StringRequest strReq = new StringRequest(Request.Method.POST,
                new URLS().transactionStatusLink,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        Log.d("Latest Response", response);
                        try {

                            JSONObject jsonObject = new JSONObject(response);
                            String jsonresponse = jsonObject.getString("status");
                            if (jsonresponse.equals("success")) {
                                // On success the found rows are added to the emptied list; an
                                // empty array leaves the list empty and shows no message.
                                swipeRefreshLayout.setRefreshing(false);
                                JSONArray transaction = (JSONArray) jsonObject.get("message");

                                for (int i = 0; i < transaction.length(); i++) {
                                    JSONObject object = transaction.getJSONObject(i);

                                    String id = object.getString("id");
                                    String type = object.getString("type");
                                    String tran_type = object.getString("serviceprovider");
                                    String tran_num = object.getString("mobilenumber");
                                    String tran_amount = object.getString("amount");
                                    String ret_name = object.getString("ret_name");
                                    String ret_mob = object.getString("ret_mobile");
                                    String cur_bal = object.getString("cur_bal");
                                    String date_time = object.getString("rdate");
                                    String tran_status = object.getString("result");
                                    String opt_id = object.getString("auth_code");
                                    String tran_id = object.getString("ticket");
                                    String item_number = object.optString("recharge_number");
                                    String company_name = object.optString("e_name");
                                    String circle = object.optString("regional_code");
                                    String ref_url = "";
                                    String api_id = "";
                                    LatestRechargeModel latestRechargeModel = new LatestRechargeModel(id, type, tran_id, tran_type, tran_num, tran_amount, date_time, tran_status, opt_id, ret_name, ret_mob, cur_bal, item_number,company_name,circle, ref_url,api_id);

                                    latestRechargeModelList.add(latestRechargeModel);
                                    // The adapter is notified after each added row rather than
                                    // once after the loop.
                                    adapter.notifyDataSetChanged();


                                }
                            } else {
                                // Every status other than "success" is treated as a failure and
                                // shows the server's "message"; a missing message goes to the
                                // catch.
                                latestRechargeModelList.clear();
                                adapter.notifyDataSetChanged();
                                swipeRefreshLayout.setRefreshing(false);
                                String message = jsonObject.getString("message");
                                Toast.makeText(requireActivity(), message, Toast.LENGTH_SHORT).show();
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
                // Posting parameters
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_name", shausername);
                // The dialog input goes as txn_no, and "start" and the date keys are not sent.
                params.put("txn_no", num);
                params.put("token", AppController.APP_VALUE);
                params.put("version_code", Utility.getVersionCode(requireActivity()));
                params.put("app_token", getResources().getString(R.string.def_token));
                params.put("user_mob", prefManager.S_USERNAME_NEW());

                return params;
            }

        };

        AppController.getInstance().addToRequestQueue(strReq, "req_latest_recharges");
    }

    /**
     * Shows the swipe hint and plays the slide-down animation on the given view. showimg always
     * targets swipehand, whatever view is passed.
     */
    public void slidedown(View v) {

        showimg();
        Animation slide = AnimationUtils.loadAnimation(requireActivity(), R.anim.slide_out_down);
        v.startAnimation(slide);
    }

    /**
     * Refresh goes through the threaded connectivity check rather than straight to a request.
     */
    private void refreshContents() {

        checkNetwork();
    }

    /**
     * Loads transactions from the non-dated endpoint without dates, filter or offset, and replaces
     * the list on success. It leaves scrollType untouched, so scroll paging keeps its previous
     * state.
     */
    private void getAllTransStatus(final String shausername) {

        swipeRefreshLayout.setRefreshing(true);
        Hideimg(swipehand);

        StringRequest strReq = new StringRequest(Request.Method.POST,
                new URLS().transactionStatusLink,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {

                        Log.d("Latest Response", response);
                        try {

                            JSONObject jsonObject = new JSONObject(response);
                            String jsonresponse = jsonObject.getString("status");
                            if (jsonresponse.equals("success")) {

                                latestRechargeModelList.clear();
                                swipeRefreshLayout.setRefreshing(false);
                                JSONArray transaction = (JSONArray) jsonObject.get("message");

                                for (int i = 0; i < transaction.length(); i++) {
                                    JSONObject object = transaction.getJSONObject(i);

                                    String id = object.getString("id");
                                    String type = object.getString("type");
                                    String tran_type = object.getString("serviceprovider");
                                    String tran_num = object.getString("mobilenumber");
                                    String tran_amount = object.getString("amount");
                                    String ret_name = object.getString("ret_name");
                                    String ret_mob = object.getString("ret_mobile");
                                    String cur_bal = object.getString("cur_bal");
                                    String date_time = object.getString("rdate");
                                    String tran_id = object.getString("ticket");
                                    String tran_status = object.getString("result");
                                    String opt_id = object.getString("auth_code");
                                    String item_number = object.optString("recharge_number");
                                    String company_name = object.optString("e_name");
                                    String circle = object.optString("regional_code");
                                    String ref_url = "";
                                    String api_id = "";
                                    LatestRechargeModel latestRechargeModel = new LatestRechargeModel(id, type, tran_id, tran_type, tran_num, tran_amount, date_time, tran_status, opt_id, ret_name, ret_mob, cur_bal, item_number,company_name,circle, ref_url,api_id);

                                    latestRechargeModelList.add(latestRechargeModel);
                                    // Notifies after each row, as the search does.
                                    adapter.notifyDataSetChanged();


                                }
                            } else if (jsonresponse.equals("failed")) {
                                // On "failed" the previous rows stay and the server's message is
                                // shown.
                                swipeRefreshLayout.setRefreshing(false);
                                String message = jsonObject.getString("message");
                                Toast.makeText(requireActivity(), message, Toast.LENGTH_SHORT).show();
                            } else {
                                // Any other status shows a generic toast and does not stop the
                                // refresh spinner.
                                Toast.makeText(requireActivity(), "connection Problem / Server Problem", Toast.LENGTH_SHORT).show();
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
                // Posting parameters
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_name", shausername);
                params.put("txn_no", "");
                params.put("token", AppController.APP_VALUE);
                params.put("version_code", Utility.getVersionCode(requireActivity()));
                params.put("app_token", getResources().getString(R.string.def_token));
                params.put("user_mob", prefManager.S_USERNAME_NEW());

                return params;
            }

        };

        AppController.getInstance().addToRequestQueue(strReq, "req_latest_recharges");
    }

    /**
     * Returns a new list of the models whose mobile number or ID contains the lower-cased query;
     * the input list is not modified. Only the query is lower-cased, so "AB" becomes "ab" and
     * matches "ab12" but not "AB12"; digits are unaffected. The else-if adds each model at most
     * once even when both fields match.
     */
    private List<LatestRechargeModel> filter(List<LatestRechargeModel> latestRechargeModelList, String query) {
        query = query.toLowerCase();
        final List<LatestRechargeModel> filteredModellist = new ArrayList<>();
        for (LatestRechargeModel model : latestRechargeModelList) {
            final String text = model.getMobile();
            final String textId = model.getID();
            if (text.contains(query)) {
                filteredModellist.add(model);
            } else if (textId.contains(query)) {
                filteredModellist.add(model);
            }
        }
        return filteredModellist;
    }

    /**
     * Always targets the swipe hint field, not a passed view.
     */
    public void showimg()
    {
        swipehand.setVisibility(View.VISIBLE);
    }
    /**
     * Starts the fade-out animation and then sets the view to GONE in the same call; each request
     * start calls this on the swipe hint.
     */
    public void Hideimg(View v) {
        Animation slide = AnimationUtils.loadAnimation(requireActivity(), R.anim.fade_out);
        v.startAnimation(slide);
        v.setVisibility(View.GONE);
    }
}
