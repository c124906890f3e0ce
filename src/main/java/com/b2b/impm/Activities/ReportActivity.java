/*
 * Shows a reports screen: a report tab fragment under a toolbar that carries the wallet balance
 * and a scrolling banner with the latest stored notification message. onCreate sets up the
 * preference and database helpers, then runs a connectivity check. When the device is online, the
 * check posts a Volley request for the balance and fills the banner from the local notifications
 * table. It also applies the saved theme colours. Between onResume and onPause, one local
 * broadcast receiver handles the Firebase registration and push events and shows pushes as a
 * dialog. The back key and the logout menu item open another screen and finish this one.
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
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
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
import com.b2b.impm.Fragments.ReportTabFragment;
import com.b2b.impm.Model.NotificationModel;
import com.b2b.impm.PrefManager;
import com.b2b.impm.R;
import com.b2b.impm.Utility.Utility;
import com.b2b.impm.helper.EbZoneSQL;
import com.b2b.impm.helper.NotificationsSQL;
import com.b2b.impm.helper.SQLiteHandler;
import com.b2b.impm.prefs.ThemePref;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportActivity extends AppCompatActivity {
    /**
     * Kept only for the single transaction in onCreate that places the report tab fragment.
     */
    FragmentManager fragmentManager;
    FragmentTransaction fragmentTransaction;
    PrefManager prefManager;
    /**
     * notifications is the banner that shows the newest stored notification message and is also
     * tinted by checkTheme.
     */
    TextView moneybaltoolbar,notifications;
    SQLiteHandler sqliteHandler;
    NotificationsSQL notificationsSQL;
    /**
     * balanceText receives the balance returned by updateBalance, prefixed with the rupee sign.
     */
    TextView balanceText,mobno;
    /**
     * Username read once in onCreate and later sent as user_name in the balance request.
     */
    String shaname;
    EbZoneSQL ebZoneSQL;
    private Toolbar toolbar;
    private ThemePref themePref;
    /**
     * One receiver instance is registered for two actions in onResume and removed from both in
     * onPause.
     */
    private BroadcastReceiver mRegistrationBroadcastReceiver;
    private static final String TAG = "MoneyActivity";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setContentView must run before any findViewById call below, or those calls return null.
        setContentView(R.layout.activity_tabs);
        balanceText=(TextView)findViewById(R.id.rechargeBalanceTextView);
        themePref = new ThemePref(getApplicationContext());
        fragmentManager=getSupportFragmentManager();
        fragmentTransaction=fragmentManager.beginTransaction();
        notificationsSQL = new NotificationsSQL(getApplicationContext());
        ReportTabFragment reportTabFragment=new ReportTabFragment();
        // replace swaps out whatever already sits in the container, so a recreated activity ends
        // up with a fresh ReportTabFragment rather than two stacked ones.
        fragmentTransaction.replace(R.id.containerView,reportTabFragment).commit();

        notifications = findViewById(R.id.notifyID);
        // The banner is put in the selected state so its text can marquee-scroll if the layout
        // sets that up.
        notifications.setSelected(true);

        prefManager = new PrefManager(getApplicationContext());
        sqliteHandler = new SQLiteHandler(getApplicationContext());

        shaname=prefManager.S_USERNAME();
        ebZoneSQL = new EbZoneSQL(getApplicationContext());

        // This runs after the helpers and shaname are set, because a successful check reads them
        // at once. The toolbar is assigned after this call.
        checkNetwork();

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Both actions reach this receiver only while the activity is resumed, because
        // registration happens in onResume and removal in onPause.
        mRegistrationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                // checking for type intent filter
                if (intent.getAction().equals("registrationComplete")) {
                    // Once Firebase registration completes, the device subscribes to the "global"
                    // topic and the stored registration id is logged again.
                    FirebaseMessaging.getInstance().subscribeToTopic("global");
                    displayFirebaseRegId();
                } else if (intent.getAction().equals("pushNotification")) {
                    String message = intent.getStringExtra("message");
                    String titles = intent.getStringExtra("title");
                    AlertDialog.Builder builder = new AlertDialog.Builder(ReportActivity.this);
                    // A push without a title gets the title "Notification"; the message text is
                    // shown as sent, even if it is null.
                    if (titles == null){
                        builder.setTitle("Notification");
                    }
                    else {
                        builder.setTitle(titles);
                    }
                    builder.setMessage(message);
                    // The dialog cannot be dismissed with the back key or an outside tap, so the
                    // user has to press "Okay". The empty click handler relies on the positive
                    // button closing the dialog by default.
                    builder.setCancelable(false);
                    builder.setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    builder.show();
                }
            }
        };

        displayFirebaseRegId();
        checkTheme();
    }

    /**
     * Full sign-out: clears remember-me, the saved username and password and the rating flag,
     * empties the users and notifications tables, then opens SignIn and finishes this activity.
     * Nothing in this class calls it.
     */
    private void doLogout(){
        ProgressDialog loading = new ProgressDialog(ReportActivity.this);
        loading.setMessage("Logging out...");
        prefManager.setRememberMe(false);
        prefManager.setSPASSWORD("");
        prefManager.setSUSERNAME("");
        prefManager.setCountForRating(false);
        sqliteHandler.deleteUsers();
        notificationsSQL.deleteAll();
        Intent intent = new Intent(getApplicationContext(), SignIn.class);
        startActivity(intent);
        finish();
    }

    /**
     * Styles the toolbar, the banner and the status bar from a colour array, but only when the
     * theme-changed preference is exactly "true". A theme name is matched case-insensitively, so
     * "Dark" picks R.array.dark. An unknown name leaves colors null and the default styling stays.
     */
    private void checkTheme() {
        String change = themePref.getIsThemeChanged();
        String theme = themePref.getThemeName();
        TypedArray colors = null;
        if ("true".equals(change)) {
            Resources resources = getResources();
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
        if (colors != null) {
            // Index 0 of the chosen array holds the background colour for the toolbar and the
            // banner. Index 2 holds the status bar colour. Each entry must be a string
            // Color.parseColor accepts, such as "#3F51B5".
            String clr1 = colors.getString(0);
            //for background
            toolbar.setBackgroundColor(Color.parseColor(clr1));
            notifications.setBackgroundColor(Color.parseColor(clr1));
            ColorStateList.valueOf(Color.parseColor(clr1));
            String clr3 = colors.getString(2);
            //status bar
            int color = Color.parseColor(clr3);
            Window window = getWindow();
            // let the window draw the system bar backgrounds
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color);
            // Releases the TypedArray after the last read; it must not be used after this.
            colors.recycle();
        }
    }

    /**
     * Reads the "regId" entry from the "ah_firebase" preferences, which is null if never stored,
     * and writes it to the log only.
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
        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                new IntentFilter("pushNotification"));
        // clear the notification area when the activity is resumed
        NotificationUtils.clearNotifications(getApplicationContext());
    }

    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
        super.onPause();
    }

    /**
     * Called from onCreate on the main thread, so runOnUiThread runs the block immediately rather
     * than later. The balance and notifications are loaded only when the device reports a
     * connection and Utility.getCode returns 200. For example, connected with code 503 shows the
     * error toast instead.
     */
    private void checkNetwork(){
        ReportActivity.this.runOnUiThread(new Runnable() {
            public void run() {
                boolean isConnected = Utility.isConnected(getApplicationContext());
                int response = Utility.getCode(getApplicationContext());
                if (isConnected && response == 200) {
                    Log.d(TAG, "run: Fine Internet");
                    updateUI(response);
                }else{
                    updateErrNetwork(response);
                }
            }
        });
    }

    private void updateErrNetwork(int response){
        ReportActivity.this.runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(getApplicationContext(),"Check your Internet connection",Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Loads the balance from the server and the notification banner from the local database. Both
     * steps touch views, which is why they run through runOnUiThread.
     */
    private void updateUI(int response){
        ReportActivity.this.runOnUiThread(new Runnable() {
            public void run() {
                updateBalance(shaname);
                updateNotifications();
                boolean isExists = checkZoneExists();
            }
        });
    }

    private boolean checkZoneExists(){
        return ebZoneSQL.checkIsExists();
    }

    /**
     * Walks every stored notification and sets the banner each time a message is non-null, so the
     * last non-null message in list order is the one shown. For example, messages "A", null, "B"
     * leave "B". An empty table leaves the banner text unchanged.
     */
    private void updateNotifications(){
        Log.d("Update","Notifications");
        List<NotificationModel> notificationModels = notificationsSQL.getAllNotificationDetails();
        for (NotificationModel notificationModel: notificationModels){
            String msg = notificationModel.getNotificationMsg();
            if (msg != null){
                notifications.setText(msg);
            }
        }
    }

    /**
     * Posts form parameters to the wallet balance URL. When the JSON reply has status "success",
     * its "message" field is the balance: it is saved in preferences and shown in balanceText. Any
     * other status shows a toast. Unparseable JSON is only printed, and a network error is only
     * logged.
     */
    private void updateBalance(final String SHANAME)
    {
        Log.d("Get","balance");
        URLS urls = new URLS();
        String url = urls.userWalletBalLink;
        StringRequest strReq = new StringRequest(Request.Method.POST,
                url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d("Response", response);

                try {
                    JSONObject jObj = new JSONObject(response);
                    String status = jObj.getString("status");
                    Log.d("Status :",status);
                    if(status.equals("success")) {
                        String balance = jObj.getString("message");
                        Log.d("Balance :",balance);
                        // The balance is cached in preferences as well as displayed, so other code
                        // can read it without a new request.
                        prefManager.setBalance(balance);
                        balanceText.setText("₹"+balance);
                    } else{
                        Toast.makeText(getApplicationContext(), "Problem while getting balance", Toast.LENGTH_LONG).show();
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
                // Volley calls getParams when it builds the POST body. Values are read at that
                // time, so user_mob reflects the preference at send time, not at request creation.
                Map<String, String> par = new HashMap<>();

                par.put("user_name", SHANAME);
                par.put("token", AppController.APP_VALUE);
                String versionCode = Utility.getVersionCode(ReportActivity.this);
                par.put("version_code", versionCode);
                par.put("app_token", getResources().getString(R.string.def_token));
                par.put("user_mob", prefManager.S_USERNAME_NEW());
                return par;
            }
        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, "req_balance");
    }
    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes this activity first. The home screen to open is then chosen
        // by the grid-show preference: HomeScreenActivity when it is true, HomeActivity otherwise.
        super.onBackPressed();
        if (prefManager.getGridShow()){
            Intent intent = new Intent(getApplicationContext(), HomeScreenActivity.class);
            startActivity(intent);
            finish();
        }else{
            Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
            startActivity(intent);
            finish();
        }

    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // This menu logout clears remember-me and the users table only. Unlike doLogout, it keeps
        // the stored username, password, rating flag and notifications before returning to SignIn.
        if (id == R.id.logOutBtn) {
            ProgressDialog loading = new ProgressDialog(ReportActivity.this);
            loading.setMessage("Logging out...");
            prefManager.setRememberMe(false);
            sqliteHandler.deleteUsers();
            Intent intent = new Intent(getApplicationContext(), SignIn.class);
            startActivity(intent);
            finish();

            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
