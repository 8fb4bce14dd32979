/*
 * Builds the cloud computing news list screen, which first shows articles cached in the database
 * and then pages through server results requested with actionType "cloud". A refresh sets reqIndex
 * to 1 and loading more increments it. reqData sends the request through NetUtils, and
 * ReqCloubAsyncHandler parses the reply and posts it to handler. handleMessage replaces or extends
 * mainList, refreshes the adapter and, on failure, rolls reqIndex back. Index 2 of
 * OffDownLoadService's arrays selects this channel's cached data, both when reading it and when
 * storing it.
 */
package com.sellelia.views;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.sellelia.adapter.NewsListAdapter;
import com.sellelia.adapter.OffDownLoadService;
import com.sellelia.bean.NewsItemBean;
import com.sellelia.doitandroid.activitys.DoitApplication;
import com.sellelia.doitandroid.activitys.NewsDetailActivity;
import com.sellelia.doitandroid.activitys.R;
import com.sellelia.netutils.AsyncHttpHandler;
import com.sellelia.netutils.NetUtils;
import com.sellelia.netutils.ReqParameters;
import com.sellelia.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class CloudComputingView implements View.OnClickListener ,
	ScrollOverListView.OnPullDownListener {
	private static final int REQ_SUCCESS = 1001;
	private static final int REQ_FAIL = 1002;
	private Context context;
	private View mViews = null;
	private FlipperLayout.OnOpenListener mOnOpenListener = null;
	
	private Button changeButton;
	private TextView titleTextView;
	private ScrollOverListView mainListView;
	private ProgressBar progressBar;
	
	private NewsListAdapter listAdapter = null;
	/**
	 * Replaced by the cached articles in the constructor; later changes happen only in
	 * handleMessage.
	 */
	private List<NewsItemBean> mainList = new ArrayList<NewsItemBean>();
	private int reqNum = 10;
	/**
	 * Starts at 1 and rises by one for each onMore; a failure rolls it back by one as long as it
	 * stays at least 1.
	 */
	private int reqIndex = 1;
	
	public CloudComputingView(Context context) {
		this.context = context;
		mViews = LayoutInflater.from(context).inflate( R.layout.listview_layout, null);
		findViewById();
		// Reading the cache before any network call lets the screen show something even without a
		// connection.
		mainList = DoitApplication.readArticleFromDB(OffDownLoadService.urls[2],DoitApplication.getDB());
		listAdapter.addNewsList(mainList);
	}
	
	
	private void findViewById() {
		changeButton = (Button) mViews.findViewById(R.id.changeButton);
		changeButton.setOnClickListener(this);
		
		titleTextView = (TextView) mViews.findViewById(R.id.topBarTitleTextView);
		titleTextView.setText("云计算");
		
		mainListView = (ScrollOverListView) mViews.findViewById(R.id.sidebar_ListView);
		listAdapter = new NewsListAdapter(context);
		mainListView.setAdapter(listAdapter);
		mainListView.setOnPullDownListener(this);
		
		progressBar = (ProgressBar) mViews.findViewById(R.id.progress_ProgressBar);
		mainListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				transNewsDetailPage(position);
			}
		});
	}
	
	
	private void transNewsDetailPage(int position) {
		// Item positions are one ahead of mainList indexes, so tapping position 1 opens the first
		// article in mainList.
		NewsItemBean newsItemBean = mainList.get(position - 1);
		Intent intent = new Intent(context,NewsDetailActivity.class);
		Bundle mBundle = new Bundle();
		mBundle.putParcelable("newsItemBean", newsItemBean);
		intent.putExtras(mBundle);
		context.startActivity(intent);
	}
	
	public void init() {
		// Starts with a refresh, so the first network request always asks for page 1.
		onRefresh();
	}
	
	private synchronized  void reqData() {
		//reqData
		ReqParameters parameters = new ReqParameters();
		parameters.add("actionType", "cloud");//云计频道
		parameters.add("requestNum", String.valueOf(reqNum));
		parameters.add("page", String.valueOf(reqIndex));
		String baseURL = "http://mapi.news.example/api/article.show.list.do";
		// A new callback object is created per request; the page it belongs to is taken from
		// reqIndex when its response comes back.
		NetUtils.getInstance().netRequestMethod(baseURL, parameters, "GET", new ReqCloubAsyncHandler());
	}
	
	public void setOnOpenListener(FlipperLayout.OnOpenListener onOpenListener) {
		mOnOpenListener = onOpenListener;
	}
	
	public View getViews() {
		return mViews;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.changeButton:
			if(mOnOpenListener != null) {
				mOnOpenListener.open();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onRefresh() {
		int netType = Utils.network_Identification(context);
		if(netType == 0) {// 无网络
			// Without a request, handleMessage never runs, so the pull-down state is reset here
			// instead.
			mainListView.resetListView();
			Toast.makeText(context, "当前无网络", Toast.LENGTH_SHORT).show();
		} else {//有网络
			progressBar.setVisibility(View.VISIBLE);
			// Page 1 makes the success path clear mainList and write the result to the database
			// cache.
			reqIndex = 1;
			reqData();
		}
	}

	@Override
	public void onMore() {
		int netType = Utils.network_Identification(context);
		if(netType == 0) {// 无网络
			mainListView.resetListView();
			Toast.makeText(context, "当前无网络", Toast.LENGTH_SHORT).show();
		} else {//有网络
			// Advanced before the request and rolled back if it fails.
			reqIndex++;
			reqData();
		}
	}
	
	private class ReqCloubAsyncHandler implements AsyncHttpHandler {

		@Override
		public void onComplete(String resp) {
			List<NewsItemBean> tempList = NetUtils.getInstance().newsResolve(resp);
			// An empty body, an empty array and a JSON error all come back as null and are
			// reported as a failure.
			if(tempList == null) {//未获取到数据
				handler.sendEmptyMessage(REQ_FAIL);
			} else {
				// Only a first-page result is stored, so the cache the constructor reads reflects
				// the latest successful refresh or other page-1 load.
				if(1 == reqIndex) {
					DoitApplication.insertList2DB(tempList,OffDownLoadService.names[2]);
				}
				
				// The page joins mainList in handleMessage, on the thread that draws the list.
				Message message = handler.obtainMessage();
				message.what = REQ_SUCCESS;
				// The page number travels with the message, so the handler decides whether to
				// clear or append from the page this response belongs to.
				message.arg1 = reqIndex;
				message.obj = tempList;
				handler.sendMessage(message);
			}
		}

		@Override
		public void onFail(String resp) {
			// A server failure and a connection error are both reported through the same failure
			// message as an unreadable response.
			Message message = handler.obtainMessage();
			message.what = REQ_FAIL;
			handler.sendMessage(message);
		}

		@Override
		public void onError() {
			Message message = handler.obtainMessage();
			message.what = REQ_FAIL;
			handler.sendMessage(message);
		}
		
	}
	
	/**
	 * Built with the no-argument constructor, so messages are handled on the looper of the thread
	 * that created this view, which is where mainList and the adapter are changed.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The loading indicators are cleared before the switch, so they turn off whatever the
			// outcome.
			progressBar.setVisibility(View.GONE);
			mainListView.resetListView();
			switch (msg.what) {
			case REQ_SUCCESS:
				// A first-page answer replaces the list; later pages are appended.
				if(1 == msg.arg1) {
					mainList.clear();
				}
				mainList.addAll((List<NewsItemBean>) msg.obj);
				if(listAdapter != null) {
					// The full accumulated list is handed to the adapter each time, not only the
					// newly loaded page.
					listAdapter.addNewsList(mainList);
				}
				break;
			case REQ_FAIL:
				// Stepping back means the next onMore asks for the failed page again; for example,
				// a failed page 4 leaves reqIndex at 3, and onMore then requests page 4.
				if(reqIndex > 1) {
					reqIndex--;
				}
				Utils.netFailShow(context);
				break;

			default:
				break;
			}
		}
		
	};

}
