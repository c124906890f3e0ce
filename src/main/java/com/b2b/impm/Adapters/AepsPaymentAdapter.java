/*
 * Binds each payment record in the list to a report card, showing the amount, commission and
 * after-balance behind the rupee sign from resources. The adapter only displays data and never
 * changes its list.
 */
package com.b2b.impm.Adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.b2b.impm.Constants.Colors;
import com.b2b.impm.Model.AepsPaymentModel;
import com.b2b.impm.R;

import java.util.List;

/**
 * Display-only adapter; the caller owns the list and must call a notify method after changing it.
 */
public class AepsPaymentAdapter extends RecyclerView.Adapter<AepsPaymentAdapter.MyViewHolder> {


    /**
     * Used only to read resources in onBindViewHolder.
     */
    private Fragment mContext;
    private List<AepsPaymentModel> ledgerLists;




    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView m_name;
        TextView mobile;
        TextView aeps_id;
        TextView date;
        TextView name;
        TextView amount;
        TextView cus_mob;
        TextView status;
        TextView bankRefId;
        TextView type;
        TextView tid;
        TextView commission;
        TextView aftBal;
        TextView api_remark;
        Colors colors;

        /**
         * Looks up every view once, so each bind is only a series of setText calls.
         */
        public MyViewHolder(View view) {
            super(view);

            m_name = (TextView) view.findViewById(R.id.ret_username);
            mobile = (TextView) view.findViewById(R.id.ret_mobileNumber);
            aeps_id =  (TextView) view.findViewById(R.id.id);
            date =  (TextView) view.findViewById(R.id.rDate);
            name =  (TextView) view.findViewById(R.id.bank);
            amount =  (TextView) view.findViewById(R.id.dep_bank);
            cus_mob =  (TextView) view.findViewById(R.id.paymentmode);
            status =  (TextView) view.findViewById(R.id.dep_branch);
            bankRefId =  (TextView) view.findViewById(R.id.amount);
            type =  (TextView) view.findViewById(R.id.ref_id);
            tid =  (TextView) view.findViewById(R.id.status);
            commission =  (TextView) view.findViewById(R.id.trans_name);
            aftBal =  (TextView) view.findViewById(R.id.ret_afterbalance);
            api_remark =  (TextView) view.findViewById(R.id.api_remark);
            colors = new Colors();

        }
    }



    public AepsPaymentAdapter(Fragment mContext, List<AepsPaymentModel> ledgerLists) {
        this.mContext = mContext;
        this.ledgerLists = ledgerLists;
    }

    @Override
    public AepsPaymentAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.card_aeps_report, parent, false);

        return new AepsPaymentAdapter.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // Every field is set on each bind, so a reused card keeps nothing from its previous row.
        AepsPaymentModel aeps = ledgerLists.get(position);
        holder.m_name.setText(aeps.getM_name());
        holder.aeps_id.setText(aeps.getId());
        holder.date.setText(aeps.getDate());
        holder.name.setText(aeps.getCard_name());
        // String concatenation puts the rupee sign before the value: an amount of 250 shows as the
        // sign followed by 250, and a null amount would show as the sign followed by "null".
        holder.amount.setText(mContext.getResources().getString(R.string.indian_rupee) + aeps.getAmount());
        holder.status.setText(aeps.getResult());
        holder.bankRefId.setText(aeps.getBank_id());
        holder.type.setText(aeps.getType_aeps());
        holder.tid.setText(aeps.getTrackingId());
        holder.commission.setText(mContext.getResources().getString(R.string.indian_rupee) + aeps.getTotal_commission());
        holder.aftBal.setText(mContext.getResources().getString(R.string.indian_rupee) + aeps.getAfterWallet());
        holder.mobile.setText(aeps.getKyc_mobile());
        holder.cus_mob.setText(aeps.getCus_num());
        holder.api_remark.setText(aeps.getApi_remark());
    }




    @Override
    public int getItemCount() {
        // Size of the list as it was passed in; the list is not copied.
        return ledgerLists.size();
    }




}
