/*
 * Callback handed a MotionEvent; its void return cannot consume the event.
 */
package com.priromex.common.widget;

import android.view.MotionEvent;

public interface DynamicsListInterceptTouchListener {
	public void onInterceptTouchEvent(MotionEvent me);
}
