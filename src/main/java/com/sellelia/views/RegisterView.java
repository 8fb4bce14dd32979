/*
 * Builds the registration screen from a layout, checks the entered account, password, confirmation
 * and email, and posts them to a registration endpoint. Clicks route through onClick into
 * registerMethod, which sends the request with a RegisterClass callback. That callback turns the
 * reply into a message code (1001 success, 1002 failure, 1003 server text) and sends it to
 * mHandler. mHandler hides the progress bar and shows the outcome. On success it stores the
 * credentials and calls the shared open listener, the same one the top-bar button uses.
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
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.sellelia.codec.Base64;
import com.sellelia.doitandroid.activitys.R;
import com.sellelia.netutils.AsyncHttpHandler;
import com.sellelia.netutils.NetUtils;
import com.sellelia.netutils.ReqParameters;
import com.sellelia.utils.Utils;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterView implements View.OnClickListener {

	private Button changeButton = null;
	private TextView titleTextView = null;
	private View mViews = null;
	private EditText accountEditText = null;
	private EditText passwordEditText = null;
	private EditText confPasswordEditText = null;
	private EditText emailEditText = null;
	private Button registerButton = null;
	private ProgressBar registerBar = null;
	/**
	 * Shared by the top-bar button and the success branch of mHandler; both are skipped while it
	 * is null.
	 */
	private FlipperLayout.OnOpenListener mOnOpenListener = null;
	private Context context = null;

	/**
	 * mHandler is a field initializer, so it is created before this body runs, on the calling
	 * thread; that thread needs a Looper or the no-argument Handler constructor throws.
	 */
	public RegisterView(Context context) {
		this.context = context;
		mViews = LayoutInflater.from(context).inflate(R.layout.register_layout,
				null);
		findViewById();
	}

	/**
	 * Both buttons use this object as their click listener, so onClick must tell them apart by
	 * view id.
	 */
	private void findViewById() {
		changeButton = (Button) mViews.findViewById(R.id.changeButton);
		changeButton.setOnClickListener(this);
		titleTextView = (TextView) mViews
				.findViewById(R.id.topBarTitleTextView);
		titleTextView.setText("注册");
		accountEditText = (EditText) mViews
				.findViewById(R.id.accountEditText);
		passwordEditText = (EditText) mViews
				.findViewById(R.id.passwordEditText);
		confPasswordEditText = (EditText) mViews
				.findViewById(R.id.confPasswordEditText);
		emailEditText = (EditText) mViews.findViewById(R.id.email_EditText);
		registerButton = (Button) mViews.findViewById(R.id.register_Button);
		registerButton.setOnClickListener(this);
		registerBar = (ProgressBar) mViews
				.findViewById(R.id.register_progressBar);
	}

	public void setOnOpenListener(FlipperLayout.OnOpenListener onOpenListener) {
		this.mOnOpenListener = onOpenListener;
	}

	public View getViews() {
		return mViews;
	}

	/**
	 * The checks run in order and the first failure shows a toast and returns, so at most one
	 * message appears. An empty confirmation with an empty password is caught by the password
	 * check first.
	 */
	private void registerMethod() {
		String registerAccount = accountEditText.getText().toString();
		String registerPassWord = passwordEditText.getText().toString();
		String confPassWord = confPasswordEditText.getText().toString();
		String registerEmail = emailEditText.getText().toString();
		if (TextUtils.isEmpty(registerAccount)) {
			Toast.makeText(context, "注册帐号不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		if (TextUtils.isEmpty(registerPassWord)) {
			Toast.makeText(context, "注册密码不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		if (!registerPassWord.equals(confPassWord)) {
			Toast.makeText(context, "密码和确认密码不一致", Toast.LENGTH_SHORT).show();
			return;
		}
		if (!Utils.validateEmail(registerEmail)) {
			Toast.makeText(context, "请输入正确的邮箱", Toast.LENGTH_SHORT).show();
			return;
		}
		// The bar is hidden again in mHandler for every message code, so each outcome must end in
		// a sent message.
		registerBar.setVisibility(View.VISIBLE);
		// Each field is sent as Base64 of its UTF-8 bytes; for example an account of "ab" (bytes
		// 0x61 0x62) is sent as "YWI=".
		ReqParameters params = new ReqParameters();
		try {
			params.add("username",
					Base64.encodeBase64String(registerAccount.getBytes("UTF-8")));
			params.add("password",
					Base64.encodeBase64String(registerPassWord.getBytes("UTF-8")));
			params.add("email",
					Base64.encodeBase64String(registerEmail.getBytes("UTF-8")));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String baseURL = "http://passport.vendor.example/jsp/api/reg_ios.jsp";
		// The raw account and password, not the encoded ones, go to the callback so they can be
		// saved only after the server reports success.
		NetUtils.getInstance().netRequestMethod(baseURL, params, "POST",new RegisterClass(registerAccount,registerPassWord));
	}

	/**
	 * Message codes come from RegisterClass. 1002 has no case of its own and falls to default,
	 * like any unknown code.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			registerBar.setVisibility(View.GONE);
			switch (msg.what) {
			default:
				Toast.makeText(context, "注册失败,请稍后再试", Toast.LENGTH_SHORT).show();
				break;
			case 1001:
				Toast.makeText(context, "注册成功,请登陆", Toast.LENGTH_SHORT).show();
				if (mOnOpenListener != null) {
					mOnOpenListener.open();
				}
				break;
			// obj holds the server's result string, shown as it is.
			case 1003:
				String tosInfo = (String) msg.obj;
				Toast.makeText(context, tosInfo, Toast.LENGTH_SHORT).show();
				break;
			}

		};
	};

	@Override
	public void onClick(View v) {
		Utils.hiddenInput(context, v);
		switch (v.getId()) {
		case R.id.register_Button:
			registerMethod();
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

	/**
	 * Holds the plain credentials for one request and reports its outcome only through mHandler,
	 * never touching views directly.
	 */
	private class RegisterClass implements AsyncHttpHandler {

		
		public RegisterClass(String userName,String password){
			this.userName = userName;
			this.password = password;
		}
		private String userName = null;
		private String password = null;
		@Override
		public void onComplete(String resp) {
			// An empty or null reply counts as failure (1002).
			if (TextUtils.isEmpty(resp)) {
				mHandler.sendEmptyMessage(1002);
			}else {
				try {
					JSONObject jsonObject = new JSONObject(resp);
					// A reply without a "result" key throws JSONException and ends as 1002; only
					// the exact text "success" counts as success.
					String result = jsonObject.getString("result");
					if("success".equals(result)){
						Utils.writeStringData(context, "USERNAME", userName);
						Utils.writeStringData(context, "PASSWORD", password);
						mHandler.sendEmptyMessage(1001);
					}else{
						// Any other result value is passed along as the toast text under 1003.
						Message msg = mHandler.obtainMessage();
						msg.what = 1003;
						msg.obj = result;
						mHandler.sendMessage(msg);
					}
				} catch (JSONException e) {
					mHandler.sendEmptyMessage(1002);
					e.printStackTrace();
				}
			}
		}

		/**
		 * Failure and error replies both end in the same generic failure toast.
		 */
		@Override
		public void onFail(String resp) {
			mHandler.sendEmptyMessage(1002);
		}

		@Override
		public void onError() {
			mHandler.sendEmptyMessage(1002);
		}
		
	}
}
