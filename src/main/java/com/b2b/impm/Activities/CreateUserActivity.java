/*
 * Hosts the user creation fragment under a themed toolbar and sends back navigation to the users
 * list. onCreate adds the fragment, starts a background connectivity check that shows a toast when
 * it fails, builds a local broadcast receiver and applies the stored theme colours. The receiver
 * is registered in onResume and removed in onPause. Push message dialogs and the messaging topic
 * subscription therefore happen only while this activity is in the foreground.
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
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.b2b.impm.Firebase.util.NotificationUtils;
import com.b2b.impm.Fragments.CreateUserFragment;
import com.b2b.impm.R;
import com.b2b.impm.Utility.Utility;
import com.b2b.impm.prefs.ThemePref;
import com.google.firebase.messaging.FirebaseMessaging;

public class CreateUserActivity extends AppCompatActivity {

    FragmentTransaction fragmentTransaction;
    FragmentManager fragmentManager;

    /**
     * This same instance is the one placed in the container below.
     */
    CreateUserFragment createUserFragment;

    /**
     * Log tag used by displayFirebaseRegId, so those entries appear under "HomeActivity".
     */
    private static final String TAG = "HomeActivity";
    private BroadcastReceiver mRegistrationBroadcastReceiver;

    private ThemePref themePref;

    private Toolbar toolbar;

    @Override
    public void onBackPressed() {
        // The fragment was not added to a back stack, so the default back handling ends this
        // activity. A new UsersActivity is then opened, so each back press lands on a fresh users
        // list.
        super.onBackPressed();
        startActivity(new Intent(getApplicationContext(), UsersActivity.class));
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_user);

        // Found before checkTheme colours it at the end of onCreate.
        toolbar = findViewById(R.id.toolbar);
        themePref = new ThemePref(getApplicationContext());

        createUserFragment = new CreateUserFragment();

        fragmentManager = getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
        // replace puts in a new CreateUserFragment every time onCreate runs, including when the
        // activity is recreated.
        fragmentTransaction.replace(R.id.containerView,createUserFragment).commit();

        // Starts a worker thread and returns at once, so the receiver and theme setup below do not
        // wait for it.
        checkNetwork();

        // Firebase code:
        mRegistrationBroadcastReceiver = new BroadcastReceiver() {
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
                    String title=intent.getStringExtra("title");

                    AlertDialog.Builder dialog=new AlertDialog.Builder(CreateUserActivity.this);
                    // A push without a "title" extra gets the title "Notification"; the message is
                    // shown as received.
                    if(title==null){
                        dialog.setTitle("Notification");
                    }
                    else {
                        dialog.setTitle(title);
                    }
                    dialog.setMessage(message);
                    // Because the dialog cannot be cancelled, only the Okay button closes it,
                    // through the default dismiss.
                    dialog.setCancelable(false);
                    dialog.setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                        }
                    });
                    dialog.show();

                }
            }
        };
        checkTheme();
        // Logs the stored registration id on every creation, whether or not a registration
        // broadcast has arrived.
        displayFirebaseRegId();
    }

    private void checkTheme() {

        String isChanged = themePref.getIsThemeChanged();
        String theme = themePref.getThemeName();
        // Colours are applied only when the stored flag is exactly "true"; otherwise the layout
        // colours stay.
        if ("true".equals(isChanged)) {
            Resources resources = getResources();
            TypedArray typedArray = null;
            // Lowercasing lets any capitalisation match; an unlisted name reaches default, leaves
            // typedArray null and changes nothing.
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
            if (typedArray != null) {
                // Index 0 is the toolbar colour and index 2 the status bar colour; parseColor
                // throws IllegalArgumentException on text it cannot read as a colour.
                String str = typedArray.getString(0);
                toolbar.setBackgroundColor(Color.parseColor(str));
                ColorStateList.valueOf(Color.parseColor(str));
                int color = Color.parseColor(typedArray.getString(2));
                Window window = getWindow();
                // The system bar background flag is required for setStatusBarColor to take effect.
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(color);
                // Recycled after its last read, so the array must not be used past this line.
                typedArray.recycle();
            }
        }
    }

    // Fetches reg id from shared preferences
    // and logs it
    private void displayFirebaseRegId() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences("ah_firebase", MODE_PRIVATE);
        String regId = pref.getString("regId", null);
        Log.e(TAG, "Firebase reg id: " + regId);

    }

    @Override
    protected void onResume() {
        // Registration on every resume pairs with the single unregister in onPause.
        super.onResume();

        // register registration complete receiver
        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                new IntentFilter("registrationComplete"));

        // register new push message receiver
        // by doing this, the activity will be notified each time a new message arrives
        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                new IntentFilter("pushNotification"));

        // clear the notification area when the activity resumes
        NotificationUtils.clearNotifications(getApplicationContext());
    }

    @Override
    protected void onPause() {
        // One unregister call removes the receiver under both filters added in onResume.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
        super.onPause();
    }

    private void checkNetwork() {

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {

                boolean isConnected = Utility.isConnected(CreateUserActivity.this.getApplicationContext());
                int code = Utility.getCode(getApplicationContext());

                // Both conditions must hold: the device must be connected and the code must be
                // exactly 200; anything else shows the connection toast.
                if (isConnected == true && code == 200) {
                    updateUI();
                } else {
                    updateErrNetwork();
                }
            }
        });
        thread.start();

    }

    private void updateUI() {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });

    }

    private void updateErrNetwork() {
        // The toast must be shown on the UI thread, so the worker thread posts it through
        // runOnUiThread.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                Toast.makeText(CreateUserActivity.this.getApplicationContext(), "Check your Internet connection", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
