/*
 * Drives an expandable list where listDataHeader fixes the group order and listDataChild maps each
 * group's text to its child texts. Child lookups go through the group text, not the position.
 * Group and child views both pass their text to setTexts. setTexts splits it on "|" into a name
 * label and a count label.
 */
package ixrotec.app.medicotantra.listitem;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import ixrotec.app.medicotantra.doctors.R;

import java.util.HashMap;
import java.util.List;

/**
 * Shows report groups and their children. Every text is "name|count": the name goes to the left
 * label and the count to the right one.
 */
public class ExpandableListAdapter extends BaseExpandableListAdapter {

	private Context context;
	private List<String> listDataHeader;
	private HashMap<String, List<String>> listDataChild;

	public ExpandableListAdapter (Context context, List<String> listDataHeader,
			HashMap<String, List<String>> listDataChild) {

		this.context = context;
		this.listDataHeader = listDataHeader;
		this.listDataChild = listDataChild;
	}

	@Override
	public int getGroupCount () {

		return listDataHeader.size();
	}

	@Override
	public Object getGroup (int groupPosition) {

		return listDataHeader.get(groupPosition);
	}

	@Override
	public long getGroupId (int groupPosition) {

		// Ids are only positions, in line with hasStableIds returning false: they shift whenever
		// the lists change.
		return groupPosition;
	}

	@Override
	public int getChildrenCount (int groupPosition) {

		// A group without a child list, or with an empty one, has no children.
		List<String> children = listDataChild.get(listDataHeader.get(groupPosition));
		return children == null ? 0 : children.size();
	}

	@Override
	public Object getChild (int groupPosition, int childPosition) {

		// Children are found by the group's text, so two groups with equal text share one child
		// list.
		return listDataChild.get(listDataHeader.get(groupPosition)).get(childPosition);
	}

	@Override
	public long getChildId (int groupPosition, int childPosition) {

		return childPosition;
	}

	@Override
	public View getGroupView (int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {

		// A recycled group view is kept and only its two labels are rewritten.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.list_group, null);
		}
		setTexts((String) getGroup(groupPosition),
				(TextView) convertView.findViewById(R.id.lblListHeader),
				(TextView) convertView.findViewById(R.id.lblListHeaderCount));
		return convertView;
	}

	@Override
	public View getChildView (int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.list_item, null);
		}
		setTexts((String) getChild(groupPosition, childPosition),
				(TextView) convertView.findViewById(R.id.lblListItem),
				(TextView) convertView.findViewById(R.id.lblListItemCount));
		return convertView;
	}

	/**
	 * Splits "name|count" into the two labels; a missing part shows as "".
	 */
	private void setTexts (String text, TextView name, TextView count) {

		// The -1 limit keeps empty trailing parts, and only the first two parts are shown.
		// "Cardiology|12" gives "Cardiology" and "12". "Cardiology" alone gives an empty count.
		// "a|b|c" shows "a" and "b" and drops "c".
		String[] parts = text.split("\\|", -1);
		name.setText(parts[0]);
		count.setText(parts.length > 1 ? parts[1] : "");
	}

	@Override
	public boolean hasStableIds () {

		return false;
	}

	@Override
	public boolean isChildSelectable (int groupPosition, int childPosition) {

		return true;
	}
}
