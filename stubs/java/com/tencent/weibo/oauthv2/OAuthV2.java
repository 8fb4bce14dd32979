// Stand-in for the Tencent Weibo SDK (com.tencent.weibo), written from the app's calls.
package com.tencent.weibo.oauthv2;

/**
 * Holds the access token and open id that OAuthV2Client.authorize or parseAccessTokenAndOpenId put
 * in it; both are empty until then.
 */
public class OAuthV2 {

	String accessToken = "";

	String openid = "";

	public String getAccessToken() {
		return accessToken;
	}

	public String getOpenid() {
		return openid;
	}
}
