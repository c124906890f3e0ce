/*
 * Drives login as a short chain. The button hides the keyboard and runs validateAll, which stops
 * at the first empty field. doLogin then posts the hashed credentials behind a progress dialog. A
 * "success" response runs storeLogin and then openHome; any other status shows the server's
 * message. At launch, onCreate decides whether to skip the form, and text watchers clear each
 * field's error as soon as the user types.
 */
package com.b2b.impm.Activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.b2b.impm.AppController;
import com.b2b.impm.Constants.URLS;
import com.b2b.impm.OfflineMode.OfflineActivity;
import com.b2b.impm.PrefManager;
import com.b2b.impm.R;
import com.b2b.impm.Utility.Utility;
import com.b2b.impm.helper.SQLiteHandler;
import com.b2b.impm.helper.SessionManager;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;

import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Login screen and launcher. A user still logged in goes straight to the home screen of the
 * stored user type. Otherwise the mobile number and password are posted to loginLink as sha1
 * hashes; on success the session, the user row and the preferences the other screens read are
 * stored, then the home screen opens.
 */
public class SignIn extends AppCompatActivity {

    private static final String TAG = "SignIn";

    private EditText mobile, password;
    private TextInputLayout mobileInputLayout, passwordInputLayout;
    private Button loginBtn;
    private TextView signupText, offlineText;
    /**
     * A single dialog serves every attempt. showDialog and hideDialog check isShowing, so a
     * repeated show or dismiss does nothing.
     */
    private ProgressDialog progressDialog;

    private PrefManager prefManager;
    private SessionManager session;
    private SQLiteHandler sqLiteHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_in);

        prefManager = new PrefManager(getApplicationContext());
        session = new SessionManager(getApplicationContext());
        sqLiteHandler = new SQLiteHandler(getApplicationContext());
        progressDialog = new ProgressDialog(this);

        mobile = findViewById(R.id.mobilenumber);
        password = findViewById(R.id.password);
        mobileInputLayout = findViewById(R.id.mobileInputLayout);
        passwordInputLayout = findViewById(R.id.passwordInputLayout);
        loginBtn = findViewById(R.id.loginBtn);
        signupText = findViewById(R.id.signupText);
        offlineText = findViewById(R.id.offlineText);

        // Each watcher keeps its own view, so it clears the error of the matching field only.
        mobile.addTextChangedListener(new MyTextWatcher(mobile));
        password.addTextChangedListener(new MyTextWatcher(password));

        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utility.hideKeyboard(SignIn.this);
                validateAll();
            }
        });
        signupText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getApplicationContext(), Signup.class));
            }
        });
        offlineText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getApplicationContext(), OfflineActivity.class));
                // Finishing removes the form from the back stack, so back from the offline screen
                // does not return here.
                finish();
            }
        });

        // Every logout clears remember-me and the user row but leaves the session flag and the
        // token, so remember-me is checked as well. Without a connection the remembered user gets
        // the offline screen, whose Online item logs in again once the connection is back.
        if (session.isLoggedIn() && prefManager.isRememberMe() && !prefManager.getAppValue().isEmpty()) {
            // Restores the saved token into the static field the request parameters read, before
            // any screen that posts requests opens.
            AppController.APP_VALUE = prefManager.getAppValue();
            // getActiveNetworkInfo returns null when no network is active, so null counts as
            // offline.
            NetworkInfo info = ((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            if (info == null || !info.isConnected()) {
                startActivity(new Intent(getApplicationContext(), OfflineActivity.class));
                finish();
            } else {
                // openHome finishes this activity for a known type. For an unknown stored type the
                // form stays, with a toast.
                openHome(prefManager.getUsertype());
            }
        }
    }

    private void validateAll() {
        // Checks run in order and return at the first failure, so only the first empty field is
        // flagged and focused.
        if (!validateMobile()) {
            return;
        }
        if (!validatePassword()) {
            return;
        }
        // The mobile number is trimmed but the password is not, so spaces in the password become
        // part of its hash.
        String smobile = mobile.getText().toString().trim();
        String spassword = password.getText().toString();
        try {
            // The server keeps sha1 hashes: user_name = sha1(mobile), password = sha1(password).
            doLogin(smobile, Utility.sha1(smobile), Utility.sha1(spassword));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
    }

    private boolean validateMobile() {
        // A mobile number of only spaces counts as empty because of trim.
        if (mobile.getText().toString().trim().isEmpty()) {
            mobileInputLayout.setError("Must fill mobile number");
            requestFocus(mobile);
            return false;
        } else {
            mobileInputLayout.setError(null);
            return true;
        }
    }

    private boolean validatePassword() {
        // No trim here, so a password made only of spaces passes.
        if (password.getText().toString().isEmpty()) {
            passwordInputLayout.setError("Must fill password");
            requestFocus(password);
            return false;
        } else {
            passwordInputLayout.setError(null);
            return true;
        }
    }

    private void requestFocus(View view) {
        // Forces the keyboard visible only when the view actually took focus.
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    private class MyTextWatcher implements TextWatcher {

        private View view;

        private MyTextWatcher(View view) {
            this.view = view;
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            if (view.getId() == R.id.mobilenumber) {
                mobileInputLayout.setError(null);
            } else if (view.getId() == R.id.password) {
                passwordInputLayout.setError(null);
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {
        }
    }

    /**
     * smobile goes out as user_mob in plain text, while user_name and password carry the sha1
     * hashes.
     */
    private void doLogin(final String smobile, final String shaname, final String shapassword) {
        String tag_string_req = "req_login";

        progressDialog.setMessage("Logging in...");
        progressDialog.setCancelable(false);
        // The dialog can't be cancelled; both the response and the error listener dismiss it.
        showDialog();

        StringRequest strReq = new StringRequest(Request.Method.POST,
                new URLS().loginLink, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "Login Response: " + response);
                // Dismissed before parsing, so a malformed body still closes the dialog before the
                // snackbar.
                hideDialog();
                try {
                    JSONObject jObj = new JSONObject(response);
                    String status = jObj.getString("status");
                    // For any other status the server's "message" is shown. If that key is
                    // missing, getString throws and the generic snackbar appears instead.
                    if (status.equals("success")) {
                        // Must finish before openHome, which reads the user type saved here. If
                        // storeLogin throws because "token" or "user_type" is missing, openHome is
                        // skipped and the generic snackbar shows.
                        storeLogin(jObj, smobile, shaname, shapassword);
                        openHome(prefManager.getUsertype());
                    } else {
                        String message = jObj.getString("message");
                        Snackbar.make(loginBtn, message, Snackbar.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Snackbar.make(loginBtn, "Connection Problem / Server Problem", Snackbar.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                hideDialog();
                Snackbar.make(loginBtn, "Connection Problem / Server Problem", Snackbar.LENGTH_LONG).show();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_name", shaname);
                params.put("password", shapassword);
                // OfflineActivity never reads the device id either.
                params.put("imei", "");
                params.put("version_code", Utility.getVersionCode(SignIn.this));
                params.put("app_token", getResources().getString(R.string.def_token));
                params.put("user_mob", smobile);
                return params;
            }
        };

        // A 20-second timeout with 0 retries: the login is posted once, and the error listener
        // fires after that single attempt.
        strReq.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        AppController.getInstance().addToRequestQueue(strReq, tag_string_req);
    }

    /**
     * Stores what the other screens read: the token, the single user row (its password is the
     * sha1 hash OfflineActivity posts again when it logs in), the session flag and the profile
     * preferences.
     */
    private void storeLogin(JSONObject jObj, String smobile, String shaname, String shapassword) throws JSONException {
        // token and user_type are required, since getString throws if they are absent. Every other
        // field uses optString, falling back to empty or the default given.
        String token = jObj.getString("token");
        String userType = jObj.getString("user_type");
        String name = jObj.optString("name");

        AppController.APP_VALUE = token;
        prefManager.setAppValue(token);

        // Clearing first leaves only this user's row in the table.
        sqLiteHandler.deleteUsers();
        sqLiteHandler.addUser(shaname, name, smobile, userType, shapassword);
        session.setLogin(true);

        prefManager.setSUSERNAME(shaname);
        prefManager.setSUSERNAME_NEW(smobile);
        prefManager.setSPASSWORD(shapassword);
        // onCreate checks this flag together with the session flag and the token on the next
        // launch.
        prefManager.setRememberMe(true);
        prefManager.setUserType(userType);
        prefManager.setUsername(name);
        prefManager.setMobile(jObj.optString("mobile", smobile));
        prefManager.setAgencyName(jObj.optString("agency_name"));
        // E_V holds the email verification state ("1" = verified), not the address.
        prefManager.setEmailId(jObj.optString("email_verify"));
        prefManager.setMoneyTransfer(jObj.optString("money_transfer"));
        prefManager.setFundReq(jObj.optString("fund_req"));
        // sds_id, dis_id and dmr_location default to "0", not to empty, when the server omits
        // them.
        prefManager.setSdsId(jObj.optString("sds_id", "0"));
        prefManager.setDisId(jObj.optString("dis_id", "0"));
        prefManager.setSecure(jObj.optString("is_secure_login"));
        prefManager.setIsGateway(jObj.optString("is_gateway"));
        prefManager.setDmrLocation(jObj.optString("dmr_location", "0"));
    }

    /**
     * Retailers go to the grid home or the drawer home by the grid setting, distributors and
     * super-distributors to SuHomeActivity. Any other type stays on this screen.
     */
    private void openHome(String userType) {
        Intent intent;
        // Comparisons are exact and case-sensitive, so "Retailer" falls through to the "No User"
        // branch.
        if ("retailer".equals(userType)) {
            // The stored grid setting chooses between the two retailer homes.
            if (prefManager.getGridShow()) {
                intent = new Intent(getApplicationContext(), HomeScreenActivity.class);
            } else {
                intent = new Intent(getApplicationContext(), HomeActivity.class);
            }
        } else if ("distributor".equals(userType) || "super-distributor".equals(userType)) {
            intent = new Intent(getApplicationContext(), SuHomeActivity.class);
        } else {
            Toast.makeText(getApplicationContext(), "No User", Toast.LENGTH_SHORT).show();
            return;
        }
        // Finishing keeps back on the home screen from returning to the login form.
        startActivity(intent);
        finish();
    }

    private void showDialog() {
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    private void hideDialog() {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
