/*
 * Shows the headline channel: a header gallery of top articles that advances on its own, above a
 * paged article list with a load-more footer. Data is fetched on background threads, from the
 * network when NetUtil.checkNet passes or else from the local database, and reaches the UI thread
 * through handler (gallery data and selection ticks) or a posted LoadOlderResult (list pages). A
 * click copies the chosen article into static fields of NewsDetailActivity1, which also gets the
 * whole article list and the top list. Without a network the click opens the offline detail screen
 * instead. onCreate and refresh both load page 1 and the gallery, and the field pageNo decides
 * whether a page replaces or extends the list.
 */
package com.sellelia.doitandroid.news;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellelia.doitandroid.activitys.MyApplication;
import com.sellelia.doitandroid.activitys.NewsActivity;
import com.sellelia.doitandroid.activitys.R;
import com.sellelia.doitandroid.adapters.ImageAdapter;
import com.sellelia.doitandroid.adapters.TouTiaoAdapter;
import com.sellelia.doitandroid.pojo.Article;
import com.sellelia.doitandroid.utils.DBUtils;
import com.sellelia.doitandroid.utils.NetUtil;
import com.sellelia.doitandroid.utils.WelUrlManager;
import com.sellelia.doitandroid.view.LoadMoreListItem;
import com.priromex.common.HostoryConfigData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;


public class TouTiaoActivity extends NewsActivity {
	public String toutiao = "头条";
	private ListView listView;
	private RelativeLayout headerView;
	public View progress;
	private LoadMoreListItem footerView;
	private TouTiaoAdapter adapter;
	public MyApplication myapp;
	private SQLiteDatabase db;

	private ImageAdapter imageAdapter;
	private Gallery gallery;
	private TextView title;
	private ImageView focusPointImage;

	/**
	 * Gallery index written by the timer thread and by the UI thread, hence volatile.
	 */
	public volatile int gallerypisition = 0;
	private Timer autoTimer;
	/**
	 * Last page requested; finishedLoadingOlder reads this field, not the page a given thread
	 * loaded.
	 */
	public int pageNo = 1;
	private List<Article> topList = new ArrayList<Article>();

	public String path = WelUrlManager.NEWS_TOUTIAO;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_listview);
		myapp = (MyApplication) this.getApplication();

		db = MyApplication.getDB();
		initViews();
		loadTop5();
		loadMore(1, path);
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int position, long id) {
				// The footer exists only when the network was up at start; without it no further
				// page can be requested from here.
				if (v.equals(footerView)) {
					pageNo++;
					loadMore(pageNo, path);
				} else if (v.equals(headerView)) {

				} else {
					Article article = adapter.getItem(position);
					// Records the click time under the article id and greys the title to mark the
					// article as read.
					HostoryConfigData.getInstance().setConfig(article.getId(), Long.toString(System.currentTimeMillis()));
					TextView title = (TextView) v.findViewById(R.id.tvTitle);
					title.setTextColor(Color.rgb(116, 115, 115));
					if (NetUtil.checkNet(TouTiaoActivity.this)) {
						NewsDetailActivity1.newsId= article.getId();
                        NewsDetailActivity1.siteId= article.getSiteid();
                        NewsDetailActivity1.title= article.getTitle();
                        NewsDetailActivity1.summary= article.getSummary();
                        NewsDetailActivity1.currentIndex= position+4;
						startActivity(new Intent(TouTiaoActivity.this, NewsDetailActivity1.class));
					} else {
						Intent it = new Intent(TouTiaoActivity.this, OffDownloadDetailActivity.class);
						it.putExtra("newsid", article.getId());
						it.putExtra("title", toutiao);
						startActivity(it);
					}
				}
			}
		});
	}

	private void initGallery(List<Article> newsList) {

		// Runs on the UI thread from handler message 2 and does nothing until initGallery() has
		// made the adapter. It appends, so refresh avoids doubled items only because loadTop5
		// builds a fresh adapter first.
		if (imageAdapter != null) {
			for (int i = 0; i < newsList.size(); i++) {
				Article article = newsList.get(i);
				Map<String, Object> item = new HashMap<String, Object>();
				item.put("title", article.getTitle());
				item.put("image", article.getPicture());
				item.put("id", article.getId());
				item.put("siteId", article.getSiteid());
                item.put("summary", article.getSummary());
                item.put("adtype",article.getAdType());
				imageAdapter.addObject(item);
			}
			// The caption starts on the first item; the selection listener keeps it current after
			// that.
			if (imageAdapter.getCount() > 0) title.setText(imageAdapter.getItem(0).get("title").toString());
		}
	}

	public void initGallery() {
		imageAdapter = new ImageAdapter(this);
		gallery.setAdapter(imageAdapter);
		gallery.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
				Map<String, Object> item = imageAdapter.getItem(position);
				title.setText(item.get("title").toString());
				gallerypisition = position;

				// Focus-dot images exist for positions 0 to 4; any later position leaves the
				// current image as it is.
				switch (position) {
				case 0:
					focusPointImage.setBackgroundResource(R.drawable.focus_point_1);
					break;
				case 1:
					focusPointImage.setBackgroundResource(R.drawable.focus_point_2);
					break;
				case 2:
					focusPointImage.setBackgroundResource(R.drawable.focus_point_3);
					break;
				case 3:
					focusPointImage.setBackgroundResource(R.drawable.focus_point_4);
					break;
				case 4:
					focusPointImage.setBackgroundResource(R.drawable.focus_point_5);
					break;
				default:
					break;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		gallery.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int position, long id) {
				Map<String, Object> article = imageAdapter.getItem(position);
				String newsId = article.get("id").toString();
				String siteId = article.get("siteId").toString();
				String title = article.get("title").toString();
	            String summary = article.get("summary").toString();
	            String adType = article.get("adtype").toString();
				if(NetUtil.checkNet(TouTiaoActivity.this)){
				    // Ad type "1" treats siteId as a URL and opens it with ACTION_VIEW whatever
				    // the network state; other items go to the detail screen when online and to
				    // the offline screen otherwise.
				    if ("1".equals(adType)) {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        Uri content_url = Uri.parse(siteId);
                        intent.setData(content_url);
                        startActivity(intent);
                    }else{
                        NewsDetailActivity1.newsId= newsId;
                        NewsDetailActivity1.siteId= siteId;
                        NewsDetailActivity1.title= title;
                        NewsDetailActivity1.summary= summary;
                        NewsDetailActivity1.currentIndex= position;
                        startActivity(new Intent(TouTiaoActivity.this, NewsDetailActivity1.class));
                    }
				}else{					
				    if ("1".equals(adType)) {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        Uri content_url = Uri.parse(siteId);
                        intent.setData(content_url);
                        startActivity(intent);
                    }else{
                        Intent it = new Intent(TouTiaoActivity.this, OffDownloadDetailActivity.class);
                        it.putExtra("newsid", newsId);
                        it.putExtra("title", toutiao);
                        startActivity(it);
                    }
				}
			}
		});
		autoSwitch();
	}

	// Cycles the gallery through its first five positions (those it has) every six seconds; a
	// rebuild's timer replaces the last.
	private void autoSwitch() {
		if (autoTimer != null) {
			autoTimer.cancel();
		}
		autoTimer = new Timer();
		autoTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				// Example: with 3 items the bound is min(4, 2) = 2, so positions go 0, 1, 2, 0;
				// with no items it is -1 and the position stays 0.
				if (gallerypisition < Math.min(4, imageAdapter.getCount() - 1)) {
					gallerypisition++;
				} else {
					gallerypisition = 0;
				}
				// The timer runs on its own thread, so the new position is sent to handler and
				// applied on the UI thread.
				Message msg = new Message();
				Bundle data = new Bundle();
				data.putInt("pos", gallerypisition);
				msg.setData(data);
				msg.what = 1;
				handler.sendMessage(msg);
			}
		}, 6000L, 6000L);
	}
	
	/**
	 * Created while the activity is built on the main thread, so messages run there: 1 moves the
	 * gallery selection, 2 delivers the top list loaded by loadTop5.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
			    gallery.setSelection(msg.getData().getInt("pos"));
	            break;
			case 2:
				topList =(List<Article>) msg.obj;
				initGallery(topList);
				// The detail screen reads this list, so it is replaced whole on every gallery
				// load.
				NewsDetailActivity1.top5List= topList;
				break;
			default:
				break;
			}
		};
	};
	
	private void loadTop5() {
		// The adapter must exist before the worker's message 2 arrives, or initGallery(List) would
		// drop the data.
		initGallery();

		Thread thread = new Thread() {
			@Override
			public void run() {
				List<Article> list = new ArrayList<Article>();
				try {
					// A failed fetch only prints the trace; no message is sent and the gallery
					// keeps its empty adapter.
					if (NetUtil.checkNet(TouTiaoActivity.this)) {
						list = WelUrlManager.getArticles(WelUrlManager.TOP5);
					}else {
						list = DBUtils.readArticleFromDB(WelUrlManager.TOP5, db);
					}
					Message msg = handler.obtainMessage();
					msg.what = 2;
					msg.obj = list;
					handler.sendMessage(msg);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		};

		thread.start();
	}

	protected void initViews() {
	    progress = findViewById(R.id.progress);
	    listView = (ListView) findViewById(R.id.news_lv);
	    // The header is added before any setAdapter call, as older ListView versions require; the
	    // gallery, caption and dot views are then looked up inside it.
	    setTopView();
	    gallery = (Gallery) headerView.findViewById(R.id.ttgallery);
	    title = (TextView) headerView.findViewById(R.id.toutiao_title);
	    focusPointImage = (ImageView) headerView.findViewById(R.id.focusPointImage);
	    if (NetUtil.checkNet(this)) {
		    setLoadMoreViews();
		}
	}

	private void setLoadMoreViews() {
		footerView = (LoadMoreListItem) getLayoutInflater().inflate(R.layout.load_more, null);
		footerView.showFooterText();
		listView.addFooterView(footerView);
	}

	private void setTopView() {
		headerView = (RelativeLayout) getLayoutInflater().inflate(R.layout.toutiao_gallery, null);
		listView.addHeaderView(headerView);
	}

	private void loadMore(int pageNo, String path) {
		// footerView exists only if the network was up in initViews, so progress is shown only
		// when it exists.
		if (footerView != null) {
			footerView.showProgress();
		}
		Thread loadMoreThread = new Thread() {
			// pageNo and path in this body are the method's parameters, not the fields.
			public void run() {
				List<Article> more;
				try {
					if (pageNo > 1) {
						if (NetUtil.checkNet(TouTiaoActivity.this)) {
							more = WelUrlManager.getArticles(pageNo, path);
						} else {
							more = DBUtils.readArticleFromDB(path, db);
						}
					} else {
						if (NetUtil.checkNet(TouTiaoActivity.this)) {
							more = WelUrlManager.getArticles(pageNo, path);
						} else {
							more = DBUtils.readArticleFromDB(path, db);
						}
					}
					// A null or empty result, or an exception, posts nothing, so the list stays as
					// it was and the footer keeps showing progress.
					if (null != more && more.size() > 0) {
						Runnable finishedLoadingOlderResult = new LoadOlderResult((ArrayList<Article>) more);
						handler.post(finishedLoadingOlderResult);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			};
		};
		loadMoreThread.start();
	}

	private void finishedLoadingOlder(ArrayList<Article> articles) {
		// Page 1 builds a new adapter and hides the first-load spinner; later pages append to the
		// existing adapter, so page 1 must have arrived first.
		if (pageNo == 1) {
			progress.setVisibility(View.GONE);
			adapter = new TouTiaoAdapter(articles, this);
			listView.setAdapter(adapter);
		} else {
			adapter.addMoreData(articles);
		}
		if (footerView != null) {
			footerView.hideProgress();
		}
	}

	private class LoadOlderResult implements Runnable {

		private ArrayList<Article> articles;

		public LoadOlderResult(ArrayList<Article> _articles) {
			articles = _articles;
		}

		public void run() {
			// On the UI thread: page 1 starts the list shared with the detail screen again, as it
			// starts the adapter again; later pages are added to it.
			if (pageNo == 1) {
				NewsDetailActivity1.articleList.clear();
			}
			NewsDetailActivity1.articleList.addAll(articles);
			finishedLoadingOlder(articles);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the gallery ticks so none are sent to handler once the screen is gone.
		autoTimer.cancel();
	}

	@Override
	public void refresh() {
		// Back to page 1, so the result replaces both the list and articleList; loadTop5 builds a
		// new gallery adapter and timer, and autoSwitch cancels the old timer.
		pageNo = 1;
		loadMore(pageNo, path);
		loadTop5();
	}
}
