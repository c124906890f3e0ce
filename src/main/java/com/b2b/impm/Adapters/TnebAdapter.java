/*
 * Shows a list of recharge records as transaction cards in a RecyclerView hosted by a Fragment.
 * Each card's fields are filled from one LatestRechargeModel, and only rows whose status is
 * "success" can be tapped to open AccountDetails as a receipt. When the adapter is created, each
 * holder applies the saved colour theme to two frames on the card. animateTo brings the held list
 * in line with a new one in three passes: removals, then additions, then moves. Each pass edits
 * the shared list one change at a time and sends the matching notify call so RecyclerView can
 * animate it.
 */
package com.b2b.impm.Adapters;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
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

public class TnebAdapter extends RecyclerView.Adapter<TnebAdapter.MyViewHolder> {
    /**
     * This is the caller's list by reference, and animateTo, addItem, removeItem and moveItem
     * change it in place, so it must support add and remove.
     */
    private List<LatestRechargeModel> latestRechargeModelList;
    private Fragment mContext;

    public TnebAdapter(Fragment mContext, List<LatestRechargeModel> latestRechargeModelList) {
        this.latestRechargeModelList = latestRechargeModelList;
        this.mContext = mContext;

    }

    @Override
    public TnebAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view is inflated with attachToRoot false because RecyclerView adds the item view to
        // the parent itself.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_transaction, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(TnebAdapter.MyViewHolder holder, int position) {
        final LatestRechargeModel latestRechargeModel = latestRechargeModelList.get(position);
        holder.bind(latestRechargeModel);
    }

    @Override
    public int getItemCount() {
        return latestRechargeModelList.size();
    }

    /**
     * The holder keeps its view lookups and theme colours from construction, so bind only has to
     * set per-item text, colours and the click listener.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tneb_name, tneb_amount, tneb_zone, tneb_number, tneb_status, d_id, d_date, tneb_retusername, tneb_retmobileno, tneb_tot_deb, tneb_ret_bf_bal, tneb_ret_cmsn, tneb_ret_aft_bal, tneb_api_remark, tneb_batch_id;
        ThemePref themePref;

        FrameLayout framecomplaint,frameLayout2;
        double unusedAmount;
        String unusedText;
        RelativeLayout cardRelative;
        Button raise;
        Drawable.ConstantState statusBackground;

        public MyViewHolder(View itemView) {
            super(itemView);
            d_id = itemView.findViewById(R.id.id);
            d_date = itemView.findViewById(R.id.rDate);
            tneb_name = itemView.findViewById(R.id.bank);
            tneb_amount = itemView.findViewById(R.id.dep_bank);
            tneb_zone = itemView.findViewById(R.id.paymentmode);
            tneb_status = itemView.findViewById(R.id.dep_branch);
            // The status view's original background is saved as a ConstantState so bind can give a
            // recycled row the layout default again when the status is not one of the four it
            // colours.
            Drawable statusBg = tneb_status.getBackground();
            statusBackground = statusBg != null ? statusBg.getConstantState() : null;

            tneb_number = itemView.findViewById(R.id.amount);
            tneb_tot_deb = itemView.findViewById(R.id.ref_id);
            tneb_retusername = itemView.findViewById(R.id.ret_username);
            tneb_retmobileno = itemView.findViewById(R.id.ret_mobileNumber);
            tneb_ret_bf_bal = itemView.findViewById(R.id.ret_bfBalance);
            tneb_api_remark = itemView.findViewById(R.id.api_remark);
            tneb_batch_id = itemView.findViewById(R.id.status);
            tneb_ret_aft_bal = itemView.findViewById(R.id.ret_afterbalance);
            tneb_ret_cmsn = itemView.findViewById(R.id.trans_name);
            // The Fragment must be attached to an activity when holders are created, because
            // requireActivity is called here.
            themePref = new ThemePref(mContext.requireActivity());
            framecomplaint = itemView.findViewById(R.id.frameLayout);
            frameLayout2 = itemView.findViewById(R.id.moneyframe);
            cardRelative = itemView.findViewById(R.id.trans_card);
            raise = itemView.findViewById(R.id.raise);
            // The raise button keeps its space in the layout but is hidden on every card this
            // adapter makes.
            raise.setVisibility(View.INVISIBLE);
            checkTheme();
        }

        /**
         * The theme is applied only when the saved flag is the string "true". Theme names are
         * matched without regard to case, so "Blue" selects R.array.blue. An unmatched name leaves
         * colorThemes null and the frames keep their layout colours.
         */
        private void checkTheme() {
            String t = themePref.getIsThemeChanged();
            String themeName = themePref.getThemeName();
            if ("true".equals(t)) {
                Resources res = mContext.getResources();
                TypedArray colorThemes = null;
                switch (themeName.toLowerCase()) {
                    case "orange":
                        colorThemes = res.obtainTypedArray(R.array.orange);
                        break;
                    case "blue":
                        colorThemes = res.obtainTypedArray(R.array.blue);
                        break;
                    case "red":
                        colorThemes = res.obtainTypedArray(R.array.red);
                        break;
                    case "green":
                        colorThemes = res.obtainTypedArray(R.array.green);
                        break;
                    case "lime":
                        colorThemes = res.obtainTypedArray(R.array.lime);
                        break;
                    case "grey":
                        colorThemes = res.obtainTypedArray(R.array.grey);
                        break;
                    case "pink":
                        colorThemes = res.obtainTypedArray(R.array.pink);
                        break;
                    case "purple":
                        colorThemes = res.obtainTypedArray(R.array.purple);
                        break;
                    case "brown":
                        colorThemes = res.obtainTypedArray(R.array.brown);
                        break;
                    case "light":
                        colorThemes = res.obtainTypedArray(R.array.light);
                        break;
                    case "dark":
                        colorThemes = res.obtainTypedArray(R.array.dark);
                        break;
                }

                if (colorThemes != null) {
                    // The first entry of the theme array colours the complaint frame and the
                    // second colours the money frame, so every theme array needs at least two
                    // parsable colour strings.
                    String color1 = colorThemes.getString(0);
                    String color2 = colorThemes.getString(1);
                    int c1 = Color.parseColor(color1);
                    int c2 = Color.parseColor(color2);
                    framecomplaint.setBackgroundColor(c1);
                    frameLayout2.setBackgroundColor(c2);
                   ColorStateList color = ColorStateList.valueOf(Color.parseColor(color1));


                    // The TypedArray is recycled only on the branch that obtained one.
                    colorThemes.recycle();
                }
            }

        }

        /**
         * Every field is set on every bind, so no text from the row this holder showed before is
         * left behind.
         */
        public void bind(LatestRechargeModel latestRechargeModel) {
            String status = latestRechargeModel.get_tneb_status();
            String Commission = latestRechargeModel.get_tneb_cmsn();
            String batchid = latestRechargeModel.get_tneb_batchid();
            String api_remark = latestRechargeModel.get_tneb_remark();
            d_id.setText(latestRechargeModel.get_tneb_id());
            d_date.setText(latestRechargeModel.get_tneb_date());
            tneb_name.setText(latestRechargeModel.get_tneb_name());
            tneb_amount.setText("₹" + latestRechargeModel.get_tneb_amount());
            tneb_zone.setText(latestRechargeModel.get_tneb_zone());
            tneb_status.setText(latestRechargeModel.get_tneb_status());
            tneb_retusername.setText(latestRechargeModel.get_tneb_retname());
            tneb_tot_deb.setText("₹" + latestRechargeModel.get_tneb_tot_deb());
            tneb_retmobileno.setText(latestRechargeModel.get_tneb_retmob());
            tneb_api_remark.setText(latestRechargeModel.get_tneb_remark());
            tneb_ret_bf_bal.setText("₹" + latestRechargeModel.get_tneb_bef_bal());
            tneb_batch_id.setText(latestRechargeModel.get_tneb_batchid());
            tneb_number.setText(latestRechargeModel.get_tneb_number());
            tneb_ret_cmsn.setText("₹" + latestRechargeModel.get_tneb_cmsn());
            tneb_ret_aft_bal.setText("₹" + latestRechargeModel.get_tneb_aft_bal());
            // Text colours are set explicitly on each bind, not only in the layout, so each bound
            // row gets the same colours whatever the holder showed before.
            tneb_name.setTextColor(Color.parseColor("#FF071E07"));
            tneb_number.setTextColor(Color.parseColor("#FF071E07"));
            tneb_zone.setTextColor(Color.parseColor("#FF071E07"));
            tneb_amount.setTextColor(Color.parseColor("#FF071E07"));
            tneb_tot_deb.setTextColor(Color.parseColor("#FF720019"));

            // The status match ignores case. For example, "SUCCESS" makes the card clickable,
            // while "failed" clears the listener in the else branch.
            if("success".equalsIgnoreCase(latestRechargeModel.get_tneb_status())) {
                cardRelative.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener captures the model from this bind, so a tap sends the
                        // receipt extras of the row currently shown. AccountDetails reads them by
                        // these exact keys.
                        Intent intent = new Intent(mContext.requireActivity(), AccountDetails.class);
                        intent.putExtra("request_type", "receipt");
                        intent.putExtra("r_type", "eb");
                        intent.putExtra("eb_name", latestRechargeModel.get_tneb_name());
                        intent.putExtra("eb_zone", latestRechargeModel.get_tneb_zone());
                        intent.putExtra("date", latestRechargeModel.get_tneb_date());
                        intent.putExtra("status", latestRechargeModel.get_tneb_status());
                        intent.putExtra("amount", latestRechargeModel.get_tneb_amount());
                        intent.putExtra("number", latestRechargeModel.get_tneb_number());
                        intent.putExtra("id", latestRechargeModel.get_tneb_id());
                        intent.putExtra("success_code", latestRechargeModel.get_tneb_batchid());
                        intent.putExtra("title", "Receipt");
                        intent.putExtra("service", "EB");
                        intent.putExtra("rtype", "EB");
                        mContext.startActivity(intent);
                    }
                });
            } else {
                // recycled holders must not keep the receipt listener of a previous item
                cardRelative.setOnClickListener(null);
            }

            // The model can return the literal text "null". These checks come after the plain
            // setText calls above and replace that text, so moving them earlier would let "null"
            // show. For example, a commission of "null" is shown as "₹ -0".
            if ("null".equalsIgnoreCase(Commission)) {
                tneb_ret_cmsn.setText("₹ -" + "0");
            }

            if ("null".equalsIgnoreCase(batchid)) {
                tneb_batch_id.setText("");
            }
            if("null".equalsIgnoreCase(api_remark)){
                tneb_api_remark.setText("");
            }

            // status is dereferenced directly here, unlike the null-safe equalsIgnoreCase calls
            // above, so a model with no status reaches this line with a null value.
            if (status.equalsIgnoreCase("success")) {
                tneb_status.setBackgroundColor(Color.parseColor("#66CD00"));
            } else if (status.equalsIgnoreCase("failed")) {
                tneb_status.setBackgroundColor(Color.parseColor("#FF3232"));
            } else if (status.equalsIgnoreCase("pending")) {
                tneb_status.setBackgroundColor(Color.parseColor("#8A96FF"));
            }else if (status.equalsIgnoreCase("processing")) {
                tneb_status.setBackgroundColor(Color.parseColor("#C09626"));
            } else {
                // newDrawable gives each row its own drawable built from the saved state, so rows
                // do not share one background instance.
                tneb_status.setBackground(statusBackground != null ? statusBackground.newDrawable() : null);
            }
        }
    }
    /**
     * The order of the passes matters. Removals first leave only items that are also in the new
     * list. Additions then insert the missing items at their new indices. Moves then fix the
     * order. For example, current [A,B,C] and new [C,A]: B is removed, giving [A,C]. Nothing is
     * added. Then A moves from 0 to 1, giving [C,A].
     */
    public void animateTo(List<LatestRechargeModel> latestRechargeModels) {
        applyAndAnimateRemovals(latestRechargeModels);
        applyAndAnimateAdditions(latestRechargeModels);
        applyAndAnimateMovedItems(latestRechargeModels);
    }

    private void applyAndAnimateRemovals(List<LatestRechargeModel> newModels) {
        // The loop walks backwards so that removing index i does not shift the indices still to be
        // visited. Membership is tested with contains, which relies on LatestRechargeModel's
        // equals.
        for (int i = latestRechargeModelList.size() - 1; i >= 0; i--) {
            final LatestRechargeModel model = latestRechargeModelList.get(i);
            if (!newModels.contains(model)) {
                removeItem(i);
            }
        }
    }

    private void applyAndAnimateAdditions(List<LatestRechargeModel> newModels) {
        // Each missing model is inserted at its index in the new list. Because earlier positions
        // were already fixed on previous iterations, the index is valid in the list being edited.
        for (int i = 0, count = newModels.size(); i < count; i++) {
            final LatestRechargeModel model = newModels.get(i);
            if (!latestRechargeModelList.contains(model)) {
                addItem(i, model);
            }
        }
    }

    private void applyAndAnimateMovedItems(List<LatestRechargeModel> newModels) {
        // The loop walks from the end of the new list, and indexOf finds each model's current
        // position. A move is made only when the model is present and out of place, so items
        // already in order send no notify call.
        for (int toPosition = newModels.size() - 1; toPosition >= 0; toPosition--) {
            final LatestRechargeModel model = newModels.get(toPosition);
            final int fromPosition = latestRechargeModelList.indexOf(model);
            if (fromPosition >= 0 && fromPosition != toPosition) {
                moveItem(fromPosition, toPosition);
            }
        }
    }

    /**
     * The removed model is returned, and RecyclerView is told the single position that was
     * removed.
     */
    public LatestRechargeModel removeItem(int position) {
        final LatestRechargeModel model = latestRechargeModelList.remove(position);
        notifyItemRemoved(position);
        return model;
    }

    public void addItem(int position, LatestRechargeModel model) {
        latestRechargeModelList.add(position, model);
        notifyItemInserted(position);
    }

    /**
     * The item is removed from fromPosition and then inserted at toPosition in the shortened list,
     * which matches RecyclerView's meaning of notifyItemMoved for one item.
     */
    public void moveItem(int fromPosition, int toPosition) {
        final LatestRechargeModel model = latestRechargeModelList.remove(fromPosition);
        latestRechargeModelList.add(toPosition, model);
        notifyItemMoved(fromPosition, toPosition);
    }

}
