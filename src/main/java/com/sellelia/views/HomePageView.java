/*
 * Builds the headline screen: a list of news articles topped by a flipper of headline pictures,
 * first filled from the local database and then refreshed from the network. A refresh asks for the
 * headline items first, and only when that reply parses does Top5Asynchandler ask for page
 * reqIndex of the list, so both requests share that counter. Network callbacks never touch views
 * themselves; they post messages to handler, which hides the progress bar, resets the list's pull
 * state and then merges the data or reports a network failure. Flings on the view change the
 * headline picture and block headline taps for one second.
 */
package com.sellelia.views;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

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
import java.util.Timer;
import java.util.TimerTask;

/**
 * 头条新闻界面
 * 
 * 
 */
public class HomePageView extends LinearLayout implements View.OnClickListener,
		ScrollOverListView.OnPullDownListener, GestureDetector.OnGestureListener {

	private View mViews = null;// 当前视图
	private View top5View = null;
	private FlipperLayout.OnOpenListener mOnOpenListener = null;// 回调接口
	private final static int TOP5_WHAT = 1001;// 头条数据获取成功标识
	private final static int MAIN10_WAHT = 1002;// 新闻列表数据获取成功标识
	private final static int REQ_SUCCESS = 1003;// 数据获取成功
	/**
	 * Sent as the message code itself rather than in arg1, so it lands in the handler's default
	 * branch together with the -1 codes.
	 */
	private final static int REQ_FAIL = 1004;// 数据获取失败
	/**
	 * Sent as requestNum, so every page of the list asks for ten items.
	 */
	private final static int reqNum = 10;// 请求数据的条数

	private Context context = null;

	private ViewFlipper top3ViewFlipper = null;// 头条新闻切换

	private NewsListAdapter listAdapter = null;// 适配器

	private List<NewsItemBean> top5List = new ArrayList<NewsItemBean>();// 头条新闻列表

	private List<NewsItemBean> mainList = new ArrayList<NewsItemBean>();// 新闻列表

	/**
	 * Page last requested: onRefresh sets it to 1, onMore raises it before asking, and a failed
	 * reply lowers it again so the same page is asked for next time.
	 */
	private int reqIndex = 1;// 请求页码

	private Button changeButton;

	private ScrollOverListView mainListView;// 新闻listView

	private TextView titleTextView;

	private ProgressBar progressBar;// 进度条

	/**
	 * Written by the timer thread in autoSwitch, hence volatile; it cycles 0, 1, 2, 3, 0 and is
	 * only carried in arg1, while the flipper's own current child decides which picture comes
	 * next.
	 */
	public volatile int gallerypisition = 0;// 自动滚动变量索引

	/**
	 * While false, taps on headline pictures do nothing; onFling clears it and SleepThread sets it
	 * again.
	 */
	private boolean isCanClick = true;

	private ArrayList<View> viewFlipList = new ArrayList<View>();// 切换的view集合

	/**
	 * 获取handler消息
	 */
	private Handler handler = new Handler() {
		// Runs on the thread that built the view, so every view update caused by a network reply
		// happens here.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Every reply, success or failure, ends the pull or load-more state and hides the
			// spinner before the branch below runs.
			mainListView.resetListView();
			progressBar.setVisibility(View.GONE);

			switch (msg.what) {
			case TOP5_WHAT:// 头条数据获取结果
				if (msg.arg1 == REQ_SUCCESS) {// 获取数据成功
					top5List.clear();// 清空list
					// Replaces rather than appends, so the headline pages are always rebuilt from
					// the latest reply alone.
					top5List.addAll((List<NewsItemBean>) msg.obj);
					initHeadView(top5List);
				}
				break;
			case MAIN10_WAHT:// 新闻列表获取结果
				if (msg.arg1 == REQ_SUCCESS) {// 获取数据成功
					// arg2 carries the page the reply was for; page 1 means a refresh, so old
					// items are dropped, while later pages are appended.
					if (1 == msg.arg2) {
						mainList.clear();
					}
					mainList.addAll((List<NewsItemBean>) msg.obj);
					listAdapter.addNewsList(mainList);
				}
				break;

			// Timer tick from autoSwitch: it always advances one picture, and showNext wraps from
			// the last child back to the first by itself.
			case 1:
			    int currentIndex = getPageIndex(top3ViewFlipper.getCurrentView());
			    if(currentIndex == top3ViewFlipper.getChildCount() - 1){
			        currentIndex = 0;
			    }else {
			        currentIndex+=1;
                }
                top3ViewFlipper.setInAnimation(AnimationUtils.loadAnimation(context, R.anim.push_right_in));
                top3ViewFlipper.setOutAnimation(AnimationUtils.loadAnimation(context, R.anim.push_left_out));
                top3ViewFlipper.showNext();
				break;

			default:
				// Reached by the -1 codes and REQ_FAIL. Example: onMore raised reqIndex from 2 to
				// 3, the request fails, it drops back to 2, and the next onMore asks for page 3
				// again.
				if (reqIndex > 1) {// 加载更多失败,下次重新请求该页
					reqIndex--;
				}
				Utils.netFailShow(context);
				break;
			}
		}
	};

	private GestureDetector detector;

	/**
	 * 构造方法
	 * 
	 * @param context
	 */
	public HomePageView(Context context) {
		super(context);
		this.context = context;
		// Fed from dispatchTouchEvent, so flings anywhere on this view reach onFling.
		detector = new GestureDetector(this);
		// 加载布局
		mViews = LayoutInflater.from(context).inflate(R.layout.listview_layout,
				null);

		LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);

		addView(mViews, llp);

		// 加载布局
		top5View = LayoutInflater.from(context).inflate(
				R.layout.headlines_top_3, null);

		// Must run after both inflations, because it reads widgets from mViews and places top5View
		// in the list header.
		findViewById();

		// 读取数据库的头条数据
		top5List = DoitApplication.readArticleFromDB(OffDownLoadService.urls[0],
				DoitApplication.getDB());
		// A null or empty cache leaves the flipper without pages until a headline reply arrives.
		if (top5List != null && top5List.size() > 0) {
			initHeadView(top5List);
		}

		// 读取数据库的新闻数据
		mainList = DoitApplication.readArticleFromDB(OffDownLoadService.urls[1],
				DoitApplication.getDB());
		listAdapter.addNewsList(mainList);
	}

	private void autoSwitch() {
		// First fires after six seconds and then every six seconds on a background thread, which
		// is why it only posts a message instead of touching the flipper.
		Timer autoTimer = new Timer();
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
		}, 6000, 6000);
	}

	/**
	 * Discards the old pages and builds one page per item, with picture, title, tap handler and
	 * focus-point image; viewFlipList keeps the pages in flipper order so getPageIndex can find a
	 * page's position.
	 */
	private void initHeadView(List<NewsItemBean> top5List) {
		if (viewFlipList != null) {
			viewFlipList.clear();
			viewFlipList = null;
		}
		viewFlipList = new ArrayList<View>();

		top3ViewFlipper.removeAllViews();

		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		for (int i = 0; i < top5List.size(); i++) {
			View headView = LayoutInflater.from(context).inflate(
					R.layout.headlines_top_5_item, null);
			top3ViewFlipper.addView(headView, layoutParams);
			viewFlipList.add(headView);
			final NewsItemBean bean = top5List.get(i);
			WebImageView imageView = (WebImageView) headView
					.findViewById(R.id.top_item_ImageView);
			imageView.setImageWithURL(context, bean.picURL, R.drawable.rounded_rectangle);

			TextView top_TilteTextView = (TextView) headView
					.findViewById(R.id.toutiao_title);
			top_TilteTextView.setText(bean.title);

			ImageView pointImageView = (ImageView) headView
					.findViewById(R.id.focusPointImage);

			imageView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (isCanClick) {
						// adType 1 opens siteid as a link through ACTION_VIEW; any other type
						// opens the article screen with the bean passed as a parcelable.
						if (bean.adType == 1) {
							Intent intent = new Intent();
							intent.setAction(Intent.ACTION_VIEW);
							Uri content_url = Uri.parse(bean.siteid);
							intent.setData(content_url);
							context.startActivity(intent);
						} else {

							Intent intent = new Intent(context,
									NewsDetailActivity.class);
							Bundle mBundle = new Bundle();
							mBundle.putParcelable("newsItemBean", bean);
							intent.putExtras(mBundle);
							context.startActivity(intent);
						}
					}

				}
			});
			// The point image marks the page's place: the first and second pages get their own
			// images, and every later page shares the third.
			switch (i) {
			case 0:
				pointImageView.setImageResource(R.drawable.focus_point_1);
				break;
			case 1:
				pointImageView.setImageResource(R.drawable.focus_point_2);
				break;
			default:
				pointImageView.setImageResource(R.drawable.focus_point_3);
				break;
			}

		}
	}

	/**
	 * 绑定控件
	 */
	private void findViewById() {
		changeButton = (Button) mViews.findViewById(R.id.changeButton);
		changeButton.setOnClickListener(this);

		titleTextView = (TextView) mViews.findViewById(R.id.topBarTitleTextView);
		titleTextView.setBackgroundResource(R.drawable.doit_logo);

		mainListView = (ScrollOverListView) mViews
				.findViewById(R.id.sidebar_ListView);

		// ListView on older platform releases only accepts header views added before setAdapter,
		// so this must stay above that call.
		mainListView.addHeaderView(top5View);

		top3ViewFlipper = (ViewFlipper) top5View
				.findViewById(R.id.top_ViewFlipper);

		progressBar = (ProgressBar) mViews
				.findViewById(R.id.progress_ProgressBar);
		listAdapter = new NewsListAdapter(context);
		mainListView.setAdapter(listAdapter);
		mainListView.setOnPullDownListener(this);

		mainListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				transNewsDetailPage(position);
			}
		});
	}

	/**
	 * 跳转到文章详情页面
	 */
	private synchronized void transNewsDetailPage(int position) {
		// Example: position 2 is the first article and maps to mainList index 0.
		if (position < 2) {// 下拉头和头条头不是文章
			return;
		}
		NewsItemBean newsItemBean = mainList.get(position - 2); // 获取到对象
		Intent intent = new Intent(context, NewsDetailActivity.class);
		Bundle mBundle = new Bundle();
		mBundle.putParcelable("newsItemBean", newsItemBean);
		intent.putExtras(mBundle);
		context.startActivity(intent);
	}

	/**
	 * 初始化
	 */
	public void init() {
		// Loads everything through the same path as pull-to-refresh.
		onRefresh();
	}

	/**
	 * 请求头条数据
	 */
	private synchronized void reqData() {
		// Only the headline request; the list request is chained from Top5Asynchandler after a
		// successful parse.
		ReqParameters parameters = new ReqParameters();
		parameters.add("actionType", "ttfocus");
		parameters.add("clienttype", "1");
		String baseURL = "http://mapi.newsapp.example/api/article.show.list.do";
		NetUtils.getInstance().netRequestMethod(baseURL, parameters, "GET",
				new Top5Asynchandler());
	}

	/**
	 * 请求新闻列表数据
	 * 
	 * @param req_page
	 */
	public synchronized void mainListData(int req_page) {
		// The reply handler tags the page with reqIndex as it stands when the reply arrives, not
		// with req_page.
		ReqParameters parameters = new ReqParameters();
		parameters.add("actionType", "ttlist");
		parameters.add("requestNum", String.valueOf(reqNum));
		parameters.add("page", String.valueOf(req_page));
		String baseURL = "http://mapi.newsapp.example/api/article.show.list.do";
		NetUtils.getInstance().netRequestMethod(baseURL, parameters, "GET",
				new MainAsynchandler());
	}

	/**
	 * 设置回调接口
	 */
	public void setOnOpenListener(FlipperLayout.OnOpenListener onOpenListener) {
		mOnOpenListener = onOpenListener;
	}

	/**
	 * 获取视图view
	 */
	public View getViews() {
		return mViews;
	}

	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.changeButton:
			if (mOnOpenListener != null) {
				mOnOpenListener.open();
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onRefresh() {
		// Type 0 is treated as no network: only the pull state is reset and a toast shown, and
		// reqIndex is left unchanged.
		int netType = Utils.network_Identification(context);
		if (netType == 0) {
			mainListView.resetListView();
			Toast.makeText(context, "当前无网络", Toast.LENGTH_SHORT).show();
		} else {
			reqIndex = 1;
			progressBar.setVisibility(View.VISIBLE);
			reqData();
		}

	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		detector.onTouchEvent(ev);
		// The detector only watches; the event still goes on to children, so list scrolling and
		// taps keep working.
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void onMore() {
		int netType = Utils.network_Identification(context);
		if (netType == 0) {
			mainListView.resetListView();
			Toast.makeText(context, "当前无网络", Toast.LENGTH_SHORT).show();
		} else {
			// Raised before the request; the handler's failure branch lowers it again.
			reqIndex++;
			mainListData(reqIndex);
		}
	}

	/**
	 * 件侦听类
	 * 
	 */

	private class MainAsynchandler implements AsyncHttpHandler {

		@Override
		public void onComplete(String resp) {
			List<NewsItemBean> tempList = NetUtils.getInstance().newsResolve(
					resp);// 对获取的数据进行解析
			// Only a null parse result counts as failure; an empty list is still sent as success.
			if (tempList != null) {
				Message message = handler.obtainMessage();
				message.what = MAIN10_WAHT;
				message.arg1 = REQ_SUCCESS;
				// Example: a refresh sets reqIndex to 1, so this reply clears mainList; after one
				// onMore it is 2 and the items are appended.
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
					resp);// 对获取的数据进行解析
			if (tempList == null) {
				handler.sendEmptyMessage(REQ_FAIL);
			} else {
				Message message = handler.obtainMessage();
				message.what = TOP5_WHAT;// 更新头条
				message.arg1 = REQ_SUCCESS;
				message.obj = tempList;
				handler.sendMessage(message);
			
				// Runs only after the headline reply parsed, so a failed headline request means
				// the list is not requested at all.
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

	@Override
	public boolean onDown(MotionEvent e) {
		return true;
	}

	/**
	 * Identity search through viewFlipList; a view that is not found, including null, gives 0.
	 */
	int getPageIndex(View view) {
		for (int i = 0; i < viewFlipList.size(); i++) {
			if (view == viewFlipList.get(i)) {
				return i;
			}
		}
		return 0;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
	    int currentIndex = getPageIndex(top3ViewFlipper.getCurrentView());
		// Horizontal travel of more than 200 px to the left shows the next picture, more than 200
		// px to the right the previous one; shorter moves change nothing but the fling is still
		// consumed.
		if (e1.getX() - e2.getX() > 200) {
			isCanClick = false;
			top3ViewFlipper.setInAnimation(AnimationUtils.loadAnimation(
					context, R.anim.push_right_in));
			top3ViewFlipper.setOutAnimation(AnimationUtils.loadAnimation(
					context, R.anim.push_left_out));
			top3ViewFlipper.showNext();
			SleepThread thread = new SleepThread();
			thread.start();
		} else if (e1.getX() - e2.getX() < -200) {
			isCanClick = false;
			top3ViewFlipper.setInAnimation(AnimationUtils.loadAnimation(
					context, R.anim.push_left_in));
			top3ViewFlipper.setOutAnimation(AnimationUtils.loadAnimation(
					context, R.anim.push_right_out));
			top3ViewFlipper.showPrevious();
			SleepThread thread = new SleepThread();
			thread.start();
		}
		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	    
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	/**
	 * Re-enables headline taps one second after a fling; an interrupt only ends the wait early.
	 */
	private class SleepThread extends Thread {
		@Override
		public void run() {
			super.run();
			try {
				sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			isCanClick = true;

		}

	}

}
