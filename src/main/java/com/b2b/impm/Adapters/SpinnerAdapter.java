/*
 * Backs a Spinner of service providers, each row showing a logo and the provider name. getView
 * inflates the groupid layout, picks the logo drawable from the provider ID string and writes the
 * name into txt, and drop-down rows are built the same way. itemView and pos are overwritten on
 * each getView call, and getCountSpinner reads the txt view of whichever row was built last.
 * getIndex searches the spinner's items for a label and returns its position.
 */
package com.b2b.impm.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.b2b.impm.Model.ServiceProviderModel;
import com.b2b.impm.R;

import java.util.ArrayList;
import java.util.List;

public class SpinnerAdapter extends ArrayAdapter<ServiceProviderModel> {
	int groupid;
	List<ServiceProviderModel> list;
	LayoutInflater inflater;
	View itemView;
	int pos;
	Context context;
	String type;

	int textColor;

	/**
	 * vg is the layout inflated per row and id is the resource passed to the superclass. A
	 * textColor of 0 leaves the layout's colour.
	 */
	public SpinnerAdapter(Context context, int vg, int id, ArrayList<ServiceProviderModel> objects, String type, int textColor) {
		super(context, id, objects);
		list = objects;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		groupid = vg;
		this.type = type;
		this.textColor = textColor;
	}

	/**
	 * Only the superclass is set up here. list, inflater and groupid stay unset, so getView needs
	 * the six-argument constructor.
	 */
	public SpinnerAdapter(Context context, int textViewResourceId) {
		super(context, textViewResourceId);
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		pos = position;

		// Each call inflates a new row and stores it in itemView, which getCountSpinner later
		// reads.
		itemView = inflater.inflate(groupid, parent, false);
		ImageView image = (ImageView) itemView.findViewById(R.id.img);

		// operator logo by provider id
		String providerId = list.get(pos).getID();
		// IDs match as exact strings, so "01" or " 1" fall to the default logo. Several IDs share
		// one drawable, for example "1" and "34", and any ID without a case gets defaultimg. A
		// null ID throws NullPointerException, as a switch on a String does.
		switch (providerId){
			case "1": image.setImageResource(R.drawable.airtel); break;
			case "34": image.setImageResource(R.drawable.airtel); break;
			case "2": image.setImageResource(R.drawable.vodafone); break;
			case "3": image.setImageResource(R.drawable.bsnl); break;
			case "16": image.setImageResource(R.drawable.bsnl); break;
			case "4": image.setImageResource(R.drawable.reliancecdma); break;
			case "5": image.setImageResource(R.drawable.reliancegsm); break;
			case "6": image.setImageResource(R.drawable.aircel); break;
			case "7": image.setImageResource(R.drawable.idea); break;
			case "8": image.setImageResource(R.drawable.tataindicom); break;
			case "9": image.setImageResource(R.drawable.loop); break;
			case "26": image.setImageResource(R.drawable.loop); break;
			case "10": image.setImageResource(R.drawable.tatadocomo); break;
			case "19": image.setImageResource(R.drawable.tatadocomo); break;
			case "11": image.setImageResource(R.drawable.virgincdma); break;
			case "12": image.setImageResource(R.drawable.mts); break;
			case "13": image.setImageResource(R.drawable.virgingsm); break;
			case "14": image.setImageResource(R.drawable.unior); break;
			case "57": image.setImageResource(R.drawable.unior); break;
			case "15": image.setImageResource(R.drawable.videocon); break;
			case "18": image.setImageResource(R.drawable.videocon); break;
			case "17": image.setImageResource(R.drawable.mtnl); break;
			case "35": image.setImageResource(R.drawable.mtnl); break;
			case "59": image.setImageResource(R.drawable.mtnl); break;
			case "20": image.setImageResource(R.drawable.airtel_postpaid); break;
			case "21": image.setImageResource(R.drawable.bsnl_postpaid); break;
			case "22": image.setImageResource(R.drawable.vodafone_postpaid); break;
			case "23": image.setImageResource(R.drawable.idea_postpaid); break;
			case "24": image.setImageResource(R.drawable.tataindicom_postpaid); break;
			case "25": image.setImageResource(R.drawable.docomo_postpaid); break;
			case "27": image.setImageResource(R.drawable.reliance_postpaid); break;
			case "28": image.setImageResource(R.drawable.airtel_dth); break;
			case "29": image.setImageResource(R.drawable.dishtv_dth); break;
			case "30": image.setImageResource(R.drawable.reliance_dth); break;
			case "31": image.setImageResource(R.drawable.sundirect_dth); break;
			case "32": image.setImageResource(R.drawable.tatasky_dth); break;
			case "33": image.setImageResource(R.drawable.videocon_dth); break;
			case "36": image.setImageResource(R.drawable.reliance); break;
			case "37": image.setImageResource(R.drawable.reliance); break;
			case "51": image.setImageResource(R.drawable.aircel_postpaid); break;
			case "52": image.setImageResource(R.drawable.mts_postpaid); break;
			case "58": image.setImageResource(R.drawable.jio); break;
			// Unmatched IDs, including an empty one, land here so every row still shows an image.
			default:image.setImageResource(R.drawable.defaultimg); break;
		}

		TextView txt = (TextView) itemView.findViewById(R.id.txt);
		// The name comes from the same list entry as the logo, so the image and label describe one
		// provider.
		txt.setText(list.get(pos).getName());

		// Zero is the "no override" value, so a colour that is exactly 0 cannot be applied through
		// this adapter.
		if (textColor != 0) {
			txt.setTextColor(textColor);
		}

		return itemView;
	}

	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return getView(position, convertView, parent);
	}

	/**
	 * The result comes from itemView alone, the row getView built last. Once the drop-down has
	 * drawn other positions, that may not be the selected one, and before any getView call
	 * itemView is null.
	 */
	public String getCountSpinner(Spinner spinner) {
		String s = ((TextView) itemView.findViewById(R.id.txt)).getText().toString();
		return s;
	}

	/**
	 * Compares each item's toString ignoring case, and the first match wins. A missing label
	 * returns 0, which cannot be told apart from a match at position 0.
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
