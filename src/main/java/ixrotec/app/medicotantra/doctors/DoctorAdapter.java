/*
 * Backs a searchable list of doctors, showing a name and mobile number per row. The constructor
 * keeps the caller's list as items, which ArrayAdapter also displays and changes through clear and
 * add. A clone in itemsAll is what the filter searches, so narrowing the list never loses entries.
 * performFiltering collects matches off the UI thread, and publishResults swaps them into the
 * adapter.
 */
package ixrotec.app.medicotantra.doctors;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import ixrotec.app.medicotantra.objects.Doctor;

import java.util.ArrayList;

public class DoctorAdapter extends ArrayAdapter<Doctor> {
	
	private ArrayList<Doctor> items;
	private ArrayList<Doctor> itemsAll;
	private ArrayList<Doctor> suggestions;
	private int viewResourceId;
	private final String MY_DEBUG_TAG = "DoctorAdapter";

	
	public DoctorAdapter(Context context, int viewResourceId, ArrayList<Doctor> items) {
		super(context, viewResourceId, items);
		this.items = items;
		// A shallow copy: a separate list holding the same Doctor objects, unaffected by later
		// clear and add calls.
		this.itemsAll = (ArrayList<Doctor>) items.clone();
		this.suggestions = new ArrayList<Doctor>();
		this.viewResourceId = viewResourceId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		
		if (v == null) {
			LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(viewResourceId, null);
		}
		
		// items is the adapter's backing list, so positions follow the currently filtered
		// contents.
		Doctor doctor = items.get(position);
		
		if (doctor != null) {
			TextView doctorName = (TextView) v.findViewById(R.id.tvDoctorName);
			TextView doctorMobile = (TextView) v.findViewById(R.id.tvMobile);
			
			if (doctorMobile != null) {
				doctorMobile.setText(doctor.getMobile());
			}
			
			if (doctorName != null) {
				doctorName.setText(doctor.getName());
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

			// Picking a suggestion puts the doctor's name, not the mobile number, into the text
			// field.
			return ((Doctor) resultValue).getName();
		}

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults results;

			if (constraint != null) {
				// A fresh suggestions list on every pass, handed out as results.values, so a pass
				// never changes a list that publishResults may still be reading.
				suggestions = new ArrayList<Doctor>();
				
					for (Doctor doctor : itemsAll) {

						// Case-insensitive substring match on either field; for example,
						// constraint "SHA" matches any name containing "sha".
						if (doctor.getName().toLowerCase().contains(constraint.toString().toLowerCase()) || doctor.getMobile().toLowerCase().contains(constraint.toString().toLowerCase())) {
							suggestions.add(doctor);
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
			ArrayList<Doctor> filteredList = (ArrayList<Doctor>) results.values;

			// When nothing matches, the current contents are left as they are rather than emptied.
			if (results != null && results.count > 0) {

				clear();

				for (Doctor c : filteredList) {
					add(c);
				}

				notifyDataSetChanged();

			}
		}
	};
}
