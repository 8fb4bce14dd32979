/*
 * Background service that polls for pushed news articles once an hour and raises a status-bar
 * notification for each article not seen before. onCreate opens a writable database and the
 * notification manager, then starts a worker thread running DownloadDataThreadHandler. That thread
 * fetches WelUrlManager.getPushMsg() and checks each article id with PushManager.isSaved; for new
 * ones it calls showNotification, which records the id so later rounds skip it. The database
 * handle is shared by the worker and showNotification, and the worker closes it once onDestroy
 * clears the running flag.
 */
package com.sellelia.doitandroid.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.IBinder;
import android.preference.PreferenceManager;

import com.sellelia.doitandroid.activitys.MyApplication;
import com.sellelia.doitandroid.activitys.R;
import com.sellelia.doitandroid.news.NewsPushDetailActivity;
import com.sellelia.doitandroid.pojo.Article;
import com.sellelia.doitandroid.utils.DBOpenHelper;
import com.sellelia.doitandroid.utils.PushManager;
import com.sellelia.doitandroid.utils.WelUrlManager;

import java.util.ArrayList;

public class NewsPushService extends Service{
	private final String TAG = this.getClass().getSimpleName();
	private NotificationManager mNotificationManager;
	private SharedPreferences set_prefs;
	private MyApplication appdata;
	private SQLiteDatabase db;
	/**
	 * volatile so that the worker thread sees the false written by onDestroy on the main thread.
	 */
	private volatile boolean running = true;
	/**
	 * Only ever incremented, giving each notification its own id and PendingIntent request code
	 * (0, 1, 2, ...), so a new notification does not replace an earlier one.
	 */
	private int count;
	private int lastId = 0;
	
	
	public void onCreate() {
		super.onCreate();
		// Must run before the worker thread starts, since the thread uses db on its first pass.
		initDB();
		mNotificationManager = (NotificationManager) this
		.getSystemService(NOTIFICATION_SERVICE);
		set_prefs = PreferenceManager.getDefaultSharedPreferences(this);
		appdata = (MyApplication)getApplicationContext();
		
		/*启动推送消息的下载线程*/
		DownloadDataThreadHandler downloadHandler = new DownloadDataThreadHandler();
		Thread thread = new Thread(downloadHandler);
		thread.start();

	}
	
	
	@Override
	public int onStartCommand(Intent intent,int flags,int startId){
		return super.onStartCommand(intent,flags,startId);
	}

	@Override
	public void onDestroy(){
		// Stops the polling loop at its next check, which may come only after the current
		// hour-long sleep ends; the loop closes the database when it stops.
		running = false;
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private void showNotification(String ticker,Article article) {
		Long timeStamp = System.currentTimeMillis();
		Notification notification = new Notification(R.drawable.msgicon,
				ticker, timeStamp);
		int notificationId;
		notificationId = count++;
		Intent notificationIntent = new Intent(this, NewsPushDetailActivity.class);
		notificationIntent.putExtra("notificationId", notificationId);
		notificationIntent.putExtra("title", article.getTitle());
		notificationIntent.putExtra("summary", article.getSummary());
		notificationIntent.putExtra("newsid", article.getId());
		notificationIntent.putExtra("siteid",article.getSiteid());
		// Recording the id here makes the PushManager.isSaved check in the poll loop skip this
		// article on later rounds.
		PushManager.save(article.getId(), db);

		// The distinct request code keeps each notification's intent and extras apart;
		// FLAG_CANCEL_CURRENT drops any older PendingIntent with the same code.
		PendingIntent pendingIntent = PendingIntent.getActivity(this,
				notificationId, notificationIntent,
				PendingIntent.FLAG_CANCEL_CURRENT);
		notification.setLatestEventInfo(this, article
				.getTitle(), article.getSummary(), pendingIntent);
		notification.sound=Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.notice);
		mNotificationManager.notify(notificationId, notification);
	}

	//初始化资源
	private void initDB(){
		DBOpenHelper helper = new DBOpenHelper(this);
		db = helper.getWritableDatabase();
	}
	
	
	class DownloadDataThreadHandler implements Runnable {

		@Override
		public void run() {
			while(running){
				ArrayList<Article> articles = WelUrlManager.getPushMsg();
			
				// A null result skips straight to the hourly sleep.
				if(articles != null)
				{
					int size = articles.size();										
					if(size > 0){
						/*循环显示最新通知*/
						for(Article article : articles){						
							boolean exist = PushManager.isSaved(article.getId(), db);
							if(!exist){
								showNotification("来自手机DOIT重要消息", article);
							}
							// Two-second gap between articles, taken even for articles that were
							// already saved.
							try {
								Thread.sleep(2000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}
							
				}
				try {
					// 1000 * 60 * 60 = 3,600,000 ms, one hour between polls. An interrupt goes
					// straight back to the running check.
					Thread.sleep(1000 * 60 * 60);
				} catch (InterruptedException e) {
					continue;
				}
			}
			// Reached only after running turns false; it runs on the worker thread.
			db.close();
		}

	}
}
