/*
 * Builds the channel news list screen, which shows articles cached in the database at once and
 * then loads pages from the server on refresh and when the user scrolls for more. reqData sends a
 * request through NetUtils with the current page number. The ReqChannelAsyncHandler callback
 * parses the response and posts a message to handler, which updates mainList and the adapter,
 * hides the loading indicators and, on failure, steps the page number back. reqIndex ties these
 * steps together: onRefresh sets it to 1, onMore increments it, and a first-page response both
 * replaces the list and is saved to the database.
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

/**
 * @category 渠道新闻页面视图
 */
public class ChannelView implements View.OnClickListener,
	ScrollOverListView.OnPullDownListener {
	private static final int REQ_SUCCESS = 1001;
	private static final int REQ_FAIL = 1002;
	private Context context;//当前上下文
	private View mViews = null;//当前分类视图
	private FlipperLayout.OnOpenListener mOnOpenListener = null;//分类开关
	
	private Button changeButton;//切换分类按钮
	private TextView titleTextView;//顶部分栏标题文本控件
	private ProgressBar progressBar;//进度条
	private ScrollOverListView mainListView;//主列表控件
	
	private NewsListAdapter listAdapter = null;//新闻列表适配器
	/**
	 * The constructor replaces this list with the database result; after that, only handleMessage
	 * changes it.
	 */
	private List<NewsItemBean> mainList = new ArrayList<NewsItemBean>();//列表数据
	private int reqNum = 10;//每次请求的数据条数
	/**
	 * The page number of the latest request, starting at 1; values above 1 mean the pages are
	 * appended to the list.
	 */
	private int reqIndex = 1;//每次请求的索引
	
	/**
	 * 构造函数
	 * @param context
	 */
	public ChannelView(Context context) {
		this.context = context;
		mViews = LayoutInflater.from(context).inflate(R.layout.listview_layout, null);
		findViewById();
		// Cached articles are shown before any network request runs, so the screen has content
		// even without a connection.
		mainList = DoitApplication.readArticleFromDB(OffDownLoadService.urls[6],DoitApplication.getDB());
		listAdapter.addNewsList(mainList);
	}
	
	private void findViewById() {
		changeButton = (Button) mViews.findViewById(R.id.changeButton);
		changeButton.setOnClickListener(this);
		
		titleTextView = (TextView) mViews.findViewById(R.id.topBarTitleTextView);
		titleTextView.setText("渠道");
		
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
	
	/**
	 * 跳转到新闻详细页面
	 * @param position
	 */
	private void transNewsDetailPage(int position) {
		// List positions are one ahead of mainList indexes, so position 1 opens mainList.get(0).
		NewsItemBean newsItemBean = mainList.get(position - 1);
		Intent intent = new Intent(context,NewsDetailActivity.class);
		Bundle mBundle = new Bundle();
		mBundle.putParcelable("newsItemBean", newsItemBean);
		intent.putExtras(mBundle);
		context.startActivity(intent);
	}
	
	public void init() {
		// init only triggers a refresh, so the first request always asks for page 1.
		onRefresh();
	}
	
	/**
	 * 请求数据
	 */
	private synchronized void reqData() {
		//reqData
		ReqParameters parameters = new ReqParameters();
		parameters.add("actionType", "security");
		parameters.add("requestNum", String.valueOf(reqNum));//请求数量
		parameters.add("page", String.valueOf(reqIndex));//请求索引
		String baseURL = "http://mapi.news.example/api/article.show.list.do";
		// Each request gets a new callback object; the callback reads reqIndex when the response
		// arrives to decide which page it holds.
		NetUtils.getInstance().netRequestMethod(baseURL, parameters, "GET", new ReqChannelAsyncHandler());
	}
	
	/**
	 * 设置滑动菜单开关
	 * @param onOpenListener
	 */
	public void setOnOpenListener(FlipperLayout.OnOpenListener onOpenListener) {
		mOnOpenListener = onOpenListener;
	}
	
	public View getViews() {
		return mViews;
	}

	/**
	 * 切换分类按钮点击事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.changeButton://切换分类按钮
			if(mOnOpenListener != null) {
				mOnOpenListener.open();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 刷新数据,下拉为刷新数据
	 */
	@Override
	public void onRefresh() {
		int netType = Utils.network_Identification(context);
		if(netType == 0) {// 无网络
			// The list view is reset here because no request runs, so handleMessage, which
			// normally resets it, is never reached.
			mainListView.resetListView();
			Toast.makeText(context, "当前无网络", Toast.LENGTH_SHORT).show();
		} else {//有网络
			progressBar.setVisibility(View.VISIBLE);
			// Setting the page back to 1 makes the success path clear mainList and write this page
			// to the database.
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
			// Incremented before the request and rolled back if it fails, so the next onMore
			// asks for the same page again.
			reqIndex++;
			reqData();
		}
	}
	
	/**
	 * @category 频道数据请求处理
	 */
	private class ReqChannelAsyncHandler implements AsyncHttpHandler {

		@Override
		public void onComplete(String resp) {
			List<NewsItemBean> tempList = NetUtils.getInstance().newsResolve(resp);
			// Null covers an empty body, an empty array and malformed JSON alike, and each of
			// these is shown as a failure.
			if(tempList == null) {//未获取到数据
				handler.sendEmptyMessage(REQ_FAIL);
			} else {
				// Only first-page responses are written to the database, so the cache the
				// constructor reads always comes from a first page.
				if(1 == reqIndex) {
					DoitApplication.insertList2DB(tempList,OffDownLoadService.names[6]);
				}
				
				// The page joins mainList in handleMessage, on the thread that draws the list.
				Message message = handler.obtainMessage();
				message.what = REQ_SUCCESS;
				// arg1 carries the page number as it was when the response arrived, so
				// handleMessage decides whether to clear or append from this value.
				message.arg1 = reqIndex;
				message.obj = tempList;
				handler.sendMessage(message);
			}
		}

		@Override
		public void onFail(String resp) {
			// Server failures and connection errors take the same REQ_FAIL path as an unreadable
			// body.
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
	 * Because it uses the no-argument Handler constructor, handleMessage runs on the looper of the
	 * thread that built this view, and that is the thread where the list and adapter are changed.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// This runs for every message, success or failure, so the loading indicators never
			// stay visible after a response.
			mainListView.resetListView();
			progressBar.setVisibility(View.GONE);
			switch (msg.what) {
			case REQ_SUCCESS:
				if(1 == msg.arg1) {
					mainList.clear();
				}
				mainList.addAll((List<NewsItemBean>) msg.obj);
				if(listAdapter != null) {
					// The adapter receives the whole accumulated list each time, not only the new
					// page.
					listAdapter.addNewsList(mainList);
				}
				break;
			case REQ_FAIL:
				// A failed page is asked for again by the next onMore.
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
