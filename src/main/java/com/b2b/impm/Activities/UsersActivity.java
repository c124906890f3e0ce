/*
 * Builds a users-list screen. onCreate places UsersListFragment in containerView under a toolbar
 * titled "Users", applies the saved theme and logs the stored Firebase registration id. One local
 * broadcast receiver, live between onResume and onPause, subscribes to the global topic when
 * registration completes. Back always lands on SuHomeActivity.
 */
package com.b2b.impm.Activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.b2b.impm.Firebase.util.NotificationUtils;
import com.b2b.impm.Fragments.UsersListFragment;
import com.b2b.impm.R;
import com.b2b.impm.prefs.ThemePref;
import com.google.firebase.messaging.FirebaseMessaging;

/**
 * Hosts UsersListFragment (the distributor's downline list) under a themed toolbar. While in the
 * foreground, it shows pushed messages as dialogs.
 */
public class UsersActivity extends AppCompatActivity {

    FragmentTransaction fragmentTransaction;
    FragmentManager fragmentManager;

    private static final String TAG = "UsersActivity";
    /**
     * One instance serves both the registration and the push actions.
     */
    private BroadcastReceiver mRegistrationBroadcastReceiver;

    private ThemePref themePref;

    private Toolbar toolbar;

    @Override
    public void onBackPressed() {
        // The drawer and CreateUserActivity finish themselves before opening this screen, so back
        // returns to the distributor home.
        super.onBackPressed();
        // The fragment was added without a back stack entry, so super has already finished this
        // activity. Starting SuHomeActivity here brings the distributor home to the front.
        startActivity(new Intent(getApplicationContext(), SuHomeActivity.class));
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the activity_create_user layout, which must provide toolbar and containerView.
        setContentView(R.layout.activity_create_user);

        toolbar = findViewById(R.id.toolbar);
        // The title is set on the Toolbar view directly; this screen never installs it as the
        // support action bar.
        toolbar.setTitle("Users");
        themePref = new ThemePref(getApplicationContext());

        fragmentManager = getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
        // replace without addToBackStack is what lets back leave the activity at once.
        fragmentTransaction.replace(R.id.containerView, new UsersListFragment()).commit();

        mRegistrationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                // Only the two actions registered in onResume reach this receiver.
                if (intent.getAction().equals("registrationComplete")) {
                    // now subscribe to `global` topic to receive app wide notifications
                    FirebaseMessaging.getInstance().subscribeToTopic("global");
                    displayFirebaseRegId();

                } else if (intent.getAction().equals("pushNotification")) {
                    // new push notification is received
                    String message = intent.getStringExtra("message");
                    String title = intent.getStringExtra("title");

                    AlertDialog.Builder dialog = new AlertDialog.Builder(UsersActivity.this);
                    // A push without a title gets the heading "Notification".
                    if (title == null) {
                        dialog.setTitle("Notification");
                    } else {
                        dialog.setTitle(title);
                    }
                    dialog.setMessage(message);
                    dialog.setCancelable(false);
                    // Left empty because the positive button closes the dialog by itself. With
                    // setCancelable(false), it is the only way out.
                    dialog.setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                        }
                    });
                    dialog.show();
                }
            }
        };
        // checkTheme reads toolbar, so it must stay after the lookup at the top of onCreate.
        checkTheme();
        // Logs the stored id at start, not only when a registration broadcast arrives.
        displayFirebaseRegId();
    }

    /**
     * Acts only when the saved flag is exactly "true"; colours the toolbar (index 0) and the
     * status bar (index 2). An unmatched name keeps the layout colours.
     */
    private void checkTheme() {

        String isChanged = themePref.getIsThemeChanged();
        String theme = themePref.getThemeName();
        // Only the exact string "true" applies a theme; any other value keeps the layout colours.
        if ("true".equals(isChanged)) {
            Resources resources = getResources();
            TypedArray typedArray = null;
            // Matching ignores case, so "Dark" selects R.array.dark.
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
                case "skyblue":
                    typedArray = resources.obtainTypedArray(R.array.skyblue);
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
            // Null when the name matched no case, so nothing is recoloured.
            if (typedArray != null) {
                String str = typedArray.getString(0);
                toolbar.setBackgroundColor(Color.parseColor(str));
                // Index 2 of each theme array is the status bar colour and must be a string
                // Color.parseColor accepts.
                int color = Color.parseColor(typedArray.getString(2));
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(color);
                // Returns the TypedArray to the resources; it must not be read afterwards.
                typedArray.recycle();
            }
        }
    }

    // Fetches reg id from shared preferences
    // and logs it
    private void displayFirebaseRegId() {
        // The key "regId" in "ah_firebase" yields null when absent, and the log then prints
        // "null".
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
        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                new IntentFilter("pushNotification"));

        // clear the notification area when the activity resumes
        NotificationUtils.clearNotifications(getApplicationContext());
    }

    @Override
    protected void onPause() {
        // Unregisters before super.onPause, so no broadcast reaches the receiver while the screen
        // is paused.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
        super.onPause();
    }
}
