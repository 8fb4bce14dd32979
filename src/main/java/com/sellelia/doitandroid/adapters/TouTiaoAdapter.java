/*
 * Binds Article items to news_item rows with a title, a shortened summary, a type label and a
 * picture. Rows are recycled through a ViewHolder stored in the view tag. Titles are colored by
 * whether their id is recorded in HostoryConfigData. The summary loses its last five characters,
 * and the tvType label shows only for articles whose type field is 1. Pictures are hidden or
 * queued on the LoadImage singleton depending on Wi-Fi, connectivity and
 * MyApplication.download_pic, and addMoreData appends to the caller's list, notifying the view
 * only for a nonempty batch.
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

public class TouTiaoAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	List<Article> newses;
	Context context;
	private LoadImage loadImage;

	public TouTiaoAdapter(List<Article> newes, Context context) {
		mInflater = LayoutInflater.from(context);
		// The caller's list is stored, not copied, so additions made elsewhere appear without a
		// notification.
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
		// Reads the list one index lower than the position, so position 1 returns the first
		// article and position 0 throws IndexOutOfBoundsException.
		return newses.get(position - 1);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A new row also looks up the tvType label; recycled rows take all four views from the
		// holder in their tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.news_item, null);
			holder = new ViewHolder();
			holder.ivPicture = (ImageView) convertView
					.findViewById(R.id.ivPicture);
			holder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
			holder.tvSummary = (TextView) convertView
					.findViewById(R.id.tvSummary);
			holder.type = (TextView) convertView.findViewById(R.id.tvType);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		String id = newses.get(position).getId();
		String title = newses.get(position).getTitle();
		holder.tvTitle.setText(title);
		// The color is reapplied on every bind, so a recycled row does not keep the last article's
		// read state.
		recheckRead(id, holder.tvTitle);

		String summary = newses.get(position).getSummary();
		// Drops the last five characters, e.g. "abcdefgh" becomes "abc"; a summary of five
		// characters or fewer shows empty. A null one throws NullPointerException.
		holder.tvSummary.setText(summary
				.substring(0, Math.max(0, summary.length() - 5)));

		int type = newses.get(position).type;
		// Both branches set visibility, so a recycled row never keeps the label from an earlier
		// type 1 article; type 0 or 2, for example, hides it.
		if (type == 1) {
			holder.type.setVisibility(View.VISIBLE);
		} else {
			holder.type.setVisibility(View.GONE);
		}

		// uri
		String picUrl = newses.get(position).getPicture();
		// The picture is hidden only when a non-Wi-Fi network is up and download_pic is false;
		// offline, the load is still queued.
		if (!NetUtil.isWifiActive(context)
				&& !MyApplication.download_pic
				&& NetUtil.checkNet(context)) {
			holder.ivPicture.setVisibility(View.GONE);
		} else {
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

	/**
	 * Caches a row's four child views so findViewById runs once per inflated row.
	 */
	static final class ViewHolder {
		ImageView ivPicture;
		TextView tvTitle;
		TextView tvSummary;
		TextView type;
	}
}
