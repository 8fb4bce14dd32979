/*
 * Polls a news endpoint on a timer and turns each returned item into a status-bar notification
 * that opens NewsDetailActivity for that article. onCreate builds a device identifier and
 * schedules the poll. loadMessage sends the GET request with MessageHandler as the callback, which
 * parses the JSON array into PushBean objects and hands each one to showMessage. onDestroy cancels
 * the timer.
 */
package com.sellelia.adapter;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;

import com.sellelia.bean.NewsItemBean;
import com.sellelia.doitandroid.activitys.DoitApplication;
import com.sellelia.doitandroid.activitys.NewsDetailActivity;
import com.sellelia.doitandroid.activitys.R;
import com.sellelia.netutils.AsyncHttpHandler;
import com.sellelia.netutils.HttpManager;
import com.sellelia.netutils.ReqParameters;
import com.sellelia.utils.Utils;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推送service
 */
@SuppressWarnings("deprecation")
public class MessageService extends Service {
	
	private NotificationManager mNotificationManager;//通知管理器
	private Notification notification;//通知
	/**
	 * Incremented once per shown notification; its value is used both as the notification id and
	 * as the PendingIntent request code, starting at 0 for each service instance.
	 */
	private int count;//计数器
	private static String ANDROID_ID="";
	private Timer autoTimer;//轮询定时器,onDestroy时取消
	
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		// The identifier joins the two Utils results; loadMessage sends it only when the result is
		// non-empty.
		ANDROID_ID =Utils.getAndroidId(this)+ Utils.getImieStatus(this);
		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		//every 1 hours
		autoTimer = new Timer();
		// The first run comes 10000 ms after creation, on the Timer's own thread, and a run does
		// nothing unless DoitApplication.isPushData is true at that moment.
		autoTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				if(DoitApplication.isPushData){
					loadMessage();
				}
			}
		}, 10000, 3600000L);
	}
	
	@Override
	public void onDestroy() {
		autoTimer.cancel();
		super.onDestroy();
	}
	
	
	private void loadMessage(){
		ReqParameters parameters = new ReqParameters();
		parameters.add("actionType", "androidPushNotic");
		parameters.add("requestNum", "5");
		parameters.add("page", "1");
		if(!TextUtils.isEmpty(ANDROID_ID)){
			parameters.add("android_id", ANDROID_ID);
		}
		String baseURL="http://api.newsapp.example/api/article.show.list.do";
		HttpManager.openUrl(baseURL, "GET", parameters,new MessageHandler());
	}
	
	/**
	 * 显示通知
	 * @param pushBean
	 */
	private void showMessage(PushBean pushBean){
		if(pushBean!=null){
			Long when = System.currentTimeMillis();
			notification = new Notification(R.drawable.ic_launcher, pushBean.pushTitle, when);  
			notification.flags = Notification.FLAG_AUTO_CANCEL;
			// FLAG_CANCEL_CURRENT replaces only a PendingIntent with the same request code, so
			// giving each notification its own code keeps the article extras of earlier
			// notifications. For example, three items on the first poll get ids 0, 1 and 2.
			int notifyID=count++;
			Intent intent=new Intent(this, NewsDetailActivity.class);
			NewsItemBean newsItemBean=new NewsItemBean();
			newsItemBean.id=pushBean.id;
			newsItemBean.siteid=pushBean.siteid;
			newsItemBean.title=pushBean.pushTitle;
			newsItemBean.summary=pushBean.pushContent;
			intent.putExtra("isFromNotification", true);
			Bundle mBundle = new Bundle();
			mBundle.putParcelable("newsItemBean", newsItemBean);
			intent.putExtras(mBundle);
			PendingIntent pendingintent=PendingIntent.getActivity(this,notifyID,intent, PendingIntent.FLAG_CANCEL_CURRENT);
			notification.setLatestEventInfo(this, pushBean.pushTitle, pushBean.pushContent, pendingintent);  
			notification.sound = Uri.parse("android.resource://" + getPackageName() + "/"+R.raw.notice);  
			notification.contentIntent = pendingintent; 
			mNotificationManager.notify(notifyID, notification);  //id相同 实现刷新通知功能
		}
	}
	
	private class PushBean{
		public String id;
		public String siteid ;//siteid
		public String pushTitle;//推送标题
		public String pushContent;//推送内容
	}

	private class MessageHandler implements AsyncHttpHandler {
		@Override
		public void onComplete(String resp) {
			if (!TextUtils.isEmpty(resp)) {
				try {
					// Each object must hold id, siteid, pushTitle and pushContent; a missing key
					// makes getString throw and ends the loop, so items already shown stay and the
					// rest are skipped.
					JSONArray jsonArray = new JSONArray(resp);
					int len=jsonArray.length();
					for (int i=0;i<len;i++) {
						PushBean pushBean=new PushBean();
						JSONObject jsonObject = jsonArray.getJSONObject(i);
						pushBean.id=jsonObject.getString("id");
						pushBean.siteid=jsonObject.getString("siteid");
						pushBean.pushTitle=jsonObject.getString("pushTitle");
						pushBean.pushContent=jsonObject.getString("pushContent");
						showMessage(pushBean);
						try {
							// Waits two seconds between notifications, so five items take about
							// ten seconds inside this callback.
							Thread.sleep(2 * 1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} 
		}

		@Override
		public void onError() {

		}

		@Override
		public void onFail(String resp) {

		}
	}

}
