/*
 * Runs a wallet top-up screen. onCreate places the fragment from tabs() in containerView under a
 * toolbar titled by title(); the UPI subclass overrides both hooks. onCreate then starts a
 * background connectivity check. When the check passes, updateUI switches to the main thread to
 * request the balance and fill the notification ticker; otherwise a toast asks for a connection. A
 * local broadcast receiver, live between onResume and onPause, subscribes to the global topic on
 * registration and shows pushed messages as dialogs. checkTheme recolours the toolbar, ticker and
 * status bar from the saved theme.
 */
package com.b2b.impm.Activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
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
import com.b2b.impm.Fragments.AddWalletTabFragment;
import com.b2b.impm.Model.NotificationModel;
import com.b2b.impm.PrefManager;
import com.b2b.impm.R;
import com.b2b.impm.Utility.Utility;
import com.b2b.impm.helper.NotificationsSQL;
import com.b2b.impm.prefs.ThemePref;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hosts the payment-gateway top-up tabs (AddWalletTabFragment), shows the wallet balance and the
 * latest stored notification, and applies the saved theme colours. The layout also carries the
 * transaction FAB and the balance view the tab pages look up on this activity.
 */
public class AddWalletActivity extends AppCompatActivity {
    FragmentManager fragmentManager;
    FragmentTransaction fragmentTransaction;
    PrefManager prefManager;
    /**
     * The scrolling notification ticker; checkTheme gives it the toolbar colour.
     */
    TextView notifications;
    NotificationsSQL notificationsSQL;
    /**
     * Filled with a rupee sign and the balance once the server answers "success".
     */
    TextView balanceText;
    /**
     * Read once in onCreate and posted as user_name by updateBalance. SignIn saves the sha1 of the
     * mobile number through setSUSERNAME.
     */
    String shaname;
    private Toolbar toolbar;
    private ThemePref themePref;
    private BroadcastReceiver mRegistrationBroadcastReceiver;
    private static final String TAG = "AddWalletActivity";

    /** The toolbar title; AddWalletupiActivity names its own. */
    protected String title() {
        return "Add Wallet";
    }

    /** The tabs this screen hosts; AddWalletupiActivity hosts the UPI ones. */
    protected Fragment tabs() {
        return new AddWalletTabFragment();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // activity_tabs must contain rechargeBalanceTextView, toolbar, containerView and notifyID,
        // because each is looked up below and used without a null check.
        setContentView(R.layout.activity_tabs);
        balanceText = (TextView) findViewById(R.id.rechargeBalanceTextView);
        themePref = new ThemePref(getApplicationContext());
        notificationsSQL = new NotificationsSQL(getApplicationContext());

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(title());
        setSupportActionBar(toolbar);

        fragmentManager = getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
        // replace leaves this fragment as the only one in the container. tabs() is called once
        // here, so subclasses choose the fragment by overriding it.
        fragmentTransaction.replace(R.id.containerView, tabs()).commit();

        notifications = findViewById(R.id.notifyID);
        // The selected state lets a marquee TextView scroll without needing focus.
        notifications.setSelected(true);

        prefManager = new PrefManager(getApplicationContext());
        shaname = prefManager.S_USERNAME();

        // The check runs on its own thread and reports back through runOnUiThread, so onCreate
        // carries on without waiting.
        checkNetwork();

        // One receiver handles both actions. onResume registers it once per filter, and onPause
        // removes both with a single unregister call.
        mRegistrationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                // checking for type intent filter
                if (intent.getAction().equals("registrationComplete")) {
                    FirebaseMessaging.getInstance().subscribeToTopic("global");
                    displayFirebaseRegId();
                } else if (intent.getAction().equals("pushNotification")) {
                    String message = intent.getStringExtra("message");
                    String titles = intent.getStringExtra("title");
                    AlertDialog.Builder builder = new AlertDialog.Builder(AddWalletActivity.this);
                    // A push without a title gets the heading "Notification".
                    if (titles == null) {
                        builder.setTitle("Notification");
                    } else {
                        builder.setTitle(titles);
                    }
                    builder.setMessage(message);
                    builder.setCancelable(false);
                    // The listener is empty because the positive button closes the dialog by
                    // itself. With setCancelable(false), that button is the only way to close it.
                    builder.setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    builder.show();
                }
            }
        };

        // Logs the stored id at start, not only when a registration broadcast arrives.
        displayFirebaseRegId();
        // Must run after the toolbar is assigned, because checkTheme colours it.
        checkTheme();
    }

    /**
     * Theme colours apply only when the changed flag is exactly "true". Index 0 colours the
     * toolbar and the ticker, index 2 the status bar.
     */
    private void checkTheme() {
        String change = themePref.getIsThemeChanged();
        String theme = themePref.getThemeName();
        TypedArray colors = null;
        if ("true".equals(change)) {
            Resources resources = getResources();
            // Matching ignores case. An unmatched name leaves colors null.
            switch (theme.toLowerCase()) {
                case "light":
                    colors = resources.obtainTypedArray(R.array.light);
                    break;
                case "dark":
                    colors = resources.obtainTypedArray(R.array.dark);
                    break;
                case "blue":
                    colors = resources.obtainTypedArray(R.array.blue);
                    break;
                case "red":
                    colors = resources.obtainTypedArray(R.array.red);
                    break;
                case "grey":
                    colors = resources.obtainTypedArray(R.array.grey);
                    break;
                case "green":
                    colors = resources.obtainTypedArray(R.array.green);
                    break;
                case "pink":
                    colors = resources.obtainTypedArray(R.array.pink);
                    break;
                case "purple":
                    colors = resources.obtainTypedArray(R.array.purple);
                    break;
                case "brown":
                    colors = resources.obtainTypedArray(R.array.brown);
                    break;
                case "orange":
                    colors = resources.obtainTypedArray(R.array.orange);
                    break;
                case "lime":
                    colors = resources.obtainTypedArray(R.array.lime);
                    break;
                case "skyblue":
                    colors = resources.obtainTypedArray(R.array.skyblue);
                    break;
            }
        }
        // colors is set only inside the flag check, so this one test covers both a flag other than
        // "true" and an unknown theme name.
        if (colors != null) {
            String clr1 = colors.getString(0);
            toolbar.setBackgroundColor(Color.parseColor(clr1));
            // The ticker takes the same colour as the toolbar.
            notifications.setBackgroundColor(Color.parseColor(clr1));
            int color = Color.parseColor(colors.getString(2));
            Window window = getWindow();
            // Without this flag, setStatusBarColor has no visible effect.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color);
            // Returns the TypedArray to the resources; it must not be read afterwards.
            colors.recycle();
        }
    }

    private void displayFirebaseRegId() {
        // Reads "regId" from the "ah_firebase" preferences. When the key is absent it gets null,
        // which the log prints as "null".
        SharedPreferences pref = getApplicationContext().getSharedPreferences("ah_firebase", MODE_PRIVATE);
        String regId = pref.getString("regId", null);

        Log.e(TAG, "Firebase reg id: " + regId);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // register registration complete receiver
        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                new IntentFilter("registrationComplete"));

        // register new push message receiver
        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                new IntentFilter("pushNotification"));
        // clear the notification area when the activity is resumed
        NotificationUtils.clearNotifications(getApplicationContext());
    }

    @Override
    protected void onPause() {
        // Pairs with onResume, so pushed-message dialogs appear only while this activity is in
        // front.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
        super.onPause();
    }

    private void checkNetwork() {
        // Both checks run off the main thread. A connected device whose code is not 200 still
        // takes the error path: connected with 503 gives the toast, connected with 200 gives
        // updateUI.
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean isConnected = Utility.isConnected(getApplicationContext());
                int response = Utility.getCode(getApplicationContext());
                if (isConnected && response == 200) {
                    updateUI();
                } else {
                    updateErrNetwork();
                }
            }
        }).start();
    }

    private void updateErrNetwork() {
        // Toasts are shown from the main thread.
        runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(getApplicationContext(), "Check your Internet connection", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void updateUI() {
        runOnUiThread(new Runnable() {
            public void run() {
                // The Volley request is queued from the main thread, and Volley delivers its
                // listeners there too, so they can touch balanceText directly.
                updateBalance(shaname);
                updateNotifications();
            }
        });
    }

    private void updateNotifications() {
        // Every non-null message is written in turn, so the ticker ends with the last non-null one
        // in list order. An empty list keeps the layout text.
        List<NotificationModel> notificationModels = notificationsSQL.getAllNotificationDetails();
        for (NotificationModel notificationModel : notificationModels) {
            String msg = notificationModel.getNotificationMsg();
            if (msg != null) {
                notifications.setText(msg);
            }
        }
    }

    /**
     * On "success" the "message" field carries the balance; it is saved and shown as "₹150.50".
     */
    private void updateBalance(final String SHANAME) {
        StringRequest strReq = new StringRequest(Request.Method.POST,
                new URLS().userWalletBalLink, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d("Response", response);
                try {
                    JSONObject jObj = new JSONObject(response);
                    // getString throws JSONException if "status" is missing, or "message" on
                    // success. The catch then shows the same toast as a non-success status.
                    String status = jObj.getString("status");
                    if (status.equals("success")) {
                        String balance = jObj.getString("message");
                        // Saved as the raw string without the rupee sign, so later readers get
                        // just the number.
                        prefManager.setBalance(balance);
                        balanceText.setText("₹" + balance);
                    } else {
                        Toast.makeText(getApplicationContext(), "Problem while getting balance", Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Problem while getting balance", Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Network and HTTP errors are only logged. The balance view keeps its previous
                // text and no toast appears.
                VolleyLog.d("volleyErr", error.getMessage());
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Volley builds the body from this map when it sends the request, so the token and
                // preferences are read at send time, not when the request is created.
                Map<String, String> par = new HashMap<>();
                par.put("user_name", SHANAME);
                // The token SignIn sets after login or restores at launch.
                par.put("token", AppController.APP_VALUE);
                par.put("version_code", Utility.getVersionCode(AddWalletActivity.this));
                par.put("app_token", getResources().getString(R.string.def_token));
                par.put("user_mob", prefManager.S_USERNAME_NEW());
                return par;
            }
        };

        // Added to the app-wide queue under the tag "req_balance".
        AppController.getInstance().addToRequestQueue(strReq, "req_balance");
    }
}
