/*
 * Shows a placeholder in the image view at once and, for a non-empty URL, queues the URL with the
 * shared LoadImage and starts its queue. A null or empty URL leaves only the placeholder.
 */
package com.sellelia.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.muyi.image.util.LoadImage;

/**
 * 网络图片ImageView: shows the default picture, then the URL's bitmap through LoadImage, which
 * shows it only while this view's tag is still that URL (recycled list rows).
 */
public class WebImageView extends ImageView {

	public WebImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setImageWithURL(Context context, String url, int defaultResId) {
		// Written first, even for an empty URL, so a request still pending for an earlier URL no
		// longer matches this view's tag.
		setTag(url);
		setImageResource(defaultResId);
		if (!TextUtils.isEmpty(url)) {
			LoadImage.getInstance().addTask(url, this);
			LoadImage.getInstance().doTask();
		}
	}
}
