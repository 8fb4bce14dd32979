/*
 * Shows offline download progress. A background thread samples the shared
 * MyApplication.downloadProgress and posts it to a handler on the main thread, which updates the
 * progress bar. When the value reaches 70, the message text changes and a confirm button appears
 * that closes the screen.
 */
package com.sellelia.doitandroid.activitys;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

public class OffDownloadActivity extends Activity implements OnClickListener{
	private ProgressBar pb;
	private TextView text;
	private Button confirm;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.offline_down_page);
		
		initViews();
		
		confirm.setOnClickListener(this);
		// Posts MyApplication.downloadProgress to the UI handler every 100 ms and stops after it
		// reads 70.
		Thread t = new Thread(){
			@Override
			public void run() {
				boolean polling = true;
				while(polling){
					Message mess = handler.obtainMessage();
					// The int is boxed into msg.obj, and handleMessage unboxes it with a cast to
					// Integer.
					mess.obj = MyApplication.downloadProgress;
					handler.sendMessage(mess);	
					if(MyApplication.downloadProgress == 70){
						polling = false;
					}
					try { Thread.sleep(100); } catch (InterruptedException e) { }
				}
			}
		};
		
		t.start();
		
	}
	
	/**
	 * Created with the no-argument constructor while the activity is constructed on the main
	 * thread, so messages are handled there and may touch the views.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int progress = (Integer) msg.obj;
			pb.setProgress(progress);
			if (progress == 70) {
				confirm.setVisibility(View.VISIBLE);
				text.setText("离线下载完成！您可在无网络情况下阅读Newsline资讯，返回继续阅读。");
			} 
		}
	};
	
	private void initViews(){
		pb = (ProgressBar) findViewById(R.id.offline_down_pb);
		text = (TextView) findViewById(R.id.download_message);
		confirm = (Button) findViewById(R.id.confirm_button);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.confirm_button:
			finish();
			break;
		}
	}

}
