/*
 * Shows one news article in a WebView and lets the reader page through it, move to neighbouring
 * articles, comment, share and collect it. The article's identity lives in static fields that
 * onCreate reads, so they must be set before launch; goLeft and goRight rewrite them from
 * articleList at currentIndex. Each network call runs on a new thread and reports back to the
 * handler with one of three message codes, so only the handler touches views. The loaded page
 * reads the content, page number and page count through the JavaScript bridge named news, and asks
 * for the next page through getMore.
 */
package com.sellelia.doitandroid.news;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sellelia.doitandroid.activitys.R;
import com.sellelia.doitandroid.pojo.Article;
import com.sellelia.doitandroid.pojo.Collection;
import com.sellelia.doitandroid.user.UserLoginActivity;
import com.sellelia.doitandroid.utils.CollectionManager;
import com.sellelia.doitandroid.utils.NetUtil;
import com.sellelia.doitandroid.utils.WelUrlManager;
import com.priromex.common.GlobalData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewsDetailActivity extends Activity {
	private CollectionManager cm;
	/**
	 * Values for Message.what that tell the handler which background result has arrived.
	 */
	private static final int REFRESH_NEWS_DETAIL = 1;
	private static final int SEND = 2;
	private static final int GET_GENTIE = 3;
	/**
	 * Static, so these describe the current article for the whole process; goLeft and goRight
	 * overwrite them when the reader moves to a neighbouring article.
	 */
	public static String siteId;
	public static String newsId;
	public static String title;
	public static String channelName;
	public static String summary;
	/**
	 * Neighbouring articles, with currentIndex pointing at the one shown; paging stays within 0 to
	 * size - 1.
	 */
	public static List<Article> articleList = new ArrayList<Article>();
	public static int currentIndex = 0;
	private ViewGroup mContainer;
	private ImageView guide;

	/**
	 * Comment count from the last GET_GENTIE message; it stays 0 until that arrives, so the gentie
	 * button shows a toast instead of opening the list.
	 */
	private int count;

	private WebView wv;
	private ImageButton collect_button;
	private ImageButton share_button;
	private EditText reply_edittext;
	private Button reply_button;
	private Button left;
	private ImageButton goBack;
	private TextView detailTitle;
	private Button right;
	private Button gentie;

	// 是否收藏
	private boolean has = false;
	/**
	 * Share link taken from the detail result; it stays null until the first REFRESH_NEWS_DETAIL
	 * message.
	 */
	private String url;
	// 总页数
	public int pageSize;
	public String content = null;
	// 当前页
	public int pageNo = 1;

	private int screenWidth;
	private int screenHeigh;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.news_detail);
		cm = new CollectionManager(this);
		initViews();

		// Needed so that a long press on the WebView reaches onCreateContextMenu.
		this.registerForContextMenu(wv);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeigh = dm.heightPixels;

		// While the reply box has focus, the reply button takes the place of the collect and share
		// buttons; losing focus, as the SEND handler forces, swaps them back.
		reply_edittext.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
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

		wv.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				wv.requestFocus();
				// A tap released within 40 px of the left edge, and not in the bottom 40 px strip,
				// opens the previous article; with a screen height of 800 that means y below 760.
				if (event.getAction() == MotionEvent.ACTION_UP && event.getX() < 40 && event.getY() < screenHeigh - 40) {
					left.setVisibility(View.VISIBLE);
					goLeft();
				}
				// The same test at the right edge: with screenWidth 480, a release at x 450 is
				// past 440 and opens the next article.
				if (event.getAction() == MotionEvent.ACTION_UP && event.getX() > screenWidth - 40 && event.getY() < screenHeigh - 40) {
					right.setVisibility(View.VISIBLE);
					goRight();
				}
				// Every touch event schedules a hide one second later, so the arrow buttons show
				// only briefly.
				handler.postDelayed(buttonGone, 1000);
				// Returning false leaves the event to the WebView, so scrolling and long presses
				// still work.
				return false;
			}
		});

		reply_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A user without a login name is sent to the login screen, and the typed text
				// stays in the box.
				if (GlobalData.getUsername() == null) {
					startActivity(new Intent(NewsDetailActivity.this, UserLoginActivity.class));
				} else {
					String comment = reply_edittext.getText().toString().trim();
					// Because of the trim, a reply of only spaces counts as empty and is rejected.
					if (comment != null && !comment.equals("")) {
						Map<String, String> params = new HashMap<String, String>();
						params.put("username", GlobalData.getUsername());
						params.put("siteid", siteId);
						params.put("articleid", newsId);
						params.put("content", comment);
						params.put("phoneip", NetUtil.getLocalIpAddress());
						sendComment(params);

					} else {
						Toast.makeText(NewsDetailActivity.this, "内容不能为空", 1 * 1000).show();
					}

				}
			}
		});

		share_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(NewsDetailActivity.this).setTitle(R.string.share);
				String[] shareItems = new String[] { "分享到新浪微博", "分享到腾讯微博", "分享到人人网", "分享到短信", "分享到邮箱" };
				builder.setItems(shareItems, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int item) {
						StringBuilder sb = new StringBuilder();
						// The same text, the title in book-title marks followed by the url, is
						// used for every share target.
						sb.append("《").append(title).append("》,").append("与你分享").append(url);
						// The first three items (0 to 2) go to ShareActivity, which receives the
						// item index to pick the target; 3 opens the SMS app and 4 an email
						// chooser.
						if (item < 3) {
							Intent share = new Intent(NewsDetailActivity.this, ShareActivity.class);
							share.putExtra("shareContent", sb.toString());
							share.putExtra("title", title);
							share.putExtra("summary", summary);
							share.putExtra("url", url);
							share.putExtra("item", item);
							startActivity(share);
						} else if (item == 3) {
							Intent mIntent = new Intent(Intent.ACTION_VIEW);
							mIntent.putExtra("sms_body", sb.toString());
							mIntent.setType("vnd.android-dir/mms-sms");
							startActivity(mIntent);
						} else {
							Intent intent = new Intent(Intent.ACTION_SEND);
							intent.setType("message/rfc822");
							intent.putExtra(Intent.EXTRA_TEXT, sb.toString());
							Intent mailer = Intent.createChooser(intent, "请选择Email程序");
							startActivity(mailer);
						}
					}
				}).show();

			}
		});

		collect_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The has flag decides between deleting and saving, so it must match the stored
				// state; checkCollection sets it whenever an article loads.
				if (has) {
					cm.delete(newsId);
					Toast.makeText(NewsDetailActivity.this, "取消收藏成功", 1 * 1000).show();
					has = false;
					collect_button.setImageResource(R.drawable.collect_button);
				} else {
					Collection c = new Collection(newsId, title, summary, 1);
					cm.save(c);
					Toast.makeText(NewsDetailActivity.this, "收藏成功", 1 * 1000).show();
					has = true;
					collect_button.setImageResource(R.drawable.collect_cancel);
				}
			}
		});

		gentie.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (count < 1) {
					Toast.makeText(NewsDetailActivity.this, "暂无跟帖", 1 * 1000).show();
				} else {
					Intent gt = new Intent(NewsDetailActivity.this, GentieActivity.class);
					gt.putExtra("newsId", newsId);
					gt.putExtra("siteId", siteId);
					startActivityForResult(gt, 0);
					overridePendingTransition(R.anim.fadein, R.anim.fadeout);
				}

			}
		});
		// The first page of the article and its comment count load at the same time on separate
		// threads.
		loadDetailNews(newsId, 1);
		loadGenTieCount(newsId);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		WebView webview = (WebView) v;
		final WebView.HitTestResult result = webview.getHitTestResult();
		if (result == null) {
			return;
		}
		final int type = result.getType();
		final String extra = result.getExtra();
		switch (type) {
		// Only a long press on an image builds a menu; its item carries an intent that opens
		// ImgDisplayActivity on the image url, which onContextItemSelected then starts.
		case WebView.HitTestResult.IMAGE_TYPE:
			getMenuInflater().inflate(R.menu.web_menu, menu);
			if (type == WebView.HitTestResult.IMAGE_TYPE) {
				menu.setHeaderTitle("");
			}
			Intent intent = new Intent(this, ImgDisplayActivity.class);
			intent.putExtra("imgUrl", extra);
			menu.findItem(R.id.view_image_context_menu_id).setIntent(intent);
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		startActivity(item.getIntent());
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The comment count is fetched again on return from the comment list, whatever the result
		// code.
		loadGenTieCount(newsId);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * The id argument only serves as a null check; the lookup uses newsId, which every caller has
	 * already set to the same value.
	 */
	private void checkCollection(String id) {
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

	private Handler handler = new Handler() {
		@SuppressWarnings("deprecation")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case REFRESH_NEWS_DETAIL:
				// The detail result is an array of content, share url and page count as a string,
				// in that order.
				String[] detail = (String[]) msg.obj;
				content = detail[0];
				url = detail[1];
				pageSize = Integer.parseInt(detail[2]);
				// Page 1 loads the asset page from scratch; later pages call the page's show()
				// function, so the loaded document is kept and renders the new content.
				if (pageNo == 1) {
					wv.loadUrl("file:///android_asset/shownews.html");
				}
				if (pageNo > 1) {
					wv.loadUrl("javascript:show()");
				}
				break;
			case SEND:
				reply_edittext.clearFocus();
				reply_edittext.setText("");
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(reply_edittext.getWindowToken(), 0);
				Toast.makeText(NewsDetailActivity.this, "" + msg.obj, 1 * 1000).show();
				break;
			case GET_GENTIE:
				// The unboxing assumes getGenTieCount returned an Integer.
				count = (Integer) msg.obj;
				gentie.setText(count + "跟帖");
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Exposed to page scripts as the news object; its getters return the activity's current
	 * fields, so what the page reads depends on which message the handler last handled.
	 */
	private class JavaScriptInterface {
		public int getNowPageNo() {
			return pageNo;
		}

		public int getPageSize() {
			return pageSize;
		}

		public synchronized void goneProgress() {
		}

		public String getContent() {
			return content;
		}

		public void getMore() {
			// called on the bridge thread: the page and the collect button change on the UI thread
			runOnUiThread(new Runnable() {
				public void run() {
					// No request is made past the last page, so when pageNo equals pageSize,
					// getMore does nothing.
					if (pageNo < pageSize) {
						pageNo++;
						loadDetailNews(newsId, pageNo);
					}
				}
			});
		}
	}

	private void goLeft() {
		if (currentIndex > 0) {
			currentIndex--;
			String id = articleList.get(currentIndex).getId();
			siteId = articleList.get(currentIndex).getSiteid();
			title = articleList.get(currentIndex).getTitle();
			summary = articleList.get(currentIndex).getSummary();
			newsId = id;
			// Resetting pageNo makes the handler load the asset page again rather than call show()
			// on the old document.
			pageNo = 1;
			loadDetailNews(newsId, 1);
			loadGenTieCount(newsId);
			checkCollection(id);
		}
	}

	private void goRight() {
		// At the last article, or with an empty list, the condition is false and nothing changes.
		if (currentIndex < articleList.size() - 1) {
			currentIndex++;
			String id = articleList.get(currentIndex).getId();
			siteId = articleList.get(currentIndex).getSiteid();
			title = articleList.get(currentIndex).getTitle();
			summary = articleList.get(currentIndex).getSummary();
			newsId = id;
			pageNo = 1;
			checkCollection(id);
			loadDetailNews(newsId, 1);
			loadGenTieCount(newsId);
		}
	}

	private Runnable buttonGone = new Runnable() {
		@Override
		public void run() {
			left.setVisibility(View.GONE);
			right.setVisibility(View.GONE);
		}
	};

	private void initViews() {
		wv = (WebView) findViewById(R.id.wv);
		setWebView();
		collect_button = (ImageButton) findViewById(R.id.collect_button);
		share_button = (ImageButton) findViewById(R.id.share_button);
		reply_edittext = (EditText) findViewById(R.id.reply_edittext);
		reply_button = (Button) findViewById(R.id.reply_button);
		left = (Button) findViewById(R.id.left);
		right = (Button) findViewById(R.id.right);
		gentie = (Button) findViewById(R.id.gentie);
		guide = (ImageView) findViewById(R.id.guide);
		goBack = (ImageButton) findViewById(R.id.back);
		detailTitle = (TextView) findViewById(R.id.detail_title);
		detailTitle.setText(channelName);
		goBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NewsDetailActivity.this.finish();
			}
		});
		mContainer = (ViewGroup) findViewById(R.id.container);
		mContainer.setPersistentDrawingCache(ViewGroup.PERSISTENT_ANIMATION_CACHE);

		guide.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				v.setVisibility(View.GONE);
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(NewsDetailActivity.this);
				prefs.edit().putBoolean("detailpageguide", true).commit();
			}
		});

		// The guide shows until it is tapped once, which stores detailpageguide as true.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		boolean guideShown = prefs.getBoolean("detailpageguide", false);

		if (!guideShown) {
			guide.setVisibility(View.VISIBLE);
		}
	}

	@SuppressWarnings("deprecation")
	private void setWebView() {
		wv.requestFocus();
		wv.setHorizontalScrollBarEnabled(false);
		wv.setVerticalScrollBarEnabled(false);
		// With no cache, every article and page is fetched again from the network.
		wv.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		wv.getSettings().setJavaScriptEnabled(true);
		// Must be in place before the asset page loads, since that page reads its data through
		// this object.
		wv.addJavascriptInterface(new JavaScriptInterface(), "news");
	}

	/**
	 * Runs the post off the main thread and reports through a SEND message; if the call throws, no
	 * message is sent, so the reply box keeps its text and focus.
	 */
	public void sendComment(final Map<String, String> params) {
		Thread send = new Thread() {
			@Override
			public void run() {
				try {
					boolean success = WelUrlManager.sendNewsComment(params);
					Message mess = handler.obtainMessage();
					mess.what = SEND;
					if (success) {
						mess.obj = "评论成功";
						// After a successful post the count is fetched again on a further thread,
						// so the gentie button shows the new total.
						loadGenTieCount(newsId);
					} else {
						mess.obj = "网络繁忙，请稍后再试...";
					}

					handler.sendMessage(mess);
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		};
		send.start();
	}

	/**
	 * The collect icon is updated at once for the given id, while the page text arrives later
	 * through REFRESH_NEWS_DETAIL; the handler reads the pageNo field, not this parameter, to
	 * choose between a full load and show().
	 */
	public void loadDetailNews(final String id, final int pageNo) {
		checkCollection(id);
		Thread loadMoreThread = new Thread() {
			@Override
			public void run() {
				try {
					Message mess = handler.obtainMessage();
					mess.what = REFRESH_NEWS_DETAIL;
					mess.obj = WelUrlManager.getNewsDetail(id, pageNo);
					handler.sendMessage(mess);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};

		loadMoreThread.start();
	}

	/**
	 * A failed fetch is only printed, so the button keeps its last count.
	 */
	public void loadGenTieCount(final String id) {
		Thread thread = new Thread() {
			@Override
			public void run() {
				try {
					Message mess = handler.obtainMessage();
					mess.what = GET_GENTIE;
					mess.obj = WelUrlManager.getGenTieCount(id);
					handler.sendMessage(mess);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};

		thread.start();
	}
}
