/*
 * Starts a UPI payment through a gateway: the entered amount is posted to upiLinkGateway, and on
 * success the reply's redirect_url opens in a Custom Tab. onCreateView wires the amount field and
 * the pay button and applies the saved theme colour. The click path first runs validateAmount,
 * which stores the text in amount, then calls doVPA with that amount and the vpa field. No input
 * on this screen writes to vpa, so the request always carries the field's initial empty string.
 * Failures show the server message in a dialog.
 */
package com.b2b.impm.Fragments;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.fragment.app.Fragment;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.b2b.impm.AppController;
import com.b2b.impm.Constants.URLS;
import com.b2b.impm.PrefManager;
import com.b2b.impm.R;
import com.b2b.impm.Utility.Utility;
import com.b2b.impm.prefs.ThemePref;
import com.google.android.material.textfield.TextInputLayout;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentAddWalletUpiGateway extends Fragment implements View.OnClickListener{

    TextView balanceText;
    EditText amountEdit;
    Button payBtn;
    /**
     * vpa is only set by its initializer here and is what onClick passes to doVPA.
     */
    String payeeName,payeeAddress,transaction_ref_id,vpa="",amount,shausername,sOrderId;
    PrefManager prefManager;
    Utility utility;
    ProgressDialog progressDialog;
    String TAG = "FragmentAddWalletUpiGateway";
    ThemePref themePref;
    TextInputLayout amountTextInputLayout;
    ScrollView scrollView;
    String upi_string = "";

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_addwallet_upi_gateway,container,false);
        // Found in the activity's layout, not in this fragment's view.
        balanceText = requireActivity().findViewById(R.id.rechargeBalanceTextView);
        themePref = new ThemePref(requireActivity().getApplicationContext());
        utility = new Utility();
        prefManager = new PrefManager(requireActivity());
        progressDialog = new ProgressDialog(requireActivity());

        shausername = prefManager.S_USERNAME();

        amountEdit = v.findViewById(R.id.amountEdit);

        amountTextInputLayout = v.findViewById(R.id.amountLayout);

        payBtn = v.findViewById(R.id.UpisubmitBtn);

        scrollView = v.findViewById(R.id.upi_scroll);
         payBtn.setOnClickListener(this);


        // Called after payBtn is assigned, since checkTheme colours it.
        checkTheme();


        return v;
    }

    /**
     * The guards let the response handlers call hideDialog twice without effect.
     */
    private void showDialog() {
        if (!progressDialog.isShowing())
            progressDialog.show();
    }

    private void hideDialog() {
        if (progressDialog.isShowing())
            progressDialog.dismiss();
    }

    private String getUPIString(String sPAYEEADDR, String sPAYEENAME, String sMERCHCODE, String sTRANSREFERENCEID,
                                String smerchart, String sCOMMENTS, String samt, String scurrency, String surl) {

        String upi;

        upi =  "upi://pay?pa="+sPAYEEADDR+"&pn="+sPAYEENAME+"&mc="+sMERCHCODE
                +"&tid="+sTRANSREFERENCEID+"&tr="+smerchart+"&tn="+sCOMMENTS
                +"&am="+samt+"&cu="+scurrency+"&refUrl="+surl;

        upi = upi.replace(" ","+");

        return upi;
    }

    /**
     * Posts the payment request with upi_type "VPA". On success it locks the amount, hides the
     * button, moves the tab host on and opens the gateway page.
     */
    private void doVPA(String shaname, String amt, String vpa) {

        progressDialog.setMessage("Processing request...");
        progressDialog.setCancelable(false);
        showDialog();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, new URLS().upiLinkGateway, response -> {

            // A reply that comes after the screen was left has no screen to show it on.
            if (getActivity() == null) return;
            hideDialog();
            Log.d(TAG, "doVPA: response : "+response);

            try {
                JSONObject jsonObject = new JSONObject(response);

                // Only an exact "success" counts. A missing status or message throws
                // JSONException, which is only printed, with the dialog already closed.
                if (jsonObject.getString("status").equals("success")) {
                    hideDialog();
                    amountEdit.setEnabled(false);


                    String message = jsonObject.getString("message");
                    payBtn.setVisibility(View.GONE);
                    // The tab host is moved on before the Custom Tab is launched.
                    AddWalletUpiTabFragment.tab_move();

                    // optString does not throw when redirect_url is missing, unlike the getString
                    // reads above, so the tab is launched with whatever optString returns.
                    Uri url = Uri.parse(jsonObject.optString("redirect_url"));

                    CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder().build();

                    // The Custom Tab is launched from the activity and shows the page over the
                    // app.
                    customTabsIntent.launchUrl(requireActivity(), url);

                    Toast.makeText(requireActivity(), message, Toast.LENGTH_SHORT).show();

                }else {

                    hideDialog();

                    String message = Html.fromHtml(jsonObject.getString("message")).toString();

                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(requireActivity());

                    alertDialogBuilder.setMessage(message);

                    alertDialogBuilder.setPositiveButton("Okay",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface arg0, int arg1) {

                                }
                            });

                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }, error -> {
            hideDialog();
            VolleyLog.d("Recharge Err", String.valueOf(error));
        }) {
            // Built when Volley sends the request. Unlike the spinner-based screen it sends no
            // "selected" value, and vpa here is the value passed in.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("user_name", shaname);
                params.put("amount", amt);
                params.put("vpa", vpa);
                params.put("upi_type", "VPA");
                params.put("token", AppController.APP_VALUE);
                params.put("version_code",Utility.getVersionCode(requireActivity()));
                params.put("app_token",getResources().getString(R.string.def_token));
                params.put("user_mob", prefManager.S_USERNAME_NEW());

                return params;
            }
        };

        // 60-second timeout, 0 retries, multiplier 1: one attempt, which fails after a minute with
        // no reply.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(60000,
                0,
                1));
        // Shares the "req_upi" tag with the other UPI screen's requests.
        AppController.getInstance().addToRequestQueue(stringRequest, "req_upi");
    }

    /**
     * Applies the saved theme only when the flag is exactly "true". The lower-cased name picks the
     * colour array, and an unknown name leaves the button unchanged.
     */
    private void checkTheme() {

        String isThemeChanged = themePref.getIsThemeChanged();
        String themeName = themePref.getThemeName();

        if ("true".equals(isThemeChanged)) {

            Resources resources = getResources();
            TypedArray typedArray = null;

            switch (themeName.toLowerCase()) {
                case "red":
                    typedArray = resources.obtainTypedArray(R.array.red);
                    break;
                case "green":
                    typedArray = resources.obtainTypedArray(R.array.green);
                    break;
                case "blue":
                    typedArray = resources.obtainTypedArray(R.array.blue);
                    break;
                case "grey":
                    typedArray = resources.obtainTypedArray(R.array.grey);
                    break;
                case "light":
                    typedArray = resources.obtainTypedArray(R.array.light);
                    break;
                case "dark":
                    typedArray = resources.obtainTypedArray(R.array.dark);
                    break;
                case "purple":
                    typedArray = resources.obtainTypedArray(R.array.purple);
                    break;
                case "orange":
                    typedArray = resources.obtainTypedArray(R.array.orange);
                    break;
                case "brown":
                    typedArray = resources.obtainTypedArray(R.array.brown);
                    break;
                case "pink":
                    typedArray = resources.obtainTypedArray(R.array.pink);
                    break;
                case "lime":
                    typedArray = resources.obtainTypedArray(R.array.lime);
                    break;
                case "skyblue":
                    typedArray = resources.obtainTypedArray(R.array.skyblue);
                    break;

            }

            if (typedArray != null) {
                // The first array entry must be a colour string that Color.parseColor accepts, or
                // it throws IllegalArgumentException.
                String p = typedArray.getString(0);


                int colorRed = Color.parseColor(p);
                payBtn.setBackgroundColor(colorRed);

                typedArray.recycle();

                ColorStateList states = new ColorStateList(
                        new int[][]{
                                new int[]{-android.R.attr.state_checked}, // Unchecked state
                                new int[]{android.R.attr.state_checked}   // Checked state
                        },
                        new int[]{
                                Color.parseColor("#cccccc"),   // Color for unchecked state
                                Color.parseColor(p)    // Color for checked state
                        }
                );
            }
        }
    }

    @Override
    public void onClick(View v) {

        // The amount must pass validation first, because validateAmount is what copies the field
        // text into amount.
        if (v.getId() == R.id.UpisubmitBtn) {

                        if (validateAmount()) {
                            doVPA(shausername, amount, vpa);
                        }

        }
    }

    /**
     * Copies the field text into amount and accepts only an int above zero; empty text, "0", a
     * negative value or text that is not a whole int sets the error and returns false.
     */
    public boolean validateAmount() {
        amount = amountEdit.getText().toString();

        if (amount.isEmpty()) {
            amountTextInputLayout.setError("Enter amount");
            return false;
        } else {

            int value;
            try {
                // "12.50" and anything above 2147483647 make parseInt throw and land in the catch.
                // Accepted text is sent unchanged, so "0050" goes out as "0050".
                value = Integer.parseInt(amount);
            } catch (NumberFormatException e) {
                // Text that is not a whole int is not a valid amount.
                value = 0;
            }
            if (value > 0) {
                amountTextInputLayout.setError(null);
                return true;
            } else {
                amountTextInputLayout.setError("Enter the valid amount");
                return false;
            }

        }

    }
}
