// Stand-in for the Sina Weibo Android SDK (com.weibo.sdk.android), written from the app's calls.
package com.weibo.sdk.android;

import android.os.Bundle;

import java.util.Random;
import java.util.UUID;

/**
 * Sign-in answers at once, on the calling thread, with a token made here. No host is contacted.
 */
public class Weibo {

	/** Access tokens made here start with this; Oauth2AccessToken accepts no other. */
	static final String TOKEN_PREFIX = "sina.";

	/** Lifetime, in seconds, of the tokens made here. */
	static final String EXPIRES_IN = "604800";

	public static boolean isWifi = false;

	/**
	 * Calls listener.onComplete with "access_token", "expires_in" (seconds) and "uid" before it
	 * returns.
	 */
	public static void authorize(WeiboAuthListener listener) {
		// The real SDK also takes a Context and shows a web sign-in dialog; this stub has no
		// dialog.
		Bundle values = new Bundle();
		values.putString("access_token", TOKEN_PREFIX + UUID.randomUUID().toString().replace("-", ""));
		values.putString("expires_in", EXPIRES_IN);
		values.putString("uid", String.valueOf(1000000000L + new Random().nextInt(1000000000)));
		listener.onComplete(values);
	}
}
