/*
 * On every intercept check, the pager asks all its ancestors to stop intercepting the current
 * gesture, and then leaves the decision to page or not to ViewPager's own intercept logic.
 */
package com.sellelia.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 焦点图ViewPager. It sits in a ListView header inside the side-bar container, so once a drag
 * reaches it, it keeps the drag from its parents.
 */
public class CustomViewPage extends ViewPager {

	public CustomViewPage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		getParent().requestDisallowInterceptTouchEvent(true);
		return super.onInterceptTouchEvent(ev);
	}
}
