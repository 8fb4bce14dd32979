/*
 * Lets a logged-in user start a new topic in the category given by the fid extra, with a title,
 * body and optional picture. submitEvent checks login first, then a non-blank title, then
 * non-blank content. It then builds the form and, when a network is available, registers a
 * SendTipTask on the TaskManager. The task POSTs the form to the topic post endpoint in its
 * background step and reads the integer state from the JSON reply. onPostExecute finishes the
 * activity only when that state is 1. Gallery or camera results land in photobitmap through one
 * listener that is reused.
 */
package com.sellelia.doitandroid.club;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sellelia.doitandroid.activitys.BaseActivity;
import com.sellelia.doitandroid.activitys.R;
import com.sellelia.doitandroid.user.UserLoginActivity;
import com.sellelia.doitandroid.utils.NetUtil;
import com.priromex.common.GlobalData;
import com.priromex.common.Util;
import com.priromex.common.arch.ManagedTask;
import com.priromex.common.arch.OnPictureIntentResultListener;
import com.priromex.common.arch.PictureTooLargeException;
import com.priromex.common.arch.TaskListener;
import com.priromex.common.arch.TaskManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

//发帖
public class SendTipActivity extends BaseActivity {
	private EditText sendTitle;//帖子主题标题
	private EditText sendContent;//帖子内容
	private String fid;//类型id
	private Bitmap photobitmap=null;//选择照片
	private ImageView showImage;//展示图片
	private TaskManager opm;//发帖操作Manager
	private PictureResultListener pictureResultListener;//照片监听器
    
	//发帖Task status为1代表成功
	private class SendTipTask implements TaskListener{
		/**
		 * Stays -1 unless the reply parses as JSON with an integer state, so encoding, network or
		 * parse errors all end up reported as failure.
		 */
		private int status=-1;
		private List<NameValuePair> params;//请求数据
		
		public SendTipTask(List<NameValuePair> params){
			this.params=params;
		}
		//有图片时提示等待
		@Override
		public void onPreExecute(){
			if(photobitmap!=null) {
				Toast.makeText(SendTipActivity.this,"请稍候...", 500).show();
			}
		}
		
		@Override
		public void onCanceled() {
			
		}

		public void onFinally() {
			
		}

		//执行发帖请求
		@Override
		public void doInBackground() {
			try {
				
				HttpClient httpclient = new DefaultHttpClient();
				HttpPost httppost=null;
				
				// There is only one endpoint here, so unlike the reply task no mode field selects
				// the URL.
				httppost = new HttpPost(Util.getUrlBase()+ "bbs.topic.post.do");
				
				
				// The form is URL-encoded in UTF-8 so the title and message keep non-ASCII
				// characters.
				httppost.setEntity(new UrlEncodedFormEntity(params,"UTF-8"));
				HttpResponse response = httpclient.execute(httppost);
				HttpEntity entity = response.getEntity();
				InputStream getInput = entity.getContent();
				// The body is decoded as UTF-8 and its integer state copied into status; a reply
				// with state 1 leads to the success path.
				if (getInput != null) {
					//读取返回数据
					String jsonRs=new String(Util.getBytesFromInputStream(getInput),"UTF-8");
					try {
						JSONObject json = new JSONObject(jsonRs);
						status = json.getInt("state");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// Releases the client's connections after the body has been read.
				httpclient.getConnectionManager().shutdown();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (PictureTooLargeException e) {
				e.printStackTrace();
			}
		}

		//请求结束，提示结果
		@Override
		public void onPostExecute() {
			// On 1, shows a success notice and closes the screen. Otherwise the title and content
			// stay in their fields for another try.
			if (status == 1) {
				Toast.makeText(SendTipActivity.this, "发帖成功", 1000).show();
				SendTipActivity.this.finish();
			} else {
				Toast.makeText(SendTipActivity.this, "网络正忙，请稍候再试",
						1000).show();
			}
		}

	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent i=getIntent();
	    // Null when the extra is absent; the value is sent as given in the fid field.
	    fid=i.getStringExtra("fid");//类型id
	    opm = new TaskManager();
		// Must come before the findViewById calls, which look up views in this layout.
		setContentView(R.layout.sendtip);
		
		TextView txt = (TextView) findViewById(R.id.top_title_tx);// 标题
		txt.setText("发 帖");
		
		sendTitle=(EditText)findViewById(R.id.sendtitle);
		sendContent=(EditText)findViewById(R.id.sentcontent);
		showImage=(ImageView)findViewById(R.id.showImageView);
	}

	//发帖请求list
	private List<NameValuePair> buildList(String fid,String author,String subject,String message,String useip, 
			String imageString){
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("fid", fid));
		params.add(new BasicNameValuePair("author", author));
		params.add(new BasicNameValuePair("subject", subject));
		params.add(new BasicNameValuePair("message", message));
		params.add(new BasicNameValuePair("useip", useip));
		params.add(new BasicNameValuePair("imageString", imageString));
		return params;
	}

	
	//发送按钮接口
	public void submitEvent(View view) {
		String title=sendTitle.getText().toString();//获取标题
		String content=sendContent.getText().toString();//获取内容
		// A null username means not logged in, and the user is sent to the login screen.
		if(GlobalData.getUsername()!=null)//判断是否登录
		{
			// The title is checked before the content, so when both are blank only the title
			// warning shows.
			if(title!=null&&title.trim().length()!=0)//判断标题是否为空
			{
				if(content!=null&&content.trim().length()!=0)//判断内容是否为空
				{
					//发帖的请求
					List<NameValuePair> list = buildList(fid,GlobalData.getUsername(),title,content,
									NetUtil.getLocalIpAddress(), Util.serializePicture(photobitmap));
					if (list != null) {
						// Sends only with an active network; otherwise a toast asks the user to
						// check the connection.
						if (this.isNetworkActive()) {
							ManagedTask task=new ManagedTask(this, opm);
				    		SendTipTask sendTipTask = new SendTipTask(list);
				    		task.setTaskListener(sendTipTask);
				    		// Registered under the key getReplayTipTask, the same key the reply
				    		// screen uses.
				    		opm.addOperationTask("getReplayTipTask", task);
						} else {
							Toast.makeText(SendTipActivity.this, "当前没有可用网络，请检查网络", Toast.LENGTH_SHORT).show();
						}
					}
				}
				else
				{
					Toast.makeText(this,"内容不能为空",Toast.LENGTH_SHORT).show();
					return;
				}
				
			}
			else
			{
				Toast.makeText(this,"标题不能为空",Toast.LENGTH_SHORT).show();
				return;
			}
		}else
		{
			Intent i=new Intent();
    		i.setClass(this, UserLoginActivity.class);
    		startActivity(i);
		}
		
	}
	
	
	/**
	 * Each picture result replaces photobitmap, so only the most recent gallery or camera pick is
	 * uploaded.
	 */
	private class PictureResultListener implements OnPictureIntentResultListener {

		public PictureResultListener() {
		}
		@Override
		public void onPictureIntentResult(Bitmap bitmap) {
			showImage.setImageBitmap(bitmap);
			photobitmap = bitmap;
		}
		@Override
		public void onException(Exception e) {
			e.printStackTrace();
		}
	}
	
	//选择本地图片
	public void selectImageEvent(View view){
		// The listener is created on first use and then reused by both the gallery and camera
		// handlers.
		if (pictureResultListener == null) {
			pictureResultListener = new PictureResultListener();
			startPicture(pictureResultListener);
		} else {
			startPicture(pictureResultListener);
		}
	}
	//打开照相机
	public void openCameraEvent(View view){
		if (pictureResultListener == null) {
			pictureResultListener = new PictureResultListener();
			startCamera(pictureResultListener);
		} else {
			startCamera(pictureResultListener);
		}
	}
	//返回按钮接口
	public void backEvent(View view) {
		// Closes the screen without sending; any typed text and the picked picture are dropped.
		this.finish();
	}
	
}
