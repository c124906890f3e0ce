/*
 * Lists the users returned by the user-list endpoint in a swipe-to-refresh RecyclerView, with a
 * search box that filters by agency name or mobile number. Each load runs a connectivity check on
 * a background thread, then sends a Volley POST request from the main thread. The reply refills
 * both the adapter's list and a full copy used for searching, then reapplies whatever query is in
 * the box. A load starts from onCreateView, on each pull-to-refresh, and whenever the search box
 * is emptied.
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
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.b2b.impm.Adapters.UsersListAdapter;
import com.b2b.impm.AppController;
import com.b2b.impm.Constants.URLS;
import com.b2b.impm.Model.UsersListModel;
import com.b2b.impm.PrefManager;
import com.b2b.impm.R;
import com.b2b.impm.Utility.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UsersListFragment extends Fragment {


    RecyclerView usersRecyclerView;

    String shausername;

    PrefManager prefManager;

    /**
     * The same list object is given to the adapter, so changes here show once the adapter is
     * notified.
     */
    private List<UsersListModel> usersListModels;
    // Every row of the last load; searches filter these, while the adapter's list shows the matches.
    private final List<UsersListModel> allUsers = new ArrayList<>();
    private UsersListAdapter adapter;


    EditText searchUser;

    SwipeRefreshLayout swipeRefreshLayout;

    public UsersListFragment() {
        // Required empty public constructor
    }


    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_users_list, container, false);

        prefManager = new PrefManager(requireActivity());
        searchUser = view.findViewById(R.id.searchUserEdit);
        swipeRefreshLayout = view.findViewById(R.id.swipeRefresh);

        shausername = prefManager.S_USERNAME();
        usersRecyclerView = view.findViewById(R.id.usersListRecycler);
        usersListModels = new ArrayList<>();
        adapter = new UsersListAdapter(UsersListFragment.this, usersListModels);

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(requireActivity());
        usersRecyclerView.setLayoutManager(mLayoutManager);
        usersRecyclerView.setAdapter(adapter);

        // A pull-to-refresh reruns the full check-and-load path.
        swipeRefreshLayout.setOnRefreshListener(this::refreshContent);

        // Block list touches while a refresh is running
        usersRecyclerView.setOnTouchListener((v, event) -> swipeRefreshLayout.isRefreshing());

        // The watcher is attached before the first load, so typing at that point filters allUsers,
        // which stays empty until the first reply arrives.
        searchUser.addTextChangedListener(new MyTextWatcher(searchUser));
        checkNetwork();
        return view;
    }

    /**
     * Reads the activity inside the new thread and returns when the fragment is detached, so no
     * check runs and nothing is posted. Both tests, a connection and a probe returning 200, must
     * pass for the list to load.
     */
    private void checkNetwork() {
        new Thread(() -> {
            FragmentActivity activity = getActivity();
            if (activity == null) return;
            boolean isNet = Utility.isConnected(activity);
            int codeResponse = Utility.getCode(activity);
            if (isNet && codeResponse == 200) {
                updateUI();
            } else {
                updateErrNetwork();
            }
        }).start();
    }

    /**
     * Only a visible pull-to-refresh spinner gets reset along with a toast; a failed check on the
     * first load, when no spinner is shown, changes nothing on screen.
     */
    private void updateErrNetwork() {
        if (getActivity() != null)
            getActivity().runOnUiThread(() -> {
                if (swipeRefreshLayout.isRefreshing()){
                    swipeRefreshLayout.setRefreshing(false);
                    Toast.makeText(requireActivity(), "Check your Internet connection", Toast.LENGTH_SHORT).show();
                }
            });
    }

    /**
     * Posts to the main thread because prepareUsers touches the spinner and the adapter.
     */
    private void updateUI() {
        if (getActivity() != null)
            getActivity().runOnUiThread(() -> prepareUsers(shausername));
    }

    private void refreshContent() {
        checkNetwork();
    }

    /**
     * Empties both lists and the display before sending, so the list is blank while the request is
     * out. The spinner stays on until a handled reply or a Volley error.
     */
    private void prepareUsers(final String shausername) {
        swipeRefreshLayout.setRefreshing(true);
        usersListModels.clear();
        adapter.notifyDataSetChanged();
        allUsers.clear();
        StringRequest strRetailToAdmin = new StringRequest(Request.Method.POST, new URLS().usersList, response -> {
            Log.d("User List Response", response);
            // A reply that comes after the screen was left has no screen to show it on.
            if (getActivity() == null) return;
            try {
                JSONObject Jobject = new JSONObject(response);
                String status = Jobject.getString("status");

                if (status.equals("success")) {
                    swipeRefreshLayout.setRefreshing(false);
                    // Each answer replaces the lists, so two loads that overlap list no user twice.
                    usersListModels.clear();
                    allUsers.clear();
                    adapter.notifyDataSetChanged();
                    JSONArray statusArray = (JSONArray) Jobject.get("message");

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
                        allUsers.add(usersListModel);
                        // Notifying inside the loop redraws the whole list for each row, so n rows
                        // cause n full refreshes.
                        adapter.notifyDataSetChanged();
                    }
                    // A query still in the box filters the reloaded list, as it does when typed.
                    adapter.animateTo(filter(allUsers, searchUser.getText().toString()));
                } else {
                    swipeRefreshLayout.setRefreshing(false);
                    // On a non-success status the server's message text is shown as a long toast,
                    // and the lists stay empty from the clear made before sending.
                    String message = Jobject.getString("message");
                    Toast.makeText(requireActivity(), message, Toast.LENGTH_LONG).show();
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }, error -> {
            // The lists were cleared before sending, so a Volley error leaves the list empty.
            VolleyLog.d("Error", error.getMessage());
            swipeRefreshLayout.setRefreshing(false);
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Form fields sent as the POST body; these five keys match the ones the balance
                // screen sends.
                Map<String, String> params = new HashMap<>();
                params.put("user_name", shausername);
                params.put("token", AppController.APP_VALUE);
                params.put("version_code", Utility.getVersionCode(requireActivity()));
                params.put("app_token", getResources().getString(R.string.def_token));
                params.put("user_mob", prefManager.S_USERNAME_NEW());

                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(strRetailToAdmin, "req_userlist");

    }

    /**
     * Searches in afterTextChanged, once the edit is applied; the other two callbacks do nothing.
     */
    private class MyTextWatcher implements TextWatcher {
        View view;

        MyTextWatcher(View view) {
            this.view = view;
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        public void afterTextChanged(Editable s) {
            if (this.view.getId() == R.id.searchUserEdit) {
                doSearch();
            }
        }

    }

    /**
     * Filters the full copy, so removing characters widens the results. Emptying the box shows
     * every row, then calls prepareUsers, which clears the display at once and reloads from the
     * server.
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
     * Tests the lowercased agency name first and the raw mobile number only when that misses, so a
     * row that matches both is added once. Example: the query "Ab1" becomes "ab1", and agency "AB1
     * Depot" matches through "ab1 depot" without the mobile number being checked.
     */
    private List<UsersListModel> filter(List<UsersListModel> models, String query) {
        query = query.toLowerCase();

        final List<UsersListModel> filteredModelList = new ArrayList<>();
        for (UsersListModel model : models) {
            final String text2 = model.getAgencyName().toLowerCase();
            final String text = model.getMobile();
            if (text2.contains(query)) {
                filteredModelList.add(model);
            } else if (text.contains(query)){
                filteredModelList.add(model);
            }
        }
        return filteredModelList;
    }
}
