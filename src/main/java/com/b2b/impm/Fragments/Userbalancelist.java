/*
 * Shows the users returned by the user-list endpoint in a swipe-to-refresh list with a live search
 * box, and on a pull-to-refresh also reloads the wallet balance shown in the host activity and the
 * navigation header. Every load starts with a connectivity check on a background thread, and its
 * result is posted back to the main thread, which then sends Volley POST requests. The list reply
 * fills two lists: the one the adapter displays and a full copy that searches filter. The first
 * load fetches only the list, while a refresh fetches both the list and the balance. Typing
 * narrows the shown rows by mobile number or agency name, and emptying the box reloads the list
 * from the server.
 */
package com.b2b.impm.Fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.b2b.impm.Adapters.UserBalanceAdapter;
import com.b2b.impm.AppController;
import com.b2b.impm.Constants.URLS;
import com.b2b.impm.Model.UsersListModel;
import com.b2b.impm.PrefManager;
import com.b2b.impm.R;
import com.b2b.impm.Utility.Utility;
import com.google.android.material.navigation.NavigationView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Userbalancelist extends Fragment {

    RecyclerView usersRecyclerView;

    /**
     * Login name read from PrefManager once in onCreateView and sent as user_name with both
     * requests.
     */
    String shausername;

    PrefManager prefManager;

    /**
     * The same list object is handed to the adapter, so adding or clearing rows here changes what
     * the adapter draws once it is notified.
     */
    private List<UsersListModel> usersListModels;
    // Every row of the last load; searches filter these, while the adapter's list shows the matches.
    private final List<UsersListModel> allUsers = new ArrayList<>();
    private UserBalanceAdapter adapter;


    EditText searchUser;

    /**
     * balanceText comes from the host activity's layout and rechargeBalance from the navigation
     * header, not from this fragment's view; updateBalance writes to both.
     */
    TextView dmrBalance, rechargeBalance, balanceText, balanceTextView;

    SwipeRefreshLayout swipeRefreshLayout;
    NavigationView navigationView;

    public Userbalancelist() {
        // Required empty public constructor
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View view =  inflater.inflate(R.layout.fragment_user_balance, container, false);

        balanceText = requireActivity().findViewById(R.id.rechargeBalanceTextView);
        prefManager = new PrefManager(requireActivity());

        swipeRefreshLayout = view.findViewById(R.id.swipeRefresh);

        searchUser =  view.findViewById(R.id.searchUserEdit);
        searchUser.addTextChangedListener(new MyTextWatcher(searchUser));

        shausername=prefManager.S_USERNAME();

        usersRecyclerView = view.findViewById(R.id.usersListRecycler);
        usersListModels = new ArrayList<>();
        adapter = new UserBalanceAdapter(Userbalancelist.this,usersListModels);

        // getHeaderView(0) needs the drawer to have at least one header, and that header must hold
        // the rechargebalance view.
        navigationView = requireActivity().findViewById(R.id.navigation);
        View navHeader = navigationView.getHeaderView(0);
        rechargeBalance = navHeader.findViewById(R.id.rechargebalance);

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(requireActivity());

        usersRecyclerView.setLayoutManager(mLayoutManager);
        usersRecyclerView.setAdapter(adapter);
        // The first load passes false, so only the user list is fetched; the balance is fetched
        // only on a pull-to-refresh.
        checkNetwork(false);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshContent();
            }
        });
        // Block list touches while a refresh is running
        usersRecyclerView.setOnTouchListener((v, event) -> swipeRefreshLayout.isRefreshing());
        return view;
    }

    /**
     * Captures the activity on the calling main thread, then runs the connection test and the
     * status-code probe on a new thread. Both must pass, connected and code 200, for updateUI to
     * run; otherwise updateErrNetwork runs.
     */
    private void checkNetwork(boolean isBalanceLoad) {
        final FragmentActivity activity = requireActivity();
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean isNet = Utility.isConnected(activity);
                int codeResponse = Utility.getCode(activity);
                if (isNet && codeResponse == 200) {
                    updateUI(isBalanceLoad);
                } else {
                    updateErrNetwork();
                }
            }
        }).start();
    }

    /**
     * Does nothing once the fragment is detached. The toast and spinner reset happen only while a
     * pull-to-refresh spinner is showing, so a failed check on the first load from onCreateView
     * shows nothing.
     */
    private void updateErrNetwork() {
        final FragmentActivity activity = getActivity();
        if (activity != null)
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    if (swipeRefreshLayout.isRefreshing()){
                        swipeRefreshLayout.setRefreshing(false);
                        Toast.makeText(activity, "Check your Internet connection", Toast.LENGTH_SHORT).show();
                    }
                }
            });
    }

    /**
     * Posts to the main thread because prepareUsers touches views and the adapter. The balance
     * request is queued right after the list request, only when a refresh asked for it, and
     * neither waits for the other.
     */
    private void updateUI(boolean isBalanceLoad) {
        final FragmentActivity activity = getActivity();
        if (activity != null) {
            Log.d("TAG", "updateUI: ");
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    prepareUsers(shausername);
                    if (isBalanceLoad){
                        updateBalance(shausername);
                    }
                }
            });
        }
    }

    /**
     * Posts the wallet-balance request. On status "success" the message field holds the balance,
     * which is stored through prefManager.setBalance and shown in two places. Any other status, a
     * malformed reply or a Volley error only logs, so the old balance stays on screen.
     */
    private void updateBalance(final String sUsername) {

        Log.d("Get", "balance");
        StringRequest strRetailToAdmin = new StringRequest(Request.Method.POST, new URLS().userWalletBalLink, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("Response Userbalance", response);
                try {
                    JSONObject Jobject = new JSONObject(response);
                    String status = Jobject.getString("status");
                    Log.d("Status :", status);

                    if (status.equals("success")) {

                        String message = Jobject.getString("message");
                        Log.d("Balance :", message);
                        prefManager.setBalance(message);
                        // Example: a message of "150.00" shows as "Wallet Balance: ₹150.00" in the
                        // drawer header and as "₹150.00" in the activity view.
                        rechargeBalance.setText("Wallet Balance: \u20B9"+message);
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
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Form fields sent as the POST body; the user-list request sends the same five
                // keys.
                Map<String, String> params = new HashMap<>();
                params.put("user_name", sUsername);
                params.put("token", AppController.APP_VALUE);
                params.put("version_code", Utility.getVersionCode(requireActivity()));
                params.put("app_token", getResources().getString(R.string.def_token));
                params.put("user_mob", prefManager.S_USERNAME_NEW());

                return params;
            }
        };

        AppController.getInstance().addToRequestQueue(strRetailToAdmin, "req_balance");

    }

    private void refreshContent() {
        checkNetwork(true);
    }

    /**
     * Turns the spinner on, then queues the user-list request. The reply clears both lists before
     * it parses anything, so a non-success status or an unparseable reply leaves an empty list on
     * screen.
     */
    private void prepareUsers(final String shausername) {

        swipeRefreshLayout.setRefreshing(true);
        StringRequest strRetailToAdmin = new StringRequest(Request.Method.POST, new URLS().usersList, response -> {
            usersListModels.clear();
            allUsers.clear();
            Log.d("User List Response", response);
            try {
                JSONObject Jobject = new JSONObject(response);
                String status = Jobject.getString("status");

                if (status.equals("success")) {
                    swipeRefreshLayout.setRefreshing(false);
                    JSONArray statusArray = (JSONArray) Jobject.get("message");

                    // Each row needs all eight keys. A missing key throws JSONException and ends
                    // the loop, and the rows read so far stay in both lists because the catch only
                    // stops the spinner and notifies.
                    for (int j = 0; j < statusArray.length(); j++) {
                        JSONObject mObjects = statusArray.getJSONObject(j);
                        String uid = mObjects.getString("uid");
                        String type = mObjects.getString("type");
                        String name = mObjects.getString("name");
                        String agencyName = mObjects.getString("agency_name");
                        String username= mObjects.getString("username");
                        String mobile = mObjects.getString("mobile");
                        String balance = mObjects.getString("balance");
                        String joinedDate = mObjects.getString("joined_date");
                        UsersListModel usersListModel = new UsersListModel(uid, type, name, agencyName, username, mobile, balance, joinedDate);
                        usersListModels.add(usersListModel);
                        // The same model objects go into both lists, so the shown rows and the
                        // full copy share instances.
                        allUsers.add(usersListModel);
                    }
                    adapter.notifyDataSetChanged();

                } else {
                    swipeRefreshLayout.setRefreshing(false);
                    adapter.notifyDataSetChanged();
                }

            } catch (JSONException e) {
                e.printStackTrace();
                swipeRefreshLayout.setRefreshing(false);
                adapter.notifyDataSetChanged();
            }
        }, error -> {
            VolleyLog.d("Error", error.getMessage());
            swipeRefreshLayout.setRefreshing(false);
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("user_name", shausername);
                params.put("token", AppController.APP_VALUE);
                params.put("version_code", Utility.getVersionCode(requireActivity()));
                params.put("app_token", getResources().getString(R.string.def_token));
                params.put("user_mob", prefManager.S_USERNAME_NEW());

                return params;
            }
        };
        // A 20000 ms timeout with 0 retries means one attempt. A slow reply becomes an error after
        // 20 s, which only stops the spinner and keeps the previous rows.
        strRetailToAdmin.setRetryPolicy(new DefaultRetryPolicy(20000, 0,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(strRetailToAdmin, "req_userlist");

    }

    /**
     * Holds the view it was built for, and the id check limits searching to the search box, the
     * only view it is attached to. It reacts in onTextChanged, so every keystroke runs a search.
     */
    private class MyTextWatcher implements TextWatcher {
        View view;

        MyTextWatcher(View view) {
            this.view = view;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (view.getId() == R.id.searchUserEdit) {
                doSearch();
            }
        }

        public void afterTextChanged(Editable s) {
        }
    }

    /**
     * Filters the full copy, not the shown list, so deleting characters widens the results again.
     * An empty box matches every row, because contains("") is true, and then the list is fetched
     * again from the server with the spinner shown.
     */
    private void doSearch() {
        String text = searchUser.getText().toString();
        final List<UsersListModel> filteredModelList = filter(allUsers, text);
        adapter.animateTo(filteredModelList);
        usersRecyclerView.scrollToPosition(0);
        if (text.isEmpty()) {
            prepareUsers(shausername);
        }
    }

    /**
     * Lowercases the query and the agency name but compares the mobile number as stored, so letter
     * case only matters for agency names. Example: the query "AB" becomes "ab" and matches agency
     * "Abc Store" through "abc store"; the query "98" matches mobile "9876543210".
     */
    private  List<UsersListModel> filter(List<UsersListModel> models, String query) {
        query = query.toLowerCase();

        final List<UsersListModel> filteredModelList = new ArrayList<>();
        for (UsersListModel model : models) {
            final String text = model.getMobile();
            final String text2 = model.getAgencyName().toLowerCase();
            if (text.contains(query) || text2.contains(query)) {
                filteredModelList.add(model);
            }
        }
        return filteredModelList;
    }
}
