// Stand-in for the older, repackaged Sina Weibo SDK (com.ellatro.sina), written from the app's calls.
package com.ellatro.sina;

import com.weibo.sdk.android.Oauth2AccessToken;

/**
 * The same token as com.weibo.sdk.android's: valid once setExpiresIn(seconds) is given, until then.
 * The secret is not used.
 */
public class AccessToken extends Oauth2AccessToken {

	public AccessToken(String token, String secret) {
		super(token, null);
	}
}
