/*
 * Shows a news list: articles cached in the database fill the adapter at construction, and init
 * then calls onRefresh to fetch page 1. Pull-down refresh and pull-up load-more both go through
 * reqData, whose async callback posts the result to handler. handler updates mainList and the
 * adapter on the thread that created it, and steps reqIndex back when a later page fails. Tapping
 * a row opens NewsDetailActivity with that row's article, and changeButton calls the open listener
 * the host sets.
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

public class SoftwareView implements View.OnClickListener, ScrollOverListView.OnPullDownListener {

	private View mViews = null; // View主界面.

	private Button changeButton; // 向右滑动Button.

	private Context context = null; // Context.

	private TextView titleTextView; // 标题TextView.

	private ScrollOverListView mainListView; // ListView.

	private ProgressBar progressBar;

	private FlipperLayout.OnOpenListener mOnOpenListener = null; // 监听.

	private NewsListAdapter listAdapter = null; // Adapter.

	private List<NewsItemBean> mainList = new ArrayList<NewsItemBean>(); // 内容列表.

	/**
	 * Page size sent as requestNum.
	 */
	private int reqNum = 10;

	/**
	 * 1-based page number; reset to 1 by onRefresh, raised by onMore and lowered by handler when a
	 * later page fails.
	 */
	private int reqIndex = 1;

	public SoftwareView(Context context) {
		this.context = context;

		mViews = LayoutInflater.from(context).inflate(R.layout.listview_layout,
				null);
		findViewById();

		// Fills the list from the database before any request, so rows show without a network;
		// page 1 results are stored again under names[4] in the callback.
		mainList = DoitApplication.readArticleFromDB(
				OffDownLoadService.urls[4], DoitApplication.getDB());
		listAdapter.addNewsList(mainList);

	}

	/**
	 * FindViewById.
	 */
	private void findViewById() {

		changeButton = (Button) mViews.findViewById(R.id.changeButton);
		changeButton.setOnClickListener(this);

		titleTextView = (TextView) mViews.findViewById(R.id.topBarTitleTextView);
		titleTextView.setText("软件");

		mainListView = (ScrollOverListView) mViews
				.findViewById(R.id.sidebar_ListView);
		// The adapter is created here, so the constructor's addNewsList call must come after
		// findViewById.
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
		// Positions run one ahead of mainList, so position 1 maps to mainList index 0.
		NewsItemBean newsItemBean = mainList.get(position - 1);
		Intent intent = new Intent(context, NewsDetailActivity.class);

		Bundle mBundle = new Bundle();
		mBundle.putParcelable("newsItemBean", newsItemBean);

		intent.putExtras(mBundle);

		context.startActivity(intent);
	}

	public void init() {
		// Same path as a pull-down: page 1 is requested with the progress bar shown, or a toast
		// appears when offline.
		onRefresh();
	}

	private synchronized void reqData() {

		ReqParameters parameters = new ReqParameters();

		// 发送 GET 请求

		parameters.add("actionType", "industry");

		// With reqNum 10 and reqIndex 3, the request asks for 10 articles of page 3.
		parameters.add("requestNum", String.valueOf(reqNum));

		parameters.add("page", String.valueOf(reqIndex));

		String baseURL = "http://mapi.newsapp.example/api/article.show.list.do";

		// The result is delivered to ReqSoftwareAsyncHandler, not returned here.
		NetUtils.getInstance().netRequestMethod(baseURL, parameters, "GET",
				new ReqSoftwareAsyncHandler());
	}

	public void setOnOpenListener(FlipperLayout.OnOpenListener onOpenListener) {
		this.mOnOpenListener = onOpenListener;
	}

	/**
	 * 获取View
	 * 
	 * @return view.
	 */
	public View getViews() {
		return mViews;
	}

	/**
	 * 控件对应的事件监听.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.changeButton:

			if (null != mOnOpenListener) {
				mOnOpenListener.open();
			}
			break;

		default:
			break;
		}
	}

	private class ReqSoftwareAsyncHandler implements AsyncHttpHandler {

		@Override
		public void onComplete(String resp) {

			// A null list from newsResolve counts as a failure, the same as onFail and onError.
			List<NewsItemBean> tempList = NetUtils.getInstance().newsResolve(
					resp);

			if (null == tempList) {

				handler.sendEmptyMessage(REQ_FAIL);

			} else {
				// Only page 1 is written to the database; pages from load-more stay in memory.
				if (1 == reqIndex) {
					DoitApplication.insertList2DB(tempList,
							OffDownLoadService.names[4]);
				}
				// The page joins mainList in handleMessage, on the thread that draws the list.
				Message message = handler.obtainMessage();
				message.what = REQ_SUCCESS;
				// arg1 carries the page number so handleMessage can tell a refresh, which replaces
				// the list, from a load-more, which appends.
				message.arg1 = reqIndex;
				message.obj = tempList;
				handler.sendMessage(message);
			}
		}

		@Override
		public void onFail(String resp) {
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

	@Override
	public void onRefresh() {
		
		// No request is made when offline, and reqIndex is left as it was.
		int netType = Utils.network_Identification(context);
		if (netType == 0) {
			mainListView.resetListView();
			Toast.makeText(context, "当前无网络", Toast.LENGTH_SHORT).show();
		} else {
			progressBar.setVisibility(View.VISIBLE);
			reqIndex = 1;
			reqData();
		}
	}

	@Override
	public void onMore() {
		
		int netType = Utils.network_Identification(context);
		if (netType == 0) {
			mainListView.resetListView();
			Toast.makeText(context, "当前无网络", Toast.LENGTH_SHORT).show();
		} else {
			// The page number is raised before the request; if the request fails, handler lowers
			// it again.
			reqIndex++;
			reqData();
		}
	}

	private static final int REQ_SUCCESS = 1001;

	private static final int REQ_FAIL = 1002;

	/**
	 * Created with no Looper argument, this Handler runs handleMessage on the thread that
	 * constructs the SoftwareView.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// Every reply, success or failure, resets the list view and hides the progress bar.
			mainListView.resetListView();
			progressBar.setVisibility(View.GONE);

			switch (msg.what) {
			case REQ_SUCCESS:

				if (1 == msg.arg1) {
					// A page-1 reply replaces the whole list, dropping cached and earlier pages;
					// later pages are appended.
					mainList.clear();
				}
				mainList.addAll((List<NewsItemBean>) msg.obj);
				if (null != listAdapter) {
					// The whole mainList is passed each time, not just the new page.
					listAdapter.addNewsList(mainList);
				}
				break;
			case REQ_FAIL:
				// The failed page is asked for again by the next pull-up.
				if (reqIndex > 1) {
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
