/*
 * Base for tab screens whose refresh method Tab0Activity calls from its options menu.
 */
package com.sellelia.doitandroid.activitys;

import android.app.Activity;
import android.os.Bundle;

public abstract class NewsActivity extends Activity{
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public abstract void refresh();
}
