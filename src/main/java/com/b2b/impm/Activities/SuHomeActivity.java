/*
 * Home screen for a signed-in user. It fills a navigation drawer header from the local user table,
 * shows a tabbed fragment in the content area, and sends drawer and toolbar menu choices to other
 * screens or to logout. On creation it applies a stored color theme and starts a background
 * connectivity check; when that passes, it fetches the wallet balance and shows the latest stored
 * notification in a banner, and it may then show email-verification and rating prompts. The
 * toolbar refresh action re-downloads data with Volley POST requests on the shared AppController
 * queue. A local broadcast receiver is registered only between onResume and onPause and handles
 * push-token and push-message events.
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
import com.b2b.impm.BundlePrefManager;
import com.b2b.impm.Constants.URLS;
import com.b2b.impm.Firebase.util.NotificationUtils;
import com.b2b.impm.Fragments.SuTabFragment;
import com.b2b.impm.Model.EBZoneDetails;
import com.b2b.impm.Model.NotificationModel;
import com.b2b.impm.Model.UserDetails;
import com.b2b.impm.PrefManager;
import com.b2b.impm.R;
import com.b2b.impm.Utility.Utility;
import com.b2b.impm.helper.Comon;
import com.b2b.impm.helper.FundBanksSQL;
import com.b2b.impm.helper.NotificationsSQL;
import com.b2b.impm.helper.SQLiteHandler;
import com.b2b.impm.prefs.ThemePref;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SuHomeActivity extends AppCompatActivity {

    private static final String TAG = "SuHomeActivity";
    DrawerLayout drawerLayout;
    NavigationView navigationView;
    /**
     * Set by the first back press and cleared by a runnable posted two seconds later; while it is
     * true, the next back press exits.
     */
    boolean twice;
    /**
     * rechargeBalance, mobno, navigationName and userTypeNav live in the drawer header view, while
     * balanceText and notifications live in the main layout.
     */
    TextView rechargeBalance, mobno, balanceText, navigationName, userTypeNav, notifications;
    PrefManager prefManager;
    FragmentManager fragmentManager;
    FragmentTransaction fragmentTransaction;
    SQLiteHandler sqLiteHandler;
    private Toolbar toolbar;
    NotificationsSQL notificationsSQL;
    UserDetails userDetails;
    Comon comon;
    /**
     * Created in onCreate, registered in onResume for two actions and unregistered in onPause, so
     * it only fires while the screen is in the foreground.
     */
    private BroadcastReceiver mRegistrationBroadcastReceiver;
    FundBanksSQL fundBanksSQL;
    /**
     * Read once in onCreate; any value other than "1", including null, hides the fund-request
     * drawer item.
     */
    String isFundReq;
    ImageView swipehand;
    private ThemePref themePref;
    final String TAG1 = this.getClass().getName();

    /**
     * Double-press to exit. The first press shows a toast, posts a reset of twice after 2000 ms
     * and then sets twice. A second press inside that window calls finishAffinity to close every
     * activity in this task and then ends the process. Example: presses at 0 ms and 1500 ms exit,
     * while presses at 0 ms and 2500 ms only show the toast again.
     */
    @Override
    public void onBackPressed() {
        Log.d(TAG, "click");
        if (twice) {
            finishAffinity();
            System.exit(0);
        }
        Toast.makeText(this, "Press back again to exit", Toast.LENGTH_SHORT).show();

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                twice = false;
                Log.d(TAG, "twice:" + twice);
            }
        }, 2000);
        // Set after the reset is posted, so the flag stays true for the whole two-second window
        // and then drops back to false.
        twice = true;

    }

    /**
     * Helpers and view references are set up before the calls that read them. In particular,
     * toolbar is looked up before checkTheme runs, because checkTheme paints the toolbar
     * background.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.su_activity_home);

        themePref = new ThemePref(getApplicationContext());

        balanceText = (TextView) findViewById(R.id.rechargeBalanceTextView);

        userDetails = new UserDetails();

        comon = new Comon();

        drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
        navigationView = (NavigationView) findViewById(R.id.navigation);

        // A null tint list keeps drawer menu icons in their own drawable colors instead of one
        // shared tint.
        navigationView.setItemIconTintList(null);
        sqLiteHandler = new SQLiteHandler(getApplicationContext());


        notifications = (TextView) findViewById(R.id.notifyID);

        notificationsSQL = new NotificationsSQL(getApplicationContext());
        fundBanksSQL = new FundBanksSQL(getApplicationContext());
        // A TextView only scrolls a marquee while it is selected, so this is what lets a long
        // notification line move when the layout sets marquee ellipsizing.
        notifications.setSelected(true);

        prefManager = new PrefManager(this.getApplicationContext());

        // The balance, name, type and mobile-number views are looked up inside the drawer's first
        // header view.
        View v = navigationView.getHeaderView(0);

        rechargeBalance = (TextView) v.findViewById(R.id.rechargebalance);
        navigationName = (TextView) v.findViewById(R.id.nameOfUser);
        userTypeNav = (TextView) v.findViewById(R.id.userType);
        mobno = (TextView) v.findViewById(R.id.mobnoOfUser);

        isFundReq = prefManager.isFundReq();
        if (!"1".equals(isFundReq)) {
            hideFundItem();
        }

        // set navigation header details
        getNavName();

        // The check runs on its own thread and returns immediately, so the balance and banner
        // texts keep their layout values until the result is posted back to the UI thread.
        checkNetwork();


        fragmentManager = getSupportFragmentManager();
        // replace removes any fragment already in containerView, such as one restored after
        // recreation, so only this SuTabFragment is shown.
        fragmentTransaction = fragmentManager.beginTransaction();
        SuTabFragment tabFragment = new SuTabFragment();
        fragmentTransaction.replace(R.id.containerView, tabFragment).commit();

        // Each branch is tested on its own against the item id. Money transfer, users, create user
        // and settings also finish this activity, so the user comes back to a freshly created home
        // screen and every onCreate prompt runs again.
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {

            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {
                // The drawer is closed first, whichever item was chosen.
                drawerLayout.closeDrawers();

                if (menuItem.getItemId() == R.id.addwalletupi) {
                    Intent i = new Intent(getApplicationContext(), AddWalletupiActivity.class);
                    startActivity(i);
                }

                if (menuItem.getItemId() == R.id.moneytransfer) {
                    Intent i = new Intent(getApplicationContext(), SuMoneyActivity.class);
                    startActivity(i);
                    finish();
                }

                if (menuItem.getItemId() == R.id.usersMenu) {
                    Intent i = new Intent(getApplicationContext(), UsersActivity.class);
                    startActivity(i);
                    finish();
                }

                if (menuItem.getItemId() == R.id.userscreate) {
                    Intent i = new Intent(getApplicationContext(), CreateUserActivity.class);
                    startActivity(i);
                    finish();
                }

                // Fund requests and complaints open the same ComplaintsActivity; only the
                // activity_type extra ("fund_req" or "comp_req") tells them apart.
                if (menuItem.getItemId() == R.id.fundrequest) {
                    Intent i = new Intent(getApplicationContext(), ComplaintsActivity.class);
                    i.putExtra("activity_type", "fund_req");
                    startActivity(i);
                }

                if (menuItem.getItemId() == R.id.ComplaintsMenu) {
                    Intent i = new Intent(getApplicationContext(), ComplaintsActivity.class);
                    i.putExtra("activity_type", "comp_req");
                    startActivity(i);
                }

                // AccountDetails is reused with a request_type extra; here it asks for
                // "accounts_list", while checkev opens it with "my_profile".
                if (menuItem.getItemId() == R.id.acc_info) {
                    Intent i = new Intent(getApplicationContext(), AccountDetails.class);
                    i.putExtra("request_type", "accounts_list");
                    i.putExtra("title", "Accounts Report");
                    startActivity(i);
                }

                if (menuItem.getItemId() == R.id.AccountsettingsMenu) {
                    Intent i = new Intent(getApplicationContext(), SettingsActivity.class);
                    startActivity(i);
                    finish();
                }

                if (menuItem.getItemId() == R.id.AboutusMenu) {
                    Intent i = new Intent(getApplicationContext(), AboutusActivity.class);
                    startActivity(i);
                }

                if (menuItem.getItemId() == R.id.bank_details) {
                    Intent i = new Intent(getApplicationContext(), BankActivity.class);
                    startActivity(i);
                }

                if (menuItem.getItemId() == R.id.addwallet) {
                    Intent i = new Intent(getApplicationContext(), AddWalletActivity.class);
                    startActivity(i);
                }

                if (menuItem.getItemId() == R.id.rateUsMenu) {
                    Utility.openPlayStore(SuHomeActivity.this);
                }

                if (menuItem.getItemId() == R.id.logoutNav) {
                    doLogout();
                }

                if (menuItem.getItemId() == R.id.CommissionMenu) {
                    Intent i = new Intent(getApplicationContext(), CommissionActivity.class);
                    startActivity(i);
                }

                // Returning false tells NavigationView not to mark the tapped item as checked, so
                // no drawer entry stays highlighted.
                return false;
            }

        });
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The toggle ties the toolbar's navigation icon to the drawer; both accessibility
        // descriptions reuse app_name.
        ActionBarDrawerToggle actionBarDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.app_name, R.string.app_name);
        drawerLayout.setDrawerListener(actionBarDrawerToggle);
        // Sets the icon to match the drawer's current open or closed state, after the toggle is
        // installed as the drawer listener.
        actionBarDrawerToggle.syncState();

        // Register FCM registration complete receiver
        mRegistrationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // checking for type intent filter
                if (intent.getAction().equals("registrationComplete")) {
                    // subscribe to `global` topic to receive app wide notifications
                    FirebaseMessaging.getInstance().subscribeToTopic("global");

                    // After the topic subscription is requested, the stored registration id is
                    // logged again.
                    displayFirebaseRegId();

                } else if (intent.getAction().equals("pushNotification")) {
                    // new push notification is received
                    String message = intent.getStringExtra("message");
                    String title = intent.getStringExtra("title");

                    // The dialog is built on this activity, which is safe to show because the
                    // receiver is only registered while the activity is resumed.
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(SuHomeActivity.this);
                    // Push messages without a title fall back to the generic heading
                    // "Notification".
                    if (title == null) {
                        alertDialogBuilder.setTitle("Notification");
                    } else {
                        alertDialogBuilder.setTitle(title);
                    }
                    alertDialogBuilder.setMessage(message);
                    // Back press and outside touches cannot close the dialog; the "Okay" button
                    // dismisses it by default even though its handler is empty.
                    alertDialogBuilder.setCancelable(false);
                    alertDialogBuilder.setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                        }
                    });

                    alertDialogBuilder.show();
                }
            }
        };

        checkTheme();
        displayFirebaseRegId();
        Log.d(TAG, "onCreate: SuHomeActivity");

        // Both prompt checks can show a dialog in the same onCreate; when both do, the rating
        // dialog opens last and sits on top.
        checkev();

        checkRating();

        // Tapping the banner shows a dialog with the message of the last row returned, because
        // each loop pass overwrites notif. Example: rows "A", "B", "C" show "C". An empty table
        // shows an empty message.
        notifications.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("Update", "Notifications");
                List<NotificationModel> notificationModels = notificationsSQL.getAllNotificationDetails();
                String notif = "";
                for (NotificationModel nm : notificationModels) {
                    notif = nm.getNotificationMsg();
                    Log.d(TAG, "onClick: notif " + notif);
                }
                Utility.doAlert(SuHomeActivity.this, "Notifications", notif);
            }
        });
    }

    /**
     * Called on every onCreate. It first calls setCountForRating(true), then shows the prompt only
     * when the stored rating flag is "1" and the count reads exactly 5. "Rate now" stores "2" and
     * opens the store, "Never" stores "0" and "Later" stores "1". Because the check needs "1",
     * after "2" or "0" this method shows nothing unless "1" is stored again. Dismissing the dialog
     * with back leaves the flag unchanged.
     */
    private void checkRating() {
        prefManager.setCountForRating(true);
        Log.d(TAG, "checkRating: " + prefManager.getCountForRating());
        Log.d(TAG, "checkRating: count " + prefManager.getCountForRating());
        // The comparison is equality, so a count of 4 or 6 shows no prompt;
        // setCountForRating(false) is called as soon as the prompt is shown.
        if ("1".equals(prefManager.getRating()) && prefManager.getCountForRating() == 5) {
            prefManager.setCountForRating(false);
            AlertDialog.Builder b = new AlertDialog.Builder(this);
            b.setTitle("Rate us");
            b.setMessage("Rate us on play store");
            b.setPositiveButton("Rate now", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    prefManager.setRating("2");
                    Utility.openPlayStore(SuHomeActivity.this);
                }
            });

            b.setNegativeButton("Never", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    prefManager.setRating("0");
                }
            });

            b.setNeutralButton("Later", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    prefManager.setRating("1");
                }
            });

            b.show();
        }
    }

    /**
     * The value from getEmailId is handled as a status code, not an address. "2" or "4" gives a
     * dialog with only "Update" that cannot be dismissed. "0" adds "Later" and allows dismissal.
     * "3" changes the message and adds "Later". Any other value, including null, shows nothing.
     * The shared title, message and "Update" button are set first, and each branch adds its own
     * changes.
     */
    private void checkev() {
        String emailId = prefManager.getEmailId();

        // email status 4 and 2 are mandatory
                AlertDialog.Builder ddd = new AlertDialog.Builder(SuHomeActivity.this);
                ddd.setTitle("!! Verify Your Email !!");
                ddd.setMessage("Dear user, Update and verify your Email Address now to get your fund transaction details");
                // "Update" opens the profile screen; as with any dialog button, the dialog closes
                // when it is tapped.
                ddd.setPositiveButton("Update", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent i = new Intent(SuHomeActivity.this, AccountDetails.class);
                        i.putExtra("request_type", "my_profile");
                        startActivity(i);
                    }
                });

        // Comparing from the literal side means a null status falls through every branch without
        // an exception.
        if("2".equals(emailId) || "4".equals(emailId)){
            ddd.setCancelable(false);
            ddd.show();
        } else if ("0".equals(emailId)){
                    ddd.setNegativeButton("Later", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Toast.makeText(getApplicationContext(), "You will get alert dialog often.Kindly update your email address", Toast.LENGTH_LONG).show();
                        }
                    });

                    ddd.setCancelable(true);
                    ddd.show();


        } else if("3".equals(emailId)) {
                    // This replaces the message set above, because the builder keeps only the last
                    // setMessage.
                    ddd.setMessage("Verify your Email");
                    ddd.setNegativeButton("Later", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Toast.makeText(getApplicationContext(), "You will get alert dialog often.Kindly verify your email address", Toast.LENGTH_LONG).show();
                        }
                    });

                    ddd.setCancelable(true);
                    ddd.show();


        }
    }

    /**
     * Applies a stored color theme only when isThemeChanged is exactly "true". The lowercased
     * theme name selects one of eleven color arrays; entry 0 becomes the toolbar and banner
     * background, and entry 2 becomes the status bar color. A name matching no case leaves
     * typedArray null, so nothing is changed.
     */
    private void checkTheme() {
        String isThemeChanged = themePref.getIsThemeChanged();
        String themeName = themePref.getThemeName();

        if ("true".equals(isThemeChanged)) {

            TypedArray typedArray = null;
            final Resources resources = getResources();
            // Lowercasing lets "Blue" or "BLUE" match the "blue" case.
            switch (themeName.toLowerCase()) {
                case "blue":
                    typedArray = resources.obtainTypedArray(R.array.blue);
                    break;
                case "red":
                    typedArray = resources.obtainTypedArray(R.array.red);
                    break;
                case "dark":
                    typedArray = resources.obtainTypedArray(R.array.dark);
                    break;
                case "brown":
                    typedArray = resources.obtainTypedArray(R.array.brown);
                    break;
                case "pink":
                    typedArray = resources.obtainTypedArray(R.array.pink);
                    break;
                case "lime":
                    typedArray = resources.obtainTypedArray(R.array.lime);
                    break;
                case "grey":
                    typedArray = resources.obtainTypedArray(R.array.grey);
                    break;
                case "orange":
                    typedArray = resources.obtainTypedArray(R.array.orange);
                    break;
                case "purple":
                    typedArray = resources.obtainTypedArray(R.array.purple);
                    break;
                case "green":
                    typedArray = resources.obtainTypedArray(R.array.green);
                    break;
                case "light":
                    typedArray = resources.obtainTypedArray(R.array.light);
                    break;
            }

            String primary = null;

            String darkPrimary = null;
            if (typedArray != null) {
                primary = typedArray.getString(0);

                darkPrimary = typedArray.getString(2);

                toolbar.setBackgroundColor(Color.parseColor(primary));
                notifications.setBackgroundColor(Color.parseColor(primary));
                ColorStateList colorStateList = ColorStateList.valueOf(Color.parseColor(primary));

                int darkPrimaryColor = Color.parseColor(darkPrimary);
                Window window = getWindow();

                // The status bar color set next only takes effect while the window draws its own
                // system bar backgrounds.
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

                window.setStatusBarColor(darkPrimaryColor);

                // Returns the array to the resource system after every value has been read; it
                // must not be used after this.
                typedArray.recycle();

            }
        }
    }

    // Fetches reg id from shared preferences
    // and logs it
    private void displayFirebaseRegId() {

        // pref.getString returns null, and the log prints "null", when nothing is stored under
        // regId in the ah_firebase preferences file.
        SharedPreferences pref = getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        String regId = pref.getString("regId", null);

        Log.e(TAG, "Firebase reg id: " + regId);

    }

    /**
     * The same receiver is registered twice, once per action. LocalBroadcastManager then delivers
     * both actions to it, and the single unregister in onPause removes both registrations.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // register GCM registration complete receiver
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
        // Unregistering on every pause keeps push dialogs from being built while the screen is not
        // in front.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
        super.onPause();
    }

    /**
     * Hides only the fund-request entry; the item stays in the menu and the rest of the drawer is
     * unchanged.
     */
    private void hideFundItem() {
        navigationView.getMenu().findItem(R.id.fundrequest).setVisible(false);
    }

    /**
     * POSTs a fixed pin parameter to FUND_BANKS. When status is "success", each element of the
     * message array becomes an EBZoneDetails (id, name) passed to fundBanksSQL.addDetails. The
     * table is not cleared here, so repeated refreshes call addDetails again for the same ids.
     * Network errors are ignored, and JSON errors only print a stack trace.
     */
    private void updateFundBanks() {
        Log.d("Update", "Banks");
        StringRequest banksRequest = new StringRequest(Request.Method.POST, new URLS().FUND_BANKS, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("Banks", "Response");
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    if (status.equals("success")) {
                        JSONArray jsonArray = (JSONArray) jsonObject.get("message");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject j = jsonArray.getJSONObject(i);
                            String bkid = j.getString("id");
                            String bkname = j.getString("name");
                            EBZoneDetails ebd = new EBZoneDetails(bkid, bkname);
                            fundBanksSQL.addDetails(ebd);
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
                Map<String, String> params = new HashMap<>();

                params.put("pin", "105");

                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(banksRequest, "req_eb_zone");
    }

    /**
     * POSTs to check_engines and, when status is "success", stores the whole raw response string
     * through BundlePrefManager.setJsonData rather than any parsed field. Errors are ignored, and
     * this runs only from the refresh action.
     */
    private void checkAppVersionNew() {
        Log.d("Log ", "checkAppVersion: ");
        prefManager.getServiceproviderVersion();
        StringRequest updateVesrsion = new StringRequest(Request.Method.POST, new URLS().check_engines, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, "Version Response : " + response);

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    if ("success".equals(status)) {
                        BundlePrefManager bm = new BundlePrefManager(getApplicationContext());
                        bm.setJsonData(response);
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

        AppController.getInstance().addToRequestQueue(updateVesrsion, "check_version");

    }

    /**
     * Both checks run on a new plain thread. The results reach the UI only through runOnUiThread
     * in updateUI or updateErrNetwork. The code proceeds only when the device is connected and the
     * code is exactly 200; for example, connected with code 503 shows the error toast.
     */
    private void checkNetwork() {

        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean isConnected = Utility.isConnected(SuHomeActivity.this.getApplicationContext());
                int responseCode = Utility.getCode(SuHomeActivity.this.getApplicationContext());
                if (isConnected && responseCode == 200) {
                    // proceed
                    updateUI(responseCode);

                } else {
                    updateErrNetwork(responseCode);
                }
            }
        }).start();
    }

    /**
     * Called from the background thread, so the toast is posted to the UI thread.
     */
    private void updateErrNetwork(final int responseCode) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), "Check your Internet connection", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Moves to the UI thread because updateNotifications sets the banner text directly.
     */
    private void updateUI(int responseCode) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateBalance(prefManager.S_USERNAME());
                updateNotifications();
            }
        });
    }

    /**
     * POSTs the user name, app token, version code, def_token string and the S_USERNAME_NEW value
     * to userWalletBalLink. On "success", message holds the balance, which is saved to prefs and
     * shown in two places. Example: "250.00" becomes "Wallet Balance: ₹250.00" in the drawer
     * header and "₹250.00" on the main screen. Volley delivers responses on the main thread, so
     * setText is allowed here. Failures are only logged.
     */
    private void updateBalance(final String SHANAME) {
        Log.d("Get", "balance");
        StringRequest strRequest = new StringRequest(Request.Method.POST, new URLS().userWalletBalLink, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("Response", response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    Log.d("Status :", status);
                    if (status.equals("success")) {
                        String message = jsonObject.getString("message");
                        Log.d("Balance :", message);
                        prefManager.setBalance(message);
                        rechargeBalance.setText("Wallet Balance: " + "₹" + message);
                        balanceText.setText("₹" + message);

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
                Map<String, String> params = new HashMap<>();
                // user_name comes from S_USERNAME, passed in by both callers, while user_mob comes
                // from a separate preference, S_USERNAME_NEW.
                params.put("user_name", SHANAME);
                params.put("token", AppController.APP_VALUE);
                params.put("version_code", Utility.getVersionCode(SuHomeActivity.this));
                params.put("app_token", SuHomeActivity.this.getResources().getString(R.string.def_token));
                String username = prefManager.S_USERNAME_NEW();
                params.put("user_mob", username);
                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(strRequest, "req_balance");
    }

    /**
     * Every stored row with a non-null message overwrites the banner, with "<br>" removed, so the
     * banner ends on the last such message. Example: rows "Hi<br>there" and null leave "Hithere".
     * An empty table keeps the banner's previous text.
     */
    private void updateNotifications() {
        Log.d("Update", "Notifications");
        List<NotificationModel> notificationModels = notificationsSQL.getAllNotificationDetails();
        for (NotificationModel nm : notificationModels) {
            String notif = nm.getNotificationMsg();
            if (notif != null) {
                notifications.setText(notif.replace("<br>", ""));
            }
        }
    }

    private void refreshContent() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

            }
        }, 3000);
    }

    // Reads the stored users into the navigation header
    private void getNavName() {
        Log.d("Reading Name", " from Database");
        List<UserDetails> userDetails = sqLiteHandler.getAllUsers();
        // Each stored user overwrites the header fields, so with several rows the last one wins,
        // and with none the layout defaults stay.
        for (UserDetails ud : userDetails) {
            String username = ud.getUsername();
            navigationName.setText(username);
            // The header's mobile-number view is filled from getName, not from a phone field.
            String mobiNo = ud.getName();
            mobno.setText(mobiNo);
            String type = ud.getType();
            // Only the three known type strings map to a label; any other type blanks the type
            // line.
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

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The inflated menu is expected to contain logOutBtn and refreshBtn, which
        // onOptionsItemSelected handles; returning true shows it.
        getMenuInflater().inflate(R.menu.menu_new, menu);
        return true;
    }

    /**
     * Clears remember-me, the stored password and both stored usernames, deletes the local user
     * rows, resets the rating counter and sets grid display back on. It then opens SignIn and
     * finishes this screen. The notification and fund-bank tables are left as they are.
     */
    private void doLogout() {
        ProgressDialog progressDialog = new ProgressDialog(SuHomeActivity.this);
        progressDialog.setMessage("Logging out...");
        prefManager.setGridShow(true);
        prefManager.setRememberMe(false);
        prefManager.setSPASSWORD("");
        prefManager.setSUSERNAME("");
        prefManager.setSUSERNAME_NEW("");
        sqLiteHandler.deleteUsers();
        prefManager.setCountForRating(false);
        startActivity(new Intent(getApplicationContext(), SignIn.class));
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Returning true marks the item as handled so it is not passed to the superclass.
        if (id == R.id.logOutBtn) {
            doLogout();
            return true;
        }
        if (id == R.id.refreshBtn) {
            // Order matters: loadNotifications empties the table right away and only queues its
            // request. The updateNotifications call below therefore finds no rows and leaves the
            // banner as it was. The new text appears when the response handler calls
            // updateNotifications itself.
            loadNotifications();
            updateBalance(prefManager.S_USERNAME());
            updateNotifications();
            updateFundBanks();
            checkAppVersionNew();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Deletes all stored notifications immediately, so the table stays empty until a successful
     * response arrives or stays empty if the request fails. On error, a toast shows Volley's error
     * message. The username parameter is always sent empty, and the user is identified by
     * user_mob.
     */
    private void loadNotifications() {
        notificationsSQL.deleteAll();
        Log.d("Update", "Notifications");
        StringRequest notificationsRequest = new StringRequest(Request.Method.POST, new URLS().newsNotifLink, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("Notifications", "Response");
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    if (status.equals("success")) {
                        // Clearing again at response time means the table holds only this
                        // response's list, even if rows were written while the request was in
                        // flight.
                        notificationsSQL.deleteAll();
                        JSONArray jsonArray = (JSONArray) jsonObject.get("message");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            // Each array element is read as a plain string, wrapped in a
                            // NotificationModel and passed to notificationsSQL.getLastInsertedId.
                            String data = (String) jsonArray.get(i);
                            NotificationModel notificationModel = new NotificationModel(data);
                            notificationsSQL.getLastInsertedId(notificationModel);
                        }
                        // Refreshes the banner once all elements have been handed to
                        // notificationsSQL, so it shows the last message of this response.
                        updateNotifications();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(SuHomeActivity.this.getApplicationContext(), error.getMessage(), Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("username", "");
                params.put("token", AppController.APP_VALUE);
                params.put("version_code", Utility.getVersionCode(SuHomeActivity.this));
                params.put("app_token", SuHomeActivity.this.getResources().getString(R.string.def_token));
                String un = prefManager.S_USERNAME_NEW();
                params.put("user_mob", un);
                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(notificationsRequest, "req_notifications");
    }


}
