/*
 * Lets a logged-in user post a reply to a topic, or a comment on an existing reply, with an
 * optional picture. The intent extras tid, fid and pid set the target. A non-empty pid makes
 * submitEvent build the comment form with mode 2; otherwise it builds the reply form with mode 1.
 * A picture picked through the gallery or camera listener is kept in photobitmap and serialized
 * into the form. The form goes to a ReplayTipTask registered on the activity's TaskManager. Its
 * background POST stores the server's state field, and onPostExecute closes the activity only when
 * that state is 1.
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

//回帖与评论
public class ReplayTipActivity extends BaseActivity {
	private EditText replayContent;//回复内容
	private String fid;//类型id
	private String tid;//帖子id
	private String pid;//回复id
	/**
	 * Stays null until a picture result arrives; onPreExecute decides whether to show the wait
	 * notice from this field.
	 */
	private Bitmap photobitmap=null;//选择照片
	private ImageView showImage;//展示图片
	/**
	 * Created in onCreate, so the submit handlers rely on onCreate having run before they register
	 * a task.
	 */
	private TaskManager opm;//回复操作Manager
	private PictureResultListener pictureResultListener;//照片监听器
    
	//回帖Task status为1代表成功
	private class ReplayTipTask implements TaskListener{
		/**
		 * Starts at -1 and is overwritten only when the response parses as JSON with an integer
		 * state. Any exception caught in doInBackground leaves it at -1, which onPostExecute
		 * reports as failure.
		 */
		private int status=-1;
		private List<NameValuePair> params;//请求数据
		/**
		 * Fixed at construction and read only in doInBackground to choose the endpoint: 1 posts to
		 * the reply endpoint, 2 to the quote endpoint.
		 */
		private int select=0;//是回帖还是评论  1 为回帖  2为评论
		
		public ReplayTipTask(List<NameValuePair> params,int select){
			this.params=params;
			this.select=select;
		}
		//有图片时提示等待
		@Override
		public void onPreExecute(){
			// The wait notice appears only when a picture is attached.
			if(photobitmap!=null) {
				Toast.makeText(ReplayTipActivity.this,"请稍候...", 500).show();
			}
		}
		
		@Override
		public void onCanceled() {
			
		}

		public void onFinally() {
			
		}

		//执行回帖或评论请求
		@Override
		public void doInBackground() {
			try {
				
				HttpClient httpclient = new DefaultHttpClient();
				HttpPost httppost=null;
				// submitEvent passes 2 when pid is non-empty and 1 otherwise.
				switch (select) {
				case 1://回帖
					httppost = new HttpPost(Util.getUrlBase()+ "bbs.topic.reply.do");
					break;
				case 2://评论
					httppost = new HttpPost(Util.getUrlBase()+ "bbs.topic.quote.do");
					break;				
				default:
					Toast.makeText(ReplayTipActivity.this, "请求不存在", 1000).show();
					break;
				}
				
				// Encodes the name/value pairs as a URL-encoded form body in UTF-8, so non-ASCII
				// message text reaches the server intact.
				httppost.setEntity(new UrlEncodedFormEntity(params,"UTF-8"));
				HttpResponse response = httpclient.execute(httppost);
				HttpEntity entity = response.getEntity();
				InputStream getInput = entity.getContent();
				// The whole body is decoded as UTF-8 and parsed as a JSON object, and its integer
				// state becomes status. For example, a reply with state 1 gives status 1, while a
				// body that is not JSON leaves status at -1.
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
			// A status of 1 shows a success notice and finishes the activity. A status of -1 or
			// any other value keeps the screen open with the typed text still in the field.
			if (status == 1) {
				Toast.makeText(ReplayTipActivity.this, "回帖成功", 1000).show();
				ReplayTipActivity.this.finish();
			} else {
				Toast.makeText(ReplayTipActivity.this, "网络正忙，请稍候再试",
						1000).show();
			}
		}

	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Absent extras come back as null; pid alone decides between comment and reply in
		// submitEvent.
		Intent i=getIntent();
	    
		tid=i.getStringExtra("tid");//帖子id
	    fid=i.getStringExtra("fid");//类型id
	    pid=i.getStringExtra("pid");//回复id
	    
	    opm = new TaskManager();
		// Must come before the findViewById calls below, which look up views in this layout.
		setContentView(R.layout.replay_tip);
		
		replayContent=(EditText)findViewById(R.id.replaycontent);
		TextView txt = (TextView) findViewById(R.id.top_title_tx);// 标题
		txt.setText("回 帖");
		showImage=(ImageView)findViewById(R.id.showImageView);
	}

	//回帖请求list
	private List<NameValuePair> buildList(String fid,String tid,String author,String message,
			String useip, String imageString){
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("fid", fid));
		params.add(new BasicNameValuePair("tid", tid));
		params.add(new BasicNameValuePair("author", author));
		params.add(new BasicNameValuePair("message", message));
		params.add(new BasicNameValuePair("useip", useip));
		params.add(new BasicNameValuePair("imageString", imageString));
		return params;
	}
	//评论请求list
	private List<NameValuePair> buildList(String fid,String tid,String author,String message,
			String useip, String imageString,String pid){
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("fid", fid));
		params.add(new BasicNameValuePair("tid", tid));
		params.add(new BasicNameValuePair("author", author));
		params.add(new BasicNameValuePair("message", message));
		params.add(new BasicNameValuePair("useip", useip));
		params.add(new BasicNameValuePair("imageString", imageString));
		params.add(new BasicNameValuePair("pid", pid));
		return params;
	}
	/**
	 * Shared by the gallery and camera paths. Each result replaces photobitmap, so only the latest
	 * picture is sent.
	 */
	private class PictureResultListener implements OnPictureIntentResultListener {

		public PictureResultListener() {
		}
		@Override
		public void onPictureIntentResult(Bitmap bitmap) {
			photobitmap = bitmap;
			showImage.setImageBitmap(photobitmap);
		}
		@Override
		public void onException(Exception e) {
			e.printStackTrace();
		}
	}
	
	//选择本地图片
	public void selectImageEvent(View view){
		// Creates the listener on first use and reuses it afterwards, including for camera
		// results.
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
	
	//发送按钮接口
	public void submitEvent(View view) {
		String content=replayContent.getText().toString();//获取回复内容
		// A null username counts as not logged in and opens the login screen instead of sending.
		if(GlobalData.getUsername()!=null)//判断是否登录
		{
			// Whitespace-only content is rejected; for example, three spaces trim to length 0.
			if(content!=null&&content.trim().length()!=0)//判断回复内容是否为空
			{
				// An empty pid string behaves like a missing one and sends a plain reply.
				if(pid!=null&&pid.length()>0)//判断是回复还是评论
				{
					//评论的请求
					List<NameValuePair> list = buildList(fid,tid,GlobalData.getUsername(),content,
									NetUtil.getLocalIpAddress(), Util.serializePicture(photobitmap),pid);
					if (list != null) {
						// The task is registered only when isNetworkActive reports a connection.
						// Otherwise a toast asks the user to check the network and nothing is
						// sent.
						if (this.isNetworkActive()) {
							// The ManagedTask wraps the ReplayTipTask listener and is registered
							// with opm under the key getReplayTipTask.
							ManagedTask task=new ManagedTask(this, opm);
				    		ReplayTipTask replayTipTask = new ReplayTipTask(list,2);
				    		task.setTaskListener(replayTipTask);
				    		opm.addOperationTask("getReplayTipTask", task);
						} else {
							Toast.makeText(ReplayTipActivity.this, "当前没有可用网络，请检查网络", Toast.LENGTH_SHORT).show();
						}
					}
				}
				else
				{
					//回复的请求
					List<NameValuePair> list = buildList(fid,tid,GlobalData.getUsername(),content,
									NetUtil.getLocalIpAddress(), Util.serializePicture(photobitmap));
					if (list != null) {
						if (this.isNetworkActive()) {
							ManagedTask task=new ManagedTask(this, opm);
				    		ReplayTipTask replayTipTask = new ReplayTipTask(list,1);
				    		task.setTaskListener(replayTipTask);
				    		opm.addOperationTask("getReplayTipTask", task);
						} else {
							Toast.makeText(ReplayTipActivity.this, "当前没有可用网络，请检查网络", Toast.LENGTH_SHORT).show();
						}
					}
				}
			}
			else
			{
				Toast.makeText(this,"回复不能为空",Toast.LENGTH_SHORT).show();
				return;
			}
		}else
		{
			// Opens the login screen without finishing this activity.
			Intent i=new Intent();
    		i.setClass(this, UserLoginActivity.class);
    		startActivity(i);
		}
		
	}
	//返回按钮接口
	public void backEvent(View view) {
		this.finish();
	}
}
