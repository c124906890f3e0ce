/*
 * Runs the app's main screen: a navigation drawer, a toolbar, a wallet balance, a scrolling notice
 * line and a container holding either TabFragment or UtilityTabFragment. onCreate picks the
 * fragment from the "activity_type" extra and records it in current_frag. The drawer listener and
 * onBackPressed read that field to relaunch this activity, swap fragments or exit. The first
 * onStart of each instance fetches the balance over Volley and shows the notice stored in SQLite.
 * The refresh menu item refills local tables and preferences from separate server POSTs. A local
 * broadcast receiver, registered only while resumed, shows push messages as dialogs.
 */
package com.b2b.impm.Activities;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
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
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.b2b.impm.AppController;
import com.b2b.impm.BundlePrefManager;
import com.b2b.impm.Constants.URLS;
import com.b2b.impm.Firebase.util.NotificationUtils;
import com.b2b.impm.Fragments.TabFragment;
import com.b2b.impm.Fragments.UtilityTabFragment;
import com.b2b.impm.Model.EBZoneDetails;
import com.b2b.impm.Model.NotificationModel;
import com.b2b.impm.Model.ServiceProviderModel;
import com.b2b.impm.Model.UserDetails;
import com.b2b.impm.PrefManager;
import com.b2b.impm.R;
import com.b2b.impm.Utility.Utility;
import com.b2b.impm.helper.EbZoneSQL;
import com.b2b.impm.helper.FundBanksSQL;
import com.b2b.impm.helper.NotificationsSQL;
import com.b2b.impm.helper.SQLiteHandler;
import com.b2b.impm.helper.ServiceProvidersSQL;
import com.b2b.impm.prefs.ThemePref;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fields below are shared by onCreate, the drawer listener and the network callbacks. The SQL
 * helpers and PrefManager are built once in onCreate, so every other method assumes onCreate has
 * already run.
 */
public class HomeActivity extends AppCompatActivity {
    private static final String TAG = "HomeActivity";
    DrawerLayout drawerLayout;
    NavigationView navigationView;
    FragmentTransaction fragmentTransaction;
    TextView notifications, balanceText, balanceToolbar, navigationName, mobno, moneybaltoolbar;
    TextView userTypeNav;
    private Toolbar toolbar;
    PrefManager prefManager;
    UserDetails userDetails;
    SQLiteHandler sqLiteHandler;
    NotificationsSQL notificationsSQL;
    ServiceProvidersSQL providersSQL;
    EbZoneSQL ebZoneSQL;
    FundBanksSQL fundBanksSQL;
    Fragment fragment;
    FragmentManager fragmentManager;
    /**
     * shaname is the stored username, read once in onCreate and sent as user_name by
     * updateBalance. For isMoneyTransfer and isFundReq, only the exact string "1" enables the
     * money-transfer entry or keeps the fund-request entry visible.
     */
    String shaname, isMoneyTransfer, isFundReq;
    Bundle bundles;
    private BroadcastReceiver mRegistrationBroadcastReceiver;
    /**
     * True for 2000 ms after a back press that showed the exit toast; a second press while it is
     * true exits the app.
     */
    boolean twice;
    /**
     * Either "Recharge" or "Utility", naming the fragment now in containerView; onBackPressed
     * resets it to "Recharge" when it swaps in TabFragment.
     */
    private String current_frag;
    private ThemePref themePref;
    final String TAG1 =this.getClass().getName();

    /**
     * Back from the utility tabs swaps TabFragment into the container with no exit prompt. From
     * any other state, the first press shows a toast, sets twice and schedules a reset 2000 ms
     * later. A second press inside that window calls finishAffinity and System.exit(0). Example:
     * presses at 0 s and 1.5 s exit the app. Presses at 0 s and 2.5 s only show the toast twice,
     * because the reset already ran at 2 s.
     */
    @Override
    public void onBackPressed() {

        Log.d(TAG, "click");
        if (current_frag != null) {
            if (current_frag.equals("Utility")) {
                current_frag = "Recharge";
                // The replace is not added to the back stack, and current_frag is now "Recharge",
                // so the next back press takes the exit branch rather than returning to
                // UtilityTabFragment.
                fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.containerView, new TabFragment()).commit();
            } else {
                if (twice) {
                    finishAffinity();
                    System.exit(0);
                }

                Toast.makeText(this, "Press back again to exit", Toast.LENGTH_SHORT).show();

                // The Handler posts to the main looper, so the reset runs on the UI thread, the
                // same thread that reads and writes twice here.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        twice = false;
                        Log.d(TAG, "twice:" + twice);
                    }
                }, 2000);
                // twice is armed only after the check above, so the press that arms it cannot also
                // trigger the exit.
                twice = true;
            }
        } else {
            // A null current_frag takes the same double-press exit path as the Recharge case.
            if (twice) {
                finishAffinity();
                System.exit(0);
            }

            Toast.makeText(this, "Press back again to exit", Toast.LENGTH_SHORT).show();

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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        // Request code 1 is the code onRequestPermissionsResult checks. The request runs on every
        // creation, including the relaunches the drawer performs, and Android answers at once
        // without a prompt when the permission is already granted.
        ActivityCompat.requestPermissions(HomeActivity.this,
                new String[]{Manifest.permission.READ_CONTACTS}, 1);
        notifications = findViewById(R.id.notifyID);
        // A TextView scrolls marquee-ellipsized text only while it is selected, so this keeps the
        // notice line moving without focus.
        notifications.setSelected(true);
        userDetails = new UserDetails();
        fundBanksSQL = new FundBanksSQL(getApplicationContext());
        themePref = new ThemePref(getApplicationContext());
        bundles = getIntent().getExtras();
        drawerLayout = findViewById(R.id.drawerLayout);
        notificationsSQL = new NotificationsSQL(getApplicationContext());
        navigationView = findViewById(R.id.navigation);
        // A null tint list makes the drawer show each menu icon in its own colors instead of the
        // theme tint.
        navigationView.setItemIconTintList(null);
        providersSQL = new ServiceProvidersSQL(getApplicationContext());
        sqLiteHandler = new SQLiteHandler(getApplicationContext());
        prefManager = new PrefManager(getApplicationContext());
        shaname = prefManager.S_USERNAME();
        ebZoneSQL = new EbZoneSQL(getApplicationContext());

        balanceText = findViewById(R.id.rechargeBalanceTextView);
        // The name, user type, mobile number and balance views live in the drawer's first header
        // view, not in the activity layout.
        final View headerView = navigationView.getHeaderView(0);
        navigationName = headerView.findViewById(R.id.nameOfUser);
        userTypeNav = headerView.findViewById(R.id.userType);
        mobno = headerView.findViewById(R.id.mobnoOfUser);
        balanceToolbar = headerView.findViewById(R.id.rechargebalance);
        isMoneyTransfer = prefManager.isMoney_Activated();
        isFundReq = prefManager.isFundReq();

        if ("1".equals(isMoneyTransfer)) {
        }
        // hideFundItem needs navigationView, which is found above. Any value other than "1",
        // including null, hides the fund-request entry.
        if (!"1".equals(isFundReq)) {
            hideFundItem();
        }
        // getNavName fills the header from the local users table, so it needs sqLiteHandler, built
        // a few lines earlier.
        getNavName();
        fragmentManager = getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
        // Only "utility_open" selects UtilityTabFragment. "recharge_open", any other value, a
        // missing key or no extras at all give TabFragment. Example: a relaunch with
        // activity_type="utility_open" sets current_frag to "Utility", which later makes back go
        // to the recharge tabs.
        if (bundles != null) {
            String type = bundles.getString("activity_type");
            if (type != null) {
                if ("recharge_open".equals(type)) {
                    fragment = new TabFragment();
                    current_frag = "Recharge";
                } else if ("utility_open".equals(type)) {
                    fragment = new UtilityTabFragment();
                    current_frag = "Utility";
                } else {
                    current_frag = "Recharge";
                    fragment = new TabFragment();

                }
            } else {
                current_frag = "Recharge";
                fragment = new TabFragment();
            }
        } else {
            current_frag = "Recharge";
            fragment = new TabFragment();
        }
        // On a recreated activity, the fragment manager may already hold a restored fragment in
        // the container; replace swaps it out rather than stacking a second one.
        fragmentTransaction.replace(R.id.containerView, fragment).commit();

        // Every if below is tested on its own, so a tap runs each branch whose condition matches.
        // Returning false tells NavigationView not to mark the tapped item as selected. The drawer
        // is closed first so it is not left open behind a started activity.
        navigationView.setNavigationItemSelectedListener(
                new NavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(MenuItem item) {
                        drawerLayout.closeDrawers();
                        Log.d(TAG, "onNavigationItemSelected: " + current_frag);
                        // Switching between recharge and utility restarts this activity with a new
                        // activity_type and finishes the current one. The new instance's onCreate
                        // then picks the fragment, and twice, isStarted and current_frag start
                        // fresh.
                        if (item.getItemId() == R.id.recharge && !current_frag.equals("Recharge")) {
                            Intent im = new Intent(getApplicationContext(), HomeActivity.class);
                            im.putExtra("activity_type", "recharge_open");
                            startActivity(im);
                            finish();
                        }
                        // Tapping recharge while already on it does not relaunch; it calls
                        // tab_move on a new TabFragment with the application context.
                        if (item.getItemId() == R.id.recharge && current_frag.equals("Recharge")) {
                            TabFragment tabFragment = new TabFragment();
                            tabFragment.tab_move(getApplicationContext());
                        }
                        if (item.getItemId() == R.id.utility && !current_frag.equals("Utility")) {
                            Intent im = new Intent(getApplicationContext(), HomeActivity.class);
                            im.putExtra("activity_type", "utility_open");
                            startActivity(im);
                            finish();
                        }
                        // isMoneyTransfer was read once in onCreate, so a changed flag takes
                        // effect only on the next creation. The two conditions are complementary,
                        // so exactly one of them runs for the moneytransfer id.
                        if (item.getItemId() == R.id.moneytransfer && "1".equals(isMoneyTransfer)) {
                            Intent intent = new Intent(getApplicationContext(), MoneyActivity.class);
                            startActivity(intent);
                            finish();
                        }
                        if (item.getItemId() == R.id.moneytransfer && !"1".equals(isMoneyTransfer)) {
                            Toast.makeText(getApplicationContext(), "Money Transfer not Active contact Administrator", Toast.LENGTH_LONG).show();
                        }
                        // Entries that call finish replace the home screen, so coming back from
                        // them needs a new HomeActivity. Entries without finish leave this one on
                        // the stack underneath.
                        if (item.getItemId() == R.id.TNEB_Transfer) {
                            Intent intent = new Intent(getApplicationContext(), EBActivity.class);
                            startActivity(intent);
                            finish();
                        }
                        if (item.getItemId() == R.id.addwalletupi) {
                            Intent intent = new Intent(getApplicationContext(), AddWalletupiActivity.class);
                            startActivity(intent);
                        }
                        if (item.getItemId() == R.id.CommissionMenu) {
                            Intent intent = new Intent(getApplicationContext(), CommissionActivity.class);
                            startActivity(intent);
                        }
                        // Fund request and complaints open the same ComplaintsActivity; they
                        // differ only in the activity_type extra, "fund_req_ret" or "comp_req".
                        if (item.getItemId() == R.id.fundrequest) {
                            Intent intent = new Intent(getApplicationContext(), ComplaintsActivity.class);
                            intent.putExtra("activity_type", "fund_req_ret");
                            startActivity(intent);
                        }
                        if (item.getItemId() == R.id.ComplaintsMenu) {
                            Intent intent = new Intent(getApplicationContext(), ComplaintsActivity.class);
                            intent.putExtra("activity_type", "comp_req");
                            startActivity(intent);
                        }
                        if (item.getItemId() == R.id.AccountsettingsMenu) {
                            Intent intent = new Intent(getApplicationContext(), SettingsActivity.class);
                            startActivity(intent);
                            finish();
                        }

                        if (item.getItemId() == R.id.AboutusMenu) {
                            Intent intent = new Intent(getApplicationContext(), AboutusActivity.class);
                            startActivity(intent);
                        }

                        if (item.getItemId() == R.id.bank_details) {
                            Intent intent = new Intent(getApplicationContext(), BankActivity.class);
                            startActivity(intent);
                        }
                        if (item.getItemId()==R.id.addwallet){
                            Intent intent = new Intent(getApplicationContext(), AddWalletActivity.class);
                            startActivity(intent);
                        }

                        if (item.getItemId() == R.id.rateUsMenu) {
                            Utility.openPlayStore(HomeActivity.this);
                        }
                        // doLogout finishes this activity and opens SignIn.
                        if (item.getItemId() == R.id.logoutNav) {
                            doLogout();
                        }
                        return false;
                    }
                }
        );

        //Setting the toolbar
        toolbar = findViewById(R.id.toolbar);
        // The toolbar becomes the action bar before the toggle is attached to it, so the options
        // menu from onCreateOptionsMenu appears in this toolbar.
        setSupportActionBar(toolbar);
        //Setting the drawer toggle
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.app_name, R.string.app_name);
        // The toggle links the toolbar's navigation button to the drawer, with app_name used for
        // both the open and close descriptions. syncState then matches the icon to the drawer's
        // current open or closed state.
        drawerLayout.setDrawerListener(toggle);
        toggle.syncState();


        //Firebase methods
        mRegistrationBroadcastReceiver = new BroadcastReceiver() {
            // One receiver serves both local broadcast actions. "registrationComplete" subscribes
            // to the "global" topic and logs the stored registration id. "pushNotification" builds
            // a dialog from the "message" and "title" extras, using "Notification" when no title
            // is sent. The dialog cannot be dismissed by back or an outside touch, only by Okay,
            // whose listener does nothing beyond closing it.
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
                    String title = intent.getStringExtra("title");
                    final AlertDialog.Builder alert = new AlertDialog.Builder(HomeActivity.this);
                    if (title == null) {
                        alert.setTitle("Notification");
                    } else {
                        alert.setTitle(title);
                    }

                    alert.setMessage(message);
                    alert.setCancelable(false);
                    alert.setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    alert.show();

                }
            }
        };

        // checkTheme colors the toolbar and the notice view, so it must run after both are found.
        // checkev runs last and may open a dialog over the finished layout.
        displayFirebaseRegId();
        checkTheme();

        checkev();
    }




    /**
     * Reads the email status string from PrefManager and shows at most one dialog per call. "2" or
     * "4" give a dialog that offers only Update and cannot be cancelled. "0" adds Later and allows
     * cancelling, and "3" does the same with a shorter message. Any other value, including null,
     * shows nothing. Update opens AccountDetails with request_type "my_profile".
     */
    private void checkev() {
        String EmailVeri = prefManager.getEmailId();//Reading verification id from SharedPreferences

        AlertDialog.Builder stateDialog = new AlertDialog.Builder(HomeActivity.this);
        //Setting the stateDialog title
        stateDialog.setTitle("!! Verify Your Email !!");

        stateDialog.setMessage("Dear user, Update and verify your Email Address now to get your fund" +
                " transaction details");
        stateDialog.setPositiveButton("Update", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent i = new Intent(HomeActivity.this, AccountDetails.class);
                i.putExtra("request_type", "my_profile");
                startActivity(i);
            }
        });
        // The constant-first equals calls let a null status fall through every branch without an
        // exception.
        if ("2".equals(EmailVeri) || "4".equals(EmailVeri)) {
            stateDialog.setCancelable(false);
            stateDialog.show();//Showing the stateDialog.
        } else if ("0".equals(EmailVeri)) {
            stateDialog.setNegativeButton("Later", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Toast.makeText(getApplicationContext(), "You will get alert dialog " +
                            "often.Kindly update your email address", Toast.LENGTH_LONG).show();
                }
            });
            stateDialog.setCancelable(true);
            stateDialog.show();//Showing the stateDialog.
        } else if ("3".equals(EmailVeri)) {
            // This replaces the message set above, since the builder keeps only the last value
            // given.
            stateDialog.setMessage("Verify your Email");
            stateDialog.setNegativeButton("Later", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Toast.makeText(getApplicationContext(), "You will get alert dialog " +
                            "often.Kindly verify your email address", Toast.LENGTH_LONG).show();
                }
            });
            stateDialog.setCancelable(true);
            stateDialog.show();//Showing the stateDialog.
        }

    }

    /**
     * Starts true for each instance, so checkNetwork runs only on the first onStart. Returning to
     * this screen from another activity does not reload the balance unless the drawer relaunched
     * HomeActivity.
     */
    boolean isStarted = true;

    @Override
    protected void onStart() {
        super.onStart();
        if (isStarted) {
            Log.d(TAG, "onStart: ");
            isStarted = false;

            checkNetwork();
        }
    }


    /**
     * Applies the saved theme only when the flag is exactly "true". The theme name is lowercased,
     * so "Blue" matches "blue", and it selects one of eleven color arrays. An unknown name leaves
     * typedArray null and the layout's colors untouched. Entry 0 of the array colors the toolbar
     * and notice view, and entry 2 colors the status bar.
     */
    private void checkTheme() {
        String isThemeChanged = themePref.getIsThemeChanged();
        String themeName = themePref.getThemeName();

        if ("true".equals(isThemeChanged)) {
            Resources resources = getResources();
            TypedArray typedArray = null;
            switch (themeName.toLowerCase()) {
                case "lime":
                    typedArray = resources.obtainTypedArray(R.array.lime);
                    break;
                case "red":
                    typedArray = resources.obtainTypedArray(R.array.red);
                    break;
                case "pink":
                    typedArray = resources.obtainTypedArray(R.array.pink);
                    break;
                case "purple":
                    typedArray = resources.obtainTypedArray(R.array.purple);
                    break;
                case "blue":
                    typedArray = resources.obtainTypedArray(R.array.blue);
                    break;
                case "green":
                    typedArray = resources.obtainTypedArray(R.array.green);
                    break;
                case "orange":
                    typedArray = resources.obtainTypedArray(R.array.orange);
                    break;
                case "brown":
                    typedArray = resources.obtainTypedArray(R.array.brown);
                    break;
                case "dark":
                    typedArray = resources.obtainTypedArray(R.array.dark);
                    break;
                case "light":
                    typedArray = resources.obtainTypedArray(R.array.light);
                    break;
                case "grey":
                    typedArray = resources.obtainTypedArray(R.array.grey);
                    break;
                default:
                    break;
            }

            if (typedArray != null) {
                // Color.parseColor throws IllegalArgumentException for a string that is not a
                // color such as "#3F51B5", so the entries read here must be color strings.
                int colorPrimary = Color.parseColor(typedArray.getString(0));
                toolbar.setBackgroundColor(colorPrimary);
                notifications.setBackgroundColor(colorPrimary);

                ColorStateList color = ColorStateList.valueOf(Color.parseColor(typedArray.getString(0)));

                int colorPrimaryDark = Color.parseColor(typedArray.getString(2));

                Window window = getWindow();
// add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

                // The status bar color only takes effect with FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS,
                // which is why that flag is added just before.
                window.setStatusBarColor(colorPrimaryDark);

                // Recycling returns the array to the resources pool, so it must come after the
                // last getString.
                typedArray.recycle();

            }
        }
    }


    // Logs the stored Firebase registration id
    private void displayFirebaseRegId() {
        // Reads "regId" from the "ah_firebase" preferences file; null is logged when no id has
        // been saved yet.
        SharedPreferences pref = getApplicationContext().getSharedPreferences("ah_firebase", MODE_PRIVATE);
        String regId = pref.getString("regId", null);

        Log.e(TAG, "Firebase reg id: " + regId);
    }

    /**
     * Both filters register the same receiver object, and the single unregisterReceiver in onPause
     * drops every registration of it. Broadcasts sent while the activity is paused are therefore
     * not shown. Tray notifications are cleared on every resume.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // register registration complete receiver
        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                new IntentFilter("registrationComplete"));

        // register new push message receiver
        // by doing this, the activity will be notified each time a new message is received
        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                new IntentFilter("pushNotification"));

        // clear the notification area when the app is opened
        NotificationUtils.clearNotifications(getApplicationContext());
    }

    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
        super.onPause();
    }

    /**
     * Request code 1 matches the contacts request in onCreate. A grant does nothing. A denial, or
     * an empty result (which Android returns when the request is interrupted), shows a toast. Any
     * other request code shows the longer toast.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,@NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            } else {
                Toast.makeText(HomeActivity.this, "Permission denied to Read Contacts", Toast.LENGTH_SHORT).show();
            }
        } else
            Toast.makeText(HomeActivity.this, "Permission denied to Read Contacts. Allow Contact Access..", Toast.LENGTH_SHORT).show();
    }

    /**
     * Called from onStart on the main thread, where runOnUiThread runs the lambda at once, so
     * Utility.isConnected and Utility.getCode run on the UI thread. The balance and notice load
     * only when there is a connection and the code is exactly 200; any other result only shows a
     * toast.
     */
    private void checkNetwork() {
        runOnUiThread(() -> {

            boolean isConnected = Utility.isConnected(getApplicationContext());
            int code = Utility.getCode(getApplicationContext());

            if (isConnected && code == 200) {
                Log.d(TAG, "run: Fine Internet");
                updateUI(code);
            } else {
                updateErrNetwork(code);
            }

        });
    }

    /**
     * The toast is the same for every code, and the value is never shown to the user.
     */
    private void updateErrNetwork(int code) {
        runOnUiThread(() -> Toast.makeText(getApplicationContext(), "Check your Internet connection", Toast.LENGTH_SHORT).show());
    }

    /**
     * The balance request is only queued here and fills its views later, while updateNotifications
     * reads the local table right away.
     */
    private void updateUI(int code) {
        runOnUiThread(() -> {
                updateBalance(shaname);
            updateNotifications();
        });

    }

    /**
     * Every row in the users table overwrites the header, so the last row returned wins. An empty
     * table leaves the header texts as the layout defines them.
     */
    private void getNavName() {
        Log.d("Reading Name", " from Database");
        List<UserDetails> userDetails = sqLiteHandler.getAllUsers();

        for (UserDetails ud : userDetails) {
            navigationName.setText(ud.getUsername());
            // The value from getName is what the mobile-number view displays.
            String mobno = ud.getName();
            this.mobno.setText(mobno);

            String user_type = ud.getType();

            // Only "super-distributor", "distributor" and "retailer" map to a label; any other
            // type clears the label.
            if (user_type.equals("super-distributor")) {
                userTypeNav.setText(R.string.sudist_text);
            } else if (user_type.equals("distributor")) {
                userTypeNav.setText(R.string.dist_text);
            } else if (user_type.equals("retailer")) {
                userTypeNav.setText(R.string.retailer_text);
            } else {
                userTypeNav.setText("");
            }
        }
    }

    /**
     * Each non-null message overwrites the notice, so the last non-null row returned is the one
     * shown. An empty table, or one with only null messages, leaves the current text.
     */
    private void updateNotifications() {
        Log.d("Update", "Notifications");

        List<NotificationModel> modelList = notificationsSQL.getAllNotificationDetails();
        for (NotificationModel nm : modelList) {
            String notifics = nm.getNotificationMsg();
            if (notifics != null) {
                notifications.setText(notifics);
            }
        }
    }

    /**
     * POSTs the user name, app token, version code, a resource token and the stored mobile
     * username to the wallet endpoint. A "success" status stores the message as the balance and
     * writes it to both balance views. Any other status is treated as an expired session and logs
     * the user out. Example: {"status":"success","message":"150.00"} shows "Wallet Balance:
     * ₹150.00" in the header and "₹150.00" on the screen.
     */
    private void updateBalance(final String SHANAME) {
        Log.d("Get", "balance Homeactivity");

        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                new URLS().userWalletBalLink, new Response.Listener<String>() {
            @Override
            public void onResponse(String Response) {

                Log.d("Response HomeActivity", Response);
                try {
                    JSONObject jsonObject = new JSONObject(Response);
                    String status = jsonObject.getString("status");
                    Log.d("Status :", status);
                    if (status.equals("success")) {
                        String balance = jsonObject.getString("message");
                        Log.d("Balance :", balance);
                        prefManager.setBalance(balance);
                        balanceToolbar.setText("Wallet Balance: ₹" + balance);
                        balanceText.setText("₹" + balance);
                    } else {
                        // Any non-success status, whatever its message, ends the session here.
                        Toast.makeText(getApplicationContext(), " Session Time out.. Login Again..", Toast.LENGTH_LONG).show();
                        doLogout();
                    }

                } catch (JSONException e) {
                    // Malformed JSON, or a missing status or message key, is only printed. The
                    // balance views keep their previous text and no logout happens.
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network failures such as timeouts only show a toast; unlike a failed status,
                // they do not log the user out.
                Toast.makeText(getApplicationContext(), "Error in Network connection", Toast.LENGTH_SHORT).show();

            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley calls getParams when it builds the form body, so these values are read at
                // send time, not when the request is created.
                Map<String, String> params = new HashMap<>();
                params.put("user_name", SHANAME);
                params.put("token", AppController.APP_VALUE);
                params.put("version_code", Utility.getVersionCode(HomeActivity.this));
                params.put("app_token", getResources().getString(R.string.def_token));
                params.put("user_mob", prefManager.S_USERNAME_NEW());

                Log.d(TAG, "getParams: " + params.keySet());

                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(stringRequest, "req_balance");
    }

    private void test() {
        Thread t = new Thread() {

            @Override
            public void run() {

                HomeActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                    }
                });
                try {
                    sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                HomeActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                    }
                });
            }

        };

        t.start();
    }

    /**
     * The fund-request entry is hidden, not removed, so the listener's fundrequest branch has
     * nothing to tap.
     */
    private void hideFundItem() {
        MenuItem target = navigationView.getMenu().findItem(R.id.fundrequest);
        target.setVisible(false);
    }


    /**
     * The options menu supplies logOutBtn and refreshBtn, the two ids onOptionsItemSelected
     * handles; any other item goes to the superclass.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_new, menu);
        return true;

    }

    /**
     * Clears the remember-me flag, the stored password and both usernames, and resets the
     * rating-count flag. Then it empties the users and notifications tables, opens SignIn and
     * finishes. The provider, fund-bank and zone tables and the stored balance are left as they
     * are.
     */
    private void doLogout() {
        ProgressDialog logconfirmation = new ProgressDialog(HomeActivity.this);
        logconfirmation.setMessage("Logging out...");
        prefManager.setRememberMe(false);
        prefManager.setSPASSWORD("");
        prefManager.setSUSERNAME("");
        prefManager.setSUSERNAME_NEW("");
        prefManager.setCountForRating(false);
        sqLiteHandler.deleteUsers();
        notificationsSQL.deleteAll();
        startActivity(new Intent(getApplicationContext(), SignIn.class));
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int logoutpressed = R.id.logOutBtn;

        int refreshPressed = R.id.refreshBtn;

        if (item.getItemId() == logoutpressed) {
            doLogout();
            return true;
        }

        // Refresh fires five requests whose responses arrive in any order. loadNotifications and
        // getProviders clear their tables before queueing, so those tables are empty or partly
        // filled until their responses land. A failed balance status can log out mid-refresh and
        // empty the notifications table.
        if (item.getItemId() == refreshPressed) {
            loadNotifications();
            getProviders();
            updateFundBanks();
            updateBalance(shaname);
            checkAppVersionNew();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Posts a fixed key_pwd parameter to the check_engines endpoint. On "success", the whole raw
     * response string is stored through BundlePrefManager. Any other status, a parse error or a
     * network error changes nothing.
     */
    private void checkAppVersionNew() {
        Log.d("Log ", "checkAppVersion: ");

        final String mServiceVersion = prefManager.getServiceproviderVersion();

        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                new URLS().check_engines, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, "Version Response : " + response);
                try {
                    JSONObject object = new JSONObject(response);
                    String status = object.getString("status");
                    if ("success".equals(status)) {
                        BundlePrefManager bundlePrefManager = new BundlePrefManager(getApplicationContext());
                        bundlePrefManager.setJsonData(response);
                    } else {
                        /*Do Nothing*/
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                //Adding parameters to request
                Map<String, String> params = new HashMap<>();
                params.put("key_pwd", "test");

                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(stringRequest, "check_version");
    }

    /**
     * Fetches the fund-bank list and adds each id and name as an EBZoneDetails row in
     * FundBanksSQL. Unlike loadNotifications and getProviders, it does not clear its table first,
     * so rows are added to whatever the table already holds. A non-success status and network
     * errors are ignored silently.
     */
    private void updateFundBanks() {
        Log.d("HomeActivity", "Banks");
        StringRequest stringRequest = new StringRequest(Request.Method.POST, new URLS().FUND_BANKS, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("Banks", "Response");

                try {
                    JSONObject object = new JSONObject(response);
                    String status = object.getString("status");
                    if (status.equals("success")) {

                        JSONArray jsonArray = (JSONArray) object.get("message");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            String zoneId = jsonObject.getString("id");
                            String zoneName = jsonObject.getString("name");
                            // An entry missing "id" or "name" throws JSONException and ends the
                            // loop. Rows added before it stay, and later entries are skipped.
                            fundBanksSQL.addDetails(new EBZoneDetails(zoneId, zoneName));

                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> parameters = new HashMap<>();
                // Both list requests send the same fixed "pin" value.
                parameters.put("pin", "105");
                return parameters;
            }
        };
        // This request shares the "req_eb_zone" tag with updateEBZone.
        AppController.getInstance().addToRequestQueue(stringRequest, "req_eb_zone");
    }


    /**
     * Empties the EB zone table before the request is sent, so the table stays empty if the
     * request fails or returns a non-success status. On success, each entry's id and zone_name
     * become a row.
     */
    private void updateEBZone() {
        ebZoneSQL.deleteAll();
        Log.d("Update", "EB Zones");
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                new URLS().TNEB_Zones, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("EB Zone", "Response");

                try {
                    JSONObject object = new JSONObject(response);
                    String status = object.getString("status");
                    if (status.equals("success")) {

                        JSONArray jsonArray = (JSONArray) object.get("message");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            String zoneId = jsonObject.getString("id");
                            String zoneName = jsonObject.getString("zone_name");
                            ebZoneSQL.addDetails(new EBZoneDetails(zoneId, zoneName));

                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(getApplicationContext(), "Error in Network connection", Toast.LENGTH_LONG).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> parameters = new HashMap<>();
                parameters.put("pin", "105");
                return parameters;
            }
        };
        // Queued under the same "req_eb_zone" tag as updateFundBanks.
        AppController.getInstance().addToRequestQueue(stringRequest, "req_eb_zone");
    }

    /**
     * The table is cleared before sending and again on success, so a failed request leaves it
     * empty. The notice view keeps its current text until updateNotifications next runs. On
     * success, each string in "message" is stored in array order, and updateNotifications then
     * rereads the table.
     */
    private void loadNotifications() {
        notificationsSQL.deleteAll();
        Log.d("Update", "Notifications");
        StringRequest stringRequest = new StringRequest(Request.Method.POST, new URLS().newsNotifLink, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("Notifications", "Response");

                try {
                    JSONObject object = new JSONObject(response);
                    String status = object.getString("status");
                    if (status.equals("success")) {
                        // Clearing again on success drops any rows written between sending and the
                        // response, so the table holds only this response's strings.
                        notificationsSQL.deleteAll();
                        JSONArray jsonArray = (JSONArray) object.get("message");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            String notifics = (String) jsonArray.get(i);
                            notificationsSQL.getLastInsertedId(new NotificationModel(notifics));
                        }
                        updateNotifications();

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(HomeActivity.this.getApplicationContext(), error.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }) {
            // The mobile username is read when Volley builds the body, so a logout before sending
            // sends whatever PrefManager then holds.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("username", "");
                params.put("token", AppController.APP_VALUE);
                params.put("version_code", Utility.getVersionCode(HomeActivity.this));
                params.put("app_token", getResources().getString(R.string.def_token));
                params.put("user_mob", prefManager.S_USERNAME_NEW());

                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(stringRequest, "req_notifications");
    }


    /**
     * Rebuilds the service-provider table. The table is cleared, three fixed "Select … Operator"
     * rows are inserted at once, and server rows are added when the response arrives. On success,
     * the response's "version" is saved to PrefManager before the rows are parsed. If the request
     * fails, only the three fixed rows remain.
     */
    private void getProviders() {
        providersSQL.deleteAll();
        Log.d("Get Providers", "method");

        providersSQL.addDetails(new ServiceProviderModel("200", "1", "Select Prepaid Operator", "nosms"));
        providersSQL.addDetails(new ServiceProviderModel("300", "2", "Select Postpaid Operator", "nosms"));
        providersSQL.addDetails(new ServiceProviderModel("400", "3", "Select DTH Operator", "nosms"));

        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                new URLS().serviceProvidersLink, new Response.Listener<String>() {
            @Override
            public void onResponse(String Response) {

                try {
                    JSONObject jsonObject = new JSONObject(Response);
                    String status = jsonObject.getString("status");
                    if (status.equals("success")) {
                        // A missing "version" key throws JSONException here, before any server row
                        // is stored.
                        prefManager.setServiceproviderVersion(jsonObject.getString("version"));
                        JSONArray jsonArray = (JSONArray) jsonObject.get("message");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                            String spId = jsonObject1.getString("id");
                            String spType = jsonObject1.getString("type");
                            String spName = jsonObject1.getString("name");
                            String spCode = jsonObject1.getString("smscode");
                            new ServiceProviderModel(spId, spType, spName, spCode);
                            providersSQL.addDetails(new ServiceProviderModel(spId, spType, spName, spCode));
                        }
                    } else {
                        Log.d("Get SP", "Failed");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                });
        // A 20000 ms timeout with zero retries gives a slow server one 20-second attempt; the
        // backoff multiplier of 1.0 has no effect without retries.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0f));
        // Unlike the other requests here, this one is queued without a tag.
        AppController.getInstance().addToRequestQueue(stringRequest);
    }

}
