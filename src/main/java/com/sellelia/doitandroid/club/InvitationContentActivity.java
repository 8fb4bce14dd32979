/*
 * Shows one forum thread page by page in a WebView and turns special links inside it into reply,
 * share and bookmark actions. The thread id and titles arrive as Intent extras; onResume starts a
 * GetInvitationContent task through opm unless a page is already shown. That task builds the
 * request URL from tid, pageIndex and pageSize, parses the JSON reply into tipContent, then
 * renders it with setLoadView or closes the screen on failure. previousEvent and nextEvent move
 * pageIndex and fetch again under one task key, so only one page fetch is started at a time.
 */
package com.sellelia.doitandroid.club;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sellelia.doitandroid.activitys.BaseActivity;
import com.sellelia.doitandroid.activitys.MyApplication;
import com.sellelia.doitandroid.activitys.R;
import com.sellelia.doitandroid.news.ShareActivity;
import com.sellelia.doitandroid.pojo.Collection;
import com.sellelia.doitandroid.pojo.TipContent;
import com.sellelia.doitandroid.utils.CollectionManager;
import com.priromex.common.arch.ManagedTask;
import com.priromex.common.arch.TaskListener;
import com.priromex.common.arch.TaskManager;

import org.json.JSONException;
import org.json.JSONObject;

public class InvitationContentActivity extends BaseActivity {

	private String tid;
	private String fid;
	private String title;
	private String topTitle;

	private LinearLayout progress;
	private TipContent tipContent;
	private boolean isLoaded = false;
	public SQLiteDatabase db;
	/**
	 * Page numbers are 1-based; pageSize is sent as requestNum, while the server's pageSize field
	 * is treated as the total page count.
	 */
	private int pageIndex = 1;
	private int pageSize = 10;
	private WebView webContent;
	/**
	 * Holds the fetch tasks by key: "getTipcontainer" for the first load and "getReplayList" for
	 * paging and the menu refresh.
	 */
	private TaskManager opm = new TaskManager();
	private TextView pageText;
	private Button left_Button;
	private CollectionManager cm;
	/**
	 * Built from title plus thread URL when the share link is tapped, then read by the dialog's
	 * click handler.
	 */
	private String shareContent = null;
	public MyApplication myapp;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.invitation_content);

		cm = new CollectionManager(InvitationContentActivity.this);
		Intent intent = getIntent();
		tid = intent.getStringExtra("tid");
		fid = intent.getStringExtra("fid");
		title = intent.getStringExtra("title");
		topTitle = intent.getStringExtra("toptitle");
		TextView titleTextView = (TextView) findViewById(R.id.top_title_tx);
		titleTextView.setText(topTitle);
		webContent = (WebView) super.findViewById(R.id.bbswebview);
		webContent.getSettings().setLayoutAlgorithm(
				WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webContent.setBackgroundColor(Color.TRANSPARENT);
		webContent.getSettings().setBuiltInZoomControls(true);

		// pick the default zoom from the screen density
		WebSettings.ZoomDensity zoom_Density = WebSettings.ZoomDensity.MEDIUM;
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		int mDensity = metrics.densityDpi;
		// Densities not listed here, such as xhigh, keep the MEDIUM default.
		switch (mDensity) {
		  case DisplayMetrics.DENSITY_LOW:
			  zoom_Density = WebSettings.ZoomDensity.CLOSE;
			break;
		  case DisplayMetrics.DENSITY_MEDIUM:
			  zoom_Density = WebSettings.ZoomDensity.MEDIUM;
			break;
		  case DisplayMetrics.DENSITY_HIGH:
			  zoom_Density = WebSettings.ZoomDensity.FAR;
			break;
		}
		webContent.getSettings().setDefaultZoom(zoom_Density);
		if (getDisplayMetrics() == 1) {
			webContent.setInitialScale(65);
		}

		// Images stay blocked until onPageFinished, so the thread text shows before images load.
		webContent.getSettings().setBlockNetworkImage(true); // 不加载图片
		webContent.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Links are told apart by their last six characters only; for example, a URL
				// ending in "&type=1" opens the share dialog.
				String type = url.substring(url.length() - 6, url.length());
				if ("type=0".equals(type)) {
					int startI = url.indexOf("?");
					int endI = url.indexOf("&");
					String pid = null;
					try{
						// Takes the text between '?' and the first '&' and drops four characters:
						// "?pid=42&type=0" gives "pid=42", then "42". If there is no '&', endI is
						// -1, the exception is caught and pid stays null, so the toast below is
						// shown.
						pid =  url.substring((startI+1), endI).substring(4);//post id
					}catch(StringIndexOutOfBoundsException e){
						e.printStackTrace();
					}
					if (pid != null&&pid.length()>0) {
						Intent intent = new Intent();
						intent.putExtra("tid", tid);
						intent.putExtra("fid", fid);
						intent.putExtra("pid", pid);
						intent.setClass(InvitationContentActivity.this,
								ReplayTipActivity.class);
						startActivity(intent);
					} else {
						Toast.makeText(InvitationContentActivity.this, "此用户不能回复",
								Toast.LENGTH_LONG).show();
					}
				} else if ("type=1".equals(type)) {
					final String threadUrl = "http://bbs.forum.example/thread-"
							+ tid + "-1-1.html";
					shareContent = title + threadUrl; // 拼接内容
					AlertDialog.Builder builder = new AlertDialog.Builder(
							InvitationContentActivity.this).setTitle(R.string.share);
					// Item positions matter: 0 to 2 go to ShareActivity with the index, 3 is SMS
					// and 4 is email.
					String[] types = { "分享到新浪微博", "分享到腾讯微博", "分享到人人网", "分享到短信",
							"分享到邮箱" };
					builder.setItems(types,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int item) {
									// This method will be invoked when a new
									// item is selected
									if (item < 3) {
										Intent intent = new Intent(InvitationContentActivity.this,
												ShareActivity.class);
										intent.putExtra("shareContent",
												shareContent);
										intent.putExtra("title", title);
										intent.putExtra("url", threadUrl);
										intent.putExtra("summary", shareContent);
										intent.putExtra("item", item);
										startActivity(intent);
									} else if (item == 3) {
										Intent it = new Intent(
												Intent.ACTION_VIEW);
										it.putExtra("sms_body", shareContent);
										it.setType("vnd.android-dir/mms-sms");
										startActivity(it);
									} else {
										Intent emailIntent = new Intent(
												Intent.ACTION_SEND);
										emailIntent.setType("message/rfc822");
										emailIntent.putExtra(
												Intent.EXTRA_TEXT,
												shareContent); // 内容
										Intent it = Intent
												.createChooser(emailIntent,
														"请选择Email程序");
										startActivity(it);
									}
								}
							}).show();
				} else if ("type=2".equals(type)) {
					// The bookmark is checked first, so tapping twice does not save a duplicate.
					Collection collection = new Collection(tid, title, fid, 2);
					if (cm.isCollected(tid)) {
						Toast.makeText(InvitationContentActivity.this, "此贴已收藏", 1000)
								.show();
					} else {
						cm.save(collection);
						// isCollected is asked again after save so the toast reports whether the save
						// took effect.
						if (cm.isCollected(tid)) {
							Toast.makeText(InvitationContentActivity.this, "收藏成功", 1000)
									.show();
						} else {
							Toast.makeText(InvitationContentActivity.this, "收藏失败", 1000)
									.show();
						}
					}
				} else {
					// Any other link opens in an outside viewer, because returning true below
					// stops the WebView from ever navigating on its own.
					Uri uri = Uri.parse(url);
					Intent it = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(it);
				}
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				webContent.getSettings().setBlockNetworkImage(false);  //恢复图片加载
				super.onPageFinished(view, url);
			}
		});
		pageText = (TextView) findViewById(R.id.show_page_TextView);
		left_Button = (Button) findViewById(R.id.left_Button);
		left_Button.setText("回 帖");
		left_Button.setOnClickListener(new ReplayPostClick());
		this.progress = (LinearLayout) findViewById(R.id.progress05);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Refetches the current pageIndex. Unlike paging, it starts a new task without checking
		// for one under the same key.
		case Menu.FIRST + 1:
			this.progress.setVisibility(View.VISIBLE);
			ManagedTask task = new ManagedTask(InvitationContentActivity.this, opm);
			GetInvitationContent processor = new GetInvitationContent();
			task.setTaskListener(processor);
			opm.addOperationTask("getReplayList", task);
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (super.isNetworkActive()) {
			// isLoaded turns true only after setLoadView renders a page, so resuming after the
			// first successful load does not fetch again.
			if (!isLoaded) {
				// A new task is started only when none exists or the earlier one was cancelled or
				// finished, so quick pause and resume cycles do not stack fetches.
				ManagedTask oldtask = opm.getTask("getTipcontainer");
				if (oldtask == null || oldtask.isCancelled()
						|| oldtask.isFinished()) {
					ManagedTask task = new ManagedTask(InvitationContentActivity.this, opm);
					GetInvitationContent processor = new GetInvitationContent();
					task.setTaskListener(processor);
					opm.addOperationTask("getTipcontainer", task);
				}
			}

		} else
			Toast.makeText(this, "当前没有可用网络，请检查网络", Toast.LENGTH_SHORT).show();
	}

	private class GetInvitationContent implements TaskListener {
		private String url;

		@Override
		public void onPreExecute() {
			// The URL is captured here, so doInBackground must run after this; the pageIndex
			// change made by the paging methods is read at this point.
			url = "bbs.topic.detail.do?tid=" + tid + "&page=" + pageIndex
					+ "&requestNum=" + pageSize;
		}

		@Override
		public void doInBackground() {
			String response = GetServiceClubJsonData.getJsonData(url);
			// Reset first so a null response or a parse failure leaves no stale content from the
			// previous page.
			tipContent = null;
			try {
				if (response != null) {
					JSONObject result = new JSONObject(response);
					tipContent = new TipContent();
					try {
						// A missing or non-numeric pageSize becomes -1, which turns off nextEvent
						// and hides the page counter.
						tipContent.setPageSize(Integer.parseInt(result
								.getString("pageSize")));
					} catch (Exception e) {
						tipContent.setPageSize(-1);
					}
					// If threadMessage is missing, the JSONException is only printed, and
					// onPostExecute sees no thread message and closes the screen.
					tipContent.setThreadMessage(result.getString("threadMessage"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onPostExecute() {
			// Any failed page fetch, including a later page, closes the activity rather than
			// keeping the old page.
			if (tipContent != null && tipContent.getThreadMessage() != null) {
				setLoadView(tipContent);
			} else {
				Toast.makeText(InvitationContentActivity.this, "数据加载错误", 1000).show();
				InvitationContentActivity.this.finish();
			}
		}

		@Override
		public void onCanceled() {
		}

		@Override
		public void onFinally() {
			// Hides the spinner that the callers show before they submit the task.
			progress.setVisibility(View.GONE);
		}
	}

	// 回帖
	private class ReplayPostClick implements View.OnClickListener {
		public void onClick(View v) {
			// Reply is possible only after a page has loaded.
			if (tipContent != null && tipContent.getThreadMessage() != null) {
				Intent intent = new Intent();
				intent.putExtra("tid", tid);
				intent.putExtra("fid", fid);
				intent.setClass(InvitationContentActivity.this, ReplayTipActivity.class);
				startActivity(intent);
			}
		}
	}

	private void setLoadView(TipContent tipContent) {
		if (tipContent.getThreadMessage() != null) {
			String html = tipContent.getThreadMessage();
			// Uses a null base URL, so relative links in the HTML have no site to resolve against.
			webContent.loadDataWithBaseURL(null, html, "text/html", "utf-8",
					null);
			// For example, pageIndex 2 with pageSize 5 shows "2 / 5"; a page count of 0 or -1
			// leaves the text as it was.
			if (tipContent.getPageSize() > 0)
				pageText.setText(pageIndex + " / " + tipContent.getPageSize());
			// Stops onResume from fetching again once a page is shown.
			isLoaded = true;
		} else {
			Toast.makeText(this, "数据加载错误", 1000).show();
			this.finish();
		}
	}

	public void backEvent(View v){
		this.finish();
	}
	
    // 前一页
	public void previousEvent(View v) {
		// pageIndex changes only when no paging task is running, so rapid taps while loading do
		// not skip pages.
		if (pageIndex > 1) {
			ManagedTask oldtask = opm.getTask("getReplayList");
			if (oldtask == null || oldtask.isCancelled() || oldtask.isFinished()) {
				this.progress.setVisibility(View.VISIBLE);
				pageIndex--;
				ManagedTask task = new ManagedTask(this, opm);
				GetInvitationContent processor = new GetInvitationContent();
				task.setTaskListener(processor);
				opm.addOperationTask("getReplayList", task);
			}
		} else if (pageIndex == 1) {
			Toast.makeText(this, "已经是第一页", 1000).show();
		}
	}

	public void nextEvent(View v) {
		// Does nothing before the first load or when the page count was unreadable (-1).
		if (tipContent != null && tipContent.getPageSize() >= 0) {
			// With a page count of 3, pages 1 and 2 advance, and page 3 shows the last-page toast.
			if (pageIndex < tipContent.getPageSize()) {
				ManagedTask oldtask = opm.getTask("getReplayList");
				if (oldtask == null || oldtask.isCancelled()
						|| oldtask.isFinished()) {
					this.progress.setVisibility(View.VISIBLE);
					pageIndex++;
					ManagedTask task = new ManagedTask(InvitationContentActivity.this,
							opm);
					GetInvitationContent processor = new GetInvitationContent();
					task.setTaskListener(processor);
					opm.addOperationTask("getReplayList", task);
				}
			} else {
				Toast.makeText(InvitationContentActivity.this, "已经是最后一页", 1000)
						.show();
			}
		}
	}
   
}
