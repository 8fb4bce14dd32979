/*
 * A ListView with a pull-down header and a load-more footer, both driven by its own touch and
 * scroll callbacks. While the list is at its top, touch moves turn half the finger's travel into
 * the header's top padding and into a state of DONE, PULL or RELEASE. Lifting the finger in
 * RELEASE moves to REFRESHING and calls the listener. The header state and isLoadingMore keep a
 * refresh and a load-more from running at the same time until resetListView clears both.
 */
package com.sellelia.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sellelia.doitandroid.activitys.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 下拉刷新, 上拉加载更多的ListView. It adds one header of its own (pull_down_head): pulling the
 * list down past the header's height and letting go calls onRefresh(). The footer
 * (pulldown_footer) calls onMore() when it is tapped or when a scroll stops at the end of the list.
 * resetListView() ends either state.
 */
public class ScrollOverListView extends ListView implements AbsListView.OnScrollListener {

	public interface OnPullDownListener {
		void onRefresh();

		void onMore();
	}

	/**
	 * DONE hides the header, PULL and RELEASE follow the finger, and REFRESHING pins the header
	 * fully shown and blocks pulls and load-more.
	 */
	private static final int DONE = 0, PULL = 1, RELEASE = 2, REFRESHING = 3;

	private OnPullDownListener mListener;
	private View headView, footView;
	private ImageView arrowImageView;
	private ProgressBar headProgressBar, footProgressBar;
	private TextView tipsTextView, lastUpdatedTextView, footTextView;
	private int headHeight;
	private int state = DONE;
	private boolean isLoadingMore = false;
	/**
	 * The Y of the touch where pull tracking began, or -1 while no pull can start.
	 */
	private float startY = -1;

	public ScrollOverListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);
		headView = inflater.inflate(R.layout.pull_down_head, null);
		arrowImageView = (ImageView) headView.findViewById(R.id.head_arrowImageView);
		headProgressBar = (ProgressBar) headView.findViewById(R.id.head_progressBar);
		tipsTextView = (TextView) headView.findViewById(R.id.head_tipsTextView);
		lastUpdatedTextView = (TextView) headView.findViewById(R.id.head_lastUpdatedTextView);
		// Measured with UNSPECIFIED specs so its natural height is known before the list lays it
		// out; a negative top padding of that height then hides it above the first row.
		headView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		headHeight = headView.getMeasuredHeight();
		headView.setPadding(0, -headHeight, 0, 0);
		addHeaderView(headView, null, false);

		footView = inflater.inflate(R.layout.pulldown_footer, null);
		footTextView = (TextView) footView.findViewById(R.id.pulldown_footer_text);
		footProgressBar = (ProgressBar) footView.findViewById(R.id.pulldown_footer_loading);
		// The footer is added as non-selectable below, so the list's item clicks do not reach it;
		// it needs its own click listener.
		footView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				more();
			}
		});
		addFooterView(footView, null, false);
		// The list is its own scroll listener, and a later setOnScrollListener by a caller would
		// replace it and stop the load-more on scroll.
		setOnScrollListener(this);
	}

	public void setOnPullDownListener(OnPullDownListener listener) {
		mListener = listener;
	}

	/** 结束刷新或加载更多的状态. */
	public void resetListView() {
		// Only a finished refresh stamps the update time; ending a load-more leaves the old time
		// in place.
		if (state == REFRESHING) {
			lastUpdatedTextView.setText(getResources().getString(R.string.last_update)
					+ new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
		}
		setHeadState(DONE, 0);
		isLoadingMore = false;
		footProgressBar.setVisibility(View.GONE);
		footTextView.setText(R.string.load_more);
	}

	private void more() {
		// With no listener, a load already running or a refresh running, nothing happens, so
		// repeated taps or idle scrolls call onMore at most once per resetListView.
		if (mListener != null && !isLoadingMore && state != REFRESHING) {
			isLoadingMore = true;
			footProgressBar.setVisibility(View.VISIBLE);
			footTextView.setText("正在加载...");
			mListener.onMore();
		}
	}

	private void setHeadState(int newState, int pull) {
		// The arrow's rotation starts only when RELEASE is entered, not on every move within it;
		// any other state clears it.
		if (newState == RELEASE && state != RELEASE) {
			arrowImageView.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.rotate));
		} else if (newState != RELEASE) {
			arrowImageView.clearAnimation();
		}
		state = newState;
		arrowImageView.setVisibility(newState == REFRESHING ? View.GONE : View.VISIBLE);
		headProgressBar.setVisibility(newState == REFRESHING ? View.VISIBLE : View.GONE);
		switch (newState) {
		case PULL:
			tipsTextView.setText(R.string.pulldown_refresh);
			// With headHeight 80 and pull 30, the padding is -50 and 30 px of the header show; at
			// pull 80 the padding reaches 0.
			headView.setPadding(0, pull - headHeight, 0, 0);
			break;
		case RELEASE:
			tipsTextView.setText("松开刷新");
			headView.setPadding(0, pull - headHeight, 0, 0);
			break;
		case REFRESHING:
			tipsTextView.setText("正在刷新...");
			headView.setPadding(0, 0, 0, 0);
			break;
		default:
			tipsTextView.setText(R.string.pulldown_refresh);
			headView.setPadding(0, -headHeight, 0, 0);
			break;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Tracking starts only when the first row, the header, is at the top.
			startY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
			break;
		case MotionEvent.ACTION_MOVE:
			// A drag that began lower down starts tracking once it has scrolled the list to its
			// top.
			if (startY < 0 && getFirstVisiblePosition() == 0) {
				startY = ev.getY();
			}
			if (startY >= 0 && state != REFRESHING) {
				// The finger's travel is halved: a 200 px drag gives a pull of 100, so RELEASE
				// needs twice the header's height of travel.
				int pull = (int) (ev.getY() - startY) / 2;
				if (pull > 0) {
					setHeadState(pull >= headHeight ? RELEASE : PULL, pull);
					// Keeps the list at its top, and returning true stops super from scrolling
					// while the header stretches.
					setSelection(0);
					return true;
				} else if (state != DONE) {
					setHeadState(DONE, 0);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			startY = -1;
			if (state == PULL || state == RELEASE) {
				ev.setAction(MotionEvent.ACTION_CANCEL); // the list saw no move: a pull is no tap on the row under it
			}
			// A release with no listener falls into the else branch and only hides the header.
			if (state == RELEASE && mListener != null) {
				setHeadState(REFRESHING, 0);
				mListener.onRefresh();
			} else if (state == PULL || state == RELEASE) {
				setHeadState(DONE, 0);
			}
			break;
		}
		// The possibly rewritten event still goes to super, so the list ends its own gesture
		// handling.
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// getCount includes the header and the footer, so the last position is the footer's: the
		// scroll stopped with the footer in view.
		if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1) {
			more();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
