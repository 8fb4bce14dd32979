/*
 * Supplies the pages of a focus-image pager: addTop5List replaces the held items, and
 * instantiateItem inflates one headlines_top_5_item page per position with the item's picture, its
 * title and a dot image for that position. Tapping the picture either opens the item's siteid as a
 * URI in a viewing app or opens NewsDetailActivity, depending on adType. instantiateItem returns
 * the page view itself, which isViewFromObject and destroyItem rely on.
 */
package com.sellelia.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellelia.bean.NewsItemBean;
import com.sellelia.doitandroid.activitys.NewsDetailActivity;
import com.sellelia.doitandroid.activitys.R;
import com.sellelia.views.WebImageView;

import java.util.ArrayList;
import java.util.List;

public class ViewPagerAdapter extends PagerAdapter {
	
	private List<NewsItemBean> list = null;  //焦点图中的 具体元素
	
	private Context context = null;
	private LayoutInflater mInflater = null;
	/**
	 * Written by selectImageResource and read just after it in instantiateItem; it only carries
	 * the value between those two calls.
	 */
	private int imageResouceID = R.drawable.focus_point_1;  //代表焦点图上的 变化小点
	
	public ViewPagerAdapter(Context context) {
		this.context = context;
		mInflater = LayoutInflater.from(context);
		list = new ArrayList<NewsItemBean>();
	}

	@Override
	public int getCount() {
		return list.size();  //焦点图上的图片个数
	}
	
	

	@Override
	public boolean isViewFromObject(View view, Object object) {
		
		// This identity test works because instantiateItem returns the inflated view as the page
		// key.
		return view == object;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		
		((ViewPager)container).removeView((View)object);
	}

	@Override
	public Object instantiateItem(View container, int position) {
		final NewsItemBean newsItemBean = list.get(position);
		
		// Must run before focusPointImageView is set below, since it sets the field that call
		// reads.
		selectImageResource(position);  //根据位置选择焦点小点图片
		
		View view = mInflater.inflate(R.layout.headlines_top_5_item, null);
		view.setTag(newsItemBean.id);
		
		WebImageView imageView = (WebImageView) view.findViewById(R.id.top_item_ImageView);
		TextView titleTextView = (TextView) view.findViewById(R.id.toutiao_title);
		ImageView focusPointImageView = (ImageView) view.findViewById(R.id.focusPointImage);
		
		imageView.setImageWithURL(context, newsItemBean.picURL, R.drawable.rounded_rectangle);
		titleTextView.setText(newsItemBean.title);
		imageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//根据 adType 区分广告与新闻
				tranfDetailActivity(newsItemBean);
				
			}
		});
		
		focusPointImageView.setImageResource(imageResouceID);
		
		((ViewPager)container).addView(view);
		
		return view;
	}
	
	/**
	 * 广告用浏览器打开，新闻进入详情页
	 * @param newsItemBean
	 */
	private void tranfDetailActivity(NewsItemBean newsItemBean){
		
		// adType 1 sends an ACTION_VIEW intent with siteid parsed as the URI; any other value
		// opens the detail screen with the item as a Parcelable under newsItemBean.
		if(newsItemBean.adType == 1){
			Intent intent = new Intent();
			intent.setAction("android.intent.action.VIEW");
			Uri content_url = Uri.parse(newsItemBean.siteid);
			intent.setData(content_url);
			context.startActivity(intent);
		}else{
			Intent intent = new Intent(context,NewsDetailActivity.class);
			Bundle mBundle = new Bundle();
			mBundle.putParcelable("newsItemBean", newsItemBean);
			intent.putExtras(mBundle);
			context.startActivity(intent);
		}
		
	}
	
	
	/**
	 * 改变焦点色
	 * @param position
	 */
	private void selectImageResource(int position){
		
		// Positions 0, 1 and 2 map to focus_point_1, focus_point_2 and focus_point_3; any other
		// position, such as 4, falls back to focus_point_1.
		switch (position) {
		case 0:
			imageResouceID = R.drawable.focus_point_1;
			break;
		case 1:
			imageResouceID = R.drawable.focus_point_2;
			break;
		case 2:
			imageResouceID = R.drawable.focus_point_3;
			break;

		default:
			imageResouceID = R.drawable.focus_point_1;
			break;
		}
	}
	
	
	public void addTop5List(List<NewsItemBean> tempList) {
		
		// Only null is ignored; an empty list clears all pages.
		if (tempList == null) {
			return ;
		}
	
		list.clear();
		list.addAll(tempList);
		this.notifyDataSetChanged();
	}

}
