/*
 * Collects a fund request on a form and posts it to the server through Volley. The request carries
 * amount, remark, deposit date, payee bank, payment mode and reference id. onCreateView finds the
 * views and fills the two spinners: bank names come from the local FundBanksSQL rows and payment
 * modes from a fixed list. It also prefills today's date and applies the saved theme colours.
 * Pressing submit runs getvalues, which checks fields one by one and stops at the first failure;
 * only when all pass does proceedvalues read the inputs and hand them to fundrequest. The host
 * activity must be a ComplaintsActivity, because onCreateView casts to it.
 */
package com.b2b.impm.Fragments;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.b2b.impm.Activities.ComplaintsActivity;
import com.b2b.impm.AppController;
import com.b2b.impm.Constants.URLS;
import com.b2b.impm.Model.EBZoneDetails;
import com.b2b.impm.PrefManager;
import com.b2b.impm.R;
import com.b2b.impm.Utility.Utility;
import com.b2b.impm.helper.FundBanksSQL;
import com.b2b.impm.prefs.ThemePref;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FundRequest extends Fragment {

    /**
     * One dialog is reused for every submission; showDialog and hideDialog test isShowing first,
     * so repeated calls neither stack it nor dismiss an already closed dialog.
     */
    ProgressDialog progressDialog;
    /**
     * The amount field is bound to the view id dep_bank and the date field to date1, so layout ids
     * and field names do not match.
     */
    EditText remark,referenceid,depositeddate,amount;
    /**
     * These wrappers show each field's validation error and take the theme hint colour: rem wraps
     * remark, refid wraps referenceid, dd wraps the date and amt wraps the amount.
     */
    TextInputLayout rem,refid,dd,amt;
    Button submit;
    /**
     * Both spinners hold a placeholder at position 0, which validation rejects by comparing its
     * exact text.
     */
    Spinner payeebank,paymentmode;
    TextInputLayout payb,paymod;
    CoordinatorLayout coordinatorLayout;
    /**
     * The field shares its name with the PrefManager type, and Java resolves the name to the
     * variable, so PrefManager.S_USERNAME() calls go through this instance.
     */
    PrefManager PrefManager;
    ThemePref themePref;



    /**
     * These hold a snapshot of the form, taken by proceedvalues just before sending; shamob holds
     * the stored user name.
     */
    String remarkstng,referenceidstng,datestng,amountstng,payeebankstng,shamob,paymentmodestng;

    List<EBZoneDetails> bankDetailsList;
    /**
     * These back the two spinner adapters; onCreateView recreates them before filling, so a
     * recreated view does not append a second copy of each entry.
     */
    ArrayList<String> bankLists,paymentModeLists;

    FundBanksSQL fundBanksSQL;


    public FundRequest() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_fundrequest, container, false);

        // It must exist before any submit, because fundrequest reads the user name and mobile from
        // it.
        PrefManager = new PrefManager(requireActivity());

        ((ComplaintsActivity) requireActivity()).setActionBarTitle("Fund Request");

         progressDialog = new ProgressDialog(requireActivity());

        // Opened here so that prepareBankSpinner, called below, can read the bank rows.
        fundBanksSQL = new FundBanksSQL(requireActivity().getApplicationContext());

        bankLists = new ArrayList<>();
        paymentModeLists = new ArrayList<>();


        remark = view.findViewById(R.id.remark);
        referenceid = view.findViewById(R.id.referenceid);
        depositeddate = view.findViewById(R.id.date1);
        amount = view.findViewById(R.id.dep_bank);
        payeebank = view.findViewById(R.id.payeebank);
        paymentmode = view.findViewById(R.id.paymentmode);

        themePref = new ThemePref(requireActivity().getApplicationContext());

        submit = view.findViewById(R.id.registerBtn);
        // The layout is looked up in the activity, not in this fragment's view; every Snackbar in
        // this class attaches to it.
        coordinatorLayout = requireActivity().findViewById(R.id.coord);


        rem = (TextInputLayout)view.findViewById(R.id.remarkTextLayout);
        refid = (TextInputLayout)view.findViewById(R.id.referenceidTextLayout);
        dd = (TextInputLayout)view.findViewById(R.id.dateTextLayout);
        amt = (TextInputLayout)view.findViewById(R.id.amountTextLayout);
        payb = (TextInputLayout)view.findViewById(R.id.payeebankTextLayout);
        paymod = (TextInputLayout) view.findViewById(R.id.paymentmodeTextLayout);


        // Both calls need the lists created and the spinners found above.
        prepareBankSpinner();

        preparePaymentMode();


        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getvalues();

            }
        });


        // The Calendar is captured once, so the picker below always opens on this day, not on the
        // date currently typed in the field.
        Calendar c = Calendar.getInstance();
        System.out.println("Current time => "+c.getTime());

        // The prefilled text pads both the day and the month, so day 5 of month index 2 shows as
        // "05-03-" plus the year. A date from the picker pads both the same way, and that text is
        // what gets submitted.
        SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy");
        String formattedDate = df.format(c.getTime());

        String formattedDate1 = df.format(c.getTime());
        depositeddate.setText(formattedDate1);

        final int year = c.get(Calendar.YEAR);
        final int month = c.get(Calendar.MONTH);
        final int day = c.get(Calendar.DATE);

        depositeddate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chosen date replaces the field text; the picker itself keeps no state
                // between openings.
                DatePickerDialog picker = new DatePickerDialog(requireActivity(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                        String tday = String.valueOf(year);
                        // DatePicker months run from 0 to 11, so one is added before formatting.
                        String tmon = String.valueOf(monthOfYear+1);
                        String tdate = String.valueOf(dayOfMonth);


                        // Single digits are padded so the text matches the prefill pattern:
                        // monthOfYear 8 and dayOfMonth 7 give "09" and "07", and the field reads
                        // "07-09-" followed by the year.
                        if (Integer.parseInt(tmon) < 10){

                            tmon ="0" +tmon;

                        }


                        if (Integer.parseInt(tdate) < 10 ){

                            tdate = "0" + tdate;

                        }

                        String date = tdate +"-" +tmon +"-" + tday;

                        depositeddate.setText(date);
                    }
                }, year, month, day);
                picker.show();
            }
        });





        // It runs last because it tints views that are found above.
        checkTheme();


        return view;
    }

    private void requestFocus(View view) {
        // Only when the view accepts focus is the soft keyboard forced visible for the window.
        if (view.requestFocus()) {
            requireActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * The checks run in this order: amount, remark, date, bank, payment mode, reference id. The
     * first failing check marks its own field and returns; checks after it do not run, so their
     * fields keep any error shown earlier.
     */
    public void getvalues(){

        if (!valuecheckamt()) {
            return;
        }

        if (!valuecheckbranch()) {
            return;
        }



        if (!valuecheckdd()) {
            return;
        }

        if (!valuecheckpayeb()){
            return;
        }

        if (!valuecheckpaymod()){
            return;
        }

        if (!valuecheckrefid()){
            return;
        }

        proceedvalues();

    }

    /**
     * toString on the spinner selections is reached only after getvalues has shown that both are
     * non-null and not the placeholder.
     */
    private void proceedvalues() {

        shamob  = PrefManager.S_USERNAME();



        remarkstng = remark.getText().toString();
        referenceidstng = referenceid.getText().toString();
        datestng = depositeddate.getText().toString();
        amountstng = amount.getText().toString();
        payeebankstng = payeebank.getSelectedItem().toString();

        paymentmodestng = paymentmode.getSelectedItem().toString();



            fundrequest(shamob,remarkstng,referenceidstng,datestng,amountstng,payeebankstng,paymentmodestng);


    }

    /**
     * The date text and any error hints are left as they are, so the next request starts with the
     * last chosen date. Resetting the spinners to 0 brings the placeholders back.
     */
    private void clearfields() {


        remark.setText("");
        referenceid.setText("");

        amount.setText("");
        payeebank.setSelection(0);
        paymentmode.setSelection(0);


    }

    private void preparePaymentMode() {


        // valuecheckpaymod compares against this exact string, so the two must change together;
        // the entries after it are sent verbatim as payment_mode.
        paymentModeLists.add("Choose Payment Mode");

        paymentModeLists.add("Cash Deposit");
           paymentModeLists.add("RTGS");
           paymentModeLists.add("NEFT");
           paymentModeLists.add("IMPS");
           paymentModeLists.add("UPI");

        setPaymentmodeSpinner();
    }

    private void prepareBankSpinner(){

         List<EBZoneDetails> allBanks =  fundBanksSQL.getAllBanks();

        // valuecheckpayeb matches this exact text. Only each row's zone name is listed and later
        // sent as our_bank; the row id is not sent.
        bankLists.add("Choose Bank");

        for (EBZoneDetails eb : allBanks){


            String bankName = eb.getZoneName();
            String bankID =  eb.getID();

            bankLists.add(bankName);

        }

        setSpinner();

    }


    private void setSpinner(){

        // The adapter shows entries in list order, so position 0 is the placeholder that
        // clearfields selects.
        ArrayAdapter dataAdapter = new ArrayAdapter(requireActivity(), android.R.layout.simple_spinner_item, bankLists);
        dataAdapter.setDropDownViewResource (android.R.layout.simple_dropdown_item_1line);
        payeebank.setAdapter(dataAdapter);

    }

    private void setPaymentmodeSpinner(){

        ArrayAdapter dataAdapter = new ArrayAdapter(requireActivity(), android.R.layout.simple_spinner_item, paymentModeLists);
        dataAdapter.setDropDownViewResource (android.R.layout.simple_dropdown_item_1line);
        paymentmode.setAdapter(dataAdapter);

    }

    /**
     * Parameters are final so the anonymous getParams can read them when Volley builds the form
     * body.
     */
    private void fundrequest(final String shaname, final String remarks, final String referenceid, final String date, final String amount, final String payebank, final String paymentmode){
        progressDialog.setMessage("Sending Fund Request...");
        showDialog();
        // Non-cancelable, so the user cannot dismiss it and submit again while the POST is
        // pending; only hideDialog in the callbacks closes it.
        progressDialog.setCancelable(false);
        StringRequest strReq = new StringRequest(Request.Method.POST,
                new URLS().fund_req, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("Comp Response", response);

                try {
                    // The reply must carry "status" and "message". A missing key or a non-JSON
                    // body throws JSONException, which closes the dialog and shows an error.
                    JSONObject jObj = new JSONObject(response);

                    String status = jObj.getString("status");

                    // Only the exact status "success" counts. Any other status shows the server
                    // message and keeps the form filled, so the user can correct it.
                    if (status.equals("success")) {

                        hideDialog();
                        // Fields are cleared only after the server confirms, so a failed request
                        // keeps the input.
                        clearfields();
                        String message = jObj.getString("message");
                        // An indefinite snackbar stays until replaced or until the user taps Okay;
                        // the empty listener is enough, because tapping a Snackbar action
                        // dismisses it.
                        Snackbar.make(coordinatorLayout, message, Snackbar.LENGTH_INDEFINITE)
                                .setAction("Okay", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                    }
                                })
                                .show();
                        // The toast repeats the same message briefly, in addition to the lasting
                        // snackbar.
                        Toast.makeText(requireActivity(),message,Toast.LENGTH_SHORT).show();

                    } else {
                        hideDialog();
                        String message = jObj.getString("message");
                        Snackbar.make(coordinatorLayout, message, Snackbar.LENGTH_INDEFINITE)
                                .setAction("Okay", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                    }
                                })
                                .show();
                    }

                } catch (JSONException e) {

                    hideDialog();
                    Snackbar.make(coordinatorLayout, "Unable to read the server reply. Please check your fund requests before retrying.", Snackbar.LENGTH_LONG).show();
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network error the dialog closes, a message is shown to the user, and the
                // error is logged.
                hideDialog();
                Snackbar.make(coordinatorLayout, "Network error. The request may not have been sent; please check your fund requests before retrying.", Snackbar.LENGTH_LONG).show();
                VolleyLog.d("Volley Error", error.getMessage());

            }
        })
        {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();


                // user_name is the S_USERNAME value read at submit; user_mob below is read from
                // S_USERNAME_NEW when Volley builds the body.
                params.put("user_name", shaname);

                params.put("our_bank", payebank);
                params.put("payment_mode", paymentmode);
                params.put("date", date);
                params.put("ref_id", referenceid);
                params.put("remarks",remarks);
                params.put("amount",amount);
                // The app token, the version code and the def_token string resource go with every
                // request beside the form values.
                params.put("token", AppController.APP_VALUE);
                params.put("version_code", Utility.getVersionCode(requireActivity()));
                params.put("app_token",getResources().getString(R.string.def_token));
                params.put("user_mob",PrefManager.S_USERNAME_NEW());




                return params;
            }

        };

        // A 20000 ms timeout with 0 retries means Volley sends the POST once; a timeout goes to
        // the error listener above, even though the server may already have received the request.
        strReq.setRetryPolicy(new DefaultRetryPolicy(20000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Adding request to request queue

        AppController.getInstance().addToRequestQueue(strReq);
    }

    /**
     * Despite its name, it validates the remark; text that is only whitespace counts as empty.
     */
    public boolean valuecheckbranch() {
        if ((remark.getText().toString().trim().isEmpty())) {
            rem.setError("Enter any comment");
            requestFocus(remark);
            return false;
        } else {
            rem.setError(null);
        }
        return true;
    }

    public boolean valuecheckdd() {
        // This fails only when the text is blank; the format is not checked, because the picker
        // and the prefill already produce dd-MM-yyyy.
        if ((depositeddate.getText().toString().trim().isEmpty())) {
            dd.setError("enter the depositeddate");
            requestFocus(depositeddate);
            return false;
        } else {
            dd.setError(null);
        }
        return true;
    }

    public boolean valuecheckamt() {
        // Only emptiness is checked, so any non-blank text is sent as amount unchanged.
        if ((amount.getText().toString().trim().isEmpty())) {
            amt.setError("enter the amount");
            requestFocus(amount);
            return false;
        } else {
            amt.setError(null);
        }
        return true;
    }

    public boolean valuecheckrefid() {
        if ((referenceid.getText().toString().trim().isEmpty())) {
            refid.setError("enter the Id");
            requestFocus(referenceid);
            return false;
        } else {
            refid.setError(null);
        }
        return true;
    }

    public boolean valuecheckpayeb() {

        // Null is tested first because a spinner with an empty adapter has no selected item.
        // Unlike the payment mode check, this path does not request focus.
        if (payeebank.getSelectedItem() == null) {

            payb.setError("Choose the bank");

            return false;


        }

        String bankname = payeebank.getSelectedItem().toString();

        if (bankname == null || "Choose Bank".equals(bankname)){
            payb.setError("Choose the bank");
            return false;
        }else {
            payb.setError(null);
        }

        return true;
    }

    public boolean valuecheckpaymod() {

        // The null case and the placeholder case show different error texts for the same field.
        if (paymentmode.getSelectedItem() == null) {

            paymod.setError("Choose the payment mode");
            return false;

        }

        String bankname = paymentmode.getSelectedItem().toString();

        if (bankname == null || "Choose Payment Mode".equals(bankname)){
            paymod.setError("Enter the Payment mode");
            requestFocus(paymentmode);
            return false;
        }else {
            paymod.setError(null);
        }

        return true;
    }

    private void showDialog() {
        if (!progressDialog.isShowing())
            progressDialog.show();
    }

    private void hideDialog() {
        if (progressDialog.isShowing())
            progressDialog.dismiss();
    }


    private void checkTheme() {

        String dg = themePref.getIsThemeChanged();
        String themeName = themePref.getThemeName();

        // Theming applies only when the stored flag is the string "true"; otherwise the layout's
        // own colours stay.
        if ("true".equals(dg)){

            TypedArray ta = null;
            int colorint;


            Resources resources = getResources();

            // Lower-casing lets any letter case match. A name outside these cases leaves ta null,
            // which skips all tinting.
            switch (themeName.toLowerCase()) {
                case "blue":
                    ta = resources.obtainTypedArray(R.array.blue);
                    break;
                case "dark":
                    ta = resources.obtainTypedArray(R.array.dark);
                    break;
                case "grey":
                    ta = resources.obtainTypedArray(R.array.grey);
                    break;
                case "light":
                    ta = resources.obtainTypedArray(R.array.light);
                    break;
                case "lime":
                    ta = resources.obtainTypedArray(R.array.lime);
                    break;
                case "orange":
                    ta = resources.obtainTypedArray(R.array.orange);
                    break;
                case "pink":
                    ta = resources.obtainTypedArray(R.array.pink);
                    break;
                case "purple":
                    ta = resources.obtainTypedArray(R.array.purple);
                    break;
                case "red":
                    ta = resources.obtainTypedArray(R.array.red);
                    break;
                case "brown":
                    ta = resources.obtainTypedArray(R.array.brown);
                    break;
                case "green":
                    ta = resources.obtainTypedArray(R.array.green);
                    break;

            }

            if (ta != null) {

                // read the colour once; the array is recycled before its last use
                String colorString = ta.getString(0);
                // Color.parseColor throws IllegalArgumentException if the first array entry is not
                // a colour string it recognises.
                colorint  = Color.parseColor(colorString);

                ColorStateList colorStateList = ColorStateList.valueOf(Color.parseColor(colorString));

                ViewCompat.setBackgroundTintList(remark, colorStateList);
                rem.setDefaultHintTextColor(colorStateList);

                ViewCompat.setBackgroundTintList(referenceid, colorStateList);
                refid.setDefaultHintTextColor(colorStateList);

                ViewCompat.setBackgroundTintList(depositeddate, colorStateList);
                dd.setDefaultHintTextColor(colorStateList);

                ViewCompat.setBackgroundTintList(amount, colorStateList);
                amt.setDefaultHintTextColor(colorStateList);

                // The spinner wrappers get only the hint colour; the spinners themselves are not
                // tinted.
                payb.setDefaultHintTextColor(colorStateList);
                paymod.setDefaultHintTextColor(colorStateList);

                submit.setBackgroundColor(colorint);

                // The array is recycled once every tint is set.
                ta.recycle();

                // These two states pair the unchecked state with grey #cccccc and the checked
                // state with the theme colour.
                int[][] states = new int[][]{new int[]{-android.R.attr.state_checked}, new int[]{android.R.attr.state_checked}};
                int[] colors = new int[]{Color.parseColor("#cccccc"), Color.parseColor(colorString),};
                ColorStateList themedColorStateList = new ColorStateList(states, colors);

            }

        }



    }

}
