/*
 * Feeds a list view of board posts: addInvitationList replaces the held Invitation list and
 * refreshes the view, and getView fills plate_list_item rows with the author, subject, date, reply
 * count and view count, plus a marker icon for posts whose digest value is positive. Rows are
 * recycled, and their child views are cached in a ViewHolder kept as the row tag.
 */
package com.sellelia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellelia.bean.Invitation;
import com.sellelia.doitandroid.activitys.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 
* <p>Title: ListItemAdapter</p>
* <p>Description:ListView 的Adapter</p>
 */
public class ListItemAdapter extends BaseAdapter {

	private LayoutInflater layoutInflater;
	private List<Invitation> invitationList = null;  //板块帖子集合
	
	public ListItemAdapter(Context context){
		this.layoutInflater = LayoutInflater.from(context);
		this.invitationList = new ArrayList<Invitation>();
	}
	
	@Override
	public int getCount() {
		return invitationList.size();
	}

	@Override
	public Invitation getItem(int position) {
		return invitationList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	
		ViewHolder holder;
		// Only a newly inflated row does the findViewById lookups; recycled rows reuse the holder
		// saved in their tag.
		if(convertView == null){
			convertView = layoutInflater.inflate(R.layout.plate_list_item, null);
			
			holder = new ViewHolder();
			
			holder.TypeImageView = (ImageView)convertView.findViewById(R.id.tip_type);
			holder.send_tip_name = (TextView)convertView.findViewById(R.id.send_tip_name);
			holder.tip_title = (TextView)convertView.findViewById(R.id.tip_title);
			holder.tip_time = (TextView)convertView.findViewById(R.id.tip_time);
			holder.tip_replay_count = (TextView)convertView.findViewById(R.id.tip_replay_count);
			holder.tip_views_count = (TextView)convertView.findViewById(R.id.tip_views_count);
			
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		Invitation iv = invitationList.get(position);
		// Both branches set the icon because a recycled row would otherwise keep the marker of the
		// post it showed before: digest 0 clears it, and digest 2 shows club_jing.
		if(iv.getDigest() > 0){
			holder.TypeImageView.setImageResource(R.drawable.club_jing);
		}else{
			holder.TypeImageView.setImageDrawable(null);
		}
		holder.send_tip_name.setText(iv.getAuthor());
		holder.tip_title.setText(iv.getSubejct());
		holder.tip_time.setText(iv.getDateline());
		holder.tip_replay_count.setText(iv.getReplies());
		holder.tip_views_count.setText(iv.getViews());
		
		return convertView;
	}
	
	static final class ViewHolder{
		ImageView TypeImageView;
		TextView send_tip_name;
		TextView tip_title;
		TextView tip_time;
		TextView tip_replay_count;
		TextView tip_views_count;
	}
	
	public void addInvitationList(List<Invitation> tempList){
		// Null or empty input is ignored and the current posts remain; otherwise the list is
		// cleared and refilled, which replaces it rather than appending.
		if (tempList == null || tempList.size() == 0 || invitationList == null) {
			return ;
		}
		
		invitationList.clear();
		invitationList.addAll(tempList);
		this.notifyDataSetChanged();
	}
	

}
