/*
 * Loads the signed-in user's profile from the server into an editable form and posts the edited
 * form back. onCreateView starts checkNetwork, which checks connectivity on a background thread
 * and then, on the UI thread, runs getSHAPassword and getUserDetails. getSHAPassword takes the
 * name and password from the local user table, and getUserDetails fills the fields and checks a
 * gender radio, which in turn sets genderVal through the group listener. The update button calls
 * getValues, which copies every field into the String fields before updateProfile sends them. Both
 * requests post to USER_DETAILS_PROCESS with the same shaname and password, and differ in the type
 * parameter.
 */
package com.b2b.impm.Fragments;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.b2b.impm.AppController;
import com.b2b.impm.Constants.URLS;
import com.b2b.impm.Model.UserDetails;
import com.b2b.impm.PrefManager;
import com.b2b.impm.R;
import com.b2b.impm.Utility.Utility;
import com.b2b.impm.helper.SQLiteHandler;
import com.google.android.material.snackbar.Snackbar;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.security.NoSuchAlgorithmException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles clicks for the update button itself; the date field and gender group have their own
 * listeners.
 */
public class MyProfileFragment extends Fragment implements View.OnClickListener {

    EditText usernameEdit, nameEdit, agencyNameEdit, emailEdit, mobileEdit,
            altMobileEdit, shopAddressEdit, residentAddressEdit, cityEdit, stateEdit, pinCodeEdit,
            aadharEdit, panEdit, gstEdit;
    TextView dobEdit;

    RelativeLayout errorRelativeLayout, profileRelative;
    TextView errorTextView;

    RadioButton maleRadio, femaleRadio, otherRadio;
    SegmentedGroup segmentedGroup;
    Button updateProfileButton;

    SQLiteHandler sqLiteHandler;

    String usernameVal;
    String nameVal;
    String agencyNameVal;
    String emailVal;
    // Sent empty until a gender is picked or loaded, since Volley refuses a null parameter.
    String genderVal = "";
    String dobVal;
    String mobileVal;
    String altMobileVal;
    String shopAddressVal;
    String stateVal;
    String cityVal;
    String residentAddressVal;
    String pinCodeVal;
    String panVal;
    String aadharVal;
    String gstVal;

    /**
     * Filled by getSHAPassword; if the local table has no rows, both stay empty and both requests
     * send empty credentials.
     */
    String shaname = "";
    String password = "";

    ProgressDialog progressDialog;
    PrefManager prefManager;
    private final String TAG = "UserDetails";

    public MyProfileFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_my_profile, container, false);

        progressDialog = new ProgressDialog(requireActivity());
        prefManager = new PrefManager(requireActivity().getApplicationContext());
        sqLiteHandler = new SQLiteHandler(requireActivity());
        errorRelativeLayout = view.findViewById(R.id.errorRelative);
        profileRelative = view.findViewById(R.id.user_profile);
        errorTextView = view.findViewById(R.id.error_message);
        initEditTexts(view);

        segmentedGroup = view.findViewById(R.id.radiobtngendertype);
        maleRadio = view.findViewById(R.id.male);
        femaleRadio = view.findViewById(R.id.female);
        otherRadio = view.findViewById(R.id.other);

        updateProfileButton = view.findViewById(R.id.updateProfileBtn);
        updateProfileButton.setOnClickListener(this);

        // This also fires when getUserDetails checks a radio in code, so a loaded gender reaches
        // genderVal without a tap. Any other id leaves the previous value in place.
        segmentedGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.female) {
                    genderVal = "Female";
                } else if (checkedId == R.id.male) {
                    genderVal = "Male";
                } else if (checkedId == R.id.other) {
                    genderVal = "Other";
                }
            }
        });

        // Today's date is read once, when the view is created, and is used as the picker's
        // starting date every time it opens.
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DATE);


        // The form starts empty and is filled only after the background check and the details
        // request both succeed.
        checkNetwork();

        dobEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //date picker dialog
                DatePickerDialog picker = new DatePickerDialog(requireActivity(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int yearSelected, int monthOfYear, int dayOfMonth) {

                        String year_dtpicker = String.valueOf(yearSelected);
                        // DatePicker months start at 0, hence the +1; the padding below turns a
                        // day of 7 into "07" and month index 0 into "01".
                        String month_dtpicker = String.valueOf(monthOfYear + 1);
                        String day_dtpicker = String.valueOf(dayOfMonth);
                        String tv_date;

                        if (Integer.parseInt(month_dtpicker) < 10) {
                            month_dtpicker = "0" + month_dtpicker;
                        }

                        if (Integer.parseInt(day_dtpicker) < 10) {
                            day_dtpicker = "0" + day_dtpicker;
                        }

                        // Stored as dd-MM-yyyy in the field, and getValues sends this text
                        // unchanged as dob.
                        tv_date = day_dtpicker + "-" + month_dtpicker + "-" + year_dtpicker;
                        dobEdit.setText(tv_date);
                    }
                }, year, month, day);
                picker.show();
            }
        });
        return view;
    }

    private void initEditTexts(View view) {
        usernameEdit = view.findViewById(R.id.usernameEdit);
        nameEdit = view.findViewById(R.id.nameEdit);
        agencyNameEdit = view.findViewById(R.id.agencyNameEdit);
        dobEdit = view.findViewById(R.id.dobEdit);
        emailEdit = view.findViewById(R.id.emailEdit);
        mobileEdit = view.findViewById(R.id.mobileEdit);
        altMobileEdit = view.findViewById(R.id.altmobileEdit);
        shopAddressEdit = view.findViewById(R.id.shopaddressEdit);
        residentAddressEdit = view.findViewById(R.id.residentAddressEdit);
        cityEdit = view.findViewById(R.id.cityEdit);
        stateEdit = view.findViewById(R.id.stateEdit);
        pinCodeEdit = view.findViewById(R.id.pincodeEdit);
        aadharEdit = view.findViewById(R.id.aadharEdit);
        panEdit = view.findViewById(R.id.panEdit);
        gstEdit = view.findViewById(R.id.gstEdit);
    }

    /**
     * Walks every local user row, so when several rows exist the last one supplies both shaname
     * and password.
     */
    public void getSHAPassword() {
        String name;
        Log.d("Reading Name", " from Database");
        List<UserDetails> userDetails = sqLiteHandler.getAllUsers();
        for (UserDetails userDetail : userDetails) {
            // Keep the plain name if hashing fails
            name = shaname = userDetail.getName();
            try {
                shaname = Utility.sha1(name);
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
            // The password is taken as stored; only the name is hashed.
            password = userDetail.getPassword();
        }
    }

    /**
     * The checks run on a new thread, and both outcomes switch back to the UI thread through
     * runOnUiThread before touching views.
     */
    private void checkNetwork() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                FragmentActivity activity = getActivity();
                if (activity == null) return;
                boolean internet = Utility.isConnected(activity);
                int code = Utility.getCode(activity);
                // The details are requested only when Utility.isConnected is true and
                // Utility.getCode returns 200; otherwise only a toast appears.
                if (internet && code == 200) {
                    updateUI();
                } else {
                    updateErrNetwork();
                }
            }
        });
        thread.start();
    }

    private void updateUI() {
        // The thread may finish after the fragment has detached, in which case there is no
        // activity to post to.
        if (getActivity() == null) return;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getSHAPassword();
                // getSHAPassword must run first, because its fields are passed in as the request's
                // credentials.
                getUserDetails(shaname, password);
            }
        });
    }

    private void updateErrNetwork() {
        if (getActivity() == null) return;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(requireActivity(), "Check your Internet connection", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The parameters shadow the fields of the same name, so getParams sends the values captured at
     * call time.
     */
    private void getUserDetails(final String shaname, final String password) {
        progressDialog.setMessage("Fetching your details");
        showDialog();

        StringRequest strRequest = new StringRequest(Request.Method.POST,
                new URLS().USER_DETAILS_PROCESS,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        hideDialog();

                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String status = jsonObject.optString("status");
                            if ("success".equals(status)) {
                                // The message value is itself parsed as a JSON object; if it is
                                // not valid JSON, the exception is caught below and the fields
                                // stay empty.
                                JSONObject messageObject = new JSONObject(jsonObject.getString("message"));
                                usernameEdit.setText(messageObject.optString("username"));
                                nameEdit.setText(messageObject.optString("name"));
                                agencyNameEdit.setText(messageObject.optString("agency_name"));
                                String email = messageObject.optString("email");
                                // For an explicit JSON null, org.json's optString gives the text
                                // "null", which is mapped to an empty field here.
                                emailEdit.setText(email.equals("null")?"":email);
                                dobEdit.setText(messageObject.optString("dob"));
                                mobileEdit.setText(messageObject.optString("mobile"));
                                altMobileEdit.setText(messageObject.optString("alt_mobile"));
                                shopAddressEdit.setText(messageObject.optString("address"));
                                residentAddressEdit.setText(messageObject.optString("address2"));
                                cityEdit.setText(messageObject.optString("city"));
                                stateEdit.setText(messageObject.optString("state"));
                                pinCodeEdit.setText(messageObject.optString("pincode"));
                                // The Aadhaar field is always cleared, so an update sends it empty
                                // unless the user types a value.
                                aadharEdit.setText("");
                                panEdit.setText(messageObject.optString("pan_no"));
                                gstEdit.setText(messageObject.optString("gst_no"));
                                String gender = messageObject.optString("gender");
                                String mailVerify = messageObject.optString("email_verify");
                                // A verified email, flagged as "1", is locked against editing.
                                if("1".equals(mailVerify)){
                                    emailEdit.setEnabled(false);
                                }
                                // The flag is stored whatever its value, including the empty
                                // string optString gives for a missing key.
                                prefManager.setEmailId(mailVerify);
                                // The match is case-insensitive, so "FEMALE" and "female" both
                                // check the radio and, through the listener, set genderVal.
                                if ("female".equals(gender.toLowerCase())) {
                                    femaleRadio.setChecked(true);
                                } else if ("male".equals(gender.toLowerCase())) {
                                    maleRadio.setChecked(true);
                                } else if ("other".equals(gender.toLowerCase())) {
                                    otherRadio.setChecked(true);
                                }

                            } else {
                                // On a non-success status the form is hidden and the server's
                                // message is shown in its place.
                                profileRelative.setVisibility(View.GONE);
                                errorTextView.setText(jsonObject.getString("message"));
                                errorRelativeLayout.setVisibility(View.VISIBLE);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideDialog();
                // A failed request shows the same connectivity toast as a failed network check.
                updateErrNetwork();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<>();
                params.put("user_name", shaname);
                params.put("password", password);
                params.put("type", "edu");
                params.put("token", AppController.APP_VALUE);
                params.put("version_code", Utility.getVersionCode(requireActivity()));
                params.put("app_token", getResources().getString(R.string.def_token));
                params.put("user_mob", prefManager.S_USERNAME_NEW());
                return params;
            }
        };
        // 20000 ms with zero retries: a slow reply counts as a failure after one attempt.
        strRequest.setRetryPolicy(new DefaultRetryPolicy(20000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(strRequest, "req_user_details");
    }

    private void getValues() {
        // The snapshot is taken on the click, so edits made while the update is in flight are not
        // sent.
        usernameVal = usernameEdit.getText().toString();
        nameVal = nameEdit.getText().toString();
        agencyNameVal = agencyNameEdit.getText().toString();
        emailVal = emailEdit.getText().toString();
        dobVal = dobEdit.getText().toString();
        mobileVal = mobileEdit.getText().toString();
        altMobileVal = altMobileEdit.getText().toString();
        shopAddressVal = shopAddressEdit.getText().toString();
        residentAddressVal = residentAddressEdit.getText().toString();
        cityVal = cityEdit.getText().toString();
        stateVal = stateEdit.getText().toString();
        pinCodeVal = pinCodeEdit.getText().toString();
        aadharVal = aadharEdit.getText().toString();
        panVal = panEdit.getText().toString();
        gstVal = gstEdit.getText().toString();

        updateProfile();
    }

    private void updateProfile() {
        progressDialog.setMessage("Updating Profile...");
        progressDialog.setCancelable(false);
        showDialog();
        StringRequest profileUpdateRequest = new StringRequest(Request.Method.POST,
                new URLS().USER_DETAILS_PROCESS, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                hideDialog();

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.optString("status");
                    // Both success and failed carry a server message, which is shown in a snackbar
                    // that stays until dismissed; any other status gives a generic toast.
                    if (("success".equals(status) || "failed".equals(status))) {
                        if("success".equals(status)){
                            // The verify flag comes back under the key "m" and is stored only when
                            // it is "1"; other values leave the saved flag unchanged.
                            String mailVerify = jsonObject.optString("m");
                            if("1".equals(mailVerify)){
                                prefManager.setEmailId(mailVerify);
                            }
                        }
                        // The empty action still closes the snackbar, because Snackbar dismisses
                        // itself when its action is clicked.
                        Snackbar.make(nameEdit, jsonObject.getString("message"), Snackbar.LENGTH_INDEFINITE).setAction("Okay", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            }
                        }).show();
                    } else {
                        Toast.makeText(requireActivity(), "Try again Later", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideDialog();
                Toast.makeText(requireActivity(), "Error while updating details", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("user_name", shaname);
                params.put("password", password);
                params.put("type", "kudu");
                params.put("agency_name", agencyNameVal);
                params.put("email", emailVal);
                params.put("dob", dobVal);
                params.put("alt_mob", altMobileVal);
                params.put("address", shopAddressVal);
                params.put("area", residentAddressVal);
                params.put("city", cityVal);
                params.put("state", stateVal);
                params.put("pincode", pinCodeVal);
                params.put("pan", panVal);
                params.put("gst", gstVal);
                // genderVal starts as "" so the map never holds null when no gender was loaded or
                // picked.
                params.put("gender", genderVal);
                params.put("aadhar", aadharVal);
                params.put("token", AppController.APP_VALUE);
                params.put("version_code", Utility.getVersionCode(requireActivity()));
                params.put("app_token", getResources().getString(R.string.def_token));
                params.put("user_mob", prefManager.S_USERNAME_NEW());
                return params;
            }
        };
        // 300000 ms, which is five minutes, with no retries. The dialog cannot be cancelled, so it
        // blocks the screen for that long on a silent server.
        profileUpdateRequest.setRetryPolicy(new DefaultRetryPolicy(300000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(profileUpdateRequest, "update_profile");
    }

    private void hideDialog() {
        // Checking visibility lets both callbacks hide the dialog without tracking whether it was
        // shown.
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    private void showDialog() {
        // Avoids showing the same dialog twice when a fetch and an update overlap.
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    @Override
    public void onClick(View v) {
        // The update button is the only view registered with this listener, so other ids are
        // ignored.
        if (v.getId() == R.id.updateProfileBtn) {
            getValues();
        }
    }
}
