/*
 * Hosts the app's home screen: it shows the signed-in user's name, wallet balances, status icons
 * and a notification ticker, and swaps the dashboard, grid and settings fragments in one container
 * as bottom-navigation items are picked. onCreate wires the views, reads stored preferences and
 * local SQLite tables, and starts the network refreshes. Balance, notification, fund-bank and
 * settings requests go through the shared Volley queue in AppController, and their listeners write
 * the results back into preferences, SQLite and the views. The session token in
 * AppController.APP_VALUE gates the balance request, and a missing token or a failed balance
 * status clears stored credentials and returns to SignIn.
 */
package com.b2b.impm.Activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.b2b.impm.AppController;
import com.b2b.impm.BundlePrefManager;
import com.b2b.impm.Constants.URLS;
import com.b2b.impm.Fragments.DashBoardFragment;
import com.b2b.impm.Fragments.GridHomeScreenFragment;
import com.b2b.impm.Fragments.SettingsFragment;
import com.b2b.impm.Fragments.TabFragment;
import com.b2b.impm.Model.EBZoneDetails;
import com.b2b.impm.Model.NotificationModel;
import com.b2b.impm.Model.UserDetails;
import com.b2b.impm.PrefManager;
import com.b2b.impm.R;
import com.b2b.impm.Utility.Utility;
import com.b2b.impm.helper.FundBanksSQL;
import com.b2b.impm.helper.NotificationsSQL;
import com.b2b.impm.helper.SQLiteHandler;
import com.b2b.impm.helper.ServiceProvidersSQL;
import com.b2b.impm.prefs.ThemePref;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.security.Security;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeScreenActivity extends AppCompatActivity {
    private static final String TAG = HomeScreenActivity.class.getSimpleName();
    /**
     * Username read from PrefManager.S_USERNAME in onCreate and sent as user_name with every
     * balance request.
     */
    String shaname;
    ServiceProvidersSQL providersSQL;
    NotificationsSQL notificationsSQL;
    FundBanksSQL fundBanksSQL;
    BottomNavigationView navigationView;
    ConstraintLayout constraintLayout, constraintLayoutToolbar;
    PrefManager prefManager;
    private ThemePref themePref;
    TextView retailer_text,mob_no_text,name_text,agencyNameText;
    SQLiteHandler sqLiteHandler;
    TextView notifications,balanceToolbar, moneybaltoolbar;
    TextView balanceText,aepsBalanceText;
    CardView userCardView;
    /**
     * Fragment currently shown in containerView; each bottom-navigation choice replaces it with a
     * new instance.
     */
    Fragment fragment;
    FragmentManager fragmentManager;
    FragmentTransaction fragmentTransaction;
    ImageView secureTextView,moneyVerifyText, emailVerifyText,gatewayText;

    ImageView refreshIcon;
    private Toolbar toolbar;
    private String current_frag;
    UserDetails userDetails;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_screen);
        // Every SQL helper and preference wrapper is built on the application context, so none of
        // them holds this activity.
        fundBanksSQL = new FundBanksSQL(getApplicationContext());
        constraintLayoutToolbar = findViewById(R.id.toolbar);
        constraintLayout = findViewById(R.id.topConstraint);
        prefManager = new PrefManager(getApplicationContext());
        sqLiteHandler = new SQLiteHandler(getApplicationContext());
        themePref = new ThemePref(getApplicationContext());
        shaname = prefManager.S_USERNAME();
        userDetails = new UserDetails();
        userCardView = findViewById(R.id.user_details_card_view);
        refreshIcon = findViewById(R.id.refreshIcon);
        // The refresh icon re-runs the startup network refreshes together: notifications, fund
        // banks, balance and the settings download.
        refreshIcon.setOnClickListener(view -> {
            loadNotifications();
            Security.getProviders();
            updateFundBanks();
            updateBalance(shaname);
            checkAppVersionNew();
        });
        secureTextView = findViewById(R.id.securelogin_img);
        agencyNameText = findViewById(R.id.agency_name_text);
        moneyVerifyText = findViewById(R.id.money_transfer_img);
        emailVerifyText = findViewById(R.id.email_verify_img);
        gatewayText = findViewById(R.id.payment_gateway_img);
        // Tapping the user card opens AccountDetails in profile mode; request_type and title tell
        // that screen what to load.
        userCardView.setOnClickListener(view -> {
            Intent account = new Intent(getApplicationContext(), AccountDetails.class);
            account.putExtra("request_type", "my_profile");
            account.putExtra("title", "My Profile");
            startActivity(account);
        });
        navigationView = findViewById(R.id.nav_view);
        navigationView.setItemIconTintList(null);
        // The dashboard-front preference picks which bottom menu is inflated here, and the same
        // flag picks the first fragment below.
        if (prefManager.getDashboardFront()) {
            Utility.refreshBottomNav(this, R.menu.bottom_nav_menu_dash, navigationView);
        } else {
            Utility.refreshBottomNav(this, R.menu.bottom_nav_menu, navigationView);
        }
        notifications = findViewById(R.id.notify_text);
        // notificationsSQL is only assigned further down in onCreate, but this listener reads it
        // on a tap, which comes after onCreate has returned.
        notifications.setOnClickListener(view -> {
            Log.d("Update", "Notifications");
            String message = "";
            List<NotificationModel> notificationModelList;
            notificationModelList = notificationsSQL.getAllNotificationDetails();
            // Each pass overwrites message, so the dialog shows only the last stored notification;
            // with three rows it shows the third, and with none it shows an empty message.
            for (NotificationModel notificationModel : notificationModelList) {
                message = notificationModel.getNotificationMsg();
                Log.d(TAG, "onClick: notif " + message);
            }

            Utility.doAlert(HomeScreenActivity.this, "Notifications", message);
        });
        balanceText = findViewById(R.id.rechargeBalanceTextView);
        aepsBalanceText = findViewById(R.id.aepsBalanceTextView);
        name_text = findViewById(R.id.name_text);
        mob_no_text = findViewById(R.id.mob_no_text);
        retailer_text = findViewById(R.id.retailer_text);
        // Fills the name views from the local users table before any network call, so they show
        // even when offline.
        getNavName();

        notificationsSQL = new NotificationsSQL(getApplicationContext());
        // Clears the stored notifications at once, then refills the table when the server replies.
        loadNotifications();

        notifications.setSelected(true);
        final FragmentManager fragmentManager = getSupportFragmentManager();
        // fragment is a fresh field on every new instance, so this branch runs on each onCreate
        // and adds the first fragment to containerView.
        if (fragment == null) {
            FragmentTransaction ft = fragmentManager.beginTransaction();
            if (prefManager.getDashboardFront()) {
                userCardView.setVisibility(View.VISIBLE);
                fragment = new DashBoardFragment();
            } else {
                fragment = new GridHomeScreenFragment();
                userCardView.setVisibility(View.GONE);
            }
            ft.add(R.id.containerView, fragment);
            ft.commit();
        }

        // Each branch hides or shows the user card to match its fragment, because only the
        // dashboard shows it.
        navigationView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                // The item is checked by hand because the listener returns false, which tells
                // BottomNavigationView not to mark it selected itself.
                item.setChecked(true);
                if (item.getItemId() == R.id.navigation_home) {
                    userCardView.setVisibility(View.GONE);
                    FragmentTransaction ft = fragmentManager.beginTransaction();
                    fragment = new GridHomeScreenFragment();
                    // replace removes whatever fragment sits in containerView, whichever branch
                    // put it there.
                    ft.replace(R.id.containerView, fragment);
                    ft.commit();
                }
                if (item.getItemId() == R.id.navigation_dashboard) {
                    userCardView.setVisibility(View.VISIBLE);
                    FragmentTransaction ft = fragmentManager.beginTransaction();
                    fragment = new DashBoardFragment();
                    ft.replace(R.id.containerView, fragment);
                    ft.commit();
                }
                if (item.getItemId() == R.id.navigation_notifications) {
                    userCardView.setVisibility(View.GONE);
                    FragmentTransaction ft = fragmentManager.beginTransaction();
                    // The navigation_notifications item opens SettingsFragment, not a
                    // notifications list.
                    fragment = new SettingsFragment();
                    ft.replace(R.id.containerView, fragment);
                    ft.commit();

                }
                return false;
            }
        });
        // onResume also calls updateBalance, so a fresh launch sends two balance requests.
        updateBalance(shaname);
        checkTheme(); //when we launch app just to verify.

        // Each status icon shows the on drawable only when its preference holds exactly "1"; any
        // other value shows off.
        if (prefManager.getIsSecureLogin().equals("1")) {
            secureTextView.setImageResource(R.drawable.on);
        } else {

            secureTextView.setImageResource(R.drawable.off);
        }
        if (prefManager.getEmailId().equals("1")) {

            emailVerifyText.setImageResource(R.drawable.on);
        } else {

            emailVerifyText.setImageResource(R.drawable.off);
        }
        Log.d(TAG, "onCreate: money : "+prefManager.isMoney_Activated());
        if (prefManager.isMoney_Activated().equals("1")) {
            moneyVerifyText.setImageResource(R.drawable.on);
        } else {
            moneyVerifyText.setImageDrawable(getResources().getDrawable(R.drawable.off));
        }  if (prefManager.getIsGateway().equals("1")) {
            gatewayText.setImageResource(R.drawable.on);
        } else {

            gatewayText.setImageResource(R.drawable.off);
        }
    }

    /**
     * Posts to the check_engines URL and, when the reply has status success, stores the whole raw
     * JSON reply in BundlePrefManager for other screens to read. Errors, bad JSON and non-success
     * replies leave the stored copy unchanged.
     */
    private void checkAppVersionNew() {
        Log.d("Log ", "checkAppVersion: ");

        prefManager.getServiceproviderVersion();

        StringRequest red = new StringRequest(Request.Method.POST, new URLS().check_engines,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(final String response) {
                        Log.d(TAG, "Version Response : " + response);
                        try {
                            JSONObject obj = new JSONObject(response);
                            String status = "";
                            status = obj.getString("status");
                            if ("success".equals(status)) {
                                BundlePrefManager bundlePrefManager = new BundlePrefManager(getApplicationContext());
                                // The complete response string is saved, not just one field, so
                                // readers of BundlePrefManager parse it again themselves.
                                bundlePrefManager.setJsonData(response);

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("key_pwd", "test");

                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(red, "check_version");
    }

    /**
     * Downloads the list of funding banks and writes each one into the local fund-bank table.
     */
    private void updateFundBanks() {
        Log.d("HomeActivity", "Banks");
        StringRequest request = new StringRequest(Request.Method.POST, new URLS().FUND_BANKS
                , new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("Banks", "Response");
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getString("status").equals("success")) {
                        // message must be a JSON array of objects, each with id and name; a
                        // missing key throws JSONException and stops the loop at that entry.
                        JSONArray jsonArray = (JSONArray) jsonObject.get("message");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.getJSONObject(i);
                            String id = object.getString("id");
                            String name = object.getString("name");
                            // No rows are deleted first, so each refresh calls addDetails again
                            // for ids already stored; whether repeats pile up depends on
                            // addDetails.
                            fundBanksSQL.addDetails(new EBZoneDetails(id, name));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                HashMap<String, String> params = new HashMap<>();
                params.put("pin", "105");
                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(request, "req_eb_zone");
    }

    /**
     * Copies the stored notifications into the ticker view. Each non-null message overwrites the
     * text, so the last one shown wins; for example "Offer<br>today" appears as "Offertoday". With
     * no rows the ticker keeps its old text.
     */
    private void updateNotifications() {
        Log.d("Update", "Notifications");
        List<NotificationModel> notificationModelList;
        notificationModelList = notificationsSQL.getAllNotificationDetails();
        for (NotificationModel notificationModel : notificationModelList) {
            String msg = notificationModel.getNotificationMsg();
            if (msg != null) {
                msg = msg.replace("<br>", "");
                notifications.setText(msg);
            }
        }
    }

    /**
     * Fetches both wallet balances for SHANAME and shows them in the balance views. It needs a
     * session token in AppController.APP_VALUE. A non-success status is taken as an expired
     * session and logs out.
     */
    private void updateBalance(final String SHANAME) {
        // With no token checktoken has already logged out and finished the activity, so the return
        // below keeps the request from being sent without a token.
        checktoken();
        if (AppController.APP_VALUE == null) {
            return;
        }
        Log.d("Get", "balance Homeactivity");
        StringRequest request = new StringRequest(Request.Method.POST, new URLS().userWalletBalLink, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("updateBalance11", response);
                try {
                    JSONObject object = new JSONObject(response);
                    String status = object.getString("status");
                    Log.d("Status :", status);

                    // For example {"status":"success","message":"150.00","aeps_bal":"20"} shows
                    // "₹150.00" and "AEPS ₹20", and stores 150.00 as the balance preference.
                    if (status.equals("success")) {
                        String balance = object.getString("message");
                        String aepsBalance = object.getString("aeps_bal");
                        Log.d("Balance :", balance);
                        prefManager.setBalance(balance);
                        balanceText.setText("\u20b9" + balance);
                        aepsBalanceText.setText("AEPS \u20b9" + aepsBalance);
                    } else {

                        // Any status other than success, not only a session error, clears the
                        // login and returns to SignIn.
                        Toast.makeText(getApplicationContext(), " Session Time out.. Login Again..", Toast.LENGTH_LONG).show();
                        doLogout();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure only shows a toast; the last balances shown stay on screen.
                Toast.makeText(getApplicationContext(), "Error in Network connection", Toast.LENGTH_SHORT).show();

            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("user_name", SHANAME);
                // The token is read when Volley builds the body, not when the request is queued,
                // so a token change in between is what gets sent.
                params.put("token", AppController.APP_VALUE);
                params.put("version_code", Utility.getVersionCode(HomeScreenActivity.this));
                params.put("app_token",getResources().getString(R.string.def_token));
                params.put("user_mob",prefManager.S_USERNAME_NEW());
                Log.d(TAG, "getParams: getBalance "+params.keySet());
                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(request, "req_balance");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_new, menu);
        return true;
    }

    /**
     * Logs out when no session token exists; both branches return, so callers must check APP_VALUE
     * again themselves.
     */
    private void checktoken() {
        if (AppController.APP_VALUE == null) {
            doLogout();
            return;
        } else {
            return;
        }
    }

    /**
     * Clears remember-me, the saved password and usernames, the rating flag, the local users table
     * and stored notifications, then opens SignIn and finishes. Everything is wiped before SignIn
     * starts, so that screen finds no stored login.
     */
    private void doLogout() {
        ProgressDialog progressDialog = new ProgressDialog(HomeScreenActivity.this);
        progressDialog.setMessage("Logging out...");

        prefManager.setRememberMe(false);
        prefManager.setSPASSWORD("");
        prefManager.setSUSERNAME("");
        prefManager.setSUSERNAME_NEW("");
        prefManager.setCountForRating(false);
        sqLiteHandler.deleteUsers();
        notificationsSQL.deleteAll();
        Intent intent = new Intent(getApplicationContext(), SignIn.class);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the balance each time the activity comes back to the front, such as after a
        // transaction screen closes.
        updateBalance(shaname);
    }

    /**
     * Applies the saved colour theme to the toolbar, ticker and status bar when ThemePref says the
     * theme was changed. The theme name is lowercased first, so "Blue" matches blue. A name
     * outside the listed cases leaves ta null and changes nothing.
     */
    private void checkTheme() {
        String isThemeChanged = themePref.getIsThemeChanged();
        String themeName = themePref.getThemeName();
        TypedArray ta = null;
        if ("true".equals(isThemeChanged)) {
            Resources resources = getResources();
            switch (themeName.toLowerCase()) {
                case "blue": {
                    ta = resources.obtainTypedArray(R.array.blue);
                    break;
                }
                case "green": {
                    ta = resources.obtainTypedArray(R.array.green);
                    break;
                }
                case "light": {
                    ta = resources.obtainTypedArray(R.array.light);
                    break;
                }
                case "dark": {
                    ta = resources.obtainTypedArray(R.array.dark);
                    break;
                }
                case "lime": {
                    ta = resources.obtainTypedArray(R.array.lime);
                    break;
                }
                case "orange": {
                    ta = resources.obtainTypedArray(R.array.orange);
                    break;
                }
                case "brown": {
                    ta = resources.obtainTypedArray(R.array.brown);
                    break;
                }
                case "purple": {
                    ta = resources.obtainTypedArray(R.array.purple);
                    break;
                }
                case "pink": {
                    ta = resources.obtainTypedArray(R.array.pink);
                    break;
                }
                case "grey": {
                    ta = resources.obtainTypedArray(R.array.grey);
                    break;
                }
                case "red": {
                    ta = resources.obtainTypedArray(R.array.red);
                    break;
                }
                case "skyblue": {
                    ta = resources.obtainTypedArray(R.array.skyblue);
                    break;
                }
                default:
                    break;
            }
            if (ta != null) {

                // Each theme array holds colour strings: index 0 colours the toolbar and ticker,
                // and index 2 colours the status bar. They must be strings Color.parseColor
                // accepts, such as "#RRGGBB".
                String mainColor = ta.getString(0);
                constraintLayoutToolbar.setBackgroundColor(Color.parseColor(mainColor));
                notifications.setBackgroundColor(Color.parseColor(mainColor));
                ColorStateList list = ColorStateList.valueOf(Color.parseColor(mainColor));
                int primaryColor = Color.parseColor(ta.getString(2));
                Window window = getWindow();
                // The window has to draw system bar backgrounds for setStatusBarColor to take
                // effect.
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(primaryColor);
                // Recycling comes after the last read, because a recycled TypedArray must not be
                // read again.
                ta.recycle();
            }
        }
    }

    /**
     * Copies user details from the local users table into the header views. Each row overwrites
     * the last, so with several rows the last one is shown; with none the views keep their layout
     * text.
     */
    private void getNavName() {
        Log.d("Reading Name", " from Database");
        List<UserDetails> userDetailsList = sqLiteHandler.getAllUsers();
        for (UserDetails userdt : userDetailsList) {
            name_text.setText(userdt.getUsername());
            agencyNameText.setText(prefManager.getAgencyName());
            String name = userdt.getName();
            // The mobile-number view is filled from getName, not from a phone field.
            mob_no_text.setText(name);
            String designation = userdt.getType();
            // The role line is always the fixed retailer_text string, whatever type the user row
            // holds.
            retailer_text.setText(R.string.retailer_text);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.logOutBtn) {
            doLogout();
            return true;
        }
        if (id == R.id.refreshBtn) {
            updateBalance(shaname);
            loadNotifications();
            return true;
        }
        // Items other than logout and refresh still reload notifications before the default
        // handling runs.
        loadNotifications();

        return super.onOptionsItemSelected(item);
    }

    /**
     * Replaces the stored notifications with the server's current list and then redraws the
     * ticker. The table is emptied before the request, so on a network error or a non-success
     * reply it stays empty until the next successful load.
     */
    private void loadNotifications() {
        notificationsSQL.deleteAll();
        Log.d("Update", "Notifications");
        StringRequest request = new StringRequest(Request.Method.POST, new URLS().newsNotifLink, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("Notifications", "Response");
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getString("status").equals("success")) {
                        // Deleting again on success clears any rows written after the first clear,
                        // so the table holds only this reply's messages.
                        notificationsSQL.deleteAll();
                        JSONArray notifications = (JSONArray) jsonObject.get("message");
                        for (int i = 0; i < notifications.length(); i++) {
                            // Each element of message is cast straight to String, so the array
                            // must hold plain strings, not objects.
                            String message = (String) notifications.get(i);
                            long id = notificationsSQL.getLastInsertedId(new NotificationModel(message));
                        }
                        // The ticker is redrawn only after every message has been written, so it
                        // shows the last one in the list.
                        updateNotifications();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Shows Volley's error message as it is; for some failures that message can be
                // null.
                Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("username", "");
                params.put("token", AppController.APP_VALUE);
                params.put("version_code", Utility.getVersionCode(HomeScreenActivity.this));
                params.put("app_token",getResources().getString(R.string.def_token));
                params.put("user_mob",prefManager.S_USERNAME_NEW());
                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(request, "req_notifications");
    }

    /**
     * Set on the first back press and cleared by a delayed task 2000 ms later; a second press
     * while it is true exits.
     */
    boolean twice;

    @Override
    public void onBackPressed() {
        Log.d(TAG, "click");
        // Only the "Utility" page steps back, to the recharge tabs; every other state uses the
        // press-twice-to-exit rule.
        if (current_frag != null && current_frag.equals("Utility")) {
            current_frag = "Recharge";
            fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.containerView, new TabFragment()).commit();
        } else {
            // For example a press at 0 s sets twice, and a second press before 2 s ends all
            // activities in the task and stops the process; a press after 2 s only shows the toast
            // again.
            if (twice) {
                finishAffinity();
                System.exit(0);
            }
            Toast.makeText(this, "Press back again to exit", Toast.LENGTH_SHORT).show();
            // The reset is posted before twice is set to true; both run on the main thread, so the
            // reset still comes after the assignment.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    twice = false;
                    Log.d(TAG, "twice:" + twice);
                }
            }, 2000);
            twice = true;
        }
    }
}
