/*
 * Hosts the commission screen by adding a CommissionFragment to the container when the tag lookup
 * finds none. It then applies the saved colour theme to the toolbar, ticker and status bar, and
 * logs the stored messaging registration id. Meanwhile a background connectivity check either
 * toasts an error or, on the UI thread, fetches and stores the wallet balance and shows the last
 * stored notification in the ticker. A local broadcast receiver, registered in onResume and
 * removed in onPause, subscribes to a topic when registration completes and shows pushed messages
 * in a non-cancelable dialog.
 */
package com.b2b.impm.Activities;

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
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.b2b.impm.AppController;
import com.b2b.impm.Constants.URLS;
import com.b2b.impm.Firebase.util.NotificationUtils;
import com.b2b.impm.Fragments.CommissionFragment;
import com.b2b.impm.Model.NotificationModel;
import com.b2b.impm.Model.UserDetails;
import com.b2b.impm.PrefManager;
import com.b2b.impm.R;
import com.b2b.impm.Utility.Utility;
import com.b2b.impm.helper.NotificationsSQL;
import com.b2b.impm.helper.SQLiteHandler;
import com.b2b.impm.prefs.ThemePref;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CommissionActivity extends AppCompatActivity {

    Fragment fragment;
    TextView notifications, navigationName, userTypeNav, balanceToolbar;
    NotificationsSQL notificationsSQL;
    SQLiteHandler sqLiteHandler;
    UserDetails userDetails;
    private Toolbar toolbar;
    PrefManager prefManager;
    private ThemePref themePref;
    private BroadcastReceiver mRegistrationBroadcastReceiver;
    private static final String TAG = "CommissionActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_commision);
        sqLiteHandler = new SQLiteHandler(getApplicationContext());
        themePref = new ThemePref(getApplicationContext());
        notifications = findViewById(R.id.notifyID);
        toolbar = findViewById(R.id.toolbar);
        // Installs the toolbar as the action bar; checkTheme later recolours this same view.
        setSupportActionBar(toolbar);
        // A TextView runs marquee scrolling only while it is selected.
        notifications.setSelected(true);
        notificationsSQL = new NotificationsSQL(getApplicationContext());
        prefManager = new PrefManager(getApplicationContext());
        // Returns at once; the worker thread reports back through runOnUiThread.
        checkNetwork();

        final FragmentManager fragmentManager = getSupportFragmentManager();
        // A new fragment is created and added only when this lookup returns null.
        fragment = fragmentManager.findFragmentByTag("commissionTag");
       if (fragment == null) {
            //create a new fragment
            fragment = new CommissionFragment();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(R.id.containerView, fragment);
            // commit schedules the add asynchronously, so the fragment's views appear after
            // onCreate returns.
            transaction.commit();
        }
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

                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(CommissionActivity.this);
                    // A push without a title extra gets the fixed "Notification" title.
                    if(title == null)
                        alertDialogBuilder.setTitle("Notification");
                    else alertDialogBuilder.setTitle(title);

                    alertDialogBuilder.setMessage(message);
                    alertDialogBuilder.setCancelable(false);
                    // The empty listener is enough, because an AlertDialog button dismisses the
                    // dialog after its listener returns. With setCancelable(false), this button is
                    // the only way out.
                    alertDialogBuilder.setPositiveButton("Okay",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,int id) {
                                }
                            });

                    alertDialogBuilder.show();
                }
            }
        };

        checkTheme();
        displayFirebaseRegId();
    }

    /**
     * Recolours only when the stored flag is exactly "true". The name is matched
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
                // Entry 0 colours the toolbar and ticker, and entry 2 the status bar. Both must
                // parse with Color.parseColor or it throws IllegalArgumentException.
                String colorActive = theme.getString(0);
                toolbar.setBackgroundColor(Color.parseColor(colorActive));
                notifications.setBackgroundColor(Color.parseColor(colorActive));
                ColorStateList colorState = ColorStateList.valueOf(Color.parseColor(colorActive));
                int statusBarColor = Color.parseColor(theme.getString(2));
                Window window = this.getWindow();
                // setStatusBarColor takes effect only while the window draws the system bar
                // backgrounds.
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                // set statusbar color here
                window.setStatusBarColor(statusBarColor);
                // Recycled after the last read; the code below uses only the colorActive string
                // copied earlier.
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
        // One receiver is registered under two filters, and the single unregisterReceiver call in
        // onPause removes both.
        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                new IntentFilter("registrationComplete"));

        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                new IntentFilter("pushNotification"));
        // Clears posted notifications whenever the screen returns to the foreground.
        NotificationUtils.clearNotifications(getApplicationContext());
    }

    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
        super.onPause();
    }

    /**
     * Runs the checks off the main thread. Being disconnected or getting any code other than 200
     * shows the error toast. For example, connected with code 404 still gives the toast.
     */
    private void checkNetwork() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean result = Utility.isConnected(getApplicationContext());
                int code = Utility.getCode(getApplicationContext());
                if (!result || code != 200) {
                    updateErrNetwork();
                } else {
                    updateUI();
                }
            }
        }).start();
    }

    private void updateErrNetwork(){
        runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(getApplicationContext(),"Check your Internet connection",Toast.LENGTH_SHORT).show();
            }
        });
    }
    /**
     * The user name is read from PrefManager at the moment the UI-thread task runs.
     */
    private void updateUI(){
        runOnUiThread(new Runnable() {
            public void run() {
                updateBalance(prefManager.S_USERNAME());
                updateNotifications();
            }
        });
    }

    private void updateNotifications() {
        Log.d("Update","Notifications");
        List<NotificationModel> notificationModels = notificationsSQL.getAllNotificationDetails();
        // Each non-null message overwrites the ticker, so the last non-null one in the returned
        // order is shown. An empty list leaves the text unchanged.
        for (NotificationModel notificationModel: notificationModels) {
            String notifications = notificationModel.getNotificationMsg();
            if(notifications != null)
                this.notifications.setText(notifications);
        }
    }

    /**
     * POSTs the user name and app tokens to the wallet-balance URL and stores the message as the
     * balance only on "success". A missing status or message throws JSONException, which is only
     * printed, and network errors are only logged.
     */
    private void updateBalance(final String userName){
        Log.d("Get","balance");
        StringRequest balanceReq = new StringRequest(Request.Method.POST, new URLS().userWalletBalLink, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("req_balance Response",response);
                try {
                    JSONObject responseObj = new JSONObject(response);
                    String status = responseObj.getString("status");
                    Log.d("Status :",status);
                    if(status.equals("success")){
                        String balance = responseObj.getString("message");
                        Log.d("Balance :",balance);
                        prefManager.setBalance(balance);
                    }
                }  catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("volleyErr",error.getMessage());
            }
        }) {
            // Volley calls this when it builds the body, so the PrefManager values are read at
            // send time.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_name",userName);
                params.put("token",AppController.APP_VALUE);
                params.put("version_code", Utility.getVersionCode(CommissionActivity.this));
                params.put("app_token",getResources().getString(R.string.def_token));
                params.put("user_mob",prefManager.S_USERNAME_NEW());
                return params;
            }
        };
        // Queued under the tag "req_balance"; the listeners run later on the main thread.
        AppController.getInstance().addToRequestQueue(balanceReq, "req_balance");
    }

}
