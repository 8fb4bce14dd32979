package com.sellelia.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.sellelia.utils.Utils;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 网络图片ImageView: shows the default picture, loads the URL on a pool thread and shows the
 * bitmap unless the view has been given another URL meanwhile (recycled list rows).
 */
public class WebImageView extends ImageView {

	private static final ExecutorService POOL = Executors.newFixedThreadPool(3, new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "WebImageView");
			t.setDaemon(true);
			return t;
		}
	});
	private static final Map<String, Bitmap> CACHE = new LinkedHashMap<String, Bitmap>(32, 0.75f, true) {
		@Override
		protected boolean removeEldestEntry(Map.Entry<String, Bitmap> eldest) {
			return size() > 30;
		}
	};

	private String mUrl;

	public WebImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setImageWithURL(Context context, final String url, int defaultResId) {
		mUrl = url;
		Bitmap cached;
		synchronized (CACHE) {
			cached = url == null ? null : CACHE.get(url);
		}
		if (cached != null) {
			setImageBitmap(cached);
			return;
		}
		setImageResource(defaultResId);
		if (TextUtils.isEmpty(url)) {
			return;
		}
		POOL.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = Utils.loadImageFromUrl(url);
				if (bitmap == null) {
					return;
				}
				synchronized (CACHE) {
					CACHE.put(url, bitmap);
				}
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						if (url.equals(mUrl)) {
							setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}
}
