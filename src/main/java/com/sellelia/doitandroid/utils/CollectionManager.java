/*
 * Stores and queries bookmarked items in the collection table created by DBOpenHelper. One
 * writable database is opened on the first construction and kept in a static field that every
 * instance shares. Later constructions reuse it, whatever Context they are given.
 */
package com.sellelia.doitandroid.utils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sellelia.doitandroid.pojo.Collection;

import java.util.ArrayList;
import java.util.List;

public class CollectionManager {
	private static SQLiteDatabase db = null;
	public CollectionManager(Context context) {
		if(db==null){
		db = new DBOpenHelper(context).getWritableDatabase();
		}
	}
	
	public synchronized void save(Collection co) {
				db
						.execSQL(
								"insert into collection (cid,title,summary,types) values(?,?,?,?)",
								new Object[] { co.getCid(), co.getTitle(),
										co.getSummary(), co.getType() });
			}
	public List<Collection> getColletionByPage(int offResult, int maxResult,int type) {
		List<Collection> co = new ArrayList<Collection>();
		// offResult is a page number starting at 1. With maxResult 10, page 3 gives an offset of
		// 20, which is rows 21 to 30 of that type, newest first by _id.
		int off = maxResult * (offResult - 1);
		Cursor c = db
		.rawQuery(
				"select cid,title,summary from collection where types=? " +
						" order by _id desc limit ?,?",
				new String[]{type+"",off+"",maxResult+""});
		while (c.moveToNext()) {
			String cid = c.getString(c.getColumnIndex("cid"));
			String title = c.getString(c.getColumnIndex("title"));
			String summary = c.getString(c.getColumnIndex("summary"));
			Collection collection = new Collection(cid, title, summary, type);
			co.add(collection);
		}
		if(c != null){
			c.close();
		}
		return co;
	}	


	public synchronized void delete(String cid) {
		db
				.execSQL("delete from collection where cid=?",
						new Object[] { cid });
	}
	
	/**
	 * Removes the same rows as delete, but through the SQLiteDatabase.delete helper instead of raw
	 * SQL.
	 */
	public synchronized void delete2(String cid) {
		db.delete("collection", "cid=?", new String[]{cid});
	}
	
	public synchronized boolean isCollected(String cid) {
		Cursor c = db.rawQuery("select count(*) as c from collection where cid=?",
				new String[]{cid});
		int cs = 0;
		while (c.moveToNext()) {
			cs = c.getInt(c.getColumnIndex("c"));
		}
		if(c!=null){
	    	c.close();
	    }
		// True only when exactly one row has this cid; save does not check for duplicates, and a
		// cid stored twice gives false.
		return cs == 1;
	}

}
