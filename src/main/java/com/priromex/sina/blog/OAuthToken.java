/*
 * Two tokens are equal when both fields match, with two nulls counting as a match; hashCode uses
 * the same fields, so equal tokens hash alike in maps and sets.
 */
package com.priromex.sina.blog;

import java.io.Serializable;

/**
 * An OAuth 1.0 token and its secret (the request token, then the access token).
 */
public class OAuthToken implements Serializable {
	/**
	 * Kept fixed so that serialized tokens still read back after changes to the class that keep
	 * the fields compatible.
	 */
	private static final long serialVersionUID = 3891133932519746686L;
	protected String token;
	protected String tokenSecret;

	public OAuthToken() {
	}

	public OAuthToken(String token) {
		this.token = token;
	}

	public OAuthToken(String token, String tokenSecret) {
		this.token = token;
		this.tokenSecret = tokenSecret;
	}

	public String getToken() {
		return token;
	}

	public String getTokenSecret() {
		return tokenSecret;
	}

	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof OAuthToken)) return false;
		OAuthToken that = (OAuthToken) o;
		return (token == null ? that.token == null : token.equals(that.token))
				&& (tokenSecret == null ? that.tokenSecret == null : tokenSecret.equals(that.tokenSecret));
	}

	public int hashCode() {
		// A null field adds 0, which matches equals treating two nulls as equal.
		return 31 * (token == null ? 0 : token.hashCode()) + (tokenSecret == null ? 0 : tokenSecret.hashCode());
	}
}
