/*
 * Creates the app's SQLite schema: collection for bookmarks, newslist for downloaded articles, and
 * push for the ids of pushed news items. When a database with a lower stored version is opened,
 * onUpgrade runs. It ignores both version numbers, drops all three tables and recreates them
 * through onCreate, so every saved row is lost on any version change.
 */
package com.sellelia.doitandroid.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBOpenHelper extends SQLiteOpenHelper {

	private static final String DATABASENAME = "doit.db";

	/**
	 * Raising this number is what makes installed databases run onUpgrade.
	 */
	private static final int DATABASEVERSION = 7;

	// DATABASENAME：数据库的名字，CursorFactory factory ：默认为空，DATABASEVERSION ： 当前的数据库的版本
	public DBOpenHelper(Context context) {
		super(context, DATABASENAME, null, DATABASEVERSION);
	}

	/**
	 * 创建数据表时候调用的方法，只有创建表时候回调用 入口， 创建就不会再次回调该方法
	 * 
	 * @see android.database.sqlite.SQLiteOpenHelper#onCreate(android.database.sqlite.SQLiteDatabase)
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE collection " + " " +
				" (_id integer primary key autoincrement,"+
				"cid NTEXT, title NTEXT, summary NTEXT, types INTEGER)");
		db.execSQL("CREATE TABLE newslist" +
				" (_id integer primary key autoincrement,newsid NTEXT,title NTEXT," +
				"summary NTEXT,picurl NTEXT,siteid NTEXT,type NTEXT)");
		db.execSQL("CREATE TABLE push "+
				" (_id integer primary key autoincrement,"+
				"newsid NTEXT)");
	    
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS collection");
		db.execSQL("DROP TABLE IF EXISTS push");
		db.execSQL("DROP TABLE IF EXISTS newslist");
		onCreate(db);
	}

}
