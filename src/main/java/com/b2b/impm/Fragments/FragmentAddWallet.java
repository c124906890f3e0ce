/*
 * Collects a wallet top-up amount and a payment type, then runs a two-step server exchange with
 * Volley. Tapping the pay button runs both validators, which also store the amount and payment
 * type in fields. It then posts a commission check and shows the server's message in an alert.
 * Only a "success" reply offers a Pay button, which posts the payment request and copies the
 * returned gateway details into fields. Both requests read the stored amount and payment type when
 * Volley builds their bodies, so validation has to run first.
 */
package com.b2b.impm.Fragments;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.b2b.impm.AppController;
import com.b2b.impm.Constants.URLS;
import com.b2b.impm.PrefManager;
import com.b2b.impm.R;
import com.b2b.impm.Utility.Utility;
import com.b2b.impm.prefs.ThemePref;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentAddWallet extends Fragment implements View.OnClickListener{

    EditText amountEdit;
    TextInputLayout amountTextInputLayout, paymentTypeTextInputLayout;
    Spinner paymentTypeSpinner;
    /**
     * balanceText is looked up in the hosting activity's layout, not this fragment's view, and it
     * anchors the payment-failure snackbar.
     */
    TextView balanceToolbar,balanceText;
    Button payBtn;
    /**
     * validateAmount and validatePaymentType set amount and paymentType, and both requests'
     * getParams read them, so these fields carry the user's input into the POST bodies.
     */
    String shausername, amount ,paymentType = null;
    PrefManager prefManager;
    ProgressDialog progressDialog;
    ThemePref themePref;
    Utility utility;
    /**
     * The fields from here on are filled only by a successful doPayment reply.
     */
    String ccAmount ,rSession ,orderID;
    String redirectURL, cancelURL, RSA_Key_Url,accessCode,merchantID,baseType,productInfo, gateway, payMobile, payEmail;
    private String payName, merchantKey;


    String TAG = FragmentAddWallet.class.getSimpleName();
    public FragmentAddWallet() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_add_wallet, container,false);

        // requireActivity() throws if the fragment is not attached, which cannot happen during
        // onCreateView.
        balanceText = requireActivity().findViewById(R.id.rechargeBalanceTextView);
        themePref = new ThemePref(requireActivity().getApplicationContext());
        utility = new Utility();

        prefManager = new PrefManager(requireActivity());
        progressDialog = new ProgressDialog(requireActivity());
        shausername = prefManager.S_USERNAME();
        amountEdit = view.findViewById(R.id.amountEdit);
        amountTextInputLayout = view.findViewById(R.id.amountLayout);
        paymentTypeTextInputLayout = view.findViewById(R.id.paymentTypeSpinnerLayout);

        paymentTypeSpinner = view.findViewById(R.id.paymentTypeSpinner);
        payBtn = view.findViewById(R.id.payBtn);

        payBtn.setOnClickListener(this);

        // checkTheme has to run after payBtn is assigned because it recolours that button.
        checkTheme();

        return view;
    }

    /**
     * Recolours the pay button only when the stored flag is exactly "true". The theme name is
     * lower-cased first, so "Dark" selects R.array.dark, and the first entry of that array is
     * parsed as the colour. An unknown name leaves icons null, and the button keeps its layout
     * colour.
     */
    private void checkTheme() {
        final String isChanged = themePref.getIsThemeChanged();
        String theme_name = themePref.getThemeName();
        if ("true".equals(isChanged)) {
            Resources mResources = getResources();
            TypedArray icons;
            switch (theme_name.toLowerCase()) {
                case "dark":
                    icons = mResources.obtainTypedArray(R.array.dark);
                    break;
                case "skyblue":
                    icons = mResources.obtainTypedArray(R.array.skyblue);
                    break;
                case "green":
                    icons = mResources.obtainTypedArray(R.array.green);
                    break;
                case "lime":
                    icons = mResources.obtainTypedArray(R.array.lime);
                    break;
                case "orange":
                    icons = mResources.obtainTypedArray(R.array.orange);
                    break;
                case "pink":
                    icons = mResources.obtainTypedArray(R.array.pink);
                    break;
                case "purple":
                    icons = mResources.obtainTypedArray(R.array.purple);
                    break;
                case "red":
                    icons = mResources.obtainTypedArray(R.array.red);
                    break;
                case "blue":
                    icons = mResources.obtainTypedArray(R.array.blue);
                    break;
                case "brown":
                    icons = mResources.obtainTypedArray(R.array.brown);
                    break;
                case "grey":
                    icons = mResources.obtainTypedArray(R.array.grey);
                    break;
                case "light":
                    icons = mResources.obtainTypedArray(R.array.light);
                    break;
                default:
                    icons = null;
                    break;
            }
            if (icons != null) {
                // Color.parseColor expects a form such as "#RRGGBB" and throws
                // IllegalArgumentException on anything it cannot parse.
                String color = icons.getString(0);
                int ownedThemeColor = Color.parseColor(color);
                payBtn.setBackgroundColor(ownedThemeColor);

                // Maps the unchecked state to grey #cccccc and the checked state to the theme
                // colour.
                ColorStateList state = new ColorStateList(
                        new int[][]{
                                new int[]{-android.R.attr.state_checked}, // unchecked
                                new int[]{android.R.attr.state_checked}  // checked
                        },
                        new int[]{
                                Color.parseColor("#cccccc"),
                                Color.parseColor(color)
                        }
                );

                // The TypedArray is recycled only in the branch that obtained it, because the
                // default case never creates one.
                icons.recycle();
            }

        }

    }

    /**
     * The soft keyboard is forced visible only if the view actually took focus.
     */
    private void requestFocus(View view) {
        if (view.requestFocus()) {
            requireActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Stores the raw text, untrimmed, before checking it, so " 50 " passes and is sent with its
     * spaces, while "   " fails, shows the fill_amount error and moves focus to the field.
     */
    private boolean validateAmount() {
        amount = amountEdit.getText().toString();
        if (amount.trim().isEmpty()) {
            amountTextInputLayout.setError(getString(R.string.fill_amount));
            requestFocus(amountEdit);
            return false;
        } else {
            amountTextInputLayout.setError(null);
            return true;
        }
    }

    /**
     * Spinner position 0 counts as "nothing chosen". The lower-cased item text is stored in
     * paymentType before the check, so it holds the placeholder text even when validation fails.
     */
    private boolean validatePaymentType() {
        String company = paymentTypeSpinner.getSelectedItem().toString().toLowerCase();
        paymentType = company;
        if (paymentTypeSpinner.getSelectedItemPosition() == 0) {
            paymentTypeTextInputLayout.setError("Choose Payment type");
            return false;
        } else {
            paymentTypeTextInputLayout.setError(null);
            return true;
        }
    }


    /**
     * Shows a non-cancelable progress dialog, then posts the "calc_com" request. Any reply or
     * error hides the dialog. A reply that cannot be parsed as JSON only prints a stack trace and
     * shows no alert.
     */
    private void checkCommission() {
        progressDialog.setMessage("In progress");
        progressDialog.setCancelable(false);
        showDialog();
        StringRequest req = new StringRequest(Request.Method.POST,
                new URLS().CHECK_WALLET_COMMISSION, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // A reply that comes after the screen was left has no screen to show it on.
                if (getActivity() == null) return;
                hideDialog();
                try {

                    JSONObject jObj = new JSONObject(response);
                    String status = jObj.optString("status");
                    String message = jObj.optString("message");

                    AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
                    builder.setMessage(message);

                    // "success" offers Pay, which starts doPayment, and Cancel, which only closes
                    // the alert. "failed" offers Okay. Any other status still shows the message,
                    // with no buttons.
                    if("success".equals(status)){
                        builder.setPositiveButton("Pay", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                doPayment();
                            }
                        });

                        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                    }else if("failed".equals(status)){
                        builder.setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                    }

                    builder.create().show();




                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                hideDialog();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<String, String>();
                params.put("req_type", "calc_com");
                params.put("user_name", shausername);
                params.put("amount", amount);
                params.put("payment_type", paymentType);

                params.put("token", AppController.APP_VALUE);
                params.put("version_code", Utility.getVersionCode(requireActivity()));
                params.put("app_token", getResources().getString(R.string.def_token));
                params.put("user_mob", prefManager.S_USERNAME_NEW());

                return params;
            }
        };

        // Both requests are queued under the same "request_commission" tag.
        AppController.getInstance().addToRequestQueue(req, "request_commission");



    }


    /**
     * Posts the "dopayment" request with the same amount and payment type as the commission check,
     * plus request_from "APP".
     */
    private void doPayment() {
        progressDialog.setMessage("In progress");
        progressDialog.setCancelable(false);
        showDialog();
        StringRequest req = new StringRequest(Request.Method.POST,
                new URLS().DO_PAYMENT, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // A reply that comes after the screen was left has no screen to show it on.
                if (getActivity() == null) return;
                hideDialog();
                try {

                    JSONObject jObj = new JSONObject(response);
                    String status = jObj.optString("status");
                    String message = jObj.optString("message");
                    // On success a toast shows the server message before any field is read.
                    if ("success".equals(status)) {

                        jObj.optString("success_type");
                        Toast.makeText(requireActivity(), message, Toast.LENGTH_SHORT).show();
                        // getString throws JSONException on a missing key, which skips every later
                        // assignment. The optString reads below yield "" instead when their keys
                        // are absent.
                        ccAmount = jObj.getString("cc_amount");
                        rSession = jObj.getString("txnsession");
                        orderID = jObj.getString("txnid");
                        redirectURL = jObj.getString("redirect_url");
                        cancelURL = jObj.getString("cancel_url");
                        RSA_Key_Url = jObj.getString("key_url");
                        accessCode = jObj.getString("access_code");
                        merchantID = jObj.getString("merchant_id");
                        baseType = jObj.getString("type");
                        productInfo = jObj.getString("productinfo");
                        gateway = jObj.optString("gateway");
                        payMobile = jObj.optString("mobile");
                        payEmail = jObj.optString("email");
                        payName = jObj.optString("name");
                        merchantKey = jObj.optString("merchant_key");

                    } else {

                        // LENGTH_INDEFINITE keeps the failure message on screen until the user
                        // taps Okay, because a Snackbar action dismisses the bar when tapped.
                        Snackbar.make(balanceText, message, Snackbar.LENGTH_INDEFINITE)
                                .setAction("Okay", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {


                                    }
                                }).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                hideDialog();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<String, String>();
                params.put("req_type", "dopayment");
                params.put("user_name", shausername);
                params.put("amount", amount);
                params.put("payment_type", paymentType);
                params.put("request_from", "APP");

                params.put("token", AppController.APP_VALUE);
                params.put("version_code", Utility.getVersionCode(requireActivity()));
                params.put("app_token", getResources().getString(R.string.def_token));
                params.put("user_mob", prefManager.S_USERNAME_NEW());


                return params;
            }
        };

        AppController.getInstance().addToRequestQueue(req, "request_commission");



    }


    /**
     * Clears the amount and resets the spinner to its placeholder, so a user who leaves and comes
     * back has to enter both values again.
     */
    @Override
    public void onPause() {
        super.onPause();

        amountEdit.setText(null);
        paymentTypeSpinner.setSelection(0);
    }

    /**
     * Returns the SHA-512 digest of the string's bytes in the platform default charset as
     * lowercase hex. Each byte becomes two digits, with a leading "0" added for values below 0x10,
     * so the result is 128 characters. If the algorithm is unavailable, the exception is swallowed
     * and an empty string is returned.
     */
    public static String hashCal(String str) {
        byte[] hashseq = str.getBytes();
        StringBuilder hexString = new StringBuilder();
        try {
            MessageDigest algorithm = MessageDigest.getInstance("SHA-512");
            algorithm.reset();

            algorithm.update(hashseq);
            byte[] messageDigest = algorithm.digest();

            for (byte aMessageDigest : messageDigest) {
                String hex = Integer.toHexString(0xFF & aMessageDigest);
                if (hex.length() == 1) hexString.append("0");
                hexString.append(hex);
            }

        } catch (NoSuchAlgorithmException ignored) {
        }
        return hexString.toString();
    }

    /**
     * The isShowing guards make repeated show or hide calls harmless. For example, the error
     * listener can call hideDialog after nothing is showing.
     */
    private void showDialog() {
        if (!progressDialog.isShowing())
            progressDialog.show();
    }

    private void hideDialog() {
        if (progressDialog.isShowing())
            progressDialog.dismiss();
    }

    /**
     * Only payBtn registers this listener, and the id check keeps other views from triggering a
     * payment.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.payBtn) {
            validatePay();
        }
    }

    private void validatePay() {
        // The && short-circuits, so an empty amount stops here and the payment-type error is
        // neither checked nor shown until the amount is filled.
        if(validateAmount() && validatePaymentType()){
            checkCommission();
        }
    }
}
