/*
 * Lets a SimpleAdapter narrow its rows by typed text. The adapter draws from shown, a list of its
 * own, while all keeps every row. The Filter builds a match list from all, and publishResults then
 * swaps it into shown and tells the views to refresh. A row matches when the value under any
 * filter key, lower-cased, contains the lower-cased text anywhere, not only at its start.
 */
package com.ixmevan.econtact;

import android.content.Context;
import android.widget.Filter;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * SimpleAdapter for the AutoCompleteTextView: a row matches the typed text when the value under
 * one of the filter keys contains it, letter case aside.
 */
public class MyAdapter extends SimpleAdapter {

	private final List<Map<String, ?>> shown;

	private final List<Map<String, ?>> all;

	private final String[] filterKeys;

	public MyAdapter(Context context, List<? extends Map<String, ?>> data, int resource,
			String[] from, int[] to, String[] filterKeys) {
		// shown is a fresh copy, so clearing it when results arrive never empties the caller's
		// list.
		this(context, new ArrayList<Map<String, ?>>(data), data, resource, from, to, filterKeys);
	}

	private MyAdapter(Context context, List<Map<String, ?>> shown, List<? extends Map<String, ?>> all,
			int resource, String[] from, int[] to, String[] filterKeys) {
		super(context, shown, resource, from, to);
		this.shown = shown;
		this.all = new ArrayList<Map<String, ?>>(all);
		this.filterKeys = filterKeys;
	}

	@Override
	public Filter getFilter() {
		return new Filter() {
			@Override
			protected FilterResults performFiltering(CharSequence prefix) {
				List<Map<String, ?>> matches = new ArrayList<Map<String, ?>>();
				String typed = prefix == null ? "" : prefix.toString().toLowerCase();
				for (Map<String, ?> row : all) {
					for (String key : filterKeys) {
						Object value = row.get(key);
						// Empty or null text matches each row that has a non-null value under some
						// filter key. The break keeps a row from being added once per matching
						// key.
						if (value != null && value.toString().toLowerCase().contains(typed)) {
							matches.add(row);
							break;
						}
					}
				}
				FilterResults results = new FilterResults();
				results.values = matches;
				results.count = matches.size();
				return results;
			}

			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
				shown.clear();
				shown.addAll((List<Map<String, ?>>) results.values);
				notifyDataSetChanged();
			}
		};
	}
}
