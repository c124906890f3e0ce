/*
 * Shows bank account entries fetched from the server as an expandable list: each entry's name is a
 * group header and its account-details text is that group's only child. onCreate finds the views
 * and starts a background connectivity check. When the check passes, it moves to the UI thread to
 * request the wallet balance and to fill the ticker from stored notifications. It also applies the
 * saved colour theme and posts the bank-details request, whose listener fills ParentList and
 * ParentListItems before it builds the adapter. A local broadcast receiver, registered in onResume
 * and removed in onPause, subscribes to a topic when registration completes and shows pushed
 * messages in a dialog.
 */
package com.b2b.impm.Activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.b2b.impm.Adapters.aboutusAdapter;
import com.b2b.impm.AppController;
import com.b2b.impm.Constants.URLS;
import com.b2b.impm.Firebase.util.NotificationUtils;
import com.b2b.impm.Model.NotificationModel;
import com.b2b.impm.PrefManager;
import com.b2b.impm.R;
import com.b2b.impm.Utility.Utility;
import com.b2b.impm.helper.NotificationsSQL;
import com.b2b.impm.prefs.ThemePref;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BankActivity extends Activity {
    String shaname;
    /**
     * Maps each group header to its child list. LinkedHashMap keeps insertion order, matching
     * ParentList. If two entries share a name, the map keeps only the later details while
     * ParentList holds that name twice.
     */
    Map<String, List<String>> ParentListItems;
    /**
     * Group headers in server order. The success branch of getBankDetails appends to this list and
     * nothing here clears it.
     */
    List<String> ParentList = new ArrayList<>();
    /**
     * Reassigned for every parsed entry, so each map value is its own list rather than one shared
     * instance.
     */
    List<String> ChildList;
    /**
     * -1 means no group has been expanded yet. The expand listener uses it to keep at most one
     * group open.
     */
    int lastExpandedPosition = -1;
    NotificationsSQL notificationsSQL;
    String notifications, balance;
    ExpandableListAdapter expListAdapter;
    TextView notificationsText, balanceText;
    String[] ByDefalutMessage = {"Loading"};
    ExpandableListView expandablelistView;
    /**
     * Built in onCreate but only attached between onResume and onPause, so broadcasts arrive only
     * while the screen is in the foreground.
     */
    private BroadcastReceiver mRegistrationBroadcastReceiver;
    private Toolbar toolbar;
    ProgressDialog progressDialog;
    private ThemePref themePref;
    PrefManager prefManager;
    private static final String TAG = "HomeActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bank);

        // Must exist before getBankDetails calls showDialog at the end of onCreate.
        progressDialog = new ProgressDialog(BankActivity.this);
        toolbar = findViewById(R.id.toolbar);
        prefManager = new PrefManager(getApplicationContext());
        themePref = new ThemePref(getApplicationContext());
        // Read once here and later sent as user_name by updateBalance.
        shaname = prefManager.S_USERNAME();
        notificationsSQL = new NotificationsSQL(getApplicationContext());
        notifications = "Loading";
        balance = "Loading";
        notificationsText = findViewById(R.id.notifyID);
        expandablelistView = findViewById(R.id.expandableListView1);
        expandablelistView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                // Collapses the previously open group so only one stays expanded. For example,
                // with group 0 open, expanding group 2 collapses 0 and records 2. Re-expanding the
                // recorded group skips the collapse.
                if (lastExpandedPosition != -1
                        && groupPosition != lastExpandedPosition) {
                    expandablelistView.collapseGroup(lastExpandedPosition);
                }
                lastExpandedPosition = groupPosition;
            }
        });
        // A TextView runs marquee scrolling only while it is selected.
        notificationsText.setSelected(true);

        // Must exist before getBankDetails, because its response writes into this map.
        ParentListItems = new LinkedHashMap<String, List<String>>();
        // Returns at once; the connectivity result is handled later on a worker thread.
        checkNetwork();
        mRegistrationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // checking for type intent filter
                if (intent.getAction().equals("registrationComplete")) {
                    // now subscribe to `global` topic to receive app wide notifications
                    FirebaseMessaging.getInstance().subscribeToTopic("global");

                    // Only logs the stored registration id.
                    displayFirebaseRegId();

                } else if (intent.getAction().equals("pushNotification")) {
                    // new push notification is received

                    String message = intent.getStringExtra("message");
                    String title = intent.getStringExtra("title");

                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(BankActivity.this);
                    // A push without a title extra gets the fixed "Notification" title.
                    if (title == null)
                        alertDialogBuilder.setTitle("Notification");
                    else alertDialogBuilder.setTitle(title);

                    alertDialogBuilder.setMessage(message);
                    // The dialog can't be dismissed by back or an outside tap, so the Okay button
                    // is the only way out.
                    alertDialogBuilder.setCancelable(false);
                    // The empty listener is enough, because an AlertDialog button dismisses the
                    // dialog after its listener returns.
                    alertDialogBuilder.setPositiveButton("Okay",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                }
                            });

                    alertDialogBuilder.show();
                }
            }
        };

        checkTheme();
        displayFirebaseRegId();
        getBankDetails();
    }

    /**
     * Wraps the current ParentList and ParentListItems in a new adapter. It must run after the
     * lists are filled, and each call replaces the adapter and the child-click listener.
     */
    private void generateAdapter() {
        expListAdapter = new aboutusAdapter(this, ParentList, ParentListItems);
        expandablelistView.setAdapter(expListAdapter);
        expandablelistView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            public boolean onChildClick(ExpandableListView parent, View v,
                                        int groupPosition, int childPosition, long id) {
                // getChild returns the account-details string for the tapped row, which the toast
                // shows. Returning true marks the click as handled.
                final String selected = (String) expListAdapter.getChild(
                        groupPosition, childPosition);
                Toast.makeText(getBaseContext(), selected, Toast.LENGTH_LONG)
                        .show();
                return true;
            }
        });
    }

    /**
     * Shows a non-cancelable progress dialog, then POSTs to the bank-details URL. Every response
     * and error path hides the dialog again. The list appears only after a "success" reply parses
     * completely.
     */
    private void getBankDetails() {
        progressDialog.setMessage("Loading...");
        progressDialog.setCancelable(false);
        showDialog();

        StringRequest strReq = new StringRequest(Request.Method.POST, new URLS().BANK_DETAILS, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "getBankDetails onResponse: " + response);
                hideDialog();

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // optString yields an empty string for a missing status, so the switch never
                    // sees null. Any status other than "success" or "failed" does nothing.
                    String status = jsonObject.optString("status");
                    switch (status) {
                        case "success":
                            // If any entry lacks name or bankaccountdetails, the JSONException
                            // skips generateAdapter. Entries parsed before it stay in the lists,
                            // but nothing is shown.
                            JSONArray responseArray = (JSONArray) jsonObject.get("message");
                            for (int i = 0; i < responseArray.length(); i++) {
                                JSONObject object = responseArray.getJSONObject(i);
                                String headerName = object.getString("name");
                                String childText = object.getString("bankaccountdetails");
                                // For example, [{"name":"A","bankaccountdetails":"X"}] gives
                                // ParentList ["A"] and ParentListItems {"A": ["X"]}.
                                ParentList.add(headerName);
                                ChildList = new ArrayList<>();
                                ChildList.add(childText);
                                ParentListItems.put(headerName, ChildList);
                            }
                            generateAdapter();
                            break;
                        case "failed":
                            // Shows the server's failure message in a Snackbar anchored to the
                            // ticker view. It stays until the user taps Okay.
                            final Snackbar snackbar = Snackbar.make(notificationsText, jsonObject.getString("message"), Snackbar.LENGTH_INDEFINITE);
                            snackbar.setAction("Okay", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    hideDialog();
                                }
                            }).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network or server error, only the progress dialog is hidden; no message is
                // shown and the list stays empty.
                hideDialog();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("token", AppController.APP_VALUE);
                params.put("version_code", Utility.getVersionCode(BankActivity.this));
                params.put("app_token", getResources().getString(R.string.def_token));
                params.put("user_mob", prefManager.S_USERNAME_NEW());
                return params;
            }

        };
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, "request_bank");
    }

    /**
     * The isShowing guard avoids calling show on a dialog that is already visible.
     */
    private void showDialog() {
        if (!progressDialog.isShowing())
            progressDialog.show();
    }

    private void hideDialog() {
        if (progressDialog.isShowing())
            progressDialog.dismiss();
    }

    /**
     * Acts only when the stored flag is exactly "true". The theme name is matched
     * case-insensitively against twelve names, and an unmatched name leaves theme null so nothing
     * changes. When the flag is "true", themName must be non-null for toLowerCase.
     */
    private void checkTheme() {
        String result = themePref.getIsThemeChanged();
        String themName = themePref.getThemeName();

        if ("true".equals(result)) {
            TypedArray theme = null;
            Resources res = getResources();
            switch (themName.toLowerCase()) {
                case "red": {
                    theme = res.obtainTypedArray(R.array.red);
                    break;
                }
                case "blue": {
                    theme = res.obtainTypedArray(R.array.blue);
                    break;
                }
                case "orange": {
                    theme = res.obtainTypedArray(R.array.orange);
                    break;
                }
                case "green": {
                    theme = res.obtainTypedArray(R.array.green);
                    break;
                }
                case "skyblue": {
                    theme = res.obtainTypedArray(R.array.skyblue);
                    break;
                }
                case "purple": {
                    theme = res.obtainTypedArray(R.array.purple);
                    break;
                }
                case "lime": {
                    theme = res.obtainTypedArray(R.array.lime);
                    break;
                }
                case "pink": {
                    theme = res.obtainTypedArray(R.array.pink);
                    break;
                }
                case "grey": {
                    theme = res.obtainTypedArray(R.array.grey);
                    break;
                }
                case "brown": {
                    theme = res.obtainTypedArray(R.array.brown);
                    break;
                }
                case "dark": {
                    theme = res.obtainTypedArray(R.array.dark);
                    break;
                }
                case "light": {
                    theme = res.obtainTypedArray(R.array.light);
                    break;
                }
            }
            if (theme != null) {
                // Entry 0 colours the toolbar and ticker, and entry 2 colours the status bar. Each
                // must be a string Color.parseColor accepts, or it throws
                // IllegalArgumentException.
                String colorActive = theme.getString(0);
                int statusBarColor = Color.parseColor(theme.getString(2));
                toolbar.setBackgroundColor(Color.parseColor(colorActive));
                notificationsText.setBackgroundColor(Color.parseColor(colorActive));
                ColorStateList colorState = ColorStateList.valueOf(Color.parseColor(colorActive));
                Window window = this.getWindow();
                // setStatusBarColor takes effect only while the window draws the system bar
                // backgrounds.
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(statusBarColor);
                // Recycled after the last read from the array. The code below uses only the
                // colorActive string copied out earlier.
                theme.recycle();
                ColorStateList navDrawer = new ColorStateList(new int[][]{
                        new int[]{-android.R.attr.state_checked},
                        new int[]{android.R.attr.state_checked}
                }, new int[]{
                        Color.parseColor("#cccccc"), //disabled
                        Color.parseColor(colorActive) // selected
                });
            }
        }
    }

    /**
     * Reads the registration id saved in the "ah_firebase" preferences, which is null if none is
     * stored, and only logs it.
     */
    private void displayFirebaseRegId() {
        String regId = getApplicationContext()
                .getSharedPreferences("ah_firebase", MODE_PRIVATE)
                .getString("regId", null);

        Log.e(TAG, "Firebase reg id: " + regId);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The same receiver is registered under two filters, and the single unregisterReceiver
        // call in onPause removes both.
        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                new IntentFilter("registrationComplete"));

        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                new IntentFilter("pushNotification"));
        // Clears posted notifications each time the screen comes to the foreground.
        NotificationUtils.clearNotifications(getApplicationContext());
    }

    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Dismisses a dialog still showing, for example while a request is pending, so its window
        // isn't leaked when the activity goes away.
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        super.onDestroy();
    }

    /**
     * Runs both checks on a plain background thread, and the callees switch back to the UI thread.
     * Either no connection or any code other than 200 leads to the error toast. For example,
     * connected but code 500 gives the toast.
     */
    private void checkNetwork() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean result = Utility.isConnected(getApplicationContext());
                int code = Utility.getCode(getApplicationContext());
                if (!result || code != 200) {
                    updateErrNetwork(code);
                } else {
                    updateUI(code);
                }
            }
        }).start();
    }

    private void updateErrNetwork(final int code) {
        runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(getApplicationContext(), "Check your Internet connection", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Posts to the UI thread because updateNotifications writes to a view.
     */
    private void updateUI(final int code) {
        runOnUiThread(new Runnable() {
            public void run() {
                updateBalance(shaname);
                updateNotifications();
            }
        });
    }

    /**
     * Replaces ChildList with a new list holding groupItem's strings in order.
     */
    private void loadChild(String[] groupItem) {
        ChildList = new ArrayList<String>();
        for (String model : groupItem)
            ChildList.add(model);
    }

    /**
     * Each non-null message overwrites the ticker text, so the last non-null one in the returned
     * order is what remains. An empty result leaves the text as it was.
     */
    private void updateNotifications() {
        Log.d("Update", "Notifications");
        List<NotificationModel> notificationModels = notificationsSQL.getAllNotificationDetails();
        for (NotificationModel notificationModel : notificationModels) {
            String notifications = notificationModel.getNotificationMsg();
            if (notifications != null) {
                notificationsText.setText(notifications);
            }
        }
    }

    /**
     * POSTs the user name and app tokens to the wallet-balance URL. On "success" it stores the
     * message as the balance in PrefManager and changes no view here. Errors are only logged.
     */
    private void updateBalance(final String userName) {
        Log.d("Get", "balance");
        StringRequest balanceReq = new StringRequest(Request.Method.POST, new URLS().userWalletBalLink, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("Response", response);
                try {
                    JSONObject responseObj = new JSONObject(response);
                    // getString throws if status is absent; the catch below then only prints the
                    // trace.
                    String status = responseObj.getString("status");
                    Log.d("Status :", status);
                    if (status.equals("success")) {
                        String balance = responseObj.getString("message");
                        Log.d("Balance :", balance);
                        prefManager.setBalance(balance);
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
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_name", userName);
                params.put("token", AppController.APP_VALUE);
                params.put("version_code", Utility.getVersionCode(BankActivity.this));
                params.put("app_token", getResources().getString(R.string.def_token));
                params.put("user_mob", prefManager.S_USERNAME_NEW());
                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(balanceReq, "req_balance");
    }
}
