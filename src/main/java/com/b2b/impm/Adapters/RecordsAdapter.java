/*
 * Backs a Spinner of money-transfer records. Each row and each drop-down row is built from the
 * groupid layout, with the record name, and its account when present, written into the txt view.
 * getIndex finds a label's position. getCountSpinner reads the text of the row built by the most
 * recent getView call, so its result depends on which position was drawn last.
 */
package com.b2b.impm.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.b2b.impm.Model.MTRecordsModel;
import com.b2b.impm.R;

import java.util.ArrayList;
import java.util.List;

public class RecordsAdapter extends ArrayAdapter<MTRecordsModel> {
        int groupid;
        List<MTRecordsModel> list;
        LayoutInflater inflater;
        View itemView;
        int pos;
        Context context;

        int textColor;

        /**
         * vg is the layout inflated for each row and id goes to the superclass. A textColor of 0
         * keeps the layout's own colour.
         */
        public RecordsAdapter(Context context, int vg, int id, ArrayList<MTRecordsModel> objects, int textColor) {
                super(context, id, objects);
                list = objects;
                inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                groupid = vg;
                this.textColor = textColor;
        }

        /**
         * Sets only the superclass state. list, inflater and groupid stay unset, so getView relies
         * on the five-argument constructor.
         */
        public RecordsAdapter(Context context, int textViewResourceId) {
                super(context, textViewResourceId);
        }



        public View getView(int position, View convertView, ViewGroup parent) {
                pos = position;
                itemView = inflater.inflate(groupid, parent, false);
                TextView txt = itemView.findViewById(R.id.txt);
                String name = list.get(pos).getName();
                String acc = list.get(pos).getAcc();
                // A name "N" with account "7" shows "N-7", and an empty account shows just "N". A
                // null account throws here.
                if (!acc.equals("")){
                        txt.setText(name + "-"+acc);
                }else {
                        txt.setText(name);
                }

                if (textColor != 0) {
                        txt.setTextColor(textColor);
                }
                return itemView;
        }

        /**
         * Drop-down rows reuse getView, so the open list looks the same as the closed selection.
         */
        public View getDropDownView(int position, View convertView,
                        ViewGroup parent) {
                return getView(position, convertView, parent);
        }

        /**
         * Returns text from itemView, the row getView built last. After the drop-down has drawn
         * other positions, that may not be the selected row, and before any getView call itemView
         * is null.
         */
        public String getCountSpinner(Spinner spinner) {
                String s = ((TextView) itemView.findViewById(R.id.txt))
                                .getText().toString();
                return s;
        }

        /**
         * Compares each item's toString ignoring case and stops at the first match. With no match
         * it returns 0, the same as a match at the first position.
         */
        public int getIndex(Spinner spinner, String myString) {
                int index = 0;

                for (int i = 0; i < spinner.getCount(); i++) {
                        if (spinner.getItemAtPosition(i).toString()
                                        .equalsIgnoreCase(myString)) {
                                index = i;
                                break;
                        }
                }
                return index;
        }

}
