/*
 * Shows the headline screen: a swipeable top-five strip in a header above a pageable news list,
 * both fetched from the server and cached locally. The constructor lays out the views and fills
 * both parts from the cache. onRefresh fetches the top five first, and only its successful reply
 * sends the request for page 1 of the main list, while onMore asks for further pages directly.
 * Network callbacks only parse, cache and post messages; handler applies them to top5List,
 * mainList and the adapters on its own thread. After the first top-five success a Timer advances
 * the strip through the same handler, and gallerypisition is shared by that timer and the
 * page-change listener.
 */
package com.sellelia.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.sellelia.adapter.NewsListAdapter;
import com.sellelia.adapter.OffDownLoadService;
import com.sellelia.adapter.ViewPagerAdapter;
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
import java.util.Timer;
import java.util.TimerTask;

public class HeadlinesView extends LinearLayout implements View.OnClickListener,
		ScrollOverListView.OnPullDownListener {

	private ScrollOverListView mainListView;
	private TextView titleTextView;

	private View mViews = null;
	private View top5View = null;
	private FlipperLayout.OnOpenListener mOnOpenListener = null;

	private ProgressBar progressBar;
	private Button changeButton;
	private Context context = null;

	private View itemView = null;
	private LinearLayout top5_Item_Layout = null;
	private ViewPagerAdapter viewPagerAdapter = null;
	private NewsListAdapter listAdapter = null;

	private List<NewsItemBean> top5List = new ArrayList<NewsItemBean>();
	private List<NewsItemBean> mainList = new ArrayList<NewsItemBean>();
	private int reqIndex = 1;
	private static final int reqNum = 10;

	/**
	 * TOP5_WHAT and MAIN10_WAHT name the request a message comes from, with REQ_SUCCESS carried in
	 * arg1; REQ_FAIL is sent as a what of its own and so lands in the default branch.
	 */
	private static final int TOP5_WHAT = 1001;
	private static final int MAIN10_WAHT = 1002;
	private static final int REQ_SUCCESS = 1003;
	private static final int REQ_FAIL = 1004;

	/**
	 * Current strip page, 0 to 3; written by the timer thread and by the page-change listener on
	 * the UI thread, and volatile so each side sees the other's writes.
	 */
	public volatile int gallerypisition = 0;

	private CustomViewPage top5ViewPager;

	/**
	 * Makes sure autoSwitch starts at most one timer for this view.
	 */
	private boolean isAutoSwitch = false;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Every message, timer ticks included, ends the pull state and hides the progress bar.
			mainListView.resetListView();
			progressBar.setVisibility(View.GONE);
			switch (msg.what) {
			case TOP5_WHAT:
				if (msg.arg1 == REQ_SUCCESS) {
					top5_Item_Layout.removeView(itemView);
					viewPagerAdapter = new ViewPagerAdapter(context);
					top5ViewPager.setAdapter(viewPagerAdapter);
					top5List.clear();
					top5List.addAll((List<NewsItemBean>) msg.obj);
					viewPagerAdapter.addTop5List(top5List);

					// The first successful top-five reply starts the timer; later ones leave it
					// running.
					if (!isAutoSwitch) {
						autoSwitch();
					}
				}
				break;
			case MAIN10_WAHT:
				if (msg.arg1 == REQ_SUCCESS) {
					// On page 1 (in arg2) the list is emptied; later pages append.
					if (1 == msg.arg2) {
						mainList.clear();
					}
					mainList.addAll((List<NewsItemBean>) msg.obj);
					listAdapter.addNewsList(mainList);
				}
				break;
			default:
				// A what of 1 is a timer tick carrying the page in arg1. Anything else, such as -1
				// or REQ_FAIL, shows the network failure notice, and a failed pull-up's page is
				// asked for again by the next one.
				if (1 == msg.what) {
					if (top5ViewPager != null) {
						top5ViewPager.setCurrentItem(msg.arg1);
					}
				} else {
					if (reqIndex > 1) {
						reqIndex--;
					}
					Utils.netFailShow(context);
				}
				break;
			}
		}
	};

	/**
	 * On a background Timer thread, gallerypisition steps 0→1→2→3→0 and so on, every 6 seconds
	 * after an initial 6-second delay, and each step is posted as what 1 with the page in arg1;
	 * setCurrentItem then runs on the handler's thread.
	 */
	private void autoSwitch() {
		final Timer autoTimer = new Timer();
		autoTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				if (gallerypisition < 3) {
					gallerypisition++;
				} else {
					gallerypisition = 0;
				}
				Message msg = new Message();
				msg.what = 1;
				msg.arg1 = gallerypisition;
				handler.sendMessage(msg);
			}
		}, 6 * 1000, 6 * 1000);

		isAutoSwitch = true;
	}

	public HeadlinesView(Context context) {
		super(context);
		this.context = context;
		mViews = LayoutInflater.from(context).inflate(
				R.layout.listview_layout, null);
		LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		// The inflated content fills this LinearLayout and is also returned by getViews.
		this.addView(mViews,llp);
		// top5View becomes the list's header; it holds the pager and a placeholder item shown
		// until top-five data exists.
		top5View = LayoutInflater.from(context).inflate(
				R.layout.headlines_top_5, null);
		findViewById();
		
		// 刷新Top5
		top5List = DoitApplication.readArticleFromDB(OffDownLoadService.urls[0], DoitApplication.getDB());
		// The placeholder is dropped only when cached top-five items exist; otherwise it stays
		// until a network success.
		if (top5List != null && top5List.size() > 0) {
			top5_Item_Layout.removeView(itemView);
		}
		viewPagerAdapter.addTop5List(top5List);

		// 刷新页面
		mainList = DoitApplication.readArticleFromDB(OffDownLoadService.urls[1], DoitApplication.getDB());
		listAdapter.addNewsList(mainList);
	}

	private void findViewById() {
		changeButton = (Button) mViews.findViewById(R.id.changeButton);
		changeButton.setOnClickListener(this);

		titleTextView = (TextView) mViews.findViewById(R.id.topBarTitleTextView);
		titleTextView.setBackgroundResource(R.drawable.doit_logo);

		mainListView = (ScrollOverListView) mViews.findViewById(R.id.sidebar_ListView);
		// The header shifts row positions, which transNewsDetailPage offsets back.
		mainListView.addHeaderView(top5View);

		top5_Item_Layout = (LinearLayout) top5View.findViewById(R.id.headlines_layout);
		LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, this.context.getResources().getDimensionPixelSize(R.dimen.gallery_heigh));
		itemView = LayoutInflater.from(context).inflate(R.layout.headlines_top_5_item, null);
		top5_Item_Layout.addView(itemView, llp);
		/**
		 * 进度条
		 */
		progressBar = (ProgressBar) mViews.findViewById(R.id.progress_ProgressBar);

		listAdapter = new NewsListAdapter(context);
		mainListView.setAdapter(listAdapter);

		top5ViewPager = (CustomViewPage) top5View.findViewById(R.id.top_5_guidePages);
		viewPagerAdapter = new ViewPagerAdapter(context);
		top5ViewPager.setAdapter(viewPagerAdapter);

		mainListView.setOnPullDownListener(this);

		mainListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				transNewsDetailPage(position);
			}
		});

		top5ViewPager
				.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
					@Override
					public void onPageSelected(int position) {
						// A manual swipe updates gallerypisition, so the timer carries on from the
						// page the user chose.
						gallerypisition = position;
						top5ViewPager.setCurrentItem(position);

					}

					@Override
					public void onPageScrolled(int arg0, float arg1, int arg2) {
					}

					@Override
					public void onPageScrollStateChanged(int arg0) {
					}
				});
	}

	private synchronized void transNewsDetailPage(int position) {
		// Tapped positions are two ahead of mainList indexes, so position 2 opens mainList.get(0);
		// the top5View header is one of those two.
		NewsItemBean newsItemBean = mainList.get(position - 2);
		Intent intent = new Intent(context, NewsDetailActivity.class);
		Bundle mBundle = new Bundle();
		mBundle.putParcelable("newsItemBean", newsItemBean);
		intent.putExtras(mBundle);

		context.startActivity(intent);
	}

	public void init() {
		onRefresh();
	}

	
	/**
	 * Asks for the top-five list; a successful reply chains into mainListData with the current
	 * reqIndex.
	 */
	private synchronized void reqData() {
		ReqParameters parameters = new ReqParameters();
		parameters.add("actionType", "ttfocus");
		parameters.add("clienttype", "1");
		
		String baseURL = "http://mapi.newsportal.example/api/article.show.list.do";
		NetUtils.getInstance().netRequestMethod(baseURL, parameters, "GET", new Top5Asynchandler());
	}

	/**
	 * Asks for one page of ten items; the reply is matched to its page through reqIndex, read when
	 * it arrives, not through pageIndex.
	 */
	public synchronized void mainListData(int pageIndex) {
		ReqParameters parameters = new ReqParameters();
		parameters.add("actionType", "ttlist");
		parameters.add("requestNum", "10");
		parameters.add("page", pageIndex + "");

		String baseURL = "http://mapi.newsportal.example/api/article.show.list.do";
		NetUtils.getInstance().netRequestMethod(baseURL, parameters, "GET", new MainAsynchandler());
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
	}

	@Override
	public void onRefresh() {
		int netType = Utils.network_Identification(context);

		switch (netType) {
		case 0:
			mainListView.resetListView();
			Toast.makeText(context, "当前无网络", Toast.LENGTH_SHORT).show();
			break;
		default:
			// Going back to page 1 makes the chained main-list reply replace mainList and refresh
			// its cache.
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
			// A pull-up skips the top-five request and does not show the progress bar.
			reqIndex += 1;
			mainListData(reqIndex);
			break;
		}

	}

	private class MainAsynchandler implements AsyncHttpHandler {

		@Override
		public void onComplete(String resp) {
			List<NewsItemBean> tempList = NetUtils.getInstance().newsResolve(
					resp);
			// A null parse result is reported as a failure, the same as onFail and onError.
			if (tempList != null) {

				// Page 1 is cached under names[1]; the handler joins the page to mainList.
				if (1 == reqIndex) {
					DoitApplication.insertList2DB(tempList, OffDownLoadService.names[1]);
				}
				
				Message message = handler.obtainMessage();
				message.what = MAIN10_WAHT;
				message.arg1 = REQ_SUCCESS;
				message.arg2 = reqIndex;
				message.obj = tempList;
				handler.sendMessage(message);
			} else {
				handler.sendEmptyMessage(REQ_FAIL);
			}
		}

		@Override
		public void onFail(String resp) {
			Message message = handler.obtainMessage();
			message.what = -1;
			handler.sendMessage(message);
		}

		@Override
		public void onError() {
			Message message = handler.obtainMessage();
			message.what = -1;
			handler.sendMessage(message);

		}

	}

	private class Top5Asynchandler implements AsyncHttpHandler {

		@Override
		public void onComplete(String resp) {
			List<NewsItemBean> tempList = NetUtils.getInstance().newsResolve(
					resp);
			if (tempList == null) {
				handler.sendEmptyMessage(REQ_FAIL);
			} else {
				
				// The top five is cached and, in the handler, replaced in full on every success.
				DoitApplication.insertList2DB(tempList, OffDownLoadService.names[0]);
				
				Message message = handler.obtainMessage();
				message.what = TOP5_WHAT;
				message.arg1 = REQ_SUCCESS;
				message.obj = tempList;
				handler.sendMessage(message);
				// The main list is requested only after a successful top-five reply, so a top-five
				// failure leaves mainList as it was.
				mainListData(reqIndex);
			}
		}

		@Override
		public void onFail(String resp) {
			Message message = handler.obtainMessage();
			message.what = -1;
			handler.sendMessage(message);
		}

		@Override
		public void onError() {
			Message message = handler.obtainMessage();
			message.what = -1;
			handler.sendMessage(message);

		}

	}
}
