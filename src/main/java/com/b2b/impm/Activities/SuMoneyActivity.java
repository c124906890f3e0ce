/*
 * Hosts the money tab screen inside a navigation drawer with a toolbar. It fills the drawer header
 * with the signed-in user's details from the local SQLite store. When the network check passes, it
 * fetches the wallet balance over Volley and shows the latest stored notification text. onCreate
 * wires the views, places SuMoneyTabFragment in the container, runs that check, sets up drawer
 * navigation and theme colours, and builds a broadcast receiver that onResume registers for two
 * local actions and onPause unregisters. Pushed messages arrive through that receiver and appear
 * as a modal dialog, and the log-out menu item clears stored login state and returns to SignIn.
 */
package com.b2b.impm.Activities;

import android.app.ProgressDialog;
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
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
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
import com.b2b.impm.Fragments.SuMoneyTabFragment;
import com.b2b.impm.Model.NotificationModel;
import com.b2b.impm.Model.UserDetails;
import com.b2b.impm.PrefManager;
import com.b2b.impm.R;
import com.b2b.impm.Utility.Utility;
import com.b2b.impm.helper.NotificationsSQL;
import com.b2b.impm.helper.SQLiteHandler;
import com.b2b.impm.prefs.ThemePref;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Drawer items, the back key and log out all leave through new activities, and several of them
 * finish this one so it does not stay on the back stack.
 */
public class SuMoneyActivity extends AppCompatActivity {

    private static final String TAG = SuMoneyActivity.class.getSimpleName();

    FragmentManager fragmentManager;
    FragmentTransaction fragmentTransaction;

    TextView navigationName, mobno, balanceToolbar;
    TextView moneybaltoolbar, notifications, userTypeNav;
    NotificationsSQL notificationsSQL;

    /**
     * Username read once in onCreate and sent as user_name in the balance request; it must be set
     * before checkNetwork runs, because updateUI passes it straight to updateBalance.
     */
    String shaname;

    PrefManager prefManager;
    SQLiteHandler sqLiteHandler;
    DrawerLayout drawerLayout;

    private Toolbar toolbar;
    NavigationView navigationView;

    TextView balanceText;
    FloatingActionButton floatingActionButton;

    ThemePref themePref;

    /**
     * Created in onCreate, which always runs before onResume registers it, so registration never
     * sees an unassigned receiver.
     */
    private BroadcastReceiver mRegistrationBroadcastReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.su_activity_home);

        floatingActionButton = findViewById(R.id.ebtransactionFab);

        themePref = new ThemePref(getApplicationContext());

        balanceText = findViewById(R.id.rechargeBalanceTextView);
        notifications = findViewById(R.id.notifyID);
        notificationsSQL = new NotificationsSQL(getApplicationContext());

        // A TextView scrolls marquee text only while it is selected, so this keeps a long
        // notification line moving if the view is set up for marquee.
        notifications.setSelected(true);

        fragmentManager = getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
        // Replaces whatever is in the container with a fresh fragment each time onCreate runs,
        // including after the activity is recreated.
        fragmentTransaction.replace(R.id.containerView, new SuMoneyTabFragment()).commit();

        drawerLayout = findViewById(R.id.drawerLayout);
        navigationView = findViewById(R.id.navigation);
        View header = navigationView.getHeaderView(0);

        navigationName = header.findViewById(R.id.nameOfUser);
        mobno = header.findViewById(R.id.mobnoOfUser);
        balanceToolbar = header.findViewById(R.id.rechargebalance);
        userTypeNav = header.findViewById(R.id.userType);
        prefManager = new PrefManager(getApplicationContext());
        sqLiteHandler = new SQLiteHandler(getApplicationContext());
        shaname = prefManager.S_USERNAME();

        // Runs after prefManager and sqLiteHandler exist, since it reads user rows through the
        // handler.
        getNavName();

        // Must follow the setup of shaname, prefManager and notificationsSQL, because its success
        // path uses all three.
        checkNetwork();

        //Navigation drawer
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {

                // The drawer closes on every tap, even for ids that match none of the checks
                // below.
                drawerLayout.closeDrawers();

                // Independent checks follow, and a given item id matches at most one of them.
                if (menuItem.getItemId() == R.id.recharge) {
                    Intent intent = new Intent(getApplicationContext(), SuHomeActivity.class);
                    startActivity(intent);
                    // Recharge, users and create-user finish this activity, while the items
                    // further down leave it on the back stack so back returns here.
                    finish();
                }

                if (menuItem.getItemId() == R.id.usersMenu) {
                    Intent intent = new Intent(getApplicationContext(), UsersActivity.class);
                    startActivity(intent);
                    finish();
                }

                if (menuItem.getItemId() == R.id.userscreate) {
                    Intent intent = new Intent(getApplicationContext(), CreateUserActivity.class);
                    startActivity(intent);
                    finish();
                }

                if (menuItem.getItemId() == R.id.fundrequest) {
                    Intent intent = new Intent(getApplicationContext(), ComplaintsActivity.class);
                    // Fund requests and complaints open the same activity, which is told apart
                    // only by the activity_type extra, "fund_req" here and "comp_req" below.
                    intent.putExtra("activity_type", "fund_req");
                    startActivity(intent);
                }

                if (menuItem.getItemId() == R.id.ComplaintsMenu) {
                    Intent intent = new Intent(getApplicationContext(), ComplaintsActivity.class);
                    intent.putExtra("activity_type", "comp_req");
                    startActivity(intent);
                }

                if (menuItem.getItemId() == R.id.AccountsettingsMenu) {
                    Intent intent = new Intent(getApplicationContext(), SettingsActivity.class);
                    startActivity(intent);
                }

                if (menuItem.getItemId() == R.id.AboutusMenu) {
                    Intent intent = new Intent(getApplicationContext(), AboutusActivity.class);
                    startActivity(intent);
                }

                if (menuItem.getItemId() == R.id.addwallet) {
                    Intent intent = new Intent(getApplicationContext(), AddWalletActivity.class);
                    startActivity(intent);
                }

                // Returning false tells NavigationView not to show the tapped item as selected.
                return false;
            }
        });

        //Navigation drawer
        toolbar = findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        // Ties the toolbar's drawer icon to the DrawerLayout; app_name serves as both the open and
        // close accessibility text.
        ActionBarDrawerToggle actionBarDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.app_name, R.string.app_name);

        drawerLayout.setDrawerListener(actionBarDrawerToggle);

        // Aligns the icon with the drawer's current open or closed state, which matters when the
        // activity is recreated with the drawer open.
        actionBarDrawerToggle.syncState();

        //Notifications
        mRegistrationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                // checking for type intent filter
                if (intent.getAction().equals("registrationComplete")) {
                    // registration complete:
                    // now subscribe to `global` topic to receive app wide notifications
                    FirebaseMessaging.getInstance().subscribeToTopic("global");

                    displayFirebaseRegId();

                } else if (intent.getAction().equals("pushNotification")) {
                    // new push notification is received

                    String message = intent.getStringExtra("message");
                    String title = intent.getStringExtra("title");
                    AlertDialog.Builder mBuilder = new AlertDialog.Builder(SuMoneyActivity.this);
                    // Broadcasts without a title extra still get a dialog heading, "Notification".
                    if (title == null) {
                        mBuilder.setTitle("Notification");
                    } else {
                        mBuilder.setTitle(title);
                    }

                    mBuilder.setMessage(message);
                    // With cancel disabled, only the Okay button closes the dialog. The empty
                    // handler is enough because a builder button dismisses the dialog by itself.
                    mBuilder.setCancelable(false);
                    mBuilder.setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });

                    mBuilder.show();

                }
            }
        };

        // Must come after the toolbar is looked up, since checkTheme sets the toolbar's
        // background.
        checkTheme();
        displayFirebaseRegId();
    }

    private void checkTheme() {
        String themeChange, themeName;

        themeChange = themePref.getIsThemeChanged();
        themeName = themePref.getThemeName();

        // Both preferences are strings, and only the exact value "true" applies a theme.
        if ("true".equals(themeChange)) {
            TypedArray unknown = null;
            Resources res = getResources();
            // Lower-casing lets a stored "Blue" match "blue". A name outside the twelve cases
            // leaves the array null, and the default colours stay.
            String theme = themeName.toLowerCase();
            switch (theme) {
                case "orange":
                    unknown = res.obtainTypedArray(R.array.orange);
                    break;
                case "purple":
                    unknown = res.obtainTypedArray(R.array.purple);
                    break;
                case "blue":
                    unknown = res.obtainTypedArray(R.array.blue);
                    break;
                case "dark":
                    unknown = res.obtainTypedArray(R.array.dark);
                    break;
                case "grey":
                    unknown = res.obtainTypedArray(R.array.grey);
                    break;
                case "lime":
                    unknown = res.obtainTypedArray(R.array.lime);
                    break;
                case "pink":
                    unknown = res.obtainTypedArray(R.array.pink);
                    break;
                case "red":
                    unknown = res.obtainTypedArray(R.array.red);
                    break;
                case "brown":
                    unknown = res.obtainTypedArray(R.array.brown);
                    break;
                case "green":
                    unknown = res.obtainTypedArray(R.array.green);
                    break;
                case "light":
                    unknown = res.obtainTypedArray(R.array.light);
                    break;
                case "skyblue":
                    unknown = res.obtainTypedArray(R.array.skyblue);
                    break;
            }

            if (unknown != null) {
                // Entry 0 of the chosen array colours the toolbar and the notification strip, and
                // entry 2 colours the status bar. Color.parseColor expects forms such as "#RRGGBB"
                // and throws IllegalArgumentException on other text.
                String colorPrimary = unknown.getString(0);

                toolbar.setBackgroundColor(Color.parseColor(colorPrimary));
                notifications.setBackgroundColor(Color.parseColor(colorPrimary));
                ColorStateList.valueOf(Color.parseColor(colorPrimary));

                String color = unknown.getString(2);

                int colorStatus = Color.parseColor(color);

                Window window = getWindow();
                // The window must draw system bar backgrounds for setStatusBarColor to take
                // effect.
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(colorStatus);

                // Returns the TypedArray to the system, so it must not be read after this point.
                unknown.recycle();
            }
        }
    }

    // Fetches reg id from shared preferences
    // and writes it to the log

    private void displayFirebaseRegId() {
        // Reads "regId" from the "ah_firebase" preferences; it logs null when no id has been
        // stored yet.
        SharedPreferences pref = getApplicationContext().getSharedPreferences("ah_firebase", MODE_PRIVATE);
        String regId = pref.getString("regId", null);

        Log.e(TAG, "Firebase reg id: " + regId);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The same receiver is registered under two filters, so the single unregister in onPause
        // removes both registrations.
        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                new IntentFilter("registrationComplete"));

        // register new push message receiver
        // by doing this, the activity will be notified each time a new message arrives
        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                new IntentFilter("pushNotification"));

        // clear the notification area when the app is opened
        NotificationUtils.clearNotifications(getApplicationContext());
    }

    @Override
    protected void onPause() {
        // Unregistering here pairs with onResume, so broadcasts reach the receiver only while this
        // screen is in the foreground.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
        super.onPause();
    }

    private void checkNetwork() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                boolean notConnected = !(Utility.isConnected(getApplicationContext()));
                int code = Utility.getCode(getApplicationContext());

                // Both tests must pass for the data to load; for example, being connected while
                // getCode returns 500 still takes the error path.
                if (notConnected || code != 200) {
                    updateErrNetwork(code);
                } else {
                    updateUI(code);
                }
            }
        });
    }

    private void updateErrNetwork(final int code) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // Only a toast is shown here, so the balance and notification text keep whatever
                // they held before.
                Toast.makeText(getApplicationContext(), "Check your Internet connection", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void updateUI(final int code) {

        // Called from the UI thread, runOnUiThread runs the block at once rather than queueing it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // The balance arrives later through the Volley callback, while the notification
                // text is read from the database right away.
                updateBalance(shaname);
                updateNotifications();

            }
        });
    }

    private void getNavName() {
        Log.d("Reading Name", " from Database");
        // Each row overwrites the header views, so the last row returned is the one shown. An
        // empty table leaves the header as the layout defined it.
        for (UserDetails userDetails : sqLiteHandler.getAllUsers()) {
            navigationName.setText(userDetails.getUsername());
            String mobnomber = userDetails.getName();
            mobno.setText(mobnomber);

            String type = userDetails.getType();
            // Only the three known roles get a label, and any other role clears it.
            if (type.equals("super-distributor")) {
                userTypeNav.setText(R.string.sudist_text);
            } else if (type.equals("distributor")) {
                userTypeNav.setText(R.string.dist_text);
            } else if (type.equals("retailer")) {
                userTypeNav.setText(R.string.retailer_text);
            } else {
                userTypeNav.setText("");
            }
        }
    }

    private void updateNotifications() {
        Log.d("Update", "Notifications");

        // Rows with a null message are skipped, so the last row with a non-null message sets the
        // text.
        for (NotificationModel notificationModel : notificationsSQL.getAllNotificationDetails()) {
            String notificationMsg = notificationModel.getNotificationMsg();
            if (notificationMsg != null) {
                notifications.setText(notificationMsg);
            }
        }
    }

    /**
     * The username is captured for getParams, which Volley calls later when it builds the POST
     * body.
     */
    private void updateBalance(final String SHANAME) {
        Log.d("Get", "balance");
        StringRequest stringRequest = new StringRequest(Request.Method.POST, new URLS().userWalletBalLink, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("Response", response);
                try {
                    JSONObject object = new JSONObject(response);
                    // getString throws JSONException when the key is missing; the catch below then
                    // logs the trace and leaves the UI unchanged.
                    String status = object.getString("status");
                    Log.d("Status :", status);
                    // Any status other than "success" is ignored, and the previous balance stays
                    // on screen.
                    if (status.equals("success")) {
                        String balance = object.getString("message");
                        Log.d("Balance :", balance);
                        prefManager.setBalance(balance);
                        // The value is saved to preferences and shown with a rupee prefix. For
                        // example, a message of "150.00" becomes "Wallet Balance: ₹150.00".
                        balanceToolbar.setText("Wallet Balance: ₹" + balance);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network failures are only logged, and the header keeps its earlier balance text.
                VolleyLog.d("volleyErr", error.getMessage());
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley form-encodes these pairs as the body of the POST request.
                Map<String, String> params = new HashMap<>();
                params.put("user_name", SHANAME);
                params.put("token", AppController.APP_VALUE);
                params.put("version_code", Utility.getVersionCode(SuMoneyActivity.this));
                params.put("app_token", getResources().getString(R.string.def_token));
                params.put("user_mob", prefManager.S_USERNAME_NEW());

                return params;
            }
        };

        // Queues the request on the app-wide queue under the tag "req_balance".
        AppController.getInstance().addToRequestQueue(stringRequest, "req_balance");
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Back always leads to SuHomeActivity rather than to whatever screen came before, and
        // finish keeps this screen off the stack.
        startActivity(new Intent(getApplicationContext(), SuHomeActivity.class));
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu item) {
        getMenuInflater().inflate(R.menu.menu, item);
        // Returning true makes the inflated menu visible.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.logOutBtn) {
            //logout

            ProgressDialog progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("Logging out...");

            // Clearing the remember-me flag and deleting the stored user rows happens before
            // SignIn opens, so getNavName would find no user afterwards.
            prefManager.setRememberMe(false);
            sqLiteHandler.deleteUsers();

            Intent intent = new Intent(getApplicationContext(), SignIn.class);
            startActivity(intent);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
