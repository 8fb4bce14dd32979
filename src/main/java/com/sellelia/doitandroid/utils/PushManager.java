/*
 * Records and checks the ids of pushed news items in the push table, using a database that the
 * caller opens and passes in.
 */
package com.sellelia.doitandroid.utils;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class PushManager {

	public PushManager() {
		
	}
	
	public static void save(String cid,SQLiteDatabase db) {
		ContentValues values = new ContentValues();
		values.put("newsid", cid);
		db.insert("push", "", values);
	}
	public static boolean isSaved(String cid,SQLiteDatabase db) {
		Cursor c = db.rawQuery("select count(*) as c from push where newsid=?",
				new String[]{cid});
		int cs = 0;
		while (c.moveToNext()) {
			cs = c.getInt(c.getColumnIndex("c"));
		}
		if(c!=null&&!c.isClosed()){
	    	c.close();
	    }
		// Any count above zero means saved, so saving the same id twice does not change this
		// answer.
		return cs != 0;
	}

}
