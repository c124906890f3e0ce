/*
 * Supplies rows to an ExpandableListView: Items lists the group titles in order, and
 * ParentListItems maps each title to its child strings. Group rows show the title as plain text,
 * while child rows render their string through Html.fromHtml. Positions serve as ids, and every
 * child row is selectable.
 */
package com.b2b.impm.Adapters;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.b2b.impm.R;

import java.util.List;
import java.util.Map;

public class aboutusAdapter extends BaseExpandableListAdapter {

	private Activity context;
	private Map<String, List<String>> ParentListItems;
	private List<String> Items;

	public aboutusAdapter(Activity context, List<String> ParentListItemNames,
						  Map<String, List<String>> ChildListItemNames) {
		this.context = context;
		this.ParentListItems = ChildListItemNames;
		this.Items = ParentListItemNames;
	}

	public Object getChild(int groupPosition, int childPosition) {
		// Looks up the group's title in Items, then that title's list in ParentListItems; every
		// title must be a key in the map, or get returns null and this throws.
		return ParentListItems.get(Items.get(groupPosition)).get(childPosition);
	}

	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	/**
	 * Creates a child item for the ListView
	 */
	public View getChildView(int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {

		final String ChildList = (String) getChild(groupPosition, childPosition);
		LayoutInflater layoutinflater = context.getLayoutInflater();
		if (convertView == null) {
			// Inflating with a null root ignores the item layout's root layout params; a recycled
			// convertView is reused without inflating again.
			convertView = layoutinflater.inflate(R.layout.aboutus_child_list_item, null);
		}

		TextView ChildItems = (TextView) convertView.findViewById(R.id.textView1);
		// fromHtml lets child strings carry simple markup such as bold text or line breaks.
		ChildItems.setText(Html.fromHtml(ChildList));

		return convertView;
	}

	public int getChildrenCount(int groupPosition) {
		// The child count comes from the same map lookup as getChild, so the same key rule applies
		// here.
		return ParentListItems.get(Items.get(groupPosition)).size();
	}

	public Object getGroup(int groupPosition) {
		return Items.get(groupPosition);
	}

	public int getGroupCount() {
		return Items.size();
	}

	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	/**
	 * Creates a parent item for the ListView
	 */
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {

		final String ParentList = (String) getGroup(groupPosition);
		if (convertView == null) {
			LayoutInflater layoutInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// As with child rows, a new view is inflated only when no recycled one is passed in.
			convertView = layoutInflater.inflate(
					R.layout.aboutus_parent_list_item, null);
		}

		TextView ParentItems = (TextView) convertView
				.findViewById(R.id.textView1);
		ParentItems.setText(ParentList);

		return convertView;
	}

	public boolean hasStableIds() {
		return true;
	}

	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

}
