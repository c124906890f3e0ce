/*
 * Lists the signed-in user's own fund requests in a RecyclerView with pull-to-refresh. A swipe
 * calls refreshContent, which checks connectivity and an API status code on a background thread.
 * On success it switches to the UI thread, posts the user name to the my_fund_request endpoint,
 * rebuilds viewFundModelList from the reply's message array and notifies the adapter. On failure
 * the refresh spinner is stopped and a toast shown. onCreateView itself sends no request.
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
import com.b2b.impm.Adapters.ViewFundadapter;
import com.b2b.impm.AppController;
import com.b2b.impm.Constants.URLS;
import com.b2b.impm.Model.ViewFundModel;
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

public class FragmentVIewOwnFundReq extends Fragment {

    /**
     * Passed to the adapter in onCreateView and afterwards cleared and refilled in place, never
     * reassigned.
     */
    private List<ViewFundModel> viewFundModelList;
    private ViewFundadapter adapter;
    /**
     * Read once from PrefManager in onCreateView and sent as user_name on every refresh.
     */
    String shaname2;

    RecyclerView fundreqRecyclerView;
    SwipeRefreshLayout swipe;
    PrefManager prefManager;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.viewfund, container, false);

        prefManager = new PrefManager(requireActivity());

        fundreqRecyclerView = view.findViewById(R.id.usersListRecycler);
        swipe = view.findViewById(R.id.swipeRefresh);
        shaname2 = new PrefManager(requireActivity()).S_USERNAME();
        viewFundModelList = new ArrayList<>();
        adapter = new ViewFundadapter(FragmentVIewOwnFundReq.this, viewFundModelList,"hide");

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(requireActivity());
        fundreqRecyclerView.setLayoutManager(mLayoutManager);
        fundreqRecyclerView.setAdapter(adapter);

        swipe.setOnRefreshListener(this::refreshContent);
        // Returning true consumes touches while a refresh runs, so the list cannot be scrolled or
        // tapped until the spinner stops.
        fundreqRecyclerView.setOnTouchListener((view1, motionEvent) -> swipe.isRefreshing());


        return view;
    }

    /**
     * Called from the background thread in checkNetwork. It hops to the UI thread because
     * prepare_receive_fund_list changes the swipe view and the adapter.
     */
    private void updateUI() {
        if(getActivity() != null)
            getActivity().runOnUiThread(() -> prepare_receive_fund_list(shaname2));
    }

    private void checkNetwork() {
        new Thread(() -> {

            // The activity is captured once; if the fragment is already detached, the check is
            // skipped and neither path runs.
            FragmentActivity activity = getActivity();
            if (activity == null) return;
            boolean isConnected = Utility.isConnected(activity);
            int api_code = Utility.getCode(activity);

            // Both conditions must hold, a connection and a code of 200 from Utility.getCode;
            // anything else goes to the error path.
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

    private void prepare_receive_fund_list(final String shaname) {
        // Old rows are cleared and the adapter notified before the request, so stale entries
        // disappear even if the request then fails.
        swipe.setRefreshing(true);
        viewFundModelList.clear();
        adapter.notifyDataSetChanged();

        StringRequest strreq = new StringRequest(Request.Method.POST, new URLS().my_fund_request, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("User List Response", response);
                // A reply that comes after the screen was left has no screen to show it on.
                if (getActivity() == null) return;
                try {
                    JSONObject obj = new JSONObject(response);

                    // On success the message field must hold a JSON array of request objects.
                    // Otherwise it holds a text message, which is shown as a toast.
                    if (obj.getString("status").equals("success")) {
                        swipe.setRefreshing(false);

                        JSONArray jsonArray = (JSONArray) obj.get("message");

                        // Every listed key must be present in each element. A missing one throws
                        // JSONException, which stops the loop and leaves the rows added so far on
                        // screen; the spinner was already stopped above.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            String paymentmode = jsonObject.getString("paymentmode");
                            String requested_type = jsonObject.getString("requested_type");
                            String amount = jsonObject.getString("amount");
                            String refference_id = jsonObject.getString("refference_id");
                            String date = jsonObject.getString("date");
                            String bank = jsonObject.getString("bank");
                            String branch = jsonObject.getString("branch");
                            String ourbankaccount = jsonObject.getString("ourbankaccount");
                            String remarks = jsonObject.getString("remarks");
                            String created_id = jsonObject.getString("created_id");
                            String transferred_amount = jsonObject.getString("transferred_amount");
                            String created_type = jsonObject.getString("created_type");
                            String status = jsonObject.getString("status");
                            String agency_name = jsonObject.getString("agency_name");
                            String fund_transferred_by_name = jsonObject.getString("fund_transferred_by_name");
                            String bef_bal = jsonObject.getString("bef_bal");
                            String aft_bal = jsonObject.getString("aft_bal");
                            String mobile = jsonObject.getString("mobile");
                            String by_id = jsonObject.getString("by_id");
                            int id = jsonObject.getInt("id");


                            ViewFundModel viewFundModel = new ViewFundModel(created_id, requested_type, by_id, bank, branch, refference_id, paymentmode, date, amount,
                                    remarks, transferred_amount, status, agency_name,
                                    fund_transferred_by_name,ourbankaccount,created_type, bef_bal, aft_bal,
                                    mobile, id);

                            viewFundModelList.add(viewFundModel);
                            // The adapter is notified after every row, so a reply with 20 entries
                            // refreshes it 20 times.
                            adapter.notifyDataSetChanged();
                        }
                    }else{

                        swipe.setRefreshing(false);
                        String message1 = obj.getString("message");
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
                // Volley errors only stop the spinner; no message is shown.
                swipe.setRefreshing(false);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_name", shaname);
                params.put("token", AppController.APP_VALUE);
                params.put("version_code", Utility.getVersionCode(requireActivity()));
                params.put("app_token",getResources().getString(R.string.def_token));
                params.put("user_mob", prefManager.S_USERNAME_NEW());

                return params;
            }

        };
        AppController.getInstance().addToRequestQueue(strreq, "req_userlist");

    }
    /**
     * Runs the UI work on the main thread. The toast appears only if a refresh was in progress, so
     * a failed check while idle stays silent.
     */
    private void updateErrNetwork() {

        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> {
                if(swipe.isRefreshing()) {
                    swipe.setRefreshing(false);
                    Toast.makeText(requireActivity(), "Check your Internet connection", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
