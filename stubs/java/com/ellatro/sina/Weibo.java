// Stand-in for the older, repackaged Sina Weibo SDK (com.ellatro.sina), written from the app's calls.
package com.ellatro.sina;

import android.os.Bundle;

import org.json.JSONObject;

import com.weibo.sdk.android.WeiboAuthListener;

/**
 * One process-wide instance holding the current token. Sign-in and sharing answer at once, on the
 * calling thread; tokens are those of com.weibo.sdk.android.Weibo. No host is contacted.
 */
public class Weibo {

	private static final Weibo instance = new Weibo();

	private AccessToken accessToken;

	public static Weibo getInstance() {
		return instance;
	}

	public void setAccessToken(AccessToken accessToken) {
		this.accessToken = accessToken;
	}

	public AccessToken getAccessToken() {
		return accessToken;
	}

	/**
	 * Calls listener.onComplete with "access_token", "expires_in" (seconds) and "uid" before it
	 * returns. The caller keeps the token with setAccessToken.
	 */
	public void authorize(final WeiboDialogListener listener) {
		com.weibo.sdk.android.Weibo.authorize(new WeiboAuthListener() {
			@Override
			public void onComplete(Bundle values) {
				listener.onComplete(values);
			}
		});
	}

	/**
	 * Posts a status with the token set by setAccessToken. Returns the new status as JSON (its id
	 * and text); throws WeiboException when there is no valid token.
	 */
	public String update(String status) throws WeiboException {
		if (accessToken == null || !accessToken.isSessionValid()) {
			throw new WeiboException("invalid access token");
		}
		return "{\"id\":" + System.currentTimeMillis() + ",\"text\":" + JSONObject.quote(status) + "}";
	}
}
