// Stand-in for the Sina Weibo Android SDK (com.weibo.sdk.android), written from the app's calls.
package com.weibo.sdk.android.api;

import java.io.File;
import java.io.FileNotFoundException;

import org.json.JSONObject;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.net.RequestListener;

/**
 * Answers each request at once, on the calling thread, through its listener. No host is contacted.
 */
public abstract class WeiboAPI {

	private final Oauth2AccessToken accessToken;

	protected WeiboAPI(Oauth2AccessToken accessToken) {
		this.accessToken = accessToken;
	}

	/**
	 * Without a valid session: onError. With a picture path that is not a file: onIOException.
	 * Otherwise onComplete with the new status as JSON: its id, its text and the picture's size.
	 */
	protected void post(String status, String picPath, RequestListener listener) {
		if (accessToken == null || !accessToken.isSessionValid()) {
			listener.onError(new WeiboException("invalid access token"));
			return;
		}
		String pic = "";
		if (picPath != null) {
			File file = new File(picPath);
			if (!file.isFile()) {
				listener.onIOException(new FileNotFoundException(picPath));
				return;
			}
			// pic_size, the file's length in bytes, is this stub's own field; a real status
			// carries picture links such as thumbnail_pic instead.
			pic = ",\"pic_size\":" + file.length();
		}
		listener.onComplete("{\"id\":" + System.currentTimeMillis() + ",\"text\":"
				+ JSONObject.quote(status) + pic + "}");
	}
}
