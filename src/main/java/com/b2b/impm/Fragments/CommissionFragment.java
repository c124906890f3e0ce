/*
 * Shows the server's commission rates per operator in a RecyclerView and filters them from a
 * toolbar search box. On creation a worker thread checks connectivity, then hops to the UI thread
 * to post the commissions request. A successful reply is parsed into a CommissionModel list that
 * the adapter holds by reference, and the raw reply is cached in commissionResponse. Each search
 * keystroke re-parses that cached reply and refills the same list, keeping entries whose name or
 * op_type contains the query.
 */
package com.b2b.impm.Fragments;

import android.app.SearchManager;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.b2b.impm.Adapters.CommissionAdapter;
import com.b2b.impm.AppController;
import com.b2b.impm.Constants.URLS;
import com.b2b.impm.Model.CommissionModel;
import com.b2b.impm.Model.NotificationModel;
import com.b2b.impm.PrefManager;
import com.b2b.impm.R;
import com.b2b.impm.Utility.Utility;
import com.b2b.impm.helper.NotificationsSQL;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 */
public class CommissionFragment extends Fragment implements SearchView.OnQueryTextListener {

    private CommissionAdapter adapter;
    /**
     * The adapter is given this same list instance, so the code mutates it in place and then
     * notifies the adapter instead of replacing it.
     */
    private List<CommissionModel> commissionModelList;
    RecyclerView commissionRecycler;
    SearchView searchViews;
    NotificationsSQL notificationsSQL;
    PrefManager prefManager;
    String shaname;
    MenuItem menuItem;
    /**
     * Holds the raw reply only after a "success" status; while it is null, search input does
     * nothing.
     */
    String commissionResponse;
    private TextView notifications, balanceToolbar;
    /**
     * Tag under which the commissions request is added to the shared request queue.
     */
    String tag_commission="req_commission";

    public CommissionFragment() {
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view=inflater.inflate(R.layout.fragment_commission, container, false);
        if (requireActivity() == null) {
            return null;
        }
        commissionRecycler=(RecyclerView)view.findViewById(R.id.commissionRecyclerView);
        prefManager = new PrefManager(requireActivity());
        shaname=prefManager.S_USERNAME();
        notifications = (TextView)view.findViewById(R.id.notifyID);
        // Created before the adapter so both refer to the one list that later clears and adds act
        // on.
        commissionModelList=new ArrayList<>();
        adapter=new CommissionAdapter(this,commissionModelList);
        LinearLayoutManager layoutManager=new LinearLayoutManager(requireActivity());
        notificationsSQL=new NotificationsSQL(requireActivity());
       // Recycler View
        commissionRecycler.setLayoutManager(layoutManager);
        commissionRecycler.setAdapter(adapter);
        // Called after the adapter is attached, because getCommissions clears the list and
        // notifies the adapter straight away.
        checkNetwork();
        // Needed so onCreateOptionsMenu is called and the search item is added to the toolbar.
        setHasOptionsMenu(true);
        return view;
    }

    //Check InternetConnection
    private void checkNetwork() {
        // Utility.isConnected and Utility.getCode run on this worker thread; both a connection and
        // a code of exactly 200 are required, otherwise a toast is shown.
        Thread thread=new Thread(new Runnable() {
            public void run() {
                // The fragment may be detached by the time the thread runs, so a null activity
                // ends the check silently.
                final FragmentActivity activity = getActivity();
                if (activity == null) {
                    return;
                }
                boolean connection=Utility.isConnected(activity);
                int code=Utility.getCode(activity);
                if (connection && code==200){
                    updateUI();
                }else {
                    updateErrNetwork();
                }
            }
        });
        thread.start();
    }

    /**
     * Re-fetches the activity because this runs on the worker thread; the Toast itself is posted
     * to the UI thread.
     */
    private void updateErrNetwork() {
        final FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(activity, "Check your Internet connection", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Posts the request from the UI thread, because getCommissions notifies the adapter, which
     * must happen on the main thread.
     */
    private void updateUI() {
        final FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            public void run() {
                getCommissions(shaname);
            }
        });
    }

    private void updateNotifications(){
        Log.d("Update", "Notifications");
        List<NotificationModel> notificationModels=notificationsSQL.getAllNotificationDetails();
        for (NotificationModel notificationModel:notificationModels){
            String notification=notificationModel.getNotificationMsg();
            if (notification!=null){
                notifications.setText(notification);
            }
        }
    }

    private void updateBalance(final String shaname) {
        Log.d("Get", "balance");
        StringRequest stringRequest=new StringRequest(Request.Method.POST, new URLS().userWalletBalLink, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("Response", response);
                try {
                    JSONObject jsonObject= new JSONObject(response);
                    String status=jsonObject.getString("status");
                    Log.d("Status :", status);
                    if (status.equals("success")){
                        String balance=jsonObject.getString("message");
                        Log.d("Balance :", balance);
                        prefManager.setBalance(balance);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        },new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("volleyErr",error.getMessage());
            }
        }){
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<>();
                map.put("user_name", shaname);
                map.put("token", AppController.APP_VALUE);
                map.put("version_code", Utility.getVersionCode(requireActivity()));
                map.put("app_token", getResources().getString(R.string.def_token));
                map.put("user_mob", prefManager.S_USERNAME_NEW());
                return map;
            }
        };

        AppController.getInstance().addToRequestQueue(stringRequest, "req_balance");
    }
    private void getCommissions(final String shaname) {
        // Clears the old rows before the request so stale data is not shown while loading or after
        // a failure.
        commissionModelList.clear();
        adapter.notifyDataSetChanged();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, new URLS().commissionsLink, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // Reset first so a failed or malformed reply leaves search disabled instead of
                    // filtering an older reply.
                    commissionResponse = null;
                    Log.d("commission Response", response);
                    JSONObject rt_full = new JSONObject(response);
                    boolean status = rt_full.getString("status").equals("success");
                    if (status) {
                        commissionResponse = response;
                        JSONArray message = (JSONArray) rt_full.get("message");
                        for (int i = 0; i < message.length(); i++) {
                            JSONObject jsonObject = message.getJSONObject(i);
                            // Each entry needs "name", "rtl_com" and "op_type"; a missing key
                            // throws JSONException, leaving the entries parsed before it in the
                            // list.
                            String name = jsonObject.getString("name");
                            String rtlCom = jsonObject.getString("rtl_com");
                            String opType = jsonObject.getString("op_type");
                            CommissionModel commission = new CommissionModel(name, rtlCom,opType);
                            commissionModelList.add(commission);
                            // Notifies after every added row rather than once after the loop.
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        // optString yields an empty string when "message" is absent, so the toast
                        // shows empty text instead of throwing.
                        String message = rt_full.optString("message");
                        commissionModelList.clear();
                        adapter.notifyDataSetChanged();
                        Toast.makeText(requireActivity(), message, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    adapter.notifyDataSetChanged();
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), "Unable to load commissions", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors are only logged; the list stays empty and no message is shown.
                VolleyLog.d("Volley Response", error);

            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("user_name", shaname);
                params.put("token", AppController.APP_VALUE);
                params.put("version_code", Utility.getVersionCode(requireActivity()));
                params.put("app_token", getResources().getString(R.string.def_token));
                params.put("user_mob", prefManager.S_USERNAME_NEW());
                // Logs only the parameter names, not their values.
                Log.d("TAG", "getParams: commission "+params.keySet());
                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(stringRequest, tag_commission);
    }

    // Search view
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.search_menu, menu);
        menuItem = menu.findItem(R.id.action_search);
        SearchManager searchManager = (SearchManager) requireActivity().getSystemService(Context.SEARCH_SERVICE);
        // The search view is the action view declared on the action_search item of search_menu.
        searchViews = (SearchView) MenuItemCompat.getActionView(menuItem);

        searchViews.setSearchableInfo(searchManager.getSearchableInfo(requireActivity().getComponentName()));
        // This fragment receives the text callbacks below.
        searchViews.setOnQueryTextListener(this);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false lets the SearchView run its default action on submit; filtering already
        // happens as the text changes.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        processTextChange(newText);
        // Returning true marks the change as handled after the list has been refilled.
        return true;
    }

    /**
     * Filters by re-parsing the cached reply rather than the current rows, so shortening the query
     * brings entries back. For example, query "MOB" becomes "mob" and keeps an entry whose op_type
     * is "Mobile", and an empty query restores every entry.
     */
    private void processTextChange(String query) {
        if (commissionResponse != null) {
            commissionModelList.clear();
            try {
                JSONObject rt_full = new JSONObject(commissionResponse);
                String ststus = rt_full.getString("status");
                // The cached reply was stored only on success, so this branch is normally taken;
                // the check repeats the status test from getCommissions.
                if (ststus.equals("success")) {
                    JSONArray message = (JSONArray) rt_full.get("message");
                    for (int i = 0; i < message.length(); i++) {
                        JSONObject jsonObject = message.getJSONObject(i);
                        String name = jsonObject.getString("name");
                        String rtlCom = jsonObject.getString("rtl_com");
                        String opType = jsonObject.getString("op_type");
                        if (query == null || query.isEmpty()) {
                            CommissionModel commission = new CommissionModel(name, rtlCom,opType);
                            commissionModelList.add(commission);
                        } else {
                            query=query.toLowerCase();
                            if (name.toLowerCase().contains(query) || opType.toLowerCase().contains(query)){
                                CommissionModel commissionModel=new CommissionModel(name,rtlCom, opType);
                                commissionModelList.add(commissionModel);
                            }
                        }
                        // Notifies once per parsed entry, whether or not that entry matched the
                        // query.
                        adapter.notifyDataSetChanged();
                    }
                }
            } catch (JSONException e) {
                // A parse failure partway through leaves only the entries added before it visible.
                e.printStackTrace();
            }

        }

    }

    private List<CommissionModel> filter(List<CommissionModel> models, String query) {
        query = query.toLowerCase();
        final List<CommissionModel> filteredModelList = new ArrayList<>();
        for (CommissionModel model : models) {
            final String name = model.getName().toLowerCase();
            final String opType = model.getOPType().toLowerCase();
            if (name.contains(query) || opType.contains(query)) {
                filteredModelList.add(model);
            }
        }
        return filteredModelList;
    }
}
