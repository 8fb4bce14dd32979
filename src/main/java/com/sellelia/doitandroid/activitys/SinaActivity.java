/*
 * Hosts a BindSinaView as its whole content and calls its onShow each time the activity resumes,
 * creating the view first if the field is null.
 */
package com.sellelia.doitandroid.activitys;

import android.app.Activity;
import android.os.Bundle;

import com.priromex.sina.blog.BindSinaView;

public class SinaActivity extends Activity {
	private BindSinaView bindview = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		bindview = new BindSinaView(this);
		setContentView(bindview);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (bindview != null) {
			bindview.onShow();
		} else {
			bindview = new BindSinaView(this);
			bindview.onShow();
		}
	}
}
