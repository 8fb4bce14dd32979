/*
 * Lets the user start a new thread in a board: they enter a subject and body, may attach one
 * picture from the camera or gallery, and submit it as a POST request. onCreate reads the board id
 * and name from the intent, and initViews wires each button to onClick. The picture listeners
 * store the chosen bitmap in sendBitmap for sendTipMethod. SendHandler reduces the server answer
 * to SEND_SUCCESS or SEND_FAIL and posts it to mHandler, which updates the screen. isCanSendButton
 * is cleared when a request starts and set again when its result is handled, so a second
 * submission cannot overlap the first.
 */
package com.sellelia.doitandroid.activitys;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.sellelia.bean.GlobalValues;
import com.sellelia.bean.OnPictureIntentResultListener;
import com.sellelia.netutils.AsyncHttpHandler;
import com.sellelia.netutils.NetUtils;
import com.sellelia.netutils.ReqParameters;
import com.sellelia.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文件描述: 发帖Activity
 */
public class SendTipActivity extends BaseActivity implements View.OnClickListener {
	/*发送帖子成功 */
	private static final int SEND_SUCCESS = 1001;
	/*发送帖子失败*/
	private static final int SEND_FAIL = 1002;
	/*标题文本*/
	private TextView titleTextView;
	/*板块名称*/
	private String bkName;
	/*标题输入框*/
	private EditText titleEditText;
	/*内容输入框*/
	private EditText contentEditText;
	/*返回*/
	private Button backButton;
	/*发帖*/
	private Button sendButton;
	/*照相机*/
	private CameraPictureResultListener cameResultListener;
	/*打开照相机*/
	private Button cameraButton;
	/*图片获取*/
	private PictureResultListener pictureResultListener;
	/*相册*/
	private Button imageButton;
	/*图片*/
	private Bitmap sendBitmap = null;
	/*发送的图片*/
	private ImageView sendImageView;
	/*板块ID*/
	private String bkid;
	/*进度条*/
	private ProgressBar progressBar;
	/*是否可以点击发帖按钮*/
	private boolean isCanSendButton = true;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout is shared with ReplyTipActivity; here the title field stays visible because a
		// new thread needs a subject.
		setContentView(R.layout.sendtip_layout);
		bkid = getIntent().getStringExtra("fid");
		// bkName is used only as the screen title, in initViews, and is not sent to the server.
		bkName = getIntent().getStringExtra("bkName");
		initViews();
	}

	/**
	 * 描述: 初始化所有组件.
	 */
	private void initViews() {
		backButton = (Button) findViewById(R.id.back_Button);
		backButton.setOnClickListener(this);
		sendButton = (Button) findViewById(R.id.right_button);
		sendButton.setBackgroundResource(R.drawable.send_button_selector);
		sendButton.setOnClickListener(this);
		titleEditText = (EditText) findViewById(R.id.title_EditText);
		contentEditText = (EditText) findViewById(R.id.content_EditText);
		cameraButton = (Button) findViewById(R.id.camera_Button);
		imageButton = (Button) findViewById(R.id.image_Button);
		titleTextView = (TextView) findViewById(R.id.pub_topbar_title);
		// The top bar shows the board name from the intent rather than a fixed title.
		titleTextView.setText(bkName);
		cameraButton.setOnClickListener(this);
		imageButton.setOnClickListener(this);
		sendImageView = (ImageView) findViewById(R.id.send_ImageView);
		sendImageView.setOnClickListener(this);
		progressBar = (ProgressBar) findViewById(R.id.progress_ProgressBar);
	}

	/**
	 * 描述: 发送帖子.
	 */
	private void sendTipMethod() {
		String title = titleEditText.getText().toString();
		String content = contentEditText.getText().toString();
		// The subject is checked first. If both fields are empty, only the missing-subject toast
		// appears, and the user sees the content toast on the next attempt.
		if (TextUtils.isEmpty(title)) {
			Toast.makeText(this, "帖子标题不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		if (TextUtils.isEmpty(content)) {
			Toast.makeText(this, "帖子内容不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		progressBar.setVisibility(View.VISIBLE);
		// The flag is cleared only after both checks pass, so failed validation never locks the
		// send button.
		isCanSendButton = false;
		ReqParameters params = new ReqParameters();
		// "subject" is what makes this a new thread. The reply screen sends "tid" in its place and
		// sends no subject.
		params.add("subject", title);
		params.add("message", content);
		params.add("fid", bkid);
		params.add("author", GlobalValues.getInstance().username);
		params.add("useip", Utils.getLocalIpAddress());
		// sendBitmap is null when nothing is attached or the preview was tapped away.
		params.add("imageString", Utils.serializePicture(sendBitmap));
		String baseURL = "http://mapi.forum.example/api/bbs.topic.post.do";
		NetUtils.getInstance().netRequestMethod(baseURL, params, "POST",
				new SendHandler());

	}

	/**
	 * 描述
	 * onClick
	 * 从View.OnClickListener复制来的
	 * @param v
	 * @see View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(final View v) {
		// The keyboard is dismissed before any click is handled.
		Utils.hiddenInput(this, v);
		switch (v.getId()) {
			case R.id.back_Button:
				finish();
				break;
			case R.id.right_button:
				// A second tap while a request is pending does nothing until mHandler resets the
				// flag.
				if (isCanSendButton) {
					sendTipMethod();
				}
				break;
			case R.id.camera_Button:
				// The camera listener is created lazily and reused, so every camera result goes
				// through the same object.
				if (cameResultListener == null) {
					cameResultListener = new CameraPictureResultListener();
					startCamera(cameResultListener);
				} else {
					startCamera(cameResultListener);
				}
				break;
			case R.id.image_Button:
				if (pictureResultListener == null) {
					pictureResultListener = new PictureResultListener();
					startPicture(pictureResultListener);
				} else {
					startPicture(pictureResultListener);
				}
				break;
			case R.id.send_ImageView:
				// Tapping the preview detaches the picture and hides the preview.
				sendBitmap = null;
				v.setVisibility(View.GONE);
				break;
			default:
				break;
		}
	}

	/**
	 * 功能描述:           camera拍照结果 <br/>
	 */
	private class CameraPictureResultListener implements
			OnPictureIntentResultListener {

		@Override
		public void onPictureIntentResult(final Bitmap bitmap) {
			// A non-null bitmap is shown and a null one hides the preview. sendBitmap always ends
			// up as this latest result, which may be null.
			try {
				if (bitmap != null) {
					sendImageView.setVisibility(View.VISIBLE);
					sendImageView.setImageBitmap(bitmap);
				} else {
					sendImageView.setVisibility(View.GONE);
				}
				if (sendBitmap != null) {
					sendBitmap = null;
				}
				sendBitmap = bitmap;
			} catch (OutOfMemoryError e) {

			}
		}

		@Override
		public void OnException(final Exception ex) {
		}
	}

	/**
	 * 功能描述:           相册选图结果 <br/>
	 */
	private class PictureResultListener implements OnPictureIntentResultListener {

		@Override
		public void onPictureIntentResult(final Bitmap bitmap) {

			// Same handling as the camera path, so the last picture from either source is the one
			// that gets sent.
			try {
				if (bitmap != null) {
					sendImageView.setVisibility(View.VISIBLE);
					sendImageView.setImageBitmap(bitmap);
				} else {
					sendImageView.setVisibility(View.GONE);
				}
				if (sendBitmap != null) {
					sendBitmap = null;
				}
				sendBitmap = bitmap;
			} catch (OutOfMemoryError e) {

			}
		}

		@Override
		public void OnException(final Exception ex) {
		}

	}

	/**
	 * 功能描述:           发帖结果处理<br/>
	 */
	private class SendHandler implements AsyncHttpHandler {
		@Override
		public void onComplete(final String resp) {
			try {
				// Success requires "state" to be exactly 1. For example, {"state":2} fails, and a
				// missing key or a body that is not JSON raises JSONException, which is also a
				// failure.
				int result = new JSONObject(resp).getInt("state");
				if (1 == result) {
					mHandler.sendEmptyMessage(SEND_SUCCESS);
				} else {
					mHandler.sendEmptyMessage(SEND_FAIL);
				}
			} catch (final JSONException e) {
				mHandler.sendEmptyMessage(SEND_FAIL);
				e.printStackTrace();
			}

		}

		@Override
		public void onFail(final String resp) {
			// Server failure and request error produce the same failure message as a bad response.
			mHandler.sendEmptyMessage(SEND_FAIL);
		}

		@Override
		public void onError() {
			mHandler.sendEmptyMessage(SEND_FAIL);
		}
	}

	/**
	 * Bound to the main thread's looper because the activity is created there, so all view updates
	 * go through this handler.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			// The progress bar and flag are reset before branching, so either outcome lets the
			// user send again.
			progressBar.setVisibility(View.GONE);
			isCanSendButton = true;
			switch (msg.what) {
				case SEND_SUCCESS:
					Toast.makeText(SendTipActivity.this, "发帖成功",
							Toast.LENGTH_SHORT).show();
					// Only success closes the screen. On failure the subject, body and picture
					// stay for a retry.
					finish();
					break;
				case SEND_FAIL:
					Toast.makeText(SendTipActivity.this, "发帖失败,请稍后再试",
							Toast.LENGTH_SHORT).show();
					break;

				default:
					break;
			}
		}
	};
}
