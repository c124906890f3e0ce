/*
 * A screen that starts an AEPS session for the logged-in user by posting a request to the server.
 * When the view is created, the mobile field is filled from preferences and locked, and the name
 * is read from the local user table and hashed. A button click checks the mobile number's length,
 * then sends a Volley POST. A "success" status opens AccountDetails with the server's message. Any
 * other reply is shown as a toast, and a network error shows a generic toast.
 */
package com.b2b.impm.Fragments;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.b2b.impm.Activities.AccountDetails;
import com.b2b.impm.AppController;
import com.b2b.impm.Constants.URLS;
import com.b2b.impm.Model.UserDetails;
import com.b2b.impm.PrefManager;
import com.b2b.impm.R;
import com.b2b.impm.Utility.Utility;
import com.b2b.impm.helper.SQLiteHandler;
import com.b2b.impm.prefs.ThemePref;
import com.google.android.material.textfield.TextInputLayout;

import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentAepsInit extends Fragment {

    private Button gete_bene_btn;
    private EditText  remittermobile;
    private TextInputLayout  errmobile;

    private ThemePref themePref;
    /**
     * name holds the SHA-1 hash of the stored user's name, which getSHAPassword sets and getParams
     * posts as user_name.
     */
    private String name, password;
    private SQLiteHandler sqLiteHandler;
    ProgressBar progressBar;
    PrefManager prefManager;
    private ProgressDialog progressDialog;
    private String shaname;
    final String TAG ="AccountDetails";

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view= inflater.inflate(R.layout.fragment_aeps_init,container,false);

        themePref = new ThemePref(requireActivity().getApplicationContext());
        progressDialog = new ProgressDialog(requireActivity());
        progressBar = new ProgressBar(requireActivity());

        sqLiteHandler = new SQLiteHandler(requireActivity());
        prefManager = new PrefManager(requireActivity());


        shaname = prefManager.S_USERNAME();
        gete_bene_btn=(Button)view.findViewById(R.id.getBenef);
        remittermobile=(EditText)view.findViewById(R.id.rem_mobile_kyc);
        // The field is filled from the saved mobile number and disabled, so step1validate checks
        // that stored value rather than anything the user types.
        remittermobile.setText(prefManager.getMobile());
        remittermobile.setEnabled(false);

        errmobile=(TextInputLayout)view.findViewById(R.id.errmobile_kyc);

        gete_bene_btn.setOnClickListener(view1 -> {
            if (step1validate()){

                getDetails();
            }
        });

        // This runs while the view is built, so name is already set before the button can trigger
        // a post.
        getSHAPassword ();
        return view;
    }

    private void getDetails() {
        progressDialog.setMessage("Loading...");
        showDialog();

        showDialog();
        // Volley delivers both callbacks on the main thread, so the dialog and toasts can be
        // changed directly from them.
        StringRequest strReq = new StringRequest(Request.Method.POST,new URLS().Do_AEPS_INIT, response -> {
            Log.d("getDetails Response", response);
            // A reply that comes after the screen was left has no screen to show it on.
            if (getActivity() == null) return;
            try
            {
                // The dialog is hidden before parsing, so it is dismissed even when the JSON below
                // fails to parse.
                hideDialog();
                JSONObject jObj = new JSONObject(response);
                String status = jObj.getString("status");
                // Any status other than "success" counts as a failure, and the server's message is
                // shown to the user.
                if ("success".equals(status)) {
                    Intent intent = new Intent(requireActivity(), AccountDetails.class);
                    // optString gives an empty string when "message" is absent, so AccountDetails
                    // still starts.
                    intent.putExtra("request_type", jObj.optString("message"));
                    intent.putExtra("title","AEPS");
                    startActivity(intent);
                } else {
                    // Show the error message from the server
                    String errorMsg = jObj.getString("message");
                    Toast.makeText(requireActivity(), errorMsg, Toast.LENGTH_LONG).show();

                }
            } catch (JSONException e) {
                // A reply that is not JSON, or that has no status or message, is only logged, and
                // the user sees nothing.
                e.printStackTrace();
            }
        }, error -> {
            // The dialog is dismissed before the activity check, so it does not stay up after a
            // failed request.
            hideDialog();
            if (getActivity() == null) return;
            Toast.makeText(requireActivity(), "Error in Network connection", Toast.LENGTH_LONG).show();
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Posting parameters to the AEPS init url
                Map<String, String> params = new HashMap<String, String>();
                 params.put("req_type", "aeps_init");
                params.put("user_name", name);
                params.put("token", AppController.APP_VALUE);
                params.put("version_code",Utility.getVersionCode(requireActivity()));
                params.put("app_token", getResources().getString(R.string.def_token));
                params.put("user_mob",prefManager.S_USERNAME_NEW() );
                return params;
            }

        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, "aeps_init");
    }

    /**
     * Each stored user overwrites name and password, so the last row wins. With users A then B,
     * name becomes sha1 of B's name. With no rows, name stays null. If SHA-1 is unavailable, name
     * keeps the plain, unhashed name.
     */
    private String getSHAPassword() {
        Log.d("Reading Name", " from Database");
        List<UserDetails> users = sqLiteHandler.getAllUsers();
        for (UserDetails cn : users) {
            name =cn.getName();
            try {
                name =Utility.sha1(name);
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
            password =cn.getPassword();
        }
        return password;
    }

    public boolean step1validate() {
        String etmobile=remittermobile.getText().toString();

        // Any text shorter than 10 characters fails, including empty text. Ten or more characters
        // pass, with no upper limit or digit check.
        if (etmobile.isEmpty()||etmobile.length()<10) {
            errmobile.setError("Enter Valid Remitter Mobile");
            requestFocus(remittermobile);
            return false;
        } else {
            errmobile.setError(null);
        }
        return true;
    }

    private void requestFocus(View view) {
        if (view.requestFocus()) {
            // The keyboard is forced open only when the view actually takes focus.
            requireActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }
    private void showDialog() {
        // Both dialog helpers check the current state first, so calling either one twice in a row
        // does nothing extra.
        if (!progressDialog.isShowing())
            progressDialog.show();
    }

    private void hideDialog() {
        if (progressDialog.isShowing())
            progressDialog.dismiss();
    }
}
