/*
 * Shows users as cards holding their wallet balance and opens a user's ledger when a card is
 * tapped. Each holder fills one card from one UsersListModel and shows the balance with at most
 * three decimals. animateTo brings the shown list in line with a new one through removeItem,
 * addItem and moveItem, each of which edits the shared list and then tells RecyclerView which row
 * changed so it can animate it.
 */
package com.b2b.impm.Adapters;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.b2b.impm.Activities.AccountDetails;
import com.b2b.impm.Fragments.Userbalancelist;
import com.b2b.impm.Model.UsersListModel;
import com.b2b.impm.R;

import java.text.DecimalFormat;
import java.util.List;

public class UserBalanceAdapter extends RecyclerView.Adapter<UserBalanceAdapter.MyViewHolder> {

    /**
     * The caller's own list object, not a copy, so the caller sees every removal, insertion and
     * move made below.
     */
    private List<UsersListModel> usersLists;
    Fragment mContext;

    public class MyViewHolder extends RecyclerView.ViewHolder{

        TextView usernameText, joinedDate, agencyText,nameText,mobileText,typeText,balanceText,balance,moneybal,moneybaltext;
        String rchbal,mnybal;
        double totalBalance,balanceAmount;
        View cardView;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);

            // The card's root view is kept so onBindViewHolder can attach the tap handler to the
            // whole card.
            cardView = itemView;
            usernameText = itemView.findViewById(R.id.usernameText);
            joinedDate = itemView.findViewById(R.id.joinedDate);
            agencyText = itemView.findViewById(R.id.agencyNameText);
            nameText = itemView.findViewById(R.id.disnameLabel);
            mobileText = itemView.findViewById(R.id.mobileText);
            typeText = itemView.findViewById(R.id.typeText);
            balanceText = itemView.findViewById(R.id.balanceText);
            balance = itemView.findViewById(R.id.balance);
        }

        public void bind(UsersListModel usersListModel){
            usernameText.setText(usersListModel.getUsername());
            agencyText.setText(usersListModel.getAgencyName());
            nameText.setText(usersListModel.getName());
            mobileText.setText(usersListModel.getMobile());
            typeText.setText(usersListModel.getType());
            balanceText.setText("Wallet Balance: \u20B9");

            rchbal = usersListModel.getBalance();
            // The balance arrives as text; a null string throws NullPointerException and
            // non-numeric text throws NumberFormatException.
            balanceAmount = Double.parseDouble(rchbal);
            // "#.###" drops trailing zeros and rounds to three decimals, so "1500.00" shows as
            // "1500" and "12.34567" as "12.346".
            DecimalFormat df = new DecimalFormat("#.###");
            balance.setText(df.format(balanceAmount));
        }

    }

    public UserBalanceAdapter(Userbalancelist mContext, List<UsersListModel> usersLists)  {
        this.usersLists = usersLists;
        this.mContext = mContext;
    }



    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_user_balance, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        UsersListModel usersListModel = usersLists.get(position);
        holder.bind(usersListModel);

        // The listener is set again on every bind, so a recycled card opens the ledger of the
        // model it shows now and not of the one it showed before.
        holder.cardView.setOnClickListener(v -> {
            // requireActivity throws IllegalStateException if the fragment is no longer attached
            // when the tap arrives.
            Intent intent = new Intent(mContext.requireActivity(), AccountDetails.class);
            intent.putExtra("request_type", "user_ledger");
            intent.putExtra("user_id", usersListModel.getUID());
            intent.putExtra("title", usersListModel.getAgencyName() + "'s Ledger");
            mContext.startActivity(intent);

        });

    }

    @Override
    public int getItemCount() {
        return usersLists.size();
    }


    /**
     * Removals run first, so the list holds only models that are also in the new list; additions
     * then insert the missing ones at their new index, and moves reorder last. Matching uses
     * equals through contains and indexOf. For example, shown [A, B, C] and new [C, A]: B is
     * removed, giving [A, C]; nothing is added; A then moves from 0 to 1, giving [C, A].
     */
    public void animateTo(List<UsersListModel> models) {
        applyAndAnimateRemovals(models);
        applyAndAnimateAdditions(models);
        applyAndAnimateMovedItems(models);
    }

    private void applyAndAnimateRemovals(List<UsersListModel> newModels) {
        // Walks from the end, so removing index i leaves the indexes still to be visited
        // unchanged.
        for (int i = usersLists.size() - 1; i >= 0; i--) {
            final UsersListModel model = usersLists.get(i);
            if (!newModels.contains(model)) {
                removeItem(i);
            }
        }
    }

    private void applyAndAnimateAdditions(List<UsersListModel> newModels) {
        for (int i = 0, count = newModels.size(); i < count; i++) {
            final UsersListModel model = newModels.get(i);
            if (!usersLists.contains(model)) {
                addItem(i, model);
            }
        }
    }

    private void applyAndAnimateMovedItems(List<UsersListModel> newModels) {
        for (int toPosition = newModels.size() - 1; toPosition >= 0; toPosition--) {
            final UsersListModel model = newModels.get(toPosition);
            final int fromPosition = usersLists.indexOf(model);
            if (fromPosition >= 0 && fromPosition != toPosition) {
                moveItem(fromPosition, toPosition);
            }
        }
    }

    /**
     * Each edit changes the list before the notify call, so getItemCount already matches the event
     * RecyclerView receives.
     */
    public UsersListModel removeItem(int position) {
        final UsersListModel model = usersLists.remove(position);
        notifyItemRemoved(position);
        return model;
    }
    public void addItem(int position, UsersListModel model) {
        usersLists.add(position, model);
        notifyItemInserted(position);
    }
    public void moveItem(int fromPosition, int toPosition) {
        final UsersListModel model = usersLists.remove(fromPosition);
        usersLists.add(toPosition, model);
        notifyItemMoved(fromPosition, toPosition);
    }

}
