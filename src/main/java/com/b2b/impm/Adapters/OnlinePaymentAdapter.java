/*
 * Feeds a RecyclerView with online-payment records, one card per list entry, inflated from
 * card_onlinepayment_report. onCreateViewHolder builds a card, and its holder looks up the text
 * views once. onBindViewHolder then fills them from the model at that position, choosing the
 * status colour and the balance summary from the result string. The Fragment is used only for
 * resources. The list is held by reference, so changes to it need a notify call before the
 * RecyclerView sees them.
 */
package com.b2b.impm.Adapters;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.b2b.impm.Constants.Colors;
import com.b2b.impm.Model.OnlinePaymentModel;
import com.b2b.impm.R;

import java.util.List;

public class OnlinePaymentAdapter extends RecyclerView.Adapter<OnlinePaymentAdapter.MyViewHolder> {

    private Fragment mContext;
    private List<OnlinePaymentModel> ledgerLists;


    public OnlinePaymentAdapter(Fragment ctx, List<OnlinePaymentModel> ledgerLists) {
        this.mContext = ctx;
        this.ledgerLists = ledgerLists;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int i) {

        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_onlinepayment_report, parent, false);
        return new OnlinePaymentAdapter.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        OnlinePaymentModel model = ledgerLists.get(position);

        holder.idView.setText(model.getId());
        holder.dateView.setText(model.getDate());
        holder.resultView.setText(model.getResult());
        // Fragment.getResources throws when the fragment is not attached, so binding assumes an
        // attached fragment. The currency sign comes from a string resource, not from the model.
        holder.amountView.setText(mContext.getResources().getString(R.string.indian_rupee) + model.getAmount());


        // The summary always starts with the before balance. Only a "success" result appends the
        // charges and after-balance lines, giving three lines; every other result keeps one line.
        String msg = "Before Balance : " + model.getBeforeWallet();

        // Putting the constant first keeps a null result from throwing and sends it to the last
        // branch with the third colour.
        if ("success".equals(model.getResult())) {
            holder.resultView.setTextColor(Color.parseColor("#66CD00"));
            msg += "\nCharges             : " + model.getTotal_commission();
            msg += "\nAfter Balance     : " + model.getAfterWallet();

        } else if ("payment-failed".equals(model.getResult())) {
            holder.resultView.setTextColor(Color.parseColor("#FF3232"));
        } else {
            holder.resultView.setTextColor(Color.parseColor("#8A96FF"));
        }
        holder.balanceTypeView.setText(msg);
        holder.trackingIdView.setText(model.getTrackingId());
        // card_name is read as a field while the other values use getters. A mode "X" and card "Y"
        // display as "X-Y".
        holder.typeView.setText(model.getPayment_mode() + "-" + model.card_name);
    }

    @Override
    public int getItemCount() {
        return ledgerLists.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        TextView idView, resultView, amountView, afterWalletView,beforeWalletView, total_commissionView, typeView, balanceTypeView, trackingIdView, dateView;
        Colors colors;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            idView = itemView.findViewById(R.id.transferID);
            resultView = itemView.findViewById(R.id.paymentStatus);
            amountView = itemView.findViewById(R.id.debCredit);
            afterWalletView = itemView.findViewById(R.id.balance);
            dateView = itemView.findViewById(R.id.ledgerDate);
            trackingIdView = itemView.findViewById(R.id.comment);
            typeView = itemView.findViewById(R.id.type);
            balanceTypeView = itemView.findViewById(R.id.current_bal);
            colors = new Colors();
        }
    }
}
