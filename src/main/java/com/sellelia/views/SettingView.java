/*
 * Builds the settings screen and keeps its switches and labels in step with shared state in
 * GlobalValues and DoitApplication. Each toggle writes the new value both to storage through Utils
 * and to that shared state, then swaps the button background. findViewById sets things up once at
 * construction, and initData can be called again to redraw bind states, switches and the logged-in
 * user. Weibo binding is handed to the hosting BaseActivity with a callback object. Update checks
 * run in a CheckUpdateTask that compares remote and local version codes and then shows a prompt, a
 * network error or an up-to-date toast.
 */
package com.sellelia.views;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.sellelia.bean.BindWeibo;
import com.sellelia.bean.GlobalValues;
import com.sellelia.doitandroid.activitys.AboutActivity;
import com.sellelia.doitandroid.activitys.BaseActivity;
import com.sellelia.doitandroid.activitys.DoitApplication;
import com.sellelia.doitandroid.activitys.FeedbackActivity;
import com.sellelia.doitandroid.activitys.R;
import com.sellelia.utils.Utils;

public class SettingView implements View.OnClickListener {
	private Button changeButton = null;
	private TextView titleTextView = null;
	private Button sinaBindButton = null;
	private Button qqBindButton = null;
	private Button isUploadButton = null;
	private Button isPushButton = null;
	private LinearLayout checkUpdateLayout = null;
	private LinearLayout feedBackLayout = null;
	private LinearLayout officialWebSiteLayout = null;
	private LinearLayout aboutLayout = null;
	private Button exitButton = null;
	private TextView userNameTextView = null;
	private LinearLayout userInfoLayout = null;
	private WebImageView userIconImageView = null;
	private View mViews = null;
	private FlipperLayout.OnOpenListener mOnOpenListener = null;
	private ProgressBar progressBar = null;
	/**
	 * At most one update check is kept here. checkUpdate cancels the previous one before starting
	 * another.
	 */
	private CheckUpdateTask task = null;
	private Context context;

	public SettingView(Context context) {
		this.context = context;
		mViews = LayoutInflater.from(context).inflate(R.layout.setting_layout,
				null);
		findViewById();
	}

	/**
	 * The name and icon are read from GlobalValues once here. An empty username shows the guest
	 * label, and an empty headerimg leaves the layout's own image.
	 */
	private void findViewById() {
		changeButton = (Button) mViews.findViewById(R.id.changeButton);
		changeButton.setOnClickListener(this);
		titleTextView = (TextView) mViews
				.findViewById(R.id.topBarTitleTextView);
		titleTextView.setText("设置");
		aboutLayout = (LinearLayout) mViews.findViewById(R.id.about_Layout);
		aboutLayout.setOnClickListener(this);
		feedBackLayout = (LinearLayout) mViews
				.findViewById(R.id.feedBack_Layout);
		feedBackLayout.setOnClickListener(this);
		officialWebSiteLayout = (LinearLayout) mViews
				.findViewById(R.id.officialwebsite_Layout);
		officialWebSiteLayout.setOnClickListener(this);
		userNameTextView = (TextView) mViews
				.findViewById(R.id.userName_TextView);
		if (TextUtils.isEmpty(GlobalValues.getInstance().username)) {
			userNameTextView.setText("游客");
		} else {
			userNameTextView.setText(GlobalValues.getInstance().username);
		}
		userInfoLayout = (LinearLayout) mViews
				.findViewById(R.id.userinfo_Layout);
		userInfoLayout.setOnClickListener(this);
		userIconImageView = (WebImageView) mViews
				.findViewById(R.id.userIcon_ImageView);
		if (!TextUtils.isEmpty(GlobalValues.getInstance().headerimg)) {
			userIconImageView.setImageWithURL(context,GlobalValues.getInstance().headerimg,
					R.drawable.user_default_icon);
		}
		isUploadButton = (Button) mViews.findViewById(R.id.isUploadImage_Button);
		isUploadButton.setOnClickListener(this);
		checkUpdateLayout = (LinearLayout) mViews
				.findViewById(R.id.checkUpdate_Layout);
		checkUpdateLayout.setOnClickListener(this);
		progressBar = (ProgressBar) mViews
				.findViewById(R.id.progress_ProgressBar);
		sinaBindButton = (Button) mViews.findViewById(R.id.sinaBind_Button);
		sinaBindButton.setOnClickListener(this);
		qqBindButton = (Button) mViews.findViewById(R.id.qqBind_Button);
		qqBindButton.setOnClickListener(this);
		exitButton = (Button) mViews.findViewById(R.id.exit_Button);
		exitButton.setOnClickListener(this);
		isPushButton = (Button) mViews.findViewById(R.id.isPush_Button);
		isPushButton.setOnClickListener(this);
	}

	/**
	 * Redraws every state-dependent control from the shared flags. When the user is logged out it
	 * hides the exit button but leaves the name label alone; the exit branch of onClick resets
	 * that label itself.
	 */
	public void initData() {
		if (GlobalValues.getInstance().isBindQQ) {
			qqBindButton.setBackgroundResource(R.drawable.weibo_cancer_bind_selector);
		} else {
			qqBindButton.setBackgroundResource(R.drawable.weibo_bind_selector);
		}
		if (GlobalValues.getInstance().isBindSina) {
			sinaBindButton.setBackgroundResource(R.drawable.weibo_cancer_bind_selector);
		} else {
			sinaBindButton.setBackgroundResource(R.drawable.weibo_bind_selector);
		}
		if (GlobalValues.getInstance().isShowImage) {
			isUploadButton.setBackgroundResource(R.drawable.swich_on);
		} else {
			isUploadButton.setBackgroundResource(R.drawable.switch_off);
		}
		if (DoitApplication.isPushData) {
			isPushButton.setBackgroundResource(R.drawable.swich_on);
		} else {
			isPushButton.setBackgroundResource(R.drawable.switch_off);
		}
		if(!TextUtils.isEmpty(GlobalValues.getInstance().username)){
			userNameTextView.setText(GlobalValues.getInstance().username);
			exitButton.setVisibility(View.VISIBLE);
		}else{
			exitButton.setVisibility(View.GONE);
		}
		if(!TextUtils.isEmpty(GlobalValues.getInstance().headerimg)){
			userIconImageView.setImageWithURL(context,GlobalValues.getInstance().headerimg,
					R.drawable.user_default_icon);
		}
	}

	public void setOnOpenListener(FlipperLayout.OnOpenListener onOpenListener) {
		this.mOnOpenListener = onOpenListener;
	}

	public View getViews() {
		return mViews;
	}

	/**
	 * userinfo_Layout has no case of its own and lands in default, which opens the listener and
	 * asks the user to log in.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.changeButton:
			if (mOnOpenListener != null) {
				mOnOpenListener.open();
			}
			break;
		case R.id.sinaBind_Button:
			// Unbinding is done locally: the flag is cleared and the stored token and uid are set
			// to null. Binding is delegated to the host activity, so context must be a
			// BaseActivity or the cast throws.
			if (GlobalValues.getInstance().isBindSina) {
				GlobalValues.getInstance().isBindSina = false;
				sinaBindButton.setBackgroundResource(R.drawable.weibo_bind_selector);
				Utils.writeStringData(context, "token", null);
				Utils.writeStringData(context, "sinauid", null);
			} else {
				((BaseActivity)context).bindSinaWeibo(new SinaBind());
			}
			break;
		case R.id.qqBind_Button:
			// Same pattern as Sina, but only the QQTOKEN entry is cleared.
			if (GlobalValues.getInstance().isBindQQ) {
				GlobalValues.getInstance().isBindQQ = false;
				qqBindButton.setBackgroundResource(R.drawable.weibo_bind_selector);
				Utils.writeStringData(context, "QQTOKEN", null);
			} else {
				((BaseActivity)context).bindTencentWeibo(new QQBind());
			}
			break;
		case R.id.isUploadImage_Button:
			// Writing storage and the global flag together keeps this switch and initData in
			// agreement after a restart.
			if (GlobalValues.getInstance().isShowImage) {
				Utils.writeBooleanData(context, "ISSHOWIMAGE", false);
				GlobalValues.getInstance().isShowImage = false;
				isUploadButton.setBackgroundResource(R.drawable.switch_off);
			} else {
				Utils.writeBooleanData(context, "ISSHOWIMAGE", true);
				GlobalValues.getInstance().isShowImage = true;
				isUploadButton.setBackgroundResource(R.drawable.swich_on);
			}
			break;
		case R.id.isPush_Button:
			if (DoitApplication.isPushData) {
				Utils.writeBooleanData(context, "ISPUSHDATA", false);
				DoitApplication.isPushData = false;
				isPushButton.setBackgroundResource(R.drawable.switch_off);
			} else {
				Utils.writeBooleanData(context, "ISPUSHDATA", true);
				DoitApplication.isPushData = true;
				isPushButton.setBackgroundResource(R.drawable.swich_on);
			}
			break;
		case R.id.checkUpdate_Layout:
			checkUpdate();
			break;
		case R.id.feedBack_Layout:
			Intent feedBackIntent = new Intent();
			feedBackIntent.setClass(context, FeedbackActivity.class);
			context.startActivity(feedBackIntent);
			break;
		case R.id.officialwebsite_Layout:
			Uri uri = Uri.parse("http://www.vendor.example");
			context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
			break;
		case R.id.about_Layout:
			Intent aboutIntent = new Intent();
			aboutIntent.setClass(context, AboutActivity.class);
			context.startActivity(aboutIntent);
			break;
		// Logging out clears the in-memory name and image URL and their stored copies. The success
		// toast appears only when a listener is set, because it sits inside that check.
		case R.id.exit_Button:
			if(TextUtils.isEmpty(GlobalValues.getInstance().username)){
				Toast.makeText(context, "您暂未登陆", Toast.LENGTH_SHORT).show();
			} else {
				userNameTextView.setText("游客");
				userIconImageView.setImageResource(R.drawable.user_default_icon);
				GlobalValues.getInstance().username = "";
				GlobalValues.getInstance().headerimg = "";
				Utils.writeStringData(context, "LOGINUSERNAME", null);
				Utils.writeStringData(context, "IMAGEURL", null);
				if(mOnOpenListener!= null){
					mOnOpenListener.open();
					Toast.makeText(context, "成功退出登陆", Toast.LENGTH_SHORT).show();
				}
			}
			break;
		default:
			if(mOnOpenListener!= null){
				mOnOpenListener.open();
			}
			Toast.makeText(context, "请先登录", Toast.LENGTH_SHORT).show();
			break;
		}
	}

	/**
	 * Cancelling an AsyncTask keeps its onPostExecute from running, so a repeated tap never shows
	 * two results.
	 */
	private void checkUpdate() {
		if (task != null) {
			task.cancel(true);
			task = null;
		}
		task = new CheckUpdateTask();
		task.execute();
	}

	/**
	 * The two flags are written in doInBackground and read in onPostExecute. isFail is set only
	 * when an exception is thrown.
	 */
	private class CheckUpdateTask extends AsyncTask<Void, Void, Void> {

		private boolean isUpdate = false;
		private boolean isFail = false;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected Void doInBackground(Void... params) {
			String baseURL = "http://mapi.vendor.example/api/more.version.do";
			try {
				int latestCode = Utils.getLatestVersion(baseURL);
				int nativeCode = Utils.getlocalVerCode(context);
				// Only a strictly newer remote code prompts an update; for example 12 against 11
				// prompts, while 11 against 11 shows the up-to-date toast.
				if (latestCode > nativeCode) {
					isUpdate = true;
				}
			} catch (Exception e) {
				isUpdate = false;
				isFail = true;
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			progressBar.setVisibility(View.GONE);
			if (isUpdate) {
				doNewVersionUpdate();
			} else if (isFail) {
				Utils.netFailShow(context);
			} else {
				Toast.makeText(context, "当前为最新版本", Toast.LENGTH_SHORT).show();
			}
		}

	}

	/**
	 * "Update" opens the download address in a viewer activity; the second button's listener does
	 * nothing, so choosing it just closes the dialog.
	 */
	private void doNewVersionUpdate() {
		CustomAlert.showAlert(context, "发现最新版本，是否更新?", "软件更新", "更新", "暂不更新", true,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						Uri uri = Uri
								.parse("http://file.vendor.example/3g/app.apk");
						context.startActivity(new Intent(Intent.ACTION_VIEW,
								uri));
					}
				}, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});
	}

	/**
	 * On success it only redraws the button and does not set GlobalValues.isBindSina; QQBind
	 * behaves the same for its button.
	 */
	private class SinaBind implements BindWeibo {

		@Override
		public void bindSuccess() {
			sinaBindButton.setBackgroundResource(R.drawable.weibo_cancer_bind_selector);
		}

		@Override
		public void bindFail() {
			Toast.makeText(context, "绑定失败", Toast.LENGTH_SHORT).show();
		}

	}

	private class QQBind implements BindWeibo {

		@Override
		public void bindSuccess() {
			qqBindButton.setBackgroundResource(R.drawable.weibo_cancer_bind_selector);
		}

		@Override
		public void bindFail() {
			Toast.makeText(context, "绑定失败", Toast.LENGTH_SHORT).show();
		}

	}

}
