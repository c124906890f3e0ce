/*
 * Shows money-transfer records in card_transaction cards, each with transfer details, retailer
 * details, balances before and after, and a status cell coloured by its value. Each holder applies
 * the saved theme once, when it is created, by reading two colours from a theme array for its two
 * frames; bind then fills it for a given record. The card of a successful record opens the
 * AccountDetails screen as a receipt, with the record's fields passed as intent extras. The list
 * is kept by reference, and animateTo reconciles it with a new list through removals, additions
 * and moves, each followed by the matching RecyclerView notification.
 */
package com.b2b.impm.Adapters;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.b2b.impm.Activities.AccountDetails;
import com.b2b.impm.Model.LatestRechargeModel;
import com.b2b.impm.R;
import com.b2b.impm.prefs.ThemePref;

import java.util.List;

public class MoneyTransactionStatusAdapter extends RecyclerView.Adapter<MoneyTransactionStatusAdapter.MyViewHolder> {

    private List<LatestRechargeModel> latestRechargeModelList;
    private Fragment mContext;
    /**
     * The list is stored as given, so edits made through this adapter also change the caller's
     * list.
     */
    public MoneyTransactionStatusAdapter(Fragment mContext, List<LatestRechargeModel> latestRechargeModelList) {
        this.mContext = mContext;
        this.latestRechargeModelList = latestRechargeModelList;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView d_id, d_date, d_name, d_accno, d_amount, d_status, d_ifsccode,
                ret_mobile, ret_name, ret_total_debit, ret_cmsn, d_remarks,batch_id,d_aftbalance, d_befbalance;

        String statusLabel;
        Button raise;
        double amountTotal;
        RelativeLayout cardRelative;
        ThemePref themePref;
        FrameLayout framecomplaint;
        FrameLayout frameLayout2;

        public MyViewHolder(View view) {
            super(view);
            // Several IDs do not match the fields: d_amount reads R.id.dep_bank, d_status
            // R.id.dep_branch, d_ifsccode R.id.amount, batch_id R.id.status and ret_cmsn
            // R.id.trans_name.
            d_id = (TextView) view.findViewById(R.id.id);
            d_date = (TextView) view.findViewById(R.id.rDate);
            d_name = (TextView) view.findViewById(R.id.bank);
            d_amount = (TextView) view.findViewById(R.id.dep_bank);
            d_accno = (TextView) view.findViewById(R.id.paymentmode);
            d_status = (TextView) view.findViewById(R.id.dep_branch);
            d_ifsccode = (TextView) view.findViewById(R.id.amount);
            ret_total_debit = (TextView) view.findViewById(R.id.ref_id);
            ret_name = (TextView) view.findViewById(R.id.ret_username);
            ret_mobile = (TextView) view.findViewById(R.id.ret_mobileNumber);
            d_befbalance = (TextView) view.findViewById(R.id.ret_bfBalance);
            d_remarks = (TextView) view.findViewById(R.id.api_remark);
            batch_id = (TextView) view.findViewById(R.id.status);
            d_aftbalance = (TextView) view.findViewById(R.id.ret_afterbalance);
            ret_cmsn = (TextView) view.findViewById(R.id.trans_name);
            // requireActivity throws IllegalStateException when the fragment is not attached to an
            // activity, so holders can only be created while it is attached.
            themePref = new ThemePref(mContext.requireActivity());
            framecomplaint = (FrameLayout) view.findViewById(R.id.frameLayout);
            frameLayout2 = (FrameLayout) view.findViewById(R.id.moneyframe);
            cardRelative= view.findViewById(R.id.trans_card);
            raise = (Button) view.findViewById(R.id.raise);
            // The raise button is hidden on every card but keeps its space, because INVISIBLE is
            // used rather than GONE.
            raise.setVisibility(View.INVISIBLE);
            // The theme is applied here only, never in bind, so a theme change reaches only
            // holders created after it.
            checkTheme();


        }
        /**
         * Acts only when the stored flag is exactly "true". The theme name must then be non-null
         * because toLowerCase is called on it, and that lowercasing makes the match ignore case.
         * An unknown name leaves colors null, and both frames keep their layout colours.
         */
        private void checkTheme(){
            String ischanged=themePref.getIsThemeChanged();
            String theme=themePref.getThemeName();
            if("true".equals(ischanged)){
                Resources resources = mContext.getResources();
                TypedArray colors = null;
                switch (theme.toLowerCase()) {
                    case "grey":
                        colors = resources.obtainTypedArray(R.array.grey);
                        break;
                    case "light":
                        colors = resources.obtainTypedArray(R.array.light);
                        break;
                    case "dark":
                        colors = resources.obtainTypedArray(R.array.dark);
                        break;
                    case "red":
                        colors = resources.obtainTypedArray(R.array.red);
                        break;
                    case "purple":
                        colors = resources.obtainTypedArray(R.array.purple);
                        break;
                    case "brown":
                        colors = resources.obtainTypedArray(R.array.brown);
                        break;
                    case "blue":
                        colors = resources.obtainTypedArray(R.array.blue);
                        break;
                    case "green":
                        colors = resources.obtainTypedArray(R.array.green);
                        break;
                    case "orange":
                        colors = resources.obtainTypedArray(R.array.orange);
                        break;
                    case "pink":
                        colors = resources.obtainTypedArray(R.array.pink);
                        break;
                    case "lime":
                        colors = resources.obtainTypedArray(R.array.lime);
                        break;
                }
                if (colors != null) {
                    // The chosen array's first two entries must be colour strings that
                    // Color.parseColor accepts, or it throws IllegalArgumentException; the first
                    // colours the complaint frame and the second the money frame.
                    String color1 = colors.getString(0);
                    String color2 = colors.getString(1);
                    int frameColor = Color.parseColor(color1);
                    int frameColor2 = Color.parseColor(color2);
                    framecomplaint.setBackgroundColor(frameColor);
                    frameLayout2.setBackgroundColor(frameColor2);

                    ColorStateList colorStateList = ColorStateList.valueOf(Color.parseColor(color1));
                    // recycle hands the TypedArray back once both strings have been read; it must
                    // not be read after this call.
                    colors.recycle();
                    colorStateList = new ColorStateList(
                            new int[][]{
                                    new int[]{-android.R.attr.state_checked},
                                    new int[]{android.R.attr.state_checked}
                            },
                            new int[]{
                                    Color.parseColor("#cccccc"),
                                    Color.parseColor(color1)
                            }
                    );
                }
            }
        }
        /**
         * The status and the commission must be non-null, since equalsIgnoreCase is called on both
         * below. Money fields get a rupee sign prefix, and the commission is shown as a negative
         * amount.
         */
        public void bind(LatestRechargeModel recent) {
            String d_status1 = recent.get_D_Status();
            String ret_cmsn1 = recent.get_Ret_Cmsn();
            d_id.setText(recent.get_D_id());
            d_date.setText(recent.get_D_Date());
            d_name.setText(recent.get_D_Name());
            d_amount.setText("\u20B9" + recent.get_D_Amount());
            d_accno.setText(recent.get_D_Accno());
            d_status.setText(recent.get_D_Status());
            d_ifsccode.setText(recent.get_D_Ifsc());
            ret_total_debit.setText(recent.get_Ret_Total_Debit());
            ret_name.setText(recent.get_Ret_Name());
            ret_mobile.setText(recent.get_Ret_Mobile());
            d_befbalance.setText("\u20B9" + recent.get_D_Bef_Balance());
            d_remarks.setText(recent.get_D_Remarks());
            batch_id.setText(recent.get_Batchid());
            d_aftbalance.setText("\u20B9" + recent.get_D_Aft_Balance());
            ret_cmsn.setText("\u20B9 -" + recent.get_Ret_Cmsn());
              // A final reference lets the click listener read the record this holder was bound
              // with.
              final LatestRechargeModel latestRechargeModel = recent;
            // Matching ignores case: "Success" makes a tap open the receipt, while "pending" falls
            // to the else branch and the card gets no listener.
            if("success".equalsIgnoreCase(recent.get_D_Status())){
                cardRelative.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The title and the request-type extras are fixed; the rest are copied
                        // from the record, with its remarks sent under the success_code key.
                        Intent intent = new Intent(mContext.requireActivity(), AccountDetails.class);
                        intent.putExtra("title","Receipt");
                        intent.putExtra("request_type","receipt");
                        intent.putExtra("r_type","dmr");
                        intent.putExtra("date",latestRechargeModel.get_D_Date());
                        intent.putExtra("status",latestRechargeModel.get_D_Status());
                        intent.putExtra("amount",latestRechargeModel.get_D_Amount());
                        intent.putExtra("number",latestRechargeModel.get_D_Accno());
                        intent.putExtra("ifsc",latestRechargeModel.get_D_Ifsc());
                        intent.putExtra("id",latestRechargeModel.get_D_id());
                        intent.putExtra("success_code",latestRechargeModel.get_D_Remarks());
                        intent.putExtra("service","Money Transfer");
                        intent.putExtra("rtype","DMR");
                        mContext.startActivity(intent);
                    }
                });
            } else {
                // A recycled holder must not keep the receipt listener of a previous item
                cardRelative.setOnClickListener(null);
            }
            // Text colours are set on every bind, so no colour from an earlier item carries over.
            d_name.setTextColor(Color.parseColor("#FF071E07"));
            d_accno.setTextColor(Color.parseColor("#FF071E07"));
            d_ifsccode.setTextColor(Color.parseColor("#FF071E07"));
            d_amount.setTextColor(Color.parseColor("#FF071E07"));
            ret_total_debit.setTextColor(Color.parseColor("#FF720019"));
            // When the commission arrives as the text "null", the card shows "₹ -0" and blanks the
            // after balance and total debit. This overwrites what was set above, so it must run
            // after those setText calls.
            if(ret_cmsn1.equalsIgnoreCase("null")){
                ret_cmsn.setText("\u20B9 -0");
                d_aftbalance.setText("");
                ret_total_debit.setText("");
            }
            // Every branch sets a background, so a recycled holder never keeps an old colour; a
            // status outside the four named ones gets a bright green, not a transparent
            // background.
            if (d_status1.equalsIgnoreCase("success")) {
                d_status.setBackgroundColor(Color.parseColor("#084704"));
            } else if (d_status1.equalsIgnoreCase("failed")) {
                d_status.setBackgroundColor(Color.parseColor("#FF3232"));
            } else if (d_status1.equalsIgnoreCase("pending")) {
                d_status.setBackgroundColor(Color.parseColor("#8A96FF"));
            } else if(d_status1.equalsIgnoreCase("processing")) {
                d_status.setBackgroundColor(Color.parseColor("#C09626"));
            }else{
                d_status.setBackgroundColor(Color.parseColor("#22ed15"));
            }


        }
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.card_transaction, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        LatestRechargeModel recent = latestRechargeModelList.get(position);
        holder.bind(recent);
    }

    @Override
    public int getItemCount() {
        return latestRechargeModelList.size();
    }

    /**
     * Example: current [A,B,C], new [B]. Removals walk backwards and drop C, then A, leaving [B];
     * nothing is then added or moved.
     */
    public void animateTo(List<LatestRechargeModel> models) {
        applyAndAnimateRemovals(models);
        applyAndAnimateAdditions(models);
        applyAndAnimateMovedItems(models);
    }

    private void applyAndAnimateRemovals(List<LatestRechargeModel> newModels) {
        // Walks backwards so that removing index i leaves the indices still to be visited
        // unchanged.
        for (int i = latestRechargeModelList.size() - 1; i >= 0; i--) {
            final LatestRechargeModel model = latestRechargeModelList.get(i);
            if (!newModels.contains(model)) {
                removeItem(i);
            }
        }
    }

    private void applyAndAnimateAdditions(List<LatestRechargeModel> newModels) {
        for (int i = 0, count = newModels.size(); i < count; i++) {
            final LatestRechargeModel model = newModels.get(i);
            // Inserts at the item's index in the new list; the move pass that follows fixes
            // positions that shift as more items are inserted.
            if (!latestRechargeModelList.contains(model)) {
                addItem(i, model);
            }
        }
    }

    private void applyAndAnimateMovedItems(List<LatestRechargeModel> newModels) {
        for (int toPosition = newModels.size() - 1; toPosition >= 0; toPosition--) {
            final LatestRechargeModel model = newModels.get(toPosition);
            // indexOf uses the model's equals and returns -1 when the model is absent, which skips
            // the move.
            final int fromPosition = latestRechargeModelList.indexOf(model);
            if (fromPosition >= 0 && fromPosition != toPosition) {
                moveItem(fromPosition, toPosition);
            }
        }
    }

    public LatestRechargeModel removeItem(int position) {
        final LatestRechargeModel model = latestRechargeModelList.remove(position);
        notifyItemRemoved(position);
        return model;
    }

    public void addItem(int position, LatestRechargeModel model) {
        latestRechargeModelList.add(position, model);
        notifyItemInserted(position);
    }

    public void moveItem(int fromPosition, int toPosition) {
        // After the removal the list is one shorter, so adding at toPosition places the item
        // exactly where notifyItemMoved reports.
        final LatestRechargeModel model = latestRechargeModelList.remove(fromPosition);
        latestRechargeModelList.add(toPosition, model);
        notifyItemMoved(fromPosition, toPosition);
    }


}
