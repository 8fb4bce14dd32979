// Stand-in for the Tencent Weibo SDK (com.tencent.weibo), written from the app's calls.
package com.tencent.weibo.oauthv2;

import java.util.UUID;

/**
 * Sign-in answers at once with a token made here, in the form
 * "access_token=...&expires_in=...&openid=...". No host is contacted.
 */
public class OAuthV2Client {

	/** Access tokens made here start with this; TAPI accepts no other. */
	public static final String TOKEN_PREFIX = "qq.";

	/**
	 * Signs in: fills oAuth and returns the answer string, which parseAccessTokenAndOpenId reads back
	 * into another OAuthV2 (after a restart, say).
	 */
	public static String authorize(OAuthV2 oAuth) {
		String response = "access_token=" + TOKEN_PREFIX + UUID.randomUUID().toString().replace("-", "")
				+ "&expires_in=604800&openid=" + UUID.randomUUID().toString().replace("-", "").toUpperCase();
		parseAccessTokenAndOpenId(response, oAuth);
		return response;
	}

	/**
	 * Reads access_token and openid from a form-encoded string into oAuth (empty when absent).
	 * True when both were found.
	 */
	public static boolean parseAccessTokenAndOpenId(String response, OAuthV2 oAuth) {
		oAuth.accessToken = "";
		oAuth.openid = "";
		for (String pair : (response == null ? "" : response).split("&")) {
			String[] kv = pair.split("=", 2);
			if (kv.length < 2) {
				continue;
			}
			if (kv[0].equals("access_token")) {
				oAuth.accessToken = kv[1];
			} else if (kv[0].equals("openid")) {
				oAuth.openid = kv[1];
			}
		}
		return oAuth.accessToken.length() > 0 && oAuth.openid.length() > 0;
	}
}
