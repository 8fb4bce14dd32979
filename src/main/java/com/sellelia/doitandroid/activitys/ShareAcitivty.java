/*
 * Lets the user edit a prefilled post and publish it to Sina Weibo or Tencent Weibo, with an
 * optional picture taken from the imageURL extra. The isSinaWeibo intent extra picks the service.
 * Each text change updates a remaining-count label against a 140 limit. share() refuses empty or
 * over-limit text before it branches by service. Posts without a picture go straight through the
 * Sina StatusesAPI or the Tencent TAPI; posts with one go through ShareTask, which downloads an
 * http picture into a fixed temp file and then uploads it. The inherited api and tapi objects are
 * created here when still null.
 */
package com.sellelia.doitandroid.activitys;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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

import com.sellelia.bean.Constance;
import com.sellelia.utils.Utils;
import com.sellelia.views.CustomAlert;
import com.tencent.weibo.api.TAPI;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.api.StatusesAPI;
import com.weibo.sdk.android.net.RequestListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分享Activity
 */
public class ShareAcitivty extends BaseActivity implements View.OnClickListener {

	/**
	 * 是否点击使用了新浪微博，为true则是 使用了新浪微博，false则是使用腾讯微博
	 */
	private boolean isSinaWeibo = true;
	private EditText shareEditText;
	private TextView wordCountTextView;//字数统计
	private Button backButton;
	private Button sendButton;//发送按钮
	private String shareContent = ""; //分享的内容
	/**
	 * Only one task is live at a time: each picture share cancels and replaces the previous one,
	 * and onDestroy cancels it.
	 */
	private ShareTask shareTask =null;//分享doit内容
	/**
	 * Either an http(s) address or a local path; ShareTask overwrites it with the temp file path
	 * after a download, so later sends reuse that file.
	 */
	private String picURL = "";//分享的图片地址
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_layout);
		
		// Defaults to Sina when the extra is absent.
		isSinaWeibo = getIntent().getBooleanExtra("isSinaWeibo", true);
		shareContent = getIntent().getStringExtra("shareContent");
		picURL = getIntent().getStringExtra("imageURL");
		initViews();
	}

	private void initViews() {
		backButton = (Button) findViewById(R.id.changeButton);
		backButton.setOnClickListener(this);
		TextView titleTextView = (TextView) findViewById(R.id.topBarTitleTextView);
		if(isSinaWeibo){
			titleTextView.setText("新浪微博");
		}else{
			titleTextView.setText("腾讯微博");
		}

		shareEditText = (EditText) findViewById(R.id.share_EditText);
		shareEditText.setText(shareContent);
		// The watcher is added only after the initial setText, so that call does not fire
		// afterTextChanged while wordCountTextView is still null; the starting count is set by
		// hand below.
		shareEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {
				int len = Utils.getWordCount(s.toString());
				// Remaining count, e.g. a count of 150 gives -10, which is shown in red as "-10
				// X".
				len = 140 - len;
				if(len < 0){
					wordCountTextView.setTextColor(Color.RED);
				}else{
					wordCountTextView.setTextColor(getResources().getColor(R.color.whilte));
				}
				wordCountTextView.setText(len + " X");
			}
		});
		wordCountTextView = (TextView) findViewById(R.id.wordCount_TextView);
		int len = Utils.getWordCount(shareContent);
		len = 140 -len;
		String text = len + " X";
		wordCountTextView.setText(text);
		// Tapping the counter offers to clear the text.
		wordCountTextView.setOnClickListener(this);
		
		sendButton = (Button) findViewById(R.id.send_Button);
		sendButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Hides the keyboard before any button action, including finish.
		Utils.hiddenInput(this, v);
		switch (v.getId()) {
		case R.id.wordCount_TextView:
			clearWord();
			break;
		case R.id.changeButton:
			finish();
			break;
		case R.id.send_Button:
			share();
			break;
		default:
			break;
		}
	}

	/**
	 * 分享最Doit内容
	 */
	private void share() {
		String shareContentTemp = shareEditText.getText().toString();
		if(TextUtils.isEmpty(shareContentTemp)){
			Toast.makeText(this, "分享不能为空", Toast.LENGTH_SHORT).show();
		}else if(Utils.getWordCount(shareContentTemp) > 140){
			Toast.makeText(this, "分享长度过长", Toast.LENGTH_SHORT).show();
		}else{
			if(isSinaWeibo){
				shareSina();
			}else{
				shareQQ();
			}
		}
		
	}

	/**
	 * 分享到新浪微博
	 */
	private void shareSina() {
		
		// Takes the edited text again because the picture path later sends shareContent from
		// ShareTask.
		shareContent = shareEditText.getText().toString();
		if(api == null){
			api = new StatusesAPI(accessToken);
		}
		if(!TextUtils.isEmpty(picURL) ){//带图片的
			if(shareTask != null){
				shareTask.cancel(true);
				shareTask = null;
			}
			shareTask = new ShareTask();
			shareTask.execute();
		}else{//不带图片的
			// Text-only post; each listener callback hops to the UI thread with runOnUiThread for
			// the Toast and finish.
			api.update(shareContent, "", "", new RequestListener() {

				@Override
				public void onIOException(IOException e) {
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								Toast.makeText(ShareAcitivty.this, "分享失败", Toast.LENGTH_SHORT).show();
							}
						});
					
				}

				@Override
				public void onError(WeiboException e) {
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							Toast.makeText(ShareAcitivty.this, "分享失败", Toast.LENGTH_SHORT).show();
						}
					});
					
				}

				@Override
				public void onComplete(String response) {
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							Toast.makeText(ShareAcitivty.this, "分享成功", Toast.LENGTH_SHORT).show();
							finish();	
						}
					});
				}
			});
		}
		
	}
	
	/**
	 * 分享到腾讯微博
	 */
	private void shareQQ() {
		shareContent = shareEditText.getText().toString();
		if(null == tapi ){
			tapi = new TAPI("2.a");
		}
		if(!TextUtils.isEmpty(picURL) ){//带图片
			if(shareTask != null){
				shareTask.cancel(true);
				shareTask = null;
			}
			shareTask = new ShareTask();
			shareTask.execute();
			
		}else{//不带图片
			qqTask();
		}
	}

	/**
	 * 分享到腾讯微博<br>
	 * 不带图片的
	 */
	private void qqTask() {
		try {
			// Runs the Tencent request directly in this method and treats a "msg" of "ok" as
			// success; a response that is not JSON or has no msg is caught with no Toast, and the
			// screen stays open.
			String resp = tapi.add(oAuthV2, "json", shareContent, Utils.getLocalIpAddress());
			JSONObject json = new JSONObject(resp);
			String result= json.getString("msg");
			if("ok".equals(result)){
				Toast.makeText(ShareAcitivty.this, "分享成功", Toast.LENGTH_SHORT).show();
				finish();	
			}else{
				Toast.makeText(ShareAcitivty.this, "分享失败", Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e) {
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	

	/**
	 * 清空输入
	 */
	private void clearWord() {
		final String contentStr =shareEditText.getText().toString();
		// Asks only when there is text; the first listener clears the field, which also resets the
		// counter through the watcher, and the second does nothing.
		if(!TextUtils.isEmpty(contentStr)){
			CustomAlert.showAlert(this, "是否清除当前内容?",
			"清除", "清除", "取消", true,
			new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					shareEditText.setText("");
				}
			},
			new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
		
		}
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(shareTask != null){
			// A cancelled AsyncTask skips onPostExecute, so no Sina upload starts and no Toast or
			// dialog call follows once the screen is gone.
			shareTask.cancel(true);
			shareTask = null;
		}
	}

	/**
	 * Runs a picture share in three steps. A progress dialog shows on the UI thread. The download
	 * and, for Tencent, the upload run in the background. onPostExecute then starts the Sina
	 * upload or reports the Tencent result.
	 */
	private class ShareTask extends AsyncTask<Void, Void, Void>{

		private ProgressDialog progressDialog;
		/**
		 * Stays false if addPic throws, so any exception is reported as a failure.
		 */
		private boolean isShareQQSuccess = false;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			progressDialog = new ProgressDialog(ShareAcitivty.this);
			progressDialog.setMessage("正在分享");
			progressDialog.show();
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			// Only http(s) URLs are downloaded; any other value is a local file and is sent as it is.
			if(picURL.startsWith("http")){
				// An earlier share's picture must not go out if this download fails.
				new File(Constance.DOIT_TEMP_PIC).delete();
				storeImage(picURL);
				// From now on picURL no longer starts with http, so a resend uploads this stored
				// file without downloading again.
				picURL = Constance.DOIT_TEMP_PIC;
			}
			
			
			if(!isSinaWeibo){
				try {
					String resp = tapi.addPic(oAuthV2, "json", shareContent, Utils.getLocalIpAddress(), picURL);
					JSONObject json = new JSONObject(resp);
					String result= json.getString("msg");
					if("ok".equals(result)){
						isShareQQSuccess = true;
					}else{
						isShareQQSuccess = false;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return null;
		}
		
		/**
		 * 分享url网络图片存入到DIR目录
		 */
		private void storeImage(String picURL){

			try {
				URL url = new URL(picURL);
				URLConnection conn = url.openConnection();
				// Only the connect step is bounded, at 3000 ms; no timeout is set for reading the
				// body.
				conn.setConnectTimeout(3000);
				conn.connect();
				InputStream in = conn.getInputStream();

				Bitmap bitmap = BitmapFactory.decodeStream(in);
				// decodeStream returns null for data it cannot decode. In that case nothing is
				// written, and no file is at the temp path, so the upload reports a failure.
				if(bitmap != null){//下载成功后写入文件
					File dirFile = new File(Constance.DOIT_DIR);
					if(!dirFile.exists()){
						dirFile.mkdirs();
					}
					File imgFile = new File(Constance.DOIT_TEMP_PIC);
					imgFile.createNewFile();
					FileOutputStream fos = new FileOutputStream(imgFile);
					// Re-encodes as JPEG at quality 100, whatever format was downloaded.
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
					fos.flush();
					fos.close();
				}

			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if(isSinaWeibo){
				// The Sina upload starts after the download, using the local picURL; the dialog
				// stays up until one of the callbacks dismisses it.
				api.upload(shareContent, picURL, "", "", new RequestListener() {
					
					@Override
					public void onIOException(IOException e) {
							runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									progressDialog.dismiss();
									Toast.makeText(ShareAcitivty.this, "分享失败", Toast.LENGTH_SHORT).show();
								}
							});
						
					}
					
					@Override
					public void onError(WeiboException e) {
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								progressDialog.dismiss();
								Toast.makeText(ShareAcitivty.this, "分享失败", Toast.LENGTH_SHORT).show();
							}
						});
						
					}
					
					@Override
					public void onComplete(String response) {
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								progressDialog.dismiss();
								Toast.makeText(ShareAcitivty.this, "分享成功", Toast.LENGTH_SHORT).show();
								finish();	
							}
						});
					}
				});
				
			}else{
				// The Tencent upload already finished in doInBackground, so only its stored
				// outcome is reported here.
				progressDialog.dismiss();
				if(isShareQQSuccess){
					Toast.makeText(ShareAcitivty.this, "分享成功", Toast.LENGTH_SHORT).show();
					finish();
				}else{
					Toast.makeText(ShareAcitivty.this, "分享失败", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
}
