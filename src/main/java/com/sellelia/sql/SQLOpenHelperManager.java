/*
 * Creates and versions the app's SQLite database with two tables, one for collected articles and
 * one for cached news list items. An upgrade from an older version drops both tables and recreates
 * them empty, so raising DATABASEVERSION erases the saved rows on existing installs.
 */
package com.sellelia.sql;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SQLOpenHelperManager extends SQLiteOpenHelper {
	private static final String DATABASENAME = "DOIT.db";	 
	private static final int DATABASEVERSION = 7;

	public SQLOpenHelperManager(Context context) {
		super(context, DATABASENAME, null, DATABASEVERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE collection " +" (_id integer primary key autoincrement," + "cid NTEXT, title NTEXT, summary NTEXT, types INTEGER, time NTEXT)");
		String sql = "CREATE TABLE newslist" +
				" (_id integer primary key autoincrement," +
				"newsid NTEXT,title NTEXT," +
				"summary NTEXT," +
				"picurl NTEXT," +
				"siteid NTEXT," +
				"type NTEXT," +
				"time NTEXT)";

		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS collection");
		db.execSQL("DROP TABLE IF EXISTS newslist");
		onCreate(db);
	}
}
