/*
 * Switches the footer between loading (spinner shown, loading text) and idle (spinner gone,
 * load-more text); showFooterText also selects idle.
 */
package com.sellelia.doitandroid.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellelia.doitandroid.activitys.R;

/**
 * "Load more" footer of the paged lists (layout load_more): a text, or a spinner while a page
 * loads.
 */
public class LoadMoreListItem extends LinearLayout {

	public LoadMoreListItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void showFooterText() {
		hideProgress();
	}

	public void showProgress() {
		// Works only once the load_more children are inside this layout; before that, findViewById
		// finds nothing and the call fails.
		findViewById(R.id.load_more_progress).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.load_more_text)).setText("加载中...");
	}

	public void hideProgress() {
		findViewById(R.id.load_more_progress).setVisibility(View.GONE);
		((TextView) findViewById(R.id.load_more_text)).setText("加载更多");
	}
}
