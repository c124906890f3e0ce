/*
 * Loads the signed-in user's complaint list from the server and shows it in a pull-to-refresh
 * list. Each load starts on a worker thread in checkNetwork, which tests connectivity and then
 * either posts the Volley request to the UI thread (updateUI, prepareComplaintList) or ends the
 * spinner through updateErrNetwork. The request's listener appends parsed rows to
 * complaintModelList, the same list the adapter was built on, so rows appear as they are read. The
 * swipe layout's refreshing flag is the state the steps share: a request raises it, each reply or
 * error lowers it, and both the touch blocker and the error path read it.
 */
package com.b2b.impm.Fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.b2b.impm.Adapters.ViewComplaintAdapter;
import com.b2b.impm.AppController;
import com.b2b.impm.Constants.URLS;
import com.b2b.impm.Model.ComplaintModel;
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

/**
 * Lists the user's complaints. The list loads when the view is created and again on each
 * pull-to-refresh.
 */
public class ViewComplaintFragment extends Fragment {

    /**
     * The adapter holds this same list object, so loads clear and refill it in place; it is
     * assigned only in onCreateView.
     */
    private List<ComplaintModel> complaintModelList;
    private ViewComplaintAdapter adapter;
    /**
     * Username read once when the view is created and passed to every later load, so a change in
     * PrefManager afterwards is not seen until the view is built again.
     */
    String shaname;

    RecyclerView complaintRecyclerView;
    SwipeRefreshLayout swipe;
    PrefManager prefManager;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.viewfund, container, false);

        prefManager = new PrefManager(requireActivity());

        complaintRecyclerView = view.findViewById(R.id.usersListRecycler);
        swipe = view.findViewById(R.id.swipeRefresh);
        shaname = prefManager.S_USERNAME();
        complaintModelList = new ArrayList<>();
        adapter = new ViewComplaintAdapter(ViewComplaintFragment.this, complaintModelList);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(requireActivity());
        complaintRecyclerView.setLayoutManager(mLayoutManager);
        complaintRecyclerView.setAdapter(adapter);

        swipe.setOnRefreshListener(this::refreshContent);
        // Touches are consumed while refreshing, so the list cannot be scrolled while it is
        // cleared and reloaded.
        complaintRecyclerView.setOnTouchListener((view1, motionEvent) -> swipe.isRefreshing());

        // First load. Later loads come only from pull-to-refresh through refreshContent.
        checkNetwork();
        return view;
    }

    private void updateUI() {
        // checkNetwork calls this from its worker thread. The load touches views, so it is posted
        // to the UI thread, and it is skipped once the fragment is detached.
        if (getActivity() != null)
            getActivity().runOnUiThread(() -> prepareComplaintList(shaname));
    }

    private void checkNetwork() {
        // Connectivity is tested off the main thread. Both outcomes return to the UI thread
        // through updateUI or updateErrNetwork.
        new Thread(() -> {

            FragmentActivity activity = getActivity();
            // If the fragment was detached before the thread ran, it stops here, with no load and
            // no toast.
            if (activity == null) return;
            boolean isConnected = Utility.isConnected(activity);
            int api_code = Utility.getCode(activity);

            // Both conditions must hold. For example, a connected device whose Utility.getCode
            // returns 503 still takes the error path.
            if (isConnected && api_code == 200) {
                updateUI();
            } else {
                updateErrNetwork();
            }

        }).start();
    }

    private void refreshContent() {
        checkNetwork();
    }

    private void prepareComplaintList(final String shaname) {
        // The spinner is raised before the clear, so the touch blocker is active while the list is
        // empty. Clearing and notifying first removes the old rows, so a failed load leaves an
        // empty list rather than stale rows.
        swipe.setRefreshing(true);
        complaintModelList.clear();
        adapter.notifyDataSetChanged();

        StringRequest strreq = new StringRequest(Request.Method.POST, new URLS().complaintList, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("Complaint List Response", response);
                // A reply that comes after the screen was left has no screen to show it on.
                if (getActivity() == null) return;
                try {
                    JSONObject obj = new JSONObject(response);

                    // On "success", "message" is the JSON array of complaints; otherwise it is the
                    // text shown in the toast.
                    if (obj.getString("status").equals("success")) {
                        swipe.setRefreshing(false);

                        JSONArray jsonArray = (JSONArray) obj.get("message");

                        for (int i = 0; i < jsonArray.length(); i++) {
                            // Every key below is required. A missing one throws JSONException and
                            // keeps only the rows parsed so far.
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            String id = jsonObject.getString("id");
                            String complaintdate = jsonObject.getString("complaintdate");
                            String title = jsonObject.getString("title");
                            String source = jsonObject.getString("source");
                            String status = jsonObject.getString("status");
                            String type = jsonObject.getString("type");
                            String repl_date = jsonObject.getString("repl_date");
                            String remarks = jsonObject.getString("remarks");

                            ComplaintModel complaintModel = new ComplaintModel(id, complaintdate, title, source, status, type, repl_date, remarks);

                            complaintModelList.add(complaintModel);
                            // The adapter is notified after each row, so rows show as they are
                            // parsed. With 3 entries it is told 3 times.
                            adapter.notifyDataSetChanged();
                        }
                    } else {

                        swipe.setRefreshing(false);
                        String message1 = obj.getString("message");
                        // The server's own text is shown. The list stays empty from the clear made
                        // before the request.
                        Toast.makeText(requireActivity(), message1, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("Error", error.getMessage());
                // Network and HTTP errors end the spinner without a toast and leave the list
                // empty.
                swipe.setRefreshing(false);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_name", shaname);
                params.put("token", AppController.APP_VALUE);
                params.put("version_code", Utility.getVersionCode(requireActivity()));
                params.put("app_token", getResources().getString(R.string.def_token));
                // user_mob comes from S_USERNAME_NEW, a separate preference from the S_USERNAME
                // sent as user_name.
                params.put("user_mob", prefManager.S_USERNAME_NEW());

                return params;
            }

        };
        // The tag lets AppController.cancelPendingRequests("req_complaints") drop an outstanding
        // load.
        AppController.getInstance().addToRequestQueue(strreq, "req_complaints");

    }

    /**
     * The toast appears only when a refresh spinner was showing, so a failed first load stays
     * silent.
     */
    private void updateErrNetwork() {

        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> {
                if (swipe.isRefreshing()) {
                    swipe.setRefreshing(false);
                    Toast.makeText(requireActivity(), "Check your Internet connection", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
