/*
 * Shows a complaint form with a type spinner, a title field and a description field, and posts the
 * filled form to the server with Volley. When the view is created, it attaches live validation to
 * both text fields, asks the server for the complaint types (the reply fills the spinner later),
 * and applies the saved theme colour. Pressing the button checks the title, then the description,
 * then that the spinner has a selection. Only then does it read the fields, hide the keyboard and
 * queue the POST. The reply arrives on callbacks that close the progress dialog and report the
 * result in a Snackbar on the activity's coordinator layout.
 */
package com.b2b.impm.Fragments;

import android.app.ProgressDialog;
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
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.b2b.impm.AppController;
import com.b2b.impm.Constants.URLS;
import com.b2b.impm.PrefManager;
import com.b2b.impm.R;
import com.b2b.impm.Utility.Utility;
import com.b2b.impm.prefs.ThemePref;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ComplaintRegisterFragment extends Fragment {

    Button registerBtn;
    /**
     * All views and helpers are assigned in onCreateView except typeSpinner, which stays null
     * until setSpinner finds it after the type list reply arrives; validateAll checks it for that
     * reason.
     */
    Spinner typeSpinner;
    EditText compTitle, compDesc;
    TextInputLayout titleLayout, descLayout;
    TextView balanceTextView;
    CoordinatorLayout coordinatorLayout;
    ProgressDialog progressDialog;
    ArrayList<String> typeLists;
    PrefManager prefManager;
    ThemePref themePref;
    /**
     * Filled from prefManager.S_USERNAME() at submit time and sent as the user_name parameter.
     */
    String shaname;
    View snack;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_complaint_register, container, false);
        snack = rootView.findViewById(R.id.snackView);
        typeLists = new ArrayList<>();
        prefManager = new PrefManager(requireActivity());
        progressDialog = new ProgressDialog(requireActivity());
        // Looked up in the host activity rather than rootView, so every Snackbar in this class
        // depends on the activity layout containing R.id.coord.
        coordinatorLayout = requireActivity().findViewById(R.id.coord);

        titleLayout = (TextInputLayout) rootView.findViewById(R.id.titleLayout);
        descLayout = (TextInputLayout) rootView.findViewById(R.id.descLayout);

        compTitle = (EditText) rootView.findViewById(R.id.complaintTitleText);
        compDesc = (EditText) rootView.findViewById(R.id.complaintDescText);

        registerBtn = (Button) rootView.findViewById(R.id.complainRegBtn);

        // Each watcher re-runs the matching validator on every edit, so an error shown after a
        // failed submit disappears as soon as the field holds non-blank text.
        compTitle.addTextChangedListener(new MyTextWatcher(compTitle));
        compDesc.addTextChangedListener(new MyTextWatcher(compDesc));

        themePref = new ThemePref(requireActivity().getApplicationContext());

        // Sends the type request now; the spinner is filled only when the reply arrives, which can
        // be after the user has started typing.
        getTypeList();

        registerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                validateAll();
            }
        });

        // Runs after all views are bound, because it tints compTitle, compDesc, both layouts and
        // registerBtn.
        checkTheme();

        return rootView;
    }

    /**
     * Both dialog helpers check isShowing first, so calling one twice in a row has no further
     * effect.
     */
    private void hideDialog() {
        if (progressDialog.isShowing())
            progressDialog.dismiss();
    }

    private void showDialog() {
        if (!progressDialog.isShowing())
            progressDialog.show();
    }

    /**
     * Stops at the first failing check. With both fields blank, only the title error is set and
     * focus goes to the title.
     */
    private void validateAll() {
        if (!validateCompTitle()) {
            return;
        }
        if (!validateDesc()) {
            return;
        }
        // typeSpinner is null until setSpinner has found it, and getSelectedItem returns null
        // while the adapter is empty; either case means the type reply has not filled the list.
        if (typeSpinner == null || typeSpinner.getSelectedItem() == null) {
            Snackbar.make(coordinatorLayout, "Complaint types are not loaded yet", Snackbar.LENGTH_LONG).show();
            return;
        }

        getValues();
        // This runs as soon as the request is queued, before any reply, so the form empties
        // whether or not the server accepts the complaint. A network error puts the text back.
        clear();
    }

    /**
     * Reads all three values before the request is built. They reach doComplaint as String
     * arguments, so the clear that follows in validateAll does not change what is sent.
     */
    private void getValues() {
        String type = typeSpinner.getSelectedItem().toString();
        String title = compTitle.getText().toString();
        String comments = compDesc.getText().toString();
        shaname = prefManager.S_USERNAME();

        Utility.hideKeyboard(requireActivity());

        doComplaint(shaname, type, title, comments);

    }

    /**
     * Setting the texts to empty fires both watchers, which set the fill errors and move focus.
     * The setError(null) calls come last to undo those errors, so the order matters. typeSpinner
     * is non-null here because validateAll returns early when it is null.
     */
    private void clear() {
        compDesc.setText("");
        compTitle.setText("");
        typeSpinner.setSelection(0);
        titleLayout.setError(null);
        descLayout.setError(null);
    }

    /**
     * Shows the progress dialog, then queues a POST to complainRegister. The parameters are final
     * so the anonymous listener and getParams can capture them.
     */
    private void doComplaint(final String shaname, final String type, final String title, final String comments) {
        progressDialog.setMessage("Registering your Complaint...");
        showDialog();
        StringRequest str = new StringRequest(Request.Method.POST, new URLS().complainRegister, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("Comp Response", response);

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Expects a JSON object with a status string and a message string. A missing
                    // key or a non-JSON body throws JSONException, which leads to the generic
                    // failure Snackbar in the catch.
                    if (jsonObject.getString("status").equals("success")) {

                        hideDialog();
                        String msg = jsonObject.getString("message");
                        // Success and failure both show the server's message until it is
                        // dismissed; the Okay action has an empty handler, so tapping it only
                        // closes the Snackbar.
                        Snackbar.make(coordinatorLayout, msg, Snackbar.LENGTH_INDEFINITE)
                                .setAction("Okay", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                    }
                                }).show();

                    } else {
                        hideDialog();
                        String msg = jsonObject.getString("message");
                        Snackbar.make(coordinatorLayout, msg, Snackbar.LENGTH_INDEFINITE)
                                .setAction("Okay", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                    }
                                }).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    hideDialog();
                    Snackbar.make(coordinatorLayout, "Unable to register your Complaint", Snackbar.LENGTH_LONG).show();
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideDialog();
                VolleyLog.d("Volley Error", error.getMessage());
                // Puts back the captured texts that clear emptied. validateAll accepted them as
                // non-blank, so the watchers that fire here clear any errors.
                compTitle.setText(title);
                compDesc.setText(comments);
                Snackbar.make(coordinatorLayout, "Unable to register your Complaint", Snackbar.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<>();
                params.put("user_name", shaname);
                params.put("type", type);
                params.put("title", title);
                params.put("comments", comments);
                params.put("token", AppController.APP_VALUE);
                params.put("version_code", Utility.getVersionCode(requireActivity()));
                params.put("app_token", getResources().getString(R.string.def_token));
                params.put("user_mob", prefManager.S_USERNAME_NEW());

                // Logs only the key set, for example user_name, type and title, not their values.
                Log.d("TAG", "getParams: comp " + params.keySet());
                return params;
            }

        };
        AppController.getInstance().addToRequestQueue(str);
    }

    /**
     * Posts the same token, version and mobile fields as doComplaint but no complaint data. On a
     * success reply it appends each string in the message array to typeLists.
     */
    private void getTypeList() {
        StringRequest str = new StringRequest(Request.Method.POST, new URLS().complainsType, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Any status other than success, and any network error, leaves typeLists empty
                    // and the spinner unset, so a later submit shows the not-loaded Snackbar.
                    if (jsonObject.getString("status").equals("success")) {
                        JSONArray message = (JSONArray) jsonObject.get("message");

                        for (int i = 0; i < message.length(); i++) {
                            String typeList = (String) message.get(i);
                            typeLists.add(typeList);
                            // setSpinner runs once per element and rebuilds the adapter each time;
                            // with three types the adapter is set three times, and the last one
                            // holds all three.
                            setSpinner();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("Type Response:", error);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("token", AppController.APP_VALUE);
                params.put("version_code", Utility.getVersionCode(requireActivity()));
                params.put("app_token", getResources().getString(R.string.def_token));
                params.put("user_mob", prefManager.S_USERNAME_NEW());
                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(str, "tag_complain_type");
    }

    /**
     * Returns early when the fragment no longer has a view, since the reply can arrive after the
     * view is destroyed. It then finds the spinner through the activity, not the fragment view,
     * and shows typeLists with the platform's plain item layouts.
     */
    private void setSpinner() {

        if (getView() == null) {
            return;
        }
        typeSpinner = requireActivity().findViewById(R.id.typeSpinner);
        if (typeSpinner == null) {
            return;
        }
        ArrayAdapter<String> typeAdapter = new ArrayAdapter<>
                (requireActivity(), android.R.layout.simple_spinner_item, typeLists);
        typeAdapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
        typeSpinner.setAdapter(typeAdapter);

    }

    /**
     * Trims before checking, so text such as three spaces counts as empty: the layout shows
     * fill_comp_desc, focus moves to the field and false is returned. Non-blank text clears the
     * error and returns true.
     */
    public boolean validateDesc() {
        if (compDesc.getText().toString().trim().isEmpty()) {
            descLayout.setError(getString(R.string.fill_comp_desc));
            requestFocus(compDesc);
            return false;
        } else {
            descLayout.setError(null);
        }

        return true;

    }

    /**
     * Applies the same rule as validateDesc to the title field, using fill_comp_title.
     */
    public boolean validateCompTitle() {
        if (compTitle.getText().toString().trim().isEmpty()) {
            titleLayout.setError(getString(R.string.fill_comp_title));
            requestFocus(compTitle);
            return false;
        } else {
            titleLayout.setError(null);
        }

        return true;

    }

    /**
     * Keeps the field it was attached to and picks the validator by that field's id; only
     * afterTextChanged does any work.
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
        }

        @Override
        public void afterTextChanged(Editable s) {
            switch (view.getId()) {

                case R.id.complaintTitleText:
                    validateCompTitle();
                    break;

                case R.id.complaintDescText:
                    validateDesc();
                    break;
            }
        }
    }

    /**
     * Asks for the keyboard only when focus was actually granted. The soft input mode is set on
     * the whole activity window, not just this field.
     */
    private void requestFocus(View view) {
        if (view.requestFocus()) {
            requireActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Applies a colour only when the saved flag is exactly the string "true" and the lower-cased
     * theme name matches one of the eleven cases. Any other name leaves Typearr null and keeps the
     * default styling.
     */
    private void checkTheme() {

        String isThemeChanged = themePref.getIsThemeChanged();
        String color = themePref.getThemeName();

        TypedArray Typearr = null;
        Resources resources;

        if ("true".equals(isThemeChanged)) {

            switch (color.toLowerCase()) {
                case "orange": {
                    resources = getResources();
                    Typearr = resources.obtainTypedArray(R.array.orange);
                    break;
                }
                case "blue": {
                    resources = getResources();
                    Typearr = resources.obtainTypedArray(R.array.blue);
                    break;
                }
                case "grey": {
                    resources = getResources();
                    Typearr = resources.obtainTypedArray(R.array.grey);
                    break;
                }
                case "dark": {
                    resources = getResources();
                    Typearr = resources.obtainTypedArray(R.array.dark);
                    break;
                }
                case "pink": {
                    resources = getResources();
                    Typearr = resources.obtainTypedArray(R.array.pink);
                    break;
                }
                case "light": {
                    resources = getResources();
                    Typearr = resources.obtainTypedArray(R.array.light);
                    break;
                }
                case "brown": {
                    resources = getResources();
                    Typearr = resources.obtainTypedArray(R.array.brown);
                    break;
                }
                case "red": {
                    resources = getResources();
                    Typearr = resources.obtainTypedArray(R.array.red);
                    break;
                }
                case "green": {
                    resources = getResources();
                    Typearr = resources.obtainTypedArray(R.array.green);
                    break;
                }
                case "purple": {
                    resources = getResources();
                    Typearr = resources.obtainTypedArray(R.array.purple);
                    break;
                }
                case "lime": {
                    resources = getResources();
                    Typearr = resources.obtainTypedArray(R.array.lime);
                    break;
                }
                default:
                    break;
            }

            if (Typearr != null) {
                // Only index 0 of the chosen array is read, as a colour string that
                // Color.parseColor turns into an int.
                String selectedColor = Typearr.getString(0);
                int selectedColorInt = Color.parseColor(selectedColor);

                int[][] states = new int[][]
                        {
                                new int[]{-android.R.attr.state_checked}, // unchecked
                                new int[]{android.R.attr.state_checked} // checked
                        };

                int[] colors = new int[]
                        {
                                Color.parseColor("#cccccc"),
                                Color.parseColor(selectedColor),

                        };

                ColorStateList csl = new ColorStateList(states, colors);


                ColorStateList titleLayoutCSL = ColorStateList.valueOf(Color.parseColor(selectedColor));
                // The same single colour tints each field's background and its layout's resting
                // hint text, and fills the button background below.
                ViewCompat.setBackgroundTintList(compTitle, titleLayoutCSL);
                titleLayout.setDefaultHintTextColor(titleLayoutCSL);


                ColorStateList descLayoutCSL = ColorStateList.valueOf(Color.parseColor(selectedColor));
                ViewCompat.setBackgroundTintList(compDesc, descLayoutCSL);
                descLayout.setDefaultHintTextColor(descLayoutCSL);


                registerBtn.setBackgroundColor(selectedColorInt);

                // Recycled once the colour string has been read; the TypedArray must not be used
                // after this call.
                Typearr.recycle();
            }
        }
    }
}
