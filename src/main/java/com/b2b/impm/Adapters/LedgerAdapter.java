/*
 * Shows ledger report rows in card_ledger_report cards: transfer ID, date, type, balance, an
 * HTML-rendered comment, and a single debit-or-credit cell whose text and background depend on
 * which amount is above zero. The adapter only reads its list and has no method that changes it.
 */
package com.b2b.impm.Adapters;

import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.b2b.impm.Constants.Colors;
import com.b2b.impm.Model.LedgerReportModel;
import com.b2b.impm.R;

import java.util.List;

public class LedgerAdapter extends RecyclerView.Adapter<LedgerAdapter.MyViewHolder> {
    private List<LedgerReportModel> ledgerLists;
    private Fragment mContext;
    public LedgerAdapter(Fragment mContext, List<LedgerReportModel> ledgerLists) {
        this.mContext = mContext;
        this.ledgerLists = ledgerLists;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView transferIDText, dateText, typeText, dbcrText, balanceText, commentText;
        Colors colors;
        public MyViewHolder(View view) {
            super(view);
            transferIDText = (TextView) view.findViewById(R.id.transferID);
            dateText = (TextView) view.findViewById(R.id.ledgerDate);
            typeText = (TextView) view.findViewById(R.id.type);
            balanceText = (TextView) view.findViewById(R.id.balance);
            commentText = (TextView) view.findViewById(R.id.comment);
            dbcrText = (TextView) view.findViewById(R.id.debCredit);
            colors = new Colors();
        }
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.card_ledger_report, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        LedgerReportModel report = ledgerLists.get(position);
        holder.transferIDText.setText(report.getTransID());
        holder.dateText.setText(report.getDate());
        holder.typeText.setText(report.getType());
        holder.balanceText.setText(report.getBalance());
        holder.commentText.setText(Html.fromHtml(report.getComment()));
        // Both strings must parse as floats: a non-numeric value throws NumberFormatException and
        // null throws as well, failing this bind. Example: debit "0.00" and credit "250" give 0
        // and 250, so the credit branch shows "250" on green.
        float debit = Float.parseFloat(report.getDebit());
        float credit= Float.parseFloat(report.getCredit());
        // Debit wins: if both are above zero, only the debit is shown, in red. If neither is above
        // zero, this view is cleared.
        if (debit > 0) {
            holder.dbcrText.setBackgroundColor(Color.parseColor("#F44336"));
            // Shows the original string rather than the parsed float, so formatting such as
            // "250.00" is kept.
            holder.dbcrText.setText(report.getDebit());
        } else if (credit > 0) {
            holder.dbcrText.setBackgroundColor(Color.parseColor("#8BC34A"));
            holder.dbcrText.setText(report.getCredit());
        } else {
            // Clearing both text and colour matters because holders are reused; without it a zero
            // row would show the previous row's amount.
            holder.dbcrText.setBackgroundColor(Color.TRANSPARENT);
            holder.dbcrText.setText("");
        }
    }


    @Override
    public int getItemCount() {
        return ledgerLists.size();
    }
}
