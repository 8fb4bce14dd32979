/*
 * Rebuilds a token from the two saved strings on each call; nothing is cached.
 */
package com.sellelia.bean;

import android.content.Context;

import com.sellelia.utils.Utils;
import com.weibo.sdk.android.Oauth2AccessToken;

/**
 * Reads back the Sina token that BaseActivity.bindSinaWeibo saved (keys token and expiresTime).
 */
public class AccessTokenKeeper {

	/** Never null; not valid when nothing was saved or it has expired. */
	public static Oauth2AccessToken readAccessToken(Context context) {
		Oauth2AccessToken token = new Oauth2AccessToken();
		token.setToken(Utils.readStringData(context, Constance.SINA_TOKEN));
		try {
			// A missing value, whether empty or null, and any text that is not a number make
			// parseLong throw NumberFormatException, which falls back to an expiry of 0.
			token.setExpiresTime(Long.parseLong(Utils.readStringData(context, Constance.SINA_EXPIRES_TIME)));
		} catch (NumberFormatException e) {
			token.setExpiresTime(0);
		}
		return token;
	}
}
