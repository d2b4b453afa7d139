/*
 * An ArrayAdapter of Lab objects that shows each lab's name and first address line, and supplies a
 * filter for text-completion lists. A full copy of the starting list is kept for filtering, while
 * the displayed list is cleared and refilled with the matches each time the filter publishes.
 */
package ixrotec.app.medicotantra.doctors;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import ixrotec.app.medicotantra.objects.Lab;

import java.util.ArrayList;

public class LabAdapter extends ArrayAdapter<Lab> {

	private final String MY_DEBUG_TAG = "LabAdapter";
	private ArrayList<Lab> items;
	private ArrayList<Lab> itemsAll;
	private ArrayList<Lab> suggestions;
	private int viewResourceId;
	
	public LabAdapter(Context context, int viewResourceId, ArrayList<Lab> items) {
		super(context, viewResourceId, items);
		// The same list is given to the superclass, so clear() and add() in publishResults change
		// the caller's list as well.
		this.items = items;
		// A shallow snapshot taken at construction; every filter pass searches this copy, so
		// earlier narrowing never shrinks the pool of candidates.
		this.itemsAll = (ArrayList<Lab>) items.clone();
		this.suggestions = new ArrayList<Lab>();
		this.viewResourceId = viewResourceId;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(viewResourceId, null);
		}
		Lab lab = items.get(position);
		if (lab != null) {
			// Each missing view id is skipped by the null checks below, so the layout does not
			// need to contain both.
			TextView clinicName = (TextView) v.findViewById(R.id.tvClinicName);
			TextView address1 = (TextView) v.findViewById(R.id.tvAddress1);			
			
			if (clinicName != null) {
				clinicName.setText(lab.getName());
			}
			if (address1 != null) {
				address1.setText(lab.getAddress1());
			}
		}
		return v;
	}

	@Override
	public Filter getFilter() {
		return nameFilter;
	}

	Filter nameFilter = new Filter() {
	   @Override
	   public String convertResultToString(Object resultValue) {
	      return ((Lab)(resultValue)).getName();
	   }

	   @Override
	   protected FilterResults performFiltering(CharSequence constraint) {
	      FilterResults results;
	      // A null constraint yields empty results, which publishResults ignores, so the list
	      // stays as it was.
	      if(constraint != null) {
	         // A fresh suggestions list on each pass, so a pass never changes a list that
	         // publishResults may still be reading.
	         suggestions = new ArrayList<Lab>();
	         
	         for (Lab lab : itemsAll) {
	            // A case-insensitive substring match on either field; for example "city" matches a
	            // lab named "City Lab" or one whose first address line is "12 City Road".
	            if(lab.getName().toLowerCase().contains(constraint.toString().toLowerCase()) ||
	            		lab.getAddress1().toLowerCase().contains(constraint.toString().toLowerCase())) {
	               suggestions.add(lab);				
	            }
	         }
	         results = new FilterResults();
	         results.values = suggestions;
	         results.count = suggestions.size();
	         return results;
	      } else {
	         results = new FilterResults();
	         return results;
	      }
	   }

	   @Override
	   protected void publishResults(CharSequence constraint, FilterResults results) {
	      ArrayList<Lab> filteredList = (ArrayList<Lab>) results.values;
	      // A pass with no matches leaves the previously shown labs in place rather than clearing
	      // the list.
	      if(results != null && results.count > 0) {
	         clear();
	         for (Lab c : filteredList) {
	            add(c);
	         }
	         notifyDataSetChanged();
	      }
	   }
	};
}
