/*
 * Sends account queries by SMS: a balance request, the last three transactions, or transactions
 * for one mobile number. Each button sets the progress dialog text and the shared msg field, then
 * calls sendSms. sendSms reads msg and the destination picked in the spinner, sends the text, and
 * shows the dialog for five seconds.
 */
package com.b2b.impm.OfflineMode;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.SmsManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.b2b.impm.R;
import com.b2b.impm.Utility.Utility;
import com.google.android.material.textfield.TextInputLayout;

public class OfflineServices extends Fragment {
    Button getbal, last3, getts;
    Spinner longcode;
    EditText mobnumbr;
    /**
     * msg is written by each button just before sendSms reads it; numbr holds the typed number for
     * the transaction lookup.
     */
    String numbr, msg;
    private static String TAG = "OfflineActivity";

    TextInputLayout mobnumbrs;

    ProgressDialog progressDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_offline_services, container, false);

        Utility.hideKeyboard(requireActivity());
        getbal = v.findViewById(R.id.balance);
        last3 = v.findViewById(R.id.last3ts);
        getts = v.findViewById(R.id.getts);
        longcode = v.findViewById(R.id.spinner2);
        mobnumbr = v.findViewById(R.id.gettsmobnumbr);
        mobnumbrs = v.findViewById(R.id.mobileNumberLayout);
        progressDialog = new ProgressDialog(requireActivity());
        String[] code;
        // The same three fixed destinations offered on the recharge screen; the selected one
        // receives every query.
        code = new String[]{"5550100001", "5550100002", "5550100003"};
        ArrayAdapter<String> adp1 = new ArrayAdapter<String>(requireActivity(), android.R.layout.simple_spinner_item, code);
        adp1.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
        longcode.setAdapter(adp1);

        getbal.setOnClickListener(view -> {
            progressDialog.setMessage("Sending SMS To Get Balance");
            progressDialog.setCancelable(false);
            msg = "BAL";
            sendSms();
        });
        last3.setOnClickListener(view -> {
            progressDialog.setMessage("Sending SMS To Get Last 3 Transactions");
            progressDialog.setCancelable(false);
            msg = "TS";
            sendSms();
        });
        getts.setOnClickListener(view -> {
            numbr = mobnumbr.getText().toString();
            progressDialog.setMessage("Sending SMS To Get Transactions Details About " + numbr);
            progressDialog.setCancelable(false);
            // Only a number of exactly ten characters is sent, as TS followed by the number, for
            // example "TS 9876543210"; otherwise an error is shown and nothing is sent.
            if (numbr.length() == 10) {
                // Setting empty error text replaces any earlier message once the number is
                // accepted.
                mobnumbrs.setError("");
                msg = "TS " + numbr;
                sendSms();
            } else {
                mobnumbrs.setError("Please Enter 10 Digits Mobile Number");
            }
        });

        return v;
    }

    /**
     * Sends msg with no sent or delivery PendingIntents; an exception from the send shows a toast
     * and leaves the dialog hidden.
     */
    protected void sendSms() {
        Log.i("Send SMS", "");
        String phoneNo = longcode.getSelectedItem().toString();
        Toast.makeText(requireActivity(), msg, Toast.LENGTH_LONG).show();

        try {
            SmsManager smsManager = SmsManager.getDefault();
            smsManager.sendTextMessage(phoneNo, null, msg, null, null);
            showDialog();
            // This Handler binds to the calling thread's looper. sendSms runs from click listeners
            // on the UI thread, so the dialog close and toast run there after five seconds.
            Handler handler = new Handler();
            handler.postDelayed(() -> {
                hideDialog();
                Toast.makeText(requireActivity(), "SMS sent.", Toast.LENGTH_LONG).show();

            }, 5 * 1000);
        } catch (Exception e) {
            Toast.makeText(requireActivity(),
                    "SMS failed, please try again.", Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }

    }

    private void showDialog() {
        if (!progressDialog.isShowing())
            progressDialog.show();
    }

    private void hideDialog() {
        if (progressDialog.isShowing())
            progressDialog.dismiss();
    }


}
