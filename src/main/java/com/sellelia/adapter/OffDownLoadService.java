/*
 * Downloads news for offline reading. When the service is created with the static isDownLoad flag
 * set, onCreate shows a notification and runs OfflineDownTask, which fetches each URL in urls and
 * stores its articles under the matching label in names. Each batch deletes that label's rows and
 * reinserts them in one SQLite transaction, and each article's picture and detail page are also
 * saved. At the end the task shows a toast, resets isDownLoad, removes the notification and stops
 * the service.
 */
package com.sellelia.adapter;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.IBinder;
import android.widget.Toast;

import com.sellelia.bean.NewsItemBean;
import com.sellelia.doitandroid.activitys.DoitApplication;
import com.sellelia.doitandroid.activitys.R;
import com.sellelia.doitandroid.activitys.WelComeActivity;
import com.sellelia.netutils.NetUtils;
import com.sellelia.utils.Utils;

import java.util.List;

/**
 *离线下载数据
 */
public class OffDownLoadService extends Service {

	//离线下载通知
	public static final int OFFLINEDOWNLOAD_NOTIFICATION_ID = 111;
	private NotificationManager notifiManager;
	private Notification notification;
	
	private SQLiteDatabase db;
	
	/**
	 * Must be true before the service is created, or onCreate does nothing; onPostExecute sets it
	 * back to false.
	 */
	public static boolean isDownLoad = false;  //是否离线 下载
	
	/**
	 * Paired by index with names: urls[i] is fetched and its rows are stored with type names[i],
	 * so both arrays must keep the same length and order.
	 */
	public static final String[] urls = {
		"http://api.newsapp.example/api/article.show.list.do?actionType=ttfocus&clienttype=1",
		"http://api.newsapp.example/api/article.show.list.do?actionType=ttlist&requestNum=10&page=",
		"http://api.newsapp.example/api/article.show.list.do?actionType=cloud&requestNum=10&page=",
		"http://api.newsapp.example/api/article.show.list.do?actionType=storage&requestNum=10&page=",
		"http://api.newsapp.example/api/article.show.list.do?actionType=industry&requestNum=10&page=",
		"http://api.newsapp.example/api/article.show.list.do?actionType=server&requestNum=10&page=",
		"http://api.newsapp.example/api/article.show.list.do?actionType=security&requestNum=10&page="
		};  //离线下载的 7个线路
	
	public static final String[] names = {"焦点图","首页","云计算","硬件","软件","商用","渠道"};
	
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		if(isDownLoad)
		{
			notifiManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			db = DoitApplication.getDB();
			
			showNotification();
			
			OfflineDownTask task = new OfflineDownTask();
			task.execute();
		}
	}
	
	/**
	 * 显示通知
	 */
	private void showNotification() {
		Long when = System.currentTimeMillis();
		notification = new Notification();
		notification.icon = R.drawable.download;
		notification.when = when;
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		Intent intent = new Intent();
		String str = "正在离线下载";
		intent.setClass(this, WelComeActivity.class);
		notification.tickerText = str;  
		PendingIntent pendingintent = PendingIntent.getActivity(this,
				OFFLINEDOWNLOAD_NOTIFICATION_ID, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		notification.setLatestEventInfo(this, str, str, pendingintent);
		notification.contentIntent = pendingintent;
		notifiManager.notify(OFFLINEDOWNLOAD_NOTIFICATION_ID, notification);
	}
	
	
	/**
	 * 离线下载所有线路
	 *
	 */
	private class OfflineDownTask extends AsyncTask< Void,Integer,Void >{

		
		protected Void doInBackground(Void... arg0) {
			try {
				List<NewsItemBean> result = null;
				
				// DoitApplication.downloadcancel is checked before each URL, so a cancel takes
				// effect between URLs. Any exception ends the loop and skips the remaining URLs.
				for (int i = 0; i < urls.length; i++) {
					if(DoitApplication.downloadcancel)
						break;
					if(DoitApplication.downloadcancel)
						break;
					result =  NetUtils.getInstance().getArticles(1, urls[i]);
					insertList2DB(result, names[i]);
				}
				
				return null;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Runs on the main thread after doInBackground returns, whether the loop finished, was
			// cancelled or stopped on an exception.
			Toast.makeText(OffDownLoadService.this, "离线下载完成", 1000).show();
			//将离线下载状态取消
			isDownLoad = false;
			notifiManager.cancel(OFFLINEDOWNLOAD_NOTIFICATION_ID); 
			stopSelf();
		}
	}

	/**
	 * 离线下载一条线路的集合数据到数据库
	 * @param list
	 * @param type 下载时的 线路
	 */
	private void insertList2DB( List<NewsItemBean> list,String type){
		// The delete and every insert share one transaction, marked successful only if all of them
		// get through. Otherwise endTransaction rolls back and the previous rows for this type
		// remain, and a null list throws inside the try with the same result.
		db.beginTransaction();
		String deleteSQL = "delete from newslist where type="+
		"'" + type+ "'";
		try {
			db.execSQL(deleteSQL);
			for(NewsItemBean article:list){
				insertData2NewslistTable(article,type);
			}
			
			db.setTransactionSuccessful();
			
		} catch (Exception e) {
			
		} finally{
			db.endTransaction(); 
		}
	}
	
	/**
	 * 离线下载一条新闻到 数据库
	 * @param article
	 */
	private void insertData2NewslistTable(NewsItemBean article,String type){
		ContentValues cv = new ContentValues();
		cv.put("newsid", article.id);
		cv.put("title",article.title);
		cv.put("summary", article.summary);
		cv.put("picurl",article.picURL);
		cv.put("siteid", article.siteid);
		cv.put("type", type);
		cv.put("time",article.time);
		
		// SQLiteDatabase.insert signals failure by returning -1 rather than throwing, so a failed
		// row doesn't stop the batch.
		db.insert("newslist", null ,cv);
		
		//下载图片
		Bitmap b =Utils.loadImageFromUrl(article.picURL);
		if(b != null){
			Utils.saveBmpToSd(b, article.picURL);
		}
		
		//下载文章详情
		try {
			// result[0] holds the detail page HTML, which Utils.fiterHtmlTag processes for img and
			// which is then written to a file named by the article id. Failures here are
			// swallowed, so the database row stays even without a saved detail.
			String []result = NetUtils.getInstance().getNewsDetail(article.id, 1);
			String str = result[0];  //获取新闻详情网页
			str = Utils.fiterHtmlTag(str, "img");
			Utils.saveString2File(str, article.id);   
			
		} catch (Exception e) {
			
		}
		
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		
		super.onDestroy();
	}
	
	
}
