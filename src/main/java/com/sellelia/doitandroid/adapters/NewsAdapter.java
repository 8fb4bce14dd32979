/*
 * Binds a list of Article items to rows inflated from news_item, showing title, summary and
 * picture. getView reuses recycled rows through a ViewHolder kept in the view tag. It colors each
 * title by whether the article id is recorded in the HostoryConfigData singleton. It then hides
 * the picture or queues it on the LoadImage singleton, depending on network state and
 * MyApplication.download_pic. addMoreData and clear change the list given to the constructor and
 * notify the view only when something changed.
 */
package com.sellelia.doitandroid.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellelia.doitandroid.activitys.MyApplication;
import com.sellelia.doitandroid.activitys.R;
import com.sellelia.doitandroid.pojo.Article;
import com.sellelia.doitandroid.utils.NetUtil;
import com.muyi.image.util.LoadImage;
import com.priromex.common.HostoryConfigData;

import java.util.List;

public class NewsAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	List<Article> newses;
	Context context;
	private LoadImage loadImage;

	public NewsAdapter(List<Article> newes, Context context) {
		mInflater = LayoutInflater.from(context);
		// The caller's list is stored, not copied, so the adapter and caller share one list;
		// changes should go through addMoreData or clear so the view is notified.
		newses = newes;
		this.context = context;
		loadImage = LoadImage.getInstance();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getCount() {
		return newses.size();
	}

	@Override
	public Article getItem(int position) {
		return newses.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Child views are looked up only when a row is first inflated; a recycled row brings its
		// holder back through its tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.news_item, null);
			holder = new ViewHolder();
			holder.ivPicture = (ImageView) convertView
					.findViewById(R.id.ivPicture);
			holder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
			holder.tvSummary = (TextView) convertView
					.findViewById(R.id.tvSummary);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		String id = newses.get(position).getId();
		String title = newses.get(position).getTitle();
		holder.tvTitle.setText(title);
		// The color is set on every bind, so a recycled row never keeps the previous article's
		// color.
		recheckRead(id, holder.tvTitle);
		String summary = newses.get(position).getSummary();
		holder.tvSummary.setText(summary);
		// uri
		String picUrl = newses.get(position).getPicture();
		// The picture is hidden only when a network is up, it is not Wi-Fi, and download_pic is
		// false; with no network at all the load is still queued.
		if (!NetUtil.isWifiActive(context)
				&& !MyApplication.download_pic
				&& NetUtil.checkNet(context)) {
			holder.ivPicture.setVisibility(View.GONE);
		} else {
			// The tag is reset to the current URL on every bind, so a recycled ImageView carries
			// the newest article's URL.
			holder.ivPicture.setTag(picUrl);
			loadImage.addTask(picUrl, holder.ivPicture);
			loadImage.doTask();
		}
		return convertView;
	}

	// Gray out titles of articles already read
	private void recheckRead(String id, TextView tv) {
		if (HostoryConfigData.getInstance().containsConfig(id)) {
			tv.setTextColor(-9145485);
		} else {
			tv.setTextColor(Color.BLACK);
		}
	}

	public void addMoreData(List<Article> moreNewses) {
		// An empty batch is ignored, so no redraw is triggered.
		if (moreNewses.size() > 0) {
			newses.addAll(moreNewses);
			notifyDataSetChanged();
		}
	}

	public void clear() {
		// Clearing an already empty list sends no notification.
		if (newses.size() > 0) {
			newses.clear();
			notifyDataSetChanged();
		}
	}

	/**
	 * Caches a row's child views so findViewById runs once per inflated row.
	 */
	static final class ViewHolder {
		ImageView ivPicture;
		TextView tvTitle;
		TextView tvSummary;

	}
}
