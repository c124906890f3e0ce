/*
 * Shows a user's online wallet payment records for a chosen date range, fetched by a Volley POST
 * and listed in a RecyclerView through OnlinePaymentAdapter. onCreateView wires everything
 * together. Two date pickers fill the from and to text views, and the filter button reads them and
 * calls getAllTransStatusByDate. Pull-to-refresh runs checkNetwork on a worker thread and then
 * reloads on the UI thread through updateUI, while the activity's floating button opens a numeric
 * search dialog that calls searchTrans. Both request methods rebuild the one shared model list the
 * adapter holds, and the swipe layout's refreshing flag marks a request in flight and blocks list
 * touches meanwhile.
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
import com.b2b.impm.Adapters.OnlinePaymentAdapter;
import com.b2b.impm.AppController;
import com.b2b.impm.Constants.URLS;
import com.b2b.impm.Model.LatestRechargeModel;
import com.b2b.impm.Model.OnlinePaymentModel;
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

public class FragmentAddWalletTransaction extends Fragment {

    RecyclerView latestRechargeRecycler;
    private OnlinePaymentAdapter adapter;
    /**
     * Backing list handed to the adapter at creation. Both request methods clear and refill this
     * same instance and then notify the adapter, so it must not be reassigned.
     */
    private List<OnlinePaymentModel> latestRechargeModelList;
    TextView fromDate,toDate;
    Button filterbtn;
    /**
     * Date strings last read from the two text views, in the day-month-year form they display;
     * they are refreshed just before each date query.
     */
    String from,to;
    FrameLayout moneyfram;
    ImageView swipehand;
    /**
     * Sent as filter_type with every date query; nothing in this class assigns it again, so every
     * query asks for "all".
     */
    String sort_type ="all";

    PrefManager prefManager;
    /**
     * Account user name read once in onCreateView and sent as user_name in every request body.
     */
    String shausername;

    SwipeRefreshLayout swipeRefreshLayout;
    private ThemePref themePref;
    FloatingActionButton floatingActionButton;

    public FragmentAddWalletTransaction() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_wallet_report, container, false);

        prefManager = new PrefManager(requireActivity());
        themePref=new ThemePref(requireActivity().getApplicationContext());

        latestRechargeRecycler = view.findViewById(R.id.transactionStatusRecycler);
        swipehand = view.findViewById(R.id.swipehandts);
        swipeRefreshLayout=view.findViewById(R.id.swipeRefresh);
        fromDate=view.findViewById(R.id.fromDateID);
        toDate=view.findViewById(R.id.toDateID);
        filterbtn=view.findViewById(R.id.filterBtn);

        Utility.hideKeyboard(requireActivity());

        // The floating button belongs to the host activity's layout rather than this fragment's
        // view, so it is looked up on the activity. Setting its click listener below replaces any
        // listener it had before.
        floatingActionButton=requireActivity().findViewById(R.id.transactionFab);


        shausername = prefManager.S_USERNAME();

        latestRechargeModelList = new ArrayList<>();

        // The adapter receives the shared list; the request methods change that list in place and
        // then call notifyDataSetChanged.
        adapter = new OnlinePaymentAdapter(this, latestRechargeModelList);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(requireActivity());
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        latestRechargeRecycler.setLayoutManager(linearLayoutManager);
        latestRechargeRecycler.setAdapter(adapter);

        // Shows the swipe hint and plays the slide-down animation; it stays visible until a filter
        // tap, a load or a search hides it.
        slidedown(swipehand);


        setHasOptionsMenu(true);

        // Pull-to-refresh does not load directly: it first checks connectivity on a worker thread,
        // and only a positive result goes on to reload.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshContents();
            }
        });

        // Block list touches while a refresh is running
        latestRechargeRecycler.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes the event, so while the spinner shows the list can be
                // neither scrolled nor tapped; false passes events on to normal handling.
                if (!swipeRefreshLayout.isRefreshing()) {
                    return false;
                } else {
                    return true;
                }
            }
        });

        floatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AlertDialog.Builder alert = new AlertDialog.Builder(requireActivity());
                final EditText edittext = new EditText(requireActivity());
                // A number input type brings up a digit keyboard, matching the IDs and mobile
                // numbers the dialog asks for.
                edittext.setInputType(InputType.TYPE_CLASS_NUMBER);
                alert.setTitle("Recharge Search");
                alert.setMessage("Transaction ID / Recharge Mobile No. / Retailer Mobile No.");

                alert.setView(edittext);
                alert.setPositiveButton("Search", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // The text is sent as typed, so an empty entry still starts a search with
                        // an empty txn_no.
                        String YouEditTextValue = edittext.getText().toString();
                        searchTrans(shausername,YouEditTextValue);
                    }
                });

                // The empty handler lets Cancel simply dismiss the dialog.
                alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                });

                alert.show();
            }
        });

        Calendar c = Calendar.getInstance();
        System.out.println("Current time => " + c.getTime());
        // The pattern uses a single M, so the initial dates carry an unpadded month (day 5 of
        // March shows as 05-3- followed by the year), while dates chosen in the pickers below pad
        // the month to two digits.
        SimpleDateFormat df = new SimpleDateFormat("dd-M-yyyy");
        String formattedDate = df.format(c.getTime());
        String formattedDate2 = df.format(c.getTime());

        fromDate.setText(formattedDate);
        toDate.setText(formattedDate2);


        // Captured once here, so both pickers always open on the day the view was created, not on
        // the date a text view currently shows.
        final int year = c.get(Calendar.YEAR);
        final int month = c.get(Calendar.MONTH);
        final int day = c.get(Calendar.DAY_OF_MONTH);



        fromDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DatePickerDialog datePickerDialog = new DatePickerDialog(
                        requireActivity(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year,
                                          int monthOfYear, int dayOfMonth) {

                        String years = String.valueOf(year);
                        // monthOfYear is zero-based, hence the +1. Month and day values under 10
                        // get a leading zero: month index 2 and day 7 give 07-03 followed by the
                        // year.
                        String monthvalue = String.valueOf(monthOfYear + 1);
                        String d = String.valueOf(dayOfMonth);

                        if(Integer.parseInt(monthvalue)<10){
                            monthvalue = "0"+monthvalue;
                        }

                        if(Integer.parseInt(d)<10){
                            d = "0"+d;
                        }

                        fromDate.setText(d+"-"+monthvalue+"-"+years);
                    }
                }, year, month, day);
                datePickerDialog.show();
            }
        });

        toDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DatePickerDialog datePickerDialog = new DatePickerDialog(
                        requireActivity(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year,
                                          int monthOfYear, int dayOfMonth) {

                        // Same formatting as the from picker, written to the end-date view.
                        String years = String.valueOf(year);
                        String monthvalue = String.valueOf(monthOfYear + 1);
                        String d = String.valueOf(dayOfMonth);

                        if(Integer.parseInt(monthvalue)<10){
                            monthvalue = "0"+monthvalue;
                        }

                        if(Integer.parseInt(d)<10){
                            d = "0"+d;
                        }

                        toDate.setText(d+"-"+monthvalue+"-"+years);
                    }
                }, year, month, day);
                datePickerDialog.show();
            }
        });

        filterbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Hideimg(swipehand);

                // Snapshots both text views at tap time, so the request uses exactly the range on
                // screen.
                from = fromDate.getText().toString();
                to = toDate.getText().toString();

                getAllTransStatusByDate(shausername,from,to,sort_type);
            }
        });

        // Must run after floatingActionButton and filterbtn are assigned, because it tints both.
        checkTheme();

        // The list loads automatically on creation only when this preference is set. Otherwise it
        // stays empty until a filter tap, a pull-to-refresh or a search.
        if (prefManager.getGridShow()) {
            from = fromDate.getText().toString();
            to = toDate.getText().toString();

            getAllTransStatusByDate(shausername,from,to,sort_type);
        }

        return view;
    }

    /**
     * Applies a saved theme colour to the floating button and the filter button. Nothing changes
     * unless the stored flag is the string "true". The theme name is matched case-insensitively,
     * and a name outside the listed cases leaves typedArray null and the default colours in place.
     */
    private void checkTheme(){
        String colorAvailable=themePref.getIsThemeChanged();
        String nanme=themePref.getThemeName();
        if ("true".equals(colorAvailable)) {
            Resources res = requireActivity().getResources();
            TypedArray typedArray = null;

            switch (nanme.toLowerCase()) {
                case "red":
                    typedArray = res.obtainTypedArray(R.array.red);
                    break;
                case "blue":
                    typedArray = res.obtainTypedArray(R.array.blue);
                    break;
                case "green":
                    typedArray = res.obtainTypedArray(R.array.green);
                    break;
                case "skyblue":
                    typedArray = res.obtainTypedArray(R.array.skyblue);
                    break;
                case "purple":
                    typedArray = res.obtainTypedArray(R.array.purple);
                    break;
                case "orange":
                    typedArray = res.obtainTypedArray(R.array.orange);
                    break;
                case "pink":
                    typedArray = res.obtainTypedArray(R.array.pink);
                    break;
                case "lime":
                    typedArray = res.obtainTypedArray(R.array.lime);
                    break;
                case "dark":
                    typedArray = res.obtainTypedArray(R.array.dark);
                    break;
                case "grey":
                    typedArray = res.obtainTypedArray(R.array.grey);
                    break;
                case "brown":
                    typedArray = res.obtainTypedArray(R.array.brown);
                    break;
                case "light":
                    typedArray = res.obtainTypedArray(R.array.light);
                    break;
                default:
                    break;
            }
            if (typedArray != null){
                // Only the first entry of the chosen array is used. It must be a colour string
                // Color.parseColor accepts, such as "#RRGGBB", or parseColor throws
                // IllegalArgumentException.
                String color = typedArray.getString(0);
                int color1 = Color.parseColor(color);
                ColorStateList color2 = ColorStateList.valueOf(Color.parseColor(color));

                floatingActionButton.setBackgroundTintList(color2);
                filterbtn.setBackgroundColor(color1);

                // A TypedArray must be recycled after reading; this line is reached only when an
                // array was obtained.
                typedArray.recycle();

            }
        }

    }

    /**
     * Loads payment records between from and to, showing the spinner and hiding the hint at once.
     * A success reply replaces the whole list. A failed reply empties it and shows the server's
     * message. Any other status leaves the list untouched and shows a generic toast. The
     * parse-error and network-error paths also stop the spinner, while a reply that arrives after
     * detach returns before touching any view.
     */
    private void getAllTransStatusByDate(final String shausername, final String from, final String to, final String sort_by) {

        swipeRefreshLayout.setRefreshing(true);
        Hideimg(swipehand);

        StringRequest strReq = new StringRequest(Request.Method.POST,
                new URLS().PAYMENT_REPORT, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d("Latest Response", response);
                // A reply that comes after the screen was left has no screen to show it on.
                if (getActivity() == null) return;
                try {
                    JSONObject object = new JSONObject(response);
                    String status = object.getString("status");
                    if (status.equals("success")) {
                        // The list is cleared only once the status reads success, so a reply whose
                        // envelope cannot be parsed leaves the previous rows showing.
                        latestRechargeModelList.clear();
                        swipeRefreshLayout.setRefreshing(false);
                        // On success, message must be a JSON array for this cast; in the failed
                        // branch the same key is read as plain text.
                        JSONArray msgArray = (JSONArray) object.get("message");

                        // Each item must carry all ten keys, because getString throws
                        // JSONException for a missing one and control jumps to the catch block.
                        for (int i = 0; i < msgArray.length(); i++) {
                            JSONObject msgObject = msgArray.getJSONObject(i);
                            String ID = msgObject.getString("id");
                            String payment_result = msgObject.getString("payment_result");
                            String amount = msgObject.getString("amount");
                            String rdate = msgObject.getString("rdate");
                            String cus_bf_wallet = msgObject.getString("cus_bf_wallet");
                            String cus_af_wallet = msgObject.getString("cus_af_wallet");
                            String payment_tracking_id = msgObject.getString("payment_tracking_id");
                            String total_commission = msgObject.getString("total_commission");
                            String payment_mode = msgObject.getString("payment_mode");
                            String card_name = msgObject.getString("card_name");

                            OnlinePaymentModel latestRecharge = new OnlinePaymentModel(ID,payment_result,amount,rdate,
                                    cus_bf_wallet,cus_af_wallet,payment_tracking_id,total_commission,payment_mode,card_name);

                            latestRechargeModelList.add(latestRecharge);

                        }
                        // A single notify after the loop redraws the rebuilt list; an empty array
                        // leaves an empty list on screen.
                        adapter.notifyDataSetChanged();
                    } else if (status.equals("failed")) {
                        latestRechargeModelList.clear();
                        adapter.notifyDataSetChanged();
                        swipeRefreshLayout.setRefreshing(false);
                        String msg = object.getString("message");
                        Toast.makeText(requireActivity(), msg, Toast.LENGTH_SHORT).show();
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
                swipeRefreshLayout.setRefreshing(false);
            }
        }) {

            // Volley calls this while building the request body, so the values come from this
            // method's final parameters as they were at call time. txn_no is sent empty because
            // this is a date-range query; searchTrans fills it instead.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_name", shausername);
                params.put("from", from);
                params.put("to", to);
                params.put("filter_type", sort_by);
                params.put("txn_no", "");
                // The app value, version code, token resource and second user identifier go with
                // every request, the same set searchTrans sends.
                params.put("token", AppController.APP_VALUE);
                params.put("version_code", Utility.getVersionCode(requireActivity()));
                params.put("app_token", getResources().getString(R.string.def_token));
                params.put("user_mob", prefManager.S_USERNAME_NEW());
                return params;
            }

        };
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, "req_latest_online_trans");
    }

    /**
     * Only delegates to the framework, so menu visibility keeps its default behaviour.
     */
    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
    }

    /**
     * Runs the connectivity check and Utility.getCode on a new thread and routes the outcome to
     * updateUI or updateErrNetwork. Both of those post back to the main thread because they touch
     * views. If the fragment is detached when the thread runs, it stops without doing either.
     */
    private void checkNetwork() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                FragmentActivity activity = getActivity();
                if (activity == null) return;
                boolean is_network = (Utility.isConnected(activity));
                int code = Utility.getCode(activity);
                // The reload goes ahead only when the device is connected and the code is exactly
                // 200; every other combination is handled as a network error.
                if (is_network && code == 200) {
                    updateUI();
                } else {
                    updateErrNetwork();
                }
            }
        });
        thread.start();
    }

    /**
     * The toast fires only while the spinner is still showing, so nothing is shown when no refresh
     * is pending.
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
     * Rereads the date views on the main thread, so a refresh reloads the range currently
     * displayed, just as a filter tap does.
     */
    private void updateUI() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    from = fromDate.getText().toString();
                    to = toDate.getText().toString();

                    getAllTransStatusByDate(shausername,from,to,sort_type);

                }
            });
        }
    }

    /**
     * Looks up records by the typed transaction ID or mobile number. The list is emptied before
     * the request goes out, so results never mix with an earlier date listing. Any status other
     * than success shows the server's message as a toast.
     */
    private void searchTrans(final String shausername,final String YouEditTextValue) {
        latestRechargeModelList.clear();
        adapter.notifyDataSetChanged();
        swipeRefreshLayout.setRefreshing(true);
        Hideimg(swipehand);

        StringRequest strReq = new StringRequest(Request.Method.POST,
                new URLS().transactionStatusLink, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d("Latest Response", response);
                try {
                    JSONObject object = new JSONObject(response);
                    String status = object.getString("status");
                    if (status.equals("success")) {

                        // The spinner stops before parsing begins, and rows appear one at a time
                        // because the adapter is notified after each add.
                        swipeRefreshLayout.setRefreshing(false);
                        JSONArray msgArray = (JSONArray) object.get("message");

                        for (int i = 0; i < msgArray.length(); i++) {
                            JSONObject msgObject = msgArray.getJSONObject(i);
                            String ID = msgObject.getString("id");
                            String payment_result = msgObject.getString("payment_result");
                            String amount = msgObject.getString("amount");
                            String rdate = msgObject.getString("rdate");
                            String cus_bf_wallet = msgObject.getString("cus_bf_wallet");
                            String cus_af_wallet = msgObject.getString("cus_af_wallet");
                            String payment_tracking_id = msgObject.getString("payment_tracking_id");
                            String total_commission = msgObject.getString("total_commission");
                            String payment_mode = msgObject.getString("payment_mode");
                            String card_name = msgObject.getString("card_name");

                            OnlinePaymentModel latestRecharge = new OnlinePaymentModel(ID,payment_result,amount,rdate,
                                    cus_bf_wallet,cus_af_wallet,payment_tracking_id,total_commission,payment_mode,card_name);

                            latestRechargeModelList.add(latestRecharge);
                            adapter.notifyDataSetChanged();
                        }

                    } else {
                        // Unlike the date query, there is no separate branch for unexpected
                        // statuses: every non-success reply reads message as text.
                        latestRechargeModelList.clear();
                        adapter.notifyDataSetChanged();
                        swipeRefreshLayout.setRefreshing(false);
                        String msg = object.getString("message");
                        Toast.makeText(requireActivity(), msg, Toast.LENGTH_SHORT).show();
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
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_name", shausername);
                // The typed search text goes in txn_no; no date range or filter type is sent.
                params.put("txn_no", YouEditTextValue);
                params.put("token", AppController.APP_VALUE);
                params.put("version_code", Utility.getVersionCode(requireActivity()));
                params.put("app_token", getResources().getString(R.string.def_token));
                params.put("user_mob", prefManager.S_USERNAME_NEW());
                return params;
            }
        };
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, "req_latest_recharges");
    }

    /**
     * Makes the hint visible before animating, since a view left GONE is not drawn and the
     * animation would not show.
     */
    public void slidedown(View v) {
        showimg();
        Animation a = AnimationUtils.loadAnimation(requireActivity(), R.anim.slide_out_down);
        v.startAnimation(a);

    }

    /**
     * Pull-to-refresh entry point; the reload itself happens only after checkNetwork reports a
     * working connection.
     */
    private void refreshContents() {
        checkNetwork();
    }


    /**
     * Returns the models whose mobile number or ID contains the lowercased query. The else-if adds
     * a model only once even when both fields match, and the stored fields are compared without
     * changing their case.
     */
    private List<LatestRechargeModel> filter(List<LatestRechargeModel> models, String query) {

        query = query.toLowerCase();

        final List<LatestRechargeModel> filteredModelList = new ArrayList<>();

        for (LatestRechargeModel model : models) {
            final String text = model.getMobile();
            final String text2 = model.getID();
            if (text.contains(query)) {
                filteredModelList.add(model);
            } else if (text2.contains(query)) {
                filteredModelList.add(model);
            }
        }
        return filteredModelList;
    }

    /**
     * Only sets visibility; slidedown pairs this with the slide animation.
     */
    public void showimg() {
        swipehand.setVisibility(View.VISIBLE);
    }


    /**
     * Starts the fade and sets the view GONE in the same call, so the view leaves the layout
     * straight away. It is called before every load and search.
     */
    public void Hideimg(View v) {
        Animation aniFade = AnimationUtils.loadAnimation(requireActivity(), R.anim.fade_out);
        v.startAnimation(aniFade);
        v.setVisibility(View.GONE);
    }


}
