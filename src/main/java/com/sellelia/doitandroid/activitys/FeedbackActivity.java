/*
 * Feedback screen: the user types a message, sees a live remaining count against a limit of 200,
 * can tap the count to clear the text after confirming, and sends it. Sending rejects empty and
 * over-limit input, then issues a GET with the stored username and the content. FeedbackHandler
 * forwards the outcome to mHandler, which thanks the user and clears the box, or shows the
 * network-failure prompt.
 */
package com.sellelia.doitandroid.activitys;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.sellelia.bean.GlobalValues;
import com.sellelia.netutils.AsyncHttpHandler;
import com.sellelia.netutils.NetUtils;
import com.sellelia.netutils.ReqParameters;
import com.sellelia.utils.Utils;
import com.sellelia.views.CustomAlert;

public class FeedbackActivity extends Activity implements View.OnClickListener{
	
	/**
	 * Message code for a completed request; failures send -1, which falls to the default branch.
	 */
	private static final int SUCCESS = 1;

	private Button backButton;
	private EditText feedbackEditText;
	
	private TextView wordCountTextView;
	
	private Button sendButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback_layout);
		
		initViews();
	}
	
	private void initViews(){
		backButton = (Button) findViewById(R.id.changeButton);
		backButton.setOnClickListener(this);
		
		TextView titleTextView = (TextView) findViewById(R.id.topBarTitleTextView);
		titleTextView.setText("意见反馈");
		
		feedbackEditText = (EditText) findViewById(R.id.feedback_EditText);
		feedbackEditText.addTextChangedListener(new TextWatcher(){
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Remaining count is 200 minus Utils.getWordCount, so it goes negative past the
				// limit: a count of 205 shows -5 X.
				int len = Utils.getWordCount(s.toString());
				len = 200 - len;
				wordCountTextView.setText(len+" X");
			}
		});
		
		// Assigned after the watcher is attached; the watcher only uses it on text changes, which
		// come after initViews returns.
		wordCountTextView = (TextView) findViewById(R.id.wordCount_TextView);
		wordCountTextView.setText("200 X");
		wordCountTextView.setOnClickListener(this);
		
		sendButton = (Button) findViewById(R.id.send_Button);
		sendButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Every click hides the soft keyboard first.
		Utils.hiddenInput(FeedbackActivity.this, v);
		
		switch (v.getId()) {
		case R.id.wordCount_TextView:
			clearWord();
			break;
			
		case R.id.changeButton:
			finish();
			break;
			
		case R.id.send_Button:
			feedBackMethod();
			break;

		default:
			break;
		}
	}
	
	/**
	 * 反馈
	 */
	private void feedBackMethod(){
		String feedBackContent = feedbackEditText.getText().toString();
		if(TextUtils.isEmpty(feedBackContent)){
			Toast.makeText(FeedbackActivity.this,"反馈内容不能为空", Toast.LENGTH_SHORT).show();
		}else{
			
			int len = Utils.getWordCount(feedBackContent);
			// Same limit as the counter; a count of exactly 200 is still sent.
			if(len>200){
				Toast.makeText(FeedbackActivity.this,"反馈内容不能超过200字", Toast.LENGTH_SHORT).show();
			}else{
				ReqParameters parameters = new ReqParameters();
				
				String usernameStr = GlobalValues.getInstance().username;
				parameters.add("username", usernameStr);
				parameters.add("content", feedBackContent);
				
				String baseURL = "http://mapi.newsportal.example/api/more.feedback.do";
				NetUtils.getInstance().netRequestMethod(baseURL, parameters, "GET",
						new FeedbackHandler());
			}
		}
	}
	
	/**
	 * Network callbacks only post a message, so the toasts and text changes run on the thread that
	 * created mHandler.
	 */
	private class FeedbackHandler implements AsyncHttpHandler{

		@Override
		public void onComplete(String resp) {
			mHandler.sendEmptyMessage(SUCCESS);
		}

		@Override
		public void onFail(String resp) {
			mHandler.sendEmptyMessage(-1);
		}

		@Override
		public void onError() {
			mHandler.sendEmptyMessage(-1);
		}	
	}
	
	private void clearWord(){
		String contentStr = feedbackEditText.getText().toString();
		// Empty text needs no confirmation, so no dialog is shown.
		if(!TextUtils.isEmpty(contentStr)){
			CustomAlert.showAlert(FeedbackActivity.this, "是否清除当前内容?",
					"清除", "清除", "取消", true, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Only the positive button clears; the negative listener does nothing.
							feedbackEditText.setText("");
						}
					}, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							
						}
					});
		}
	}
	
	private Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SUCCESS:
				Toast.makeText(FeedbackActivity.this,"反馈成功，感谢您的反馈", Toast.LENGTH_SHORT).show();
				// Clearing after success readies the box for the next message.
				feedbackEditText.setText("");
				break;
	
			default:
				Utils.netFailShow(FeedbackActivity.this);
				break;
			}
		}
		
	};
}
