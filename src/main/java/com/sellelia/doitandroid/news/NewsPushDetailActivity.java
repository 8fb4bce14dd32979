/*
 * Shows one news article opened from a notification, with controls to comment, share, bookmark it
 * and open its comment list. Network calls run on short-lived background threads. Each call posts
 * a Message to the handler, which updates the WebView and buttons on the main thread. The WebView
 * gets a JavaScript bridge named "news" through which page script reads the content and page
 * counters and asks for the next page with getMore. pageNo, pageSize and content are shared
 * between the handler, the bridge and loadDetailNews.
 */
package com.sellelia.doitandroid.news;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.sellelia.doitandroid.activitys.MyApplication;
import com.sellelia.doitandroid.activitys.R;
import com.sellelia.doitandroid.pojo.Collection;
import com.sellelia.doitandroid.user.UserLoginActivity;
import com.sellelia.doitandroid.utils.CollectionManager;
import com.sellelia.doitandroid.utils.NetUtil;
import com.sellelia.doitandroid.utils.WelUrlManager;
import com.priromex.common.GlobalData;

import java.util.HashMap;
import java.util.Map;

public class NewsPushDetailActivity extends Activity {
	private MyApplication myapp;
	private WebView wv;
	/**
	 * True when newsId is in the local collection; set by checkCollection and flipped by the
	 * collect button, it decides whether a click deletes or saves.
	 */
	private boolean has = false;
	/**
	 * Body of the most recently fetched page, handed to page script through the bridge's
	 * getContent.
	 */
	public String content = null;
	/**
	 * Page currently shown, starting at 1; only getMore advances it, and the handler uses it to
	 * choose between loading the asset page and calling show().
	 */
	public int pageNo = 1;
	/**
	 * Total page count, parsed from the third element of each detail response.
	 */
	public int pageSize;
	private ImageButton collect_button,
			share_button, reply_img_button, goBack;
	private EditText reply_edittext;
	private Button reply_button, gentie;  //reply_button:发表评论 ;
	/**
	 * Latest comment count; the gentie button opens the list only when it is at least 1, so it
	 * stays 0 until the first count arrives.
	 */
	private int count;
	private String siteId, newsId, title, summary, url;
	private SQLiteDatabase db;
	private CollectionManager cm;
	private static final int REFRESH_NEWS_DETAIL = 1;
	private static final int SEND = 2;
	private static final int GET_GENTIE = 3;

	/**
	 * The no-argument Handler binds to the looper of the thread that builds the activity, the main
	 * thread, so every result posted by the worker threads touches views there.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case REFRESH_NEWS_DETAIL:
				// The detail array must hold content, url and page count in that order, and the
				// count must parse as a decimal integer.
				String[] detail = (String[]) msg.obj;
				content = detail[0];
				url = detail[1];
				pageSize = Integer.parseInt(detail[2]);
				// Page 1 loads the asset page from scratch; later pages keep it and call its
				// show() function, e.g. pageNo 2 runs javascript:show() so the script can pull the
				// new content.
				if (pageNo == 1) {
					wv.loadUrl("file:///android_asset/shownews.html");
				}
				if (pageNo > 1) {
					 Log.e("handler","调用js的show()方法" + content);
					wv.loadUrl("javascript:show()");
				}
				break;
			case SEND:
				// Dropping focus fires the focus listener, which hides the send button and brings
				// back collect and share.
				reply_edittext.clearFocus();
				reply_edittext.setText("");
				// 隐藏键盘
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(reply_edittext.getWindowToken(), 0);
				Toast.makeText(NewsPushDetailActivity.this, msg.obj + "",
						1000).show();
				break;
			case GET_GENTIE:
				// The message object must be an Integer; it is unboxed here.
				count = (Integer) msg.obj;
				gentie.setText(count + "跟帖");
				break;
			default:
				break;
			}

		};
	};






	/** Called when the activity is first created. */

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_detail);
		cm = new CollectionManager(this);
		initViews();
		// 通知栏传递过来的数据
		Intent intent = getIntent();

		// Without the extra the id defaults to -2, and that value is still passed to cancel.
		int notificationId= intent.getIntExtra("notificationId", -2);
		NotificationManager notificationManager=(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(notificationId);//清除此通知
		newsId = intent.getStringExtra("newsid");
		siteId = intent.getStringExtra("siteid");
		title=intent.getStringExtra("title");
		summary=intent.getStringExtra("summary");
		// Needed so a long press on the WebView reaches onCreateContextMenu.
		registerForContextMenu(wv);
		reply_edittext.setOnFocusChangeListener(new OnFocusChangeListener() {

			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					collect_button.setVisibility(View.GONE);
					share_button.setVisibility(View.GONE);
					reply_button.setVisibility(View.VISIBLE);
				} else {
					collect_button.setVisibility(View.VISIBLE);
					share_button.setVisibility(View.VISIBLE);
					reply_button.setVisibility(View.GONE);
				}
			}
		});

		// 发表
		reply_button.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				Log.e("发表", "onclick.......");
				// A null username means nobody is logged in, so the login screen opens instead and
				// the typed text stays in the box.
				String username = GlobalData.getUsername();
				if (username == null) {
					Intent intent = new Intent(NewsPushDetailActivity.this,
							UserLoginActivity.class);
					startActivity(intent);
				} else {
					String comment = reply_edittext.getText().toString().trim();
					// Text is trimmed first, so input made only of spaces counts as empty.
					if (comment == null || comment.equals("")) {
						Toast.makeText(NewsPushDetailActivity.this, "内容不能为空",
								1000).show();
					} else {
						Map<String, String> params = new HashMap<String, String>();
						params.put("username", GlobalData.getUsername());
						params.put("siteid", siteId);
						params.put("articleid", newsId);
						params.put("content", comment);
						// These five keys make up the whole request passed to sendComment.
						params.put("phoneip", NetUtil.getLocalIpAddress());
						// 发表
						sendComment(params);
					}
				}

			}
		});

		// 分享
		share_button.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				 AlertDialog.Builder builder = new AlertDialog.Builder(NewsPushDetailActivity.this).setTitle(R.string.share);
		         // The chosen index, 0 or 1, is passed to ShareActivity as "item".
		         String[] shareItems = { "分享到新浪微博", "分享到腾讯微博" };
		         builder.setItems(shareItems, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int item) {

						Intent share = new Intent(
								NewsPushDetailActivity.this,
								ShareActivity.class);
						StringBuilder sb = new StringBuilder();
						// url is set only by the first page result; before that, StringBuilder
						// appends the text "null" in its place.
						sb.append("《").append(title).append("》,")
						.append("与你分享").append(url);
						share.putExtra("shareContent", sb.toString());
						share.putExtra("item", item);
						startActivity(share);
					}
				}).show();
			}
		});

		collect_button.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
					if (has) {

						cm.delete(newsId);
						Toast.makeText(NewsPushDetailActivity.this, "取消收藏成功",
								1000).show();
						has = false;
						collect_button.setImageResource(R.drawable.collect_button);
					} else {

					// The collection entry stores id, title and summary from the intent extras.
					Collection c = new Collection(newsId, title, summary, 1);
					cm.save(c);
					Toast.makeText(NewsPushDetailActivity.this, "收藏成功", 1000)
							.show();
					has = true;
					collect_button.setImageResource(R.drawable.collect_cancel);
					}
			}
		});

		gentie.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// Also covers the first moments after opening, before the count has loaded.
				if (count < 1)
					Toast.makeText(NewsPushDetailActivity.this, "暂无跟帖", 1000)
							.show();
				else {
					Intent gt = new Intent(NewsPushDetailActivity.this,
							GentieActivity.class);
					gt.putExtra("newsId", newsId);
					gt.putExtra("siteId", siteId);
					// Started for a result so onActivityResult refreshes the count when the list
					// closes.
					startActivityForResult(gt, 0);
					overridePendingTransition(R.anim.fadein, R.anim.fadeout);
				}
			}
		});

		// Fetches page 1 and sets the collect icon; the comment count is fetched in parallel.
		loadDetailNews(newsId, 1);
		loadGenTieCount(newsId);
	}


	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Starts the intent that onCreateContextMenu attached to the chosen item.
		startActivity(item.getIntent());
		return true;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenuInfo menuInfo) {
		// The hit test describes the element under the long press; only an image builds a menu,
		// and its extra is the image URL.
		WebView webview = (WebView) v;
		WebView.HitTestResult result = webview.getHitTestResult();
		if (null == result)
			return;
		int type = result.getType();
		String extra = result.getExtra();

		switch (type) {

		case WebView.HitTestResult.IMAGE_TYPE:
			MenuInflater inflater = getMenuInflater();
			inflater.inflate(R.menu.web_menu, menu);

			if (type == WebView.HitTestResult.IMAGE_TYPE) {
				menu.setHeaderTitle(extra);
			}
			// The image viewer receives the hit URL under "imgUrl".
			Intent intent = new Intent(this, ImgDisplayActivity.class);
			intent.putExtra("imgUrl", extra);
			MenuItem itemViewImage = menu
					.findItem(R.id.view_image_context_menu_id);
			itemViewImage.setIntent(intent);
			break;

		default:
			break;
		}

	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The count is reloaded whatever the result code, including a cancelled return.
		loadGenTieCount(newsId);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * @param id
	 *            新闻编号
	 * */
	private void checkCollection(String id) {
		// The lookup uses the newsId field; every caller passes newsId as id, so both are the
		// same.
		if (id != null) {
			if (cm.isCollected(newsId)) {
				has = true;
				collect_button.setImageResource(R.drawable.collect_cancel);
			} else {
				has = false;
				collect_button.setImageResource(R.drawable.collect_button);
			}
		}

	}

	private void initViews() {
		wv = (WebView) findViewById(R.id.wv);
		setWebView();
		collect_button = (ImageButton) findViewById(R.id.collect_button);
		share_button = (ImageButton) findViewById(R.id.share_button);
		reply_edittext = (EditText) findViewById(R.id.reply_edittext);
		reply_button = (Button) findViewById(R.id.reply_button);
		gentie = (Button) findViewById(R.id.gentie);
		goBack = (ImageButton) findViewById(R.id.back);
		goBack.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				finish();
			}
		});
	}

	// 设置webview一些基本操作
	@SuppressLint("SetJavaScriptEnabled")
	private void setWebView() {
		wv.setHorizontalScrollBarEnabled(false);// 水平不显示滑动条
		wv.setVerticalScrollBarEnabled(false);// 垂直不显示滑动条
		// With no cache, every load goes to the network.
		wv.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		wv.getSettings().setJavaScriptEnabled(true);
		// Public methods of JavaScriptInterface become callable from page script as news.*; the
		// bridge is added here, before the handler loads any page.
		wv.addJavascriptInterface(new JavaScriptInterface(this), "news");
	}

	/**
	 * 编写js接口方便js调用java方法
	 * */
	private class JavaScriptInterface {
		Context mContext;

		JavaScriptInterface(Context c) {
			mContext = c;
		}

		/**
		 * js可以调用的方法:获取当前页码数
		 * */
		public int getNowPageNo() {
			// Reads the activity's field directly, so script always sees the latest page number.
			return pageNo;
		}

		public int getPageSize() {
			return pageSize;
		}

		/**
		 * js可以调用的方法:通知隐藏进度（空实现）
		 * */
		@SuppressWarnings("unused")
		public synchronized void goneProgress() {
		}

		/**
		 * js可以调用的方法:获取最新新闻内容
		 * */
		public String getContent() {
			return content;
		}

		/**
		 * js可以调用的方法:loadMore
		 * */
		public void getMore() {
			// Pages stop at pageSize. For example, with pageSize 3, calls request pages 2 and 3,
			// then do nothing. The page's script calls this on the bridge thread: the page and the
			// collect button change on the UI thread.
			runOnUiThread(new Runnable() {
				public void run() {
					// Example: with pageSize 1 no further page is ever requested.
					if (pageNo < pageSize) {
						pageNo++;
						loadDetailNews(newsId, pageNo);
					}
				}
			});
		}
	}

	// 发表评论
	public void sendComment(final Map<String, String> params) {
		// Runs off the main thread because the network call blocks; results return only through
		// the handler.
		Thread send = new Thread() {
			public void run() {
				try {
					boolean success = WelUrlManager.sendNewsComment(params);
					Message mess = handler.obtainMessage();
					mess.what = SEND;
					if (success) {
						mess.obj = "评论成功";
						// On success, a second thread refreshes the comment count as well.
						loadGenTieCount(newsId);
					} else
						mess.obj = "网络繁忙，请稍后再试...";
					handler.sendMessage(mess);
				} catch (Throwable e) {
					e.printStackTrace();
				}

			}
		};
		send.start();
	}

	/**
	 * @param id
	 *            新闻编号;@param pageNo页码数目
	 * */
	public void loadDetailNews(final String id, final int pageNo) {
		// Runs on the calling thread, so the collect icon updates before the fetch starts.
		checkCollection(id); // 判断此新闻是否被收藏；
		Thread loadMoreThread = new Thread() {
			public void run() {
				try {
					Message mess = handler.obtainMessage();
					mess.what = REFRESH_NEWS_DETAIL;
					// The result must be a String array, because the handler casts it.
					mess.obj = WelUrlManager.getNewsDetail(id, pageNo);// 得到post的数据;
					handler.sendMessage(mess);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		loadMoreThread.start();
	}

	/**
	 * 加载某条新闻的评论数量
	 * @param id
	 *            新闻编号
	 * */
	public void loadGenTieCount(final String id) {
		Thread t = new Thread() {
			public void run() {
				try {
					Message mess = handler.obtainMessage();
					mess.what = GET_GENTIE;
					// Must return an Integer, because the handler unboxes it.
					mess.obj = WelUrlManager.getGenTieCount(id);// 得到条数
					handler.sendMessage(mess);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		t.start();
	}

}
