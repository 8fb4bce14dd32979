/*
 * Shows a pageable list of hardware news fetched from the server, with the first page cached
 * locally. The constructor fills the list from the cache; init or a pull-down calls onRefresh,
 * which restarts at page 1, and a pull-up calls onMore for the next page. reqData sends the
 * request, and ReqHardwareAsyncHandler parses the reply, caches page 1 and posts a message to
 * handler, which updates mainList and the adapter. reqIndex is shared by all of these: it is set
 * before each request and read again when the reply arrives.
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

public class HardwareView implements View.OnClickListener, ScrollOverListView.OnPullDownListener {

	private Button changeButton;
	private ScrollOverListView mainListView;
	private TextView titleTextView;
	private ProgressBar progressBar;
	private View mViews = null;

	private FlipperLayout.OnOpenListener mOnOpenListener = null;
	private NewsListAdapter listAdapter = null;

	private List<NewsItemBean> mainList = new ArrayList<NewsItemBean>();

	/**
	 * Rows asked for per page; reqIndex is the 1-based page of the current request.
	 */
	private int reqNum = 10;
	private int reqIndex = 1;

	private static final int REQ_SUCCESS = 1001;
	private static final int REQ_FAIL = 1002;
	
	private Context context;
	public HardwareView(Context context) {
		super();
		this.context = context;
		mViews = LayoutInflater.from(context).inflate(
				R.layout.listview_layout, null);
		findViewById();
		
		// 刷新页面
		mainList = DoitApplication.readArticleFromDB(OffDownLoadService.urls[3], DoitApplication.getDB());
		listAdapter.addNewsList(mainList);
	}

	private void findViewById() {
		changeButton = (Button) mViews.findViewById(R.id.changeButton);
		changeButton.setOnClickListener(this);

		titleTextView = (TextView) mViews.findViewById(R.id.topBarTitleTextView);
		titleTextView.setText("硬件");

		mainListView = (ScrollOverListView) mViews.findViewById(R.id.sidebar_ListView);

		listAdapter = new NewsListAdapter(context);
		mainListView.setAdapter(listAdapter);
		mainListView.setOnPullDownListener(this);
		
		progressBar = (ProgressBar) mViews
				.findViewById(R.id.progress_ProgressBar);
		
		mainListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				transNewsDetailPage(position);
			}
		});
	}

	private void transNewsDetailPage(int position) {
		// Tapped positions are one ahead of mainList indexes, so position 1 opens mainList.get(0).
		NewsItemBean newsItemBean = mainList.get(position - 1);
		Intent intent = new Intent(context,
				NewsDetailActivity.class);
		Bundle mBundle = new Bundle();
		mBundle.putParcelable("newsItemBean", newsItemBean);
		intent.putExtras(mBundle);
		context.startActivity(intent);
	}

	public void init(){
		onRefresh();
	}
	
	/**
	 * The page sent is reqIndex as onRefresh or onMore left it.
	 */
	private synchronized void reqData() {
		ReqParameters parameters = new ReqParameters();
		parameters.add("actionType", "storage");
		parameters.add("requestNum", String.valueOf(reqNum));
		parameters.add("page", String.valueOf(reqIndex));

		String baseURL = "http://mapi.newsportal.example/api/article.show.list.do";
		NetUtils.getInstance().netRequestMethod(baseURL, parameters,
				"GET", new ReqHardwareAsyncHandler());
	}

	public void setOnOpenListener(FlipperLayout.OnOpenListener onOpenListener) {
		this.mOnOpenListener = onOpenListener;
	}

	public View getViews() {
		return mViews;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.changeButton:
			if (this.mOnOpenListener != null) {
				this.mOnOpenListener.open();
			}
			break;
		}
	};

	@Override
	public void onRefresh() {
		// A type of 0 is treated as offline: the pull state is reset and a toast shown, with no
		// request sent.
		int netType = Utils.network_Identification(context);

		switch (netType) {
		case 0:
			mainListView.resetListView();
			Toast.makeText(context, "当前无网络", Toast.LENGTH_SHORT).show();
			break;
		default:
			// Restarting at page 1 makes the reply replace mainList and refresh the cache; only
			// refreshes show the progress bar.
			reqIndex = 1;
			progressBar.setVisibility(View.VISIBLE);
			reqData();
			break;
		}
	}

	@Override
	public void onMore() {
		int netType = Utils.network_Identification(context);
		switch (netType) {
		case 0:
			mainListView.resetListView();
			Toast.makeText(context, "当前无网络", Toast.LENGTH_SHORT).show();
			break;
		default:
			// The page moves ahead before the request; if page 3 fails, the handler returns
			// reqIndex to 2, so the next pull-up asks for 3 again.
			reqIndex++;
			reqData();
			break;
		}
	}

	/**
	 * Runs when the network call finishes; it only parses, caches and posts, leaving list and view
	 * changes to handler.
	 */
	private class ReqHardwareAsyncHandler implements AsyncHttpHandler {
		@Override
		public void onComplete(String resp) {
			List<NewsItemBean> tempList = NetUtils.getInstance().newsResolve(
					resp);
			if (tempList == null) {
				handler.sendEmptyMessage(REQ_FAIL);
			} else {
				
				// reqIndex is read at reply time, so it reflects any refresh or pull-up made after
				// the request was sent.
				if (1 == reqIndex) {
					DoitApplication.insertList2DB(tempList, OffDownLoadService.names[3]);
				}
				
				// mainList and the adapter are updated on the handler's thread, not in this callback.
				Message message = handler.obtainMessage();
				message.what = REQ_SUCCESS;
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

	/**
	 * The no-argument Handler binds to the Looper of the thread that builds this view, so
	 * handleMessage runs there; every message first ends the pull state and hides the progress
	 * bar.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			mainListView.resetListView();
			progressBar.setVisibility(View.GONE);
			switch (msg.what) {
			case REQ_SUCCESS:
				// Page 1 results replace the old rows rather than append.
				if (1 == msg.arg1) {
					mainList.clear();
				}
				mainList.addAll((List<NewsItemBean>) msg.obj);
				if (listAdapter != null) {
					listAdapter.addNewsList(mainList);
				}
				break;
			case REQ_FAIL:
				// A failed page is asked for again by the next pull-up.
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
