/*
 * Implements a password-change screen for a signed-in user. Edits to each of the three fields
 * re-run that field's empty check through a text watcher. The button runs the full validation
 * chain and then posts the change to the server with Volley, with a non-cancelable progress dialog
 * shown while the request runs. On a "success" status a dialog's Login button clears remember-me
 * and the local user rows, then returns to SignIn. Other replies show the server message in a
 * Snackbar. If the stored theme flag is set, the fields, hints and button are tinted once the
 * views are bound.
 */
package com.b2b.impm.Fragments;

import android.app.ProgressDialog;
import android.content.DialogInterface;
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

import androidx.appcompat.app.AlertDialog;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.b2b.impm.Activities.SignIn;
import com.b2b.impm.AppController;
import com.b2b.impm.Constants.URLS;
import com.b2b.impm.PrefManager;
import com.b2b.impm.R;
import com.b2b.impm.Utility.Utility;
import com.b2b.impm.helper.SQLiteHandler;
import com.b2b.impm.prefs.ThemePref;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;

import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePasswordFragment extends Fragment {

    PrefManager prefManager;
    /**
     * Each EditText is paired with the TextInputLayout below it; validation messages are set on
     * the layouts, not on the EditTexts.
     */
    EditText oldPasswordEdit, newPasswordEdit, confirmPwdEdit;
    TextInputLayout oldPwdLayout, newPwdLayout, cPwdLayout;
    SQLiteHandler sqLiteHandler;
    ThemePref themePref;
    Button changeBtn;
    CoordinatorLayout coordinatorLayout;
    /**
     * Created once in onCreateView and reused for every request; showDialog and hideDialog check
     * isShowing, so extra calls neither stack nor fail.
     */
    ProgressDialog progressDialog;

    public ChangePasswordFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view=inflater.inflate(R.layout.fragment_change_password, container, false);
        // Used only after a successful change, when the Login button deletes the locally stored
        // users.
        sqLiteHandler=new SQLiteHandler(requireActivity());
        prefManager=new PrefManager(requireActivity());
        oldPasswordEdit=(EditText) view.findViewById(R.id.oldPassword);
        newPasswordEdit=(EditText) view.findViewById(R.id.newPassword);
        progressDialog = new ProgressDialog(requireActivity());
        confirmPwdEdit=(EditText) view.findViewById(R.id.confirmPassword);
        oldPwdLayout=(TextInputLayout) view.findViewById(R.id.oldPasswordLayout);
        newPwdLayout=(TextInputLayout) view.findViewById(R.id.newPasswordLayout);
        prefManager=new PrefManager(requireActivity());
        cPwdLayout=(TextInputLayout) view.findViewById(R.id.confirmPasswordLayout);
        changeBtn=(Button) view.findViewById(R.id.changePasswordBtn);

        // Each watcher keeps the field it was attached to so afterTextChanged can tell which check
        // to re-run; the new/confirm match is not checked while typing, only on button press.
        oldPasswordEdit.addTextChangedListener(new MyTextWatcher(oldPasswordEdit));
        newPasswordEdit.addTextChangedListener(new MyTextWatcher(newPasswordEdit));
        confirmPwdEdit.addTextChangedListener(new MyTextWatcher(confirmPwdEdit));
        // Looked up in the host activity rather than this fragment's layout, so failure Snackbars
        // anchor to the activity's coord view.
        coordinatorLayout=(CoordinatorLayout) requireActivity().findViewById(R.id.coord);
        themePref=new ThemePref(requireActivity().getApplicationContext());

        changeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    validateAll();
                } catch (NoSuchAlgorithmException e) {
                    // A hashing failure is only printed: it is thrown in getValues before
                    // doChangePassword, so no dialog appears and no request is sent.
                    e.printStackTrace();
                }
            }
        });
        // Runs last because it tints views that must already be bound above.
        checkTheme();
        return view;
    }

    /**
     * Stops at the first failing check, so later checks neither set nor clear their errors and
     * focus goes to the first bad field; e.g. an empty old password with mismatched new passwords
     * shows only the old-password error.
     */
    private void validateAll() throws NoSuchAlgorithmException {
        if(!validatePassword()){
            return;
        }
        if(!validateNewPassword()){
            return;
        }
        if(!validateConfirmPwd()){
            return;
        }
        // Runs after both emptiness checks, so a mismatch is reported only when the new and
        // confirm fields are both filled.
        if(!isEqual()){
            return;
        }
        getValues();
    }

    /**
     * The old password is passed through Utility.sha1 before sending, while the new password is
     * sent exactly as typed; the user name comes from prefManager.S_USERNAME().
     */
    private void getValues() throws NoSuchAlgorithmException {
        doChangePassword(prefManager.S_USERNAME(), Utility.sha1(oldPasswordEdit.getText().toString()), newPasswordEdit.getText().toString());
    }
    private void hideDialog() {
        if (progressDialog.isShowing())
            progressDialog.dismiss();
    }

    private void showDialog() {
        if (!progressDialog.isShowing())
            progressDialog.show();
    }

    /**
     * To change password
     */
    private void doChangePassword(final String shausername, final String shapassword, final String newPassword) {
        // Non-cancelable so the user cannot dismiss the spinner mid-request; it is dismissed in
        // both status branches, the JSON-error branch and the error listener.
        progressDialog.setMessage("Changing Password...");
        progressDialog.setCancelable(false);
        showDialog();
        Log.d("Change", "Pwd method");

        // Posts the form fields built in getParams to changePasswordLink; the reply is read as a
        // raw string and parsed as JSON below.
        StringRequest strReq = new StringRequest(Request.Method.POST,
                new URLS().changePasswordLink, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                // A reply that comes after the screen was left has no screen to show it on.
                if (getActivity() == null) return;
                try {
                    JSONObject jsonObject=new JSONObject(response);
                    // getString throws JSONException when "status" or "message" is missing, which
                    // lands in the catch below.
                    if (jsonObject.getString("status").equals("success")){
                            hideDialog();
                            String message = jsonObject.getString("message");
                            AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
                            builder.setMessage(message);
                                    // The only button resets remember-me and deletes stored users
                                    // so SignIn starts without saved credentials, then finishes
                                    // the host activity so Back does not return to this screen.
                                    builder.setPositiveButton("Login", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            prefManager.setRememberMe(false);
                                            sqLiteHandler.deleteUsers();
                                            Intent intent=new Intent(requireActivity(), SignIn.class);
                                            startActivity(intent);
                                            requireActivity().finish();
                                        }
                                    });
                            builder.create().show();
                           } else {
                                        hideDialog();
                                        String message = jsonObject.getString("message");
                                        // Any status other than "success" shows the server's
                                        // message and leaves the fields filled for another try.
                                        Snackbar.make(coordinatorLayout,message,Snackbar.LENGTH_LONG).show();
                                    }
                } catch (JSONException e) {
                    // A reply that is not valid JSON only dismisses the spinner and logs; the user
                    // sees no message.
                    hideDialog();
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network or HTTP errors dismiss the spinner and are logged through VolleyLog;
                // nothing is shown to the user.
                hideDialog();
                VolleyLog.d("Volley Response", error);

            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<>();
                map.put("user_name", shausername);
                // Carries the value returned by Utility.sha1 for the old password, not the typed
                // text.
                map.put("current_password", shapassword);
                map.put("new_password", newPassword);
                map.put("token", AppController.APP_VALUE);
                map.put("version_code", Utility.getVersionCode(requireActivity()));
                map.put("app_token", getResources().getString(R.string.def_token));
                map.put("user_mob", prefManager.S_USERNAME_NEW());
                return map;
            }
        };

        // Queued on the shared queue from AppController.getInstance() under the tag
        // "req_changePwd".
        AppController.getInstance().addToRequestQueue(strReq, "req_changePwd");
    }

    /**
     * Only an empty string fails, so a field of spaces counts as filled; the error is cleared on
     * success because the watcher calls this after every keystroke.
     */
    public boolean validatePassword() {
        if (oldPasswordEdit.getText().toString().isEmpty()) {
            oldPwdLayout.setError("Password field can't be empty");
            requestFocus(oldPasswordEdit);
            return false;
        } else {
            oldPwdLayout.setError(null);
        }
        return true;
    }

    /**
     * Uses String.equals, so the comparison is exact and case-sensitive; "abc1" against "Abc1"
     * sets the mismatch error.
     */
    public boolean isEqual(){
        String newPwd=newPasswordEdit.getText().toString();
        String confirmPwd=confirmPwdEdit.getText().toString();
        if(!newPwd.equals(confirmPwd)){
            cPwdLayout.setError("Enter the correct Password");
            requestFocus(confirmPwdEdit);
            return false;
        } else {
            cPwdLayout.setError(null);
        }
        return true;

    }

    /**
     * The keyboard is forced visible only when the view actually took focus; the soft-input mode
     * is set on the whole activity window and is not reset here.
     */
    private void requestFocus(View view) {
        if (view.requestFocus()) {
            requireActivity().getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    public boolean validateNewPassword() {
        if (newPasswordEdit.getText().toString().isEmpty()) {
            newPwdLayout.setError("Password field can't be empty");
            requestFocus(newPasswordEdit);
            return false;
        } else {
            newPwdLayout.setError(null);
        }
        return true;
    }
    /**
     * Shares cPwdLayout with isEqual, so typing in the confirm field clears a mismatch message as
     * soon as the field is non-empty.
     */
    public boolean validateConfirmPwd() {
        if (confirmPwdEdit.getText().toString().isEmpty()) {
            cPwdLayout.setError("Password field can't be empty");
            requestFocus(confirmPwdEdit);
            return false;
        } else {
            cPwdLayout.setError(null);
        }
        return true;
    }

    /**
     * One instance per field; only afterTextChanged does work, routing to that field's emptiness
     * check.
     */
    private class MyTextWatcher implements TextWatcher {

        View view;

        public MyTextWatcher(View view) {
            this.view= view;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
           // Dispatches on the id of the watched view, so a watcher attached to any other view
           // does nothing.
           switch (view.getId()){
               case R.id.oldPassword:
                   validatePassword();
                   break;
               case R.id.newPassword:
                   validateNewPassword();
                   break;
               case R.id.confirmPassword:
                   validateConfirmPwd();
                   break;
           }
        }
    }
    /**
     * Applies a color only when the stored flag is exactly "true"; the theme name is lowercased,
     * so "Blue" selects the blue array, and a name with no case leaves colors null and the default
     * look.
     */
    private void checkTheme() {
        String isChanged = themePref.getIsThemeChanged();
        String selectedName = themePref.getThemeName();
        if ("true".equals(isChanged)) {
            Resources resources = getResources();
            TypedArray colors = null;
            switch (selectedName.toLowerCase()) {
                case "red":
                    colors = resources.obtainTypedArray(R.array.red);
                    break;
                case "pink":
                    colors = resources.obtainTypedArray(R.array.pink);
                    break;
                case "purple":
                    colors = resources.obtainTypedArray(R.array.purple);
                    break;
                case "dark":
                    colors = resources.obtainTypedArray(R.array.dark);
                    break;
                case "blue":
                    colors = resources.obtainTypedArray(R.array.blue);
                    break;
                case "orange":
                    colors = resources.obtainTypedArray(R.array.orange);
                    break;
                case "brown":
                    colors = resources.obtainTypedArray(R.array.brown);
                    break;
                case "green":
                    colors = resources.obtainTypedArray(R.array.green);
                    break;
                case "lime":
                    colors = resources.obtainTypedArray(R.array.lime);
                    break;
                case "grey":
                    colors = resources.obtainTypedArray(R.array.grey);
                    break;
                case "light":
                    colors = resources.obtainTypedArray(R.array.light);
                    break;
            }
            if (colors != null) {
                // The first item of the chosen array is taken as the primary color string;
                // Color.parseColor throws IllegalArgumentException if it is not a form such as
                // "#3F51B5".
                String primaryColor = colors.getString(0);
                int bgDeclineColor = Color.parseColor(primaryColor);
                ColorStateList colorAccept = ColorStateList.valueOf(Color.parseColor(primaryColor));
                ViewCompat.setBackgroundTintList(oldPasswordEdit,colorAccept);
                oldPwdLayout.setDefaultHintTextColor(colorAccept);
                ViewCompat.setBackgroundTintList(newPasswordEdit,colorAccept);
                newPwdLayout.setDefaultHintTextColor(colorAccept);
                ViewCompat.setBackgroundTintList(confirmPwdEdit,colorAccept);
                cPwdLayout.setDefaultHintTextColor(colorAccept);
                changeBtn.setBackgroundColor(bgDeclineColor);
                // Recycled only after all reads, since a TypedArray must not be used once
                // recycled.
                colors.recycle();

                ColorStateList colorStateList = new ColorStateList(
                        new int[][]{
                                new int[]{-android.R.attr.state_checked},
                                new int[]{android.R.attr.state_checked}
                        },
                        new int[]{
                                Color.parseColor("#cccccc"),
                                Color.parseColor(primaryColor)
                        }
                );

            }
        }
    }
}
