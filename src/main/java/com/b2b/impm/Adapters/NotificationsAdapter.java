/*
 * Shows each dashboard entry's notification message as one line of text in a card_dash card, in
 * the order of the list it was given.
 */
package com.b2b.impm.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.b2b.impm.Model.SuHomeDashboard;
import com.b2b.impm.R;

import java.util.List;

public class NotificationsAdapter extends RecyclerView.Adapter<NotificationsAdapter.MyViewHolder> {

    private Context mContext;
    private List<SuHomeDashboard> dashboardList;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView msg;

        public MyViewHolder(View view) {
            super(view);
            msg = view.findViewById(R.id.notifyMsg);

        }
    }


    /**
     * The list is kept as given and only read here, so its owner must notify the adapter before
     * changes to it show up.
     */
    public NotificationsAdapter(Context mContext, List<SuHomeDashboard> dashboardList) {
        this.mContext = mContext;
        this.dashboardList = dashboardList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.card_dash, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        SuHomeDashboard suHomeDashboard = dashboardList.get(position);
        // Each bind overwrites the text, so a recycled card never keeps an older message.
        holder.msg.setText(suHomeDashboard.getNotifyMessage());
    }

    @Override
    public int getItemCount() {
        return dashboardList.size();
    }
}
