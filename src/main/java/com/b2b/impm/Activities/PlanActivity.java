/*
 * Shows the plan list chosen by the "plansApi" extra inside containerView, and tints the toolbar
 * and status bar from the saved theme. While resumed, it turns push-registration broadcasts into a
 * topic subscription and push-message broadcasts into a blocking dialog. The theme and receiver
 * logic match MoneyActivity's, except that there is no notification strip to color.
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

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.b2b.impm.Firebase.util.NotificationUtils;
import com.b2b.impm.Fragments.PlansApiFragment;
import com.b2b.impm.Fragments.PlansDthFragment;
import com.b2b.impm.Fragments.PlansFragment;
import com.b2b.impm.R;
import com.b2b.impm.prefs.ThemePref;
import com.google.firebase.messaging.FirebaseMessaging;

public class PlanActivity extends AppCompatActivity {

    private static final String TAG = PlanActivity.class.getSimpleName();

    FragmentManager fragmentManager;
    FragmentTransaction fragmentTransaction;
    /**
     * This is null when the activity starts without extras; the literal-first checks below treat
     * that like any unknown value.
     */
    String plansApi;
    private Toolbar toolbar;
    private BroadcastReceiver mRegistrationBroadcastReceiver;
    private ThemePref themePref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plans);
        // Bound before checkTheme runs at the end of onCreate; the toolbar is only colored here
        // and never set as the action bar.
        toolbar = findViewById(R.id.toolbar);
        themePref = new ThemePref(getApplicationContext());
        fragmentManager = getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            plansApi = extras.getString("plansApi");
        }
        // Putting the literal first makes the check null-tolerant: one literal selects
        // PlansFragment, "dth" selects PlansDthFragment, and anything else, including a missing
        // extra, falls back to PlansApiFragment.
        if ("freecharge".equals(plansApi)) {
            fragmentTransaction.replace(R.id.containerView, new PlansFragment()).commit();
        } else if ("dth".equals(plansApi)) {
            fragmentTransaction.replace(R.id.containerView, new PlansDthFragment()).commit();
        } else {
            fragmentTransaction.replace(R.id.containerView, new PlansApiFragment()).commit();
        }

        // One receiver serves both actions: onResume registers it under two filters, and onPause
        // removes both with a single call.
        mRegistrationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // checking for type intent filter
                if (intent.getAction().equals("registrationComplete")) {
                    // registration complete
                    // now subscribe to `global` topic to receive app wide notifications
                    FirebaseMessaging.getInstance().subscribeToTopic("global");

                    displayFirebaseRegId();

                } else if (intent.getAction().equals("pushNotification")) {
                    // new push notification is received

                    String message = intent.getStringExtra("message");
                    String title = intent.getStringExtra("title");

                    AlertDialog.Builder a_builder = new AlertDialog.Builder(PlanActivity.this);
                    // A push without a title still gets a dialog headed "Notification"; because it
                    // is not cancelable, only Okay closes it.
                    if (title == null) {
                        a_builder.setTitle("Notification");
                    } else {
                        a_builder.setTitle(title);
                    }
                    a_builder.setMessage(message);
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
     * Runs only when the theme flag is exactly "true". The name is lowercased, so "Green" picks
     * R.array.green, and an unmatched name leaves ta null and changes nothing.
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
                // Entry 0 colors the toolbar and entry 2 the status bar; both must be strings
                // Color.parseColor accepts.
                String primary = ta.getString(0);
                toolbar.setBackgroundColor(Color.parseColor(primary));
                ColorStateList colorS = ColorStateList.valueOf(Color.parseColor(primary));


                String secondary = ta.getString(2);
                int c = Color.parseColor(secondary);
                Window window = getWindow();
                // Without this flag, setStatusBarColor has no visible effect.
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(c);
                // Hands the typed array back to the resource system, so it must not be read
                // afterwards.
                ta.recycle();
            }
        }
    }

    /**
     * Logs the id stored as "regId" in the "ah_firebase" prefs, or null if none was saved.
     */
    private void displayFirebaseRegId() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences("ah_firebase", MODE_PRIVATE);
        String regId = pref.getString("regId", null);

        Log.e(TAG, "Firebase reg id: " + regId);
    }

    @Override
    protected void onResume() {
        // Registering here and unregistering in onPause means push dialogs appear only while this
        // screen is in the foreground.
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
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
        super.onPause();
    }


}
