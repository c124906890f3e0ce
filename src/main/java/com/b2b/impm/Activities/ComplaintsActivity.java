/*
 * Hosts the complaint tabs fragment under a toolbar and a notification text line, and colours both
 * bars from the stored theme choice. onCreate starts a background connectivity check; when it
 * passes, the UI thread sends a wallet balance request and fills the notification line from the
 * local notifications table. A single local broadcast receiver is registered in onResume and
 * removed in onPause. On one action it subscribes to a messaging topic, and on the other it shows
 * a push message dialog, so both happen only while the activity is in the foreground. The balance
 * reply is only stored through PrefManager.
 */
package com.b2b.impm.Activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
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
import androidx.drawerlayout.widget.DrawerLayout;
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
import com.b2b.impm.Fragments.ComplaintTabFragment;
import com.b2b.impm.Model.NotificationModel;
import com.b2b.impm.Model.UserDetails;
import com.b2b.impm.PrefManager;
import com.b2b.impm.R;
import com.b2b.impm.Utility.Utility;
import com.b2b.impm.helper.Comon;
import com.b2b.impm.helper.NotificationsSQL;
import com.b2b.impm.helper.SQLiteHandler;
import com.b2b.impm.prefs.ThemePref;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ComplaintsActivity extends AppCompatActivity {

    FragmentTransaction fragmentTransaction;
    FragmentManager fragmentManager;

    /**
     * Log tag used by displayFirebaseRegId, so those entries appear under "HomeActivity" rather
     * than this class's name.
     */
    private static final String TAG = "HomeActivity";
    /**
     * One receiver instance serves both actions; it is created in onCreate, before onResume first
     * registers it.
     */
    private BroadcastReceiver mRegistrationBroadcastReceiver;

    private ThemePref themePref;

    TextView notifications, balanceToolbar;

    private Toolbar toolbar;

    SQLiteHandler sqLiteHandler;
    PrefManager prefManager;
    UserDetails userDetails;
    /**
     * Username read once in onCreate and sent as user_name when the balance request goes out.
     */
    String shaname;
    DrawerLayout drawerLayout;
    NotificationsSQL notificationsSQL;
    Comon comon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complaints);

        themePref = new ThemePref(getApplicationContext());
        userDetails = new UserDetails();
        comon = new Comon();
        drawerLayout = findViewById(R.id.drawerLayout);

        sqLiteHandler = new SQLiteHandler(getApplicationContext());
        notifications = findViewById(R.id.notifyID);
        notificationsSQL = new NotificationsSQL(getApplicationContext());

        notifications.setSelected(true);

        prefManager = new PrefManager(getApplicationContext());
        // Read before checkNetwork starts, because its worker thread may pass shaname to
        // updateBalance as soon as the check passes.
        shaname = prefManager.S_USERNAME();

        // Starts a worker thread and returns at once, so the fragment, toolbar and receiver below
        // are set up while the check is still running.
        checkNetwork();

        fragmentManager = getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
        // replace puts in a new ComplaintTabFragment every time onCreate runs, including when the
        // activity is recreated.
        fragmentTransaction.replace(R.id.containerView,new ComplaintTabFragment()).commit();

        // Found here so that checkTheme, called at the end of onCreate, can colour it.
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Firebase code:
        mRegistrationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                // checking for type intent filter
                if (intent.getAction().equals("registrationComplete")) {
                    // now subscribe to `global` topic to receive app wide notifications
                    FirebaseMessaging.getInstance().subscribeToTopic("global");
                    displayFirebaseRegId();

                } else if (intent.getAction().equals("pushNotification")) {
                    // new push notification is received
                    String message = intent.getStringExtra("message");
                    String title=intent.getStringExtra("title");

                    AlertDialog.Builder dialog=new AlertDialog.Builder(ComplaintsActivity.this);
                    // A push without a "title" extra is shown with the title "Notification".
                    if(title==null){
                        dialog.setTitle("Notification");
                    }
                    else {
                        dialog.setTitle(title);
                    }
                    dialog.setMessage(message);
                    // Because the dialog cannot be cancelled, back or an outside tap does not
                    // close it; only the Okay button closes it, and its listener adds nothing
                    // beyond the default dismiss.
                    dialog.setCancelable(false);
                    dialog.setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                        }
                    });
                    dialog.show();

                }
            }
        };
        checkTheme();
        // Logs the stored registration id on every creation, not only after a registrationComplete
        // broadcast.
        displayFirebaseRegId();
    }

    private void checkTheme() {

        String isChanged = themePref.getIsThemeChanged();
        String theme = themePref.getThemeName();
        // Theme colours are applied only when the stored flag is exactly the string "true";
        // otherwise the layout's own colours stay.
        if ("true".equals(isChanged)) {
            Resources resources = getResources();
            TypedArray typedArray = null;
            // The name is lowercased first, so "Blue" and "BLUE" both pick the blue array; a name
            // with no case here, such as "skyblue", reaches default, leaves typedArray null and
            // changes nothing.
            switch (theme.toLowerCase()) {
                case "blue":
                    typedArray = resources.obtainTypedArray(R.array.blue);
                    break;
                case "red":
                    typedArray = resources.obtainTypedArray(R.array.red);
                    break;
                case "lime":
                    typedArray = resources.obtainTypedArray(R.array.lime);
                    break;
                case "green":
                    typedArray = resources.obtainTypedArray(R.array.green);
                    break;
                case "purple":
                    typedArray = resources.obtainTypedArray(R.array.purple);
                    break;
                case "orange":
                    typedArray = resources.obtainTypedArray(R.array.orange);
                    break;
                case "pink":
                    typedArray = resources.obtainTypedArray(R.array.pink);
                    break;
                case "brown":
                    typedArray = resources.obtainTypedArray(R.array.brown);
                    break;
                case "grey":
                    typedArray = resources.obtainTypedArray(R.array.grey);
                    break;
                case "light":
                    typedArray = resources.obtainTypedArray(R.array.light);
                    break;
                case "dark":
                    typedArray = resources.obtainTypedArray(R.array.dark);
                    break;
                default:
                    break;

            }
            if (typedArray != null) {
                // Index 0 holds the colour for the toolbar and notification line, and index 2
                // holds the status bar colour; Color.parseColor accepts forms like "#1E88E5" and
                // throws IllegalArgumentException on any text it cannot parse.
                String str = typedArray.getString(0);
                toolbar.setBackgroundColor(Color.parseColor(str));
                notifications.setBackgroundColor(Color.parseColor(str));
                ColorStateList.valueOf(Color.parseColor(str));
                int color = Color.parseColor(typedArray.getString(2));
                Window window = getWindow();
                // The window must draw the system bar backgrounds for setStatusBarColor to take
                // effect.
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(color);
                // Recycled after the last read, so the array must not be touched past this line.
                typedArray.recycle();
            }
        }
    }

    // Fetches reg id from shared preferences
    // and logs it
    private void displayFirebaseRegId() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences("ah_firebase", MODE_PRIVATE);
        // Logs "null" when no id has been saved in the "ah_firebase" preferences yet.
        String regId = pref.getString("regId", null);
        Log.e(TAG, "Firebase reg id: " + regId);

    }

    @Override
    protected void onResume() {
        // Registration happens on every resume and removal on every pause, so the two calls stay
        // paired across foreground and background switches.
        super.onResume();

        // register registration complete receiver
        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                new IntentFilter("registrationComplete"));

        // register new push message receiver
        // by doing this, the activity will be notified each time a new message arrives
        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                new IntentFilter("pushNotification"));

        // clear the notification area when the activity resumes
        NotificationUtils.clearNotifications(getApplicationContext());
    }

    @Override
    protected void onPause() {
        // One unregister call removes the receiver under both filters added in onResume.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
        super.onPause();
    }

    private void checkNetwork() {

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {

                // The connectivity check and the code lookup run on this worker thread, off the UI
                // thread.
                boolean isConnected = Utility.isConnected(ComplaintsActivity.this.getApplicationContext());
                int code = Utility.getCode(getApplicationContext());

                // Both must pass: for example, connected with a code of 500 still goes to
                // updateErrNetwork and its toast.
                if (isConnected == true && code == 200) {
                    updateUI();
                } else {
                    updateErrNetwork();
                }
            }
        });
        thread.start();

    }

    private void updateUI() {

        // Runs on the UI thread because updateNotifications writes to a TextView, which must be
        // changed from that thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Uses the username captured in onCreate.
                updateBalance(shaname);
                updateNotifications();
            }
        });

    }

    private void updateErrNetwork() {
        // A toast must be shown from the UI thread, so the worker thread posts it through
        // runOnUiThread.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                Toast.makeText(ComplaintsActivity.this.getApplicationContext(), "Check your Internet connection", Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void setActionBarTitle(String title) {
        // Works only after onCreate has assigned the toolbar field.
        toolbar.setTitle(title);
    }

    private void updateNotifications() {
        Log.d("Update", "Notifications");
        List<NotificationModel> notificationModelArrayList = notificationsSQL.getAllNotificationDetails();
        // Each non-null message overwrites the previous one, so the line ends up showing the last
        // one. For messages "A", null, "B" it shows "B"; an empty list leaves the text unchanged.
        for (NotificationModel notificationModel : notificationModelArrayList) {
            String str = notificationModel.getNotificationMsg();
            if (str != null)
                notifications.setText(str);
        }
    }

    private void updateBalance(final String shaname) {
        Log.d("Get", "balance");
        // Volley posts the form built by getParams to userWalletBalLink; the listener runs later,
        // when the reply arrives.
        StringRequest req = new StringRequest(Request.Method.POST, new URLS().userWalletBalLink, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("Response", response);
                try {

                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    Log.d("Status :", status);
                    // Only a reply whose status is "success" updates the stored balance, taken
                    // from the "message" field. For example,
                    // {"status":"success","message":"150.00"} stores "150.00"; any other status is
                    // only logged.
                    if (status.equals("success")) {
                        String balance = jsonObject.getString("message");
                        Log.d("Balance :", balance);
                        prefManager.setBalance(balance);

                    }

                } catch (JSONException e) {
                    // A reply that is not JSON or lacks "status" or "message" ends here and leaves
                    // the stored balance as it was.
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network and server errors are only logged, and the stored balance stays
                // unchanged.
                VolleyLog.d("volleyErr", error.getMessage());
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley reads these parameters when it builds the request body, so the values are
                // taken at send time, not when the request object is created.
                Map<String, String> map = new HashMap<String, String>();
                map.put("user_name", shaname);
                map.put("token", AppController.APP_VALUE);
                map.put("version_code", Utility.getVersionCode(ComplaintsActivity.this));
                map.put("app_token",getResources().getString(R.string.def_token));
                map.put("user_mob",prefManager.S_USERNAME_NEW());
                return map;

            }
        };
        // Added to the application's shared queue under the tag "req_balance"; the call returns
        // before any reply.
        AppController.getInstance().addToRequestQueue(req, "req_balance");
    }

}
