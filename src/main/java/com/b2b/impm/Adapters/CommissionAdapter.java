/*
 * Shows a list of commission entries in a RecyclerView, one card_commission card per entry, with
 * name, operator type and an HTML-rendered retailer commission. The adapter keeps the list it was
 * given by reference, so its edits also change the caller's list. Changes go through removeItem,
 * addItem and moveItem, which edit the list first and then send the matching RecyclerView
 * notification, so list and display stay in step. animateTo turns the current list into a new one
 * by running removals, then additions, then moves, in that order.
 */
package com.b2b.impm.Adapters;

import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.b2b.impm.Fragments.CommissionFragment;
import com.b2b.impm.Model.CommissionModel;
import com.b2b.impm.R;

import java.util.List;

public class CommissionAdapter extends RecyclerView.Adapter<CommissionAdapter.MyViewHolder> {

    private List<CommissionModel> commissionModelList;
    private Fragment fragment;
    /**
     * The list is stored as given, not copied, so every add, remove and move made here is visible
     * to whoever passed it in.
     */
    public CommissionAdapter(CommissionFragment mContext, List<CommissionModel> commissionLists) {
        this.fragment = mContext;
        this.commissionModelList = commissionLists;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView nameText, typeText, commText;

        public MyViewHolder(View view) {
            super(view);
            nameText = (TextView) view.findViewById(R.id.operator);
            commText = (TextView) view.findViewById(R.id.commission);
            typeText = (TextView) view.findViewById(R.id.type);
        }
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Log.d("OnCreate","ViewHolder");
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.card_commission, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        Log.d("OnBind","ViewHolder");
        CommissionModel commissionModel = commissionModelList.get(position);
        holder.nameText.setText(commissionModel.getName());
        holder.typeText.setText(commissionModel.getOPType());
        // fromHtml renders any markup in the commission string, so the value can carry formatting
        // rather than plain text.
        holder.commText.setText(Html.fromHtml(commissionModel.getRTLCom()));


    }

    @Override
    public int getItemCount() {
        return commissionModelList.size();
    }

    /**
     * Example: current [A,B,C], new [C,A,D]. Removals drop B to give [A,C]; additions insert D at
     * its new index 2, giving [A,C,D]; moves then shift A from 0 to 1, giving [C,A,D]. Membership
     * is decided by the model's equals, through contains and indexOf.
     */
    public void animateTo(List<CommissionModel> models) {
        applyAndAnimateRemovals(models);
        applyAndAnimateAdditions(models);
        applyAndAnimateMovedItems(models);
    }

    private void applyAndAnimateRemovals(List<CommissionModel> newModels) {
        // Walks backwards so that removing index i leaves the indices still to be visited
        // unchanged.
        for (int i = commissionModelList.size() - 1; i >= 0; i--) {
            final CommissionModel model = commissionModelList.get(i);
            if (!newModels.contains(model)) {
                removeItem(i);
            }
        }
    }

    private void applyAndAnimateAdditions(List<CommissionModel> newModels) {
        for (int i = 0, count = newModels.size(); i < count; i++) {
            final CommissionModel model = newModels.get(i);
            if (!commissionModelList.contains(model)) {
                // Inserts at the item's index in the new list; the later move pass corrects any
                // position that drifts as further items are inserted.
                addItem(i, model);
            }
        }
    }

    private void applyAndAnimateMovedItems(List<CommissionModel> newModels) {
        for (int toPosition = newModels.size() - 1; toPosition >= 0; toPosition--) {
            final CommissionModel model = newModels.get(toPosition);
            // indexOf returns the first equal element, or -1 when the model is absent, which the
            // check below skips.
            final int fromPosition = commissionModelList.indexOf(model);
            if (fromPosition >= 0 && fromPosition != toPosition) {
                moveItem(fromPosition, toPosition);
            }
        }
    }

    public CommissionModel removeItem(int position) {
        final CommissionModel model = commissionModelList.remove(position);
        notifyItemRemoved(position);
        return model;
    }

    public void addItem(int position, CommissionModel model) {
        commissionModelList.add(position, model);
        notifyItemInserted(position);
    }

    public void moveItem(int fromPosition, int toPosition) {
        // Removing first shrinks the list by one, so adding at toPosition puts the item exactly at
        // toPosition, which is what notifyItemMoved reports.
        final CommissionModel model = commissionModelList.remove(fromPosition);
        commissionModelList.add(toPosition, model);
        notifyItemMoved(fromPosition, toPosition);
    }
}
