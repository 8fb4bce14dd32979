/*
 * Backs a list-style view of headline items, each shown as a web-loaded picture with a title.
 * addTop5List replaces the item list and triggers a redraw, and getView binds one item per row,
 * reusing inflated rows through a tag holder. Tapping the picture either opens the item's siteid
 * as a URI or starts NewsDetailActivity with the item passed as a Parcelable.
 */
package com.sellelia.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sellelia.bean.NewsItemBean;
import com.sellelia.doitandroid.activitys.NewsDetailActivity;
import com.sellelia.doitandroid.activitys.R;
import com.sellelia.views.WebImageView;

import java.util.ArrayList;
import java.util.List;

public class ViewPagerAdapterTemp extends BaseAdapter{

	private List<NewsItemBean> list = null;
	private Context context = null;
	private LayoutInflater mInflater = null;
	private int imageResouceID = R.drawable.focus_point_1;
	
	
	public ViewPagerAdapterTemp(Context context) {
		this.context = context;
		mInflater = LayoutInflater.from(context);
		list = new ArrayList<NewsItemBean>();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the bean; getView reads the bean from list directly
		// instead.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated and its child views looked up once; recycled rows carry the holder
		// in their tag, so findViewById is skipped.
		ViewHolder holder = null;
		if( convertView == null ){
			convertView = mInflater.inflate(R.layout.headlines_top_5_item, null);
			holder = new ViewHolder();
			holder.imageView = (WebImageView)convertView.findViewById(R.id.top_item_ImageView);
			holder.titleTextView =(TextView)convertView.findViewById(R.id.toutiao_title);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		
		// Declared final so the click listener below can capture this row's item.
		final NewsItemBean newsItemBean = list.get(position);
		holder.imageView.setImageWithURL(context,newsItemBean.picURL,R.drawable.rounded_rectangle);
		holder.titleTextView.setText(newsItemBean.title);
		// A new listener is set on every bind, replacing the one left by the row's previous item,
		// so a recycled row opens the item it now shows.
		holder.imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tranfDetailActivity(newsItemBean);
			}
		});
		
		return convertView;
	}

	private void tranfDetailActivity(NewsItemBean newsItemBean) {
		// adType 1 marks an ad entry whose siteid holds a link, opened with the generic VIEW
		// action; every other item goes to the detail screen with the bean stored under the key
		// newsItemBean.
		if (newsItemBean.adType == 1){
			Intent intent = new Intent();  
			intent.setAction("android.intent.action.VIEW");  
			Uri content_url = Uri.parse(newsItemBean.siteid);    
			intent.setData(content_url);    
			context.startActivity(intent);
		} else {
			Intent intent = new Intent(context, NewsDetailActivity.class);
			Bundle mBundle = new Bundle();	
			mBundle.putParcelable("newsItemBean", newsItemBean);
			intent.putExtras(mBundle);

			context.startActivity(intent);
			
		}
	}
	
	public void addTop5List(List<NewsItemBean> tempList){
		// A null list is ignored and keeps the current items, while an empty list clears them.
		if( tempList != null ){
			this.list.clear();
			this.list.addAll(tempList);
			notifyDataSetChanged();
		}
	}
	
	
	static final class ViewHolder{
		WebImageView imageView;
		TextView titleTextView;
	}
}
