/*
 * Shows plans in a RecyclerView, one card_plans card per PlanModel. Binding writes the amount,
 * validity, description and talktime, and hides or blanks the optional parts.
 */
package com.b2b.impm.Adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.b2b.impm.Model.PlanModel;
import com.b2b.impm.R;

import java.util.List;

public class PlanAdapter extends RecyclerView.Adapter<PlanAdapter.MyViewHolder> {

    private List<PlanModel> planModelList;
    Fragment mContext;

    public PlanAdapter(Fragment fragment, List<PlanModel> planModelList) {
        this.mContext = fragment;
        this.planModelList = planModelList;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.card_plans, parent, false);

        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        PlanModel planModel = planModelList.get(position);

        // Prefixes the amount with a fixed character written as a Unicode escape, rather than
        // taking it from a string resource.
        holder.amountTextView.setText("\u20b9" + planModel.getAmount());
        // An empty validity removes the row with GONE so it takes no space. A null validity is not
        // equal to "", so it would display as "Validity : null".
        if (!"".equals(planModel.getValidity())) {
            holder.validityTextView.setText("Validity : " + planModel.getValidity());
            holder.validityTextView.setVisibility(View.VISIBLE);
        } else {
            holder.validityTextView.setVisibility(View.GONE);
        }
        holder.descTextView.setText(planModel.getDesc());

        // Only the exact text "0.0" blanks the talktime, so "0" still shows as "Talktime : 0". The
        // view stays visible either way, unlike validity. Calling equals on the value throws if it
        // is null.
        if (planModel.getTalkTime().equals("0.0")){
            holder.talktimeTextView.setText("");
        }else {
            holder.talktimeTextView.setText("Talktime : " + planModel.getTalkTime());
        }
    }

    @Override
    public int getItemCount() {
        return planModelList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        TextView amountTextView, validityTextView, descTextView, talktimeTextView;
        RecyclerView recyclerView;

        public MyViewHolder(View view) {
            super(view);

            amountTextView = view.findViewById(R.id.planAmountText);
            validityTextView = view.findViewById(R.id.validityText);
            descTextView = view.findViewById(R.id.descriptionText);
            recyclerView = view.findViewById(R.id.plansRecyclerView);
            talktimeTextView = view.findViewById(R.id.talktimeText);
        }
    }
}
