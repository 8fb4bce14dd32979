/*
 * Holds two children in one scrollable container. Child 0 is placed left of the origin and is the
 * view's width minus a 60dp strip wide; child 1 fills the view. A negative scrollX reveals child
 * 0. A Scroller animates scrollX over 300 ms, and computeScroll advances it on each draw.
 * mScreenState records the target side and steers both the offset restored after a relayout and
 * the touch handling.
 */
package com.sellelia.views;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * 侧边栏容器: child 0 is the side bar, child 1 the content. open() slides the content to the
 * right and shows the side bar left of it; close(View) puts a content view in place and slides
 * back. A tap on the content strip left visible closes the side bar.
 */
public class FlipperLayout extends ViewGroup {

	public interface OnOpenListener {
		public void open();
	}

	private Scroller mScroller;
	/**
	 * Set before each slide starts, so it already reports the target state while the animation is
	 * still running.
	 */
	private int mScreenState = 0; // 0 关闭, 1 打开
	private int mStripWidth;

	public FlipperLayout(Context context) {
		super(context);
		mScroller = new Scroller(context);
		// 60dp in pixels: at density 2.0 this is 120 px, which leaves a 600 px side bar on a 720
		// px wide view.
		mStripWidth = (int) (60 * context.getResources().getDisplayMetrics().density);
	}

	private int menuWidth() {
		// Clamped at 0, so a view narrower than the strip gets an empty menu width rather than a
		// negative one.
		return Math.max(getWidth() - mStripWidth, 0);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = MeasureSpec.getSize(widthMeasureSpec), h = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(w, h);
		for (int i = 0; i < getChildCount(); i++) {
			int cw = i == 0 ? Math.max(w - mStripWidth, 0) : w;
			getChildAt(i).measure(MeasureSpec.makeMeasureSpec(cw, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Child 0 lies entirely at negative x, so it shows only once scrollX is negative.
			int left = i == 0 ? -child.getMeasuredWidth() : 0;
			child.layout(left, 0, left + child.getMeasuredWidth(), child.getMeasuredHeight());
		}
		// After a size change the resting offset is recomputed for the new width, but not while a
		// slide runs, because computeScroll owns scrollX until the slide finishes.
		if (changed && mScroller.isFinished()) {
			scrollTo(mScreenState == 1 ? -menuWidth() : 0, 0);
		}
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), 0);
			// Requests another frame until the Scroller reports finished.
			postInvalidate();
		}
	}

	private void slideTo(int x) {
		// Restarts from the current offset: going from scrollX -600 to 0 gives a dx of 600.
		mScroller.abortAnimation();
		mScroller.startScroll(getScrollX(), 0, x - getScrollX(), 0, 300);
		invalidate();
	}

	public void open() {
		mScreenState = 1;
		slideTo(-menuWidth());
	}

	public void close(View content) {
		View old = getChildCount() > 1 ? getChildAt(1) : null;
		// Passing null or the current content only slides back and leaves child 1 in place.
		if (content != null && content != old) {
			if (old != null) {
				removeView(old);
			}
			// A view can have only one parent, so it is detached from its old container before
			// addView, which would otherwise throw.
			if (content.getParent() != null) {
				((ViewGroup) content.getParent()).removeView(content);
			}
			addView(content, 1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		}
		mScreenState = 0;
		slideTo(0);
	}

	public int getScreenState() {
		return mScreenState;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// 侧边栏打开时, 内容条上的触摸由本容器处理
		return mScreenState == 1 && ev.getX() + getScrollX() >= 0;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// ev.getX() plus scrollX gives the position in content coordinates. With scrollX -600, a
		// touch at x 650 gives 50, which is on the content strip, while a touch at x 100 gives
		// -500, which is on the side bar. The container consumes the whole strip gesture and
		// closes the side bar on the finger's lift.
		if (mScreenState == 1 && ev.getX() + getScrollX() >= 0) {
			if (ev.getAction() == MotionEvent.ACTION_UP) {
				close(null);
			}
			return true;
		}
		return false;
	}
}
