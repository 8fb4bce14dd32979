/*
 * Downloads seven news channels for offline reading while an ongoing status-bar notification shows
 * a progress bar. onCreate takes the shared database from MyApplication, posts the notification
 * and starts OfflineDownTask. The task walks urls and names in step: for each channel it fetches
 * the first page, replaces that channel's rows in newslist and caches each article's picture and
 * detail text to files. Each finished channel publishes progress in steps of 10, and
 * onProgressUpdate redraws the notification, finishing and stopping the service at 70.
 * MainActivity.offdown is set to 1 when the notification is posted and back to 0 at completion.
 */
package com.sellelia.doitandroid.service;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.IBinder;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.sellelia.doitandroid.activitys.MainActivity;
import com.sellelia.doitandroid.activitys.MyApplication;
import com.sellelia.doitandroid.activitys.R;
import com.sellelia.doitandroid.pojo.Article;
import com.sellelia.doitandroid.utils.HtmlRegexpUtil;
import com.sellelia.doitandroid.utils.NetUtil;
import com.sellelia.doitandroid.utils.WelUrlManager;
import com.muyi.image.util.ImageFileCache;

import java.util.List;

public class OfflineDownloadService extends Service {
	/**
	 * Every notify and cancel call uses this one id, so each update replaces the same
	 * notification.
	 */
	public static final int OFFLINEDOWNLOAD_NOTIFICATION_ID = 111;
	private static final String offdown = "正在下载";
	private NotificationManager notifiManager;
	private Notification notification;
	private RemoteViews rv;
	private MyApplication myapp;
	private SQLiteDatabase db;
	private int count=0;

	/**
	 * 离线下载的各新闻频道地址，与names一一对应
	 */
	public static final String urls[] = { WelUrlManager.TOP5,
			WelUrlManager.NEWS_TOUTIAO, WelUrlManager.NEWS_CLOUD,
			WelUrlManager.NEWS_STORAGE, WelUrlManager.NEWS_CIO,
			WelUrlManager.NEWS_SERVER, WelUrlManager.NEWS_SECU };

	/**
	 * Seven names, one per entry of urls at the same index; each is also the type value stored
	 * with that channel's newslist rows.
	 */
	public static final String names[] = { "焦点图", "头条", "云计算", "硬件", "软件", "商用",
			"渠道" };

	public void startAlarm() {
		AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);

	}

	/**
	 * The notification and its RemoteViews are kept in fields so that the background task can
	 * later change their text and progress bar and post them again.
	 */
	private void showNotification() {
		MainActivity.offdown=1;
		Long timeStamp = System.currentTimeMillis();
		notification = new Notification(R.drawable.download, "离线下载",
				timeStamp);
		notification.flags=Notification.FLAG_ONGOING_EVENT;//设置属性：正在进行，该属性使Notification不能被滑出状态栏
	
		Intent i = new Intent(this, MainActivity.class);
		PendingIntent contextIntent = PendingIntent
				.getActivity(this, 0, i, 0);
		
		rv = new RemoteViews(this.getPackageName(), R.layout.offline_down_noti);
		// The custom layout replaces the standard content; the task later writes its
		// offline_down_text and offline_down_pb views.
		notification.contentView = rv;
		notification.contentView.setTextViewText(R.id.offline_down_text, "开始下载");
		notification.contentIntent = contextIntent;
		notification.sound=Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.notice);
		notifiManager.notify(OFFLINEDOWNLOAD_NOTIFICATION_ID, notification);
	}

	/**
	 * 将每个频道的news插入新闻列表表中
	 * 
	 * @param list
	 */
	private void insertList2DB(List<Article> list, String type) {
		db.beginTransaction(); // 手动设置开始事务
		try {

			// The old rows of this type are deleted inside the same transaction as the inserts. An
			// exception skips setTransactionSuccessful, so endTransaction rolls back and the
			// channel keeps its previous rows.
			String sql = "delete from newslist where type=?";
			db.execSQL(sql, new Object[] { type });
			for (Article item : list) { // 循环添加每条记录
				insertData2NewslistTable(item, type);
			}
			db.setTransactionSuccessful(); // 设置事务处理成功，不设置会自动回滚不提交

		} catch (Exception e) {

		} finally {

			db.endTransaction(); // 处理完成

		}
	}

	/**
	 * 插入数据到newslist表中
	 * 
	 * @param article
	 */
	private void insertData2NewslistTable(Article article, String type) {
		// Builds one newslist row from the article and tags it with the channel name passed as
		// type.
		ContentValues cv = new ContentValues();
		cv.put("newsid", article.getId());
		cv.put("title", article.getTitle());
		cv.put("summary", article.getSummary());
		cv.put("picurl", article.getPicture());
		cv.put("siteid", article.getSiteid());
		cv.put("type", type);

		// 插入到新闻列表
		db.insert("newslist", null, cv);
		// The picture is fetched synchronously on the task's thread and cached under its URL; a
		// null bitmap is simply not saved.
		Bitmap bmp = NetUtil.loadImageFromUrl(article.getPicture());
		
		if (bmp != null) {
			ImageFileCache.saveBmpToSd(bmp, article.getPicture());
		}
		try {
			// Only the first element of the detail array is used: it is filtered with fiterHtmlTag
			// for "img" and saved under the article id. Any failure here is swallowed, so the row
			// stays inserted without cached detail text.
			String[] detail = WelUrlManager.getNewsDetail(article.getId(), 1);
			detail[0]=HtmlRegexpUtil.fiterHtmlTag(detail[0], "img");
			ImageFileCache.saveString2File(detail[0], article.getId());
		} catch (Exception e) {

		}
	}

	private void dissmissNotification() {
		notifiManager.cancel(OFFLINEDOWNLOAD_NOTIFICATION_ID);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		this.notifiManager=(NotificationManager)this.getSystemService(NOTIFICATION_SERVICE);
		myapp=(MyApplication) this.getApplication();
		// The database comes from MyApplication and is not closed by this service.
		db=MyApplication.getDB();
		// The notification must exist before the task starts, because doInBackground writes to
		// notification.contentView.
		showNotification();
		Log.e("offdownloadservice", "onCreate()");
		OfflineDownTask task = new OfflineDownTask();
		task.execute();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}
	
	private class OfflineDownTask extends AsyncTask<Void, Integer, Void>
	{
		@Override
		protected Void doInBackground(Void... params) {
			try {
				// downloadcancel is read before each channel, so a cancel takes effect between
				// channels; returning early means progress never reaches 70 and the completion
				// step does not run.
				for (int j = 0; j < urls.length; j++) {
					if(MyApplication.downloadcancel)
					{
						return null;
					}
					else{
						if(!MyApplication.downloadcancel){
							notification.contentView.setTextViewText(R.id.offline_down_text, "正在下载"+names[j]);
							List<Article> list = WelUrlManager.getArticles(1, urls[j]);
							insertList2DB(list, names[j]);
							// Seven channels at 10 each give 10, 20, ... 70, which matches the
							// progress bar's maximum of 70.
							count=count+10;
							publishProgress(count);
						}
				}
				}
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			// Runs on the main thread for each publishProgress call and stores the value in
			// MyApplication.downloadProgress.
			int progress=values[0];
			MyApplication.downloadProgress=progress;
			notification.contentView.setProgressBar(R.id.offline_down_pb, 70,progress , false);
			// Clearing the sound on the first update means only the initial notification in
			// showNotification plays it; later updates stay silent.
			if(progress==10)
			{
				notification.sound=null;
			}
			notifiManager.notify(OFFLINEDOWNLOAD_NOTIFICATION_ID, notification);
			// At 70 all seven channels are done: the final text is posted, a toast is shown, the
			// notification is cancelled, the offdown flag is reset and the service stops itself.
			if(progress==70)
			{
				notification.contentView.setTextViewText(R.id.offline_down_text, "下载完成");
				notifiManager.notify(OFFLINEDOWNLOAD_NOTIFICATION_ID, notification);
				Toast.makeText(OfflineDownloadService.this, "离线下载完成", 1000).show();
				dissmissNotification();
				MainActivity.offdown=0;
				stopSelf();
			}
		}
		
	}

}
