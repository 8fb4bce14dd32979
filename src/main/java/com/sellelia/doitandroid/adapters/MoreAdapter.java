/*
 * Builds menu rows from two parallel lists, one of drawable ids and one of labels, matched by
 * position.
 */
package com.sellelia.doitandroid.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sellelia.doitandroid.activitys.R;

import java.util.List;

/**
 * Rows of the "more" screen: icon i beside label i.
 */
public class MoreAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<Integer> icons;
	private List<String> labels;

	public MoreAdapter(Context context, List<Integer> icons, List<String> labels) {
		inflater = LayoutInflater.from(context);
		this.icons = icons;
		this.labels = labels;
	}

	public int getCount() {
		// The count comes from labels, so icons must hold at least as many entries or getView
		// fails on the missing index.
		return labels.size();
	}

	public String getItem(int position) {
		return labels.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// The cast needs more_item's root to be a TextView; the icon sits left of the text at its
		// natural size.
		TextView row = (TextView) (convertView != null ? convertView
				: inflater.inflate(R.layout.more_item, parent, false));
		row.setText(labels.get(position));
		row.setCompoundDrawablesWithIntrinsicBounds(icons.get(position), 0, 0, 0);
		return row;
	}
}
