/*
 * Hosts the settings fragment under a themed toolbar and a banner that shows the newest stored
 * notification message. onCreate sets up the preference and database helpers. It then starts a
 * background connectivity check, which hops back to the main thread to fill the banner or show an
 * error toast. It adds the settings fragment and applies the saved theme colours. Between onResume
 * and onPause, a local broadcast receiver handles the Firebase registration and push events. The
 * back key routes to a home screen chosen by user type and grid preference.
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
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.b2b.impm.Firebase.util.NotificationUtils;
import com.b2b.impm.Fragments.SettingsFragment;
import com.b2b.impm.Model.NotificationModel;
import com.b2b.impm.Model.UserDetails;
import com.b2b.impm.PrefManager;
import com.b2b.impm.R;
import com.b2b.impm.Utility.Utility;
import com.b2b.impm.helper.NotificationsSQL;
import com.b2b.impm.helper.SQLiteHandler;
import com.b2b.impm.prefs.ThemePref;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.List;
import java.util.Objects;

public class SettingsActivity extends AppCompatActivity {
    private Toolbar toolbar;
    private ThemePref themePref;
    /**
     * Holds the settings fragment, either found in the fragment manager or freshly added in
     * onCreate.
     */
    Fragment fragment;
    SQLiteHandler sqLiteHandler;
    PrefManager prefManager;
    /**
     * Declared but not assigned anywhere in this class.
     */
    UserDetails userDetails;
    NotificationsSQL notificationsSQL;
    TextView notifications;
    private BroadcastReceiver mRegistrationBroadcastReceiver;
    private static final String TAG = SettingsActivity.class.getSimpleName();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        themePref = new ThemePref(getApplicationContext());
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        notifications = findViewById(R.id.notifyID);
        // The banner is selected so its text can marquee-scroll if the layout sets that up.
        notifications.setSelected(true);
        sqLiteHandler = new SQLiteHandler(getApplicationContext());
        notificationsSQL = new NotificationsSQL(getApplicationContext());
        prefManager = new PrefManager(getApplicationContext());

        // notificationsSQL and notifications must be assigned before this starts, because the
        // background check may reach updateNotifications soon after.
        checkNetwork();

        FragmentManager fragmentManager = getSupportFragmentManager();
        fragment = fragmentManager.findFragmentByTag("SettingsTag");
        /** Only add the fragment if it is not already there **/
        if (fragment == null) {
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragment = new SettingsFragment();
            fragmentTransaction.add(R.id.containerView, fragment);
            /** Commit the transaction **/
            fragmentTransaction.commit();
        }
        mRegistrationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Objects.equals lets an intent with a null action fall through both branches
                // without throwing.
                if (Objects.equals(intent.getAction(), "registrationComplete")) {
                    // After Firebase registration completes, the device subscribes to the "global"
                    // topic and logs the stored registration id.
                    FirebaseMessaging.getInstance().subscribeToTopic("global");
                    displayFirebaseRegId();
                } else if (Objects.equals(intent.getAction(), "pushNotification")) {
                    String message = intent.getStringExtra("message");
                    String titles = intent.getStringExtra("title");
                    AlertDialog.Builder builder = new AlertDialog.Builder(SettingsActivity.this);
                    // A push without a title is shown under "Notification".
                    if (titles == null){
                        builder.setTitle("Notification");
                    }
                    else {
                        builder.setTitle(titles);
                    }
                    builder.setMessage(message);
                    // The dialog ignores the back key and outside taps, so only "Okay" closes it.
                    // That button's empty handler relies on the default dismiss.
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

        checkTheme();
        displayFirebaseRegId();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // A user type of exactly "retailer" goes to HomeScreenActivity or HomeActivity, depending
        // on the grid-show preference. Any other type, including null, goes to SuHomeActivity.
        // super.onBackPressed has already finished this activity at this point.
        if (Objects.equals("retailer",prefManager.getUsertype())){
            if (prefManager.getGridShow()){
                Intent intent = new Intent(getApplicationContext(), HomeScreenActivity.class);
                startActivity(intent);
                finish();
            }else{
                Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
                startActivity(intent);
                finish();
            }
        }else{
            Intent intent = new Intent(getApplicationContext(), SuHomeActivity.class);
            startActivity(intent);
            finish();
        }

    }

    /**
     * Applies theme colours only when the theme-changed preference is "true" and the lowercased
     * theme name matches one of the listed arrays. Otherwise colors stays null and nothing is
     * restyled. Index 0 colours the toolbar and banner backgrounds, and index 2 colours the status
     * bar.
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
            // The TypedArray is returned for reuse after its last read.
            colors.recycle();
        }
    }

    /**
     * Logs the Firebase registration id kept under "regId" in the "ah_firebase" preferences, or
     * null if none is stored.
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
     * The reachability check runs on a new thread so that Utility.getCode does not block the main
     * thread. Both outcomes go through methods that post their work back with runOnUiThread. The
     * banner is filled only when the device is connected and the code is 200; any other result
     * shows the toast.
     */
    private void checkNetwork() {
        Thread th = new Thread(new Runnable() {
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
        });
        th.start();
    }


    private void updateErrNetwork() {
        // A Toast has to be shown from the main thread, so this posts it there from the checking
        // thread.
        SettingsActivity.this.runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(getApplicationContext(), "Check your Internet connection", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void updateUI() {
        // Views may only be changed on the main thread, so the banner update is posted there.
        SettingsActivity.this.runOnUiThread(new Runnable() {
            public void run() {
                updateNotifications();
            }
        });
    }
    /**
     * Sets the banner once for each non-null message, so the last non-null message in the stored
     * list stays visible. With no stored notifications, the banner keeps its current text.
     */
    private void updateNotifications() {
        Log.d("Update", "Notifications");
        List<NotificationModel> notificationModels = notificationsSQL.getAllNotificationDetails();
        for (NotificationModel notificationModel : notificationModels) {
            String msg = notificationModel.getNotificationMsg();
            if (msg != null) {
                notifications.setText(msg);
            }
        }
    }
}
