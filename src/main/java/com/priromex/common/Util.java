/*
 * Static helpers: most forward to Utils under other names, and the rest parse and build query
 * strings, cap stream reads, and sign in and post to three share services through their SDKs.
 * bindTencentWeibo keeps its sign-in in a static field that shareTencentWeibo later reads, so
 * binding has to come first. The share calls print the stack trace and report failure through
 * their return value rather than throwing.
 */
package com.priromex.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;

import com.ellatro.sina.Weibo;
import com.ellatro.sina.WeiboDialogListener;
import com.ellatro.sina.WeiboException;
import com.ellatro.tencent.OAuthV2;
import com.ellatro.tencent.TencentAuth;
import com.priromex.common.arch.PictureTooLargeException;
import com.renren.api.connect.android.Renren;
import com.renren.api.connect.android.exception.RenrenAuthError;
import com.renren.api.connect.android.view.RenrenAuthListener;
import com.sellelia.utils.Utils;
import com.tencent.weibo.api.TAPI;
import com.tencent.weibo.oauthv2.OAuthV2Client;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * The older versions' helper: com.sellelia.utils.Utils with the older names, plus their
 * share-service calls (through the SDKs).
 */
public class Util extends Utils {

	/** The largest stream getBytesFromInputStream reads. */
	private static final int MAX_BYTES = 4 * 1024 * 1024;

	/** The Tencent sign-in that bindTencentWeibo made, used by shareTencentWeibo. */
	private static OAuthV2 tencentOAuth;

	public static String getUrlBase() {
		return "http://m.newsportal.example/api/";
	}

	public static boolean isSdCardExist() {
		// Only a writable mount counts; a read-only card reports a different state and gives
		// false.
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static String getSdCardDir() {
		return getSDCardDir();
	}

	/** Where ConfigData and HostoryConfigData keep appconfig.ini; made when missing. */
	public static String getAppStoreDir() {
		String dir = getSDCardDir() + "doit/";
		// mkdirs leaves existing folders alone, so repeated calls change nothing.
		new java.io.File(dir).mkdirs();
		return dir;
	}

	public static Drawable getDrawableFromUrl(String url) {
		return new BitmapDrawable(loadImageFromUrl(url));
	}

	public static byte[] getBytesFromInputStream(InputStream in) throws IOException, PictureTooLargeException {
		// The whole stream is read first; only then is a result over MAX_BYTES (4194304 bytes)
		// refused with PictureTooLargeException.
		byte[] bytes = readInputStream(in);
		if (bytes.length > MAX_BYTES) {
			throw new PictureTooLargeException();
		}
		return bytes;
	}

	/** The query and fragment parameters of url, decoded. */
	public static Bundle parseUrl(String url) {
		Bundle values = new Bundle();
		Uri uri = Uri.parse(url);
		// Query pairs are stored first and fragment pairs after, so a name found in both keeps the
		// fragment's value; a url ending in ?x=1&y#x=%20 gives x " " and y "".
		for (String part : new String[] { uri.getEncodedQuery(), uri.getEncodedFragment() }) {
			if (part != null) {
				for (String pair : part.split("&")) {
					// The limit of 2 keeps any further '=' inside the value, so "k=a=b" gives k
					// "a=b".
					String[] kv = pair.split("=", 2);
					values.putString(Uri.decode(kv[0]), kv.length > 1 ? Uri.decode(kv[1]) : "");
				}
			}
		}
		return values;
	}

	public static String encodeUrl(Bundle params) {
		StringBuilder sb = new StringBuilder();
		for (String key : params.keySet()) {
			// Pairs follow the Bundle's key order, and String.valueOf turns values of any type
			// into text; an empty Bundle gives "".
			sb.append(sb.length() == 0 ? "" : "&").append(URLEncoder.encode(key)).append('=')
					.append(URLEncoder.encode(String.valueOf(params.get(key))));
		}
		return sb.toString();
	}

	public static void writeData(Context context, String key, String value) {
		writeStringData(context, key, value);
	}

	public static void bindSinaWeibo(Activity activity, WeiboDialogListener listener) {
		Weibo.getInstance().authorize(listener);
	}

	/** Signs in, marks Tencent bound and hands the sign-in to auth. */
	public static void bindTencentWeibo(Activity activity, TencentAuth auth) {
		// The new OAuthV2 is stored in tencentOAuth before authorize runs, so the same object
		// reaches auth and, later, shareTencentWeibo.
		OAuthV2Client.authorize(tencentOAuth = new OAuthV2());
		GlobalData.isBindTencent = true;
		auth.getOauth(tencentOAuth);
	}

	public static void bindRenren(Activity activity, RenrenAuthListener listener) {
		Renren.authorize(listener);
	}

	/** The new status as JSON, "" when it was not sent. */
	public static String shareSinaWeibo(Activity activity, String text) {
		try {
			return Weibo.getInstance().update(text);
		} catch (WeiboException e) {
			e.printStackTrace();
			return "";
		}
	}

	public static boolean shareTencentWeibo(String text) {
		try {
			// Only a reply whose msg is "ok" counts as sent; a network error, a reply that is not
			// JSON or a reply without msg falls into the catch and gives false.
			return "ok".equals(new JSONObject(new TAPI("2.a").add(tencentOAuth, "json", text, getLocalIpAddress()))
					.getString("msg"));
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/** The new post as JSON, null when it was not sent. */
	public static String shareRenRenWeibo(Activity activity, String text, String url) {
		try {
			return Renren.publish(text, url);
		} catch (RenrenAuthError e) {
			e.printStackTrace();
			return null;
		}
	}
}
