/*
 * Reads cached articles from the newslist table, either by type name or by the feed URL they came
 * from. A URL is mapped to its type through the parallel urls and names arrays of
 * OfflineDownloadService.
 */
package com.sellelia.doitandroid.utils;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sellelia.doitandroid.pojo.Article;
import com.sellelia.doitandroid.service.OfflineDownloadService;

import java.util.ArrayList;
import java.util.List;

public class DBUtils {
	public  static List<Article> readArticlesOfType(String type,SQLiteDatabase db){
		List<Article> lists = new ArrayList<Article>();
		Cursor c = db
		.rawQuery(
				"select _id,newsid,title,summary,picurl,siteid from newslist where type=?",
				new String[]{type});
		while(c.moveToNext()){
			// Columns are read by their position in the select list, so index 0 (_id) is skipped
			// and these indexes must follow the query's column order.
			String newsid = c.getString(1);
			String title = c.getString(2);
			String summary = c.getString(3);
			String picurl = c.getString(4);
			String siteid = c.getString(5);
			lists.add(new Article(newsid, title, picurl, summary, siteid));
		}
		if(c!=null){
			c.close();
		}
		return lists;
	}
	
	
	
    /**
     * Only the first seven array entries are compared. When no URL matches, the result is null
     * rather than an empty list. If several entries matched, the last one would win.
     */
    public static List<Article> readArticleFromDB(String url,SQLiteDatabase db){
        List<Article> lists =null;
        for (int i = 0; i < 7; i++) {
            if (url.equals(OfflineDownloadService.urls[i])) {
                lists = readArticlesOfType(OfflineDownloadService.names[i],db);
            }
        }
        return lists;
    }
}
