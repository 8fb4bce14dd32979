/*
 * Lets the user edit text and post it to one of three services chosen by the "item" extra (0, 1 or
 * 2), binding an account first when the matching GlobalData flag is false. A click either starts a
 * ShareTask, which posts on a worker thread and reports in onPostExecute, or opens the bind flow,
 * whose listener (or getOauth) reports the outcome and updates the bind label. onResume and the
 * listeners share the GlobalData flags and that label. A counter shows 140 minus the trimmed text
 * length as the user types.
 */
package com.sellelia.doitandroid.news;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.sellelia.doitandroid.activitys.BaseActivity;
import com.sellelia.doitandroid.activitys.R;
import com.ellatro.sina.AccessToken;
import com.ellatro.sina.DialogError;
import com.ellatro.sina.Weibo;
import com.ellatro.sina.WeiboDialogListener;
import com.ellatro.sina.WeiboException;
import com.ellatro.tencent.OAuthV2;
import com.ellatro.tencent.TencentAuth;
import com.priromex.common.GlobalData;
import com.priromex.common.Util;
import com.renren.api.connect.android.exception.RenrenAuthError;
import com.renren.api.connect.android.view.RenrenAuthListener;

public class ShareActivity extends BaseActivity implements TencentAuth {

	private Button share;

	private EditText et;

	private TextView words;

	private TextView bind;

	/**
	 * Service chosen by the caller: 0, 1 or 2, or -1 when the extra is absent; with -1 a click
	 * posts nothing and the label shows unbound.
	 */
	private int item;

	private String shareURL = null;

	/**
	 * Current upload, if any; each click cancels it before starting another, so only one runs at a
	 * time.
	 */
	private ShareTask shareTask = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share);
		Intent intent = getIntent();
		intent.getStringExtra("title");
		// Passed as the link only to the item-2 upload.
		shareURL = intent.getStringExtra("url");
		intent.getStringExtra("summary");
		item = intent.getIntExtra("item", -1);
		initViews();
		share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// cancel(true) may interrupt the running upload, and AsyncTask then skips its
				// onPostExecute, so an earlier click cannot toast or close the screen.
				if (null != shareTask) {
					shareTask.cancel(true);
					shareTask = null;
				}
				// Trimmed, so text of only spaces counts as empty and is rejected below.
				String shareText = et.getText().toString().trim();
				if (shareText.equals("")) {
					Toast.makeText(ShareActivity.this, "内容不能为空", Toast.LENGTH_LONG).show();
					return;
				} else {
					// When the flag is false nothing is posted; the user binds first and must
					// click again to share.
					if (item == 0) {
						if (GlobalData.isBindSina) {
							shareTask = new ShareTask(item, shareText);
							shareTask.execute();
						} else {
							Util.bindSinaWeibo(ShareActivity.this, new AuthDialogListener());
						}
					}
					if (item == 1) {
						if (GlobalData.isBindTencent) {
							shareTask = new ShareTask(item, shareText);
							shareTask.execute();
						} else {
							Util.bindTencentWeibo(ShareActivity.this, ShareActivity.this);
						}
					}
					if (item == 2) {
						if (GlobalData.isBindRenren) {
							shareTask = new ShareTask(item, shareText);
							shareTask.execute();
						} else {
							Util.bindRenren(ShareActivity.this, new AuthRenRenListener());
						}
					}
				}

			}

		});
		et.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Example: 10 characters give 130 remaining, and 150 give -10, since nothing caps
				// the length.
				int len = s.toString().trim().length();
				words.setText(getResources().getText(R.string.remain_words) + "" + (140 - len));
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Also runs when the bind flow returns, so the label follows the current flags; only the
		// flag matching item counts, bound in blue and unbound in red.
		if (GlobalData.isBindSina && item == 0) {
			bind.setText("已经绑定");
			bind.setTextColor(Color.BLUE);
		} else if (GlobalData.isBindTencent && item == 1) {
			bind.setText("已经绑定");
			bind.setTextColor(Color.BLUE);
		} else if (GlobalData.isBindRenren && item == 2) {
			bind.setText("已经绑定");
			bind.setTextColor(Color.BLUE);
		} else {
			bind.setText("未绑定");
			bind.setTextColor(Color.RED);
		}
	}

	private void initViews() {
		TextView headTextView = (TextView) findViewById(R.id.top_title_tx);
		headTextView.setText("分享");

		share = (Button) findViewById(R.id.share_bt);
		et = (EditText) findViewById(R.id.share_text);
		words = (TextView) findViewById(R.id.words);
		bind = (TextView) findViewById(R.id.bind);

		// The counter is set here once because the TextWatcher is added after initViews returns
		// and never sees this append.
		String shareContent = getIntent().getStringExtra("shareContent");
		et.append(shareContent);
		words.setText(getResources().getText(R.string.remain_words) + ""
				+ (140 - et.getText().toString().trim().length()));
	}

	public void backEvent(View view) {
		finish();
	}

	private class AuthDialogListener implements WeiboDialogListener {

		@Override
		public void onComplete(Bundle values) {
			// Stores the returned token on the Weibo singleton, persists token and expiry under
			// fixed keys through Util.writeData, then sets GlobalData.isBindSina so the next click
			// posts directly.
			String token = values.getString("access_token");
			String expires_in = values.getString("expires_in");
			AccessToken accessToken = new AccessToken(token, "YOUR_SINA_CONSUMER_SECRET");
			accessToken.setExpiresIn(expires_in);
			Weibo.getInstance().setAccessToken(accessToken);

			Util.writeData(ShareActivity.this, "Constant.SINA_EXPIRES_IN", expires_in);
			Util.writeData(ShareActivity.this, "Constant.SINA_ACCESSTOKEN", Weibo.getInstance().getAccessToken()
					.getToken());

			GlobalData.isBindSina = true;
			Toast.makeText(getApplicationContext(), "绑定成功", Toast.LENGTH_LONG).show();
			if (GlobalData.isBindSina && item == 0) {
				bind.setText("已经绑定");
				bind.setTextColor(Color.BLUE);
			}
		}

		@Override
		public void onWeiboException(WeiboException e) {
			Toast.makeText(getApplicationContext(), "绑定失败", Toast.LENGTH_LONG).show();
		}

		@Override
		public void onError(DialogError e) {
			Toast.makeText(getApplicationContext(), "绑定失败", Toast.LENGTH_LONG).show();
		}

		@Override
		public void onCancel() {
			Toast.makeText(getApplicationContext(), "取消绑定", Toast.LENGTH_LONG).show();
		}

	}

	@Override
	public void getOauth(OAuthV2 oAuth) {
		Toast.makeText(getApplicationContext(), "绑定成功", Toast.LENGTH_LONG).show();
		if (GlobalData.isBindTencent && item == 1) {
			bind.setText("已经绑定");
			bind.setTextColor(Color.BLUE);
		}
	}

	private class AuthRenRenListener implements RenrenAuthListener {

		@Override
		public void onComplete(Bundle values) {
			GlobalData.isBindRenren = true;
			Toast.makeText(getApplicationContext(), "绑定成功", Toast.LENGTH_LONG).show();
			if (GlobalData.isBindRenren && item == 2) {
				bind.setText("已经绑定");
				bind.setTextColor(Color.BLUE);
			}
		}

		@Override
		public void onRenrenAuthError(RenrenAuthError renrenAuthError) {
			Toast.makeText(getApplicationContext(), "绑定失败", Toast.LENGTH_LONG).show();
		}

		@Override
		public void onCancelLogin() {
			Toast.makeText(getApplicationContext(), "取消绑定", Toast.LENGTH_LONG).show();
		}

		@Override
		public void onCancelAuth(Bundle values) {
			Toast.makeText(getApplicationContext(), "绑定失败", Toast.LENGTH_LONG).show();
		}

	}

	/**
	 * Posts shareText to the service for item on a worker thread and keeps each result in a field,
	 * so onPostExecute on the UI thread can read it.
	 */
	private class ShareTask extends AsyncTask<Void, Void, Void> {

		private int item = 0;

		private boolean isShareTencentSuccess = false;

		private String shareSinaResult = "";

		private String shareText;

		public ShareTask(int item, String shareText) {
			this.item = item;
			this.shareText = shareText;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// default covers item 0, the only value besides 1 and 2 that a click passes here.
			switch (item) {
			case 1:
				isShareTencentSuccess = Util.shareTencentWeibo(shareText);
				break;
			case 2:
				Util.shareRenRenWeibo(ShareActivity.this, shareText, shareURL);
				break;
			default:
				shareSinaResult = Util.shareSinaWeibo(ShareActivity.this, shareText);
				break;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			// Success closes the screen; failure keeps it open for a retry. Item 2 shows nothing
			// here, since its call's result is not kept.
			switch (item) {
			case 1:
				if (isShareTencentSuccess) {
					Toast.makeText(getApplicationContext(), "分享成功", Toast.LENGTH_LONG).show();
					finish();
				} else {
					Toast.makeText(getApplicationContext(), "分享失败", Toast.LENGTH_LONG).show();
				}
				break;
			case 2:

				break;
			default:
				// Any non-empty reply string from the Sina call counts as success.
				if (!TextUtils.isEmpty(shareSinaResult)) {
					Toast.makeText(getApplicationContext(), "分享成功", Toast.LENGTH_LONG).show();
					finish();
				} else {
					Toast.makeText(getApplicationContext(), "分享失败", Toast.LENGTH_LONG).show();
				}
				break;
			}
		}
	}
}
