/*
 * Hosts MoneyTabFragment in containerView inside a drawer layout, and fills the drawer header from
 * the local user table. When the connectivity check passes, it also requests the wallet balance
 * and shows the stored notification text. Drawer items open other activities, and some of them
 * finish this one. Logout wipes stored credentials and local tables before opening SignIn. Saved
 * theme colors are applied to the toolbar, the notification strip and the status bar once the
 * toolbar is bound. One receiver, registered in onResume and removed in onPause, turns
 * push-registration and push-message broadcasts into a topic subscription or a blocking dialog.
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
import com.android.volley.toolbox.StringRequest;
import com.b2b.impm.AppController;
import com.b2b.impm.Constants.URLS;
import com.b2b.impm.Firebase.util.NotificationUtils;
import com.b2b.impm.Fragments.MoneyTabFragment;
import com.b2b.impm.Model.NotificationModel;
import com.b2b.impm.Model.UserDetails;
import com.b2b.impm.PrefManager;
import com.b2b.impm.R;
import com.b2b.impm.Utility.Utility;
import com.b2b.impm.helper.EbZoneSQL;
import com.b2b.impm.helper.NotificationsSQL;
import com.b2b.impm.helper.SQLiteHandler;
import com.b2b.impm.prefs.ThemePref;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MoneyActivity extends AppCompatActivity {

    private static final String TAG = MoneyActivity.class.getSimpleName();
    DrawerLayout drawerLayout;
    /**
     * balanceToolbar and mobno live in the drawer header view, while balanceText is in the main
     * layout; updateBalance writes the same balance into both balance views.
     */
    TextView navigationName, userTypeNav, balanceText, notifications, balanceToolbar, moneybaltoolbar, mobno;
    NavigationView navigationView;
    /**
     * Login user name, read once in onCreate and sent as user_name with every balance request from
     * this instance, so later pref changes are not picked up until the activity is recreated.
     */
    String shaname;
    PrefManager prefManager;
    NotificationsSQL notificationsSQL;
    SQLiteHandler sqLiteHandler;
    FragmentManager fragmentManager;
    FragmentTransaction fragmentTransaction;
    private Toolbar toolbar;
    private BroadcastReceiver mRegistrationBroadcastReceiver;
    private ThemePref themePref;
    EbZoneSQL ebZoneSQL;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        balanceText = findViewById(R.id.rechargeBalanceTextView);
        fragmentManager = getSupportFragmentManager();
        themePref = new ThemePref(getApplicationContext());
        fragmentTransaction = fragmentManager.beginTransaction();
        // The fragment is committed before the drawer and header views are bound; the stored
        // transaction is not reused after this commit.
        fragmentTransaction.replace(R.id.containerView, new MoneyTabFragment()).commit();
        drawerLayout = findViewById(R.id.drawerLayout);
        navigationView = findViewById(R.id.navigation);
        // A null tint list makes the drawer show each menu icon in its own colors instead of one
        // shared tint.
        navigationView.setItemIconTintList(null);
        View HeaderView = navigationView.getHeaderView(0);
        notificationsSQL = new NotificationsSQL(getApplicationContext());
        navigationName = HeaderView.findViewById(R.id.nameOfUser);
        notifications = findViewById(R.id.notifyID);
        balanceToolbar = HeaderView.findViewById(R.id.rechargebalance);
        // Selecting the TextView is what lets a marquee-ellipsized text scroll; its text is filled
        // in later by updateNotifications.
        notifications.setSelected(true);
        userTypeNav = HeaderView.findViewById(R.id.userType);
        mobno = HeaderView.findViewById(R.id.mobnoOfUser);
        prefManager = new PrefManager((getApplicationContext()));
        sqLiteHandler = new SQLiteHandler((getApplicationContext()));
        shaname = prefManager.S_USERNAME();
        ebZoneSQL = new EbZoneSQL((getApplicationContext()));
        // Both run before the toolbar is bound, and neither touches it; checkNetwork's
        // runOnUiThread body runs at once because onCreate is already on the UI thread.
        getNavName();
        checkNetwork();

        // Each branch tests the same item id, so at most one fires. Recharge, EB and utility
        // targets finish this activity so it leaves the back stack, while the other targets keep
        // it underneath. Returning false means the tapped item is not shown as selected.
        navigationView.setNavigationItemSelectedListener(item -> {
            drawerLayout.closeDrawers();
            if (item.getItemId() == R.id.recharge) {
                // The grid flag decides which home screen opens; onBackPressed makes the same
                // choice.
                if (prefManager.getGridShow()) {
                    startActivity(new Intent(getApplicationContext(), HomeScreenActivity.class));
                    finish();
                } else {
                    startActivity(new Intent(getApplicationContext(), HomeActivity.class));
                    finish();
                }

            }
            if (item.getItemId() == R.id.TNEB_Transfer) {

                startActivity(new Intent(getApplicationContext(), EBActivity.class));
                finish();
            }
            if (item.getItemId() == R.id.utility) {

                Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
                intent.putExtra("activity_type", "utility_open");
                startActivity(intent);
                finish();
            }
            if (item.getItemId() == R.id.CommissionMenu) {
                startActivity(new Intent(getApplicationContext(), CommissionActivity.class));

            }
            if (item.getItemId() == R.id.fundrequest) {
                Intent intent = new Intent(getApplicationContext(), ComplaintsActivity.class);
                // ComplaintsActivity is opened for both fund requests and complaints; only the
                // activity_type extra ("fund_req_ret" or "comp_req") differs.
                intent.putExtra("activity_type", "fund_req_ret");
                startActivity(intent);

            }
            if (item.getItemId() == R.id.ComplaintsMenu) {
                Intent intent = new Intent(getApplicationContext(), ComplaintsActivity.class);
                intent.putExtra("activity_type", "comp_req");
                startActivity(intent);
            }
            if (item.getItemId() == R.id.AccountsettingsMenu) {
                startActivity(new Intent(getApplicationContext(), SettingsActivity.class));
            }
            if (item.getItemId() == R.id.AboutusMenu) {
                startActivity(new Intent(getApplicationContext(), AboutusActivity.class));
            }
            if (item.getItemId() == R.id.addwallet) {
                startActivity(new Intent(getApplicationContext(), AddWalletActivity.class));
            }
            if (item.getItemId() == R.id.rateUsMenu) {
                Utility.openPlayStore(MoneyActivity.this);
            }
            if (item.getItemId() == R.id.logoutNav) {
                // Full logout: unlike the toolbar menu item below, this also clears the saved user
                // name, password, rating flag and notifications.
                doLogout();
            }
            return false;
        });


        // The toolbar must be assigned before checkTheme at the end of onCreate, because that
        // method paints it.
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.app_name, R.string.app_name);

        // Calling syncState after attaching the listener sets the hamburger icon to match whether
        // the drawer is currently open.
        drawerLayout.setDrawerListener(toggle);
        toggle.syncState();

        // A single receiver handles both actions: onResume registers it under two filters, and the
        // one unregister call in onPause removes both.
        mRegistrationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // checking for type intent filter
                if (intent.getAction().equals("registrationComplete")) {
                    // registration complete
                    // now subscribe to `global` topic to receive app wide notifications
                    FirebaseMessaging.getInstance().subscribeToTopic("global");

                    // This only logs the stored id; the topic subscription above is the step that
                    // has an effect.
                    displayFirebaseRegId();

                } else if (intent.getAction().equals("pushNotification")) {
                    // new push notification is received

                    String message = intent.getStringExtra("message");
                    String title = intent.getStringExtra("title");

                    AlertDialog.Builder a_builder = new AlertDialog.Builder(MoneyActivity.this);
                    // A push without a title still gets a dialog, headed "Notification".
                    if (title == null) {
                        a_builder.setTitle("Notification");
                    } else {
                        a_builder.setTitle(title);
                    }
                    a_builder.setMessage(message);
                    // Because the dialog is not cancelable, back presses and outside taps leave it
                    // open; only Okay closes it, and its listener adds nothing beyond the default
                    // dismissal.
                    a_builder.setCancelable(false);
                    a_builder.setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    a_builder.show();
                }
            }
        };
        checkTheme();
        displayFirebaseRegId();
    }

    /**
     * All stored user state is cleared before SignIn starts, and finish removes this screen so
     * back from sign-in does not land here.
     */
    private void doLogout() {
        new ProgressDialog(this).setMessage("Logging out...");
        prefManager.setRememberMe(false);
        prefManager.setSPASSWORD("");
        prefManager.setSUSERNAME("");
        prefManager.setCountForRating(false);
        sqLiteHandler.deleteUsers();
        notificationsSQL.deleteAll();

        startActivity(new Intent(getApplicationContext(), SignIn.class));
        finish();
    }


    /**
     * Colors are applied only when the theme flag is exactly "true". The name is matched
     * case-insensitively, so "Blue" selects R.array.blue. An unknown name leaves ta null, and
     * nothing is painted.
     */
    private void checkTheme() {
        String isThemeChanged = themePref.getIsThemeChanged();
        String themeName = themePref.getThemeName();
        if ("true".equals(isThemeChanged)) {

            Resources res = getResources();
            TypedArray ta = null;
            switch (themeName.toLowerCase()) {
                case "orange":
                    ta = res.obtainTypedArray(R.array.orange);
                    break;
                case "blue":
                    ta = res.obtainTypedArray(R.array.blue);
                    break;
                case "green":
                    ta = res.obtainTypedArray(R.array.green);
                    break;
                case "purple":
                    ta = res.obtainTypedArray(R.array.purple);
                    break;
                case "red":
                    ta = res.obtainTypedArray(R.array.red);
                    break;
                case "brown":
                    ta = res.obtainTypedArray(R.array.brown);
                    break;
                case "grey":
                    ta = res.obtainTypedArray(R.array.grey);
                    break;
                case "skyblue":
                    ta = res.obtainTypedArray(R.array.skyblue);
                    break;
                case "pink":
                    ta = res.obtainTypedArray(R.array.pink);
                    break;
                case "dark":
                    ta = res.obtainTypedArray(R.array.dark);
                    break;
                case "light":
                    ta = res.obtainTypedArray(R.array.light);
                    break;
                case "lime":
                    ta = res.obtainTypedArray(R.array.lime);
                    break;
            }

            if (ta != null) {
                // Entry 0 is the primary color used for the toolbar and notification strip, and
                // entry 2 is the status-bar color; entry 1 is not read here. Each entry must be a
                // string Color.parseColor accepts, such as "#RRGGBB".
                String primary = ta.getString(0);
                toolbar.setBackgroundColor(Color.parseColor(primary));
                notifications.setBackgroundColor(Color.parseColor(primary));
                ColorStateList colorS = ColorStateList.valueOf(Color.parseColor(primary));


                String secondary = ta.getString(2);
                int c = Color.parseColor(secondary);
                Window window = getWindow();
                // The window has to draw system bar backgrounds for setStatusBarColor to take
                // effect.
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(c);
                // recycle hands the typed array back to the resource system, so ta must not be
                // read after this.
                ta.recycle();
            }
        }
    }

    /**
     * Reads the id kept under "regId" in the "ah_firebase" prefs, which is null if never stored,
     * and only logs it.
     */
    private void displayFirebaseRegId() {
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
        // by doing this, the activity will be notified each time a new message arrives
        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver, new IntentFilter("pushNotification"));

        // clear the notification area when the activity resumes
        NotificationUtils.clearNotifications(getApplicationContext());
    }

    @Override
    protected void onPause() {
        // One call removes the receiver from both filters registered in onResume, so a paused
        // screen gets no broadcasts.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
        super.onPause();
    }

    /**
     * "Online" means connected and a code of exactly 200. For example, connected with code 503
     * gives only the toast, with no balance request and no notification update.
     */
    private void checkNetwork() {
        runOnUiThread(() -> {
            final boolean isC = Utility.isConnected((getApplicationContext()));
            final int code = Utility.getCode((getApplicationContext()));
            if (isC && code == 200) {

                updateUI(code);

            } else {
                updateErrNetwork(code);
            }

        });
    }

    private void updateErrNetwork(final int code) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The same message appears whether the device is offline or only the code differs
                // from 200.
                Toast.makeText(getApplicationContext(), "Check your Internet connection", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void updateUI(final int code) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The balance request, notification text and zone check all run only on the online
                // path.
                updateBalance(shaname);
                updateNotifications();
                checkZoneExists();
            }
        });
    }

    private boolean checkZoneExists() {
        boolean isEBZoneExists = ebZoneSQL.checkIsExists();

        return isEBZoneExists;
    }

    /**
     * Every user row writes into the same header views. With several rows, the last row's values
     * stay shown; with none, the layout defaults remain. The type string is matched exactly, and
     * any other value blanks the label.
     */
    private void getNavName() {


        Log.d("Reading Name", " from Database");
        List<UserDetails> users = sqLiteHandler.getAllUsers();
        for (UserDetails user : users) {
            navigationName.setText(user.getUsername());
            String str = user.getName();
            mobno.setText(str);
            String type = user.getType();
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

    /**
     * Each non-null message overwrites the strip, so the last non-null row in the returned list is
     * what stays visible. An empty list leaves the text unchanged.
     */
    private void updateNotifications() {

        Log.d("Update", "Notifications");

        List<NotificationModel> notifyList = notificationsSQL.getAllNotificationDetails();
        for (NotificationModel notification : notifyList) {
            String badge = notification.getNotificationMsg();
            if (badge != null) {
                notifications.setText(badge);
            }
        }

    }

    /**
     * POSTs form parameters to the wallet balance link. On status "success" the "message" field is
     * the balance: "150.00" is stored in prefs and shown as "Wallet Balance: ₹150.00" and
     * "₹150.00". Any other status is treated as an expired session and logs out. Network errors are
     * logged and shown as a toast, and a malformed body only prints a stack trace.
     */
    private void updateBalance(final String SHANAME) {

        Log.d("Get", "balance");
        // Volley delivers the response and error callbacks on the main thread, so the views can be
        // set directly inside them.
        StringRequest strReq = new StringRequest(Request.Method.POST,
                new URLS().userWalletBalLink
                , response -> {
            Log.d("Response", response);
            try {
                JSONObject obj = new JSONObject(response);
                String status;
                // getString throws JSONException when "status" is missing. That case lands in the
                // catch and skips the logout branch.
                status = obj.getString("status");
                Log.d("Status :", status);
                if ("success".equals(status)) {
                    String bal = obj.getString("message");
                    prefManager.setBalance(bal);
                    balanceToolbar.setText("Wallet Balance: ₹" + bal);
                    balanceText.setText("₹" + bal);

                } else {
                    // Any status other than "success", including a failure message from the
                    // server, ends the session through doLogout.
                    Toast.makeText(getApplicationContext(), " Session Time out.. Login Again..", Toast.LENGTH_LONG).show();
                    doLogout();
                }


            } catch (JSONException e) {
                e.printStackTrace();
            }
        }, error -> {
            Log.e(TAG, "Wallet balance request failed", error);
            Toast.makeText(getApplicationContext(), "Unable to fetch wallet balance", Toast.LENGTH_SHORT).show();
        }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("user_name", SHANAME);
                params.put("token", AppController.APP_VALUE);
                String versionCode = Utility.getVersionCode(MoneyActivity.this);
                params.put("version_code", versionCode);
                params.put("app_token", getResources().getString(R.string.def_token));
                // user_name carries the login name read in onCreate, while user_mob is read fresh
                // from the separate S_USERNAME_NEW pref.
                params.put("user_mob", prefManager.S_USERNAME_NEW());

                return params;
            }

        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, "req_balance");
    }


    @Override
    public void onBackPressed() {

        // super.onBackPressed runs first. Then a home activity is started using the same grid flag
        // as the recharge drawer item, and this one is finished.
        super.onBackPressed();
        if (prefManager.getGridShow()) {
            startActivity(new Intent(getApplicationContext(), HomeScreenActivity.class));
            finish();
        } else {
            startActivity(new Intent(getApplicationContext(), HomeActivity.class));
            finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            // A lighter logout than doLogout: only remember-me and the user table are cleared,
            // while the saved user name, password, rating flag and notifications stay.
            case R.id.logOutBtn:
                ProgressDialog progressDialog = new ProgressDialog(this);
                progressDialog.setMessage("Logging out...");
                prefManager.setRememberMe(false);
                sqLiteHandler.deleteUsers();
                startActivity(new Intent(getApplicationContext(), SignIn.class));
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }

    }


}
