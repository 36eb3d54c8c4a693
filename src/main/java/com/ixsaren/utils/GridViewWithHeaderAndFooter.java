/*
 * Wraps the caller's adapter in one that appends the footer views after its items. The grid counts
 * items plus footers and gets a footer view for any position past the last item, while item data,
 * ids, view types and clicks stay with the wrapped adapter. Change notices pass straight through
 * to that adapter.
 */
package com.ixsaren.utils;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;

/**
 * A GridView whose footer views show after the items. Footers are added before the adapter is
 * set; the items keep their positions and the footers take no clicks.
 */
public class GridViewWithHeaderAndFooter extends GridView {

	/**
	 * Kept in the order added, so footer k sits at position items.getCount() + k.
	 */
	private final ArrayList<View> footers = new ArrayList<View>();

	public GridViewWithHeaderAndFooter(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void addFooterView(View footer) {
		footers.add(footer);
	}

	@Override
	public void setAdapter(final ListAdapter items) {
		super.setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				return items.getCount() + footers.size();
			}

			@Override
			public Object getItem(int position) {
				// Positions past the items carry no data and, below, the id -1.
				return position < items.getCount() ? items.getItem(position) : null;
			}

			@Override
			public long getItemId(int position) {
				return position < items.getCount() ? items.getItemId(position) : -1;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				int count = items.getCount();
				// Subtracting the item count turns a grid position into a footer index: with 5
				// items, position 5 gives footer 0.
				return position < count ? items.getView(position, convertView, parent) : footers.get(position - count);
			}

			@Override
			public int getViewTypeCount() {
				return items.getViewTypeCount();
			}

			@Override
			public int getItemViewType(int position) {
				// Footers are kept out of the recycler.
				return position < items.getCount() ? items.getItemViewType(position) : IGNORE_ITEM_VIEW_TYPE;
			}

			@Override
			public boolean areAllItemsEnabled() {
				// False makes the grid ask isEnabled for each position, which is how the footers
				// are kept from being selected or clicked.
				return false;
			}

			@Override
			public boolean isEnabled(int position) {
				return position < items.getCount() && items.isEnabled(position);
			}

			@Override
			public void registerDataSetObserver(DataSetObserver observer) {
				// Observers go to the wrapped adapter, so its change notices reach the grid, which
				// then rereads the count with the footers.
				items.registerDataSetObserver(observer);
			}

			@Override
			public void unregisterDataSetObserver(DataSetObserver observer) {
				items.unregisterDataSetObserver(observer);
			}
		});
	}
}
