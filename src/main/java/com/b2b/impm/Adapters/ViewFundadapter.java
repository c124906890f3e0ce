/*
 * Shows fund requests as cards in a RecyclerView, one ViewFundModel per card, and lets the user
 * accept or reject a pending request from its card. Each MyViewHolder colors its card from the
 * saved theme when it is created and fills its text views in bind. When the adapter was built with
 * val "show" and a request's status is "0", a button opens a dialog for amount and remarks. Accept
 * posts to one of two endpoints, chosen by request type "1" or "2"; Reject posts through
 * doFundTransfer, and the card's status label changes only after a "success" reply. animateTo
 * brings the backing list in line with a new list through remove, add and move steps, each of
 * which notifies the adapter.
 */
package com.b2b.impm.Adapters;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.b2b.impm.AppController;
import com.b2b.impm.Constants.URLS;
import com.b2b.impm.Model.ViewFundModel;
import com.b2b.impm.PrefManager;
import com.b2b.impm.R;
import com.b2b.impm.Utility.Utility;
import com.b2b.impm.prefs.ThemePref;
import com.google.android.material.snackbar.Snackbar;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The list given to a constructor is stored by reference, not copied, so removeItem, addItem,
 * moveItem and animateTo change the caller's list as well.
 */
public class ViewFundadapter extends RecyclerView.Adapter<ViewFundadapter.MyViewHolder> {
    private List<ViewFundModel> ViewFundModelLists;
    /**
     * bind acts only on "show" and "hide"; with the two-argument constructor this stays null, and
     * bind then leaves the button's visibility as it already is.
     */
    String val;
    /**
     * requireActivity is called on this fragment for dialogs, preferences, theme lookup and
     * request parameters, so each of those calls throws if the fragment is not attached at that
     * moment.
     */
    private Fragment mContext;


    public ViewFundadapter(Fragment context, List<ViewFundModel> ViewFundModelList) {
        this.mContext = context;
        this.ViewFundModelLists = ViewFundModelList;
    }

    public ViewFundadapter(Fragment context, List<ViewFundModel> ViewFundModelList, String val) {
        this.mContext = context;
        this.ViewFundModelLists = ViewFundModelList;
        this.val = val;

    }

    /**
     * Inner, not static, so the holder can read mContext and val from its adapter.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView id, reqtype;
        TextView bank, branch, refid, paymentmode, d_date, amt, remark, trns_amt, fund_req_status;
        TextView agencyname, fund_by_name, our_bank, create_type, before_bal, after_bal, mobilenumber;
        Button clickview;
        ProgressDialog progressDialog;
        PrefManager prefManager;

        FrameLayout frameLayout1, frameLayout2;
        ThemePref themePref;

        /**
         * Every view lookup is done once here, not in bind; the ProgressDialog built here belongs
         * to this holder and is reused by both transfer methods.
         */
        public MyViewHolder(View view, Fragment context) {
            super(view);
            id = (TextView) view.findViewById(R.id.id);
            reqtype = (TextView) view.findViewById(R.id.req_type);
            clickview = (Button) view.findViewById(R.id.button3);
            bank = (TextView) view.findViewById(R.id.dep_bank);
            branch = (TextView) view.findViewById(R.id.dep_branch);
            refid = (TextView) view.findViewById(R.id.ref_id);
            paymentmode = (TextView) view.findViewById(R.id.paymentmode);
            d_date = (TextView) view.findViewById(R.id.rDate);
            amt = (TextView) view.findViewById(R.id.amount);
            remark = (TextView) view.findViewById(R.id.api_remark);
            trns_amt = (TextView) view.findViewById(R.id.trns_amt);
            fund_req_status = (TextView) view.findViewById(R.id.status);
            agencyname = (TextView) view.findViewById(R.id.ret_username);
            fund_by_name = (TextView) view.findViewById(R.id.trans_name);
            our_bank = (TextView) view.findViewById(R.id.bank);
            create_type = (TextView) view.findViewById(R.id.usrtype);
            before_bal = (TextView) view.findViewById(R.id.ret_bfBalance);
            after_bal = (TextView) view.findViewById(R.id.ret_afterbalance);
            mobilenumber = (TextView) view.findViewById(R.id.ret_mobileNumber);
            progressDialog = new ProgressDialog(context.requireActivity());
            prefManager = new PrefManager(context.requireActivity());
            this.themePref = new ThemePref(mContext.requireActivity());
            frameLayout1 = (FrameLayout) view.findViewById(R.id.frameLayout);
            frameLayout2 = (FrameLayout) view.findViewById(R.id.fundframe);
            // checkTheme is called only from this constructor, so a theme saved later colors only
            // holders created after that.
            checkTheme();

        }

        /**
         * Colors run only when the saved flag is exactly "true"; lowercasing the name makes "Pink"
         * and "pink" both pick R.array.pink, and a name with no case leaves typedArray null so the
         * layout's own colors stay.
         */
        private void checkTheme() {
            String isTheme = themePref.getIsThemeChanged();
            String themename = themePref.getThemeName();
            if ("true".equals(isTheme)) {
                TypedArray typedArray = null;
                Resources resources = mContext.getResources();
                switch (themename.toLowerCase()) {
                    case "pink":
                        typedArray = resources.obtainTypedArray(R.array.pink);
                        break;
                    case "lime":
                        typedArray = resources.obtainTypedArray(R.array.lime);
                        break;
                    case "orange":
                        typedArray = resources.obtainTypedArray(R.array.orange);
                        break;
                    case "green":
                        typedArray = resources.obtainTypedArray(R.array.green);
                        break;
                    case "dark":
                        typedArray = resources.obtainTypedArray(R.array.dark);
                        break;
                    case "red":
                        typedArray = resources.obtainTypedArray(R.array.red);
                        break;
                    case "brown":
                        typedArray = resources.obtainTypedArray(R.array.brown);
                        break;
                    case "purple":
                        typedArray = resources.obtainTypedArray(R.array.purple);
                        break;
                    case "grey":
                        typedArray = resources.obtainTypedArray(R.array.grey);
                        break;
                    case "light":
                        typedArray = resources.obtainTypedArray(R.array.light);
                        break;
                    case "blue":
                        typedArray = resources.obtainTypedArray(R.array.blue);
                        break;
                }
                if (typedArray != null) {
                    // Entry 0 goes to frameLayout1 and entry 1 to frameLayout2; both must be
                    // strings Color.parseColor accepts, such as "#RRGGBB" or "#AARRGGBB", or it
                    // throws.
                    String primaryColorHex = typedArray.getString(0);
                    String secondaryColorHex = typedArray.getString(1);
                    int primaryColor = Color.parseColor(primaryColorHex);
                    int sColor = Color.parseColor(secondaryColorHex);
                    this.frameLayout1.setBackgroundColor(primaryColor);
                    this.frameLayout2.setBackgroundColor(sColor);
                    ColorStateList primaryColors = ColorStateList.valueOf(Color.parseColor(primaryColorHex));
                    // Recycling hands the array back to Resources; it must not be read after this
                    // call.
                    typedArray.recycle();
                }
            }
        }

        /**
         * Holders are reused for other rows, so every field is overwritten here; a type or status
         * outside the listed codes sets no label, and reqtype or fund_req_status keeps whatever
         * the reused view last showed.
         */
        public void bind(ViewFundModel viewfundModal) {
            id.setText(viewfundModal.getuid());
            String rtype = viewfundModal.getreqtype();
            bank.setText(viewfundModal.getbank());
            branch.setText(viewfundModal.getbranch());
            refid.setText(viewfundModal.getrefid());
            paymentmode.setText(viewfundModal.getpaymentmode());
            d_date.setText(viewfundModal.getdate());
            amt.setText(viewfundModal.getamt());
            remark.setText(viewfundModal.getremark());
            trns_amt.setText(viewfundModal.gettrnsamt());
            final String status = viewfundModal.getstatus();
            agencyname.setText(viewfundModal.getagency());
            fund_by_name.setText(viewfundModal.getbyname());
            String byname = viewfundModal.getbyname();
            our_bank.setText(viewfundModal.getourbank());
            create_type.setText(viewfundModal.getcreatetype());
            before_bal.setText(viewfundModal.getbefbal());
            after_bal.setText(viewfundModal.getaftbal());
            String afterbal = viewfundModal.getaftbal();
            mobilenumber.setText(viewfundModal.getmob());
            // Type "1" is labelled RECHARGE and "2" DMR; the same codes later decide which
            // endpoint the Accept button posts to.
            if (rtype.equals("1")) {
                reqtype.setText("RECHARGE");
                reqtype.setBackgroundColor(Color.parseColor("#FFF27A18"));
            } else if (rtype.equals("2")) {
                reqtype.setText("DMR");
                reqtype.setBackgroundColor(Color.parseColor("#66CD00"));
            }

            // Codes "1" and "2" match the numeric status later posted to the server: 1 for Accept
            // and 2 for Reject.
            if (status.equals("0")) {
                fund_req_status.setText("Pending");
                fund_req_status.setBackgroundColor(Color.parseColor("#FFF27A18"));
            } else if (status.equals("1")) {
                fund_req_status.setText("Accepted");
                fund_req_status.setBackgroundColor(Color.parseColor("#66CD00"));
            } else if (status.equals("2")) {
                fund_req_status.setText("Rejected");
                fund_req_status.setBackgroundColor(Color.parseColor("#FF3232"));
            }
            // These checks compare against the four-letter text "null" as sent in the data, not a
            // Java null, and blank that text out.
            if (byname.equals("null")) {
                fund_by_name.setText("");
            }
            if (afterbal.equals("null")) {
                after_bal.setText("");
            }
            // Under "show", only pending rows get a visible button; INVISIBLE, unlike GONE, keeps
            // the button's space in the layout, so cards keep the same height.
            if ("show".equals(val)) {
                if (status.equals("0")) {
                    clickview.setVisibility(View.VISIBLE);

                } else if (status.equals("1") || status.equals("2")) {
                    clickview.setVisibility(View.INVISIBLE);
                }

            } else if ("hide".equals(val)) {
                clickview.setVisibility(View.INVISIBLE);
            }



            // A new listener replaces the one set for the row this holder showed before, so the
            // dialog acts on the model passed to this bind call.
            clickview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(mContext.requireActivity());
                    // autoid is later sent as payment_id, childid as child_id, and the stored user
                    // name as user_name.
                    final int autoid = viewfundModal.getautoid();
                    final String username = prefManager.S_USERNAME();
                    final String childid = viewfundModal.getchildid();
                    Context context1 = new View(mContext.requireActivity()).getContext();
                    LinearLayout l1 = new LinearLayout(context1);
                    l1.setOrientation(LinearLayout.VERTICAL);
                    final String paymtidx = viewfundModal.getuid();
                    final String amtx = viewfundModal.getamt();
                    final EditText amount = new EditText(mContext.requireActivity());
                    final EditText remark = new EditText(mContext.requireActivity());
                    amount.setHint("Amount");
                    remark.setHint("Remarks");
                    // The amount box starts with the requested amount, so accepting without
                    // editing sends that figure; whatever text is in the box is sent as is, with
                    // no numeric check here.
                    amount.setText(amtx);
                    l1.addView(amount);
                    l1.addView(remark);
                    dialog.setTitle("Payment Request");
                    dialog.setMessage("Enter Amount");
                    dialog.setView(l1);
                    // The row is marked Accepted or Rejected and the button is hidden only once the
                    // server reports success. The outcome is reported by a Snackbar or a Toast.
                    dialog.setPositiveButton("Accept", new DialogInterface.OnClickListener() {
                        // Accept sends type 1 and status 1; a type "1" row goes to doFundTransfer,
                        // a type "2" row to dodmrFundTransfer, and any other type code sends
                        // nothing.
                        public void onClick(DialogInterface dialog, int which) {
                            Utility.hideKeyboard(mContext.requireActivity());

                            // Both boxes are read when the button is pressed, so edits made in the
                            // dialog are what gets sent.
                            final String amount1 = amount.getText().toString();
                            final String remarks = remark.getText().toString();


                            if (rtype.equals("1")) {
                                doFundTransfer(username, 1, amount1, childid, autoid, 1, remarks);
                            } else if (rtype.equals("2")) {
                                dodmrFundTransfer(username, 1, amount1, childid, autoid, 1, remarks);
                            }


                        }
                    });
                    dialog.setNegativeButton("Reject", new DialogInterface.OnClickListener() {
                        // Reject posts through doFundTransfer with type 1 and status 2, along with
                        // the amount and remarks in the boxes.
                        public void onClick(DialogInterface dialog, int which) {
                            Utility.hideKeyboard(mContext.requireActivity());

                            final String amount1 = amount.getText().toString();
                            final String remarks = remark.getText().toString();


                            doFundTransfer(username, 1, amount1, childid, autoid, 2, remarks);


                        }
                    });

                    dialog.show();
                }
            });
        }

        /**
         * Posts form fields to fundTransferLink with Volley and updates this card from the JSON
         * reply. type only picks the progress text, where 22 gives "Fund Reversing...", and is
         * sent as the "type" field. status is sent as is and, on success, decides whether the card
         * reads Accepted or Rejected.
         */
        private void doFundTransfer(final String userName, final int type, final String amt, final String childid, final int payment_id, final int status, final String remarks) {
            Utility.hideKeyboard(mContext.requireActivity());
            Log.d("Fund", "Transfer");
            if (type == 22) {
                progressDialog.setMessage("Fund Reversing...");
                progressDialog.setCancelable(false);
                // The progress dialog cannot be cancelled, so it stays up until a response path
                // calls hideDialog; showDialog skips show() if it is already visible.
                showDialog();
            } else {
                progressDialog.setMessage("Fund Transferring...");
                progressDialog.setCancelable(false);
                showDialog();
            }
            // Only spaces in the URL are encoded, as %20; every other character is left as it is.
            StringRequest strReq = new StringRequest(Request.Method.POST, new URLS().fundTransferLink.replaceAll(" ", "%20"), new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Log.d("Fund", "Response");

                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // The reply must be JSON with string keys "status" and "message"; a
                        // missing key throws JSONException, caught below. Any status other than
                        // "success" leaves the card unchanged and only shows the message.
                        if (jsonObject.getString("status").equals("success")) {
                            hideDialog();
                            // status 1 gives Accepted; any other value, in practice 2 from Reject,
                            // gives Rejected. Either way the button is hidden so the same request
                            // cannot be sent again from this card.
                            if (status == 1) {
                                clickview.setVisibility(View.INVISIBLE);
                                fund_req_status.setText("Accepted");
                                fund_req_status.setBackgroundColor(Color.parseColor("#66CD00"));
                            } else {
                                clickview.setVisibility(View.INVISIBLE);
                                fund_req_status.setText("Rejected");
                                fund_req_status.setBackgroundColor(Color.parseColor("#FF3232"));
                            }
                            // Html.fromHtml turns markup and entities in the message into plain
                            // text before it goes into the Snackbar.
                            String msg = (Html.fromHtml(jsonObject.getString("message")).toString());
                            // The Snackbar hangs off agencyname to find its parent, and
                            // LENGTH_INDEFINITE keeps it up until "Okay" is tapped; the empty
                            // action still dismisses it.
                            Snackbar.make(agencyname, msg, Snackbar.LENGTH_INDEFINITE).setAction("Okay", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {


                                }
                            }).show();
                        } else {
                            hideDialog();
                            String msg = (Html.fromHtml(jsonObject.getString("message")).toString());
                            Snackbar.make(agencyname, msg, Snackbar.LENGTH_INDEFINITE).setAction("Okay", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                }
                            }).show();
                        }
                    } catch (JSONException e) {
                        // A reply that is not valid JSON only closes the progress dialog and
                        // prints the stack trace; the user sees no message.
                        hideDialog();
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    hideDialog();
                    // Network and HTTP errors close the progress dialog and show Volley's error
                    // message as a long Toast; the card is left unchanged.
                    Toast.makeText(agencyname.getContext(), error.getMessage(), Toast.LENGTH_LONG).show();
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("user_name", userName);
                    params.put("type", String.valueOf(type));
                    params.put("amount", amt);
                    params.put("child_id", childid);
                    params.put("remarks", remarks);
                    params.put("payment_id", String.valueOf(payment_id));
                    params.put("status", String.valueOf(status));
                    params.put("token", AppController.APP_VALUE);
                    params.put("version_code", Utility.getVersionCode(mContext.requireActivity()));
                    params.put("app_token", mContext.getResources().getString(R.string.def_token));
                    params.put("user_mob", prefManager.S_USERNAME_NEW());

                    return params;
                }
            };
            // 20-second timeout and zero retries, so each POST is sent at most once; with no
            // retries the backoff multiplier has no effect.
            strReq.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0f));
            AppController.getInstance().addToRequestQueue(strReq, "req_fund");
        }


        /**
         * Same flow as doFundTransfer, but it posts to MT_Fundtransfer. On success only status 1
         * updates the card to Accepted and hides the button; any other status leaves the label and
         * button as they were, and only the message is shown.
         */
        private void dodmrFundTransfer(final String userName, final int type, final String amt, final String childid, final int payment_id, final int status, final String remarke) {
            Utility.hideKeyboard(mContext.requireActivity());
            Log.d("Fund", "Transfer");
            if (type == 22) {
                progressDialog.setMessage("Fund Reversing...");
                progressDialog.setCancelable(false);
                showDialog();
            } else {
                progressDialog.setMessage("Fund Transferring...");
                progressDialog.setCancelable(false);
                showDialog();
            }
            StringRequest strReq = new StringRequest(Request.Method.POST, new URLS().MT_Fundtransfer.replaceAll(" ", "%20"), new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Log.d("Fund", "Response");

                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // The same "status" and "message" keys are required here; a missing one
                        // ends in the JSONException catch.
                        if (jsonObject.getString("status").equals("success")) {
                            hideDialog();
                            if (status == 1) {
                                clickview.setVisibility(View.INVISIBLE);
                                fund_req_status.setText("Accepted");
                                fund_req_status.setBackgroundColor(Color.parseColor("#66CD00"));
                            }
                            String msg = (Html.fromHtml(jsonObject.getString("message")).toString());
                            Snackbar.make(agencyname, msg, Snackbar.LENGTH_INDEFINITE).setAction("Okay", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {


                                }
                            }).show();
                        } else {
                            hideDialog();
                            String msg = (Html.fromHtml(jsonObject.getString("message")).toString());
                            Snackbar.make(agencyname, msg, Snackbar.LENGTH_INDEFINITE).setAction("Okay", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                }
                            }).show();
                        }
                    } catch (JSONException e) {
                        hideDialog();
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    hideDialog();
                    Toast.makeText(agencyname.getContext(), error.getMessage(), Toast.LENGTH_LONG).show();
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("user_name", userName);
                    params.put("type", String.valueOf(type));
                    params.put("amount", amt);
                    params.put("child_id", childid);
                    params.put("remarks", remarke);
                    params.put("payment_id", String.valueOf(payment_id));
                    params.put("status", String.valueOf(status));
                    params.put("token", AppController.APP_VALUE);
                    params.put("version_code", Utility.getVersionCode(mContext.requireActivity()));
                    params.put("app_token", mContext.getResources().getString(R.string.def_token));
                    params.put("user_mob", prefManager.S_USERNAME_NEW());

                    return params;
                }
            };
            // Same single-attempt, 20-second policy as doFundTransfer.
            strReq.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0f));
            AppController.getInstance().addToRequestQueue(strReq, "req_fund");
        }

        /**
         * The isShowing check stops a second show() call while a request is already in flight.
         */
        private void showDialog() {
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
        }

        /**
         * Every outcome of both transfer methods (success, failure reply, bad JSON, network error)
         * ends here, so the non-cancellable dialog is closed on each path.
         */
        private void hideDialog() {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }


    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with the parent but attachToRoot false gives the card the parent's layout
        // params and leaves attaching to RecyclerView.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_fund_req, parent, false);
        // The fragment goes to the holder so it can build dialogs and read preferences from the
        // activity.
        return new MyViewHolder(itemView, mContext);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        // position indexes the backing list directly, so any change to that list must go through
        // the notify calls below to keep the indexes in line.
        final ViewFundModel allcommModels = ViewFundModelLists.get(position);
        holder.bind(allcommModels);

    }

    @Override
    public int getItemCount() {
        return ViewFundModelLists.size();
    }

    /**
     * The order matters: removals leave only items also in the new list, additions insert the
     * missing ones at their target index, and moves then fix the order. With [A,B,C] to [C,A,D]: B
     * is removed giving [A,C], D is added at 2 giving [A,C,D], then A moves from 0 to 1 giving
     * [C,A,D]. Matching uses ViewFundModel.equals.
     */
    public void animateTo(List<ViewFundModel> models) {
        applyAndAnimateRemovals(models);
        applyAndAnimateAdditions(models);
        applyAndAnimateMovedItems(models);
    }

    private void applyAndAnimateRemovals(List<ViewFundModel> newModels) {
        // Walking backwards means removing index i shifts only items already checked.
        for (int i = ViewFundModelLists.size() - 1; i >= 0; i--) {
            final ViewFundModel model = ViewFundModelLists.get(i);
            if (!newModels.contains(model)) {
                removeItem(i);
            }
        }
    }

    private void applyAndAnimateAdditions(List<ViewFundModel> newModels) {
        for (int i = 0, count = newModels.size(); i < count; i++) {
            final ViewFundModel model = newModels.get(i);
            // Inserting at i, the model's index in the new list, places each new item where the
            // final order wants it; later additions see the list as already grown.
            if (!ViewFundModelLists.contains(model)) {
                addItem(i, model);
            }
        }
    }

    private void applyAndAnimateMovedItems(List<ViewFundModel> newModels) {
        // Each model is looked up by indexOf in the list as it now is and moved to its index in
        // newModels when the two differ.
        for (int toPosition = newModels.size() - 1; toPosition >= 0; toPosition--) {
            final ViewFundModel model = newModels.get(toPosition);
            final int fromPosition = ViewFundModelLists.indexOf(model);
            if (fromPosition >= 0 && fromPosition != toPosition) {
                moveItem(fromPosition, toPosition);
            }
        }
    }


    /**
     * Each of these three edits the list first and then sends the matching notify call with the
     * same indexes, so RecyclerView animates one step it can match to the data.
     */
    public ViewFundModel removeItem(int position) {
        final ViewFundModel model = ViewFundModelLists.remove(position);
        notifyItemRemoved(position);
        return model;
    }

    public void addItem(int position, ViewFundModel model) {
        ViewFundModelLists.add(position, model);
        notifyItemInserted(position);
    }

    /**
     * Remove then add at toPosition matches what notifyItemMoved expects, e.g. moving 0 to 2 in
     * [A,B,C] gives [B,C,A].
     */
    public void moveItem(int fromPosition, int toPosition) {
        final ViewFundModel model = ViewFundModelLists.remove(fromPosition);
        ViewFundModelLists.add(toPosition, model);
        notifyItemMoved(fromPosition, toPosition);
    }

}
