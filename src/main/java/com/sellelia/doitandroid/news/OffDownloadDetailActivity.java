/*
 * Shows a downloaded article saved on the SD card. It reuses the detail layout with the reply box
 * and comment button hidden, takes the title and news id from the intent, and loads the page file
 * only if its resolved path stays inside the doit folder.
 */
package com.sellelia.doitandroid.news;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priromex.common.Util;
import com.sellelia.doitandroid.activitys.R;

import java.io.File;
import java.io.IOException;

/**
 * 加载离线包详细新闻
 * */

public class OffDownloadDetailActivity extends Activity {
	private WebView wv;
	public String content = null;
	public int pageNo = 1;
	public int pageSize;
	private Button gentie;
	private String newsId, title;
	private ImageButton goBack;
	private LinearLayout reply_layout;
	private TextView detailTitle;
	/**
	 * Stored in onCreate before initViews, because both initViews and setWebView read extras from
	 * it.
	 */
	private Intent intent;


	/** Called when the activity is first created. */

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_detail);
		intent = getIntent();

		initViews();
	}


	@Override
	protected void onResume() {
		super.onResume();
	}


	private void initViews() {
		wv = (WebView) findViewById(R.id.wv);
		setWebView();
		reply_layout = (LinearLayout) findViewById(R.id.detail_page_reply);
		// Offline reading has no commenting, so the reply input area and comment button are
		// hidden.
		reply_layout.setVisibility(View.GONE);// 隐藏输入评论框部分;
		gentie = (Button) findViewById(R.id.gentie);
		gentie.setVisibility(View.GONE);
		detailTitle = (TextView) findViewById(R.id.detail_title);
		title = intent.getStringExtra("title");
		// A missing title leaves the layout's default text.
		if(title != null) {
			detailTitle.setText(title);
		}
		goBack = (ImageButton) findViewById(R.id.back);
		goBack.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				finish();
			}
		});
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void setWebView() {
		wv.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE); // 设置缓存模式 ;
		wv.getSettings().setJavaScriptEnabled(true);
		wv.getSettings().setDefaultTextEncodingName("utf-8");// 设置默认为utf-8
		wv.setHorizontalScrollBarEnabled(false);// 水平不显示滑动条
		wv.setVerticalScrollBarEnabled(false);// 垂直不显示滑动条
		newsId = intent.getStringExtra("newsid");
		// Without a news id nothing is loaded, and the WebView stays blank.
		if (newsId != null) {
			// Offline pages are stored as <sd card>/doit/<newsId>.html (ImageFileCache.saveString2File).
			File base = new File(Util.getSdCardDir() + "doit");
			File page = new File(base, newsId + ".html");
			// Example: newsId "../x" resolves to a path outside base and is skipped; the trailing
			// separator also stops "/sd/doitx/a.html" from matching base "/sd/doit".
			if (isInside(base, page))
				wv.loadUrl(Uri.fromFile(page).toString());// 从本地sd卡加载离线包;
		}
	}

	/**
	 * Compares canonical paths so ".." parts and symbolic links are resolved first; an IOException
	 * counts as outside.
	 */
	private static boolean isInside(File base, File file) {
		try {
			String basePath = base.getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(basePath);
		} catch (IOException e) {
			return false;
		}
	}
}
