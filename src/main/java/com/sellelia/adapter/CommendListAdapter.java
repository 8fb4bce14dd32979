/*
 * Backs a list view of comments: addCommendList replaces the held items and refreshes the view,
 * and getView binds each item's guest name, publish time and content into rows inflated from
 * commend_layout_item. Row views are recycled, and their TextViews are cached in a ViewHolder
 * stored as the row's tag.
 */
package com.sellelia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sellelia.bean.CommendItemBean;
import com.sellelia.doitandroid.activitys.R;

import java.util.ArrayList;
import java.util.List;

public class CommendListAdapter extends BaseAdapter {

	/**
	 * Created in the constructor and never reassigned, so it is never null after construction;
	 * getCount and getView both read it.
	 */
	private List<CommendItemBean> list = null;
	
	private LayoutInflater mInflater = null;
	
	public CommendListAdapter(Context context) {
		
		list = new ArrayList<CommendItemBean>();
		
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		
		return list.size();
	}

	@Override
	public CommendItemBean getItem(int position) {
		
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder;
		
		// Only a newly inflated row needs the three findViewById lookups; a recycled row already
		// carries its holder in its tag, set in this branch.
		if (convertView == null) {
			
			convertView = mInflater.inflate(R.layout.commend_layout_item, null);
			
			holder = new ViewHolder();
			
			holder.userNameTextView = (TextView) convertView.findViewById(R.id.userName_TextView);
			holder.timeTextView = (TextView) convertView.findViewById(R.id.time_TextView);
			holder.contentTextView = (TextView) convertView.findViewById(R.id.commend_Content_TextView);
			
			convertView.setTag(holder);
		} else {
			
			holder = (ViewHolder) convertView.getTag();
		}
		
		// position must be below getCount(); the list is only changed through addCommendList.
		CommendItemBean commendItemBean = list.get(position);
		
		holder.userNameTextView.setText(commendItemBean.guestname);
		holder.timeTextView.setText(commendItemBean.pubtime);
		holder.contentTextView.setText(commendItemBean.content);
		
		return convertView;
	}
	
	public void addCommendList(List<CommendItemBean> tempList) {
		
		// Null or empty input returns early and the current comments stay shown, so this method
		// can't empty the adapter.
		if (tempList == null || tempList.size() == 0 || list == null) {
			return ;
		}
		
		// Clearing first makes the call a replacement, not an append: holding 10 comments and
		// passing 4 leaves 4.
		list.clear();
		list.addAll(tempList);
		this.notifyDataSetChanged();
	}
	
	static final class ViewHolder {
		
		TextView userNameTextView;
		TextView timeTextView;
		TextView contentTextView;
	}
}
