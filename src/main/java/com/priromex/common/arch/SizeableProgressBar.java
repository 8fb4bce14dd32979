/*
 * Lets code fix the spinner's measured size in pixels; -1 in either field means unset and hands
 * measuring back to ProgressBar.
 */
package com.priromex.common.arch;

import android.content.Context;
import android.widget.ProgressBar;

/**
 * A spinner of a set size in pixels (setSize); without a size it measures as a ProgressBar does.
 */
public class SizeableProgressBar extends ProgressBar {
	private int width = -1;
	private int height = -1;

	public SizeableProgressBar(Context context) {
		super(context);
	}

	public void setSize(int width, int height) {
		this.width = width;
		this.height = height;
		// Without a new layout pass, the old measured size would stay until something else
		// requested one.
		requestLayout();
	}

	@Override
	protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (width < 0 || height < 0) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		} else {
			setMeasuredDimension(width, height);
		}
	}
}
