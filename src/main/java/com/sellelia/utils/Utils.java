/*
 * Groups static helpers that touch Android services, storage and text. No method keeps state
 * between calls apart from the one preferences file that every settings method goes through.
 * Network helpers run on the calling thread and wait for the answer. File writers print failures
 * and return without reporting them.
 */
package com.sellelia.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.sellelia.bean.Constance;
import com.sellelia.codec.Base64;
import com.sellelia.doitandroid.activitys.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Static helpers shared by the whole app: settings store, network state, files on the SD card,
 * downloads and text. The older helpers (NetUtil, StreamTool, HtmlRegexpUtil, ImageFileCache, Util)
 * are subclasses of this one.
 */
public class Utils {

	/**
	 * Shared by timeDeal and getCurrentTime, so times this class writes can be read back by it.
	 */
	private static final String TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";

	/** Every key the app keeps (token, sinauid, QQTOKEN, ISSHOWIMAGE, ...) lives in this one store. */
	private static SharedPreferences prefs(Context context) {
		// Private mode keeps the file to this app.
		return context.getSharedPreferences("doit", Context.MODE_PRIVATE);
	}

	/** "" when the key is absent. */
	public static String readStringData(Context context, String key) {
		return prefs(context).getString(key, "");
	}

	/** A null value removes the key. */
	public static void writeStringData(Context context, String key, String value) {
		// commit writes before returning, so a read right after sees the value.
		prefs(context).edit().putString(key, value).commit();
	}

	/** false when the key is absent. */
	public static boolean readBooleanData(Context context, String key) {
		return prefs(context).getBoolean(key, false);
	}

	/** true when the key is absent. */
	public static boolean readBooleanDataDefaultTrue(Context context, String key) {
		return prefs(context).getBoolean(key, true);
	}

	public static void writeBooleanData(Context context, String key, boolean value) {
		prefs(context).edit().putBoolean(key, value).commit();
	}

	/** 0 no network, 1 mobile, 2 Wi-Fi. */
	public static int network_Identification(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing service is treated like having no network.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return 0;
		}
		// Any connected type other than Wi-Fi, mobile or not, yields 1.
		return info.getType() == ConnectivityManager.TYPE_WIFI ? 2 : 1;
	}

	public static void netFailShow(Context context) {
		Toast.makeText(context, "网络正忙,请稍候再试", Toast.LENGTH_SHORT).show();
	}

	public static void hiddenInput(Context context, View v) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Uses the window token of v, so v must be in the window whose keyboard is shown.
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}

	public static boolean validateEmail(String email) {
		return email != null && email.matches("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
	}

	/** Weibo counting: a Chinese character is one word, two ASCII characters are one. */
	public static int getWordCount(String s) {
		if (s == null) {
			return 0;
		}
		int n = 0;
		for (int i = 0; i < s.length(); i++) {
			// Counts half-words: ASCII adds 1 and anything else adds 2, and the total is rounded
			// up. "ab中" gives 1+1+2=4, then (4+1)/2=2, and a lone "a" gives 1.
			n += s.charAt(i) < 128 ? 1 : 2;
		}
		return (n + 1) / 2;
	}

	/** The "channel" number that more.version.do answers with. */
	public static int getLatestVersion(String url) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(5 * 1000);
		conn.setReadTimeout(5 * 1000);
		// getInt throws when the answer has no numeric channel field; both waits are capped at 5
		// seconds.
		return new JSONObject(new String(readInputStream(conn.getInputStream()), "UTF-8")).getInt("channel");
	}

	public static int getlocalVerCode(Context context) {
		try {
			// Failures give 0 instead of throwing.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (Exception e) {
			return 0;
		}
	}

	/** The first IPv4 address that is not loopback, or null. */
	public static String getLocalIpAddress() {
		try {
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress address : Collections.list(ni.getInetAddresses())) {
					// A 4-byte address is IPv4; interfaces and addresses are tried in the order
					// the system lists them.
					if (!address.isLoopbackAddress() && address.getAddress().length == 4) {
						return address.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public static String getAndroidId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/** The IMEI, "" when the phone gives none. */
	public static String getImieStatus(Context context) {
		try {
			String id = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
			return id == null ? "" : id;
		} catch (SecurityException e) {
			return "";
		}
	}

	/** null when the download or decoding fails. */
	public static Bitmap loadImageFromUrl(String url) {
		try {
			InputStream in = new URL(url).openStream();
			try {
				// decodeStream gives null for data it cannot decode, and the stream is closed on
				// every path.
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** Writes the picture of url to Constance.DOIT_DIR, named after the url. */
	public static void saveBmpToSd(Bitmap bmp, String url) {
		try {
			File file = new File(Constance.DOIT_DIR + url.replaceAll("[^\\w.-]", "_"));
			// Missing folders are created first; failures are only printed.
			file.getParentFile().mkdirs();
			OutputStream out = new FileOutputStream(file);
			bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** Writes html to getSDCardDir()+"doit/"+id+".html". */
	public static void saveString2File(String content, String id) {
		try {
			// id becomes the file name, so saving the same id again overwrites the earlier page.
			File file = new File(getSDCardDir() + "doit/" + id + ".html");
			file.getParentFile().mkdirs();
			OutputStream out = new FileOutputStream(file);
			out.write(content.getBytes("UTF-8"));
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** Removes every opening and closing tag of that name. */
	public static String fiterHtmlTag(String html, String tag) {
		// Matching ignores case, and \b keeps tag p from matching pre. tag is inserted as regex
		// text, so any regex characters in it act as regex. Example: <P class=x>hi</p> with p
		// gives hi.
		return html.replaceAll("(?i)<\\s*/?\\s*" + tag + "\\b[^>]*>", "");
	}

	/** A pubtime "yyyy-MM-dd HH:mm:ss" as 刚刚, N分钟前, N小时前 or its date; anything else as it is. */
	public static String timeDeal(String time) {
		try {
			long minutes = (System.currentTimeMillis()
					- new SimpleDateFormat(TIME_PATTERN, Locale.CHINA).parse(time).getTime()) / 60000;
			// A future time gives a negative count and so 刚刚. 90 minutes gives 1小时前 by integer
			// division, and a day or more keeps only the yyyy-MM-dd part.
			if (minutes < 1) {
				return "刚刚";
			} else if (minutes < 60) {
				return minutes + "分钟前";
			} else if (minutes < 24 * 60) {
				return minutes / 60 + "小时前";
			}
			return time.substring(0, 10);
		} catch (Exception e) {
			// Text that does not parse is returned unchanged.
			return time;
		}
	}

	public static String getCurrentTime() {
		return new SimpleDateFormat(TIME_PATTERN, Locale.CHINA).format(new Date());
	}

	public static byte[] readInputStream(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		// Reads until the end of the stream and then closes it, so callers cannot reuse the
		// stream.
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		in.close();
		return out.toByteArray();
	}

	/** The external storage directory, ending in "/". */
	public static String getSDCardDir() {
		return Environment.getExternalStorageDirectory().getPath() + "/";
	}

	/** Base64 of the picture as JPEG; "" for no picture. */
	public static String serializePicture(Bitmap bitmap) {
		if (bitmap == null) {
			return "";
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Quality 80 is lower than the 100 that saveBmpToSd uses, which keeps the text shorter.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
		return Base64.encodeBase64String(out.toByteArray());
	}

	/** Asks the launcher whether a shortcut with the app's name is on the home screen. */
	public static boolean hasShortcut(Context context) {
		try {
			// Matches rows whose title equals the app name; any error or a null cursor counts as
			// no shortcut.
			Cursor c = context.getContentResolver().query(
					Uri.parse("content://com.android.launcher2.settings/favorites?notify=true"), null, "title=?",
					new String[] { context.getString(R.string.app_name) }, null);
			if (c == null) {
				return false;
			}
			boolean found = c.getCount() > 0;
			c.close();
			return found;
		} catch (Exception e) {
			return false;
		}
	}

	/** Asks the launcher to put a shortcut to the app's launcher screen on the home screen. */
	public static void addShortcut(Context context) {
		// Launching the shortcut starts whatever activity the package declares for the launcher.
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, context.getString(R.string.app_name));
		// Asks the launcher not to add a second shortcut with the same name.
		shortcut.putExtra("duplicate", false);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launch);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
				Intent.ShortcutIconResource.fromContext(context, R.drawable.ic_launcher));
		context.sendBroadcast(shortcut);
	}
}
