/*
 * Shows recent recharge records in card_recharge_detail cards, with the result cell coloured by
 * status. onBindViewHolder hands each record to the holder's bind, which fills the text views and
 * picks the colour. The adapter keeps the caller's list by reference. animateTo reconciles it with
 * a new list through removals, then additions, then moves, and removeItem, addItem and moveItem
 * each edit the list before sending the RecyclerView notification that describes that same edit.
 */
package com.b2b.impm.Adapters;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.b2b.impm.Model.LatestRechargeModel;
import com.b2b.impm.R;

import java.util.List;

public class LatestRechargeAdapter extends RecyclerView.Adapter<LatestRechargeAdapter.MyViewHolder> {

    private List<LatestRechargeModel> latestRechargeModelList;
    private Fragment mContext;
    /**
     * The list is stored as given, so edits made through this adapter also change the caller's
     * list.
     */
    public LatestRechargeAdapter(Fragment mContext, List<LatestRechargeModel> latestRechargeModelList) {
        this.mContext = mContext;
        this.latestRechargeModelList = latestRechargeModelList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.card_recharge_detail, parent, false);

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

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView idText, rDateText, serviceProviderText, amountText, mobileText, resultText, typeText;

        public MyViewHolder(View view) {
            super(view);
            // The IDs come from a layout whose names do not match the fields: the provider goes
            // into R.id.bank, the amount into R.id.dep_bank, the mobile into R.id.paymentmode and
            // the result into R.id.dep_branch.
            idText = view.findViewById(R.id.id);
            rDateText = view.findViewById(R.id.rDate);
            serviceProviderText = view.findViewById(R.id.bank);
            amountText = view.findViewById(R.id.dep_bank);
            mobileText = view.findViewById(R.id.paymentmode);
            resultText = view.findViewById(R.id.dep_branch);
        }

        /**
         * The result must not be null, because equalsIgnoreCase is called on it. Matching ignores
         * case; a value other than the four below gets a transparent background.
         */
        public void bind(LatestRechargeModel recent) {
            String result = recent.getResult();
            idText.setText(recent.getID());
            rDateText.setText(recent.getRDate());
            serviceProviderText.setText(recent.getServiceProvider());
            amountText.setText(recent.getAmount());
            mobileText.setText(recent.getMobile());
            resultText.setText(recent.getResult());
            // Every branch sets a background, so a recycled holder never keeps the colour of its
            // previous record; for example "FAILED" matches the second test and gets red.
            if (result.equalsIgnoreCase("success")) {
                resultText.setBackgroundColor(android.graphics.Color.parseColor("#66CD00"));
            } else if (result.equalsIgnoreCase("failed")) {
                resultText.setBackgroundColor(android.graphics.Color.parseColor("#FF3232"));
            } else if (result.equalsIgnoreCase("pending")) {
                resultText.setBackgroundColor(android.graphics.Color.parseColor("#8A96FF"));
            } else if (result.equalsIgnoreCase("processing")) {
                resultText.setBackgroundColor(android.graphics.Color.parseColor("#C09626"));
            } else {
                resultText.setBackgroundColor(Color.TRANSPARENT);
            }
        }
    }


    /**
     * Example: current [A,B], new [B,C,A]. No removals; C is added at index 1, giving [A,C,B];
     * moves then take A from 0 to 2, giving [C,B,A], and C from 0 to 1, giving [B,C,A].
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
            if (!latestRechargeModelList.contains(model)) {
                // Inserts at the item's index in the new list; the move pass that follows fixes
                // positions that shift as more items are inserted.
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
        // exactly where notifyItemMoved says it went.
        final LatestRechargeModel model = latestRechargeModelList.remove(fromPosition);
        latestRechargeModelList.add(toPosition, model);
        notifyItemMoved(fromPosition, toPosition);
    }
}
