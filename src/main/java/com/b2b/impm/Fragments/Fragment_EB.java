/*
 * Drives an electricity bill payment screen that collects a name, consumer number, amount and
 * zone, and posts them with Volley. A fixed zone list fills the spinner, and picking a zone writes
 * its two-digit code into the number field. Typing more than five characters there reveals a bill
 * check button whose lookup can copy the billed name and amount into the form. Proceed validates
 * the three fields and posts the payment. On success the form is cleared and a wallet balance
 * request updates the preferences and the activity's balance views. All requests share one
 * progress dialog, opened through showDialog and closed through hideDialog.
 */
package com.b2b.impm.Fragments;

import android.app.ProgressDialog;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.b2b.impm.AppController;
import com.b2b.impm.Constants.URLS;
import com.b2b.impm.Model.EBZoneDetails;
import com.b2b.impm.PrefManager;
import com.b2b.impm.R;
import com.b2b.impm.Utility.Utility;
import com.b2b.impm.helper.EbZoneSQL;
import com.b2b.impm.prefs.ThemePref;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Fragment_EB extends Fragment {


    String TAG = "Fragment_EB";
    /**
     * Shared by the bill check and the payment request. checkValidBill sets only the message and a
     * cancel listener, so whether it can be cancelled is whatever the last payment call set.
     */
    ProgressDialog pDialog;
    PrefManager prefManager;
    ThemePref themePref;
    private EditText eb__name;
    private EditText eb__no;
    private EditText eb__amt;
    private Button eb_btn,checkBill;
    private TextInputLayout errname;
    private TextInputLayout errno;
    private TextInputLayout erramt;
    /**
     * Filled from the form only when proceed passes validation, then passed to doebNew.
     */
    private String ebname,ebz, ebnum, ebamt, shapassword, shausername;
    TextView balanceText;
    NavigationView navigationView;
    /**
     * Assigned only when getGridShow is false; updateBalance checks the same flag before writing
     * to it.
     */
    private TextView balanceToolbar;
    private TextView dmrbalance;
    private View snackView;
    /**
     * Backs the spinner adapter, so a spinner position is also an index into this list.
     */
    private ArrayList<String> ebZoneLists;
    private Spinner ebzoneSpinner;
    private EbZoneSQL ebZoneSQL;


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view itself.
        View view = inflater.inflate(R.layout.fragment_eb, container, false);
        // Looked up in the host activity, not in this layout; updateBalance writes the refreshed
        // balance into it.
        balanceText = (TextView) requireActivity().findViewById(R.id.rechargeBalanceTextView);
        themePref = new ThemePref(requireActivity().getApplicationContext());
        prefManager = new PrefManager(requireActivity());


        // With the grid hidden, the balance is shown in the navigation drawer header, so that
        // label is made visible here.
        if (!prefManager.getGridShow()) {
            navigationView = (NavigationView) requireActivity().findViewById(R.id.navigation);
            View header = navigationView.getHeaderView(0);
            balanceToolbar = (TextView)header.findViewById(R.id.rechargebalance);
            balanceToolbar.setVisibility(View.VISIBLE);

        }

        pDialog = new ProgressDialog(requireActivity());
        snackView = view.findViewById(R.id.snackView);
        ebZoneLists = new ArrayList<>();


        // Read once per view creation; every payment started from this view sends this value as
        // user_name.
        shausername = prefManager.S_USERNAME();
        ebZoneSQL = new EbZoneSQL(requireActivity());

        errname = (TextInputLayout) view.findViewById(R.id.errname);
        eb__name = (EditText) view.findViewById(R.id.eb_name);
        errno = (TextInputLayout) view.findViewById(R.id.errno);
        eb__no = (EditText) view.findViewById(R.id.eb_number);
        erramt = (TextInputLayout) view.findViewById(R.id.erramount);
        eb__amt = (EditText) view.findViewById(R.id.eb_amount);
        eb_btn = (Button) view.findViewById(R.id.eb_proceed);
        checkBill = (Button) view.findViewById(R.id.checkBill);
        ebzoneSpinner = (Spinner) view.findViewById(R.id.eboperatorInput);


        checkBill.setOnClickListener(v -> {
            checkValidBill();
        });

        // Fields are read only after validation passes. The zone is sent as the spinner's full
        // text, for example "03.coimbatore".
        eb_btn.setOnClickListener(v -> {
            if (validatevalues()) {
                ebname = eb__name.getText().toString();
                ebnum = eb__no.getText().toString();
                ebamt = eb__amt.getText().toString();
                ebz = ebzoneSpinner.getSelectedItem().toString();
                doebNew(shausername, ebname, ebnum, ebamt, ebz);
            }
        });

        // The list must be filled before setSpinner builds the adapter, which also attaches the
        // zone listener that prefills the number.
        getEbZoneListsNew();
        checkTheme();

        eb__no.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Counts characters in the field: "012345" (6) shows the check button, while
                // "01234" (5) or a bare zone code hides it.
                if (eb__no.length() > 5){
                    checkBill.setVisibility(View.VISIBLE);
                } else{
                    checkBill.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        return view;
    }




    /**
     * Delegates entirely to EbZoneSQL.checkIsExists.
     */
    private boolean checkZoneExists() {
        return ebZoneSQL.checkIsExists();
    }

    /**
     * Posts to the Do_TNEB endpoint and sends the number and amount under eb_number and eb_amount.
     * The proceed button calls doebNew instead.
     */
    private void doeb(final String shausr, final String eb_name, final String eb_number, final String eb_amount, final String ebz) {

        pDialog.setMessage("Processing your Recharge to" + eb_number);
        pDialog.setCancelable(true);

        pDialog.setCancelable(true);
        showDialog();

        // Spaces in the configured URL are replaced with %20 before the request is built.
        StringRequest strReq = new StringRequest(Request.Method.POST,
                new URLS().Do_TNEB.replaceAll(" ", "%20"), new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d("Fund", "Response");

                try {
                    JSONObject jsonObj = new JSONObject(response);

                    // Only the exact status "success" clears the form and refreshes the balance.
                    // Any other status shows the server message. A missing field makes getString
                    // throw, which lands in the catch.
                    boolean is_try = jsonObj.getString("status").equals("success");

                    if (is_try) {
                        clearText();
                        hideDialog();
                        updateBalance(shausr);

                        String msg = jsonObj.getString("message");
                        // fromHtml turns the server's markup into plain text, because the snackbar
                        // shows a plain string.
                        String mess = Html.fromHtml(msg).toString();
                        // An indefinite snackbar stays until its action is tapped. The empty Okay
                        // action exists only so the user can dismiss it.
                        Snackbar.make(snackView, mess, Snackbar.LENGTH_INDEFINITE)
                                .setAction("Okay", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                    }
                                })
                                .show();

                    } else {
                        hideDialog();
                        String msg = jsonObj.getString("message");
                        String mess = Html.fromHtml(msg).toString();
                        Snackbar.make(snackView, mess, Snackbar.LENGTH_INDEFINITE)
                                .setAction("Okay", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                    }
                                })
                                .show();


                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(requireActivity(), error.getMessage(), Toast.LENGTH_LONG).show();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("user_name", shausr);
                params.put("eb_name", eb_name);
                params.put("eb_zone", ebz);
                params.put("eb_number", eb_number);
                params.put("eb_amount", eb_amount);
                params.put("token", AppController.APP_VALUE);
                params.put("version_code", Utility.getVersionCode(requireActivity()));
                params.put("app_token",getResources().getString(R.string.def_token));
                params.put("user_mob",prefManager.S_USERNAME_NEW());

                return params;
            }

        };

        // 20 second timeout and zero retries, so a timed-out payment is never sent twice.
        strReq.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        AppController.getInstance().addToRequestQueue(strReq, "req_fund");
    }

    /**
     * Submits the payment that the proceed button triggers. The dialog cannot be cancelled, so it
     * is closed in both status branches, on a malformed reply and on a network error.
     */
    private void doebNew(final String shausr, final String eb_name, final String eb_number, final String eb_amount, final String ebz) {

        pDialog.setMessage("Processing your Recharge to" + eb_number);
        pDialog.setCancelable(false);
        showDialog();

        StringRequest strReq = new StringRequest(Request.Method.POST,
                new URLS().rechargeLink.replaceAll(" ", "%20"), response -> {
            // Logs the full server reply under the tag "EB".
            Log.d("EB", " EB Response "+response);

            try {
                JSONObject jsonObj = new JSONObject(response);

                boolean is_try = jsonObj.getString("status").equals("success");

                if (is_try) {
                    clearText();
                    hideDialog();
                    updateBalance(shausr);

                    String msg = jsonObj.getString("message");
                    String mess = Html.fromHtml(msg).toString();
                    Snackbar.make(snackView, mess, Snackbar.LENGTH_INDEFINITE)
                            .setAction("Okay", v -> {

                            })
                            .show();

                } else {
                    hideDialog();
                    String msg = jsonObj.getString("message");
                    String mess = Html.fromHtml(msg).toString();
                    Snackbar.make(snackView, mess, Snackbar.LENGTH_INDEFINITE)
                            .setAction("Okay", v -> {

                            })
                            .show();


                }
            } catch (JSONException e) {
                // Without this a malformed reply would leave the non-cancelable dialog open.
                hideDialog();
                e.printStackTrace();
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // The dialog is not cancelable here, so it must be closed on failure
                hideDialog();
                // requireActivity throws IllegalStateException once the fragment is detached, so
                // the toast is skipped in that case.
                if (getActivity() == null) return;
                Toast.makeText(requireActivity(), error.getMessage(), Toast.LENGTH_LONG).show();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Unlike doeb, this uses the recharge keys recharge_number and amount, plus a
                // fixed service_provider and request_type "utility".
                Map<String, String> params = new HashMap<>();
                params.put("user_name", shausr);
                params.put("eb_name", eb_name);
                params.put("eb_zone", ebz);
                params.put("recharge_number", eb_number);
                params.put("amount", eb_amount);
                params.put("service_provider", "56");
                params.put("request_type", "utility");
                params.put("token", AppController.APP_VALUE);
                params.put("version_code", Utility.getVersionCode(requireActivity()));
                params.put("app_token",getResources().getString(R.string.def_token));
                params.put("user_mob",prefManager.S_USERNAME_NEW());

                return params;
            }

        };

        // With zero retries the backoff multiplier has no effect; the request gets a single 20
        // second attempt.
        strReq.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                0,
                1.0f));

        AppController.getInstance().addToRequestQueue(strReq, "req_fund");
    }

    /**
     * Looks up the bill for the typed consumer number, sent as "mobile" with req_type "tneb_info",
     * and offers to fill the form from it.
     */
    private void checkValidBill() {

        pDialog.setMessage("Checking valid bill");

        // Cancelling the dialog drops pending requests tagged "request_eb_bill", the tag used when
        // this request is queued. The listener stays on the shared dialog afterwards.
        pDialog.setOnCancelListener(dialog -> AppController.getInstance().cancelPendingRequests("request_eb_bill"));

        showDialog();

        StringRequest strReq = new StringRequest(Request.Method.POST,
                new URLS().operatorCheckLinkReal, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The dialog is closed before parsing, so every reply that arrives closes it
                // whatever its status.
                hideDialog();
                Log.d("Fragment_EB", "onResponse: " + response);

                try {
                    JSONObject jsonObj = new JSONObject(response);
                    // optString falls back to "", so a reply without status matches neither branch
                    // and shows nothing.
                    String status = jsonObj.optString("status", "");
                    if ("success".equals(status)) {
                        // name and amount are required; if either is missing, getString throws and
                        // no dialog appears.
                        String name = jsonObj.getString("name");
                        String amount = jsonObj.getString("amount");

                        final AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
                        // The value is discarded. The call only makes a reply without "message"
                        // throw and skip the dialog.
                        jsonObj.getString("message");
                        // The dialog text comes from the optional "html" field; without it the
                        // message is blank.
                        builder.setMessage(Html.fromHtml(jsonObj.optString("html", "")));
                        // With amount "450" the button reads "Paying ₹450"; with an empty amount
                        // it reads "Paying ". The fields are filled only when this button is
                        // tapped.
                        builder.setPositiveButton("Paying " + (!amount.equals("") ? "\u20B9" + amount : ""), (dialog, which) -> {
                            eb__amt.setText(amount);
                            eb__name.setText(name);
                        });
                        builder.setNegativeButton("Close", (dialog, which) -> {});
                        builder.show();


                    } else if ("failed".equals(status)) {
                        // Shown on the activity's content view rather than on snackView.
                        String msg = jsonObj.getString("message");
                        Snackbar.make(requireActivity().findViewById(android.R.id.content), msg, Snackbar.LENGTH_INDEFINITE)
                                .setAction("Okay", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                    }
                                })
                                .show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }



            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network error only closes the dialog; nothing is shown to the user.
                hideDialog();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("user_name", prefManager.S_USERNAME());
                // The number is read when Volley builds the request body, not when the button was
                // tapped.
                params.put("mobile", eb__no.getText().toString());
                params.put("service_provider", "56");
                params.put("req_type", "tneb_info");
                params.put("token", AppController.APP_VALUE);
                params.put("version_code", Utility.getVersionCode(requireActivity()));
                params.put("app_token", getResources().getString(R.string.def_token));
                params.put("user_mob",prefManager.S_USERNAME_NEW());
                return params;
            }

        };

        // 30 second timeout with no retries.
        strReq.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1f));

        AppController.getInstance().addToRequestQueue(strReq, "request_eb_bill");
    }

    /**
     * Asks the wallet endpoint for this user's balance; on success the "message" field carries the
     * balance.
     */
    private void updateBalance(final String SHANAME) {
        Log.d("Get", "balance");
        StringRequest strReq = new StringRequest(Request.Method.POST,
                new URLS().userWalletBalLink, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d("Response", response);

                try {
                    JSONObject jsonObj = new JSONObject(response);
                    String usrStatus = jsonObj.getString("status");
                    Log.d("Status :", usrStatus);

                    if (usrStatus.equals("success")) {


                        String balance = jsonObj.getString("message");
                        Log.d("Balance :", balance);

                        // Stored first, so the saved balance is updated even if a view update
                        // below fails.
                        prefManager.setBalance(balance);

                        // Repeats the check from onCreateView that decided whether balanceToolbar
                        // was assigned.
                        if (!prefManager.getGridShow()) {
                            balanceToolbar.setText("Wallet Balance: \u20B9" + balance);
                        }
                        balanceText.setText("\u20B9" + balance);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, error -> VolleyLog.d("volleyErr", error.getMessage())) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("user_name", SHANAME);
                params.put("token", AppController.APP_VALUE);
                params.put("version_code", Utility.getVersionCode(requireActivity()));
                params.put("app_token",getResources().getString(R.string.def_token));
                params.put("user_mob",prefManager.S_USERNAME_NEW());
                return params;
            }


        };


        // No retry policy is set, so Volley's defaults apply.
        AppController.getInstance().addToRequestQueue(strReq, "req_balance");
    }

    private void requestFocus(View view) {
        // The keyboard is forced visible only when the view actually took focus.
        if (view.requestFocus()) {
            requireActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }


    private void clearText() {
        eb__name.setText("");
        eb__no.setText("");
        eb__amt.setText("");
        // Setting the spinner back to the first zone can fire the zone listener, which writes that
        // zone's code into the number field just cleared.
        ebzoneSpinner.setSelection(0);
    }

    /**
     * Worked cases: a name of "Ra" fails (2 characters). A number of "012" fails (3 characters).
     * An amount of "1234567890" fails the pattern before parseInt runs, "8" fails the numeric
     * check, and "9" passes.
     */
    public boolean validatevalues() {
        String ebname = eb__name.getText().toString();
        String ebnum = eb__no.getText().toString();
        String ebamt = eb__amt.getText().toString();

        // Checks run in order and stop at the first failure. Only that field shows an error, and
        // the other two are cleared. A name needs at least 3 characters, and an amount at most
        // nine digits, so that it parses as an int.
        if (ebname.isEmpty() || ebname.length() < 3) {
            errname.setError("Enter Valid Name");
            errno.setError(null);
            erramt.setError(null);
            requestFocus(eb__name);
            return false;
        } else if (ebnum.isEmpty() || ebnum.length() < 4) {
            errname.setError(null);
            errno.setError("Enter more than 4 values");
            erramt.setError(null);
            requestFocus(eb__no);
            return false;
        } else if (ebamt.isEmpty() || !ebamt.matches("\\d{1,9}") || Integer.parseInt(ebamt) < 9) {
            errname.setError(null);
            errno.setError(null);
            erramt.setError("Enter Amount More than 10");
            requestFocus(eb__amt);
            return false;
        }


        return true;
    }

    /**
     * Both guards make repeated calls harmless, so response branches can close the dialog without
     * tracking who opened it.
     */
    private void showDialog() {
        if (!pDialog.isShowing())
            pDialog.show();
    }

    private void hideDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }

    /**
     * Builds a new adapter over ebZoneLists and reattaches the zone listener each time it is
     * called.
     */
    private void setSpinner(){
        ArrayAdapter<String> adapter =
                new ArrayAdapter<>(requireActivity(), android.R.layout.simple_spinner_item, ebZoneLists);
        adapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
        ebzoneSpinner.setAdapter(adapter);
        ebzoneSpinner.setOnItemSelectedListener(new ZoneItemselectedlistener());
    }

    /**
     * Maps a spinner position back to its label through ebZoneLists, which the adapter was built
     * from.
     */
    private class ZoneItemselectedlistener implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            String compSelected = ebZoneLists.get(pos);
            // Hides the keyboard so the prefilled number and the next field are visible.
            Utility.hideKeyboard(requireActivity());

            // Prefill the consumer number with the zone code
            switch (compSelected) {
                case "01.chennai north":
                    eb__no.setText("01");
                    break;
                case "02.villupuram":
                    eb__no.setText("02");
                    break;
                case "03.coimbatore":
                    eb__no.setText("03");
                    break;
                case "04.erode":
                    eb__no.setText("04");
                    break;
                case "05.madurai":
                    eb__no.setText("05");
                    break;
                case "06.trichy":
                    eb__no.setText("06");
                    break;
                case "07.tirunelveli":
                    eb__no.setText("07");
                    break;
                case "08.vellore":
                    eb__no.setText("08");
                    break;
                case "09.chennai south":
                    eb__no.setText("09");
                    break;
                // An unrecognised label clears the number rather than leaving an earlier zone's
                // code.
                default:
                    eb__no.setText("");
                    break;
            }


        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {


        }
    }

    /**
     * Builds each entry as the zone id, a dot and the zone name. An entry with an empty name is
     * still added, but does not trigger setSpinner. Every other entry rebuilds the adapter once.
     */
    private void getEbZoneLists(){
        for (EBZoneDetails ebZoneDetail : ebZoneSQL.getAllEBZones()){
            String zoneName = ebZoneDetail.getZoneName();
            String zoneToSpinner = ebZoneDetail.getID()+"."+zoneName;
            ebZoneLists.add(zoneToSpinner);
            if (zoneName.isEmpty()) continue;
            setSpinner();
        }
    }

    /**
     * These labels must match the cases in ZoneItemselectedlistener character for character, or
     * selecting them clears the number. setSpinner runs once, after all nine entries are added.
     */
    private void getEbZoneListsNew() {
        String[] ebZoneOffline = {"01.chennai north","02.villupuram","03.coimbatore","04.erode","05.madurai","06.trichy","07.tirunelveli","08.vellore","09.chennai south"};
        for (String s : ebZoneOffline) {
            ebZoneLists.add(s);
        }
        setSpinner();
    }

    private void checkTheme() {
        String changed = themePref.getIsThemeChanged();
        String theme = themePref.getThemeName();


        // Colours are applied only when the stored flag is the string "true". Otherwise the
        // layout's own styling stays.
        if ("true".equals(changed)) {
            Resources resources = getResources();
            TypedArray ta = null;

            // The theme name is lowercased, so "Blue" and "blue" pick the same array. An unknown
            // name leaves ta null and nothing is recoloured.
            switch (theme.toLowerCase()) {
                case "blue":
                    ta = resources.obtainTypedArray(R.array.blue);
                    break;
                case "red":
                    ta = resources.obtainTypedArray(R.array.red);
                    break;
                case "purple":
                    ta = resources.obtainTypedArray(R.array.purple);
                    break;
                case "skyblue":
                    ta = resources.obtainTypedArray(R.array.skyblue);
                    break;
                case "lime":
                    ta = resources.obtainTypedArray(R.array.lime);
                    break;
                case "dark":
                    ta = resources.obtainTypedArray(R.array.dark);
                    break;
                case "brown":
                    ta = resources.obtainTypedArray(R.array.brown);
                    break;
                case "pink":
                    ta = resources.obtainTypedArray(R.array.pink);
                    break;
                case "grey":
                    ta = resources.obtainTypedArray(R.array.grey);
                    break;
                case "green":
                    ta = resources.obtainTypedArray(R.array.green);
                    break;
                case "orange":
                    ta = resources.obtainTypedArray(R.array.orange);
                    break;
                case "light":
                    ta = resources.obtainTypedArray(R.array.light);
                    break;
            }

            if (ta != null) {
                int id = 0;
                // Entry 0 of the chosen array must be a colour string such as "#3F51B5".
                // Color.parseColor throws IllegalArgumentException for any other format.
                String colour = ta.getString(id);
                int backgroundColor = Color.parseColor(colour);
                ColorStateList csl = ColorStateList.valueOf(Color.parseColor(colour));

                ViewCompat.setBackgroundTintList(eb__name, csl);
                errname.setDefaultHintTextColor(csl);

                ViewCompat.setBackgroundTintList(eb__no, csl);
                errno.setDefaultHintTextColor(csl);

                ViewCompat.setBackgroundTintList(eb__amt, csl);
                erramt.setDefaultHintTextColor(csl);

                eb_btn.setBackgroundColor(backgroundColor);

                // The colour string has already been read, so the typed array can be released
                // here.
                ta.recycle();

                // A negated attribute matches when that state is absent. The rows pair by index
                // with the colours below: grey when unchecked, the theme colour when checked.
                final int[][] states = new int[][]{
                        new int[]{-android.R.attr.state_checked}, //unchecked
                        new int[]{android.R.attr.state_checked} //checked
                };

                final int[] colors = new int[]{
                        Color.parseColor("#cccccc"),
                        Color.parseColor(colour)
                };

                ColorStateList myList = new ColorStateList(states, colors);


            }
        }

    }
}
