/*
 * Shows the account rows for one counterpart, whose id arrives as the "to_id" fragment argument,
 * in a pull-to-refresh list. onCreateView builds the list around reportModelList, which the
 * adapter shares, and starts the first load through refreshContent; every pull repeats that load.
 * getLedger posts a form request to the account-info endpoint, and its response callback rewrites
 * reportModelList on the main thread before notifying the adapter. The swipehand image is made
 * visible by slidedown and hidden again by Hideimg at the start of every load.
 */
package com.b2b.impm.Fragments;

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
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.b2b.impm.Adapters.AccountInfoAdapter;
import com.b2b.impm.AppController;
import com.b2b.impm.Constants.URLS;
import com.b2b.impm.Model.AccountInfoModel;
import com.b2b.impm.PrefManager;
import com.b2b.impm.R;
import com.b2b.impm.Utility.Utility;
import com.b2b.impm.prefs.ThemePref;
import com.google.android.material.navigation.NavigationView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountsinfoFragment extends Fragment {
    private RecyclerView userRecyclerView;
    /**
     * Backing list handed to the adapter at construction. Rows change by mutating this same object
     * and calling notifyDataSetChanged; assigning a new list to the field would leave the adapter
     * showing the old one.
     */
    private List<AccountInfoModel> reportModelList;
    private AccountInfoAdapter adapter;
    private ProgressDialog progressDialog;

    TextView balanceTextView;
    private TextView fromDate;
    private TextView toDate;

    private PrefManager prefManager;
    private String shausername;
    private SwipeRefreshLayout swipeRefreshLayout;
    private NavigationView navigationView;
    private ImageView swipehand;
    private ProgressBar progressBar;
    private  Button filterbtn;
    private ThemePref themePref;
    /**
     * Sent as the to_id form field on every load; it is set once in onCreateView and not changed
     * afterwards.
     */
    private String to_id;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_accounts, container, false);
        swipehand = (ImageView) view.findViewById(R.id.swipehanda);
        themePref = new ThemePref(requireActivity().getApplicationContext());
        progressBar = (ProgressBar) view.findViewById(R.id.item_progress_bar);
        Utility.hideKeyboard(requireActivity());
        userRecyclerView = (RecyclerView) view.findViewById(R.id.usersListRecycler);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefresh);
        navigationView = (NavigationView) requireActivity().findViewById(R.id.navigation);
        prefManager = new PrefManager(requireActivity());
        progressDialog = new ProgressDialog(requireActivity());
        shausername = prefManager.S_USERNAME();

        reportModelList = new ArrayList<>();
        // The adapter receives this fragment as well as the shared backing list.
        adapter = new AccountInfoAdapter(this, reportModelList);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(requireActivity());
        userRecyclerView.setLayoutManager(mLayoutManager);
        userRecyclerView.setAdapter(adapter);

        // to_id is read before the first load, whose getParams sends it. Without arguments it
        // stays null.
        if(getArguments() != null){
            to_id = getArguments().getString("to_id");
        }

        // refreshContent runs right after, and getLedger calls Hideimg on the same view, so the
        // slide animation is replaced at once by the fade and the image ends invisible.
        slidedown(swipehand);
        refreshContent();
        // A pull gesture reruns the same acc_list_info load.
        swipeRefreshLayout.setOnRefreshListener(this::refreshContent);
        // Returning true consumes the touch, so the list ignores scrolls and taps while a load's
        // spinner is showing; once the spinner stops, false lets touches through again.
        userRecyclerView.setOnTouchListener((v, event) -> swipeRefreshLayout.isRefreshing());

        return view;
    }

    /**
     * Queues one POST and returns at once; the response or error callback runs later on the main
     * thread, and every path through them stops the spinner started here. The shausername
     * parameter shadows the field, so getParams sends the argument, and trans_type is sent as
     * process_type.
     */
    private void getLedger(String shausername, String trans_type) {
        swipeRefreshLayout.setRefreshing(true);
        Hideimg(swipehand);
        Log.d("Ledger", "Report");
        StringRequest req = new StringRequest(Request.Method.POST, new URLS().accountInfo,
                response -> {
                    Log.d("LedgerFragment", "getLedger: " + response);
                    try {
                        // A reply that is not JSON, or has no "status" key, throws JSONException
                        // and goes to the catch block.
                        JSONObject obj = new JSONObject(response);

                        // "success" replaces the list, and "failed" empties it and shows the
                        // server's message. Any other status stops the spinner and shows a toast,
                        // leaving the list as it is.
                        if (obj.getString("status").equals("success")) {
                            // Clearing before parsing makes a reload replace the rows instead of
                            // appending to them.
                            reportModelList.clear();
                            swipeRefreshLayout.setRefreshing(false);
                            // On success "message" holds the row array; on failure it holds a text
                            // message instead.
                            JSONArray jsonArray = (JSONArray) obj.get("message");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject object = jsonArray.getJSONObject(i);
                                // Every key is required and case-sensitive ("Total" is
                                // capitalised). getString throws JSONException on a missing key,
                                // which ends the loop with the list partly filled; the catch block
                                // then notifies the adapter.
                                String name = object.getString("name");
                                String agency_name = object.getString("agency_name");
                                String mobile = object.getString("mobile");
                                String acc_id = object.getString("acc_id");
                                String ledger_id = object.getString("ledger_id");
                                String date = object.getString("date");
                                String total_due = object.getString("total_due");
                                String paid_due = object.getString("paid_due");
                                String total = object.getString("Total");

                                // Argument order matters: acc_id, ledger_id and date come between
                                // mobile and the three due amounts.
                                AccountInfoModel reportModel = new AccountInfoModel(name, agency_name,
                                        mobile, acc_id, ledger_id, date, total_due,paid_due,total);
                                reportModelList.add(reportModel);
                            }
                            // The adapter is notified once, after the whole array has been read.
                            adapter.notifyDataSetChanged();
                        } else if (obj.getString("status").equals("failed")) {
                            swipeRefreshLayout.setRefreshing(false);
                            String msg = obj.getString("message");
                            reportModelList.clear();
                            adapter.notifyDataSetChanged();
                            Toast.makeText(requireActivity(), msg, Toast.LENGTH_SHORT).show();
                        } else {
                            swipeRefreshLayout.setRefreshing(false);
                            Toast.makeText(requireActivity(), "Connection Problem / Server Problem", Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        swipeRefreshLayout.setRefreshing(false);
                        adapter.notifyDataSetChanged();
                    }
                },
                error -> {
                    // Network and HTTP errors only stop the spinner and log; the list keeps its
                    // previous rows and no message is shown.
                    swipeRefreshLayout.setRefreshing(false);
                    VolleyLog.d("volleyErr", String.valueOf(error));

                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("user_name", shausername);
                params.put("process_type", trans_type);
                params.put("to_id", to_id);
                params.put("token", AppController.APP_VALUE);
                params.put("version_code", Utility.getVersionCode(requireActivity()));
                params.put("app_token", getResources().getString(R.string.def_token));
                params.put("user_mob", prefManager.S_USERNAME_NEW());
                return params;

            }
        };
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(req, "req_ledger");
    }

    /**
     * Applies the first colour of the saved theme's array to filterbtn, but only when the stored
     * change flag is the exact string "true". An unrecognised theme name leaves typedArray null,
     * so nothing changes. themeName must not be null, because toLowerCase is called on it. Entry 0
     * must be a colour string that Color.parseColor accepts, such as "#303F9F"; otherwise
     * parseColor throws IllegalArgumentException.
     */
    private void checkTheme() {

        String isChange = themePref.getIsThemeChanged();
        String themeName = themePref.getThemeName();

        if ("true".equals(isChange)) {

            // getting the resources instance
            Resources theme = getResources();
            TypedArray typedArray = null;

            // now checking the the theme selected by the user
            switch (themeName.toLowerCase()) {

                // red
                case "red":
                    typedArray = theme.obtainTypedArray(R.array.red);
                    break;

                // blue
                case "blue":
                    typedArray = theme.obtainTypedArray(R.array.blue);
                    break;

                // green
                case "green":
                    typedArray = theme.obtainTypedArray(R.array.green);
                    break;

                // dark
                case "dark":
                    typedArray = theme.obtainTypedArray(R.array.dark);
                    break;

                // light
                case "light":
                    typedArray = theme.obtainTypedArray(R.array.light);
                    break;

                case "orange":
                    typedArray = theme.obtainTypedArray(R.array.orange);
                    break;

                // grey
                case "grey":
                    typedArray = theme.obtainTypedArray(R.array.grey);
                    break;

                case "purple":
                    typedArray = theme.obtainTypedArray(R.array.purple);
                    break;

                case "skyblue":
                    typedArray = theme.obtainTypedArray(R.array.skyblue);
                    break;

                case "pink":
                    typedArray = theme.obtainTypedArray(R.array.pink);
                    break;

                case "lime":
                    typedArray = theme.obtainTypedArray(R.array.lime);
                    break;

                case "brown":
                    typedArray = theme.obtainTypedArray(R.array.brown);
                    break;
            }

            if (typedArray != null) {

                String colorPrimaryDark = typedArray.getString(0);

                // getting color from the selected theme
                int color_selected_theme = Color.parseColor(colorPrimaryDark);
                // getting state list color from the selected theme
                ColorStateList state_list_selected_theme = ColorStateList.valueOf(Color.parseColor(colorPrimaryDark));

                filterbtn.setBackgroundColor(color_selected_theme);
                // Recycled after its last read, so typedArray must not be used past this point.
                typedArray.recycle();
            }

        }

    }

    /**
     * Can be called from any thread because the work is posted to the UI thread, and it does
     * nothing when the fragment has no activity. The toast only appears if a load's spinner is
     * still running, so it stays silent after a response has already stopped the spinner.
     */
    private void updateErrNetwork() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> {
                if (swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(false);
                    Toast.makeText(requireActivity(), "Check your Internet connection", Toast.LENGTH_SHORT).show();
                }

            });
        }
    }

    /**
     * Makes the image visible and then plays the slide-out-down animation on the given view.
     */
    public void slidedown(View view) {
        showimg();
        Animation animSlideDown = AnimationUtils.loadAnimation(requireActivity(),
                R.anim.slide_out_down);
        view.startAnimation(animSlideDown);
    }

    private void refreshContent() {
        // Every load, both the first one and each pull, sends process_type "acc_list_info".
        getLedger(shausername, "acc_list_info");
    }

    public void showimg() {
        swipehand.setVisibility(View.VISIBLE);
    }

    /**
     * Starts a fade-out and sets the view invisible straight away, without waiting for the
     * animation to end.
     */
    public void Hideimg(View view) {
        Animation animFadeout = AnimationUtils.loadAnimation(requireActivity(),
                R.anim.fade_out);
        view.startAnimation(animFadeout);
        view.setVisibility(View.INVISIBLE);
    }

}
