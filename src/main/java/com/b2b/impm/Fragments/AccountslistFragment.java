/*
 * Lists every account with its dues and filters the rows locally as the user types in a search
 * box. getLedger fills two lists with the same model objects: reportModelList, which the adapter
 * was built on, and allAccounts, the unfiltered copy. Each text change runs doSearch, which
 * filters allAccounts and passes the result to the adapter's animateTo; when the box becomes
 * empty, it also reloads from the server. No load starts when the view is created, so the list
 * stays empty until the user pulls to refresh or empties the search text after typing.
 */
package com.b2b.impm.Fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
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
import com.b2b.impm.Adapters.AccountListAdapter;
import com.b2b.impm.AppController;
import com.b2b.impm.Constants.URLS;
import com.b2b.impm.Model.AccountListModel;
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

public class AccountslistFragment extends Fragment {
    private RecyclerView userRecyclerView;
    /**
     * Backing list handed to the adapter at construction; getLedger clears and refills it in
     * place.
     */
    private List<AccountListModel> reportModelList;
    // Every row of the last load; searches filter these, while the adapter's list shows the matches.
    private final List<AccountListModel> allAccounts = new ArrayList<>();
    private AccountListAdapter adapter;
    private ProgressDialog progressDialog;
TextView balanceTextView;
    private PrefManager prefManager;
    private String shausername;
    private SwipeRefreshLayout swipeRefreshLayout;
    private NavigationView navigationView;
    private ImageView swipehand;
    private TextView fromDate;
    private TextView toDate;
    private  Button filterbtn;
    private String txntype="All";
    private ProgressBar progressBar;
    private ThemePref themePref;

    EditText search_acc_user;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_accounts_list, container, false);

        swipehand = (ImageView) view.findViewById(R.id.swipehanda);

        themePref=new ThemePref(requireActivity().getApplicationContext());

        progressBar = (ProgressBar) view.findViewById(R.id.item_progress_bar);
        Utility.hideKeyboard(requireActivity());

        userRecyclerView = (RecyclerView) view.findViewById(R.id.usersListRecycler);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefresh);

        navigationView = (NavigationView) requireActivity().findViewById(R.id.navigation);

        prefManager = new PrefManager(requireActivity());
        progressDialog = new ProgressDialog(requireActivity());


        shausername = prefManager.S_USERNAME();

        reportModelList = new ArrayList<>();
        // The adapter gets this fragment and the same list object that getLedger refills.
        adapter = new AccountListAdapter(this, reportModelList);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(requireActivity());
        userRecyclerView.setLayoutManager(mLayoutManager);
        userRecyclerView.setAdapter(adapter);

        search_acc_user = (EditText)view.findViewById(R.id.search_acc_name);

        slidedown(swipehand);

        swipeRefreshLayout.setOnRefreshListener(this::refreshContent);
        // Returning true consumes touches while the spinner shows, so the list cannot be scrolled
        // or tapped during a load.
        userRecyclerView.setOnTouchListener((v, event) -> swipeRefreshLayout.isRefreshing());

        // Every edit of the search field, typed or deleted, triggers doSearch through this
        // watcher.
        search_acc_user.addTextChangedListener(new AccountslistFragment.MyTextWatcher(search_acc_user));


        return view;
    }

    /**
     * Only afterTextChanged acts, once per edit. The id check means doSearch runs only for the
     * search_acc_name field, the one view this watcher is registered on here.
     */
    private class MyTextWatcher implements TextWatcher {

        private View view;

        public MyTextWatcher(View view) {
            this.view = view;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable editable) {

            if (view.getId() == R.id.search_acc_name) {
                doSearch();
            }
        }
    }


    /**
     * The same request as the account-info screen, except that no to_id is sent, and each row is
     * stored twice: once for display and once in allAccounts for searching.
     */
    private void getLedger(String shausername, String trans_type) {
        swipeRefreshLayout.setRefreshing(true);
       Hideimg(swipehand);
        Log.d("Ledger", "Report");
        StringRequest req = new StringRequest(Request.Method.POST, new URLS().accountInfo,
                response -> {
                    Log.d("LedgerFragment", "getLedger: " + response);
                    // A reply that comes after the screen was left has no screen to show it on.
                    if (getActivity() == null) return;
                    try {
                        JSONObject obj = new JSONObject(response);

                        if (obj.getString("status").equals("success")) {
                            // Both lists are cleared before parsing, so a reload neither
                            // duplicates rows nor leaves old ones searchable.
                            reportModelList.clear();
                            allAccounts.clear();
                            swipeRefreshLayout.setRefreshing(false);
                            JSONArray jsonArray = (JSONArray) obj.get("message");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject object = jsonArray.getJSONObject(i);
                                String name = object.getString("name");
                                String agency_name = object.getString("agency_name");
                                String mobile = object.getString("mobile");
                                // Keys are case-sensitive; the total is read from "Total_due" with
                                // a capital T.
                                String transferred_due= object.getString("transferred_due");
                                String paid_due = object.getString("paid_due");
                                String to_id= object.getString("to_id");
                                String total_due = object.getString("Total_due");


                                // Argument order: to_id is passed last, after the three due
                                // amounts.
                                AccountListModel reportModel = new AccountListModel(name, agency_name, mobile,transferred_due,paid_due,total_due,to_id);
                                reportModelList.add(reportModel);
                                allAccounts.add(reportModel);
                            }
                            adapter.notifyDataSetChanged();
                        } else if (obj.getString("status").equals("failed")) {
                            swipeRefreshLayout.setRefreshing(false);
                            String msg = obj.getString("message");
                            reportModelList.clear();
                            allAccounts.clear();
                            adapter.notifyDataSetChanged();
                            Toast.makeText(requireActivity(), msg, Toast.LENGTH_SHORT).show();
                        } else {
                            swipeRefreshLayout.setRefreshing(false);
                            Toast.makeText(requireActivity(), "Connection Problem / Server Problem", Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        // A parse failure only stops the spinner; whatever rows were added before
                        // the failure stay in both lists.
                        swipeRefreshLayout.setRefreshing(false);
                        e.printStackTrace();
                    }
                },
                error -> {
                    // Errors only stop the spinner and log, so the list and allAccounts keep their
                    // previous contents.
                    swipeRefreshLayout.setRefreshing(false);
                    VolleyLog.d("volleyErr", String.valueOf(error));

                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("user_name", shausername);
                params.put("process_type", trans_type);
                params.put("token", AppController.APP_VALUE);
                params.put("version_code", Utility.getVersionCode(requireActivity()));
                params.put("app_token",getResources().getString(R.string.def_token));
                params.put("user_mob",prefManager.S_USERNAME_NEW());
                return params;

            }
        };
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(req, "req_ledger");
    }


    /**
     * Runs on every edit. For the query "" every model matches, so the full cached list is shown
     * first, and then getLedger("acc_list") replaces both lists with fresh rows from the server. A
     * non-empty query only filters locally and never calls the network.
     */
    private void doSearch() {
        String query = search_acc_user.getText().toString();
        // filter always reads allAccounts, the full server result, so both narrowing and
        // widening the query work from the complete set.
        List<AccountListModel> filteredModelList = filter(allAccounts, query);
        adapter.animateTo(filteredModelList);
        // Jumps to the top so the first match is visible after the list changes.
        userRecyclerView.scrollToPosition(0);

        if (query.isEmpty()) {

            getLedger(shausername, "acc_list");
        }

    }

    /**
     * Matches name and agency name without regard to case; the mobile number is compared as
     * stored, and the query is lowercased too. The else-if chain adds a model at most once, even
     * when several fields match. Example: "Ra" becomes "ra"; a row named "Ravi" with agency "Rama
     * Traders" matches on the name and is added once. Result order follows models, and an empty
     * query returns every model.
     */
    private List<AccountListModel> filter(List<AccountListModel> models, String query) {
        query = query.toLowerCase();
        List<AccountListModel> filteredModelList = new ArrayList<>();

        for (AccountListModel model : models) {
            String name = model.get_name().toLowerCase();
            String mobileNo = model.get_mobile_no();
            String agencyName = model.get_agency_name().toLowerCase();

            if (name.contains(query)) {
                filteredModelList.add(model);
            } else if (mobileNo.contains(query)) {
                filteredModelList.add(model);
            } else if (agencyName.contains(query)) {
                filteredModelList.add(model);
            }
        }
        return filteredModelList;
    }


    /**
     * Makes the swipehand image visible and then plays the slide-out-down animation on the given
     * view.
     */
    public void slidedown(View view) {
        showimg();
        Animation animSlideDown = AnimationUtils.loadAnimation(requireActivity(),
                R.anim.slide_out_down);
        view.startAnimation(animSlideDown);
    }

    private void refreshContent() {
        // Both pull-to-refresh and an emptied search send process_type "acc_list".
        getLedger(shausername, "acc_list");
    }

    public void showimg() {
        swipehand.setVisibility(View.VISIBLE);
    }

    /**
     * Fades out the view and sets it invisible straight away; getLedger calls it at the start of
     * every load.
     */
    public void Hideimg(View view) {
        Animation animFadeout = AnimationUtils.loadAnimation(requireActivity(),
                R.anim.fade_out);
        view.startAnimation(animFadeout);
        view.setVisibility(View.INVISIBLE);
    }

}
