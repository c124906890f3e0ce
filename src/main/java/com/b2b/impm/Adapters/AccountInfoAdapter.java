/*
 * Lists account ledger entries as cards and lets the user post a received amount for one entry.
 * Each row holder fills its views from the model in bind, recolours its card once from the saved
 * theme, and wires an Update button. That button checks the typed amount, works out the new due
 * and received totals, and sends the amount to the server through the shared Volley queue. The new
 * totals wait in the holder's pendingDue and pendingReceived and reach the card only when the
 * server's status is success. bind clears them, so a reused holder starts with nothing pending.
 */
package com.b2b.impm.Adapters;

import android.app.ProgressDialog;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.b2b.impm.AppController;
import com.b2b.impm.Constants.URLS;
import com.b2b.impm.Model.AccountInfoModel;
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
 * Adapter over a list supplied by the caller; it never changes that list, so the caller must call
 * a notify method after changing it.
 */
public class AccountInfoAdapter extends RecyclerView.Adapter<AccountInfoAdapter.MyViewHolder> {


    /**
     * The hosting fragment; holders use it for the activity (dialogs, preferences, toasts) and for
     * resources, so it must be attached whenever holders are created or clicked.
     */
    private Fragment mContext;
    /**
     * Stored as given, not copied, so edits the caller makes show up on the next bind.
     */
    private List<AccountInfoModel> accountListModelInfo;






    /**
     * One card; besides its views it keeps the totals that wait for a server reply for the row it
     * is bound to.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView name;
        TextView agencyname;
        TextView mobile;
        TextView ledger_id;
        TextView date;
        TextView txn_amt;
        TextView recevd_amt;
        EditText recev_amt;
        TextView total_due;
        Button update;
        ProgressDialog progressDialog;
        PrefManager prefManager;
        ConstraintLayout constraintLayout;
        ImageButton tick;
        /**
         * New due text computed on Update; null means no update is pending for the current
         * binding.
         */
        String pendingDue;
        /**
         * New received text, set together with pendingDue and applied only when pendingDue is
         * non-null.
         */
        String pendingReceived;
        /**
         * Initialised before the constructor body runs and reads the outer adapter's fragment, so
         * requireActivity throws IllegalStateException if a holder is created while the fragment
         * is detached.
         */
        private ThemePref themePref = new ThemePref(mContext.requireActivity());

        public MyViewHolder(View view) {
            super(view);
            name = (TextView) view.findViewById(R.id.name);
            agencyname = (TextView) view.findViewById(R.id.agency_name);
            mobile = (TextView) view.findViewById(R.id.mobilenumber);
            ledger_id =  (TextView) view.findViewById(R.id.ledger_id);
            date =  (TextView) view.findViewById(R.id.ledgerDate);
            txn_amt =  (TextView) view.findViewById(R.id.Trns_amt);
            recevd_amt =  (TextView) view.findViewById(R.id.recvd_amt);
            recev_amt =  (EditText) view.findViewById(R.id.recv_amt);
            total_due =  (TextView) view.findViewById(R.id.total_due);
            update = (Button) view.findViewById(R.id.update_acc);
            progressDialog = new ProgressDialog(mContext.requireActivity());
            prefManager = new PrefManager(mContext.requireActivity());
            constraintLayout =  (ConstraintLayout) view.findViewById(R.id.acc_cons);
            tick = (ImageButton) view.findViewById(R.id.tick);

            progressDialog = new ProgressDialog(mContext.requireActivity());

            // Themed once, when the holder is created, not on every bind, so a theme change only
            // reaches holders created afterwards.
            checkTheme();


            //when received amount is equal Total due amount press this button
            tick.setOnClickListener(v -> {

                // Copies the due text verbatim, so the update sends exactly the figure the card
                // shows as due.
                recev_amt.setText(total_due.getText().toString());


            });



        }
        /**
         * Recolours the card only when the saved flag is the string "true". The theme name is
         * matched case-insensitively against twelve colour arrays, and an unknown name leaves
         * themeColors null and the card unchanged. It expects a non-null theme name whenever the
         * flag is on.
         */
        private void checkTheme() {
            String enabledTheme = themePref.getIsThemeChanged();
            String selectedTheme = themePref.getThemeName();
            if ("true".equals(enabledTheme)) {
                Resources resources = mContext.getResources();
                TypedArray themeColors = null;
                switch (selectedTheme.toLowerCase()) {
                    case "red":
                        themeColors = resources.obtainTypedArray(R.array.red);
                        break;
                    case "pink":
                        themeColors = resources.obtainTypedArray(R.array.pink);
                        break;
                    case "purple":
                        themeColors = resources.obtainTypedArray(R.array.purple);
                        break;
                    case "blue":
                        themeColors = resources.obtainTypedArray(R.array.blue);
                        break;
                    case "skyblue":
                        themeColors = resources.obtainTypedArray(R.array.skyblue);
                        break;
                    case "green":
                        themeColors = resources.obtainTypedArray(R.array.green);
                        break;
                    case "lime":
                        themeColors = resources.obtainTypedArray(R.array.lime);
                        break;
                    case "orange":
                        themeColors = resources.obtainTypedArray(R.array.orange);
                        break;
                    case "brown":
                        themeColors = resources.obtainTypedArray(R.array.brown);
                        break;
                    case "grey":
                        themeColors = resources.obtainTypedArray(R.array.grey);
                        break;
                    case "dark":
                        themeColors = resources.obtainTypedArray(R.array.dark);
                        break;
                    case "light":
                        themeColors = resources.obtainTypedArray(R.array.light);
                        break;
                }
                if (themeColors != null) {
                    // Only the first entry of the chosen array is used; Color.parseColor throws
                    // IllegalArgumentException if it is not a colour string such as #RRGGBB.
                    String colorCode = themeColors.getString(0);
                    int intValue = Color.parseColor(colorCode);
                    ColorStateList color = ColorStateList.valueOf(Color.parseColor(colorCode));

                    constraintLayout.setBackgroundColor(intValue);

                    // A TypedArray from obtainTypedArray must be recycled once read; colorCode is
                    // a plain String, so it stays usable afterwards.
                    themeColors.recycle();


                    int[][] colorStates = new int[][]{
                            new int[]{-android.R.attr.state_checked}, // Unchecked state
                            new int[]{android.R.attr.state_checked}  // Checked state
                    };

                    // Define colors for the checkbox states
                    int[] colors = new int[]{
                            Color.parseColor("#cccccc"),    // Unchecked color
                            Color.parseColor(colorCode)      // Checked color
                    };

                    ColorStateList colorStateList = new ColorStateList(colorStates, colors);
                }

            }
        }
        /**
         * The guard keeps a second call from showing the dialog again while it is already up.
         */
        private void showDialog() {
            if (!progressDialog.isShowing())
                progressDialog.show();
        }

        /**
         * The guard skips dismissing when nothing is showing.
         */
        private void hideDialog() {
            if (progressDialog.isShowing())
                progressDialog.dismiss();
        }


        /**
         * Fills the card from one model and resets per-row state, which matters because
         * RecyclerView reuses holders: the typed amount and any pending totals from the previous
         * row are cleared. The Update listener is replaced on each bind so that it captures this
         * row's model.
         */
        public void bind(AccountInfoModel accountListModelInfo){

            name.setText(accountListModelInfo.get_name());
            agencyname.setText(accountListModelInfo.get_agency_name());
            mobile.setText(accountListModelInfo.get_mobile_no());
            ledger_id.setText(accountListModelInfo.getLedgerID());
            date.setText(accountListModelInfo.getdate());
            txn_amt.setText(accountListModelInfo.get_transferred_amount());
            recevd_amt.setText(accountListModelInfo.get_received_amount());
            total_due.setText(accountListModelInfo.get_total_due());
            recev_amt.setText("");
            // With these null, a success reply to a request sent under an earlier binding leaves
            // this row's totals as they are.
            pendingDue = null;
            pendingReceived = null;


            update.setOnClickListener(v -> {
                String accid = accountListModelInfo.get_acc_ID();
                String ledgerid =accountListModelInfo.getLedgerID();
                String s = recev_amt.getText().toString();
                 // Empty input stops here with a prompt, and nothing is sent.
                 if(TextUtils.isEmpty(s))
                 {
                     Toast.makeText(mContext.requireActivity(), "Enter Received Amount Value To Update", Toast.LENGTH_SHORT).show();
                 }
                 else
                 {
                     int r_int;
                     try {
                         // Only whole numbers are accepted. Input such as "12.5", or a value
                         // outside int range, lands in the catch, shows the prompt and returns
                         // before any request is made.
                         r_int = Integer.parseInt(s);
                     } catch (NumberFormatException e) {
                         Toast.makeText(mContext.requireActivity(), "Enter Received Amount Value To Update", Toast.LENGTH_SHORT).show();
                         return;
                     }
                     // Zero is rejected with the same prompt as empty input.
                     if(r_int != 0)
                     {
                         // values parsed before a failure are kept, the rest stay 0
                         int t_due = 0;
                         int r_cur = 0;
                         int r_amt = 0;

                         try {
                             // The current figures are read back from the card's text, so they
                             // must be plain integers. Because r_cur is parsed first, a received
                             // text of "100.5" fails at once and all three figures stay 0.
                             r_cur =Integer.parseInt(recevd_amt.getText().toString());
                             t_due =  Integer.parseInt(total_due.getText().toString());
                             r_amt = Integer.parseInt(recev_amt.getText().toString());

                         }catch (NumberFormatException e){
                             System.out.println("Could not parse " + e);
                         }
                          // Example: due 500, received 100, entered 200 gives a shown due of 300
                          // and a shown received of 300. These totals are shown only after the
                          // server reports success.
                          int d = t_due - r_amt;
                         Log.d(VolleyLog.TAG, "bind: "+d);
                          // An entry larger than the due gives a negative due: for example, due
                          // 100 and entered 150 gives -50.
                          String due = String.valueOf(d);
                          pendingDue = due;
                          int i = r_cur+r_amt;
                          String amount = String.valueOf(i);
                          pendingReceived = amount;
                          // Echoes the entered text to the user before the request is sent.
                          Toast.makeText(mContext.requireActivity(), s, Toast.LENGTH_SHORT).show();
                         // Sends the raw text s, not the parsed number, so input such as "0050"
                         // reaches the server unchanged.
                         getLedger(
                                 prefManager.S_USERNAME(),
                                 ledgerid,
                                 accid,s);




                    }
                     else{
                        Toast.makeText(mContext.requireActivity(), "Enter Received Amount Value To Update", Toast.LENGTH_SHORT).show();
                    }
                 }

            });







        }

        /**
         * Posts one ledger entry and reports the outcome. The dialog cannot be cancelled and is
         * shown before the request is queued; both the response path and the error path hide it.
         * The reply must be JSON with status and message strings, and status is compared
         * case-insensitively. Only "success" clears the input and applies the pending totals,
         * while every status shows the server's message in a snackbar.
         */
        private void getLedger(String username, String ledger_id, String acc_id,String amount) {
            progressDialog.setMessage("Updating");
            progressDialog.setCancelable(false);
            showDialog();
            Log.d("Ledger","Report");
            StringRequest request = new StringRequest(Request.Method.POST, new URLS().accountInfo, response -> {
                Log.d("LedgerFragment", "getLedger: " + response);
                try {
                    // Hidden before parsing, so a malformed reply still closes the dialog.
                    hideDialog();
                    JSONObject jsonObject = new JSONObject(response);
                    // getString throws JSONException when status or message is missing; that case
                    // only prints a stack trace, and the user sees no message.
                    String status = jsonObject.getString("status").toLowerCase();
                    String message = jsonObject.getString("message");
                    if (status.equals("success")) {
                        recev_amt.setText("");
                        // Guarded because bind may have reset the pending totals since the request
                        // was sent.
                        if (pendingDue != null) {
                            total_due.setText(pendingDue);
                            recevd_amt.setText(pendingReceived);
                        }


                        // The mobile view serves only as the anchor from which the snackbar finds
                        // its parent; the Okay action does nothing beyond dismissing it.
                        Snackbar.make(mobile, message, Snackbar.LENGTH_SHORT)
                                .setAction("Okay", view -> {
                                })
                                .show();

                    } else if (status.equals("failed")) {
                        Snackbar.make(mobile, message, Snackbar.LENGTH_SHORT)
                                .setAction("Okay", view -> {
                                })
                                .show();

                    } else {
                        Snackbar.make(mobile, message, Snackbar.LENGTH_SHORT)
                                .setAction("Okay", view -> {
                                })
                                .show();

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }, error -> {
                // On a network error the dialog is closed, the error is logged and the user
                // is shown a short notice.
                hideDialog();
                VolleyLog.d("volleyErr", String.valueOf(error));
                Snackbar.make(mobile, "Could not update, please try again", Snackbar.LENGTH_SHORT).show();
            }) {
                // Volley calls this when it builds the POST body, so the preference, version and
                // resource values are read at that point.
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();

                    params.put("user_name", username);
                    params.put("process_type", "add_entry");
                    params.put("amount", amount);
                    params.put("ledger_id", ledger_id);
                    params.put("acc_id", acc_id);
                    params.put("token", AppController.APP_VALUE);
                    params.put("version_code", Utility.getVersionCode(mContext.requireActivity()));
                    params.put("app_token", mContext.getResources().getString(R.string.def_token));
                    params.put("user_mob",prefManager.S_USERNAME_NEW());


                    return params;
                }

            };
            // Queued on the shared queue under the tag "req_ledger". The call returns at once, and
            // the result arrives later through the callbacks above.
            AppController.getInstance().addToRequestQueue(request, "req_ledger");
        }
    }



    /**
     * Needs the hosting fragment rather than a plain context, because holders call requireActivity
     * and read its resources.
     */
    public AccountInfoAdapter(Fragment mContext, List<AccountInfoModel> accountListModelInfo) {
        this.mContext = mContext;
        this.accountListModelInfo = accountListModelInfo;
    }

    @Override
    public AccountInfoAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is still
        // passed so the card root's layout params apply.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.card_accounts_info, parent, false);

        return new AccountInfoAdapter.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(AccountInfoAdapter.MyViewHolder holder, int position) {
        // Each bind resets the holder's typed amount and pending totals, so a row never shows
        // another row's edits.
        AccountInfoModel aeps = accountListModelInfo.get(position);
        holder.bind(aeps);
    }

    @Override
    public int getItemCount() {
        return accountListModelInfo.size();
    }

}
