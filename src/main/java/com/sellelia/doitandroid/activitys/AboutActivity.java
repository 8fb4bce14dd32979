/*
 * Shows one static layout; the only listener is set on changeButton, so any click that reaches
 * onClick closes the page.
 */
package com.sellelia.doitandroid.activitys;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

/**
 * 关于: the about page (about_layout); its back button closes it.
 */
public class AboutActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_layout);
		findViewById(R.id.changeButton).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		finish();
	}
}
