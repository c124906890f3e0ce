/*
 * Shows the contact details of the user's parent accounts: a super distributor card, plus a
 * distributor card for retailers. onCreateView binds the views and hides the distributor card for
 * distributors, then checkNetwork tests connectivity on a background thread. On success, updateUI
 * switches to the main thread, where getSHAPassword loads the stored credentials into fields and
 * getParentDetails posts them. The reply either fills the cards or replaces them with an error
 * panel. Each step rechecks getActivity, because the fragment can detach while the thread or the
 * request is pending.
 */
package com.b2b.impm.Fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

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

import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ParentDetailsFragment extends Fragment {

    private final String TAG = "UserDetails";

    ProgressDialog progressDialog;

    CardView superCard;
    CardView distributorCard;
    RelativeLayout superProfile;
    TextView errorTextView;
    RelativeLayout errorRelative;
    TextView sdsNameText;
    TextView sdsAgencyText;
    TextView sdsMobileText;
    TextView sdsEmailText;
    TextView sdsUserNameText;
    TextView sdsAddressText;
    TextView sdsCityText;
    TextView disNameText;
    TextView disAgencyText;
    TextView disMobileText;
    TextView disEmailText;
    TextView disUserNameText;
    TextView disAddressText;
    TextView disCityText;

    SQLiteHandler sqLiteHandler;
    /**
     * Filled by getSHAPassword and read by getParams; userType is set in onCreateView and decides
     * which parent details are requested and shown.
     */
    String shaname = "", password = "", userType;
    PrefManager prefManager;

    public ParentDetailsFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View fView = inflater.inflate(R.layout.fragment_my_parents, container, false);
        // Dialog shown while the parent-details request is in flight, and hidden by either
        // listener.
        progressDialog = new ProgressDialog(requireActivity());
        initViews(fView);
        prefManager = new PrefManager(requireActivity().getApplicationContext());
        sqLiteHandler = new SQLiteHandler(requireActivity());
        distributorCard = fView.findViewById(R.id.disCard);
        superProfile = fView.findViewById(R.id.super_profile);
        userType = prefManager.getUsertype();
        Log.d(TAG, "userType: " + userType);
        // A distributor has no distributor parent, so that card is hidden; it is shown again only
        // for retailers, after a successful reply.
        if("distributor".equals(userType))
            distributorCard.setVisibility(View.GONE);
        // Starts the chain that leads to the request; the views and prefManager must already be
        // set, because the reply handlers use them.
        checkNetwork();


        return fView;
    }

    private void initViews(View view){
        sdsNameText = view.findViewById(R.id.nameText);
        sdsAgencyText = view.findViewById(R.id.agencyText);
        sdsMobileText = view.findViewById(R.id.mobileText);
        sdsEmailText = view.findViewById(R.id.emailText);
        sdsUserNameText = view.findViewById(R.id.usernameText);
        sdsAddressText = view.findViewById(R.id.addressText);
        sdsCityText = view.findViewById(R.id.cityText);

        disNameText = view.findViewById(R.id.disnameText);
        disAgencyText = view.findViewById(R.id.disagencyText);
        disMobileText = view.findViewById(R.id.dismobileText);
        disEmailText = view.findViewById(R.id.disemailText);
        disUserNameText = view.findViewById(R.id.disusernameText);
        disAddressText = view.findViewById(R.id.disaddressText);
        disCityText = view.findViewById(R.id.discityText);
        
        errorRelative = view.findViewById(R.id.errorRelative);
        errorTextView = view.findViewById(R.id.error_message);
    }

    /**
     * Reads every stored user row, and each pass overwrites shaname and password, so the last row
     * wins: with rows A then B, the request uses B's hashed name and B's password. With no rows,
     * both fields keep their earlier values.
     */
    public void getSHAPassword() {

        Log.d("Reading Name", " from Database");

        List<UserDetails> userDetails = sqLiteHandler.getAllUsers();

        for (UserDetails ud : userDetails) {

            // Falls back to the plain name if hashing fails.
            String log = shaname = ud.getName();

            try {
                String str = log;

                // Replaces the plain name with its SHA-1 form from Utility.sha1 when the algorithm
                // is available.
                shaname = Utility.sha1(str);
            } catch (NoSuchAlgorithmException e1) {
                e1.printStackTrace();
            }

            password = ud.getPassword();

        }
    }
    /**
     * Runs the check on a background thread and passes the result to the UI thread. Both are
     * dropped if the fragment has been detached by then.
     */
    private void checkNetwork() {
        new Thread(new Runnable() {
            @Override
            public void run() {

                // check network
                FragmentActivity activity = getActivity();
                // The fragment can detach before this thread runs; in that case nothing is checked
                // or shown.
                if (activity == null) return;
                boolean isNetwork = Utility.isConnected(activity);
                int code = Utility.getCode(activity);
                // Both conditions must hold, a connection and a code of 200 from Utility.getCode;
                // anything else shows the connection toast instead.
                if (isNetwork && code == 200) {
                    // Network available
                    updateUI();
                } else {
                    // Network NOT available
                    updateErrNetwork();
                }
            }

        }).start();

    }

    private void updateUI() {
        // getActivity is checked again because the fragment can detach while the background check
        // runs.
        if (getActivity() == null) return;
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                // Must run before getParentDetails so that getParams sends the credentials just
                // read.
                getSHAPassword();
                getParentDetails();
            }
        });

    }
    /**
     * Shows a non-cancelable progress dialog and posts the user's hashed name, password, type and
     * parent ids. The reply fills the super distributor card, and for retailers the distributor
     * card, or shows the error panel.
     */
    private void getParentDetails(){
        String tag_string_req = "parent_details";
        progressDialog.setMessage("Fetching parent details");
        progressDialog.setCancelable(false);
        showDialog();

        StringRequest strReq = new StringRequest(Request.Method.POST,
                new URLS().PARENT_DETAILS, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "onResponse: "+response);
                // The dialog is hidden before the detach check, so it is dismissed whichever way
                // the handler exits.
                hideDialog();
                // A reply that comes after the screen was left has no screen to show it on.
                if (getActivity() == null) return;
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // A missing status matches neither "success" nor "failed" and falls through to
                    // the generic error branch.
                    String status = jsonObject.optString("status");
                    JSONObject sdsObject,disObject;
                    if("success".equals(status)){
                        // getString returns a nested object as its JSON text, so "sds_details"
                        // parses whether the server sends an object or a JSON-encoded string.
                        sdsObject = new JSONObject(jsonObject.getString("sds_details"));
                        sdsNameText.setText(sdsObject.getString("name"));
                        sdsAgencyText.setText(sdsObject.getString("agency_name"));
                        sdsMobileText.setText(sdsObject.getString("mobile"));
                        sdsEmailText.setText(sdsObject.getString("email"));
                        sdsUserNameText.setText(sdsObject.getString("username"));
                        sdsAddressText.setText(sdsObject.getString("address"));
                        sdsCityText.setText(sdsObject.getString("city"));
                        // Distributor details are read only for retailers, matching the "disid"
                        // parameter that getParams sends only for them.
                        if("retailer".equals(userType)){
                            disObject = new JSONObject(jsonObject.getString("dis_details"));
                            disNameText.setText(disObject.getString("name"));
                            disAgencyText.setText(disObject.getString("agency_name"));
                            disMobileText.setText(disObject.getString("mobile"));
                            disEmailText.setText(disObject.getString("email"));
                            disUserNameText.setText(disObject.getString("username"));
                            disAddressText.setText(disObject.getString("address"));
                            disCityText.setText(disObject.getString("city"));
                            distributorCard.setVisibility(View.VISIBLE);
                        }
                    } else if ("failed".equals(status)) {
                        // On failure, both cards are hidden and the server's "message" is shown in
                        // the error panel.
                        superProfile.setVisibility(View.GONE);
                        distributorCard.setVisibility(View.GONE);
                        errorRelative.setVisibility(View.VISIBLE);
                        errorTextView.setText(jsonObject.optString("message"));
                    } else{
                        // Any other status shows the app's own parent_error_text instead of a
                        // server message.
                        superProfile.setVisibility(View.GONE);
                        distributorCard.setVisibility(View.GONE);
                        errorRelative.setVisibility(View.VISIBLE);
                        errorTextView.setText(getString(R.string.parent_error_text));
                    }
                } catch (JSONException e) {
                    // A malformed reply is only printed; the dialog is already hidden and the
                    // views keep their previous text.
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                hideDialog();
                if (getActivity() == null) return;
                Toast.makeText(requireActivity(), "Error while updating details", Toast.LENGTH_SHORT).show();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Posting parameters to the url
                Map<String, String> params = new HashMap<>();
                params.put("user_name", shaname);
                params.put("password", password);
                params.put("sdsid", prefManager.getSdsId());
                // The distributor id is sent only for retailers; other user types send just the
                // super distributor id.
                if ("retailer".equals(userType)) {
                    params.put("disid", prefManager.getDisId());
                }
                params.put("utype", userType);
                // The logged copy is taken before the token fields are added and has the password
                // removed, so neither the password nor the tokens reach the log.
                Map<String, String> loggedParams = new HashMap<>(params);
                loggedParams.remove("password");
                Log.d(TAG, "getParams: " + loggedParams);

                params.put("token", AppController.APP_VALUE);
                params.put("version_code", Utility.getVersionCode(requireActivity()));
                params.put("app_token",getResources().getString(R.string.def_token));
                params.put("user_mob",prefManager.S_USERNAME_NEW());
                return params;
            }
        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, tag_string_req);
    }
    private void updateErrNetwork() {

        // Skipped when the fragment has detached, since the toast needs the activity.
        if (getActivity() == null) return;
        getActivity().runOnUiThread(new Runnable() {

            public void run() {
                Toast.makeText(requireActivity(), "Check your Internet connection",
                        Toast.LENGTH_SHORT).show();

            }
        });

    }
    /**
     * Guarded so that dismissing a closed dialog or showing an open one does nothing; both
     * listeners call hideDialog.
     */
    private void hideDialog() {
        if (progressDialog.isShowing())
            progressDialog.dismiss();
    }
    private void showDialog() {
        if (!progressDialog.isShowing())
            progressDialog.show();
    }
}
