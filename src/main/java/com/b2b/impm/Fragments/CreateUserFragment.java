/*
 * Collects a new user's name, shop or agency name, email, mobile, address, city, state and pin
 * code, and posts them with the signed-in user's details to the registration URL through the app's
 * Volley queue. Tapping the register button runs validateAll, which stops at the first failing
 * check; only when all checks pass does getAllValues read the fields and hand them to createUser.
 * A progress dialog stays up while the request is pending. Text watchers on the four checked
 * fields clear and recompute their errors as the user types, and checkTheme tints those same
 * fields from a saved theme choice.
 */
package com.b2b.impm.Fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.b2b.impm.Activities.UsersActivity;
import com.b2b.impm.AppController;
import com.b2b.impm.Constants.URLS;
import com.b2b.impm.PrefManager;
import com.b2b.impm.R;
import com.b2b.impm.Utility.Utility;
import com.b2b.impm.prefs.ThemePref;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateUserFragment extends Fragment {
    TextInputLayout nameLayout,agencyLayout,emailLayout,mobileLayout,agencyAddressLayout,cityLayout,stateLayout,pincodeLayout;
    EditText nameText,agencyText,emailText,mobileText,agencyAddressText,cityText,stateText,pincodeText;
    /**
     * Filled by getAllValues just before createUser runs; shaname comes from PrefManager, not from
     * an on-screen field.
     */
    String shaname,name,agency,email,mobile,agencyAddressVal,cityVal,stateVal,pincodeVal;
    Button registerBtn;
    PrefManager prefManager;
    Activity userListActivity;
    /**
     * Shared by showDialog and hideDialog so that every response path can dismiss the dialog
     * createUser opened.
     */
    ProgressDialog progressDialog;
    ThemePref themePref;

    public CreateUserFragment(){}
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_create_user,container,false);

        prefManager = new PrefManager(requireActivity());
        nameText = view.findViewById(R.id.name);
        agencyText = view.findViewById(R.id.disagencyText);
        emailText = view.findViewById(R.id.email);
        mobileText = view.findViewById(R.id.paymentmode);
        agencyAddressText = view.findViewById(R.id.address);
        cityText = view.findViewById(R.id.city);
        stateText = view.findViewById(R.id.state);
        pincodeText = view.findViewById(R.id.areapin);

        registerBtn = view.findViewById(R.id.registerBtn);

        // Only the four fields that have validators get watchers; address, city, state and pin
        // code are sent exactly as typed.
        nameText.addTextChangedListener(new MyTextWatcher(nameText));
        agencyText.addTextChangedListener(new MyTextWatcher(agencyText));
        emailText.addTextChangedListener(new MyTextWatcher(emailText));
        mobileText.addTextChangedListener(new MyTextWatcher(mobileText));

        userListActivity = new UsersActivity();
        nameLayout = view.findViewById(R.id.nameTextLayout);
        agencyLayout = view.findViewById(R.id.agencyTextLayout);
        emailLayout = view.findViewById(R.id.emailTextLayout);
        mobileLayout = view.findViewById(R.id.mobileTextLayout);
        themePref = new ThemePref(requireActivity().getApplicationContext());
        // Gives the name field focus and raises the keyboard as soon as the form is shown.
        requestFocus(nameText);
        progressDialog = new ProgressDialog(requireActivity());

        registerBtn.setOnClickListener(view12 -> validateAll());
        // Must run after every text field and layout above has been looked up, since it tints
        // them.
        checkTheme();
        return view;
    }

    /**
     * The checks run in screen order and return at the first failure, so only one field's error is
     * freshly set and focused per tap.
     */
    private void validateAll() {
        if (!validateName()){
            return;
        }
        if (!validateAgency()){
            return;
        }
        if (!validateEmail()){
            return;
        }
        if (!validateMobile()){
            return;
        }
        getAllValues();
    }

    /**
     * Reads raw, untrimmed text, so surrounding spaces reach the server as typed.
     */
    private void getAllValues() {
        shaname = prefManager.S_USERNAME();
        name = nameText.getText().toString();
        agency = agencyText.getText().toString();
        email = emailText.getText().toString();
        mobile = mobileText.getText().toString();

        agencyAddressVal = agencyAddressText.getText().toString();
        cityVal = cityText.getText().toString();
        stateVal = stateText.getText().toString();
        pincodeVal = pincodeText.getText().toString();

        createUser(shaname,name,agency,email,mobile,agencyAddressVal,cityVal,stateVal,pincodeVal);
    }

    /**
     * Sends one POST whose form body comes from getParams; the reply is expected to be JSON with
     * "status" and "message" keys, and every outcome hides the dialog and shows a Snackbar.
     */
    private void createUser(final String shaname, final String name, final String agency, final String email, final String mobile, final String agencyAddressVal, final String cityVal, final String stateVal, final String pincodeVal) {

        String REGISTER_URL = new URLS().userRegistterLink;
        progressDialog.setMessage("Creating User...");
        showDialog();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, REGISTER_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("Create user response",response);
                try {
                    JSONObject objectLogin = new JSONObject(response);
                    String loginCheck = objectLogin.getString("status");
                    // Only the exact string "success" counts; any other status shows the server's
                    // message and leaves the form editable for another try.
                    if (loginCheck.equals("success")) {
                        // Locking the fields and removing the button stops the same user from
                        // being submitted twice.
                        nameText.setEnabled(false);
                        agencyText.setEnabled(false);
                        emailText.setEnabled(false);
                        mobileText.setEnabled(false);
                        registerBtn.setVisibility(View.GONE);
                        hideDialog();
                        String message = objectLogin.getString("message");
                        // Stays on screen until tapped, so the user must confirm before leaving
                        // the form.
                        Snackbar.make(nameText,message,Snackbar.LENGTH_INDEFINITE).setAction("Okay", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                               // Reopens the user list and finishes the host activity, so Back
                               // does not return to the completed form.
                               Intent intent = new Intent(requireActivity(),UsersActivity.class);
                                startActivity(intent);
                                requireActivity().finish();
                            }
                        }).show();
                    } else {
                        hideDialog();
                        String message = objectLogin.getString("message");
                        Snackbar.make(nameText,message,Snackbar.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    hideDialog();
                    Snackbar.make(nameText,"Could not create user, please try again",Snackbar.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Covers network failures, timeouts and non-2xx replies, which all get the same
                // generic message.
                hideDialog();
                Snackbar.make(nameText,"Could not create user, please try again",Snackbar.LENGTH_LONG).show();
            }
        }){
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("user_name", shaname);
                params.put("retailer_name",name);
                params.put("agency_name",agency);
                params.put("retailer_email",email);
                params.put("mobile_number",mobile);
                params.put("address",agencyAddressVal);
                params.put("city",cityVal);
                params.put("state",stateVal);
                params.put("pin_code",pincodeVal);
                params.put("token", AppController.APP_VALUE);
                params.put("version_code",Utility.getVersionCode(requireActivity()));
                params.put("app_token",getResources().getString(R.string.def_token));
                params.put("user_mob",prefManager.S_USERNAME_NEW());
                return params;
            }
        };
        // A 20000 ms timeout with 0 retries means a single attempt; since nothing is retried, the
        // backoff multiplier has no effect.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The tag lets the request be found and cancelled in the shared queue.
        AppController.getInstance().addToRequestQueue(stringRequest, "req_user_register");
    }

    private void showDialog() {
        // The guard keeps show from being called on a dialog already on screen.
        if (!progressDialog.isShowing()){
            progressDialog.show();
        }
    }

    private void hideDialog() {
        // Dismisses only if showing, so calling this from more than one response path is harmless.
        if(progressDialog.isShowing()){
            progressDialog.dismiss();
        }
    }

    /**
     * A blank or all-space name sets an error and takes focus; a purely numeric name such as "123"
     * or "-4.5" sets an error without moving focus; anything else clears the error.
     */
    public boolean validateName() {
        String check = nameText.getText().toString();
        if (nameText.getText().toString().trim().isEmpty()){
            nameLayout.setError("Fill Name");
            requestFocus(nameText);
            return false;
        }else if (isNumeric(check)){
            nameLayout.setError("Name Should'nt be Number");
            return false;
        }else {
            nameLayout.setError(null);
        }
        return true;
    }

    /**
     * Same rules as validateName, applied to the agency or shop name and its layout.
     */
    public boolean validateAgency() {
        String check = agencyText.getText().toString();
        if (agencyText.getText().toString().trim().isEmpty()){
            agencyLayout.setError("Fill Shop Name");
            requestFocus(agencyText);
            return false;
        }else if (isNumeric(check)){
            agencyLayout.setError("Agency Name Should'nt be Number");
            return false;
        }else {
            agencyLayout.setError(null);
        }
        return true;
    }

    /**
     * Only emptiness is checked; any non-blank text, whatever its format, passes.
     */
    public boolean validateEmail() {
        if (emailText.getText().toString().trim().isEmpty()){
            emailLayout.setError("Fill Email");
            requestFocus(emailText);
            return false;
        }else {
            emailLayout.setError(null);
        }
        return true;
    }

    /**
     * Only emptiness is checked; length and digits are not.
     */
    public boolean validateMobile() {
        if (mobileText.getText().toString().trim().isEmpty()){
            mobileLayout.setError("Fill Mobile number");
            requestFocus(mobileText);
            return false;
        }else {
            mobileLayout.setError(null);
        }
        return true;
    }

    /**
     * The keyboard is forced visible only when the view actually took focus.
     */
    private void requestFocus(View view) {
        if (view.requestFocus()) {
            requireActivity().getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Matches an optional minus sign, one or more digits and an optional decimal part: "42", "-7"
     * and "3.14" match, while "12a", "1." and ".5" do not.
     */
    public static boolean isNumeric(String str) {
        return str.matches("-?\\d+(\\.\\d+)?");
    }

    /**
     * Does nothing unless the saved flag is exactly "true"; the theme name is lower-cased, so
     * "Blue" and "blue" pick the same array.
     */
    private void checkTheme() {
        String theme_status_new = themePref.getIsThemeChanged();
        String theme_name_new = themePref.getThemeName();
        if("true".equals(theme_status_new)){
            TypedArray theme_Array;
            Resources resources = getResources();

            // An unknown name leaves the array null, so the fields keep their default look.
            switch (theme_name_new.toLowerCase()){
                case "blue":
                    theme_Array = resources.obtainTypedArray(R.array.blue);
                    break;

                case "pink":
                    theme_Array = resources.obtainTypedArray(R.array.pink);
                    break;

                case "red":
                    theme_Array = resources.obtainTypedArray(R.array.red);
                    break;

                case "dark":
                    theme_Array = resources.obtainTypedArray(R.array.dark);
                    break;

                case "green":
                    theme_Array = resources.obtainTypedArray(R.array.green);
                    break;

                case "grey":
                    theme_Array = resources.obtainTypedArray(R.array.grey);
                    break;

                case "light":
                    theme_Array = resources.obtainTypedArray(R.array.light);
                    break;

                case "lime":
                    theme_Array = resources.obtainTypedArray(R.array.lime);
                    break;

                case "orange":
                    theme_Array = resources.obtainTypedArray(R.array.orange);
                    break;

                case "purple":
                    theme_Array = resources.obtainTypedArray(R.array.purple);
                    break;

                case "brown":
                    theme_Array = resources.obtainTypedArray(R.array.brown);
                    break;

                default:
                    theme_Array = null;
                    break;
            }

            if (theme_Array != null){
                // Entry 0 of the chosen array is read as the primary colour string;
                // Color.parseColor throws IllegalArgumentException if it is not a valid colour
                // such as "#RRGGBB".
                String colorPrimary = theme_Array.getString(0);

                Color.parseColor(colorPrimary);
                ColorStateList colorStateList = ColorStateList.valueOf(Color.parseColor(colorPrimary));
                // One solid tint is used for both the field underline and its hint text, so every
                // state shows the same colour.
                ViewCompat.setBackgroundTintList(nameText, colorStateList);
                nameLayout.setDefaultHintTextColor(colorStateList);

                ViewCompat.setBackgroundTintList(agencyText, colorStateList);
                agencyLayout.setDefaultHintTextColor(colorStateList);

                ViewCompat.setBackgroundTintList(emailText, colorStateList);
                emailLayout.setDefaultHintTextColor(colorStateList);

                ViewCompat.setBackgroundTintList(mobileText, colorStateList);
                mobileLayout.setDefaultHintTextColor(colorStateList);

                // Recycled after its last read, since a TypedArray must not be used once recycled.
                theme_Array.recycle();
                new ColorStateList(
                        new int[][]{
                                new int[]{-android.R.attr.state_checked},
                                new int[]{android.R.attr.state_checked} ,
                        },
                        new int[]{
                                Color.parseColor("#cccccc"),
                                Color.parseColor(colorPrimary)
                        }
                );
            }
        }
    }

    /**
     * Keeps the EditText it was built for, so one class can serve all four fields by switching on
     * that view's id.
     */
    private class MyTextWatcher implements TextWatcher {
        View view;

        public MyTextWatcher(View view) {
            this.view = view;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Clears the stale error on each keystroke, before afterTextChanged re-checks the new
            // text.
            switch (view.getId()) {
                case R.id.name:
                    nameLayout.setError(null);
                    break;
                case R.id.disagencyText:
                    agencyLayout.setError(null);
                    break;
                case R.id.email:
                    emailLayout.setError(null);
                    break;
                case R.id.paymentmode:
                    mobileLayout.setError(null);
                    break;
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Re-runs that field's validator after each edit; emptying a field therefore shows its
            // error again and requests focus for it.
            switch (view.getId()) {
                case R.id.name:
                    validateName();
                    break;
                case R.id.disagencyText:
                    validateAgency();
                    break;
                case R.id.paymentmode:
                    validateMobile();
                    break;
                case R.id.email:
                    validateEmail();
                    break;

            }
        }
    }
}
