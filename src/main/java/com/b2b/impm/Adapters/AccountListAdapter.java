/*
 * Shows accounts as cards; tapping a card opens the account details screen for that account.
 * Holders are filled by bind and recoloured once from the saved theme, the same way the account
 * info cards are. animateTo brings the shown list in line with a new one in three passes:
 * removals, then additions, then moves. Each step changes the stored list and calls the matching
 * notify method, so RecyclerView animates the change instead of redrawing everything.
 */
package com.b2b.impm.Adapters;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.b2b.impm.Activities.AccountDetails;
import com.b2b.impm.Model.AccountListModel;
import com.b2b.impm.PrefManager;
import com.b2b.impm.R;
import com.b2b.impm.prefs.ThemePref;

import java.util.List;

/**
 * The list given to the constructor is changed in place by animateTo, removeItem, addItem and
 * moveItem, so the caller's list changes too.
 */
public class AccountListAdapter extends RecyclerView.Adapter<AccountListAdapter.MyViewHolder> {


    private Fragment mContext;
    private List<AccountListModel> accountListModelInfo;




    /**
     * Card for one account; bind fills only the name, agency, mobile and amount views.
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

        ProgressDialog progressDialog;
        PrefManager prefManager;
        ConstraintLayout constraintLayout;
        private ThemePref themePref;
        View cardView;

        public MyViewHolder(View view) {
            super(view);

            cardView = view;
            // Created in the constructor body; mContext is the outer adapter's fragment and must
            // be attached, or requireActivity throws.
            themePref = new ThemePref(mContext.requireActivity());



            name = (TextView) view.findViewById(R.id.name);
            agencyname = (TextView) view.findViewById(R.id.agency_name);
            mobile = (TextView) view.findViewById(R.id.mobilenumber);
            ledger_id =  (TextView) view.findViewById(R.id.ledger_id);
            date =  (TextView) view.findViewById(R.id.ledgerDate);
            txn_amt =  (TextView) view.findViewById(R.id.Trns_amt);
            recevd_amt =  (TextView) view.findViewById(R.id.recvd_amt);
            recev_amt =  (EditText) view.findViewById(R.id.recv_amt);
            total_due =  (TextView) view.findViewById(R.id.total_due);

            progressDialog = new ProgressDialog(mContext.requireActivity());
            prefManager = new PrefManager(mContext.requireActivity());
            constraintLayout =  (ConstraintLayout) view.findViewById(R.id.acc_cons);
            // Applied once, when the holder is created, not on each bind.
            checkTheme();

        }
        /**
         * Same lookup as the account info cards: it runs only when the flag equals "true", matches
         * the theme name case-insensitively, and leaves the card untouched for an unknown name.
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
                    // The first entry of the array becomes the card's background colour.
                    String colorCode = themeColors.getString(0);
                    int intValue = Color.parseColor(colorCode);
                    ColorStateList color = ColorStateList.valueOf(Color.parseColor(colorCode));

                    constraintLayout.setBackgroundColor(intValue);

                    // Recycled as obtainTypedArray requires, after the colour string has been
                    // read.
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
         * Sets text only; the click listener is attached in onBindViewHolder, where the row's
         * model is at hand.
         */
        public void bind(AccountListModel accountListModelInfo){

            name.setText(accountListModelInfo.get_name());
            agencyname.setText(accountListModelInfo.get_agency_name());
            mobile.setText(accountListModelInfo.get_mobile_no());
            txn_amt.setText(accountListModelInfo.get_transferred_amount());
            recevd_amt.setText(accountListModelInfo.get_received_amount());
            total_due.setText(accountListModelInfo.get_total_due());
        }
    }



    public AccountListAdapter(Fragment mContext, List<AccountListModel> accountListModelInfo) {
        this.mContext = mContext;
        this.accountListModelInfo = accountListModelInfo;
    }

    @Override
    public AccountListAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.card_accounts_list, parent, false);

        return new AccountListAdapter.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(AccountListAdapter.MyViewHolder holder, int position) {
        AccountListModel aeps = accountListModelInfo.get(position);
        holder.bind(aeps);
        // Replaced on every bind so the lambda captures this position's model, not one from an
        // earlier binding.
        holder.cardView.setOnClickListener(view -> {
            // Handle card view click
            Intent i = new Intent(mContext.requireActivity(), AccountDetails.class);
            // Extras for AccountDetails: the request kind, the account's to_id, and a title that
            // reads "X's Accounts" for an agency named X.
            i.putExtra("request_type", "accounts_info");
            i.putExtra("to_id",aeps.get_to_id());
            i.putExtra("title", aeps.get_agency_name()+"'s Accounts");
            // Launched through the fragment, so it starts from the fragment's activity.
            mContext.startActivity(i);
        });
    }




    @Override
    public int getItemCount() {
        return accountListModelInfo.size();
    }
 /**
  * The order matters: removals leave only items that stay, additions can then insert at their
  * final index, and the move pass fixes the order. Example: shown [A,B,C], new [C,A,D]. Removing B
  * gives [A,C]; adding D at 2 gives [A,C,D]; moving A from 0 to 1 gives [C,A,D]. Membership is
  * tested with AccountListModel's equals.
  */
 public void animateTo(List<AccountListModel> models) {
        applyAndAnimateRemovals(models);
        applyAndAnimateAdditions(models);
        applyAndAnimateMovedItems(models);
    }

    private void applyAndAnimateRemovals(List<AccountListModel> newModels) {
        // Walks backwards so that removing an item never shifts the index of one still to be
        // checked.
        for (int i = accountListModelInfo.size() - 1; i >= 0; i--) {
            final AccountListModel model = accountListModelInfo.get(i);
            if (!newModels.contains(model)) {
                removeItem(i);
            }
        }
    }




    /**
     * Returns the removed model; a position outside the list throws IndexOutOfBoundsException.
     */
    public AccountListModel removeItem(int position) {
        final AccountListModel model = accountListModelInfo.remove(position);
        notifyItemRemoved(position);
        return model;
    }

    public void addItem(int position, AccountListModel model) {
        accountListModelInfo.add(position, model);
        notifyItemInserted(position);
    }




    private void applyAndAnimateAdditions(List<AccountListModel> newModels) {
        // When the new list has no duplicates, every earlier new item is already present by the
        // time index i is reached, so i is a valid insert position.
        for (int i = 0, count = newModels.size(); i < count; i++) {
            final AccountListModel model = newModels.get(i);
            if (!accountListModelInfo.contains(model)) {
                addItem(i, model);
            }
        }
    }

    private void applyAndAnimateMovedItems(List<AccountListModel> newModels) {
        // Walks from the end; indexOf finds the item's current place on each step, and an item
        // already at its target is left alone.
        for (int toPosition = newModels.size() - 1; toPosition >= 0; toPosition--) {
            final AccountListModel model = newModels.get(toPosition);
            final int fromPosition = accountListModelInfo.indexOf(model);
            if (fromPosition >= 0 && fromPosition != toPosition) {
                moveItem(fromPosition, toPosition);
            }
        }
    }

    /**
     * Removes and then inserts, which matches notifyItemMoved: the item is taken out and placed at
     * toPosition.
     */
    public void moveItem(int fromPosition, int toPosition) {
        final AccountListModel model = accountListModelInfo.remove(fromPosition);
        accountListModelInfo.add(toPosition, model);
        notifyItemMoved(fromPosition, toPosition);
    }





}
