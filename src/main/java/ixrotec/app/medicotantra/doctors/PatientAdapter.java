/*
 * Supplies patient rows to a filterable list, showing each patient's name and mobile number. The
 * constructor keeps a copy of the starting patients, and the filter always searches that copy. The
 * filter then swaps the matching patients into the adapter's own list. The adapter, its backing
 * list and getView all share that one list, so the rows shown follow the last filter that had
 * matches.
 */
package ixrotec.app.medicotantra.doctors;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import ixrotec.app.medicotantra.objects.Patient;

import java.util.ArrayList;

public class PatientAdapter extends ArrayAdapter<Patient> {

    private final String MY_DEBUG_TAG = "PatientAdapter";
    private ArrayList<Patient> itemsAll;
    private ArrayList<Patient> suggestions;
    private int viewResourceId;
    private ArrayList<Patient> items;

    public PatientAdapter(Context context, int viewResourceId,
                          ArrayList<Patient> items) {
        super(context, viewResourceId, items);
        this.items = items;
        // A shallow copy is needed because the adapter's clear() empties `items`, which is also
        // its backing list; without the copy a later search could only find patients from the
        // previous result.
        this.itemsAll = (ArrayList<Patient>) items.clone();
        this.suggestions = new ArrayList<Patient>();
        this.viewResourceId = viewResourceId;
    }

    Filter nameFilter = new Filter() {
        @Override
        public String convertResultToString(Object resultValue) {
            // When a suggestion is chosen, the patient's name is the text put into the input.
            return ((Patient) (resultValue)).getName();
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults filterResults = null;
            if (constraint != null) {
                suggestions = new ArrayList<Patient>();
                // Match on either the patient's name or mobile number
                for (Patient patient : itemsAll) {
                    // Both sides are lower-cased, so the match is a case-insensitive substring
                    // test; for example "98" matches any patient whose mobile contains 98.
                    if (patient.getName().toLowerCase().contains(constraint.toString().toLowerCase()) || patient.getMobile().toLowerCase().contains(constraint.toString().toLowerCase())) {

                        suggestions.add(patient);

                    }
                }
                filterResults = new FilterResults();
                filterResults.values = suggestions;
                filterResults.count = suggestions.size();

            } else {
                // A null constraint gives a count of 0, so publishResults leaves the current rows
                // unchanged.
                filterResults = new FilterResults();
            }
            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            ArrayList<Patient> filteredList = (ArrayList<Patient>) results.values;
            // The rows are replaced only when there is at least one match; with no matches the
            // previous rows stay visible.
            if (results != null && results.count > 0) {
                clear();
                for (Patient c : filteredList) {
                    add(c);
                }
                notifyDataSetChanged();
            }
        }
    };

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            LayoutInflater vi;
            vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(viewResourceId, null);
        }
        // `items` is the same list that clear() and add() change, so position indexes the filtered
        // rows.
        Patient patient = items.get(position);
        if (patient != null) {
            TextView patientName = (TextView) v.findViewById(R.id.tvPatientName);
            TextView patientMobile = (TextView) v.findViewById(R.id.tvMobile);
            if (patientMobile != null) {
                patientMobile.setText(patient.getMobile());
            }
            if (patientName != null) {
                patientName.setText(patient.getName());
            }
        }
        return v;
    }

    @Override
    public Filter getFilter() {
        return nameFilter;
    }
}
