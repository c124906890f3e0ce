/*
 * Shows the user's latest recharge transactions in a pull-to-refresh list and, when the grid
 * setting is off, refreshes the wallet balance shown in the navigation header and the activity's
 * balance view. A swipe runs a connectivity check on a background thread, which then hops back to
 * the UI thread to either post two Volley POST requests or report a network error. Both requests
 * send the same five form parameters and write into views and preferences owned by the hosting
 * activity. The list and adapter share one ArrayList, so clearing or adding entries followed by
 * notifyDataSetChanged is what updates the screen. No data loads until the user swipes; a hint
 * image is animated until then.
 */
package com.b2b.impm.Fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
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
import com.b2b.impm.Adapters.LatestRechargeAdapter;
import com.b2b.impm.AppController;
import com.b2b.impm.Constants.URLS;
import com.b2b.impm.Model.LatestRechargeModel;
import com.b2b.impm.PrefManager;
import com.b2b.impm.R;
import com.b2b.impm.Utility.Utility;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LatestRechargeFragment extends Fragment {

    RecyclerView latestRechargeRecycler;
    private LatestRechargeAdapter adapter;
    /**
     * Backing list handed to the adapter by reference; the adapter renders whatever this list
     * holds after each notify call.
     */
    private List<LatestRechargeModel> latestRechargeModelList;

    TextView balanceText;
    /**
     * Only looked up when getGridShow is false, and updateBalance is only called under that same
     * condition, so it is assigned whenever it is written to.
     */
    TextView balanceTextView;
    NavigationView navigationView;
    SwipeRefreshLayout swipeRefreshLayout;
    FloatingActionButton floatingActionButton;
    String shausername;

    PrefManager prefManager;

    ImageView swipehand;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_latest_recharge, container, false);

        // Found in the activity's layout, not the inflated fragment view, so it must exist in
        // every activity hosting this fragment.
        balanceText = requireActivity().findViewById(R.id.rechargeBalanceTextView);

        Utility.hideKeyboard(requireActivity());

        prefManager = new PrefManager(requireActivity());
        latestRechargeRecycler = view.findViewById(R.id.latestRechargeRecyclerView);

        if (!prefManager.getGridShow()) {
            navigationView = requireActivity().findViewById(R.id.navigation);
            View headView = navigationView.getHeaderView(0);
            balanceTextView = headView.findViewById(R.id.rechargebalance);
            balanceTextView.setVisibility(View.VISIBLE);
        }
        swipeRefreshLayout = view.findViewById(R.id.swipeRefresh);

        floatingActionButton = requireActivity().findViewById(R.id.fab);
        // Stored once here and sent as user_name in both requests.
        shausername = prefManager.S_USERNAME();

        latestRechargeModelList = new ArrayList<>();
        adapter = new LatestRechargeAdapter(this, latestRechargeModelList);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(requireActivity());
        latestRechargeRecycler.setLayoutManager(layoutManager);
        latestRechargeRecycler.setAdapter(adapter);

        swipehand = view.findViewById(R.id.swipehandlr);
        // Shows the swipe hint image with a slide animation; it stays visible until the first load
        // starts and hides it.
        slidedown(swipehand);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshContents();
            }
        });

        latestRechargeRecycler.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // disable scrolling if refreshing
                return swipeRefreshLayout.isRefreshing();
            }
        });

        return view;
    }

    private void checkNetwork() {
        // Runs the connectivity check off the main thread, and the result methods post back with
        // runOnUiThread because views may only be changed on the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                FragmentActivity activity = getActivity();
                // If the fragment has already detached there is nothing to update, so the check is
                // skipped.
                if (activity == null) return;
                boolean isConn = Utility.isConnected(activity);
                int code = Utility.getCode(activity);

                // Loads only when connected and the returned code equals 200; any other code, even
                // while connected, takes the error path.
                if (isConn && code == 200) {
                    updateUI();
                } else {
                    updateErrNetwork();
                }
            }
        }).start();
    }

    private void updateErrNetwork() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The toast is shown only while the spinner is active, which is the case after
                    // a user swipe, so the message is tied to a refresh the user started.
                    if (swipeRefreshLayout.isRefreshing()) {
                        swipeRefreshLayout.setRefreshing(false);
                        Toast.makeText(requireActivity(), "Check your Internet connection", Toast.LENGTH_SHORT).show();
                    }

                }
            });
        }
    }

    private void updateUI() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // The list request runs on every successful check; the balance request runs
                    // only when the grid setting is off.
                    getLatestRecharge(shausername);

                    if (!prefManager.getGridShow()) {
                        updateBalance(shausername);
                    }

                }
            });
        }
    }

    public void slidedown(View forView) {
        showimg();
        forView.startAnimation(
                AnimationUtils.loadAnimation(requireActivity(), R.anim.slide_out_down));

    }

    public void showimg() {
        swipehand.setVisibility(View.VISIBLE);
    }

    /**
     * The fade is started and the view is set to GONE right away, so visibility does not wait for
     * the animation to end.
     */
    public void Hideimg(View hideView) {
        hideView.startAnimation(
                AnimationUtils.loadAnimation(requireActivity(), R.anim.fade_out));
        hideView.setVisibility(View.GONE);
    }

    private void refreshContents() {
        // Every refresh goes through the network check first, so no request is sent when that
        // check fails.
        checkNetwork();
    }

    private void updateBalance(final String shaUsername) {
        Log.d("Get", "balance LatestRechargeFragment");
        StringRequest stringRequest = new StringRequest(Request.Method.POST, new URLS().userWalletBalLink, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                Log.d("Response LatestRecharge", response);

                try {
                    JSONObject jsonObject = new JSONObject(response);

                    String status = jsonObject.getString("status");

                    Log.d("Status :", status);

                    // Any status other than "success" is ignored, leaving the stored balance and
                    // both labels as they were.
                    if (status.equals("success")) {
                        String balance = jsonObject.getString("message");

                        Log.d("Balance :", balance);
                        // The balance string from "message" is saved to preferences and then shown
                        // in both places, for example "150.00" becomes "Wallet Balance: ₹150.00"
                        // in the header and "₹150.00" in the activity view.
                        prefManager.setBalance(balance);

                        balanceTextView.setText("Wallet Balance: " + '\u20B9' + balance);
                        balanceText.setText('\u20B9' + balance);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Failures are only logged; the user sees no message and the old balance stays on
                // screen.
                VolleyLog.d("volleyErr", error.getMessage());
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                params.put("user_name", shaUsername);
                params.put("token", AppController.APP_VALUE);
                params.put("version_code", Utility.getVersionCode(requireActivity()));
                params.put("app_token", getResources().getString(R.string.def_token));
                params.put("user_mob", prefManager.S_USERNAME_NEW());

                return params;
            }
        };

        AppController.getInstance().addToRequestQueue(stringRequest, "req_balance");
    }

    private void getLatestRecharge(final String shausername) {

        // The list is emptied and the adapter notified before the request goes out, so old rows
        // disappear while the new ones load.
        swipeRefreshLayout.setRefreshing(true);
        latestRechargeModelList.clear();
        adapter.notifyDataSetChanged();
        // Starting a load hides the swipe hint for good, because nothing in this code shows it
        // again after creation.
        Hideimg(swipehand);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, new URLS().latestTransactionsLink, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                Log.d("Latest Response", response);
                // A reply that comes after the screen was left has no screen to show it on.
                if (getActivity() == null) return;

                try {
                    JSONObject jsonObject = new JSONObject(response);

                    String status = jsonObject.getString("status");

                    if (status.equals("success")) {

                        swipeRefreshLayout.setRefreshing(false);

                        // On success "message" must be a JSON array; in the error branch the same
                        // key holds a text shown as a toast.
                        JSONArray jsonArray = (JSONArray) jsonObject.get("message");

                        // Each element must have all seven keys; a missing key makes getString
                        // throw, which stops the loop and leaves the rows added so far in the
                        // list.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.getJSONObject(i);

                            String id = object.getString("id");
                            String type = object.getString("type");
                            String serviceProvider = object.getString("serviceprovider");
                            String mobileNumber = object.getString("mobilenumber");
                            String amount = object.getString("amount");
                            String rDate = object.getString("rdate");
                            String result = object.getString("result");

                            LatestRechargeModel latestRechargeModel = new LatestRechargeModel(id, type, serviceProvider, mobileNumber, amount, rDate, result);
                            latestRechargeModelList.add(latestRechargeModel);
                            // Notifying inside the loop redraws the list once per row; with three
                            // rows the adapter is told three times.
                            adapter.notifyDataSetChanged();
                        }
                    } else {

                        swipeRefreshLayout.setRefreshing(false);

                        String message = jsonObject.getString("message");
                        Toast.makeText(requireActivity(), message, Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    // A malformed reply still has to stop the spinner, or touches on the list
                    // would stay blocked by the touch listener.
                    swipeRefreshLayout.setRefreshing(false);
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network or server error only stops the spinner, so the list stays empty and no
                // message is shown.
                swipeRefreshLayout.setRefreshing(false);
            }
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
        // The tag names this request in the shared application queue, which both requests in this
        // class use.
        AppController.getInstance().addToRequestQueue(stringRequest, "req_latest_recharges");
    }
}
