/*
 * Shows a list of recharge transactions as cards in a RecyclerView and lets the user open a
 * receipt or raise a complaint for each one. onCreateViewHolder inflates a card, and each
 * MyViewHolder applies the saved theme colour once in its constructor; bind then fills the card
 * from a LatestRechargeModel on every display. Tapping the card or the raise button opens a bottom
 * sheet. From there the user can start the AccountDetails receipt screen or post a complaint
 * through Volley with doComplaint. animateTo changes the shared list in place so it matches a new
 * list, and reports each change to the RecyclerView. Every holder reaches the activity through the
 * outer Fragment, so the fragment must be attached whenever holders are created or tapped.
 */
package com.b2b.impm.Adapters;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.b2b.impm.Activities.AccountDetails;
import com.b2b.impm.AppController;
import com.b2b.impm.Constants.URLS;
import com.b2b.impm.Model.LatestRechargeModel;
import com.b2b.impm.PrefManager;
import com.b2b.impm.R;
import com.b2b.impm.Utility.Utility;
import com.b2b.impm.prefs.ThemePref;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.snackbar.Snackbar;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Binds LatestRechargeModel rows to card_transaction cards; the model list and the Fragment are
 * shared by every holder through the outer instance.
 */
public class TransactionStatusAdapter extends RecyclerView.Adapter<TransactionStatusAdapter.MyViewHolder> {

    /**
     * Held by reference, not copied, so removeItem, addItem and moveItem also change the list that
     * the caller passed to the constructor.
     */
    private List<LatestRechargeModel> latestRechargeModelList;
    /**
     * Only the three-argument constructor sets this; the two-argument one leaves it null.
     */
    String btnStatus;
    /**
     * Supplies the activity, resources, layout inflater and startActivity for every holder;
     * requireActivity throws IllegalStateException if the fragment is detached.
     */
    private Fragment mContext;



    /**
     * Each holder owns its own ThemePref, PrefManager and ProgressDialog, so a complaint's
     * progress dialog belongs to the card that started it.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView idText, rDateText, serviceProviderText, amountText, mobileText, resultText, authText, typeText, rt_name,rt_mobile,rt_afamount;
        double value;
        String text,tic;
        FrameLayout frameLayout,moneyfram;
        Button raise;

        private ThemePref themePref;
        PrefManager prefManager;
        ProgressDialog progressDialog;

        RelativeLayout cardRelative;
        /**
         * Saved once per holder, before bind ever recolours resultText, so the layout's original
         * status background can be rebuilt later.
         */
        Drawable.ConstantState resultBgState;


        public MyViewHolder(View view) {
            super(view);
            // Built in the constructor because checkTheme runs once per holder, not once per bind.
            themePref = new ThemePref(mContext.requireActivity());

            idText = (TextView) view.findViewById(R.id.id);
            rDateText = (TextView) view.findViewById(R.id.rDate);
            serviceProviderText = (TextView) view.findViewById(R.id.bank);
            amountText = (TextView) view.findViewById(R.id.dep_bank);
            mobileText = (TextView) view.findViewById(R.id.paymentmode);
            resultText = (TextView) view.findViewById(R.id.dep_branch);
            // The background is read here, before any bind call replaces it with a flat colour;
            // reading it later would capture the previous row's colour instead.
            Drawable resultBg = resultText.getBackground();
            // A null background leads bind to clear the background instead of restoring one.
            resultBgState = resultBg != null ? resultBg.getConstantState() : null;
            authText = (TextView) view.findViewById(R.id.amount);
            typeText = (TextView) view.findViewById(R.id.ref_id);
            rt_name = (TextView) view.findViewById(R.id.ret_username);
            rt_mobile = (TextView) view.findViewById(R.id.ret_mobileNumber);
            rt_afamount = (TextView) view.findViewById(R.id.ret_bfBalance);

            moneyfram = (FrameLayout) view.findViewById(R.id.moneyframe);
            frameLayout = (FrameLayout) view.findViewById(R.id.frameLayout);
            raise = (Button) view.findViewById(R.id.raise);
            progressDialog = new ProgressDialog(mContext.requireActivity());
            prefManager = new PrefManager(mContext.requireActivity());
            cardRelative = (RelativeLayout) view.findViewById(R.id.trans_card);
            // Theme colours go on frameLayout and moneyfram only, and bind never changes their
            // colours, so applying them once per holder is enough.
            checkTheme();

        }

        /**
         * Does nothing unless the stored flag is exactly the string "true". An unknown theme name
         * leaves colorArray null, so the layout's default colours stay.
         */
        private void checkTheme() {
            String checkTheme = themePref.getIsThemeChanged();
            String thName = themePref.getThemeName();
            if ("true".equals(checkTheme)) {
                Resources resources = mContext.getResources();

                TypedArray colorArray = null;

                // Matching is case-insensitive, so "Blue" and "BLUE" both select R.array.blue.
                switch (thName.toLowerCase()) {
                    case "blue":
                        colorArray = resources.obtainTypedArray(R.array.blue);
                        break;
                    case "brown":
                        colorArray = resources.obtainTypedArray(R.array.brown);
                        break;
                    case "green":
                        colorArray = resources.obtainTypedArray(R.array.green);
                        break;
                    case "grey":
                        colorArray = resources.obtainTypedArray(R.array.grey);
                        break;
                    case "lime":
                        colorArray = resources.obtainTypedArray(R.array.lime);
                        break;
                    case "orange":
                        colorArray = resources.obtainTypedArray(R.array.orange);
                        break;
                    case "pink":
                        colorArray = resources.obtainTypedArray(R.array.pink);
                        break;
                    case "purple":
                        colorArray = resources.obtainTypedArray(R.array.purple);
                        break;
                    case "red":
                        colorArray = resources.obtainTypedArray(R.array.red);
                        break;
                    case "dark":
                        colorArray = resources.obtainTypedArray(R.array.dark);
                        break;
                    case "light":
                        colorArray = resources.obtainTypedArray(R.array.light);
                        break;

                }

                if (colorArray != null) {
                    // The first entry of the chosen array must be a string that Color.parseColor
                    // accepts, such as "#3F51B5"; otherwise parseColor throws
                    // IllegalArgumentException and the holder fails to construct.
                    String colorValue1 = colorArray.getString(0);
                    String colorValue2 = colorArray.getString(0);

                    int primaryColor = Color.parseColor(colorValue1);
                    ColorStateList color = ColorStateList.valueOf(Color.parseColor(colorValue2));

                    // The same primary colour fills both frames.
                    frameLayout.setBackgroundColor(primaryColor);
                    moneyfram.setBackgroundColor(primaryColor);
                    // Don't forget to recycle the TypedArray to prevent resource leaks
                    colorArray.recycle();

                    ColorStateList colorStateList = new ColorStateList(
                            new int[][]{
                                    new int[]{-android.R.attr.state_checked}, // unchecked
                                    new int[]{android.R.attr.state_checked}  // checked
                            },
                            new int[]{
                                    Color.parseColor("#cccccc"), // unchecked color
                                    Color.parseColor(colorValue1)   // checked color
                            }
                    );

                }
            }
        }

        /**
         * Holders are recycled, so bind runs once per shown row and must set every view whose
         * state varies by row. A result other than the four listed restores the layout's status
         * background.
         */
        public void bind(LatestRechargeModel latestRechargeModel) {
            // Matching below is case-insensitive, so "SUCCESS", "Success" and "success" all give
            // the green background.
            String result = latestRechargeModel.getResult();
            idText.setText(latestRechargeModel.getID());
            rDateText.setText(latestRechargeModel.getRDate());
            serviceProviderText.setText(latestRechargeModel.getServiceProvider());

// Set the transaction amount
            amountText.setText(latestRechargeModel.getAmount());

// Set the user's mobile number
            mobileText.setText(latestRechargeModel.getMobile());

// Set the transaction result
            resultText.setText(latestRechargeModel.getResult());

            // Retailer name, mobile and current balance go into the ret_ views.
            rt_name.setText(latestRechargeModel.getretUsername());

            rt_mobile.setText(latestRechargeModel.getUserMobile());

            // The balance string gets a rupee sign in front, so "250.00" shows as "₹250.00".
            rt_afamount.setText("₹" + latestRechargeModel.getcurBal());

            // The ticket value is kept on the holder and decides below whether the raise button
            // shows.
            tic = latestRechargeModel.getticket();

// Set the visibility of the moneyframe layout
            moneyfram.setVisibility(View.GONE);

// Set background color based on transaction result
            if(result.equalsIgnoreCase("success")){
                // Each listed result sets a flat colour on resultText, replacing whatever
                // background the previous row left there.
                resultText.setBackgroundColor(Color.parseColor("#66CD00") );
            } else if (result.equalsIgnoreCase("failed")) {
                resultText.setBackgroundColor(Color.parseColor("#FF3232") );
            } else if (result.equalsIgnoreCase("pending")) {
                resultText.setBackgroundColor(Color.parseColor("#8A96FF") );
            } else if (result.equalsIgnoreCase("processing")) {
                resultText.setBackgroundColor(Color.parseColor("#C09626") );
            } else {
                // newDrawable gives this row a fresh drawable instead of sharing one instance
                // across holders.
                resultText.setBackground(resultBgState != null ? resultBgState.newDrawable() : null);
            }

            typeText.setText(latestRechargeModel.getType());

            authText.setText(latestRechargeModel.getAuth());
            // The auth text colour is set to black on every bind.
            authText.setTextColor(Color.parseColor("#000000"));

            // Only a ticket of exactly "0" shows the button; a null ticket, or values such as "1"
            // or "", hide it. INVISIBLE keeps the button's space, so the card layout does not
            // shift between rows.
            if ("0".equals(tic)) {
                raise.setVisibility(View.VISIBLE);
            }else{
                raise.setVisibility(View.INVISIBLE);
            }

            // Listeners are set again on every bind so the closures capture this row's model;
            // otherwise a recycled holder would act on the transaction it showed before.
            raise.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // A new sheet view and dialog are made on each tap; the null parent means no
                    // layout parameters come from a container.
                    View vs = mContext.getLayoutInflater().inflate(R.layout.trans_bottomsheet, null);

                    final BottomSheetDialog dialog = new BottomSheetDialog(mContext.requireActivity());



                    LinearLayout receiptLayout = (LinearLayout) vs.findViewById(R.id.receipt);
                    LinearLayout ragine = (LinearLayout) vs.findViewById(R.id.raise_complaint);

                    TextView textView = (TextView) vs.findViewById(R.id.infoText);
                    TextView textView1 = (TextView) vs.findViewById(R.id.extraInfoText);


                    String str1 = "For Transaction ID " + latestRechargeModel.getID();
                    // For example, amount "100", number "9876543210" and result "Failed" read
                    // "Recharge 100 for 9876543210 is Failed".
                    String str_ad = "Recharge " +latestRechargeModel.getAmount() +  " for " +   latestRechargeModel.getRecharge_number() + " is " + latestRechargeModel.getResult();

                    textView1.setText(str_ad);


                    textView.setText(str1);

// Get the result of the recharge
                    String addText1 = latestRechargeModel.getResult().toLowerCase();

// Check if the result is not "success"
                    if(!"success".equals(addText1)) {
                        receiptLayout.setVisibility(View.GONE);
                    }

// Set the text for the information view
                    textView.setText(str1);

// Set click listener for the "Receipt" button
                    receiptLayout.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            // The sheet closes before AccountDetails starts, so it is gone when
                            // the user comes back.
                            dialog.dismiss();
                            // Create an intent to open the AccountDetails activity

                            Intent i = new Intent(mContext.requireActivity(), AccountDetails.class);

                            // Define the request type (receipt)
                            i.putExtra("request_type", "receipt");

                            // If the transaction type is "eb" (Electricity Bill)
                            if ("eb".equals(latestRechargeModel.getType().toLowerCase())) {
                                // Add specific receipt info to the intent
                                i.putExtra("r_type", "EB");  // Recharge type is Electricity Bill
                                // These two extras are added only on the "eb" path; the recharge
                                // path never sends them.
                                i.putExtra("eb_name", latestRechargeModel.get_tneb_name());  // Electricity board name
                                i.putExtra("eb_zone", latestRechargeModel.get_tneb_zone());  // Electricity board zone
                            } else {
                                // Default to "recharge" if the type is not "eb"
                                i.putExtra("r_type", "recharge");
                            }

// Add additional receipt information common to all types
                            i.putExtra("date", latestRechargeModel.getRDate());  // Transaction date
                            i.putExtra("status", latestRechargeModel.getResult());  // Transaction status
                            i.putExtra("amount", latestRechargeModel.getAmount());  // Transaction amount
                            i.putExtra("number", latestRechargeModel.getRecharge_number());  // Recharge number
                            i.putExtra("id", latestRechargeModel.getID());  // Transaction ID
                            i.putExtra("success_code", latestRechargeModel.getAuth());  // Success code
                            i.putExtra("service", latestRechargeModel.getServiceProvider());  // Service provider
                            i.putExtra("rtype", latestRechargeModel.getType());  // Recharge type
                            i.putExtra("title", "Receipt");  // Title for the next screen

// Start the AccountDetails activity
                            mContext.startActivity(i);


                        }
                    });


                    // Complaint flow: the sheet closes, then an AlertDialog asks for a free-text
                    // description for this transaction ID.
                    ragine.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            dialog.dismiss();
                            AlertDialog.Builder alert = new AlertDialog.Builder(mContext.requireActivity());

                            String addText = latestRechargeModel.getID();

                            // This View is made only to get a Context; context1 is the activity
                            // passed to its constructor.
                            View v1 = new View(mContext.requireActivity());
                            Context context1 = v1.getContext();

                            LinearLayout linearLayout = new LinearLayout(context1);
                            linearLayout.setOrientation(LinearLayout.VERTICAL);
                            // Both minimum heights are in pixels, so the real size depends on
                            // screen density.
                            linearLayout.setMinimumHeight(300);

                            // Create the description field
                            EditText mobile = new EditText(mContext.requireActivity());
                            mobile.setMinHeight(200);
                            mobile.setHint("Description");

                            linearLayout.addView(mobile);

                            alert.setTitle("Raise Complaint for " + addText);
                            alert.setView(linearLayout);
                            alert.setPositiveButton("Raise", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {

                                    // The text is read when Raise is pressed; an empty description
                                    // is still sent, since nothing checks it.
                                    String str_mob = mobile.getText().toString();

                                    // Sends the stored username, this transaction's ID and the
                                    // description.
                                    doComplaint(prefManager.S_USERNAME(), addText, str_mob);
                                    // The button hides at once, before the server replies. The
                                    // next bind of this holder sets the button again from the
                                    // model's ticket value.
                                    raise.setVisibility(View.INVISIBLE);
                                }
                            });

                            // Cancel has no action of its own; AlertDialog buttons dismiss the
                            // dialog by default.
                            alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                }
                            });
                            alert.show();
                        }
                    });
                    // Listeners are wired before the content is set and the sheet shown, so every
                    // option works from the first frame.
                    dialog.setContentView(vs);

                    dialog.show();

                }
            });

            // Tapping anywhere on the card opens the same bottom sheet as the raise button, with
            // the same receipt and complaint options. This works even when the raise button is
            // hidden.
            cardRelative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Same sheet construction as the raise button's handler; changes to one
                    // probably need to be made in the other too.
                    View vs = mContext.getLayoutInflater().inflate(R.layout.trans_bottomsheet, null);

                    final BottomSheetDialog dialog = new BottomSheetDialog(mContext.requireActivity());



                    LinearLayout receiptLayout = (LinearLayout) vs.findViewById(R.id.receipt);
                    LinearLayout ragine = (LinearLayout) vs.findViewById(R.id.raise_complaint);

                    TextView textView = (TextView) vs.findViewById(R.id.infoText);
                    TextView textView1 = (TextView) vs.findViewById(R.id.extraInfoText);


                    String str1 = "For Transaction ID " + latestRechargeModel.getID();
                    String str_ad = "Recharge " +latestRechargeModel.getAmount() +  " for " +   latestRechargeModel.getRecharge_number() + " is " + latestRechargeModel.getResult();
                    textView1.setText(str_ad);


                    textView.setText(str1);

// Get the result of the recharge
                    String addText1 = latestRechargeModel.getResult().toLowerCase();

// Check if the result is not "success"
                    if(!"success".equals(addText1)) {
                        // As above, the receipt option stays only when the lower-cased result
                        // equals "success".
                        receiptLayout.setVisibility(View.GONE);
                    }

// Set the text for the information view
                    textView.setText(str1);

// Set click listener for the "Receipt" button
                    receiptLayout.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            dialog.dismiss();
                            // Create an intent to open the AccountDetails activity

                            Intent i = new Intent(mContext.requireActivity(), AccountDetails.class);

                            // Define the request type (receipt)
                            i.putExtra("request_type", "receipt");

                            // If the transaction type is "eb" (Electricity Bill)
                            if ("eb".equals(latestRechargeModel.getType().toLowerCase())) {
                                // Add specific receipt info to the intent
                                i.putExtra("r_type", "EB");  // Recharge type is Electricity Bill
                                // EB-only extras; non-EB receipts carry r_type "recharge" and no
                                // board details.
                                i.putExtra("eb_name", latestRechargeModel.get_tneb_name());  // Electricity board name
                                i.putExtra("eb_zone", latestRechargeModel.get_tneb_zone());  // Electricity board zone
                            } else {
                                // Default to "recharge" if the type is not "eb"
                                i.putExtra("r_type", "recharge");
                            }

// Add additional receipt information common to all types
                            i.putExtra("date", latestRechargeModel.getRDate());  // Transaction date
                            i.putExtra("status", latestRechargeModel.getResult());  // Transaction status
                            i.putExtra("amount", latestRechargeModel.getAmount());  // Transaction amount
                            i.putExtra("number", latestRechargeModel.getRecharge_number());  // Recharge number
                            i.putExtra("id", latestRechargeModel.getID());  // Transaction ID
                            i.putExtra("success_code", latestRechargeModel.getAuth());  // Success code
                            i.putExtra("service", latestRechargeModel.getServiceProvider());  // Service provider
                            i.putExtra("rtype", latestRechargeModel.getType());  // Recharge type
                            i.putExtra("title", "Receipt");  // Title for the next screen

// Start the AccountDetails activity
                            mContext.startActivity(i);


                        }
                    });


                    ragine.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // Identical complaint dialog to the raise button's path.
                            dialog.dismiss();
                            AlertDialog.Builder alert = new AlertDialog.Builder(mContext.requireActivity());

                            String addText = latestRechargeModel.getID();

                            View v1 = new View(mContext.requireActivity());
                            Context context1 = v1.getContext();

                            LinearLayout linearLayout = new LinearLayout(context1);
                            linearLayout.setOrientation(LinearLayout.VERTICAL);
                            linearLayout.setMinimumHeight(300);

                            // Create the description field
                            EditText mobile = new EditText(mContext.requireActivity());
                            mobile.setMinHeight(200);
                            mobile.setHint("Description");

                            linearLayout.addView(mobile);

                            alert.setTitle("Raise Complaint for " + addText);
                            alert.setView(linearLayout);
                            alert.setPositiveButton("Raise", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {

                                    String str_mob = mobile.getText().toString();

                                    // On success or failure the reply shows in this card's
                                    // Snackbar, because doComplaint runs on this holder.
                                    doComplaint(prefManager.S_USERNAME(), addText, str_mob);
                                    // Hides the raise button of this holder even though the tap
                                    // came from the card.
                                    raise.setVisibility(View.INVISIBLE);
                                }
                            });

                            alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                }
                            });
                            alert.show();
                        }
                    });
                    dialog.setContentView(vs);

                    dialog.show();

                }
            });


        }

        /**
         * Shows the holder's progress dialog, then queues a form POST; the call returns at once
         * and the reply arrives later on the main thread through Volley's listeners.
         */
        private void doComplaint(String user_name, String addText, String str_mob) {

            progressDialog.setMessage("Registering your Complaint...");
            showDialog();

            // The URL comes from a new URLS instance's complainappRegister field.
            StringRequest req = new StringRequest(Request.Method.POST, new URLS().complainappRegister, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {

                    // The raw server reply is logged before parsing.
                    Log.d("Comp Response", response);

                    try {
                        JSONObject jsonObject = new JSONObject(response);

                        // The status match is case-sensitive. A missing "status" or "message" key
                        // throws JSONException, which hides the dialog and shows a generic message.
                        if (jsonObject.getString("status").equals("success")) {
                            hideDialog();
                            String msg = jsonObject.getString("message");


                            // The message stays on screen until the user taps Okay; the empty
                            // listener exists only to show the action button.
                            Snackbar.make(rDateText, msg, Snackbar.LENGTH_INDEFINITE).setAction("Okay", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                }
                            }).show();


                        } else {
                            hideDialog();
                            String msg = jsonObject.getString("message");


                            // A non-"success" status shows the server's own message in the same
                            // indefinite Snackbar.
                            Snackbar.make(rDateText, msg, Snackbar.LENGTH_INDEFINITE).setAction("Okay", v -> {
                            }).show();

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        hideDialog();
                        // A reply that is not JSON, or lacks a key, ends here with a fixed
                        // message.
                        Snackbar.make(rDateText, "Unable to register complaint", Snackbar.LENGTH_INDEFINITE).setAction("Okay", v -> {
                        }).show();
                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // On a network or HTTP error the dialog closes and the error goes only to
                    // Volley's debug log; the user sees no message.
                    hideDialog();
                    VolleyLog.d("Volley Error", error.getMessage());
                }
            }) {
                // Volley calls this when it builds the request body, so the values are read when
                // the request is sent, not when doComplaint starts.
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> param = new HashMap<>();
                    param.put("user_name", user_name);
                    param.put("rch_id", addText);
                    param.put("comments", str_mob);
                    param.put("token", AppController.APP_VALUE);
                    // The app's version code is read from the activity, so the fragment must still
                    // be attached when the body is built.
                    param.put("version_code", Utility.getVersionCode(mContext.requireActivity()));

                    // The token comes from a string resource, and the mobile from PrefManager.
                    param.put("app_token",mContext.getResources().getString(R.string.def_token));
                    param.put("user_mob",prefManager.S_USERNAME_NEW());

                    return param;
                }
            };


            // Adds the request to the app-wide Volley queue; nothing here cancels it if the card
            // scrolls away.
            AppController.getInstance().addToRequestQueue(req);

        }

        /**
         * The isShowing check makes extra calls harmless when the dialog is already closed.
         */
        private void hideDialog() {
            if (progressDialog.isShowing())
                progressDialog.dismiss();
        }

        /**
         * Guards against showing the same dialog twice if a second complaint starts while one is
         * in progress.
         */
        private void showDialog() {
            if (!progressDialog.isShowing())
                progressDialog.show();
        }
    }


    /**
     * The list passed in becomes the adapter's working list, and animateTo later edits it in
     * place.
     */
    public TransactionStatusAdapter(Fragment mContext, List<LatestRechargeModel> latestRechargeModelList) {
        this.mContext = mContext;
        this.latestRechargeModelList = latestRechargeModelList;
    }

    /**
     * Same as the two-argument constructor, but it also stores btnStatus.
     */
    public TransactionStatusAdapter(Fragment mContext, List<LatestRechargeModel> latestRechargeModelList, String stbtn) {
        this.mContext = mContext;
        this.latestRechargeModelList = latestRechargeModelList;
        this.btnStatus = stbtn;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the item view itself; the parent
        // only supplies layout parameters.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.card_transaction, parent, false);

        // Each new holder reads the theme and builds its own dialog and preference helpers here,
        // not per bind.
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // The model at this index is handed to bind, which resets every row-dependent view and
        // listener.
        LatestRechargeModel model = latestRechargeModelList.get(position);
        holder.bind(model);
    }


    @Override
    public int getItemCount() {
        return latestRechargeModelList.size();
    }

    /**
     * The order matters. Removals come first so the later index-based inserts and moves work on a
     * list holding only surviving items. Example: current [A,B,C], new [C,A,D]. Removals drop B to
     * give [A,C]. Additions insert D at index 2 to give [A,C,D]. Moves then shift A from 0 to 1,
     * giving [C,A,D].
     */
    public void animateTo(List<LatestRechargeModel> models) {
        applyAndAnimateRemovals(models);
        applyAndAnimateAdditions(models);
        applyAndAnimateMovedItems(models);
    }

    private void applyAndAnimateRemovals(List<LatestRechargeModel> newModels) {
        // Walking backwards means that removing index i does not shift the indices still to be
        // visited.
        for (int i = latestRechargeModelList.size() - 1; i >= 0; i--) {
            final LatestRechargeModel model = latestRechargeModelList.get(i);
            // contains and indexOf here use LatestRechargeModel's equals to decide whether two
            // rows are the same transaction.
            if (!newModels.contains(model)) {
                removeItem(i);
            }
        }
    }

    private void applyAndAnimateAdditions(List<LatestRechargeModel> newModels) {
        // Each missing model is inserted at its index in the new list, so earlier positions are
        // already settled when later ones are added.
        for (int i = 0, count = newModels.size(); i < count; i++) {
            final LatestRechargeModel model = newModels.get(i);
            if (!latestRechargeModelList.contains(model)) {
                addItem(i, model);
            }
        }
    }

    private void applyAndAnimateMovedItems(List<LatestRechargeModel> newModels) {
        // Walking target positions from the end places items at the back first; each move then
        // removes and reinserts, so indexOf is looked up again on every step.
        for (int toPosition = newModels.size() - 1; toPosition >= 0; toPosition--) {
            final LatestRechargeModel model = newModels.get(toPosition);
            final int fromPosition = latestRechargeModelList.indexOf(model);
            if (fromPosition >= 0 && fromPosition != toPosition) {
                moveItem(fromPosition, toPosition);
            }
        }
    }

    /**
     * Changes the list and then notifies the RecyclerView with the same position, keeping the list
     * and the view in step.
     */
    public LatestRechargeModel removeItem(int position) {
        final LatestRechargeModel model = latestRechargeModelList.remove(position);
        notifyItemRemoved(position);
        return model;
    }

    public void addItem(int position, LatestRechargeModel model) {
        // add throws IndexOutOfBoundsException if position is greater than the current size.
        latestRechargeModelList.add(position, model);
        notifyItemInserted(position);
    }

    public void moveItem(int fromPosition, int toPosition) {
        // Remove-then-add gives the same result as the RecyclerView's move; for example, moving
        // from 0 to 2 in [A,B,C] gives [B,C,A].
        final LatestRechargeModel model = latestRechargeModelList.remove(fromPosition);
        latestRechargeModelList.add(toPosition, model);
        notifyItemMoved(fromPosition, toPosition);
    }

}
