/*
 * Draws each row from the list it was given. Section rows get the section layout with their title
 * and have their click and long-click handling removed. Entry rows get the entry layout and show
 * title, address, timings and days. The item's isSection answer picks both the layout and the
 * cast.
 */
package ixrotec.app.medicotantra.listitem;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import ixrotec.app.medicotantra.doctors.R;

import java.util.ArrayList;

/**
 * Renders a mixed list of section headers and plain entries, in the order of the list.
 */
public class EntryAdapter extends ArrayAdapter<Item> {

	private ArrayList<Item> items;
	private LayoutInflater vi;

	public EntryAdapter (Context context, ArrayList<Item> items,
			DisplayMetrics metrics) {

		super(context, 0, items);
		this.items = items;
		vi = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView (int position, View convertView, ViewGroup parent) {

		View v = convertView;

		// A null item skips both branches and returns convertView unchanged.
		final Item i = items.get(position);

		if (i != null) {
			if (i.isSection()) {

				SectionItem si = (SectionItem) i;
				// A fresh view per row, so a section view is never reused as an entry row.
				v = vi.inflate(R.layout.list_item_section, null);

				v.setOnClickListener(null);
				v.setOnLongClickListener(null);
				v.setLongClickable(false);

				TextView sectionView = (TextView) v
						.findViewById(R.id.list_item_section_text);
				sectionView.setText(si.getTitle());
			} else {
				EntryItem ei = (EntryItem) i;
				// Entry rows also inflate a new view on every call and never reuse convertView.
				v = vi.inflate(R.layout.list_item_entry, null);

				TextView title = (TextView) v
						.findViewById(R.id.list_item_entry_title);
				TextView address = (TextView) v
						.findViewById(R.id.list_item_entry_address);
				TextView timings = (TextView) v
						.findViewById(R.id.list_item_entry_timings);
				TextView days = (TextView) v
						.findViewById(R.id.list_item_entry_days);

				// Each label is filled only if the entry layout has that id, so a layout lacking
				// one of them still renders the rest.
				if (title != null) {
					title.setText(ei.title);
				}
				if (address != null) {
					address.setText(ei.address);
				}
				if (timings != null) {
					timings.setText(ei.timings);
				}
				if (days != null) {
					days.setText(ei.days);
				}
			}
		}
		return v;
	}
}
