/*
 * Login screen that switches between a credentials form and a signed-in panel. loginMethod checks
 * both fields and sends them Base64-encoded in a POST, and LoginClass parses the JSON reply; on
 * success it fills the shared GlobalValues and the stored preferences and posts code 1001, and on
 * anything else it posts 1002. mHandler then updates the views on the thread that built the
 * screen, and the exit button clears the shown user and returns to the form.
 */
package com.sellelia.views;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.sellelia.bean.GlobalValues;
import com.sellelia.codec.Base64;
import com.sellelia.doitandroid.activitys.R;
import com.sellelia.netutils.AsyncHttpHandler;
import com.sellelia.netutils.NetUtils;
import com.sellelia.netutils.ReqParameters;
import com.sellelia.utils.Utils;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录界面
 * 
 * 
 */
public class LoginView implements View.OnClickListener {

	/**
	 * Inflated once in the constructor with no parent; the host gets it through getViews.
	 */
	private View mViews = null;

	private Context context;

	private FlipperLayout.OnOpenListener mOnOpenListener = null;

	private TextView titleTextView;// 标题

	private EditText accountEditText;// 用户名

	private EditText passwordEditText;// 密码

	private Button changeButton;

	private ProgressBar loginProGressBar;

	private Button loginButton;

	private LinearLayout mainLayout;

	private LinearLayout userinfoLayout;

	private WebImageView userIconImageView;

	private TextView userNameTextView;

	private Button exitButton;

	public LoginView(Context context) {
		this.context = context;
		mViews = LayoutInflater.from(context).inflate(R.layout.login_layout,
				null);
		findViewById();
	}

	private void findViewById() {
		changeButton = (Button) mViews.findViewById(R.id.changeButton);
		changeButton.setOnClickListener(this);
		titleTextView = (TextView) mViews
				.findViewById(R.id.topBarTitleTextView);
		titleTextView.setText("登录");

		accountEditText = (EditText) mViews.findViewById(R.id.accountEditText);
		passwordEditText = (EditText) mViews
				.findViewById(R.id.passwordEditText);
		// Prefilled from values written after the last successful login, so the form starts with
		// the previous account.
		accountEditText.setText(Utils.readStringData(context, "USERNAME"));
		passwordEditText.setText(Utils.readStringData(context, "PASSWORD"));
		loginButton = (Button) mViews.findViewById(R.id.login_1_Button);
		loginButton.setOnClickListener(this);

		loginProGressBar = (ProgressBar) mViews
				.findViewById(R.id.login_progressBar);

		mainLayout = (LinearLayout) mViews.findViewById(R.id.login_main_layout);

		userinfoLayout = (LinearLayout) mViews
				.findViewById(R.id.login_userinfo_layout);

		userIconImageView = (WebImageView) mViews
				.findViewById(R.id.user_icon_ImageView);

		userNameTextView = (TextView) mViews
				.findViewById(R.id.userName_TextView);

		exitButton = (Button) mViews.findViewById(R.id.exit_1_Button);

		exitButton.setOnClickListener(this);

	}

	/**
	 * 设置回调接口
	 */
	public void setOnOpenListener(FlipperLayout.OnOpenListener onOpenListener) {
		mOnOpenListener = onOpenListener;
	}

	/**
	 * 获取视图view
	 */
	public View getViews() {
		return mViews;
	}

	/**
	 * Every code other than 1001 counts as failure, including the 1002 sent for network errors, so
	 * those also show the wrong-credentials toast.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			loginProGressBar.setVisibility(View.GONE);
			switch (msg.what) {

			case 1001:// 成功
				// The listener is told first, then the form is hidden and the user panel with its
				// exit button is shown.
				if (mOnOpenListener != null) {
					mOnOpenListener.open();
				}
				mainLayout.setVisibility(View.GONE);
				userinfoLayout.setVisibility(View.VISIBLE);
				exitButton.setVisibility(View.VISIBLE);
				userIconImageView.setImageWithURL(context,
						GlobalValues.getInstance().headerimg,
						R.drawable.user_default_icon);

				userNameTextView.setText(GlobalValues.getInstance().username + ",欢迎您");

				break;

			default:// 失败
				Toast.makeText(context, "用户名或密码错误", Toast.LENGTH_SHORT).show();
				break;
			}
		};
	};

	private synchronized void loginMethod() {
		String loginAccount = accountEditText.getText().toString();
		String loginPassword = passwordEditText.getText().toString();

		// The account is checked before the password, so at most one toast appears, and the
		// spinner is shown only when both are present.
		if (TextUtils.isEmpty(loginAccount)) {
			Toast.makeText(context, "登陆帐号不能为空", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(loginPassword)) {
			Toast.makeText(context, "登陆密码不能为空", Toast.LENGTH_SHORT).show();
		} else {
			loginProGressBar.setVisibility(View.VISIBLE);
			String baseURL = "http://passport.newsapp.example/jsp/doitapi/login_ios.jsp";
			ReqParameters params = new ReqParameters();
			
			// 帐号和密码以Base64编码放在POST请求体中传递,不进URL

			try {
				// getBytes with a charset name declares UnsupportedEncodingException, but UTF-8 is
				// always supported on the Java platform, so the catch is not reached in practice.
				params.add("loginname", Base64.encodeBase64String(loginAccount.getBytes("UTF-8")));
				params.add("password", Base64.encodeBase64String(loginPassword.getBytes("UTF-8")));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			NetUtils.getInstance().netRequestMethod(baseURL, params, "POST",
					new LoginClass(loginAccount, loginPassword));

		}
	}

	private class LoginClass implements AsyncHttpHandler {
		private String userName;
		private String password;

		public LoginClass(String userName, String password) {
			this.userName = userName;
			this.password = password;
		}

		@Override
		public void onComplete(String resp) {
			if (!TextUtils.isEmpty(resp)) {
				try {
					JSONObject jsonObject = new JSONObject(resp);

					GlobalValues globalValues = GlobalValues.getInstance();
					// getString throws JSONException when a key is missing, which the catch below
					// reports as failure.
					if ("success".equals(jsonObject.getString("result"))) {

						globalValues.email = jsonObject.getString("email");
						// 获取头像
						if (!TextUtils.isEmpty(jsonObject.getString("headerimg"))) {
							globalValues.headerimg = "http://passport.newsapp.example"
									+ jsonObject.getString("headerimg");
						}
						globalValues.username = jsonObject
								.getString("username");

						// These stored values feed the prefill in findViewById the next time the
						// screen is built.
						Utils.writeStringData(context, "USERNAME", userName);
						Utils.writeStringData(context, "PASSWORD", password);
						Utils.writeStringData(context, "LOGINUSERNAME",
								globalValues.username);
						Utils.writeStringData(context, "IMAGEURL",
								globalValues.headerimg);
						mHandler.sendEmptyMessage(1001);
					} else {
						mHandler.sendEmptyMessage(1002);
					}
				} catch (JSONException e) {
					mHandler.sendEmptyMessage(1002);
					e.printStackTrace();

				}

			}

		}

		@Override
		public void onFail(String resp) {
			mHandler.sendEmptyMessage(1002);
		}

		@Override
		public void onError() {
			mHandler.sendEmptyMessage(1002);
		}

	}

	@Override
	public void onClick(View v) {
		// The keyboard is hidden on every click, before the button is dispatched.
		Utils.hiddenInput(context, v);
		switch (v.getId()) {
		case R.id.login_1_Button:
			loginMethod();
			break;
		case R.id.exit_1_Button:
			// Only the shown identity is cleared; the stored account and password remain, so the
			// form stays prefilled.
			GlobalValues.getInstance().headerimg = null;
			GlobalValues.getInstance().username = null;

			Utils.writeStringData(context, "IMAGEURL", null);
			Utils.writeStringData(context, "LOGINUSERNAME", null);

			mainLayout.setVisibility(View.VISIBLE);
			userinfoLayout.setVisibility(View.GONE);
			exitButton.setVisibility(View.GONE);

			break;

		case R.id.changeButton:
			if (mOnOpenListener != null) {
				mOnOpenListener.open();
			}
			break;

		default:
			break;
		}

	}
}
