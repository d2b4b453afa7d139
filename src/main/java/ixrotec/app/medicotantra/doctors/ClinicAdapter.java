/*
 * Lists clinics with their name and address lines, and filters them as the user types. itemsAll is
 * a copy of the list taken at construction and is always the set being searched, while items is
 * the list passed to the adapter, which the adapter's clear and add change. Filtering runs on a
 * background thread and keeps each clinic whose name, city, state or either address line contains
 * the typed text, ignoring case. Publishing the results replaces the adapter's contents on the UI
 * thread.
 */
package ixrotec.app.medicotantra.doctors;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import ixrotec.app.medicotantra.objects.Clinic;

import java.util.ArrayList;

public class ClinicAdapter extends ArrayAdapter<Clinic> {

    private ArrayList<Clinic> items;
    private ArrayList<Clinic> itemsAll;
    private ArrayList<Clinic> suggestions;
    private int viewResourceId;
	private final String MY_DEBUG_TAG = "ClinicAdapter";
    
    @SuppressWarnings("unchecked")
    public ClinicAdapter(Context context, int viewResourceId, ArrayList<Clinic> items) {
            super(context, viewResourceId, items);
            this.items = items;
            // The copy is shallow, so both lists share the same Clinic objects, but later clear
            // and add calls leave this snapshot untouched.
            this.itemsAll = (ArrayList<Clinic>) items.clone();
            this.suggestions = new ArrayList<Clinic>();
            this.viewResourceId = viewResourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            // Rows are recycled; a new one is inflated only when no old view is offered.
            if (v == null) {
                    LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    v = vi.inflate(viewResourceId, null);
            }
            Clinic clinic = items.get(position);
            if (clinic != null) {
                    TextView clinicName = (TextView) v.findViewById(R.id.tvClinicName);
                    TextView address1 = (TextView) v.findViewById(R.id.tvAddress1);
                    TextView address2 = (TextView) v.findViewById(R.id.tvAddress2);
                    TextView citystatecountry = (TextView) v.findViewById(R.id.tvCityStateCountry);
                    if (clinicName != null) {
                          clinicName.setText(clinic.getName());                            
                    }
                    if(address1 != null)
                    {
                    	address1.setText(clinic.getAddress1());
                    }
                    if(address2 != null)
                    {
                    	address2.setText(clinic.getAddress2());
                    }
                    if(citystatecountry != null)
                    {
                    	// City, state and country are joined with commas, e.g. "Pune, MH, India".
                    	citystatecountry.setText(clinic.getCity() + ", " + clinic.getState() + ", " + clinic.getCountry());
                    }
            }
            return v;
    }

    @Override
    public Filter getFilter() {
            return nameFilter;
    }

    Filter nameFilter = new Filter() {
            public String convertResultToString(Object resultValue) {
                    // The text used for a chosen suggestion is the clinic name alone.
                    return ((Clinic) (resultValue)).getName(); 
            }
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                    // A null constraint yields empty results with count 0, which publishResults
                    // ignores.
                    if(constraint != null) {
                            // A new list is created for each filtering run instead of reusing the
                            // previous suggestions.
                            suggestions = new ArrayList<Clinic>();
                            for (Clinic clinic : itemsAll) {
                                   if(clinic.getName().toLowerCase().contains(constraint.toString().toLowerCase())
                                    		 || clinic.getCity().toLowerCase().contains(constraint.toString().toLowerCase())
                                    		 || clinic.getState().toLowerCase().contains(constraint.toString().toLowerCase())
                                    		 || clinic.getAddress2().toLowerCase().contains(constraint.toString().toLowerCase())
                                    		 || clinic.getAddress1().toLowerCase().contains(constraint.toString().toLowerCase()))
                                    {
                                            suggestions.add(clinic);
                                    }
                            }
                            FilterResults filterResults = new FilterResults();
                            filterResults.values = suggestions;
                            filterResults.count = suggestions.size();
                            return filterResults;
                    } else {
                            return new FilterResults();
                    }
            }
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                    @SuppressWarnings("unchecked")
					ArrayList<Clinic> filteredList = (ArrayList<Clinic>) results.values;
                    // Contents are replaced only when there are matches, so a search with no match
                    // leaves the previous rows showing.
                    if(results != null && results.count > 0) {
                            clear();
                            for (Clinic c : filteredList) {
                                    add(c);
                            }
                            notifyDataSetChanged();
                    }
            }};
}
