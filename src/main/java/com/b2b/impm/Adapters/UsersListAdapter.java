/*
 * Shows users as cards with username, join date, agency, name, mobile, type and recharge balance,
 * with no tap action. The balance is shown exactly as the model's text, unparsed. The adapter
 * edits the list it was given in place, and animateTo turns a new list into a series of removals,
 * insertions and moves, each followed by the matching notify call so RecyclerView animates single
 * rows rather than redrawing the whole list.
 */
package com.b2b.impm.Adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.b2b.impm.Fragments.UsersListFragment;
import com.b2b.impm.Model.UsersListModel;
import com.b2b.impm.R;

import java.util.List;

public class UsersListAdapter extends RecyclerView.Adapter<UsersListAdapter.MyViewHolder> {

    /**
     * The list passed to the constructor itself; removeItem, addItem and moveItem change it
     * directly.
     */
    private List<UsersListModel> usersLists;
    Fragment mContext;

    public class MyViewHolder extends RecyclerView.ViewHolder{

        TextView usernameText, joinedDate, agencyText,nameText,mobileText,typeText,balanceText,balance,moneybal,moneybaltext;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);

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
            joinedDate.setText(usersListModel.getJdate());
            agencyText.setText(usersListModel.getAgencyName());
            nameText.setText(usersListModel.getName());
            mobileText.setText(usersListModel.getMobile());
            typeText.setText(usersListModel.getType());
            balanceText.setText("Recharge Balance : \u20B9");
            // Set as given, so the text keeps whatever decimals or format the model holds.
            balance.setText(usersListModel.getBalance());
        }

    }

    public UsersListAdapter(UsersListFragment mContext, List<UsersListModel> usersLists)  {
        this.usersLists = usersLists;
        this.mContext = mContext;
    }



    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_users_list, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        UsersListModel usersListModel = usersLists.get(position);
        holder.bind(usersListModel);

    }

    @Override
    public int getItemCount() {
        return usersLists.size();
    }


    /**
     * Removing first means every model left is also in the new list; adding next fills the gaps at
     * their target indexes; moving last fixes the order. Models are matched with equals.
     */
    public void animateTo(List<UsersListModel> models) {
        applyAndAnimateRemovals(models);
        applyAndAnimateAdditions(models);
        applyAndAnimateMovedItems(models);
    }

    private void applyAndAnimateRemovals(List<UsersListModel> newModels) {
        // Goes from the last index down, so a removal does not shift entries not yet checked.
        for (int i = usersLists.size() - 1; i >= 0; i--) {
            final UsersListModel model = usersLists.get(i);
            if (!newModels.contains(model)) {
                removeItem(i);
            }
        }
    }

    private void applyAndAnimateAdditions(List<UsersListModel> newModels) {
        // Inserts at the model's index in the new list. For example, shown [A] and new [B, A]: B
        // is missing and goes in at 0, giving [B, A], and A is already at index 1, so no move
        // follows.
        for (int i = 0, count = newModels.size(); i < count; i++) {
            final UsersListModel model = newModels.get(i);
            if (!usersLists.contains(model)) {
                addItem(i, model);
            }
        }
    }

    private void applyAndAnimateMovedItems(List<UsersListModel> newModels) {
        // indexOf is read again for each model because earlier moves have shifted positions.
        for (int toPosition = newModels.size() - 1; toPosition >= 0; toPosition--) {
            final UsersListModel model = newModels.get(toPosition);
            final int fromPosition = usersLists.indexOf(model);
            if (fromPosition >= 0 && fromPosition != toPosition) {
                moveItem(fromPosition, toPosition);
            }
        }
    }

    public UsersListModel removeItem(int position) {
        final UsersListModel model = usersLists.remove(position);
        notifyItemRemoved(position);
        return model;
    }
    public void addItem(int position, UsersListModel model) {
        usersLists.add(position, model);
        notifyItemInserted(position);
    }
    /**
     * Removal before insertion means toPosition counts in the list without the moved item, as
     * notifyItemMoved expects.
     */
    public void moveItem(int fromPosition, int toPosition) {
        final UsersListModel model = usersLists.remove(fromPosition);
        usersLists.add(toPosition, model);
        notifyItemMoved(fromPosition, toPosition);
    }

}
