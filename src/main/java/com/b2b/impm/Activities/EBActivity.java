/*
 * Hosts the EB tab screen inside a navigation drawer and keeps its header and toolbar in step with
 * stored data. onCreate loads EBTabFragment, fills the drawer header from the local user table and
 * checks connectivity; only when online does it fetch the wallet balance and show the latest
 * stored notification. Drawer items open other screens, and a local broadcast receiver, active
 * only between onResume and onPause, handles push registration and incoming messages. Theme
 * colours from ThemePref are applied last, once the toolbar exists.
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
import android.view.MenuInflater;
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
import com.b2b.impm.Fragments.EBTabFragment;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class EBActivity extends AppCompatActivity {

    private static final String TAG = "MoneyActivity";
    DrawerLayout drawerLayout;
    NavigationView navigationView;

    Toolbar toolbar;

    TextView navigationName;

    TextView notifications;
    TextView balanceToolbar;

    SQLiteHandler sqLiteHandler;


    FragmentManager fragmentManager;
    FragmentTransaction fragmentTransaction;

    TextView mobno;

    PrefManager prefManager;
    TextView userTypeNav;

    NotificationsSQL notificationsSQL;

    EbZoneSQL ebZoneSQL;

    /**
     * Handles both the "registrationComplete" and "pushNotification" actions; it is created in
     * onCreate and registered in onResume, so it is non-null before the first registration.
     */
    private BroadcastReceiver mRegistrationBroadcastReceiver;

    TextView moneybaltoolbar;
    TextView balanceText;
    private ThemePref themePref;
    /**
     * Login user name read once in onCreate and sent as "user_name" when the balance is requested.
     */
    String shaname;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eb);

        // The header views and the balance text must be bound before getNavName and checkNetwork
        // run below, because both write into them.
        balanceText = findViewById(R.id.rechargeBalanceTextView);

        themePref = new ThemePref(getApplicationContext());


        fragmentManager = getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();

        drawerLayout = findViewById(R.id.drawerLayout);

        notificationsSQL = new NotificationsSQL(getApplicationContext());

        navigationView = findViewById(R.id.navigation);
        navigationView.setItemIconTintList(null);

        View headerView = navigationView.getHeaderView(0);

        Fragment fragment = new EBTabFragment();
        // The single transaction opened above is committed here, so fragmentTransaction cannot be
        // reused for another change.
        fragmentTransaction.replace(R.id.containerView, fragment).commit();


        navigationName = headerView.findViewById(R.id.nameOfUser);


        notifications = findViewById(R.id.notifyID);
        balanceToolbar = headerView.findViewById(R.id.rechargebalance);
        // A TextView only runs a marquee while it is selected, so this lets a long notification
        // line scroll if the layout enables it.
        notifications.setSelected(true);
        userTypeNav = headerView.findViewById(R.id.userType);
        mobno = headerView.findViewById(R.id.mobnoOfUser);

        prefManager = new PrefManager(getApplicationContext());
        sqLiteHandler = new SQLiteHandler(getApplicationContext());

        // Read before checkNetwork, because updateBalance sends this value and would otherwise
        // send null.
        shaname = prefManager.S_USERNAME();

        ebZoneSQL = new EbZoneSQL(getApplicationContext());

        getNavName();
        checkNetwork();

        // Each branch compares against a different id, so at most one runs per tap. The recharge,
        // money transfer and utility branches finish this activity; the rest open their screen on
        // top of it. Returning false means the tapped item is not shown as selected in the drawer.
        navigationView.setNavigationItemSelectedListener(item -> {

            drawerLayout.closeDrawers();

            if (item.getItemId() == R.id.recharge) {
                Intent rechargeIntent = new Intent(getApplicationContext(), HomeActivity.class);
                startActivity(rechargeIntent);
                finish();
            }

            if (item.getItemId() == R.id.moneytransfer) {
                Intent moneyIntent = new Intent(getApplicationContext(), MoneyActivity.class);
                startActivity(moneyIntent);
                finish();
            }

            if (item.getItemId() == R.id.utility) {
                Intent acountOpen = new Intent(getApplicationContext(), HomeActivity.class);
                // HomeActivity is the target for both recharge and utility; only this extra
                // distinguishes the utility entry.
                acountOpen.putExtra("activity_type", "utility_open");
                startActivity(acountOpen);
                finish();
            }

            if (item.getItemId() == R.id.CommissionMenu) {
                Intent acountOpen = new Intent(getApplicationContext(), CommissionActivity.class);
                startActivity(acountOpen);
            }

            if (item.getItemId() == R.id.fundrequest) {
                Intent acountOpen = new Intent(getApplicationContext(), ComplaintsActivity.class);
                // ComplaintsActivity serves both fund requests and complaints, chosen by the
                // "activity_type" extra ("fund_req_ret" here, "comp_req" below).
                acountOpen.putExtra("activity_type", "fund_req_ret");
                startActivity(acountOpen);
            }


            if (item.getItemId() == R.id.ComplaintsMenu) {
                Intent acountOpen = new Intent(getApplicationContext(), ComplaintsActivity.class);
                acountOpen.putExtra("activity_type", "comp_req");
                startActivity(acountOpen);
            }

            if (item.getItemId() == R.id.AccountsettingsMenu) {
                Intent acountOpen = new Intent(getApplicationContext(), SettingsActivity.class);
                startActivity(acountOpen);
            }

            if (item.getItemId() == R.id.AboutusMenu) {
                Intent acountOpen = new Intent(getApplicationContext(), AboutusActivity.class);
                startActivity(acountOpen);
            }

            if (item.getItemId() == R.id.addwallet) {
                Intent acountOpen = new Intent(getApplicationContext(), AddWalletActivity.class);
                startActivity(acountOpen);
            }

            if (item.getItemId() == R.id.rateUsMenu) {
                Utility.openPlayStore(this);
            }







            if (item.getItemId() == R.id.logoutNav) {
                doLogout();
            }

            return false;
        });

        // The toolbar must be assigned before checkTheme runs at the end of onCreate, since
        // checkTheme colours it.
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.app_name,
                R.string.app_name);

        // The toggle listens to drawer slides to animate the hamburger icon, and syncState sets
        // its initial open or closed look.
        drawerLayout.setDrawerListener(toggle);
        toggle.syncState();

        mRegistrationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // checking for type intent filter
                if (intent.getAction().equals("registrationComplete")) {
                    // subscribe to `global` topic to receive app wide notifications
                    FirebaseMessaging.getInstance().subscribeToTopic("global");
                    // Only logs the stored id; subscribing to "global" does not depend on it.
                    displayFirebaseRegId();

                } else if (intent.getAction().equals("pushNotification")) {
                    String message = intent.getStringExtra("message");
                    String title = intent.getStringExtra("title");

                    AlertDialog.Builder dialogbuilder = new AlertDialog.Builder(EBActivity.this);
                    // A message without a title still gets a dialog, headed "Notification".
                    if (title == null) {
                        dialogbuilder.setTitle("Notification");

                    } else {
                        dialogbuilder.setTitle(title);

                    }
                    dialogbuilder.setMessage(message);
                    // Not cancelable, so the dialog can only be closed with the "Okay" button,
                    // whose handler does nothing beyond the default dismiss.
                    dialogbuilder.setCancelable(false);
                    dialogbuilder.setPositiveButton("Okay",

                            new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog,

                                                    int which) {

                                }

                            });

                    dialogbuilder.show();



                }
            }
        };

        // Logs whatever id is already stored; the receiver logs it again once registration
        // completes.
        displayFirebaseRegId();

        checkTheme();
    }

    /**
     * Full sign-out: clears remember-me, the saved user name and password, the rating flag, the
     * local user table and all stored notifications, then replaces this screen with SignIn.
     */
    private void doLogout() {

        ProgressDialog progressDialog = new ProgressDialog(EBActivity.this);
        progressDialog.setMessage("Logging out...");
        prefManager.setRememberMe(false);
        prefManager.setSPASSWORD("");
        prefManager.setSUSERNAME("");
        prefManager.setCountForRating(false);
        sqLiteHandler.deleteUsers();
        notificationsSQL.deleteAll();
        startActivity(new Intent(getApplicationContext(), SignIn.class));
        finish();
    }


    private void checkTheme() {

        // Both values come from ThemePref; the flag is compared as the string "true".
        String needToChange = themePref.getIsThemeChanged();
        String nChange = themePref.getThemeName();

        // Putting the literal first makes a missing flag simply skip theming.
        if ("true".equals(needToChange)) {

            Resources resources = getResources();
            TypedArray colorsId = null;

            // Names match regardless of case, so "Red" picks R.array.red. Any name not listed
            // leaves colorsId null and the default colours stay.
            switch (nChange.toLowerCase()) {
                case "skyblue":
                    colorsId = resources.obtainTypedArray(R.array.skyblue);
                    break;
                case "blue":
                    colorsId = resources.obtainTypedArray(R.array.blue);
                    break;
                case "red":
                    colorsId = resources.obtainTypedArray(R.array.red);
                    break;
                case "green":
                    colorsId = resources.obtainTypedArray(R.array.green);
                    break;
                case "orange":
                    colorsId = resources.obtainTypedArray(R.array.orange);
                    break;
                case "grey":
                    colorsId = resources.obtainTypedArray(R.array.grey);
                    break;
                case "dark":
                    colorsId = resources.obtainTypedArray(R.array.dark);
                    break;
                case "purple":
                    colorsId = resources.obtainTypedArray(R.array.purple);
                    break;
                case "lime":
                    colorsId = resources.obtainTypedArray(R.array.lime);
                    break;
                case "pink":
                    colorsId = resources.obtainTypedArray(R.array.pink);
                    break;
                case "light":
                    colorsId = resources.obtainTypedArray(R.array.light);
                    break;
                case "brown":
                    colorsId = resources.obtainTypedArray(R.array.brown);
                    break;
            }

            if (colorsId != null) {
                // Each theme array holds colour strings: index 0 is the primary colour for the
                // toolbar and notification strip, index 2 the darker shade for the status bar.
                String primaryColor = colorsId.getString(0);
                toolbar.setBackgroundColor(Color.parseColor(primaryColor));
                notifications.setBackgroundColor(Color.parseColor(primaryColor));


                ColorStateList colorStateList = ColorStateList.valueOf(Color.parseColor(primaryColor));

                String colorDark = colorsId.getString(2);
                int colorDarkInt = Color.parseColor(colorDark);
                Window window = getWindow();
                // The window must draw system bar backgrounds for setStatusBarColor to take
                // effect.
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(colorDarkInt);

                // Recycled only on this branch, which is the only one that obtained an array.
                colorsId.recycle();

            }
        }

    }


    private void displayFirebaseRegId() {
        // Reads "regId" from the "ah_firebase" preferences; the log shows null when no id has been
        // saved yet.
        SharedPreferences pref = getApplicationContext().getSharedPreferences("ah_firebase", MODE_PRIVATE);
        String regId = pref.getString("regId", null);

        Log.e(TAG, "Firebase reg id: " + regId);
    }


    @Override
    protected void onResume() {
        // The same receiver is registered under two filters, so it gets both actions.
        super.onResume();

        // register registration complete receiver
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
        // One unregister call removes the receiver from both filters, so no broadcast reaches a
        // paused activity; onResume registers it again.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
        super.onPause();
    }

    private void checkNetwork() {
        // onCreate already runs on the UI thread, so this runnable executes straight away.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final boolean isInternet = Utility.isConnected(getApplicationContext());
                int internetCode = Utility.getCode(getApplicationContext());
                // Data loads only when the device is connected and Utility.getCode returns 200;
                // any other code, or no connection, shows the toast and leaves the balance and
                // notification views unchanged.
                if (isInternet && internetCode == 200) {
                    Log.d(TAG, "run: Fine Internet");
                    updateUI(internetCode);

                } else {
                    updateErrNetwork(internetCode);
                }

            }
        });
    }

    private void updateErrNetwork(int internetCode) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                Toast.makeText(getApplicationContext(), "Check your Internet connection", Toast.LENGTH_SHORT).show();

            }
        });
    }


    /**
     * internetCode is not used; the three loads run together on the UI thread.
     */
    private void updateUI(int internetCode) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Starts an asynchronous request; the balance views change only when the response
                // arrives.
                updateBalance(shaname);
                updateNotifications();
                checkZoneExists();

            }
        });
    }

    private boolean checkZoneExists() {
        boolean val = ebZoneSQL.checkIsExists();
        return val;
    }


    private void getNavName() {
        UserDetails user;
        Log.d("Reading Name", " from Database");
        // Every stored user row is written into the same header views, so with several rows the
        // last one wins; an empty table leaves the header as laid out.
        ArrayList<UserDetails> userDetails = sqLiteHandler.getAllUsers();
        for (UserDetails temp : userDetails) {
            user = temp;
            navigationName.setText(user.getUsername());
            // The value from getName is what goes into the mobile-number view.
            String localMobNo = user.getName();
            mobno.setText(localMobNo);
            String fromUserType = user.getType();

            // Only these three type strings get a label; any other type clears the text.
            if (fromUserType.equals("super-distributor")) {
                userTypeNav.setText(R.string.sudist_text);
            } else if (fromUserType.equals("distributor")) {
                userTypeNav.setText(R.string.dist_text);
            } else if (fromUserType.equals("retailer")) {
                userTypeNav.setText(R.string.retailer_text);
            } else {
                userTypeNav.setText("");
            }
        }
    }

    private void updateNotifications() {
        NotificationModel notificationModel;

        Log.d("Update", "Notifications");

        // Messages are applied in list order and each overwrites the last, so the strip ends up
        // with the last non-null message. An empty list leaves its text unchanged.
        ArrayList<NotificationModel> notifyDetails = notificationsSQL.getAllNotificationDetails();
        for (NotificationModel temp : notifyDetails) {
            notificationModel = temp;
            String NotifyScrollMsg = notificationModel.getNotificationMsg();
            if (NotifyScrollMsg != null) {
                notifications.setText(NotifyScrollMsg);
            }
        }
    }



    private void updateBalance(final String shamobNo) {
        Log.d("Get", "balance");
        // A form-encoded POST to the wallet balance link; the response is a JSON object with
        // "status" and "message".
        StringRequest strReq = new StringRequest(Request.Method.POST, new URLS().userWalletBalLink, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("Response", response);
                JSONObject mainObject = null;
                try {
                    mainObject = new JSONObject(response);
                    String responseStatus = mainObject.getString("status");
                    Log.d("Status :", responseStatus);
                    // On success "message" carries the balance itself. For example
                    // {"status":"success","message":"150.00"} stores "150.00" in PrefManager,
                    // shows "Wallet Balance: ₹150.00" in the drawer header and "₹150.00" in the
                    // balance text.
                    if (responseStatus.equals("success")) {
                        String userBalance = mainObject.getString("message");
                        Log.d("Balance :", userBalance);
                        prefManager.setBalance(userBalance);
                        balanceToolbar.setText("Wallet Balance: " + "\u20B9" + userBalance);
                        balanceText.setText("\u20B9" + userBalance);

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
                // Network failures are only logged; the user sees no message and the views keep
                // their old values.
                VolleyLog.d("volleyErr", error.getMessage());
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_name", shamobNo);
                params.put("token", AppController.APP_VALUE);
                String version = Utility.getVersionCode(EBActivity.this);
                params.put("version_code", version);
                params.put("app_token", getResources().getString(R.string.def_token));
                params.put("user_mob", prefManager.S_USERNAME_NEW());

                return params;
            }

        };
        // Queued under the tag "req_balance" in the shared application request queue.
        AppController.getInstance().addToRequestQueue(strReq, "req_balance");
    }


    @Override
    public void onBackPressed() {
        // The default back action finishes this activity; the code below then opens a home screen
        // in its place.
        super.onBackPressed();

        // The grid preference picks HomeScreenActivity when true and HomeActivity otherwise.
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
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu, menu);
        // Returning true makes the inflated menu appear in the toolbar.
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // This toolbar logout clears only remember-me and the user table; unlike doLogout it keeps
        // the saved credentials, rating flag and notifications.
        if (item.getItemId() == R.id.logOutBtn) {

            ProgressDialog progressDialog = new ProgressDialog(EBActivity.this);
            progressDialog.setMessage("Logging out...");

            prefManager.setRememberMe(false);
            sqLiteHandler.deleteUsers();
            startActivity(new Intent(getApplicationContext(), SignIn.class));
            finish();
            // Returning true marks the item as handled, so the superclass is skipped.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
