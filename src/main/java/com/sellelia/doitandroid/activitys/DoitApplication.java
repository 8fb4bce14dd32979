/*
 * Application subclass that, at launch, loads the push flag, starts MessageService and opens one
 * shared writable SQLite database kept in a static field. Static helpers use that handle to keep
 * favourites in the collection table (save, page, look up and delete by cid) and to cache news
 * lists per type in the newslist table. onCreate must run before any helper: it sets the static
 * context used to reopen the database, and save, the queries and deleteTip use sqlDB without
 * reopening it.
 */
package com.sellelia.doitandroid.activitys;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sellelia.adapter.MessageService;
import com.sellelia.adapter.OffDownLoadService;
import com.sellelia.bean.Collection;
import com.sellelia.bean.NewsItemBean;
import com.sellelia.sql.SQLOpenHelperManager;
import com.sellelia.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class DoitApplication extends MyApplication {
	/**
	 * Set in onCreate; insertArticle and insertTips use it to reopen the database when the handle
	 * is missing or closed.
	 */
	private static Context mContext;

	/**
	 * Overwritten in onCreate from the stored key ISPUSHDATA, so the initial true holds only until
	 * then.
	 */
	public static boolean isPushData = true;

	private static SQLiteDatabase sqlDB = null;

	@Override
	public void onCreate() {
		super.onCreate();
		mContext = this;		
		isPushData = Utils.readBooleanDataDefaultTrue(this, "ISPUSHDATA");
		
		Intent intent = new Intent(this, MessageService.class);
		startService(intent);
		
		initDB();
	}

	public volatile static boolean downloadcancel = false;

	private void initDB() {
		// Opens only when there is no handle or the previous one was closed, so repeated calls
		// reuse the same connection.
		if(sqlDB==null||!sqlDB.isOpen()){
			SQLOpenHelperManager sqlOpenHelperManager = new SQLOpenHelperManager(mContext);
			sqlDB = sqlOpenHelperManager.getWritableDatabase();
		}
	}
	
	public static SQLiteDatabase getDB(){
		return sqlDB;
	}
	
	
	public static long insertArticle(ContentValues values){
		if(sqlDB==null||!sqlDB.isOpen()){
			SQLOpenHelperManager sqlOpenHelperManager = new SQLOpenHelperManager(mContext);
			sqlDB = sqlOpenHelperManager.getWritableDatabase();
		}
		
		long result = sqlDB.insert("collection", null, values);
		return result;
	}
	
	public static long insertTips(ContentValues values){
		if(sqlDB==null||!sqlDB.isOpen()){
			SQLOpenHelperManager sqlOpenHelperManager = new SQLOpenHelperManager(mContext);
			sqlDB = sqlOpenHelperManager.getWritableDatabase();
		}
		
		long result = sqlDB.insert("collection", null, values);
		return result;
	}
	
	
	/**
	 * 保存数据
	 */
	public synchronized static void save(Collection c) {
		// The type is boxed to Integer for the bind array. Synchronized together with queryTipCid
		// and deleteTip so that favourite changes do not interleave.
		sqlDB.execSQL(
				"insert into collection"
						+ " (cid,title,summary,types,time) values(?,?,?,?,?)",
				new Object[] { c.getCid(), c.getTitle(), c.getSummary(),
						Integer.valueOf(c.getType()), c.getTime() });
	}

	/**
	 * 取得收藏记录,分页
	 * 
	 * @param pageNo
	 *            页码
	 * @param resultSize
	 *            分页大小
	 */
	public static List<Collection> getColletionByPage(int pageNo,
			int resultSize, int types) {
		List<Collection> co = new ArrayList<Collection>();
		// pageNo is 1-based: pageNo 3 with resultSize 10 gives offset 20, so LIMIT 20,10 returns
		// the 21st to 30th rows, newest _id first.
		int offset = resultSize * (pageNo - 1);

		String sql = "select cid,title,summary,types,time "
				+ "from collection " + "where types=? "
				+ "order by _id desc limit ?,?";
		// Only rows whose types equals the given value come back, so each kind of favourite is
		// paged separately.
		Cursor cursor = sqlDB.rawQuery(sql, new String[] {types+"",offset+"",resultSize+""});
		while (cursor.moveToNext()) {
			String cid = cursor.getString(cursor.getColumnIndex("cid"));
			String title = cursor.getString(cursor.getColumnIndex("title"));
			String summary = cursor.getString(cursor.getColumnIndex("summary"));
			int type = cursor.getInt(cursor.getColumnIndex("types"));
			String time = cursor.getString(cursor.getColumnIndex("time"));
			Collection c = new Collection(cid, title, summary, type, time);
			co.add(c);
		}
		if (cursor != null) {
			cursor.close();
		}
		return co;
	}
	
	public synchronized static boolean queryTipCid(String id){
		boolean result = false;
		
		int c = 0;
		Cursor cursor = sqlDB.rawQuery("select count(*) as c from collection where cid=?",
				new String[] { id });
		while (cursor.moveToNext()) {
			c = cursor.getInt(cursor.getColumnIndex("c"));
		}
		if (cursor != null) {
			cursor.close();
		}
		
		// True only when exactly one row has this cid; no match gives false.
		if(c == 1){
			result = true;
		}
		
		return result;
	}
	
	public synchronized static void deleteTip(String id) {
		sqlDB.execSQL("delete from collection where cid=?", new Object[] { id });
	}
	
	/**
	 * 读取缓存数据
	 */
	public static List<NewsItemBean> readArticlesOfType(String type,SQLiteDatabase sqlDB) {
		List<NewsItemBean> lists = new ArrayList<NewsItemBean>();

		Cursor c = sqlDB
				.rawQuery(
						"select _id,newsid,title,summary,picurl,siteid,time from newslist where type=?",
						new String[] { type });

		while (c.moveToNext()) {
			// Columns are read by position, skipping _id at index 0; the constructor takes picURL
			// before summary, unlike the select order.
			String id = c.getString(1);
			String title = c.getString(2);
			String summary = c.getString(3);
			String picURL = c.getString(4);
			String siteid = c.getString(5);
			String time = c.getString(6);
			NewsItemBean articleItem = new NewsItemBean(id, title, picURL,summary,siteid,time);
			lists.add(articleItem);
		}
		if (c != null) {
			c.close();
		}

		return lists;
	}
	
	public static List<NewsItemBean> readArticleFromDB(String path,SQLiteDatabase sqlDB){
		List<NewsItemBean> lists = null;
		String type = "";
		// Maps the path to its type by matching it against the first seven OffDownLoadService.urls
		// and taking the name at the same index; an unmatched path leaves lists null.
		for (int i = 0; i < 7; i++) {
			if(path.equals(OffDownLoadService.urls[i])){
				type = OffDownLoadService.names[i];
				lists = readArticlesOfType(type,sqlDB);
			}
		}
		return lists;
	}

	/**
	 * 插入文章至数据库
	 * 
	 * @param list
	 */
	public static void insertList2DB(List<NewsItemBean> list,
			String type) {
		// Without a handle nothing is written and no error is reported.
		if (sqlDB == null){
			return;
		}
		// Deleting the type's old rows and inserting the new ones in one transaction means readers
		// see either the old list or the complete new one.
		sqlDB.beginTransaction();

		String deleteSQL = "delete from newslist where type=?";
		try {
			sqlDB.execSQL(deleteSQL, new Object[] { type });
			
			for (NewsItemBean article : list) {
				insertData2NewslistTable(article, type);
			}
			// Reached only when no exception was thrown; otherwise endTransaction rolls back and
			// the previous rows for the type stay.
			sqlDB.setTransactionSuccessful();
		} catch (Exception e) {
		} finally {
			sqlDB.endTransaction();
		}
		
	}

	
	/**
	 * 插入数据到newslist表
	 * 
	 * @param newsItem
	 */
	private static void insertData2NewslistTable(NewsItemBean newsItem,
			String type) {
		ContentValues cv = new ContentValues();
		cv.put("newsid", newsItem.id);
		cv.put("title", newsItem.title);
		cv.put("summary", newsItem.summary);
		cv.put("picurl", newsItem.picURL);
		cv.put("siteid", newsItem.siteid);
		cv.put("type", type);
		cv.put("time", newsItem.time);
		
		sqlDB.insert("newslist", null, cv);
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		System.gc();
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
		sqlDB.close();
		System.gc();
	}
}
