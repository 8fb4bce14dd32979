/*
 * Shows one saved news article in a WebView. The article id is taken from the static newsId, which
 * the caller sets before starting the activity. When NetUtil reports a connection, a background
 * thread fetches the article and wraps it in a minimal HTML page. It sends that page to handler,
 * which calls refresh on the main thread to load it into the WebView.
 */
package com.sellelia.doitandroid.news;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import com.sellelia.doitandroid.activitys.R;
import com.sellelia.doitandroid.utils.NetUtil;
import com.sellelia.doitandroid.utils.WelUrlManager;

public class CollectionDetailActivity extends Activity{
	private WebView wv;
	/**
	 * Static, so it is shared by every instance and keeps the last value set by
	 * CollectionActivity.
	 */
	public static String newsId;
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			refresh(msg.obj); // 刷新页面
		}
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.collection_detail);
		wv = (WebView) findViewById(R.id.wv);
		wv.getSettings().setJavaScriptEnabled(true);
		wv.setHorizontalScrollBarEnabled(false);
		wv.setVerticalScrollBarEnabled(false);
		wv.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		// Without a connection the page only shows a toast, and the WebView stays empty.
		if(NetUtil.checkNet(this)){
			load();
		}else{
			Toast.makeText(this, "网络连接错误", 1000).show();
		}
	}

	private void load() {
		Thread loadMoreThread = new Thread() {
			public void run() {
				try {
					
					// Only the first element of the returned array is shown. Any exception from
					// the fetch is printed, no message is sent and the page stays blank.
					String content = WelUrlManager.getNewsDetail(newsId, 1)[0];
					
					Message mess = handler.obtainMessage();
					mess.obj = "<html><body>" + content + "</body></html>";
					handler.sendMessage(mess);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		loadMoreThread.start();
	}

	private void refresh(Object obj) {
		String content = (String) obj;
		wv.clearCache(true);
		wv.clearHistory();
		// With a null base URL, relative links in the content have no base to resolve against.
		wv.loadDataWithBaseURL(null, content, "text/html", "UTF-8", null);
	}
}
