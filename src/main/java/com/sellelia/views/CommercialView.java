/*
 * Shows a paged list of articles for one category, first from the local database and then from the
 * server. The constructor inflates the layout, binds the views and fills the adapter from the
 * stored articles; init then starts a network refresh. Each reply is posted to handler, which
 * clears mainList for page 1, appends the page and passes the whole list to the adapter. A page-1
 * reply is also written back to the database. Tapping a row opens NewsDetailActivity with that
 * article.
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

public class CommercialView implements View.OnClickListener, ScrollOverListView.OnPullDownListener {

	private static final int REQ_SUCCESS = 1001;
	private static final int REQ_FAIL = REQ_SUCCESS +1;
	private Context context;
	private View mViews = null;
	private ScrollOverListView mainListView;
	private Button changeButton;
	private FlipperLayout.OnOpenListener mOnOpenListener = null;
	private NewsListAdapter listAdapter = null;
	private TextView titleTextView;
	private ProgressBar progressBar;

	/**
	 * Replaced in the constructor by the list read from the database; item clicks index into it,
	 * so it has to match what the adapter shows.
	 */
	private List<NewsItemBean>mainList = new ArrayList<NewsItemBean>();
	private int reqNum = 10;
	private int reqIndex = 1;

	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {

			super.handleMessage(msg);
			mainListView.resetListView();
			progressBar.setVisibility(View.GONE);

			switch(msg.what){

			case REQ_SUCCESS:

				// arg1 carries the page number that was current when the reply arrived; only page
				// 1 clears the list.
				if(1==msg.arg1){
					mainList.clear();
				}
				mainList.addAll((List<NewsItemBean>) msg.obj);
				if(listAdapter!=null){

					listAdapter.addNewsList(mainList);
				}

				break;

			case REQ_FAIL:

				// Undoes the increment made by onMore: a failed page 4 sets reqIndex back to 3, so
				// the next pull-up requests page 4 again.
				if(reqIndex>1){
					reqIndex--;
				}
				Utils.netFailShow(context);
				break;

			}


		}		
	};

	public CommercialView(Context context) {
		this.context = context;
		mViews = LayoutInflater.from(context).inflate(R.layout.listview_layout, null);

		// Must come before the database read below, because the adapter that receives the stored
		// list is created here.
		findViewById();
		
		//读取本地数据库
		mainList = DoitApplication.readArticleFromDB(OffDownLoadService.urls[5], DoitApplication.getDB());
		listAdapter.addNewsList(mainList);
		
	}
	
	private void findViewById() {

		changeButton = (Button) mViews.findViewById(R.id.changeButton);
		changeButton.setOnClickListener(this);
		titleTextView = (TextView) mViews.findViewById(R.id.topBarTitleTextView);
		titleTextView.setText("商用");

		mainListView = (ScrollOverListView) mViews.findViewById(R.id.sidebar_ListView);
		listAdapter = new NewsListAdapter(context);
		mainListView.setAdapter(listAdapter);
		mainListView.setOnPullDownListener(this);

		progressBar = (ProgressBar)mViews.findViewById(R.id.progress_ProgressBar);

		mainListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				transNewsDetailPage(position);

			}
		});
	}

	private void transNewsDetailPage(int position){

		// Click positions are one ahead of mainList indexes, so position 1 opens item 0.
		NewsItemBean newsItemBean = mainList.get(position-1);

		Intent intent = new Intent(context,NewsDetailActivity.class);
		Bundle mBundle = new Bundle();
		mBundle.putParcelable("newsItemBean", newsItemBean);
		intent.putExtras(mBundle);
		context.startActivity(intent);
	}


	public void init() {

		onRefresh();
	}

	private synchronized void reqData() {

		ReqParameters parameters = new ReqParameters();
		parameters.add("actionType", "server");
		parameters.add("requestNum", String.valueOf(reqNum));
		parameters.add("page", String.valueOf(reqIndex));
		String baseURL = "http://mapi.newsportal.example/api/article.show.list.do";
		NetUtils.getInstance().netRequestMethod(baseURL, parameters, "GET", new ReqCommercialAsyncHandler());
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

			if (mOnOpenListener != null) {
				mOnOpenListener.open();
			}

			break;
		}

	}

	@Override
	public void onRefresh() {
		
		int netType = Utils.network_Identification(context);
		
		// A network type of 0 is treated as offline; the list is reset so the pull indicator
		// stops, and no request is sent.
		if(netType == 0){

			mainListView.resetListView();
			Toast.makeText(context, "当前无网络", Toast.LENGTH_SHORT).show();

		}else{
			
			progressBar.setVisibility(View.VISIBLE);
			
			// Starting again at page 1 makes the handler clear mainList before the response is
			// appended.
			reqIndex = 1;

			reqData();
		}

	}

	@Override
	public void onMore() {
		
		int netType = Utils.network_Identification(context);
		
		if(netType == 0){

			mainListView.resetListView();
			Toast.makeText(context, "当前无网络", Toast.LENGTH_SHORT).show();

		}else{
		
			// Advanced before the request; the handler lowers it again if the load fails.
			reqIndex ++;
	
			reqData();
		}

	}
	
private class ReqCommercialAsyncHandler implements AsyncHttpHandler{
		
		@Override
		public void onComplete(String resp) {
			
			List<NewsItemBean> tempList = NetUtils.getInstance().newsResolve(resp);
			
			if(tempList == null){
				
				handler.sendEmptyMessage(REQ_FAIL);
				
			}else{
				
				
				if(1==reqIndex){
				
					// Only the first page is written to the database, under
					// OffDownLoadService.names[5].
					DoitApplication.insertList2DB(tempList, OffDownLoadService.names[5]);
				}
				
				Message message = handler.obtainMessage();
				message.what  = REQ_SUCCESS;
				// reqIndex is copied at reply time so the handler knows whether to clear mainList.
				message.arg1 = reqIndex;
				message.obj = tempList;
				handler.sendMessage(message);
				
			}
			
		}
		
		@Override
		public void onFail(String resp) {
			
			Message message = handler.obtainMessage();
			message.what  = REQ_FAIL;
			handler.sendMessage(message);
			
		}
		
		@Override
		public void onError() {
			
			Message message = handler.obtainMessage();
			message.what  = REQ_FAIL;
			handler.sendMessage(message);
			
		}
		
	}
}
