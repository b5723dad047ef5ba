/*
 * Holds history URL entries for a dropdown, with each row showing its URL text. getFilter builds a
 * filter that matches against the snapshot taken at construction, then replaces the adapter's
 * contents with the matches. Because ArrayAdapter keeps the list it is given by reference, clear()
 * and addAll() rewrite the caller's list as well.
 */
package com.pelbera.aidashboard.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.pelbera.aidashboard.Model.HistoryUrlModel;
import com.pelbera.aidashboard.R;

import java.util.ArrayList;

/**
 * ArrayAdapter of history URLs with a substring filter. The superclass shows the list it is
 * handed; `allHistoryUrls` is a copy of it, which every filter searches.
 */
public class HistoryListAdapter extends ArrayAdapter<HistoryUrlModel> {
    public ArrayList<HistoryUrlModel> allHistoryUrls;
    public ArrayList<HistoryUrlModel> stringFilterList;
    public Context context;

    /**
     * The resource id 0 passed to the superclass is never used for inflation, because getView
     * inflates its own layout.
     */
    public HistoryListAdapter(Context context, ArrayList<HistoryUrlModel> objects) {
        super(context, 0, objects);
        this.context = context;
        // The snapshot is fixed at construction, so items added to the adapter later are never
        // matched by the filter.
        allHistoryUrls = new ArrayList<>(objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A layout is inflated only when no recycled view is passed in.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.result_text_view, parent, false);
        }
        TextView urlText = convertView.findViewById(R.id.tx_label);
        HistoryUrlModel item = getItem(position);
        // For a null item the text is left as it was, so a recycled view keeps its old URL.
        if (item != null) {
            urlText.setText(item.getUrl());
        }
        return convertView;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            public CharSequence convertResultToString(Object resultValue) {
                // A chosen suggestion is turned into its URL text rather than the object's
                // toString.
                return ((HistoryUrlModel) resultValue).getUrl();
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // A null constraint returns null, which publishResults ignores, so the current
                // list stays.
                if (constraint != null) {
                    String searchText = constraint.toString().trim();
                    FilterResults results = new FilterResults();
                    ArrayList<HistoryUrlModel> filteredList = new ArrayList<>();
                    // Input that is empty or made only of whitespace restores the whole snapshot.
                    if (searchText.isEmpty() && searchText.length() == 0) {
                        filteredList.addAll(allHistoryUrls);
                    } else {
                        for (HistoryUrlModel historyUrl : allHistoryUrls) {
                            // Matching is a case-insensitive substring test on trimmed text. For
                            // example, " ABC " becomes "abc" and matches a URL containing "xAbCx".
                            if (historyUrl.getUrl().trim().toLowerCase().contains(searchText.trim().toLowerCase())) {
                                filteredList.add(historyUrl);
                            }
                        }
                    }
                    results.values = filteredList;
                    results.count = filteredList.size();
                    return results;
                }
                return null;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Null results are skipped, so the list is replaced only after an actual filter
                // pass.
                if (results != null && results.values != null) {
                    clear();
                    // Refilling through clear and addAll changes the adapter's backing list before
                    // the refresh is triggered.
                    addAll((ArrayList<HistoryUrlModel>) results.values);
                    notifyDataSetChanged();
                }
            }
        };
    }
}
