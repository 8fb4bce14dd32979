/*
 * Shows one item's detail page in a WebView and lets the reader page through it, favorite it,
 * comment on it and share it to Sina or Tencent Weibo. onCreate records an open time, then either
 * requests page 1 from the server or, with no network, loads a saved HTML copy from the SD card.
 * Network callbacks store the parsed result in newsDetailBean and post a message to the
 * main-thread handler. On page 1 the handler loads the bundled shownews.html; on later pages it
 * calls that page's show() function. The page reads data back through the "news" JavaScript bridge
 * and asks for further pages with getMore, so reqIndex and newsDetailBean are the state shared by
 * the bridge, the request and the handler.
 */
package com.sellelia.doitandroid.activitys;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.Toast;

import com.sellelia.bean.BindWeibo;
import com.sellelia.bean.Collection;
import com.sellelia.bean.GlobalValues;
import com.sellelia.bean.HostoryConfigData;
import com.sellelia.bean.NewsDetailBean;
import com.sellelia.bean.NewsItemBean;
import com.sellelia.netutils.AsyncHttpHandler;
import com.sellelia.netutils.NetUtils;
import com.sellelia.netutils.ReqParameters;
import com.sellelia.utils.Utils;
import com.sellelia.views.CommendDialog;
import com.sellelia.views.CustomAlert;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

public class NewsDetailActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * 网络数据成功
	 */
	private static final int MSG_SUCESS_WHAT = 1001;
	/**
	 * 网络数据失败
	 */
	private static final int MSG_FAIL_WHAT = 1002;

	private WebView contentWebView;// 显示的内容

	private Button shareButton;// 分享按钮
	private Button favoriteButton;// 收藏按钮
	private Button commentButton;// 评论按钮
	private Button backButton;// 返回按钮
	/**
	 * One-based number of the last requested page; getMore raises it, and the handler checks it to
	 * choose between a full page load and a JavaScript refresh.
	 */
	private int reqIndex = 1;
	private NewsItemBean newsItemBean = null;
	/**
	 * Replaced by every successful response, so it holds only the latest page; while null, share
	 * and comment do nothing.
	 */
	private NewsDetailBean newsDetailBean = null;
	/**
	 * Tracks whether this item's id is stored as a collection; favoriteArticle flips it together
	 * with the button background.
	 */
	private boolean isAlreadyCollection = false;

	/**
	 * When true, backEvent opens MainActivity before finishing, so leaving a screen opened from a
	 * notification does not close the app.
	 */
	private boolean isMessageFromPush = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.news_detail_layout);
		// The intent must carry this extra: initViews and onCreate read its id without a null
		// check.
		newsItemBean = getIntent().getParcelableExtra(
				"newsItemBean");

		isMessageFromPush = getIntent().getBooleanExtra(
				"isFromNotification", false);
		initViews();
		HostoryConfigData.getInstance().setConfig(newsItemBean.id,
				Long.toString(System.currentTimeMillis()));
		// A result of 0 is treated as no network in this method and in onClick.
		if (0 != Utils.network_Identification(this)) {
			reqIndex = 1;
			reqNewsDetailData(reqIndex);
		} else {
			// The offline copy is read from doit/<id>.html under the SD card directory; if it is
			// missing or unreadable, only a toast is shown.
			String fileStr = Utils.getSDCardDir() + "doit/"
					+ newsItemBean.id + ".html";
			File file = new File(fileStr);
			if (file.exists()) {
				try {
					InputStream input = new FileInputStream(file);
					byte[] b = Utils.readInputStream(input);
					String html = new String(b);
					contentWebView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
				} catch (FileNotFoundException e) {
					Toast.makeText(this, "当前无网络", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				} catch (Exception e) {
					Toast.makeText(this, "当前无网络", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
			} else {
				Toast.makeText(this, "当前无网络", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * 初始化布局组件
	 */
	private void initViews() {
		contentWebView = (WebView) findViewById(R.id.news_detail_WebView);
		WebSettings webSettings = contentWebView.getSettings();
		// JavaScript must be on, or shownews.html could not call the bridge and the
		// javascript:show() call would have no effect.
		webSettings.setJavaScriptEnabled(true);
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		contentWebView.addJavascriptInterface(new JavaScriptInterface(), "news");

		backButton = (Button) findViewById(R.id.back_Button);
		shareButton = (Button) findViewById(R.id.share_Button);
		favoriteButton = (Button) findViewById(R.id.favorites_Button);
		commentButton = (Button) findViewById(R.id.comment_Button);
		commentButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		shareButton.setOnClickListener(this);
		favoriteButton.setOnClickListener(this);

		// Checked once at creation; the selected drawable is applied only when the item is already
		// collected, otherwise the layout's default background stays.
		isAlreadyCollection = DoitApplication
				.queryTipCid(newsItemBean.id);

		if (isAlreadyCollection) {
			favoriteButton.setBackgroundResource(R.drawable.favorites_sel);
		}

		contentWebView.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url){ 
				// Links into bundled assets stay in this WebView; any other URL goes to an outside
				// app through ACTION_VIEW. Returning true in both cases means the WebView never
				// navigates on its own, and a link no app can open is only logged.
				if (url != null && url.startsWith("file:///android_asset/")) {
					view.loadUrl(url);
				} else if (url != null) {
					try {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						startActivity(intent);
					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
					}
				}
		        return true;  
		     }  			
		});
		
	}

	private class JavaScriptInterface {
		public int getPageSize() {
			// pageSize arrives as a string and is parsed on every call; the page sees 0 until the
			// first response arrives.
			return newsDetailBean == null ? 0 : Integer
					.parseInt(newsDetailBean.pageSize);

		}

		public int getNowPageNo() {
			return reqIndex;
		}

		public String getContent() {
			return newsDetailBean == null ? "" : newsDetailBean.content;
		}

		// 用于提示myWebView把当前页面加载完成的通知
		public synchronized void goneProgress() {

		}

		/**
		 * Requests the next page only while pages remain: with pageSize "3", reqIndex goes 1 to 2
		 * to 3, and later calls do nothing.
		 */
		public void getMore() {
			if (newsDetailBean != null
					&& reqIndex < Integer.parseInt(newsDetailBean.pageSize)) {

				reqIndex += 1;
				reqNewsDetailData(reqIndex);
			}

		}
	}

	/**
	 * 请求资讯详情的数据
	 */
	private synchronized void reqNewsDetailData(int pageNo) {
		ReqParameters parameters = new ReqParameters();
		parameters.add("actionType", "content");
		parameters.add("id", newsItemBean.id);
		// Carries the page number; the other parameters are the same for every page.
		parameters.add("requestNum", pageNo + "");
		parameters.add("clienttype", "1");

		String baseURL = "http://mapi.newsapp.example/api/article.show.list.do";
		NetUtils.getInstance().netRequestMethod(baseURL, parameters, "GET",
				new NewsDetailHandler());
	}

	private class NewsDetailHandler implements AsyncHttpHandler {

		@Override
		public void onComplete(String resp) {

			// The parse result replaces the field even when it is null; only a non-null result
			// sends a message, so a failed parse shows no error.
			newsDetailBean = NetUtils.getInstance().newsDetailResolve(resp);
			if (newsDetailBean != null) {
				// The callback hands off through the handler so that the WebView is only touched
				// on the thread that created the activity.
				Message msg = handler.obtainMessage();
				msg.what = MSG_SUCESS_WHAT;
				handler.sendMessage(msg);

			}
		}

		@Override
		public void onFail(String resp) {
			Message msg = handler.obtainMessage();
			msg.what = MSG_FAIL_WHAT;
			handler.sendMessage(msg);
		}

		@Override
		public void onError() {
			Message msg = handler.obtainMessage();
			msg.what = MSG_FAIL_WHAT;
			handler.sendMessage(msg);
		}

	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case MSG_SUCESS_WHAT:
				// The first page loads the template, which pulls its content through getContent;
				// later pages ask the already loaded page to redraw from the new content.
				if (1 == reqIndex) {
					contentWebView.loadUrl("file:///android_asset/shownews.html");
				} else {
					contentWebView.loadUrl("javascript:show()");
				}
				break;

			default:
				// Both the failure code and any other code end here.
				Utils.netFailShow(NewsDetailActivity.this);
				break;
			}

		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.back_Button:
			backEvent();
			break;
		case R.id.share_Button:
			// Sharing needs a network connection and loaded detail data, because the share text
			// uses the detail url.
			if (0 != Utils.network_Identification(this)) {
				// the share text needs the details' url, as the comment dialog needs the details
				if (newsDetailBean != null) {
					popShare();
				}
			} else {
				Toast.makeText(this, "当前无网络", Toast.LENGTH_SHORT).show();
			}

			break;
		case R.id.favorites_Button:
			favoriteArticle();
			break;
		case R.id.comment_Button:

			if (Utils.network_Identification(this) == 0) {

				Toast.makeText(this, "当前无网络", Toast.LENGTH_SHORT).show();

			} else {
				// Commenting also needs a logged-in user, judged by a non-empty username.
				if (TextUtils.isEmpty(GlobalValues.getInstance().username)) {
					Toast.makeText(NewsDetailActivity.this,
							"当前暂未登录,请登录后进行操作", Toast.LENGTH_SHORT).show();
				} else {

					if (newsDetailBean != null) {
						CommendDialog dialog = new CommendDialog(this,
								newsDetailBean, newsItemBean.id);
						dialog.show();
					}
				}
			}
			break;
		default:
			break;
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		// The back key is always consumed, so it takes the same path as the on-screen back button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			backEvent();

			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	/**
	 * 回退按键处理
	 */
	private void backEvent() {

		if (isMessageFromPush) {
			Intent intent = new Intent();
			intent.setClass(NewsDetailActivity.this, MainActivity.class);
			// CLEAR_TOP reuses an existing MainActivity and removes the activities above it.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
		NewsDetailActivity.this.finish();
	}

	/**
	 * 收藏
	 */
	private void favoriteArticle() {
		// Each tap toggles the saved state: it deletes the stored collection by id or saves a new
		// one, then updates the flag, the drawable and a toast.
		if (isAlreadyCollection) {
			DoitApplication.deleteTip(newsItemBean.id);
			isAlreadyCollection = false;
			favoriteButton.setBackgroundResource(R.drawable.favorites_unsel);
			Toast.makeText(this, "取消收藏", Toast.LENGTH_SHORT).show();
		} else {
			// The record is built from the list item, not from the loaded detail, so favoriting
			// works offline and before any page loads.
			Collection collection = new Collection(
					newsItemBean.id,
					newsItemBean.title,
					newsItemBean.summary, 1,
					Utils.getCurrentTime());
			DoitApplication.save(collection);
			isAlreadyCollection = true;
			favoriteButton.setBackgroundResource(R.drawable.favorites_sel);
			Toast.makeText(this, "收藏成功", Toast.LENGTH_SHORT).show();
		}

	}

	// --------------------分享-------------------------------

	/**
	 * 弹出分享选项
	 */
	private void popShare() {
		String[] strings = this.getResources().getStringArray(
				R.array.share_items);

		CustomAlert.showAlert(this, "分享", strings, null,
				new CustomAlert.OnAlertSelectId() {

					@Override
					public void onClick(int whichButton) {
						// Index 0 is Sina and 1 is Tencent, following the order of share_items. An
						// unbound account is bound first, and its callback continues to the share
						// screen only on success.
						switch (whichButton) {
						case 0:

							if (GlobalValues.getInstance().isBindSina) {
								transfShareActivity(true);
							} else {
								bindSinaWeibo(new BindSina());
							}
							break;
						case 1:

							if (GlobalValues.getInstance().isBindQQ) {
								transfShareActivity(false);
							} else {
								bindTencentWeibo(new BindQQ());
							}
							break;
						default:
							break;
						}

					}
				});

	}

	private class BindSina implements BindWeibo {

		@Override
		public void bindSuccess() {
			transfShareActivity(true);
		}

		@Override
		public void bindFail() {
			Toast.makeText(NewsDetailActivity.this, "绑定失败", Toast.LENGTH_SHORT).show();
		}

	}

	private class BindQQ implements BindWeibo {

		@Override
		public void bindSuccess() {
			transfShareActivity(false);
		}

		@Override
		public void bindFail() {
			Toast.makeText(NewsDetailActivity.this, "绑定失败", Toast.LENGTH_SHORT).show();
		}

	}

	private void transfShareActivity(boolean isSina) {
		String shareContent = shareContentStr();
		Intent intent = new Intent();
		// true selects Sina Weibo, false selects Tencent (QQ) Weibo.
		intent.putExtra("isSinaWeibo", isSina);// false为qq微博
		intent.putExtra("shareContent", shareContent);

		// The image extra is added only when the item has a picture URL.
		if (!TextUtils.isEmpty(newsItemBean.picURL)) {
			intent.putExtra("imageURL", newsItemBean.picURL);
		}

		intent.setClass(this, ShareAcitivty.class);
		startActivity(intent);
	}

	/**
	 * 组装分享内容
	 */
	private String shareContentStr() {
		// Built as the title, three spaces, the detail url and then a fixed suffix. It is reached
		// only through popShare, which runs only after newsDetailBean is loaded.
		return newsItemBean.title + "   " + newsDetailBean.url
				+ "（分享自掌上@NEWSAPP）";
	}

}
