/*
 * Shows a transaction receipt built from extras on the hosting activity's intent: date, order id,
 * type, service, amount, number and success code. An extra field is added whose contents depend on
 * the r_type extra. Without extras the layout stays unfilled and nothing else runs.
 */
package com.b2b.impm.Fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.b2b.impm.R;

import java.io.IOException;

public class FragmentReceipt extends Fragment {


    private TextView date, order_id, type, amount, mobile, service, ifsc,region,successcode;

    private String dateVal, serviceVal, amountVal, regionVal, mobileVal, ifscVal, successcodeVal, typeVal, order_idVal;

    String rTypeVal, serviceTypeVal;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_receipt, container, false);

        date = view.findViewById(R.id.date);
        order_id = view.findViewById(R.id.order_id);
        type = view.findViewById(R.id.type);
        service = view.findViewById(R.id.Service);
        amount = view.findViewById(R.id.amount);
        mobile = view.findViewById(R.id.mobile);
        ifsc = view.findViewById(R.id.ifsc);
        region = view.findViewById(R.id.region);
        successcode = view.findViewById(R.id.success_code);


        // Extras are read from the activity's intent, not from this fragment's arguments.
        Bundle bundle = requireActivity().getIntent().getExtras();

        if (bundle != null) {

            Log.d("FragmentReceipt","bundle: "+bundle);
             dateVal = bundle.getString("date");
            bundle.getString("status");
            amountVal = bundle.getString("amount");
            mobileVal = bundle.getString("number");
            order_idVal = bundle.getString("id");
            successcodeVal = bundle.getString("success_code");
            serviceTypeVal = bundle.getString("service");
            // rtype fills the type label, while the separate r_type key below picks which extra
            // fields appear.
            rTypeVal = bundle.getString("rtype");

            Log.d("FragmentReceipt","Service : "+serviceTypeVal);
            Log.d("FragmentReceipt","Type : "+rTypeVal);
            Log.d("FragmentReceipt","Success code : "+successcodeVal);

            date.setText(dateVal);
            order_id.setText("Order id :"+order_idVal);
            type.setText(rTypeVal);
            service.setText(serviceTypeVal);
            amount.setText(amountVal);
            mobile.setText(mobileVal);
            successcode.setText(successcodeVal);



            Log.d("FragmentReceipt","r_type : "+bundle.getString("r_type"));
            // For dmr receipts the ifsc view is revealed and the amount gets a rupee prefix, so
            // amount 500 shows as ₹.500. Both checks ignore case, and since one value cannot match
            // both, at most one branch runs.
            if("dmr".equalsIgnoreCase(bundle.getString("r_type"))) {
                ifscVal = bundle.getString("ifsc");
                ifsc.setText(ifscVal);
                ifsc.setVisibility(View.VISIBLE);
                amount.setText("\u20b9." + amountVal);
            }

            // For eb receipts the type label is replaced by eb_name, and the ifsc view is reused
            // to show eb_zone.
            if("eb".equalsIgnoreCase(bundle.getString("r_type"))) {
                 rTypeVal = bundle.getString("eb_name");
                type.setText(rTypeVal);
                ifscVal = bundle.getString("eb_zone");
                ifsc.setText(ifscVal);
                ifsc.setVisibility(View.VISIBLE);
               amount.setText(amountVal);
            }

            // Sends key event 120 (SysRq / print screen)
            try {
                // The command runs only when extras are present. If the process cannot be started,
                // the IOException is just logged and the receipt stays on screen.
                Runtime.getRuntime().exec("input keyevent 120");
            }catch (IOException e){
                e.printStackTrace();
            }
        }
        return view;
    }
}
