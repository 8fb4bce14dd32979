/*
 * Runs process-wide setup when the application starts. It reads the image-download preference into
 * a static flag and opens one shared writable database exposed through getDB. It also records the
 * file and cache directories in GlobalData and starts the push service when the network check
 * passes and the push preference is on. OffDownloadActivity polls downloadProgress from a
 * background thread, and volatile makes writes to these static fields visible to such threads.
 */
package com.sellelia.doitandroid.activitys;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.preference.PreferenceManager;

import com.sellelia.doitandroid.service.NewsPushService;
import com.sellelia.doitandroid.utils.DBOpenHelper;
import com.sellelia.doitandroid.utils.NetUtil;
import com.priromex.common.GlobalData;
import com.priromex.common.Util;

import java.io.File;

public class MyApplication extends Application {
	private static SQLiteDatabase db = null;
	public static volatile int downloadProgress = 0;
	public static volatile boolean downloadcancel = false;
	private SharedPreferences prefs;
	public static boolean download_pic;
	private Handler handler = new Handler();
	private final String TAG = getClass().getSimpleName();

	/**
	 * Returns null until onCreate has run initDB.
	 */
	public static SQLiteDatabase getDB() {
		return db;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		download_pic = prefs.getBoolean("allow_download_pic", false);

		initDB();
		initFileDir();

		if (NetUtil.checkNet(this)) {
			if (prefs.getBoolean("allow_push", false)) {
				this.startService(new Intent(this, NewsPushService.class));
			}
		}
	}

	private void initDB() {
		// Opens a connection only when none exists yet or the previous one was closed, so repeated
		// calls reuse one handle.
		if (db == null || !db.isOpen()) {
			DBOpenHelper dh = new DBOpenHelper(this);
			db = dh.getWritableDatabase();
		}
	}

	private void initFileDir() {
		GlobalData.appFilesDir = getFilesDir();
		if (!GlobalData.appFilesDir.exists()) {
			GlobalData.appFilesDir.mkdirs();
		}

		GlobalData.appCacheDir = getCacheDir();

		if (!GlobalData.appCacheDir.exists()) {
			GlobalData.appCacheDir.mkdirs();
		}

		// The SD card directories are set only when a card is present; otherwise GlobalData's
		// sdcard fields keep whatever value they had.
		if (Util.isSdCardExist()) {
			GlobalData.sdcardFilesDir = new File(Util.getSdCardDir()
					+ "doit/applicationdata/files/");
			if (!GlobalData.sdcardFilesDir.exists()) {
				GlobalData.sdcardFilesDir.mkdirs();
			}

			GlobalData.sdcardCacheDir = new File(Util.getSdCardDir()
					+ "doit/applicationdata/cache/");
			if (!GlobalData.sdcardCacheDir.exists()) {
				GlobalData.sdcardCacheDir.mkdirs();
			}
		}
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		System.gc();
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
		db.close();
		System.gc();
	}

}
