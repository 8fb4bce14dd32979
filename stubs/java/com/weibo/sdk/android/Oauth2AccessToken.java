// Stand-in for the Sina Weibo Android SDK (com.weibo.sdk.android), written from the app's calls.
package com.weibo.sdk.android;

/**
 * A token and the time (ms since the epoch) it expires. The session is valid only for a token
 * made by Weibo.authorize that has not expired.
 */
public class Oauth2AccessToken {

	private String token = "";

	private long expiresTime = 0;

	public Oauth2AccessToken() {
	}

	/** expiresIn is in seconds from now, as authorize gives it. */
	public Oauth2AccessToken(String token, String expiresIn) {
		setToken(token);
		setExpiresIn(expiresIn);
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public long getExpiresTime() {
		return expiresTime;
	}

	public void setExpiresTime(long expiresTime) {
		this.expiresTime = expiresTime;
	}

	/** Null, empty or not a number leaves the token expired. */
	public void setExpiresIn(String expiresIn) {
		try {
			expiresTime = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000;
		} catch (NumberFormatException e) {
			expiresTime = 0;
		}
	}

	public boolean isSessionValid() {
		// Besides the expiry, this stub demands TOKEN_PREFIX; the real SDK accepts any non-empty
		// token whose expiry time has not yet passed.
		return token != null && token.startsWith(Weibo.TOKEN_PREFIX)
				&& System.currentTimeMillis() < expiresTime;
	}
}
