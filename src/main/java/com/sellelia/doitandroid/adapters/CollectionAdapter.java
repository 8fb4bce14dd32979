/*
 * Adapts a list of Collection items to rows, filling the title and summary of each. The list is
 * kept by reference, so deleteData and addMoreData change the caller's list and then ask the list
 * view to redraw.
 */
package com.sellelia.doitandroid.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sellelia.doitandroid.activitys.R;
import com.sellelia.doitandroid.pojo.Collection;

import java.util.List;

/**
 * Saved news: title and summary in a news_item row without picture.
 */
public class CollectionAdapter extends BaseAdapter {
	private List<Collection> list;
	private LayoutInflater inflater;

	public CollectionAdapter(List<Collection> list, Context context) {
		this.list = list;
		inflater = LayoutInflater.from(context);
	}

	public int getCount() {
		return list.size();
	}

	public Collection getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// The picture is hidden only when a row is first inflated; recycled rows keep it
			// hidden, since nothing here shows it again.
			convertView = inflater.inflate(R.layout.news_item, null);
			convertView.findViewById(R.id.ivPicture).setVisibility(View.GONE);
		}
		Collection c = list.get(position);
		((TextView) convertView.findViewById(R.id.tvTitle)).setText(c.getTitle());
		((TextView) convertView.findViewById(R.id.tvSummary)).setText(c.getSummary());
		return convertView;
	}

	/**
	 * position must lie within the list, or remove throws.
	 */
	public void deleteData(int position) {
		list.remove(position);
		notifyDataSetChanged();
	}

	public void addMoreData(List<Collection> more) {
		list.addAll(more);
		notifyDataSetChanged();
	}
}
