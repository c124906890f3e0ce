/*
 * Runs a two-step Android sign-up screen. Tapping signupBtn validates the form fields in a fixed
 * order. When all pass, it POSTs the mobile number and email with verify_type "mobile_process" to
 * the sign-up URL. A "success" reply swaps step1linear for step2linear and keeps the server's
 * otp_no. Tapping verifyBtn snapshots every field into the string members and POSTs verify_type
 * "register" with the typed OTP and the kept otp_no; success opens SignIn and finishes. Text
 * watchers clear each field's error while typing and rerun its validator after each edit.
 */
package com.b2b.impm.Activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.b2b.impm.AppController;
import com.b2b.impm.Constants.URLS;
import com.b2b.impm.R;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Signup extends AppCompatActivity {
    /**
     * Form inputs. current_password is bound to the confirm-password box
     * (R.id.confirmregisterpassword), which CheckPassword compares with password. verifymobile
     * shows the number the OTP was requested for.
     */
    private EditText name,aadhar,pincode,email,mobile,shop,city,agency,state,current_password,password,otp,verifymobile;
    private Button signupBtn,verifyBtn;
    private ProgressDialog progressDialog;
    private LinearLayout step1linear,step2linear;
    /**
     * Snapshots of field text read by the getParams callbacks when a request is built. sgender
     * stays null until a gender option is checked. otp_no is written only by a successful sendotp
     * reply and is echoed back in verifysignup.
     */
    String sname,smobile,sagency,sshop,semail,sstate,scity,spincode,  scurrent_password,
            spassword,sfemale,smale,sother,sgender,sotp,otp_no,aadhaar;

    TextInputLayout emailInputLayout,mobileInputLayout,usernameInputLayout,agencyInputLayout,addressInputLayout,aadharInputLayout,passwordInputLayout,conpasswordInputLayout;
    TextInputLayout cityInputLayout,pincodeInputLayout,stateInputLayout,genderInputLayout,otpInputLayout;
    private RadioButton male,female,other;

    /**
     * Segmented radio group whose checked-change listener sets sgender; validateAll blocks sign-up
     * while sgender is null.
     */
    SegmentedGroup gender;

    private Toolbar toolbar;
    /**
     * Used by validateAll to scroll back to the mobile, name or email field when that check fails.
     */
    ScrollView scrollView1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);

        // Set as the action bar here, then replaced by toolbars at the later setSupportActionBar
        // call.
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        scrollView1 = (ScrollView) findViewById(R.id.scroll_bar);

        mobile = findViewById(R.id.mobilenumber);
        name=findViewById(R.id.username);
        agency=findViewById(R.id.agency);
        shop=findViewById(R.id.address);
        city=findViewById(R.id.city);
        pincode=findViewById(R.id.pincode);
        state=findViewById(R.id.state);
        aadhar=findViewById(R.id.aadhar);
        password=findViewById(R.id.password);
        current_password=findViewById(R.id.confirmregisterpassword);
        email = findViewById(R.id.email);
        gender=findViewById(R.id.radiogender);
        male=findViewById(R.id.male);
        female=findViewById(R.id.female);
        other=findViewById(R.id.other);
        otp=findViewById(R.id.otp);
        Toolbar toolbars = findViewById(R.id.toolbars);
        emailInputLayout = findViewById(R.id.emailInputLayout);
        mobileInputLayout = findViewById(R.id.mobileInputLayout);
        usernameInputLayout = findViewById(R.id.usernameInputLayout);
        agencyInputLayout = findViewById(R.id.agencyInputLayout);
        addressInputLayout = findViewById(R.id.addressInputLayout);
        cityInputLayout = findViewById(R.id.cityInputLayout);
        pincodeInputLayout = findViewById(R.id.pincodeInputLayout);
        aadharInputLayout = findViewById(R.id.aadharInputLayout);
        stateInputLayout = findViewById(R.id.stateInputLayout);
        passwordInputLayout = findViewById(R.id.passwordInputLayout);
        conpasswordInputLayout = findViewById(R.id.conpasswordInputLayout);
        genderInputLayout = findViewById(R.id.genderLayout);
        otpInputLayout  = findViewById(R.id.otpInputLayout);
        signupBtn = findViewById(R.id.signupBtn);

        // Eleven fields get a watcher; otp and verifymobile get none, so the OTP box is never
        // validated while typing.
        name.addTextChangedListener(new MyTextWatcher(name));
        mobile.addTextChangedListener(new MyTextWatcher(mobile));
        agency.addTextChangedListener(new MyTextWatcher(agency));
        shop.addTextChangedListener(new MyTextWatcher(shop));
        city.addTextChangedListener(new MyTextWatcher(city));
        pincode.addTextChangedListener(new MyTextWatcher(pincode));
        state.addTextChangedListener(new MyTextWatcher(state));
        aadhar.addTextChangedListener(new MyTextWatcher(aadhar));
        password.addTextChangedListener(new MyTextWatcher(password));
        current_password.addTextChangedListener(new MyTextWatcher(current_password));
        email.addTextChangedListener(new MyTextWatcher(email));

        signupBtn=findViewById(R.id.signupBtn);
        verifyBtn=findViewById(R.id.verifyBtn);

        // One dialog is shared by both requests; showDialog and hideDialog check isShowing so
        // repeated calls neither stack nor fail.
        progressDialog=new ProgressDialog(this);

        // sendotp's success handler hides step1linear and shows step2linear; nothing here switches
        // them back.
        step1linear=findViewById(R.id.step1_signup);
        step2linear=findViewById(R.id.step2_signup);

        verifymobile=findViewById(R.id.verifymobile);

        setSupportActionBar(toolbars);
        // The button only starts validation; the OTP request is sent from getAllValues once every
        // check in validateAll passes.
        signupBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                validateAll();

            }
        });
        // Sends the final registration from the fields' current text without rerunning
        // validateAll.
        verifyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                register_process();
            }
        });

        // Maps the checked button id to the gender string that is posted; an id outside these
        // three cases leaves sgender unchanged.
        gender.setOnCheckedChangeListener((radioGroup, i) -> {
            switch (i) {
                case R.id.male:
                    sgender = "Male";
                    break;
                case R.id.female:
                    sgender = "Female";
                    break;
                case R.id.other:
                    sgender = "Other";
                    break;
            }
        });

    }

    /**
     * Checks run mobile, name, email, agency, address, city, pincode, state, Aadhaar, password,
     * confirm, match, gender, and return at the first failure, so each tap reports at most one new
     * error. Only the first three checks scroll; the scroll is posted to the main thread's queue
     * so it runs after the current click handling and focus change finish.
     */
    private void validateAll() {

        if (!validateMobile()) {
            new Handler().post(() -> scrollView1.smoothScrollTo(0, mobile.getTop()));
            return;
        }
        if (!validateName()) {
            new Handler().post(() -> scrollView1.smoothScrollTo(0, name.getTop()));
            return;
        }
        if (!validateEmail()) {
            new Handler().post(() -> scrollView1.smoothScrollTo(0, email.getTop()));
            return;
        }
        if (!validateAgency()) {
            return;
        }
        if (!validateAddress()) {
            return;
        }
        if (!validateCity()) {
            return;
        }

        if (!validatePincode()) {
            return;
        }
        if (!validateState()) {
            return;
        }
        if (!validateAadhaar()) {
            return;
        }
        if (!validatePassword()) {
            return;
        }
        if (!validateConPassword()) {
            return;
        }
        // Rejects a mismatch even though both boxes are filled, e.g. "abc1" against "abc2" sets
        // "Password doesn't Match" on the confirm layout and returns false.
        if (!CheckPassword()) {
            return;
        }

        // No default is preselected in code, so the user must tap a gender segment before the OTP
        // request can be sent.
        if (sgender == null) {
            genderInputLayout.setError("Select Gender");
            return;
        } else {
            genderInputLayout.setError(null);
        }


        getAllValues();
    }
    /**
     * Only the mobile number and email are needed to request the OTP; the other fields are read
     * later in register_process.
     */
    private void getAllValues() {


        smobile = mobile.getText().toString();
        semail = email.getText().toString();
        sendotp(smobile, semail);
    }

    /**
     * Re-reads every field at verify time, so the posted values are whatever the inputs hold then,
     * not what was validated. sotp is the code typed by the user in the OTP box.
     */
    private void register_process() {
        sname=name.getText().toString();
        smobile=mobile.getText().toString();
        sagency=agency.getText().toString();
        sshop=shop.getText().toString();
        spassword=password.getText().toString();
        scurrent_password=current_password.getText().toString();
        smale=male.getText().toString();
        sfemale=female.getText().toString();
        sother=other.getText().toString();
        sstate=state.getText().toString();
        aadhaar=aadhar.getText().toString();
        semail=email.getText().toString();
        scity=city.getText().toString();
        spincode=pincode.getText().toString();
        sotp=otp.getText().toString();

        // Registration is sent only when every snapshot, including sgender, is non-null; otherwise
        // a Snackbar anchored on the otp field reports the failure.
        if(sname!=null&&smobile!=null&&sgender!=null&&sagency!=null&&sshop!=null&&spassword!=null&&scurrent_password!=null
                &&sstate!=null&&aadhaar!=null&&semail!=null&&scity!=null&&spincode!=null){
            verifysignup();

        }
        else{

            Snackbar.make(otp,"can't create your account,try again ", Snackbar.LENGTH_LONG).show();

        }

    }
    /**
     * Empty-after-trim text sets an error and moves focus. Text that isNumeric accepts, such as
     * "123" or "-4.5", sets a different error without moving focus. Mixed text such as "abc1"
     * passes.
     */
    public boolean validateName() {
        String name_reg = name.getText().toString();
        if (name.getText().toString().trim().isEmpty()) {
            usernameInputLayout.setError("Must fill  Name");
            requestFocus(name);
            return false;

        }
        if ((isNumeric(name_reg) == true)) {
            usernameInputLayout.setError("Name Should'nt be Number");
            return false;
        } else {
            usernameInputLayout.setError(null);
            return true;
        }

    }
    /**
     * Only emptiness is checked; length and digits of the mobile number are not validated here.
     */
    public boolean validateMobile() {
        if (mobile.getText().toString().trim().isEmpty()) {
            mobileInputLayout.setError("Must fill mobile number");
            requestFocus(mobile);
            return false;
        } else {
            mobileInputLayout.setError(null);
            return true;
        }
    }

    /**
     * Same pattern as validateName: empty sets an error and focuses, purely numeric sets an error,
     * anything else clears the error.
     */
    public boolean validateAgency() {

        String agency_reg = agency.getText().toString();

        if (agency.getText().toString().trim().isEmpty()) {
            agencyInputLayout.setError(" Must Fill Agency  Name");
            requestFocus(agency);
            return false;

        } else if ((isNumeric(agency_reg) == true)) {
            agencyInputLayout.setError("Agency  Name Should'nt be Number");
            return false;
        } else {
            agencyInputLayout.setError(null);
            return true;
        }

    }
    /**
     * Validates the shop field, whose errors go to addressInputLayout and are posted as "address".
     */
    public boolean validateAddress() {
        String address_reg = shop.getText().toString();

        if (shop.getText().toString().trim().isEmpty()) {
            addressInputLayout.setError(" Must Fill Shop  Name");
            requestFocus(shop);
            return false;

        } else if ((isNumeric(address_reg) == true)) {
            addressInputLayout.setError("Shop  Name Should'nt be Number");
            return false;
        } else {
            addressInputLayout.setError(null);
            return true;
        }
    }

    /**
     * A state such as "12" is rejected as numeric, while "Zone 12" passes.
     */
    public boolean validateState() {
        String state_reg = state.getText().toString();
        if (state.getText().toString().trim().isEmpty()) {
            stateInputLayout.setError("Must Fill State  Name");
            requestFocus(state);
            return false;

        } else if ((isNumeric(state_reg) == true)) {
            stateInputLayout.setError("State  Name Shouldn't be Number");
            return false;
        } else {
            stateInputLayout.setError(null);
            return true;
        }

    }
    /**
     * Length is measured on the untrimmed text and digits are not checked. For example, 11
     * characters fail, and 12 characters that include a space pass.
     */
    public boolean validateAadhaar() {
        String aadhaar_reg = aadhar.getText().toString();
        if (aadhar.getText().toString().trim().isEmpty()) {
            aadharInputLayout.setError("Must Fill Your Aadhaar no");
            requestFocus(aadhar);
            return false;
        }
        if ((aadhaar_reg.length() != 12)) {
            aadharInputLayout.setError("Enter Your 12 Digit Aadhaar No");
            return false;
        } else {
            aadharInputLayout.setError(null);
            return true;
        }

    }
    /**
     * When the box is non-empty, CheckPassword runs as a side effect. A mismatch shows its error
     * on the confirm layout while the user types here, and a match clears that error, so fixing
     * either box removes it.
     */
    public boolean validatePassword() {
        if (password.getText().toString().trim().isEmpty()) {
            passwordInputLayout.setError(" Must Fill password");
            requestFocus(password);
            return false;
        } else {
            if (CheckPassword()) {
                conpasswordInputLayout.setError(null);
            }
            passwordInputLayout.setError(null);
            return true;
        }
    }
    /**
     * Returns true even when the boxes differ. The match itself is enforced separately by the
     * CheckPassword call in validateAll.
     */
    public boolean validateConPassword() {
        if (current_password.getText().toString().trim().isEmpty()) {
            conpasswordInputLayout.setError("Must Fill  password");
            requestFocus(current_password);
            return false;
        } else {
            if (CheckPassword()) {
                conpasswordInputLayout.setError(null);
            }
            return true;
        }

    }

    /**
     * The pattern is matched against the untrimmed text, so an address with a trailing space fails
     * the format check although it passes the emptiness check.
     */
    public boolean validateEmail() {
        String email_reg = email.getText().toString();
        if (email.getText().toString().trim().isEmpty()) {
            emailInputLayout.setError("Must Enter Email Address");
            requestFocus(email);
            return false;
        } else if (!Patterns.EMAIL_ADDRESS.matcher(email_reg).matches()) {
            emailInputLayout.setError("enter valid email address");
            requestFocus(email);
            return false;
        } else {
            emailInputLayout.setError(null);
        }
        return true;
    }
    /**
     * Only emptiness is checked.
     */
    public boolean validateCity()
    {
        if (city.getText().toString().trim().isEmpty()) {
            cityInputLayout.setError("Must Enter city");
            requestFocus(city);
            return false;
        } else {
            cityInputLayout.setError(null);

        }
        return true;
    }
    /**
     * Only emptiness is checked; length and digits of the pin code are not validated here.
     */
    public boolean validatePincode()
    {
        if (pincode.getText().toString().trim().isEmpty()) {
            pincodeInputLayout.setError("Must Enter Pincode");
            requestFocus(pincode);
            return false;
        } else {
            pincodeInputLayout.setError(null);

        }
        return true;
    }
    /**
     * Compares case-sensitively and without trimming. It sets the mismatch error but never clears
     * it on a match; callers clear it when this returns true.
     */
    public boolean CheckPassword() {
        String str1 = password.getText().toString();
        String str2 = current_password.getText().toString();
        if(!str1.equals(str2))
        {
            conpasswordInputLayout.setError("Password doesn't  Match");
            return false;
        }
        return true;
    }

    /**
     * Accepts an optional minus sign, digits, and an optional decimal part. "12" and "-3.5" return
     * true; "12a", "1." and "" return false.
     */
    public static boolean isNumeric(String str) {
        return str.matches("-?\\d+(\\.\\d+)?");
    }
    /**
     * Forces the soft keyboard visible for the window only when the view actually took focus.
     */
    private void requestFocus(View view) {
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }
    /**
     * One watcher is created per field and remembers its view, so the callbacks can switch on the
     * view id to reach the matching layout and validator.
     */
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
            // Clears the field's error on each change. The confirm-password box has no case here,
            // so its error is cleared only by the validators.
            switch (view.getId()) {

                case R.id.username:
                    usernameInputLayout.setError(null);
                    break;

                case R.id.mobilenumber:
                    mobileInputLayout.setError(null);
                    break;

                case R.id.agency:
                    agencyInputLayout.setError(null);
                    break;

                case R.id.address:
                    addressInputLayout.setError(null);
                    break;

                case R.id.aadhar:
                    aadharInputLayout.setError(null);
                    break;

                case R.id.password:
                    passwordInputLayout.setError(null);
                    break;

                case R.id.email:
                    emailInputLayout.setError(null);
                    break;

                case R.id.city:
                    cityInputLayout.setError(null);
                    break;

                case R.id.pincode:
                    pincodeInputLayout.setError(null);
                    break;

                case R.id.state:
                    stateInputLayout.setError(null);
                    break;

            }
        }

        @Override
        public void afterTextChanged(Editable editable) {

            // Reruns the validator after every edit, so an error can return at once. For example,
            // deleting the last character of the name brings back "Must fill Name" and refocuses
            // it. Mobile has no case here, so its error is only shown again on the next signup
            // tap.
            switch (view.getId()) {
                case R.id.username:
                    validateName();
                    break;

                case R.id.agency:
                    validateAgency();
                    break;

                case R.id.address:
                    validateAddress();
                    break;

                case R.id.aadhar:
                    validateAadhaar();
                    break;

                case R.id.password:
                    validatePassword();
                    break;

                case R.id.confirmregisterpassword:
                    validateConPassword();
                    break;

                case R.id.email:
                    validateEmail();
                    break;

                case R.id.city:
                    validateCity();
                    break;

                case R.id.pincode:
                    validatePincode();
                    break;

                case R.id.state:
                    validateState();
                    break;

            }
        }
    }

    /**
     * Requests the OTP. The reply must be JSON with "status" and "message", plus "otp_no" on
     * success. Any missing key throws JSONException and shows the generic Snackbar instead.
     */
    private void sendotp(final String smobile, final String semail) {

        String tag_string_req = "req_user_register";

        progressDialog.setMessage("Creating User...");
        showDialog();
        StringRequest strReq = new StringRequest(Request.Method.POST,
                new URLS().signupurl, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                Log.d("Create user response", response);

                try {
                    JSONObject jObj = new JSONObject(response);
                    String status = jObj.getString("status");

                    // On success the number is shown and the panes are swapped before message and
                    // otp_no are read. If either key is missing, step two is already visible when
                    // the generic error appears, and otp_no stays unset.
                    if (status.equals("success")) {

                        // OTP sent: switch to the verification step
                        verifymobile.setText(smobile);
                        step1linear.setVisibility(View.INVISIBLE);
                        step2linear.setVisibility(View.VISIBLE);

                        hideDialog();
                        String message = jObj.getString("message");
                        otp_no = jObj.getString("otp_no");

                        // An indefinite Snackbar keeps the server message on screen until the user
                        // taps Okay, which dismisses it.
                        Snackbar.make(name, message, Snackbar.LENGTH_INDEFINITE)
                                .setAction("Okay", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                    }
                                }).show();

                    } else {
                        // Error occurred in registration. Get the error
                        // message
                        hideDialog();
                        String message = jObj.getString("message");
                        Snackbar.make(name, message, Snackbar.LENGTH_LONG).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    hideDialog();
                    Snackbar.make(name, "Something went wrong, try again", Snackbar.LENGTH_LONG).show();
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                hideDialog();
                Snackbar.make(name, "Something went wrong, try again", Snackbar.LENGTH_LONG).show();
            }
        }) {

            // Volley calls this when building the form-encoded body; smobile and semail are the
            // final parameters captured by this call.
            @Override
            protected Map<String, String> getParams() {
                // Posting params to register url
                Map<String, String> params = new HashMap<String, String>();
                params.put("verify_type","mobile_process");
                params.put("mobile_number", smobile);
                params.put("retailer_email", semail);

                return params;
            }

        };

        // Uses a 20000 ms timeout with 0 retries, so a timeout goes straight to onErrorResponse
        // and the request is not resent by Volley.
        strReq.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, tag_string_req);
    }
    /**
     * Posts the full registration to the same URL as sendotp, told apart by verify_type
     * "register". It sends the typed otp together with otp_no from the earlier reply.
     */
    private void verifysignup() {

        String tag_string_req = "req_user_register";

        progressDialog.setMessage("Creating User...");
        showDialog();
        StringRequest strReq = new StringRequest(Request.Method.POST,new URLS().signupurl, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                Log.d("Create user response", response);

                try {
                    JSONObject jObj = new JSONObject(response);
                    String status = jObj.getString("status");

                    // A Toast with the application context is used because this activity finishes
                    // right after starting SignIn, which removes sign-up from the back stack.
                    if (status.equals("success")) {
                        // Launch login activity
                        hideDialog();
                        String message = jObj.getString("message");
                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();

                        Intent intent = new Intent(getApplicationContext(), SignIn.class);
                        startActivity(intent);
                        finish();

                    } else {
                        // Error occurred in registration. Get the error
                        // message
                        hideDialog();
                        String message = jObj.getString("message");
                        Snackbar.make(name, message, Snackbar.LENGTH_LONG).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    hideDialog();
                    Snackbar.make(name, "can't create your account,try again ", Snackbar.LENGTH_LONG).show();
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                hideDialog();
                Snackbar.make(name, "can't create your account,try again ", Snackbar.LENGTH_LONG).show();
            }
        }) {

            // Reads the snapshots taken by register_process and the otp_no kept by sendotp; both
            // steps must have run for these to be filled.
            @Override
            protected Map<String, String> getParams() {
                // Posting params to register url
                Map<String, String> params = new HashMap<String, String>();


                params.put("verify_type", "register");
                params.put("mobile_number", smobile);
                params.put("retailer_email", semail);
                params.put("retailer_name", sname);
                params.put("agency_name", sagency);
                params.put("password", spassword);
                params.put("address", sshop);
                params.put("city", scity);
                params.put("state", sstate);
                params.put("aadhaar", aadhaar);
                params.put("pin_code", spincode);
                params.put("gender", sgender);
                params.put("otp", sotp);
                params.put("otp_no", otp_no);

                return params;
            }

        };

        strReq.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, tag_string_req);
    }
    /**
     * Shows the shared dialog only if it is not already visible.
     */
    private void showDialog() {
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    /**
     * Dismisses only a visible dialog, so each response path can call this without checking first.
     */
    private void hideDialog() {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

}
