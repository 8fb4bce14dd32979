// Stand-in for the Sina Weibo Android SDK (com.weibo.sdk.android), written from the app's calls.
package com.weibo.sdk.android.api;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.net.RequestListener;

public class StatusesAPI extends WeiboAPI {

	public StatusesAPI(Oauth2AccessToken accessToken) {
		super(accessToken);
	}

	/**
	 * lat and lon are ignored here; the real SDK sends them.
	 */
	public void update(String content, String lat, String lon, RequestListener listener) {
		post(content, null, listener);
	}

	public void upload(String content, String file, String lat, String lon, RequestListener listener) {
		post(content, file, listener);
	}
}
