/*
 * Adds money to the wallet over UPI, either through a server-made QR code and payment link or
 * through a VPA the user types. onCreateView wires the views, and the spinner decides which path
 * the submit click takes. Both paths post to the same upiLink endpoint, with upi_type "QR" or
 * "VPA". validateAmount and validateVPA must run before a request, because they fill the amount
 * and vpa fields the request is built from. A QR success stores the reply's upi_url in upi_string,
 * which the second button later opens. A VPA success locks the form and calls
 * AddWalletUpiTabFragment.tab_move(), and any non-success reply shows its message in a dialog.
 */
package com.b2b.impm.Fragments;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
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
import com.bumptech.glide.Glide;
import com.google.android.material.textfield.TextInputLayout;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentAddWalletUpi extends Fragment implements View.OnClickListener{

    TextView balanceText,or_text;
    EditText amountEdit,vpaEdit;
    Button payBtn,payUPI;
    /**
     * amount and vpa hold the raw field text copied by validateAmount and validateVPA, and onClick
     * passes them on to the request methods.
     */
    String payeeName,payeeAddress,transaction_ref_id,vpa,amount,
            shausername,paymentType = null,sOrderId;
    PrefManager prefManager;
    Utility utility;
    ProgressDialog progressDialog;
    String TAG = "FragmentAddWalletUpi";
    ThemePref themePref;
    TextInputLayout amountTextInputLayout,VpaTextInputLayout;
    TextInputLayout paymentTypeTextInputLayout;
    ScrollView scrollView;
    Spinner paymentTypeSpinner;
    /**
     * Starts empty and is only filled by a successful doQr reply; UPI() parses whatever it holds
     * when the pay button is pressed.
     */
    String upi_string = "";
    ImageView qrImageView;
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_addwallet_upi,container,false);
        // Looked up in the hosting activity's layout, not in this fragment's inflated view, so it
        // is only found if the activity's layout contains that id.
        balanceText = requireActivity().findViewById(R.id.rechargeBalanceTextView);
        themePref = new ThemePref(requireActivity().getApplicationContext());
        utility = new Utility();
        prefManager = new PrefManager(requireActivity());
        progressDialog = new ProgressDialog(requireActivity());

        shausername = prefManager.S_USERNAME();

        amountEdit = v.findViewById(R.id.amountEdit);

        qrImageView = v.findViewById(R.id.qr_img_view);
        or_text = v.findViewById(R.id.or_text);
        vpaEdit = v.findViewById(R.id.VPAedit);
        amountTextInputLayout = v.findViewById(R.id.amountLayout);
        paymentTypeTextInputLayout = v.findViewById(R.id.UpiTypeSpinner);
        VpaTextInputLayout = v.findViewById(R.id.VPALayout);
        paymentTypeSpinner = v.findViewById(R.id.paymentTypeSpinner);
        payBtn = v.findViewById(R.id.UpisubmitBtn);
        payUPI = v.findViewById(R.id.openupibtn);
        scrollView = v.findViewById(R.id.upi_scroll);
         // Both buttons share this fragment as listener, and onClick tells them apart by view id.
         payBtn.setOnClickListener(this);
         payUPI.setOnClickListener(this);


        // Runs after payBtn is found, because checkTheme sets payBtn's background colour.
        checkTheme();

        // Each selection hides the QR image and the open-UPI button, so an old QR result is no
        // longer shown after the type changes. upi_string itself is not cleared here.
        paymentTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long l) {
                qrImageView.setVisibility(View.GONE);
                Log.d(TAG, "onItemSelected: pos : "+pos);
                // position 1 is the VPA payment type, the others use the QR flow
                if (pos == 1){
                    VpaTextInputLayout.setVisibility(View.VISIBLE);
                    payUPI.setVisibility(View.GONE);
                }else {
                    VpaTextInputLayout.setVisibility(View.GONE);
                    payUPI.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        return v;
    }

    /**
     * The isShowing guards make repeated calls harmless; the success and failure branches call
     * hideDialog a second time after the first call at the top of each response handler.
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
     * Opens upi_string through a chooser of apps that can view it. The chooser is started from the
     * activity with request code 100, so the result goes to the activity's onActivityResult, not
     * this fragment's.
     */
    public void UPI(){

        Uri uri = Uri.parse(upi_string);

        PackageManager mPackageManager = requireActivity().getPackageManager();


        Intent mIntentUPI = new Intent();
        mIntentUPI.setAction(Intent.ACTION_VIEW);
        mIntentUPI.setData(uri);
        Intent objChooser = Intent.createChooser(mIntentUPI, "Pay with...");
        requireActivity().startActivityForResult(objChooser, 100, null);

    }

    /**
     * Asks the server for a QR payment for amt. On success it shows the QR image and keeps the
     * server's UPI link for UPI().
     */
    private void doQr(String shaname, String amt) {

        progressDialog.setMessage("Generating qr code...");
        progressDialog.setCancelable(false);
        showDialog();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, new URLS().upiLink, response -> {

            // A reply that comes after the screen was left has no screen to show it on.
            if (getActivity() == null) return;
            hideDialog();
            Log.d(TAG, "doQr: response : "+response);

            try {
                JSONObject jsonObject = new JSONObject(response);

                // Only an exact "success" status counts as success. A reply without status or
                // message throws JSONException, which is only printed, after the progress dialog
                // has already been closed.
                if (jsonObject.getString("status").equals("success")) {
                    hideDialog();
                    // Locking the amount and type keeps the shown QR tied to the values it was
                    // made for; payBtn is also hidden below, so no second request is sent from
                    // this screen.
                    amountEdit.setEnabled(false);
                    paymentTypeSpinner.setEnabled(false);


                    // Html.fromHtml turns any HTML in the server message into plain text for the
                    // toast.
                    String message = Html.fromHtml(jsonObject.getString("message")).toString();
                    String qr_img_str;
                    qr_img_str = jsonObject.getString("qrcode");

                    // Kept for UPI(), which is only reachable once payUPI is made visible a few
                    // lines below.
                    upi_string = jsonObject.getString("upi_url");

                    // Glide.with(this) ties the image load to this fragment's lifecycle, so the
                    // load is dropped if the fragment goes away.
                    Glide.with(this).asDrawable().load(qr_img_str).into(qrImageView);

                    qrImageView.setVisibility(View.VISIBLE);
                    or_text.setVisibility(View.VISIBLE);
                    payBtn.setVisibility(View.GONE);

                    payUPI.setVisibility(View.VISIBLE);

                    Log.d(TAG, "doQr: "+qr_img_str);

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
            // Volley calls this when it builds the request body, so the spinner position and
            // stored user values are read at send time, not when doQr was called.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("user_name", shaname);
                params.put("amount", amt);
                params.put("upi_type", "QR");
                params.put("selected", String.valueOf(paymentTypeSpinner.getSelectedItemPosition()));
                params.put("token", AppController.APP_VALUE);
                params.put("version_code",Utility.getVersionCode(requireActivity()));
                params.put("app_token",getResources().getString(R.string.def_token));
                params.put("user_mob", prefManager.S_USERNAME_NEW());

                return params;
            }
        };

        // A 60-second timeout with 0 retries and multiplier 1 means the POST is sent once and
        // fails after one minute without a reply.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(60000,
                0,
                1));
        // Uses the same "req_upi" tag as doVPA, so cancelling by that tag would affect both kinds
        // of request.
        AppController.getInstance().addToRequestQueue(stringRequest, "req_upi");
    }

    /**
     * Sends the VPA request for amt. On success it locks all inputs, hides both buttons and asks
     * the tab host to move on.
     */
    private void doVPA(String shaname, String amt, String vpa) {

        progressDialog.setMessage("Processing request...");
        progressDialog.setCancelable(false);
        showDialog();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, new URLS().upiLink, response -> {

            // A reply that comes after the screen was left has no screen to show it on.
            if (getActivity() == null) return;
            hideDialog();
            Log.d(TAG, "doQr: response : "+response);

            try {
                JSONObject jsonObject = new JSONObject(response);

                if (jsonObject.getString("status").equals("success")) {
                    hideDialog();
                    amountEdit.setEnabled(false);
                    paymentTypeSpinner.setEnabled(false);
                    vpaEdit.setEnabled(false);


                    // Unlike the failure branch, the success message is shown as received, without
                    // Html.fromHtml.
                    String message = jsonObject.getString("message");
                    payBtn.setVisibility(View.GONE);
                    payUPI.setVisibility(View.GONE);
                    AddWalletUpiTabFragment.tab_move();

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
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("user_name", shaname);
                params.put("amount", amt);
                params.put("vpa", vpa);
                params.put("upi_type", "VPA");
                params.put("selected", String.valueOf(paymentTypeSpinner.getSelectedItemPosition()));
                params.put("token", AppController.APP_VALUE);
                params.put("version_code",Utility.getVersionCode(requireActivity()));
                params.put("app_token",getResources().getString(R.string.def_token));
                params.put("user_mob", prefManager.S_USERNAME_NEW());

                return params;
            }
        };

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(60000,
                0,
                1));
        AppController.getInstance().addToRequestQueue(stringRequest, "req_upi");
    }

    /**
     * Recolours payBtn only when the stored flag is exactly "true". The theme name is lower-cased
     * first, so "Red" matches "red", and an unknown name leaves typedArray null so nothing
     * changes.
     */
    private void checkTheme() {

        String isThemeChanged = themePref.getIsThemeChanged();
        String themeName = themePref.getThemeName();

        if ("true".equals(isThemeChanged)) {

            Resources resources = getResources();
            TypedArray typedArray = null;

            // themeName must be non-null whenever the flag is "true", since toLowerCase is called
            // on it directly.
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
                // Entry 0 of the chosen array must be a colour string such as "#FF0000";
                // Color.parseColor throws IllegalArgumentException for any other format.
                String p = typedArray.getString(0);


                int colorRed = Color.parseColor(p);
                payBtn.setBackgroundColor(colorRed);

                // The TypedArray is recycled once its single value has been read, and only p is
                // used after this point.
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

        int id = v.getId();

        if (id == R.id.UpisubmitBtn) {

                    // Spinner position 1 is the VPA path. Because && short-circuits, an invalid
                    // amount leaves the VPA field's error untouched until the amount passes.
                    if (paymentTypeSpinner.getSelectedItemPosition() == 1) {

                        if (validateAmount() && validateVPA()) {
                            doVPA(shausername, amount, vpa);

                        }
                    } else {

                        if (validateAmount())
                            doQr(shausername, amount);
                    }

        } else if (id == R.id.openupibtn) {

                Log.d(TAG, "onClick: clicked");
                UPI();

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
                // Integer.parseInt rejects decimals such as "12.50" and values above 2147483647,
                // and both fall into the catch. A passing value keeps its raw text, so "0050" is
                // accepted and sent as "0050".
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

    /**
     * Copies the field text into vpa and only checks that it is not empty. There is no format
     * check, so a single space passes.
     */
    public boolean validateVPA() {
        vpa = vpaEdit.getText().toString();

        if (!vpa.isEmpty()) {
            VpaTextInputLayout.setError(null);
            return true;
        } else {
            VpaTextInputLayout.setError("Enter vpa");
            return false;
        }
    }
}
