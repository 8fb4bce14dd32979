/*
 * Returns a bitmap straight from a soft-reference cache keyed by the last path segment of its URL.
 * On a miss it downloads the image on one of two pool threads, caches it, and reports it through
 * the callback on the thread that created the loader. A null return means the image will arrive
 * later through ImageCallback.imageLoaded. The loader must be created on a thread with a Looper,
 * because the no-argument Handler needs one.
 */
package com.sellelia.doitandroid.utils;

import android.graphics.Bitmap;
import android.os.Handler;

import java.lang.ref.SoftReference;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 异步图片加载器，已加载的图片以软引用保存在imageCache中。
 * 
 * 缓存中有图片时直接返回；否则在后台线程中从网络下载，下载完成后在UI线程回调ImageCallback.imageLoaded()。
 */
public class AsyncImageLoader {
    // 保存链接和软引用的map（下载线程写入，UI线程读取）
    public Map<String, SoftReference<Bitmap>> imageCache = new ConcurrentHashMap<String, SoftReference<Bitmap>>();
    // 2个线程
    private ExecutorService executorService = Executors.newFixedThreadPool(2);
    // 将收集通知的到“android.os.Handler”这个类为它关联的线程和线程消息队列来处理
    private final Handler handler = new Handler();

    /**
     * URLs ending in the same file name share one cache slot; for example, a/x.png and b/x.png
     * both use the key x.png. A cleared soft reference counts as a miss and starts a new download.
     * Each miss submits its own download, so repeated calls before the first one finishes fetch
     * the image again.
     */
    public Bitmap loadDrawable(final String imageUrl, final ImageCallback callback) {
        // 拆分url地址，并获取url文件名
        final String cacheUrl = getFileName(imageUrl);
        // 先检查缓存中是否已有该图片
        if (imageCache.containsKey(cacheUrl)) {
            SoftReference<Bitmap> softReference = imageCache.get(cacheUrl);
            // get()返回获取引用的对象soft，如果引用的对象已经被回收，然后返回值会为空
            if (softReference.get() != null) {
                // 直接返回缓存中的图片
                return softReference.get();
            }

        }
        // 从Internet上下载图像
        // 在一个新线程中开始
        executorService.submit(new Runnable() {
            public void run() {
                try {
                    Bitmap bitmap = NetUtil.loadImageFromUrl(imageUrl);
                    // 缓存映射
                    imageCache.put(cacheUrl, new SoftReference<Bitmap>(bitmap));
                    // 通过handler在UI线程回调
                    handler.post(new Runnable() {
                        public void run() {
                            callback.imageLoaded(bitmap, imageUrl);
                        }
                    });
                }
                catch (Exception e) {
                    // On failure nothing is cached and the callback is never invoked.
                    throw new RuntimeException(e);
                }
            };
        });

        return null;
    }

    /**
     * 根据url，获取文件名
     * 
     * @param url
     * @return
     */
    public static String getFileName(String url) {

        String[] temp = url.split("/");

        String fileName = "";

        if (temp.length > 1)
            fileName = temp[temp.length - 1];

        return fileName;
    }

    /**
     * 要一个回调“ImageCallback”,它在UI线程时下载完成，并且执行抽象函数ImageCallback.imageLoaded ()”
     *
     */
    public interface ImageCallback {

        void imageLoaded(Bitmap bitmap, String imageUrl);
    }

}
