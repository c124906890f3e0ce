/*
 * Runs the offline screen: it shows the offline tab fragment, asks for SMS, contacts and
 * phone-state permissions, and lets the user switch back online from the menu. Going online
 * follows a fixed chain. net checks connectivity and waits three seconds, then isRememberTrue,
 * isLoggedIn and checkOnlineCredentials run. On a success status, checkUserType opens the home
 * screen that matches the stored user's type. A false remember flag, no login session or a
 * non-success login status sends the user to SignIn instead. The session field is assigned in
 * isLoggedIn and later used by the login response, so that order must hold.
 */
package com.b2b.impm.OfflineMode;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.b2b.impm.Activities.HomeActivity;
import com.b2b.impm.Activities.SignIn;
import com.b2b.impm.Activities.SuHomeActivity;
import com.b2b.impm.AppController;
import com.b2b.impm.Constants.URLS;
import com.b2b.impm.Model.UserDetails;
import com.b2b.impm.PrefManager;
import com.b2b.impm.R;
import com.b2b.impm.Utility.Utility;
import com.b2b.impm.helper.SQLiteHandler;
import com.b2b.impm.helper.SessionManager;
import com.google.android.material.snackbar.Snackbar;

import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OfflineActivity extends AppCompatActivity {
    final String TAG = getClass().getName();
    CoordinatorLayout coordinatorLayout;
    FragmentManager fragmentManager;
    FragmentTransaction fragmentTransaction;
    private SessionManager session;
    private SQLiteHandler db;
    private PrefManager prefManager;
    SQLiteHandler sqLiteHandler;
    String imei = "";
    /**
     * sendtosettings is set when the user opens app settings from a permission snackbar; twice
     * marks a back press within the last three seconds.
     */
    boolean sendtosettings = false, twice;

    @Override
    public void onBackPressed() {

        Log.d(TAG, "click");
        // A second press while twice is still true closes every activity in the task; the toast
        // and timer below still run on that press.
        if (twice) {
            finishAffinity();
        }
        Toast.makeText(this, "Press back again to exit", Toast.LENGTH_SHORT).show();
        // Clears the flag three seconds later, so both presses must fall within that window; each
        // press starts its own timer.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                twice = false;
                Log.d(TAG, "twice:" + twice);
            }
        }, 3000);
        // Set after scheduling the reset so that the next press within three seconds exits.
        twice = true;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offline);
        fragmentManager = getSupportFragmentManager();
        // Puts the offline tabs into containerView, replacing any fragment already shown there.
        fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.containerView, new OfflineTabFragments()).commit();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        prefManager = new PrefManager(OfflineActivity.this);
        sqLiteHandler = new SQLiteHandler(getApplicationContext());
        // Request code 1 is matched in onRequestPermissionsResult; any other code reaching that
        // handler closes the task.
        ActivityCompat.requestPermissions(OfflineActivity.this, new String[]{Manifest.permission.SEND_SMS, Manifest.permission.READ_CONTACTS, Manifest.permission.READ_PHONE_STATE}, 1);
        // Every snackbar in the permission and network handlers is anchored to this layout.
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.offlineactivity);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.offline_menu_drawer, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The online item starts the connectivity check and then falls through to the superclass,
        // while exit returns true after closing the task.
        if (id == R.id.online) {
            net();
        } else if (id == R.id.exit) {
            finishAffinity();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                // Only the first result is checked here, which is SEND_SMS as the first requested
                // permission; READ_CONTACTS is then queried directly.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                        // An indefinite snackbar stays until the user acts; its Settings action
                        // opens this app's details page in a new task.
                        Snackbar.make(coordinatorLayout, "You Must Allow All Permissions To Access For Login", Snackbar.LENGTH_INDEFINITE).setAction("Settings", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                Intent i = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getPackageName(), null));
                                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(i);
                                sendtosettings = true;
                            }
                        }).show();
                    }
                } else {
                    Snackbar.make(coordinatorLayout, "You Must Allow All Permissions To Access For Login", Snackbar.LENGTH_INDEFINITE).setAction("Settings", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            Intent i = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getPackageName(), null));
                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(i);
                            sendtosettings = true;
                        }
                    }).show();
                }
                break;
            default:
                finishAffinity();
                break;
        }
    }

    public void net() {
        Toast.makeText(getApplicationContext(), "Checking Network Connection", Toast.LENGTH_SHORT).show();
        ConnectivityManager connManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        // A null active network means no connection at all; both null and not-connected show a
        // Retry snackbar that calls net again.
        NetworkInfo info = connManager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            Snackbar.make(coordinatorLayout, "Check your internet Connection", Snackbar.LENGTH_SHORT).setAction("Retry", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    net();
                }
            }).show();
        } else {
            Snackbar.make(coordinatorLayout, "Internet Connection Successful", Snackbar.LENGTH_SHORT).show();
            // isRememberTrue runs three seconds after a successful check, posted on a Handler
            // created on the calling thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    isRememberTrue();
                }
            }, 3000);

        }
    }

    //    checking the type of user
    private void checkUserType() {
        Log.d("Checking ", "User type");
        Log.d("Reading Name", " from Database");
        // Every stored user is checked in turn. Each super-distributor or distributor opens
        // SuHomeActivity, each retailer opens HomeActivity, and any other type shows No User.
        List<UserDetails> user = sqLiteHandler.getAllUsers();
        for (UserDetails cn : user) {
            String userName = cn.getType();
            // The comparison is exact and case-sensitive, so a type of "Retailer" would fall
            // through to No User.
            if (userName.equals("super-distributor")) {
                Intent intent = new Intent(getApplicationContext(), SuHomeActivity.class);
                startActivity(intent);
                finish();
            } else if (userName.equals("distributor")) {
                Intent intent = new Intent(getApplicationContext(), SuHomeActivity.class);
                startActivity(intent);
                finish();
            } else if (userName.equals("retailer")) {
                Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
                startActivity(intent);
                finish();
            } else {
                Toast.makeText(getApplicationContext(), "No User", Toast.LENGTH_SHORT).show();
            }
        }

    }

    //    IS LOGGEDIN OR NOT
    private void isLoggedIn() {
        // The session assigned here is used later by the login response to clear the login flag,
        // so checkOnlineCredentials must not run before this.
        session = new SessionManager(getApplicationContext());
        if (session.isLoggedIn()) {
            Log.d("Reading Name", " from Database");
            List<UserDetails> user = sqLiteHandler.getAllUsers();
            // One login request is sent for each stored user.
            for (UserDetails cn : user) {
                // The login name is the value getName returns, hashed with SHA-1; if the algorithm
                // is unavailable, the plain value is sent instead.
                String uid = cn.getName();
                try {
                    uid = Utility.sha1(uid);
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                }
                String password = cn.getPassword();
                checkOnlineCredentials(uid, password);
            }
        } else {
            // user is not logged in redirect him to Login Activity
            Intent intent = new Intent(OfflineActivity.this, SignIn.class);
            startActivity(intent);
            finish();

        }
    }

    //    LOGIN CREDENTIALS FOR ONLINE
    private void checkOnlineCredentials(final String uid, final String password) {
        Log.d("Check", "Login Method");
        // Tag used to cancel the request
        String tag_string_req = "req_login";
        // The POST goes through the shared Volley queue; the listeners run later, after this
        // method has returned.
        StringRequest strReq = new StringRequest(Request.Method.POST,
                new URLS().loginLink, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d("Response :", "" + response.toString());
                try {
                    JSONObject jObj = new JSONObject(response);
                    // getString throws JSONException when status is missing; that exception is
                    // only printed, which leaves the user on this screen.
                    String status = jObj.getString("status");
                    if (status.equals("success")) {
                        checkUserType();
                    } else {
                        // A refused login clears the session flag, shows the server's message and
                        // opens SignIn.
                        session.setLogin(false);
                        // Error in login. Get the error message
                        String errorMsg = jObj.getString("message");
                        Toast.makeText(getApplicationContext(), "" + errorMsg, Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(getApplicationContext(), SignIn.class);
                        startActivity(intent);
                        finish();
                    }
                } catch (JSONException e) {
                    // JSON error
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Network or server errors only show a toast, and the user stays on the offline
                // screen.
                Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }) {
            //            SENDING THE CREDENTIALS
            @Override
            protected Map<String, String> getParams() {
                // Posting parameters to login url
                Map<String, String> params = new HashMap<String, String>();
                // Sent as form fields: the hashed name, the stored password and the imei field's
                // current value.
                params.put("user_name", uid);
                params.put("password", password);
                params.put("imei", imei);

                return params;
            }
        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, tag_string_req);
    }

    //    CHECKING THE REMEMBER IS TRUE
    private void isRememberTrue() {
        // Without remember-me, the saved session is not tried and the user must sign in again.
        if (prefManager.isRememberMe()) {
            isLoggedIn();
        } else {
            Intent intent = new Intent(OfflineActivity.this, SignIn.class);
            startActivity(intent);
            finish();
        }
    }
}
