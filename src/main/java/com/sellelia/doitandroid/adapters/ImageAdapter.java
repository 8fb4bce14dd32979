/*
 * Feeds a Gallery with one image per map entry: each entry's "image" value is a picture URL that
 * getView hands to the shared LoadImage singleton to load into a fresh ImageView. Entries are
 * appended one at a time through addObject, which refreshes the attached view.
 */
package com.sellelia.doitandroid.adapters;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.sellelia.doitandroid.activitys.R;
import com.muyi.image.util.LoadImage;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ImageAdapter extends BaseAdapter {
	private Context mContext;
	int mGalleryItemBackground;
	/**
	 * Backing rows; each map must hold a String under "image", since getView casts that value.
	 */
	private List<Map<String, Object>> list;

	private LoadImage loadImage;
	private LayoutInflater mInflater;

	public ImageAdapter(Context c) {
		mContext = c;
		list = new ArrayList<Map<String, Object>>();
		mInflater = LayoutInflater.from(c);
		loadImage = LoadImage.getInstance();
		TypedArray a = c.obtainStyledAttributes(R.styleable.Gallery1);
		mGalleryItemBackground = a.getResourceId(0, 0);
		a.recycle();
	}

	public int getCount() {
		return list.size();
	}

	public Map<String, Object> getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is ignored, so every call builds a new ImageView.
		ImageView imageView = new ImageView(mContext);
		String picUrl = (String) list.get(position).get("image");
		// The URL tag is in place before addTask and doTask start the load.
		imageView.setTag(picUrl);
		loadImage.addTask(picUrl, imageView);
		loadImage.doTask();
		// Width fills the parent; height is the gallery_heigh dimension in pixels, truncated to
		// int.
		imageView.setLayoutParams(new Gallery.LayoutParams(
				android.view.ViewGroup.LayoutParams.FILL_PARENT,
				(int) mContext.getResources()
						.getDimension(R.dimen.gallery_heigh)));
		return imageView;
	}

	public void addObject(Map<String, Object> map) {
		list.add(map);
		// Makes the Gallery query getCount and getView again, so each single add redraws.
		this.notifyDataSetChanged();
	}

}
