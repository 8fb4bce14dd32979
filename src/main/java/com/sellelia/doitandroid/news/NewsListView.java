/*
 * Shows a paged list of articles for path and feeds the article detail screen. loadMore fetches
 * one page on a worker thread, from the network or from the local database when offline, and posts
 * a LoadOlderResult to the handler, which appends to the local list and to
 * NewsDetailActivity.articleList before updating the adapter. Page 1 replaces everything and later
 * pages append; tapping the footer loads the next page, and tapping an article opens the online or
 * offline detail screen. onResume overwrites the shared static list with this screen's list when
 * it comes back to the front.
 */
package com.sellelia.doitandroid.news;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellelia.doitandroid.activitys.MyApplication;
import com.sellelia.doitandroid.activitys.NewsActivity;
import com.sellelia.doitandroid.activitys.R;
import com.sellelia.doitandroid.adapters.NewsAdapter;
import com.sellelia.doitandroid.pojo.Article;
import com.sellelia.doitandroid.utils.DBUtils;
import com.sellelia.doitandroid.utils.NetUtil;
import com.sellelia.doitandroid.utils.WelUrlManager;
import com.sellelia.doitandroid.view.LoadMoreListItem;
import com.priromex.common.HostoryConfigData;

import java.util.ArrayList;
import java.util.List;

public class NewsListView extends NewsActivity {
    
	/**
	 * Page most recently requested; a value of 1 makes the next result replace the list instead of
	 * appending to it.
	 */
	public int pageNo = 1;
	public View progress;
	private ListView lv;
	public String path;
	private SQLiteDatabase db;
	private NewsAdapter na;
	public int t;
	private LoadMoreListItem footerView;
	public RelativeLayout rl;
	public MyApplication myapp;
	private List<Article> list = new ArrayList<Article>();
	private Handler handler=new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};
	public void setChannelName(String s){
		NewsDetailActivity.channelName=s;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.news_listview);
		
		myapp=(MyApplication)getApplication();
		db = MyApplication.getDB();
		initViews();
		Log.e(getClass().getSimpleName(),"oncreat()...............");
		loadMore(pageNo,path);
		
		lv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int position, long id) {
				// The footer is a list row too, so a tap on it means load the next page.
				if(v.equals(footerView)){
					pageNo++;
					loadMore(pageNo,path);
				}else{
					Article a = na.getItem(position);
					// Records the view time under the article id and greys the title to mark it
					// read.
					HostoryConfigData.getInstance().setConfig(a.getId(), Long.toString(System.currentTimeMillis()));
					((TextView)v.findViewById(R.id.tvTitle)).setTextColor(0xff747373);
					// Online, the static fields of NewsDetailActivity are set before it starts,
					// with currentIndex taken from the tapped row's position; offline,
					// OffDownloadDetailActivity gets the id and channel name as extras instead.
					if(NetUtil.checkNet(NewsListView.this))
					{
						NewsDetailActivity.newsId=a.getId();
						NewsDetailActivity.siteId=a.getSiteid();
						NewsDetailActivity.title=a.getTitle();
						NewsDetailActivity.summary=a.getSummary();
						NewsDetailActivity.currentIndex = position;
						Intent it=new Intent(NewsListView.this,NewsDetailActivity.class);
						startActivity(it);
					}
					else
					{
						Intent it=new Intent(NewsListView.this,OffDownloadDetailActivity.class);
						it.putExtra("newsid", a.getId());
						it.putExtra("title", NewsDetailActivity.channelName);
						startActivity(it);
					}
				}
				
			}
		});
		
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	protected void initViews(){
		progress  = findViewById(R.id.progress);
		lv=(ListView)findViewById(R.id.news_lv);
		// The footer is added only when online at creation; without it footerView stays null and
		// the progress calls are skipped.
		if(NetUtil.checkNet(this))
		setLoadMoreViews();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Rewrites the shared list from this screen's list so it holds this channel's articles
		// again.
		NewsDetailActivity.articleList.clear();
		NewsDetailActivity.articleList.addAll(list);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}
	 private void setLoadMoreViews(){
			footerView = (LoadMoreListItem)getLayoutInflater().inflate(R.layout.load_more, null);
			footerView.showFooterText();
			lv.addFooterView(footerView);
		}

	protected void loadMore(final int pageNo, final String path){
		if(footerView!=null)
		footerView.showProgress();
		Thread loadMoreThread = new Thread(){
			@SuppressWarnings("unchecked")
			@Override
			public void run() {
				ArrayList<Article> articles = null;
				// Null or empty results post nothing, so the first-page spinner stays visible and
				// the adapter is not touched.
				if(NetUtil.checkNet(NewsListView.this)){
					articles = (ArrayList<Article>) WelUrlManager.getArticles(pageNo,path);
				}else{
					articles = (ArrayList<Article>)DBUtils.readArticleFromDB(path,db);
				}
				if(articles!=null&&articles.size()>0){
					Runnable finishedLoadingOlderTask = new LoadOlderResult(articles);
					handler.post(finishedLoadingOlderTask);
				}
			}
		
		};
		loadMoreThread.start();
	}
	
	private void finishedLoadingOlder(final ArrayList<Article> articles){
		// Page 1 hides the spinner and creates the adapter; later pages append to the adapter that
		// page 1 created.
		if(pageNo==1){
			progress.setVisibility(View.GONE);
			na = new NewsAdapter(articles, this);
			lv.setAdapter(na);
		}else{
			na.addMoreData(articles);
		}
		if(footerView!=null)
		footerView.hideProgress();
	}
	
	private class LoadOlderResult implements Runnable{
		private ArrayList<Article> articles;
		
		public LoadOlderResult(ArrayList<Article> articles){
			this.articles = articles;
		}

		@Override
		public void run() {
			// Runs on the UI thread and reads the field pageNo, not the value given to loadMore.
			if(pageNo==1){
				list.clear();
				NewsDetailActivity.articleList.clear();
			}
			list.addAll(articles);
			NewsDetailActivity.articleList.addAll(articles);
			finishedLoadingOlder(articles);
		}
	}
	@Override
	public void refresh() {
		Log.e("refresh", "refresh");
		pageNo=1;
		loadMore(pageNo, path);
	}
}
