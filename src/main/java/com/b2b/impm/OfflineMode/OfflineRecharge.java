/*
 * Lets a user request a prepaid, postpaid or DTH recharge by sending an SMS command. A segmented
 * radio group picks the mode. Each mode switch swaps the operator list, clears the inputs and
 * shows either the mobile field with its contact-picker button or the DTH field. The operator
 * spinner's listener turns the chosen label into a short code kept in a field. The proceed button
 * validates the number, operator and amount for the current mode. sendSms then composes the
 * message, sends it through SmsManager to the number picked in the second spinner, and shows a
 * progress dialog that a main-thread Handler closes five seconds later.
 */
package com.b2b.impm.OfflineMode;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;
import android.telephony.SmsManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.b2b.impm.R;
import com.google.android.material.textfield.TextInputLayout;

import info.hoang8f.android.segmented.SegmentedGroup;

public class OfflineRecharge extends Fragment {

    /**
     * Label last chosen in the operator spinner; validateoperator shows it in a toast when the
     * placeholder row is still selected.
     */
    String operatorvalue = null;
    /**
     * Short operator code set by MyOnItemSelectedListener and put into the SMS by sendSms; null
     * while a placeholder row is selected and after each mode switch.
     */
    String operatorcode = null;
    EditText phNumber, amount, dthnumbers;
    Spinner operator, longcode;
    ProgressDialog progressDialog;
    RadioButton prepaid, postpaid, dth;
    /**
     * Rvalue holds the current mode, one of prepaid, postpaid or dth, and decides which number
     * field is read and which amount range validateamtlimit applies; phoneNo is the SMS
     * destination read from longcode at send time.
     */
    String Rvalue = "prepaid", phoneNo;
    /**
     * mobnum is the recharge target written into the message; amt and dt keep the last amount and
     * DTH text read by the validators.
     */
    String amt, mobnum, dt;
    private static String TAG = "OfflineActivity";
    ImageButton cntact;
    private Uri uriContact;
    TextInputLayout mobileLayout, amountLayout, operatorlayout, dthnumberlayout;
    Button proceedRechargethroughsms;
    SegmentedGroup rg;
    /**
     * Bound to the main looper so the delayed dialog close in sendSms runs on the UI thread;
     * onDestroyView clears its pending callbacks.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_offlinerecharge, container, false);

        phNumber = v.findViewById(R.id.mobileNumberInput);
        operator = v.findViewById(R.id.operatorInput);
        amount = v.findViewById(R.id.amountRechargeInput);
        mobileLayout = v.findViewById(R.id.mobileNumberLayout);
        amountLayout = v.findViewById(R.id.amountRechargeLayout);
        operatorlayout = v.findViewById(R.id.operatorLayout);
        cntact = v.findViewById(R.id.contact);
        amountLayout = v.findViewById(R.id.amountRechargeLayout);
        dthnumberlayout = v.findViewById(R.id.DTHNumberLayout);
        dthnumbers = v.findViewById(R.id.DTHNumberInput);
        // The dialog is built once per view and reused by showDialog and hideDialog, whose
        // isShowing checks make repeated calls have no extra effect.
        progressDialog = new ProgressDialog(requireActivity());
        proceedRechargethroughsms = v.findViewById(R.id.proceedRechargeBtn);
        longcode = v.findViewById(R.id.sendnumbr);

        operator.setOnItemSelectedListener(new MyOnItemSelectedListener());

        prepaid = v.findViewById(R.id.prepaid);
        postpaid = v.findViewById(R.id.postpaid);
        dth = v.findViewById(R.id.dth);
        rg = v.findViewById(R.id.radiobtnrchrg);
        rg.setTintColor(Color.parseColor("#9a3806"), Color.parseColor("#FFFFFF"));
        // Checking prepaid here, before the listener is attached, matches the default Rvalue
        // without running the reset branch, which is why the first operator list is installed
        // separately below.
        prepaid.setChecked(true);
        // Each mode switch sets Rvalue, clears the number and amount fields, forgets the operator
        // selection, installs that mode's operator list whose row 0 is a placeholder, and clears
        // field errors.
        rg.setOnCheckedChangeListener((radioGroup, i) -> {
            switch (i) {
                case R.id.prepaid:
                    Rvalue = "prepaid";
                    phNumber.setText("");
                    amount.setText("");
                    dthnumbers.setText("");
                    operatorvalue = null;
                    operatorcode = null;
                    String[] listofprepaid = {"Select prepaid Operator","Airtel", "Aircel", "Vodafone", "BSNL Topup", "BSNL Validity", "Idea", "Loop", "MTNL-Mumbai", "MTS", "Reliance CDMA", "Reliance GSM", "TATA Docomo", "Tata Docomo Special", "Tata Indicom"};
                    ArrayAdapter<String> adp = new ArrayAdapter<String>(requireActivity(), android.R.layout.simple_spinner_item, listofprepaid);
                    adp.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
                    operator.setAdapter(adp);
                    amountLayout.setError(null);
                    mobileLayout.setError(null);
                    dthnumberlayout.setError(null);
                    // INVISIBLE hides the DTH field but keeps its space in the layout, so the form
                    // does not shift between modes.
                    dthnumbers.setVisibility(View.INVISIBLE);
                    dthnumberlayout.setVisibility(View.INVISIBLE);
                    phNumber.setVisibility(View.VISIBLE);
                    mobileLayout.setVisibility(View.VISIBLE);
                    cntact.setVisibility(View.VISIBLE);
                    break;

                case R.id.postpaid:
                    operatorcode = null;
                    operatorvalue = null;
                    phNumber.setText("");
                    amount.setText("");
                    dthnumbers.setText("");
                    Rvalue = "postpaid";
                    String[] listofpostpaid= {"Select postpaid Operator","Airtel Postpaid","Aircel Postpaid","Vodafone Postpaid","Cellone Postpaid","Docomo Postpaid","Idea Postpaid","Loop Mobile Postpaid","Reliance Mobile Postpaid","TATA Indicom Postpaid"};
                    ArrayAdapter<String> adp1 = new ArrayAdapter<String>(requireActivity(), android.R.layout.simple_spinner_item, listofpostpaid);
                    adp1.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
                    operator.setAdapter(adp1);
                    amountLayout.setError(null);
                    mobileLayout.setError(null);
                    dthnumberlayout.setError(null);
                    dthnumbers.setVisibility(View.INVISIBLE);
                    dthnumberlayout.setVisibility(View.INVISIBLE);
                    phNumber.setVisibility(View.VISIBLE);
                    mobileLayout.setVisibility(View.VISIBLE);
                    cntact.setVisibility(View.VISIBLE);
                    break;

                case R.id.dth:
                    operatorcode = null;
                    operatorvalue = null;
                    phNumber.setText("");
                    amount.setText("");
                    Rvalue = "dth";
                    String[] listofdth= {"Select dth Operator","Airtel DTH","DISH TV","Reliance Big TV","Sun Direct DTH","TATA SKY","Videocon D2H"};
                    ArrayAdapter<String> adp2 = new ArrayAdapter<String>(requireActivity(),android.R.layout.simple_spinner_item,listofdth);
                    adp2.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
                    operator.setAdapter(adp2);
                    amountLayout.setError(null);
                    mobileLayout.setError(null);
                    // DTH mode shows its own subscriber-number field and hides the mobile field
                    // together with the contact button, so the number can only be typed.
                    dthnumbers.setVisibility(View.VISIBLE);
                    dthnumberlayout.setVisibility(View.VISIBLE);
                    phNumber.setVisibility(View.INVISIBLE);
                    mobileLayout.setVisibility(View.INVISIBLE);
                    cntact.setVisibility(View.INVISIBLE);
                    break;
            }
        });

        // Operator list for the first display in prepaid mode; row 0 is the placeholder that
        // validateoperator rejects.
        String[] listofprepaidop = {"Select prepaid Operator", "Aircel", "Airtel", "Vodafone", "BSNL Topup", "BSNL Validity", "Idea", "Loop", "MTNL-Mumbai", "MTS", "Reliance CDMA", "Reliance GSM", "TATA Docomo", "Tata Docomo Special", "Tata Indicom"};
        ArrayAdapter<String> adp2 = new ArrayAdapter<String>(requireActivity(), android.R.layout.simple_spinner_item, listofprepaidop);
        adp2.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
        operator.setAdapter(adp2);

        // Three fixed destination numbers; whichever is selected when sending becomes the SMS
        // recipient in sendSms.
        String[] code;
        code = new String[]{"5550100001", "5550100002", "5550100003"};
        ArrayAdapter<String> adp1 = new ArrayAdapter<String>(requireActivity(), android.R.layout.simple_spinner_item, code);
        adp1.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
        longcode.setAdapter(adp1);

        // Opens the phone-number picker; request code 1 is what onActivityResult checks to route
        // the result to retrieveContactNumber.
        cntact.setOnClickListener(view -> {
            Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
            intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
            startActivityForResult(intent, 1);

        });

        // Amount emptiness is checked first, which keeps validateamtlimit from parsing an empty
        // string. The && chains stop at the first failing check, so one field error is raised per
        // press, and sendSms runs only when all three checks pass. For DTH the typed subscriber
        // number becomes mobnum; otherwise the mobile field does.
        proceedRechargethroughsms.setOnClickListener(view -> {
            if (amount.getText().toString().trim().isEmpty()) {
                amountLayout.setError(getString(R.string.fill_amount));
                requestFocus(amount);
            } else if (Rvalue.equals("dth")) {
                mobnum = dthnumbers.getText().toString();
                if (validatedthnumber() && validateoperator() && validateamtlimit()) {
                    sendSms();
                }
            } else {
                if (validateMobile() && validateoperator() && validateamtlimit()) {

                    mobnum = phNumber.getText().toString();
                    sendSms();
                }
            }
        });

        return v;
    }

    @Override
    public void onDestroyView() {
        // Dropping pending callbacks keeps the five-second reset posted by sendSms from running
        // against this layout's views after they are gone, and the dialog is closed so it does not
        // outlive the view.
        handler.removeCallbacksAndMessages(null);
        hideDialog();
        super.onDestroyView();
    }

    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);
        // Only the contact pick started with code 1 is handled, and only when the picker returned
        // a choice.
        if (reqCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                Log.d(TAG, "Response: " + data.toString());
                uriContact = data.getData();
                retrieveContactNumber(getContext());
            }
        }
    }

    /**
     * Reads the NUMBER column of the picked phone row and normalises it before filling the mobile
     * field. Whitespace is removed, the +91 prefix dropped and leading zeros stripped, so "+91
     * 98765 43210" gives 9876543210 and "09876543210" also gives 9876543210. The lookahead in the
     * last pattern leaves a single 0 when the string is all zeros.
     */
    private void retrieveContactNumber(Context context) {
        String contactNumber = null;
        String[] projection = new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER};
        Cursor cursor = context.getContentResolver().query(uriContact, projection, null, null, null);
        if (cursor.moveToFirst()) {

            int columnIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);

            contactNumber = cursor.getString(columnIndex);
            contactNumber = contactNumber.replaceAll("\\s+", "");
            contactNumber = contactNumber.replace("+91", "");
            contactNumber = contactNumber.replaceFirst("^0+(?!$)", "");
        }
        cursor.close();
        // A result that is not exactly ten characters after normalising, or a query that returned
        // no row, clears the field and shows a toast instead.
        if (contactNumber != null && contactNumber.length() == 10) {
            phNumber.setText(contactNumber);
            Log.d(TAG, "Contact Phone Number: " + contactNumber);
        } else {
            phNumber.setText("");
            Toast.makeText(requireActivity(), "Selected Contact has Invalid Mobile number", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Builds the command as RC, operator code, target number and amount separated by spaces;
     * Airtel prepaid for 9876543210 with amount 100 gives "RC AT 9876543210 100". No sent or
     * delivery PendingIntents are passed. The dialog is shown for a fixed five seconds, after
     * which the form is cleared and the operator spinner returns to its placeholder.
     */
    protected void sendSms() {

        String amtss = amount.getText().toString();
        Log.i("Send SMS", "");
        phoneNo = longcode.getSelectedItem().toString();
        String msg = "RC " + operatorcode + " " + mobnum + " " + amtss;
        Toast.makeText(requireActivity(), msg, Toast.LENGTH_LONG).show();
        this.progressDialog.setMessage("Sending SMS To " + this.phoneNo);
        this.progressDialog.setCancelable(false);

        try {
            SmsManager smsManager = SmsManager.getDefault();
            smsManager.sendTextMessage(phoneNo, null, msg, null, null);
            showDialog();
            handler.postDelayed(() -> {
                hideDialog();
                Toast.makeText(requireActivity(), "SMS sent.", Toast.LENGTH_LONG).show();
                phNumber.setText("");
                amount.setText("");
                dthnumbers.setText("");
                // Returning to row 0 makes the listener reset operatorcode to null, so the next
                // send needs a fresh operator choice.
                operator.setSelection(0);
            }, 5 * 1000);
        } catch (Exception e) {
            Toast.makeText(requireActivity(),
                    "SMS failed, please try again.", Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }


    /**
     * operator Selcted one spinner
     */
    private class MyOnItemSelectedListener implements AdapterView.OnItemSelectedListener {
        /**
         * Maps the selected display label to its two-letter operator code, and maps the three
         * placeholder labels to null. Matching is on the exact label text, so a label added to any
         * operator list needs its own case here, or operatorcode keeps its previous value.
         */
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            operatorvalue = parent.getItemAtPosition(pos).toString();
            switch (operatorvalue) {
                case "Vodafone":
                    operatorcode = "VD";
                    break;

                case "Tata Indicom":
                    operatorcode = "TI";
                    break;

                case "BSNL Topup":
                    operatorcode = "BS";
                    break;

                case "MTNL-Mumbai":
                    operatorcode = "ML";
                    break;

                case "Airtel DTH":
                    operatorcode = "AD";
                    break;

                case "Reliance GSM":
                    operatorcode = "RG";
                    break;

                case "TATA Docomo":
                    operatorcode = "TD";
                    break;

                case "MTS":
                    operatorcode = "MT";
                    break;

                case "Idea":
                    operatorcode = "ID";
                    break;

                case "Loop":
                    operatorcode = "LP";
                    break;

                case "BSNL Validity":
                    operatorcode = "BV";
                    break;

                case "Tata Docomo Special":
                    operatorcode = "DS";
                    break;

                case "Reliance CDMA":
                    operatorcode = "RC";
                    break;

                case "Aircel":
                    operatorcode = "AC";
                    break;

                case "Airtel":
                    operatorcode = "AT";
                    break;

                case "Airtel Postpaid":
                    operatorcode = "AP";
                    break;

                case "Aircel Postpaid":
                    operatorcode = "CP";
                    break;

                case "Vodafone Postpaid":
                    operatorcode = "VP";
                    break;

                case "Cellone Postpaid":
                    operatorcode = "BP";
                    break;

                case "Docomo Postpaid":
                    operatorcode = "DP";
                    break;

                case "Idea Postpaid":
                    operatorcode = "IP";
                    break;

                case "Loop Mobile Postpaid":
                    operatorcode = "LP";
                    break;

                case "Reliance Mobile Postpaid":
                    operatorcode = "RP";
                    break;

                case "TATA Indicom Postpaid":
                    operatorcode = "TP";
                    break;

                case "DISH TV":
                    operatorcode = "DT";
                    break;
                case "Reliance Big TV":
                    operatorcode = "RB";
                    break;
                case "Sun Direct DTH":
                    operatorcode = "SD";
                    break;
                case "TATA SKY":
                    operatorcode = "TS";
                    break;
                case "Videocon D2H":
                    operatorcode = "VH";
                    break;
                case "Select dth Operator":
                    operatorcode = null;
                    break;
                case "Select prepaid Operator":
                    operatorcode = null;
                    break;
                case "Select postpaid Operator":
                    operatorcode = null;
                    break;
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> arg0) {
        }
    }


    /**
     * From Here Validation Start
     */

    private void requestFocus(View view) {
        // The soft keyboard is forced visible only when the view actually took focus.
        if (view.requestFocus()) {
            requireActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }


    /**
     * Requires a non-blank mobile field of exactly ten characters; the length check counts the
     * untrimmed text. The field error is cleared when both checks pass.
     */
    public boolean validateMobile() {

        if (phNumber.getText().toString().trim().isEmpty()) {
            mobileLayout.setError(getString(R.string.emptymobilenumber));
            requestFocus(phNumber);
            return false;
        } else if (phNumber.length() != 10) {
            mobileLayout.setError(getString(R.string.mobilenumberdigit));
            requestFocus(phNumber);
            return false;

        } else {
            mobileLayout.setError(null);
        }


        return true;

    }

    /**
     * Row 0 of every operator list is the placeholder, so selecting it fails; the toast then shows
     * the placeholder label held in operatorvalue.
     */
    public boolean validateoperator() {

        if (operator.getSelectedItemPosition() == 0) {
            Toast.makeText(requireActivity(), operatorvalue, Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;

    }

    /**
     * Performs the same empty-amount check the proceed button does inline, and also clears the
     * error when text is present.
     */
    public boolean validateAmount() {
        if (amount.getText().toString().trim().isEmpty()) {
            amountLayout.setError(getString(R.string.fill_amount));
            requestFocus(amount);
            return false;
        } else {
            amountLayout.setError(null);
        }

        return true;
    }

    /**
     * Parses the amount and applies an inclusive range per mode: prepaid 5 to 5000, postpaid 100
     * to 10000, DTH 10 to 25000. For example, 50 passes for prepaid and DTH but fails for postpaid
     * with the postpaid message. Any other Rvalue returns false.
     */
    public boolean validateamtlimit() {

        amt = amount.getText().toString();
        int amtcon = Integer.parseInt(amt);

        if (Rvalue.equals("prepaid")) {
            if (amtcon > 5000 || amtcon < 5) {
                amountLayout.setError(getString(R.string.prepaidamnt));
                requestFocus(amount);
                return false;
            } else {
                amountLayout.setError(null);
                return true;
            }

        } else if (Rvalue.equals("postpaid")) {
            if (amtcon > 10000 || amtcon < 100) {
                requestFocus(amount);
                amountLayout.setError(getString(R.string.postpaidamnt));
                return false;
            } else {
                amountLayout.setError(null);
                amountLayout.setError(null);
                return true;
            }

        } else if (Rvalue.equals("dth")) {
            if (amtcon > 25000 || amtcon < 10) {
                requestFocus(amount);
                amountLayout.setError(getString(R.string.dthamnt));
                return false;
            } else {
                amountLayout.setError(null);
                return true;
            }
        }
        return false;
    }

    /**
     * Requires a non-blank DTH number of at least six characters, counted on the untrimmed text;
     * no upper length bound is applied.
     */
    public boolean validatedthnumber() {
        dt = dthnumbers.getText().toString();

        if (dthnumbers.getText().toString().trim().isEmpty()) {
            dthnumberlayout.setError(getString(R.string.DTHnumberempty));
            requestFocus(dthnumbers);
            return false;

        } else if (dt.length() < 6) {
            dthnumberlayout.setError(getString(R.string.dthnumber));
            requestFocus(dthnumbers);
            return false;

        } else {
            dthnumberlayout.setError(null);
        }
        return true;

    }

    /**
     * The isShowing guard lets onDestroyView call hideDialog whether or not a send is still
     * pending.
     */
    private void showDialog() {
        if (!progressDialog.isShowing())
            progressDialog.show();
    }

    private void hideDialog() {
        if (progressDialog.isShowing())
            progressDialog.dismiss();
    }

}
