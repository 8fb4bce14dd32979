/*
 * Extends the login screen so that, with a known user name, it shows the greeting and logout
 * button instead of the form. It copies the name back into GlobalData on each listener call and on
 * each pause.
 */
package com.sellelia.doitandroid.user;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.priromex.common.GlobalData;
import com.sellelia.bean.GlobalValues;
import com.sellelia.doitandroid.activitys.R;

/**
 * Account page: the logged-in user and LoginView's logout, or the login form. The user it leaves
 * with (none after a logout) is what GlobalData keeps.
 */
public class UserHomeActivity extends UserLoginActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GlobalValues user = GlobalValues.getInstance();
		// An empty in-memory name falls back to GlobalData's, so a user recorded there is shown as
		// logged in.
		if (TextUtils.isEmpty(user.username)) {
			user.username = GlobalData.getUsername();
		}
		if (!TextUtils.isEmpty(user.username)) {
			views.findViewById(R.id.login_main_layout).setVisibility(View.GONE);
			views.findViewById(R.id.login_userinfo_layout).setVisibility(View.VISIBLE);
			views.findViewById(R.id.exit_1_Button).setVisibility(View.VISIBLE);
			((TextView) views.findViewById(R.id.userName_TextView)).setText(user.username + ",欢迎您");
		}
	}

	@Override
	public void open() {
		GlobalData.setUsername(GlobalValues.getInstance().username);
		// Unlike the parent, this stays open after a login and closes only when the recorded name
		// is null.
		if (GlobalData.getUsername() == null) {
			finish();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		GlobalData.setUsername(GlobalValues.getInstance().username);
	}
}
