/*
 * Queues url and view pairs with addTask, then doTask serves each pair from a memory cache or
 * downloads it on a three-thread pool and posts the picture back to the main thread. Both methods
 * lock the single shared instance, so tasks added during a doTask wait until it finishes. A
 * downloaded picture is applied only if the view's tag still equals its url, so callers set the
 * tag before calling doTask.
 */
package com.muyi.image.util;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import com.sellelia.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads pictures into ImageViews off the UI thread. A picture is shown only while the view's tag
 * is still its url, so a recycled row does not get a stale one.
 */
public class LoadImage {

	private static final LoadImage instance = new LoadImage();

	private final ExecutorService pool = Executors.newFixedThreadPool(3);

	private final Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * LruCache counts entries by default, so this holds up to 40 bitmaps whatever their size.
	 */
	private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(40);

	private final List<Object[]> tasks = new ArrayList<Object[]>();

	public static LoadImage getInstance() {
		return instance;
	}

	public synchronized void addTask(String url, ImageView iv) {
		tasks.add(new Object[] { url, iv });
	}

	/** Starts every task added since the last call. */
	public synchronized void doTask() {
		for (Object[] task : tasks) {
			final String url = (String) task[0];
			final ImageView iv = (ImageView) task[1];
			Bitmap cached = url == null ? null : cache.get(url);
			if (cached != null) {
				// A cache hit is applied at once, on the calling thread and without the tag check.
				iv.setImageBitmap(cached);
				continue;
			}
			pool.submit(new Runnable() {
				public void run() {
					final Bitmap bmp = Utils.loadImageFromUrl(url);
					if (bmp == null) {
						return;
					}
					cache.put(url, bmp);
					handler.post(new Runnable() {
						public void run() {
							if (url.equals(iv.getTag())) {
								iv.setImageBitmap(bmp);
							}
						}
					});
				}
			});
		}
		tasks.clear();
	}
}
