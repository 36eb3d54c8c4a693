/*
 * Autocomplete adapter whose filter asks the server for club suggestions and replaces its items
 * with the suggested names.
 */
package com.ixsaren.activities.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import com.ixsaren.R;
import com.ixsaren.persistency.Suggestion;
import com.ixsaren.utils.ServerRequestsHandler;

import java.util.ArrayList;

/**
 * Club names suggested by the API for the text typed so far, starting with the given text.
 */
public class SuggestionAdapter extends ArrayAdapter<String> {

	private String text;

	public SuggestionAdapter(Context context, String text) {
		super(context, R.layout.autocomplete_item, R.id.item, new ArrayList<String>());
		this.text = text;
	}

	@Override
	public Filter getFilter() {
		return new Filter() {
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				if (constraint != null) {
					// A null constraint keeps the previous text, so the request repeats it.
					text = constraint.toString();
				}
				ArrayList<String> names = new ArrayList<String>();
				try {
					for (Suggestion suggestion : ServerRequestsHandler.getInstance().getSuggestions(
							"http://api.clubs-service.example/2.0/clubs/suggestions.xml?keyword=" + text, "club")) {
						names.add(suggestion.getName());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				FilterResults results = new FilterResults();
				results.values = names;
				results.count = names.size();
				return results;
			}

			@Override
			@SuppressWarnings("unchecked")
			protected void publishResults(CharSequence constraint, FilterResults results) {
				// performFiltering runs on the filter's worker thread; this method runs on the UI
				// thread, where the adapter's items are replaced.
				clear();
				addAll((ArrayList<String>) results.values);
			}
		};
	}
}
