/*
 * Lets the user enter an amount and a sender mobile, checks them locally, then posts them to the
 * DMR_INIT endpoint. On a success reply it swaps in a follow-on transfer screen, chosen by the
 * reply's message together with the open_type extra from the hosting activity. onCreateView wires
 * the views, the click handler and the extras. A click runs validate_input, then either showAlert,
 * which calls Check_DMR on confirm, or Check_DMR directly for dmr3. The progress dialog, the
 * fragment transaction and open_type are fields shared between these steps.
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
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.b2b.impm.Activities.AccountDetails;
import com.b2b.impm.AppController;
import com.b2b.impm.Constants.URLS;
import com.b2b.impm.PrefManager;
import com.b2b.impm.R;
import com.b2b.impm.Utility.Utility;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentMoneyTrans extends Fragment {

    EditText remitter_mobile, trans_amount;
    Button proceed;
    ProgressDialog progressDialog;
    FragmentManager fragmentManager;
    /**
     * Begun once in onCreateView and committed by whichever routing branch in Check_DMR runs; a
     * FragmentTransaction accepts a single commit.
     */
    FragmentTransaction fragmentTransaction;
    ConstraintLayout dmr_init_layout;

    PrefManager prefManager;

    /**
     * Starts empty so the string comparisons never see null before the extras are read; it is then
     * overwritten by the activity's open_type extra, which gives null when that key is absent.
     */
    String open_type = "";
    TextView moneyTextTitle,moneytextsubtitle;
    Bundle bundle;
    /**
     * Passed on to some of the next screens as their money_title argument.
     */
    String money_title="";
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_money_trans, container, false);

        remitter_mobile = view.findViewById(R.id.remitter_mob);
        trans_amount = view.findViewById(R.id.dmt_amount);
        proceed = view.findViewById(R.id.proceed);
        dmr_init_layout = view.findViewById(R.id.dmr_layout);
        progressDialog = new ProgressDialog(requireActivity());


        prefManager = new PrefManager(requireActivity());

        fragmentManager = requireActivity().getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();

        // The handler reads open_type at click time, not when the listener is set, so it sees the
        // value assigned further down in this method.
        proceed.setOnClickListener(view1 -> {

            if(validate_input()) {
                String remitter_mobile_txt = remitter_mobile.getText().toString();
                String amount_txt = trans_amount.getText().toString();
                String msg = "Are You Sure want to Transfer ₹" + amount_txt + " on " + remitter_mobile_txt + " as Sender Mobile?";
                // dmr3 skips the confirmation dialog, and the message text built above then goes
                // unused.
                if ("dmr3".equals(open_type)) {
                    Check_DMR(amount_txt, remitter_mobile_txt);
                } else {
                    showAlert(msg);
                }
            }
        });


        // Extras come from the hosting activity's intent, not from this fragment's own arguments.
        bundle = requireActivity().getIntent().getExtras();
        moneyTextTitle = view.findViewById(R.id.money_text);
        if(bundle != null) {
            open_type = bundle.getString("open_type");
            // In dmr3 mode the inputs are hidden but pre-filled so validate_input still passes:
            // amount 100 is non-empty, and the stored mobile passes only if it has exactly 10
            // characters.
            if("dmr3".equals(open_type)) {
                trans_amount.setText("100");
                remitter_mobile.setText(prefManager.getMobile());
                trans_amount.setVisibility(View.GONE);
                remitter_mobile.setVisibility(View.GONE);
                proceed.setText("Validate AEPS Balance");
            }
            money_title = bundle.getString("money_title");
          moneyTextTitle.setText(money_title);
        }
        return view;
    }


    /**
     * Checks the amount before the mobile and clears the other field's error, so at most one field
     * shows an error at a time. The amount is only tested for emptiness, so 0 or non-digit text
     * passes. The mobile test counts characters, so 98765 (5 characters) fails while any
     * 10-character text passes. Example: an empty amount with a bad mobile reports only the
     * amount.
     */
    private boolean validate_input() {
        String remitter_mobile_txt = remitter_mobile.getText().toString();
        String amount_txt = trans_amount.getText().toString();
        if (amount_txt.equals("")) {
            trans_amount.setError("Enter Valid Amount..");
            requestFocus(trans_amount);
            remitter_mobile.setError(null);
            return false;
        } else if (remitter_mobile_txt.length() != 10) {
            trans_amount.setError(null);
            remitter_mobile.setError("Enter Valid Mobile No..");
            requestFocus(remitter_mobile);
            return false;
        } else {
            return true;
        }
    }

    /**
     * Posts the amount and sender mobile as an amount_check request and, when the reply's status
     * is success, routes to the next screen. The progress dialog is not cancellable, so it blocks
     * the screen until the reply or a network error hides it.
     */
    private void Check_DMR(String amount, final String mobile_no) {
        progressDialog.setMessage("Validating Remitter Mobile");
        progressDialog.setCancelable(false);
        showDialog();

        StringRequest strRequest = new StringRequest(Request.Method.POST,new URLS().DMR_INIT, response -> {

            Log.d(AppController.TAG, "dmr_ini " + response);
            try {

                // Hidden before parsing, so a malformed reply, which only reaches the catch below,
                // does not leave the dialog up.
                hideDialog();

                JSONObject jsonObject = new JSONObject(response);
                // Both fields are lowercased, so routing matches eko, EKO or Eko alike. A missing
                // field throws JSONException, and then nothing is shown to the user.
                String status = jsonObject.getString("status").toLowerCase();
                String m1 = jsonObject.getString("message").toLowerCase();

                switch (status) {

                    case "success":
                        // The entry form is hidden before the next screen is placed into
                        // dmr_containerView.
                        dmr_init_layout.setVisibility(View.GONE);

                        // Routing depends on the pair of reply message and open_type. Example:
                        // message InstantPay with open_type dmr2 lowercases to instantpay and
                        // opens FragmentMoneyTransferPayout, while the same message with dmr1
                        // opens FragmentMoneyTransferIPay. commitAllowingStateLoss lets the swap
                        // run even if the reply arrives after the activity saved its state.
                        if(m1.equals("eko") && "dmr1".equals(open_type)) {
                            Fragment fragment = new FragmentMoneyTransferEko();
                            Bundle args = new Bundle();
                            args.putString("amount", amount);
                            args.putString("rem_mob", mobile_no);
                            args.putString("open_type", open_type);
                            fragment.setArguments(args);
                            fragmentTransaction.replace(R.id.dmr_containerView, fragment).commitAllowingStateLoss();
                        }else if(m1.equals("instantpay") && "dmr1".equals(open_type)) {
                            Fragment fragment = new FragmentMoneyTransferIPay();
                            Bundle args = new Bundle();
                            args.putString("amount", amount);
                            args.putString("rem_mob", mobile_no);
                            args.putString("open_type", open_type);
                            args.putString("money_title", money_title);
                            fragment.setArguments(args);
                            fragmentTransaction.replace(R.id.dmr_containerView, fragment).commitAllowingStateLoss();
                        }else if(m1.equals("instantpay") && "dmr2".equals(open_type)) {
                            Fragment fragment = new FragmentMoneyTransferPayout();
                            Bundle args = new Bundle();
                            args.putString("amount", amount);
                            args.putString("rem_mob", mobile_no);
                            args.putString("open_type", open_type);
                            args.putString("money_title", money_title);
                            fragment.setArguments(args);
                            fragmentTransaction.replace(R.id.dmr_containerView, fragment).commitAllowingStateLoss();

                        }else if(m1.equals("yapay") && "dmr2".equals(open_type)) {
                            Fragment fragment = new FragmentMoneyTransfer();
                            Bundle args = new Bundle();
                            args.putString("amount", amount);
                            args.putString("rem_mob", mobile_no);
                            args.putString("open_type", open_type);
                            fragment.setArguments(args);
                            fragmentTransaction.replace(R.id.dmr_containerView, fragment).commitAllowingStateLoss();
                        }else if(m1.equals("cyrusdmt") && "dmr1".equals(open_type)) {
                            Fragment fragment = new FragmentMoneyTransferCyrusdmt();
                            Bundle args = new Bundle();
                            args.putString("amount", amount);
                            args.putString("rem_mob", mobile_no);
                            args.putString("open_type", open_type);
                            fragment.setArguments(args);
                            fragmentTransaction.replace(R.id.dmr_containerView, fragment).commitAllowingStateLoss();
                        }else if(m1.equals("eko_aeps") && "dmr3".equals(open_type)) {
                            Fragment fragment = new AepsTabFragmentNew();
                            Bundle args = new Bundle();
                            args.putString("amount", amount);
                            args.putString("rem_mob", mobile_no);
                            args.putString("open_type", open_type);
                            args.putString("money_title", money_title);
                            args.putString("request_type", "eko_aeps");
                            fragment.setArguments(args);
                            fragmentTransaction.replace(R.id.dmr_containerView, fragment).commitAllowingStateLoss();
                        } else if(m1.equals("cyrus_aeps") && "dmr3".equals(open_type)) {
                            // cyrus_aeps with dmr3 leaves this screen entirely: AccountDetails is
                            // started with the cyruspayout request type and the current activity
                            // is finished.
                            Intent intent = new Intent(requireActivity(), AccountDetails.class);
                            intent.putExtra("request_type", "cyruspayout");
                            intent.putExtra("title", "AEPS Payout");
                            startActivity(intent);
                            requireActivity().finish();
                        }
                        else if(m1.equals("instantpay") && "dmr3".equals(open_type)) {
                            Fragment fragment = new FragmentMoneyTransferPayout();
                            Bundle args = new Bundle();
                            args.putString("amount", amount);
                            args.putString("rem_mob", mobile_no);
                            args.putString("open_type", open_type);
                            args.putString("money_title", money_title);
                            args.putString("request_type", "cyruspayout");
                            fragment.setArguments(args);
                            fragmentTransaction.replace(R.id.dmr_containerView, fragment).commitAllowingStateLoss();
                        }else {
                            Fragment fragment = new FragmentMoneyTransfer();
                            Bundle args = new Bundle();
                            args.putString("amount", amount);
                            args.putString("rem_mob", mobile_no);
                            fragment.setArguments(args);
                            fragmentTransaction.replace(R.id.dmr_containerView, fragment).commitAllowingStateLoss();
                        }

                        break;
                    case "failed":
                        // The toast shows the server's message in the lowercase form produced
                        // above.
                        Toast.makeText(requireActivity(), m1, Toast.LENGTH_LONG).show();
                        break;
                    default:
                        Toast.makeText(requireActivity(), "No response", Toast.LENGTH_LONG).show();
                        break;
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }, error -> hideDialog()) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("amount", amount);
                params.put("remitter_mob", mobile_no);
                params.put("request_type", "amount_check");
                params.put("token", AppController.APP_VALUE);
                params.put("version_code", Utility.getVersionCode(requireActivity()));
                params.put("app_token",getResources().getString(R.string.def_token));
                params.put("user_mob", prefManager.S_USERNAME_NEW());
                params.put("dmr_type", open_type);
                Log.d("datas : ", "getParams: amount=" + amount + ", dmr_type=" + open_type);
                return params;
            }

        };
        // A 60-second timeout with zero retries, so a slow transfer check is never posted a second
        // time by Volley.
        strRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 1.0f));
        AppController.getInstance().addToRequestQueue(strRequest, "DMR ini ");
    }


    /**
     * The values passed on confirm are read when the dialog is built, so they match the text in
     * msg. Cancel only closes the dialog.
     */
    private void showAlert(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
        builder.setTitle("Verify Details");
        builder.setMessage(msg);

        String sender_msg = remitter_mobile.getText().toString();
        String amt_to_transfer = trans_amount.getText().toString();
        builder.setPositiveButton("Proceed", (dialog, which) -> Check_DMR(amt_to_transfer, sender_msg));
        builder.setNegativeButton("Cancel", (dialog, which) -> {
        });
        builder.show();
    }


    /**
     * The isShowing checks let showDialog and hideDialog be called repeatedly without showing or
     * dismissing twice.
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
     * The soft keyboard is forced visible only when the field actually took focus.
     */
    private void requestFocus(View view) {
        if (view.requestFocus()) {
            requireActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }
}
