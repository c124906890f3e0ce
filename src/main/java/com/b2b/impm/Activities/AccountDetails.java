/*
 * Shows one account or service screen inside a single activity, choosing the fragment from the
 * launching intent's "request_type" extra; a few request types open another activity instead. On
 * creation it shows or hides the AEPS balance by user type, posts a wallet-balance request, fills
 * the notification line from the local notification table, and starts a background connectivity
 * check that refreshes both again when the check passes. A local broadcast receiver is registered
 * in onResume and removed in onPause; it subscribes to the "global" topic on
 * "registrationComplete" and shows a dialog on "pushNotification". A balance reply whose status is
 * not "success" clears stored credentials and local tables and sends the user to SignIn.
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
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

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
import com.b2b.impm.Fragments.AccountsinfoFragment;
import com.b2b.impm.Fragments.AccountslistFragment;
import com.b2b.impm.Fragments.AepsTabFragment;
import com.b2b.impm.Fragments.AepsTabFragmentNew;
import com.b2b.impm.Fragments.AllReportTabFragment;
import com.b2b.impm.Fragments.ChallonTabFragment;
import com.b2b.impm.Fragments.ChangePasswordFragment;
import com.b2b.impm.Fragments.CommissionFragment;
import com.b2b.impm.Fragments.EBTabFragment;
import com.b2b.impm.Fragments.FastagTabFragment;
import com.b2b.impm.Fragments.FragmentAddWalletTransaction;
import com.b2b.impm.Fragments.FragmentAepsInit;
import com.b2b.impm.Fragments.FragmentAepsPayoutBanks;
import com.b2b.impm.Fragments.FragmentCustomerCare;
import com.b2b.impm.Fragments.FragmentMoneyLastTransactions;
import com.b2b.impm.Fragments.FragmentReceipt;
import com.b2b.impm.Fragments.Fragment_Rcab;
import com.b2b.impm.Fragments.LedgerFragment;
import com.b2b.impm.Fragments.MyProfileFragment;
import com.b2b.impm.Fragments.NewComplaintTabFragment;
import com.b2b.impm.Fragments.ParentDetailsFragment;
import com.b2b.impm.Fragments.RechargeTabFragment;
import com.b2b.impm.Fragments.ReportTabFragment;
import com.b2b.impm.Fragments.Tneb_Transaction_Fragment;
import com.b2b.impm.Fragments.UserLedgerFragment;
import com.b2b.impm.Fragments.UtilityTabFragment;
import com.b2b.impm.Fragments.UtilityhubFragment;
import com.b2b.impm.Fragments.ViewComplaintFragment;
import com.b2b.impm.Model.NotificationModel;
import com.b2b.impm.Model.UserDetails;
import com.b2b.impm.PrefManager;
import com.b2b.impm.R;
import com.b2b.impm.Utility.Utility;
import com.b2b.impm.helper.NotificationsSQL;
import com.b2b.impm.helper.SQLiteHandler;
import com.b2b.impm.prefs.ThemePref;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountDetails extends AppCompatActivity {
    private Toolbar toolbar;
    DrawerLayout drawerLayout;
    NavigationView navigationView;
    NotificationsSQL notificationsSQL;
    /**
     * Username read once in onCreate; the background refresh in updateUI reuses this copy instead
     * of reading preferences again.
     */
    String shaname;
    PrefManager prefManager;
    TextView balanceToolbar;
    TextView aepsBalance;

    TextView navigationName;
    TextView userTypeNav;
    TextView notifications;
    /**
     * Intent extras; null when the activity is started without extras, in which case no fragment
     * is chosen and the container stays empty.
     */
    Bundle bundle;
    /**
     * Chosen fragment; stays null when the request type is missing or unknown, and for the types
     * that only start another activity.
     */
    Fragment fragment;
    private ThemePref themePref;
    /**
     * Email flag read again from preferences on every back press, so a change made elsewhere takes
     * effect on the next press.
     */
    String e_v;
    SQLiteHandler sqLiteHandler;
    private BroadcastReceiver mRegistrationBroadcastReceiver;
    private TextView titleTextView;
    /**
     * Log tag shared by the activity's lifecycle and Firebase log lines.
     */
    private static final String TAG = "HomeActivity";
    /**
     * Recipient id copied from the extras for the "accounts_info" screen.
     */
    String to_id;
    UserDetails userDetails;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This layout supplies every view looked up below, including toolbar, containerView, both
        // balance views, the title and notifyID.
        setContentView(R.layout.activity_changepassword);
        balanceToolbar = (TextView) findViewById(R.id.rechargeBalanceTextView);
        titleTextView = findViewById(R.id.app_title);
        prefManager = new PrefManager(getApplicationContext());
        aepsBalance = findViewById(R.id.aepsBalanceTextView);
        // Comparing from the literal side keeps a null user type out of trouble: null or any type
        // other than "retailer" hides the AEPS balance.
        if ("retailer".equals(prefManager.getUsertype())) {
            aepsBalance.setVisibility(View.VISIBLE);
        } else {
            aepsBalance.setVisibility(View.GONE);
        }
        sqLiteHandler = new SQLiteHandler(getApplicationContext());
        bundle = getIntent().getExtras();
        notifications = (TextView) findViewById(R.id.notifyID);
        themePref = new ThemePref(getApplicationContext());
        notifications.setSelected(true);
        shaname = prefManager.S_USERNAME();
        notificationsSQL = new NotificationsSQL(getApplicationContext());
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Only queues the request; balance views are filled later when the reply arrives on the
        // main thread.
        updateBalance(prefManager.S_USERNAME());
        updateNotifications();
        // Runs on its own thread, so a passing check triggers a second balance and notification
        // refresh after this one.
        checkNetwork();
        FragmentManager fragmentManager = getSupportFragmentManager();
        // The field is null on every new instance, so this block runs on each onCreate. It adds at
        // most one fragment to containerView, and only on a fresh start, since a restored fragment
        // manager already holds it.
        if (fragment == null) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();

            // Without extras the transaction below is still committed, just with nothing added.
            if (bundle != null) {

                String request_type = bundle.getString("request_type");

                Log.d(TAG, "onCreate: request_type " + request_type);

                if (request_type != null) {
                    // The extra title is shown for every type first; cases such as
                    // "recharge_report" ("Reports") and "rcab_recharge" ("Rcab Recharge")
                    // overwrite it, and a missing title leaves the text view empty.
                    String title = bundle.getString("title");

                    titleTextView.setText(title);

                    switch (request_type) {

                        case "accounts_list":
                            titleTextView.setText(bundle.getString("title"));
                            fragment = new AccountslistFragment();
                            break;
                        case "my_profile":
                            fragment = new MyProfileFragment();
                            titleTextView.setText(bundle.getString("title"));
                            break;

                        // These three request types open the same fragment with no arguments set
                        // here.
                        case "cyrus_aeps":
                            fragment = new AepsTabFragmentNew();
                            break;

                        case "eko_aeps":
                            fragment = new AepsTabFragmentNew();
                            break;

                        case "cyruspayout":
                            fragment = new AepsTabFragmentNew();
                            break;

                        // The AEPS reloads and the grid's AEPS Payout tile; AepsTabFragment picks
                        // the page from these request types.
                        case "aeps_tab":
                        case "aeps1_tab":
                        case "aeps_payout":
                            fragment = new AepsTabFragment();
                            break;

                        case "recharge_report":
                            Log.d(TAG, "onCreate: request_type1 " + request_type);
                            titleTextView.setText("Reports");
                            fragment = new ReportTabFragment();
                            break;
                        // The receipt hides the toolbar and notification line and gets the whole
                        // extras bundle as its arguments.
                        case "receipt":

                            titleTextView.setText(bundle.getString("title"));
                            toolbar.setVisibility(View.GONE);
                            notifications.setVisibility(View.GONE);
                            Log.d(TAG, "onCreate: " + bundle);
                            fragment = new FragmentReceipt();

                            fragment.setArguments(bundle);

                            break;


                        // Shares CommissionFragment with "commissions" further down.
                        case "bank_details":
                            fragment = new CommissionFragment();
                            break;
                        case "eb_report":
                            fragment = new Tneb_Transaction_Fragment();
                            break;
                        case "reports":
                            fragment = new AllReportTabFragment();
                            break;
                        case "ledger_report":
                            fragment = new LedgerFragment();
                            break;
                        case "list_complaint":
                            fragment = new ViewComplaintFragment();
                            break;
                        case "payment_gateway":
                            // Leaves fragment null, so this activity stays underneath
                            // AddWalletActivity with an empty container.
                            Intent addWallet = new Intent(getApplicationContext(), AddWalletActivity.class);
                            startActivity(addWallet);
                            break;
                        case "challon":
                            fragment = new ChallonTabFragment();
                            break;

                        case "fast_tag":
                            fragment = new FastagTabFragment();
                            break;
                        case "register_complaint":
                            fragment = new NewComplaintTabFragment();
                            break;


                        case "prepaid":

                            Log.d(TAG, "onCreate: request_type1 " + request_type);

                            fragment = new RechargeTabFragment();
                            break;
                        case "rcab_recharge":
                            titleTextView.setText("Rcab Recharge");
                            fragment = new Fragment_Rcab();
                            break;
                        case "others":
                            fragment = new UtilityTabFragment();
                            break;
                        case "commissions":
                            fragment = new CommissionFragment();
                            break;
                        // The full extras bundle is passed on so the fragment can read the same
                        // values the activity received.
                        case "open_bbps":
                            fragment = new UtilityhubFragment();
                            fragment.setArguments(bundle);
                            break;
                        // The switch is case-sensitive: "Rcab" and "rcab_recharge" both open
                        // Fragment_Rcab, but only the latter sets a fixed title.
                        case "Rcab":
                            fragment = new Fragment_Rcab();
                            break;
                        case "tneb":
                            fragment = new EBTabFragment();
                            break;

                        case "request_for_fund":

                            // Opens the complaints screen in its fund-request mode, tagged
                            // "fund_req_ret"; no fragment is added here.
                            Intent complaints = new Intent(getApplicationContext(), ComplaintsActivity.class);
                            complaints.putExtra("activity_type", "fund_req_ret");
                            startActivity(complaints);
                            break;

                        case "accounts_info":
                            titleTextView.setText(bundle.getString("title"));
                            // Kept in the field as well, and the bundle carrying "to_id" becomes
                            // the fragment's arguments.
                            to_id = bundle.getString("to_id");
                            bundle.putString("to_id", to_id);

                            fragment = new AccountsinfoFragment();

                            fragment.setArguments(bundle);
                            break;

                        case "change_password":
                            fragment = new ChangePasswordFragment();
                            titleTextView.setText(bundle.getString("title"));
                            break;
                        case "contact_us":
                            fragment = new FragmentCustomerCare();
                            break;
                        case "user_ledger":
                            titleTextView.setText(bundle.getString("title"));

                            fragment = new UserLedgerFragment();
                            break;

                        case "payment_report":
                            fragment = new FragmentAddWalletTransaction();
                            break;

                        case "money_transfer_report":
                            fragment = new FragmentMoneyLastTransactions();
                            break;

                        case "parent_details":
                            fragment = new ParentDetailsFragment();
                            titleTextView.setText(bundle.getString("title"));
                            break;
                        case "aeps_payout_banks":
                            fragment = new FragmentAepsPayoutBanks();
                            break;
                        case "aeps_init":
                            fragment = new FragmentAepsInit();
                            break;

                    }
                }

            }

            // request types that only open another activity leave no fragment to add
            if (fragment != null && savedInstanceState == null) {
                transaction.add(R.id.containerView, fragment);
            }
            // Committed while the activity is still being created, before any state is saved, so
            // the commit cannot hit the after-save restriction.
            transaction.commit();

        }

        // Assigned in onCreate, which always runs before onResume registers it, so registration
        // never sees a null receiver.
        mRegistrationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // checking for type intent filter
                if (intent.getAction().equals("registrationComplete")) {
                    // gcm successfully registered
                    // now subscribe to `global` topic to receive app wide notifications
                    FirebaseMessaging.getInstance().subscribeToTopic("global");

                    displayFirebaseRegId();

                } else if (intent.getAction().equals("pushNotification")) {
                    // new push notification is received

                    String message = intent.getStringExtra("message");
                    String title = intent.getStringExtra("title");

                    // The dialog needs the activity as its context because it must attach to this
                    // activity's window.
                    AlertDialog.Builder alertBuilder = new AlertDialog.Builder(AccountDetails.this);

                    // A push without a title falls back to the fixed heading "Notification".
                    if (title == null)
                        alertBuilder.setTitle("Notification");
                    else
                        alertBuilder.setTitle(title);

                    alertBuilder.setMessage(message);
                    // Not cancelable, so back or an outside tap won't dismiss it; the empty
                    // listener still lets Okay close the dialog.
                    alertBuilder.setCancelable(false);

                    alertBuilder.setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });

                    alertBuilder.show();

                }
            }
        };

        checkTheme();
        // Only logs the stored registration id; nothing else reads its result.
        displayFirebaseRegId();
    }

    @Override
    public void onBackPressed() {
        e_v = prefManager.getEmailId();
        // While the flag is "2" or "4" the press is consumed and an indefinite snackbar is shown;
        // any other value, null included, falls through to normal back handling.
        if (("2".equals(e_v)) || ("4".equals(e_v))) {
            Snackbar snackbar = Snackbar.make(notifications, "Verify your Email to continue", Snackbar.LENGTH_INDEFINITE);
            // The empty action still dismisses the snackbar when tapped, leaving the user on this
            // screen.
            snackbar.setAction("Okay", new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
            snackbar.show();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Recolours the toolbar, notification line and status bar, but only when the stored change
     * flag is exactly "true"; an unmatched theme name leaves typedArray null and changes nothing.
     */
    private void checkTheme() {
        String isThemeChanged = themePref.getIsThemeChanged();
        String theme = themePref.getThemeName();

        if ("true".equals(isThemeChanged)) {
            Resources resources = getResources();
            TypedArray typedArray = null;
            switch (theme.toLowerCase()) {

                case "blue":
                    typedArray = resources.obtainTypedArray(R.array.blue);
                    break;
                case "grey":
                    typedArray = resources.obtainTypedArray(R.array.grey);
                    break;
                case "red":
                    typedArray = resources.obtainTypedArray(R.array.red);
                    break;
                case "pink":
                    typedArray = resources.obtainTypedArray(R.array.pink);
                    break;
                case "orange":
                    typedArray = resources.obtainTypedArray(R.array.orange);
                    break;
                case "purple":
                    typedArray = resources.obtainTypedArray(R.array.purple);
                    break;
                case "brown":
                    typedArray = resources.obtainTypedArray(R.array.brown);
                    break;
                case "green":
                    typedArray = resources.obtainTypedArray(R.array.green);
                    break;
                case "lime":
                    typedArray = resources.obtainTypedArray(R.array.lime);
                    break;
                case "dark":
                    typedArray = resources.obtainTypedArray(R.array.dark);
                    break;
                case "light":
                    typedArray = resources.obtainTypedArray(R.array.light);
                    break;

            }

            if (typedArray != null) {
                // Each theme array keeps its primary colour at index 0 and its dark colour at
                // index 2; each colour string must be in a format Color.parseColor accepts, such
                // as "#RRGGBB", or it throws.
                String colorPrimary = typedArray.getString(0);

                //set toolbar color
                toolbar.setBackgroundColor(Color.parseColor(colorPrimary));
                notifications.setBackgroundColor(Color.parseColor(colorPrimary));
                ColorStateList defaultColors = ColorStateList.valueOf(Color.parseColor(colorPrimary));

                //set status bar color
                int colorDark = Color.parseColor(typedArray.getString(2));
                Window window = getWindow();
                // The status bar colour set on the next line only shows when the window draws the
                // system bar backgrounds, so this flag comes first.
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(colorDark);
                // Recycled only after both reads; the array must not be read after this call.
                typedArray.recycle();

                int[][] states = new int[][]{
                        new int[]{-android.R.attr.state_checked},
                        new int[]{android.R.attr.state_checked}
                };

                int[] colorsList = new int[]{
                        Color.parseColor("#cccccc"),
                        Color.parseColor(colorPrimary)
                };

                ColorStateList colorStateList = new ColorStateList(states, colorsList);
            }
        }
    }

    /**
     * Reads "regId" from the private "ah_firebase" preferences, getting null when it was never
     * stored, and only writes it to the log.
     */
    private void displayFirebaseRegId() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences("ah_firebase", MODE_PRIVATE);
        String regId = pref.getString("regId", null);

        Log.e(TAG, "Firebase reg id: " + regId);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The same receiver is registered under two filters; one unregister call in onPause
        // removes both, so the two methods must stay paired.
        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                new IntentFilter("registrationComplete"));

        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                new IntentFilter("pushNotification"));

        // clear the notification area when the app is opened
        NotificationUtils.clearNotifications(getApplicationContext());
    }

    @Override
    protected void onPause() {
        // Unregistered before the superclass call, so no broadcast reaches the receiver while
        // paused; pushes arriving then are missed.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
        super.onPause();
    }

    private void checkNetwork() {
        // The connectivity checks run off the main thread; both outcomes are posted back with
        // runOnUiThread before any view is touched.
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean isConnected = Utility.isConnected(getApplicationContext());
                int code = Utility.getCode(getApplicationContext());

                // Both must pass: connected with code 200 refreshes, while connected with code
                // 500, or no connection at all, only shows the toast.
                if (!isConnected || code != 200)
                    updateErrNetwork(code);
                else {
                    updateUI(code);
                }

            }
        }).start();

    }


    /**
     * The code is passed in, but the message shown is always the same generic connection toast.
     */
    private void updateErrNetwork(final int code) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), "Check your Internet connection", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Refreshes with the username captured in onCreate, then reloads the notification line from
     * the local table.
     */
    private void updateUI(int code) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateBalance(shaname);
                updateNotifications();

            }
        });
    }


    /**
     * Loops over every stored user, so each row overwrites the labels and the last row's name and
     * type stay shown.
     */
    private void getNavName() {
        Log.d("Reading Name", " from Database");
        List<UserDetails> userDetails = sqLiteHandler.getAllUsers();

        for (UserDetails u : userDetails) {
            String username = u.getUsername();
            navigationName.setText(username);
            String type = u.getType();

            // Maps the three known account types to their string resources; any other type clears
            // the label.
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
     * Each non-null message overwrites the text, so the last row with a message is the one shown;
     * an empty table leaves the current text untouched.
     */
    private void updateNotifications() {
        Log.d("Update", "Notifications");
        List<NotificationModel> notificationModel;
        notificationModel = notificationsSQL.getAllNotificationDetails();

        for (NotificationModel nk : notificationModel) {
            String notification = nk.getNotificationMsg();
            if (notification != null) {
                // Only literal "<br>" tags are removed; other markup in the message is shown as
                // text.
                String notify = notification.replace("<br>", "");
                notifications.setText(notify);
            }
        }
    }

    /**
     * Posts the user's credentials to the wallet-balance endpoint; the reply's "status" decides
     * between updating balances and logging the user out.
     */
    private void updateBalance(final String shaname) {
        Log.d("Get", "balance");
        StringRequest stringRequest = new StringRequest(Request.Method.POST, new URLS().userWalletBalLink, new Response.Listener<String>() {
            @Override
            public void onResponse(String serverResponse) {
                Log.d("Response", serverResponse);
                try {
                    JSONObject jsonObject = new JSONObject(serverResponse);
                    String status = jsonObject.getString("status");
                    Log.d("Status :", status);
                    // On success "message" holds the main balance and "aeps_bal" the AEPS balance,
                    // so a reply of 120.50 and 35 shows "₹120.50" and "AEPS ₹35".
                    if (status.equals("success")) {
                        String bal = jsonObject.getString("message");
                        // A reply without "aeps_bal" throws here, after the main balance is read
                        // but before it is stored or shown, so neither view changes.
                        String aepsBalance = jsonObject.getString("aeps_bal");
                        Log.d("Balance :", bal);
                        // The main balance is also saved in preferences for other screens to read.
                        prefManager.setBalance(bal);
                        balanceToolbar.setText("₹" + bal);
                        AccountDetails.this.aepsBalance.setText("AEPS ₹" + aepsBalance);
                    } else {
                        Toast.makeText(AccountDetails.this, "Session Expired Kindly Login Again", Toast.LENGTH_LONG).show();
                        ProgressDialog progressDialog = new ProgressDialog(getApplicationContext());
                        progressDialog.setMessage("Logging out...");

                        // Clears remember-me, both stored usernames and the password, so the
                        // sign-in screen cannot log in again automatically.
                        prefManager.setRememberMe(false);
                        prefManager.setSPASSWORD("");
                        prefManager.setSUSERNAME("");
                        prefManager.setSUSERNAME_NEW("");
                        prefManager.setCountForRating(false);

                        // Local users and notifications are wiped so the next account starts with
                        // empty tables.
                        sqLiteHandler.deleteUsers();
                        notificationsSQL.deleteAll();
                        Intent signIn = new Intent(getApplicationContext(), SignIn.class);
                        // Finishing before starting SignIn still works, because the activity is
                        // only marked finishing and is not yet destroyed.
                        AccountDetails.this.finish();
                        startActivity(signIn);
                    }
                } catch (JSONException e) {
                    // Malformed JSON is only logged; balances and session stay as they were.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network or server errors are logged only, with no message to the user and no
                // retry.
                VolleyLog.d("volleyErr", error.getMessage());
            }

        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("user_name", shaname);
                params.put("token", AppController.APP_VALUE);
                params.put("version_code", Utility.getVersionCode(AccountDetails.this));
                params.put("app_token", getResources().getString(R.string.def_token));
                params.put("user_mob", prefManager.S_USERNAME_NEW());
                return params;
            }
        };
        // Queued on the shared application request queue under the tag "req_balance".
        AppController.getInstance().addToRequestQueue(stringRequest, "req_balance");
    }

}
