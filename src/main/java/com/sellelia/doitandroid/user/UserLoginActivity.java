/*
 * Hosts LoginView as the whole content of this screen and acts as its open listener, which records
 * a logged-in name in GlobalData and closes the screen.
 */
package com.sellelia.doitandroid.user;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.priromex.common.GlobalData;
import com.sellelia.bean.GlobalValues;
import com.sellelia.views.FlipperLayout;
import com.sellelia.views.LoginView;

/**
 * Login of the older screens: the main version's login form (LoginView, against the passport).
 * After a login the user is recorded in GlobalData, where the older screens look, and the screen
 * closes; LoginView's top-bar button closes it too.
 */
public class UserLoginActivity extends Activity implements FlipperLayout.OnOpenListener {
	/**
	 * Kept so that subclasses can find and switch parts of the login layout.
	 */
	protected View views;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LoginView loginView = new LoginView(this);
		loginView.setOnOpenListener(this);
		views = loginView.getViews();
		setContentView(views);
	}

	@Override
	public void open() {
		// A null name is not written, so closing without a login leaves GlobalData's user
		// unchanged.
		if (GlobalValues.getInstance().username != null) {
			GlobalData.setUsername(GlobalValues.getInstance().username);
		}
		finish();
	}
}
