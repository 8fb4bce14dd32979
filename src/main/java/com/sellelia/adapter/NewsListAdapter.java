/*
 * Drives a news list: addNewsList replaces the held NewsItemBean list, and getView fills
 * news_item_layout rows with the title, summary and a formatted time, and may also load the item's
 * picture. Titles of items whose id is in HostoryConfigData are drawn gray and the others in
 * text_blue_color. Each bound row gets a click listener that grays the title and opens
 * NewsDetailActivity, passing the item as a Parcelable under the key newsItemBean.
 */
package com.sellelia.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sellelia.bean.GlobalValues;
import com.sellelia.bean.HostoryConfigData;
import com.sellelia.bean.NewsItemBean;
import com.sellelia.doitandroid.activitys.NewsDetailActivity;
import com.sellelia.doitandroid.activitys.R;
import com.sellelia.utils.Utils;
import com.sellelia.views.WebImageView;

import java.util.ArrayList;
import java.util.List;

public class NewsListAdapter extends BaseAdapter {
	
	private List<NewsItemBean> list = null;  //新闻内容
	/**
	 * Used for resource lookups, the network check, image loading, and starting the detail
	 * activity from click listeners.
	 */
	private Context context = null;
	private LayoutInflater mInflater = null;  //Inflater引擎
	
	public NewsListAdapter(Context context) {
		this.context = context;
		list = new ArrayList<NewsItemBean>();
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public NewsItemBean getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.news_item_layout, null);
			
			holder = new ViewHolder();
			 
			holder.imageView = (WebImageView) convertView.findViewById(R.id.item_ImageView);
			holder.titleTextView = (TextView) convertView.findViewById(R.id.item_title_TextView);
			holder.summaryTextView = (TextView) convertView.findViewById(R.id.item_summary_TextView);
			holder.timeTextView = (TextView) convertView.findViewById(R.id.news_time_TextView);
			holder.comTextView = (TextView) convertView.findViewById(R.id.news_com_TextView);
			
			convertView.setTag(holder);
		} else {
			
			holder = (ViewHolder) convertView.getTag();
		}
		
		NewsItemBean newsItemBean = list.get(position);
		
		// The picture shows when the global image setting is on, or when
		// Utils.network_Identification returns 2 even with the setting off; otherwise the view is
		// set to GONE so the row keeps no space for it.
		if(GlobalValues.getInstance().isShowImage||(Utils.network_Identification(context)==2)){
			holder.imageView.setVisibility(View.VISIBLE);
			holder.imageView.setImageWithURL(context, newsItemBean.picURL,R.drawable.news_default_header);
		} else {
			holder.imageView.setVisibility(View.GONE);
		}
		// Both branches set a color because a recycled row would otherwise keep the color of the
		// previous item.
		if(HostoryConfigData.getInstance().containsConfig(newsItemBean.id)){  //比较ID
			holder.titleTextView.setTextColor(Color.GRAY);
		}else{
			holder.titleTextView.setTextColor(context.getResources().getColor(R.color.text_blue_color));
		}
		holder.titleTextView.setText(newsItemBean.title);
		holder.summaryTextView.setText(newsItemBean.summary);
		holder.timeTextView.setText(Utils.timeDeal(newsItemBean.time));
		// A new listener is set on every bind, so a recycled row opens the item now at this
		// position and not the one it showed before.
		convertView.setOnClickListener(new ItemOnClick(newsItemBean,holder.titleTextView));
		return convertView;
	}
	
	 private class ItemOnClick implements View.OnClickListener{
		private NewsItemBean newsItemBean=null;
		private TextView titleTextView;
		public ItemOnClick(NewsItemBean newsItemBean,TextView titleTextView){
			this.newsItemBean=newsItemBean;
			this.titleTextView=titleTextView;
		}
		@Override
		public void onClick(View v) {
			// Grays the title at once, the same color getView uses for items already in the
			// history config.
			titleTextView.setTextColor(Color.GRAY);
			Intent intent = new Intent(context, NewsDetailActivity.class);
			Bundle mBundle = new Bundle();
			mBundle.putParcelable("newsItemBean", newsItemBean);
			intent.putExtras(mBundle);
			context.startActivity(intent);
		}
		
	}
	
	static final class ViewHolder {
		
		WebImageView imageView;
		TextView titleTextView;
		TextView summaryTextView;
		TextView timeTextView;
		TextView comTextView;
	}
	
	public void addNewsList(List<NewsItemBean> tempList) {
		
		// Null or empty input keeps the current items; otherwise the list is cleared and refilled.
		if (tempList == null || tempList.size() == 0 || list == null) {
			return ;
		}
		
		list.clear();
		list.addAll(tempList);
		this.notifyDataSetChanged();
	}
}
