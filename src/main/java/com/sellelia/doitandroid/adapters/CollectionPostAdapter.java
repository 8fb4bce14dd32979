/*
 * Reuses CollectionAdapter's rows and hides the summary line after the parent has filled it.
 */
package com.sellelia.doitandroid.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.sellelia.doitandroid.activitys.R;
import com.sellelia.doitandroid.pojo.Collection;

import java.util.List;

/**
 * Saved topics: the title only (a topic's summary holds its board id).
 */
public class CollectionPostAdapter extends CollectionAdapter {

	public CollectionPostAdapter(List<Collection> list, Context context) {
		super(list, context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = super.getView(position, convertView, parent);
		// This runs on every call, not only on inflation, so both new and recycled rows end up
		// with the summary hidden.
		row.findViewById(R.id.tvSummary).setVisibility(View.GONE);
		return row;
	}
}
