/*
 * Keeps its own copy of the rows, which addCollectionList replaces wholesale before asking the
 * list to redraw. getView reuses a recycled row when one is given and refills all three texts, so
 * no old values linger. Row ids are just positions.
 */
package com.sellelia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sellelia.bean.Collection;
import com.sellelia.doitandroid.activitys.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 收藏列表: one row per Collection with its title, summary (the author for a topic) and time.
 */
public class FavoriteListAdapter extends BaseAdapter {

	private List<Collection> list = new ArrayList<Collection>();

	private LayoutInflater mInflater = null;

	public FavoriteListAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
	}

	/**
	 * The rows are copied, so the caller may clear its list later; null or empty shows no rows.
	 */
	public void addCollectionList(List<Collection> tempList) {
		list.clear();
		if (tempList != null) {
			list.addAll(tempList);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Collection getItem(int position) {
		// Throws IndexOutOfBoundsException for a position outside 0 to getCount() - 1, as
		// ArrayList.get does.
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.favorite_layout_item, null);
		}
		// A type 2 row, a forum topic, gets the author label before its summary; every other type
		// shows the summary as it is.
		Collection c = list.get(position);
		((TextView) convertView.findViewById(R.id.item_title_TextView)).setText(c.getTitle());
		((TextView) convertView.findViewById(R.id.item_summary_TextView))
				.setText(c.getType() == 2 ? "作者: " + c.getSummary() : c.getSummary());
		((TextView) convertView.findViewById(R.id.news_time_TextView)).setText(c.getTime());
		return convertView;
	}
}
