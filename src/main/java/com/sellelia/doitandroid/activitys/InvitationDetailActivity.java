/*
 * Shows one forum thread page by page in a WebView. Each page is fetched with tid and page number;
 * NewsDetailHandler parses the reply into tipContentBean and posts to handler, which loads the
 * bundled shownews.html for page 1 or calls the page's show() for later pages. Script in the page
 * reads data and asks for more through the JavaScriptInterface registered as news, which shares
 * reqIndex and tipContentBean with the rest of the class. The screen also toggles a local
 * favourite, shares to Sina or QQ weibo once an account is bound, and opens the reply screen only
 * for logged-in users.
 */
package com.sellelia.doitandroid.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.Toast;

import com.sellelia.bean.BindWeibo;
import com.sellelia.bean.Collection;
import com.sellelia.bean.GlobalValues;
import com.sellelia.bean.Invitation;
import com.sellelia.bean.TipContentBean;
import com.sellelia.netutils.AsyncHttpHandler;
import com.sellelia.netutils.NetUtils;
import com.sellelia.netutils.ReqParameters;
import com.sellelia.utils.Utils;
import com.sellelia.views.CustomAlert;

public class InvitationDetailActivity extends BaseActivity implements
		View.OnClickListener {

	private static final int MSG_SUCESS_WHAT = 1001;
	private static final int MSG_FAIL_WHAT = 1002;

	private Button backButton;
	private Button shareButton;
	private Button favoriteButton;
	private Button commentButton;
	private WebView contentWebView;

	/**
	 * 1-based number of the page most recently requested; getMore advances it and handler steps it
	 * back on failure.
	 */
	private int reqIndex = 1;

	private Invitation invitation = null;

	/**
	 * Parsed reply for the latest page, replaced on every success; null until the first reply.
	 */
	private TipContentBean tipContentBean = null;

	private boolean isAlreadyCollection = false;// 是否已经收藏

	/**
	 * Forum id from the fid extra, passed on unchanged to the reply screen.
	 */
	private String bkid = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.invitation_detail_layout);

		bkid = getIntent().getStringExtra("fid");

		// Must be present, since initViews and every request read its tid.
		invitation = getIntent().getParcelableExtra(
				"invitationItemBean");
		initViews();
		reqIndex = 1;
		reqNewsDetailData(reqIndex);
	}

	private void initViews() {
		contentWebView = (WebView) findViewById(R.id.news_detail_WebView);
		WebSettings webSettings = contentWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		// JavaScript must be enabled so the page script can reach the bridge registered under the
		// name news.
		contentWebView.addJavascriptInterface(new JavaScriptInterface(), "news");
		backButton = (Button) findViewById(R.id.back_Button);
		shareButton = (Button) findViewById(R.id.share_Button);
		favoriteButton = (Button) findViewById(R.id.favorites_Button);
		commentButton = (Button) findViewById(R.id.comment_Button);
		commentButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		shareButton.setOnClickListener(this);
		favoriteButton.setOnClickListener(this);
		
		// Sets the star from the database so a thread that is already saved opens as favourited.
		isAlreadyCollection = DoitApplication.queryTipCid(invitation.getTid());
		if (isAlreadyCollection) {
			favoriteButton.setBackgroundResource(R.drawable.favorites_sel);
		}
	}

	/**
	 * Synchronized because both onCreate and the bridge's getMore call it, and WebView runs bridge
	 * methods on a thread other than the UI thread.
	 */
	private synchronized void reqNewsDetailData(int pageNo) {
		ReqParameters parameters = new ReqParameters();
		parameters.add("tid", invitation.getTid());
		parameters.add("page", pageNo + "");

		String baseURL = "http://mapi.newsportal.example/api/bbs.topic.detail.do";
		NetUtils.getInstance().netRequestMethod(baseURL, parameters, "GET",
				new NewsDetailHandler());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_Button:
			finish();
			break;

		case R.id.share_Button:
			popShare();
			break;

		case R.id.favorites_Button:
			favoriteArticle();
			break;

		case R.id.comment_Button:
			if (TextUtils.isEmpty(GlobalValues.getInstance().username)) {
				Toast.makeText(InvitationDetailActivity.this,"当前暂未登录,请登录后进行操作", Toast.LENGTH_SHORT).show();
			} else {
				Intent intent = new Intent();
				intent.putExtra("tid", invitation.getTid());
				intent.putExtra("fid", bkid);
				intent.setClass(InvitationDetailActivity.this,
						ReplyTipActivity.class);
				startActivity(intent);
			}
			break;
		default:
			break;
		}
	}

	private void favoriteArticle() {
		if (isAlreadyCollection) {
			DoitApplication.deleteTip(invitation.getTid());
			isAlreadyCollection = false;
			favoriteButton.setBackgroundResource(R.drawable.favorites_unsel);
			Toast.makeText(InvitationDetailActivity.this,"取消收藏", Toast.LENGTH_SHORT).show();
		} else {

			// Saved with type 2, the value getColletionByPage filters on, with the author stored
			// in the summary column.
			Collection c = new Collection(invitation.getTid(),
					invitation.getSubejct(), invitation.getAuthor(), 2,
					Utils.getCurrentTime());
			DoitApplication.save(c);
			isAlreadyCollection = true;
			favoriteButton.setBackgroundResource(R.drawable.favorites_sel);
			Toast.makeText(InvitationDetailActivity.this,"收藏成功", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 分享
	 */
	private void popShare() {
		String[] items = getResources().getStringArray(R.array.share_items);
		CustomAlert.showAlert(InvitationDetailActivity.this, "分享", items, null,
				new CustomAlert.OnAlertSelectId() {

					@Override
					public void onClick(int whichButton) {
						// Index 0 shares to Sina and 1 to QQ; if that account is not bound yet,
						// binding runs first and BindSina or BindQQ opens the share screen on
						// success.
						switch (whichButton) {
						case 0:// 新浪
							if (GlobalValues.getInstance().isBindSina) {
								String shareContent = shareContentStr();
								Intent intent = new Intent();
								intent.putExtra("isSinaWeibo", true);
								intent.putExtra("shareContent", shareContent);
								intent.setClass(InvitationDetailActivity.this,
										ShareAcitivty.class);
								startActivity(intent);
							} else {
								bindSinaWeibo(new BindSina());
							}
							break;

						case 1:// qq微博
							if (GlobalValues.getInstance().isBindQQ) {
								String shareContent = shareContentStr();
								Intent intent = new Intent();
								intent.putExtra("isSinaWeibo", false);
								intent.putExtra("shareContent", shareContent);
								intent.setClass(InvitationDetailActivity.this,
										ShareAcitivty.class);
								startActivity(intent);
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

	private String shareContentStr() {
		String subejct = invitation.getSubejct();
		// Share text is the subject, a space, the thread link built from tid, and a fixed
		// attribution suffix.
		String url = "http://bbs.newsportal.example/thread-"+invitation.getTid() + "-1-1.html";
		String shareContent = subejct
				+ " "
				+ url
				+ "（分享自掌上@NEWSPORTAL）";

		return shareContent;
	}

	private class BindSina implements BindWeibo {
		@Override
		public void bindSuccess() {
			String shareContent = shareContentStr();
			Intent intent = new Intent();
			intent.putExtra("isSinaWeibo", true);
			intent.putExtra("shareContent", shareContent);
			intent.setClass(InvitationDetailActivity.this,
					ShareAcitivty.class);
			startActivity(intent);
		}

		@Override
		public void bindFail() {
			Toast.makeText(InvitationDetailActivity.this,"绑定失败", Toast.LENGTH_SHORT).show();
		}
	}

	private class BindQQ implements BindWeibo {
		@Override
		public void bindSuccess() {
			String shareContent = shareContentStr();
			Intent intent = new Intent();
			intent.putExtra("isSinaWeibo", false);
			intent.putExtra("shareContent", shareContent);
			intent.setClass(InvitationDetailActivity.this,
					ShareAcitivty.class);
			startActivity(intent);
		}

		@Override
		public void bindFail() {
			Toast.makeText(InvitationDetailActivity.this,"绑定失败", Toast.LENGTH_SHORT).show();
		}

	}

	private class NewsDetailHandler implements AsyncHttpHandler {

		@Override
		public void onComplete(String resp) {
			// Parsed on the callback thread before the message is posted, so the bean is ready
			// when handler tells the page to read it.
			tipContentBean = NetUtils.getInstance().tipDetailResolve(resp);

			Message msg = handler.obtainMessage();
			msg.what = MSG_SUCESS_WHAT;
			handler.sendMessage(msg);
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
			case MSG_SUCESS_WHAT: {
				// Page 1 loads the whole page; later pages call show() on the page already loaded
				// instead of reloading it.
				if (1 == reqIndex) {
					contentWebView.loadUrl("file:///android_asset/shownews.html");
				} else {
					contentWebView.loadUrl("javascript:show()");
				}
			}
				break;

			default:
				// Undoes the increment from getMore so the same page can be asked for again: a
				// failed page 3 sets reqIndex back to 2, and a failed page 1 stays at 1.
				if (reqIndex > 1) {
					reqIndex -= 1;
				}
				Utils.netFailShow(InvitationDetailActivity.this);
				break;
			}
		}
	};

	/**
	 * Methods the page script calls through the name news; they read state that the UI thread
	 * sets.
	 */
	private class JavaScriptInterface {

		public int getNowPageNo() {
			return reqIndex;
		}

		public int getPageSize() {
			// Returns 0 until the first reply arrives.
			if (null == tipContentBean) {
				return 0;
			} else {
				return tipContentBean.getPageSize();
			}
		}

		public synchronized void goneProgress() {

		}

		public void getMore() {
			// Requests the next page only while one remains: with reqIndex 2 and getPageSize 5,
			// page 3 is fetched. The index moves before the reply arrives.
			if (null != tipContentBean && reqIndex < tipContentBean.getPageSize()) {
				reqIndex += 1;
				reqNewsDetailData(reqIndex);
			}
		}

		public String getContent() {
			if (null == tipContentBean) {
				// Returns an empty string before any reply, so the script always gets a String.
				return "";
			} else {
				return tipContentBean.getThreadMessage();
			}
		}
	}

}
