/*
 * Sets end ellipsizing once; with only the Context constructor it is created in code, not inflated
 * from layouts.
 */
package com.priromex.common.widget;

import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

/**
 * TextView that clips what does not fit and ends it with "…".
 */
public class ClipTextView extends TextView {

	public ClipTextView(Context context) {
		super(context);
		setEllipsize(TextUtils.TruncateAt.END);
	}
}
