/*
 * Builds and signs the OAuth parameters for one request in a single call and returns the
 * timestamp, nonce, signature and header together in AuthorHeadInfo. The signature base and the
 * header are both sorted with PostParameter's order, which relies on encode here.
 */
package com.priromex.sina.blog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * OAuth 1.0 "Authorization" header signed with HMAC-SHA1 (RFC 5849). The consumer key is the one
 * WeiboRequest sends as "source"; both it and the secret are the tree's placeholders.
 */
public class OAuth {
	static final String CONSUMER_KEY = "YOUR_CONSUMER_KEY";
	static final String CONSUMER_SECRET = "YOUR_CONSUMER_SECRET";
	private static final SecureRandom RANDOM = new SecureRandom();

	/**
	 * params (may be null) are the query or form parameters of the request, url is without its
	 * query; token (may be null, as before binding) is the request or access token.
	 */
	public static AuthorHeadInfo generateAuthorizationHeader(String method, String url,
			PostParameter[] params, OAuthToken token) {
		AuthorHeadInfo info = new AuthorHeadInfo();
		info.timestamp = String.valueOf(System.currentTimeMillis() / 1000);
		// Masking clears the sign bit of the random part; the appended timestamp makes nonces from
		// different seconds differ even if their random parts match.
		info.nonce = Long.toHexString(RANDOM.nextLong() & Long.MAX_VALUE) + info.timestamp;
		List<PostParameter> oauth = new ArrayList<PostParameter>();
		oauth.add(new PostParameter("oauth_consumer_key", CONSUMER_KEY));
		oauth.add(new PostParameter("oauth_nonce", info.nonce));
		oauth.add(new PostParameter("oauth_signature_method", "HMAC-SHA1"));
		oauth.add(new PostParameter("oauth_timestamp", info.timestamp));
		if (token != null && token.getToken() != null) {
			oauth.add(new PostParameter("oauth_token", token.getToken()));
		}
		oauth.add(new PostParameter("oauth_version", "1.0"));

		// The signature covers the oauth fields and the request parameters together, but the
		// header below lists only the oauth fields.
		List<PostParameter> all = new ArrayList<PostParameter>(oauth);
		if (params != null) {
			Collections.addAll(all, params);
		}
		Collections.sort(all);
		StringBuilder normalized = new StringBuilder();
		for (PostParameter p : all) {
			if (normalized.length() > 0) normalized.append('&');
			normalized.append(encode(p.getName())).append('=').append(encode(p.getValue()));
		}
		// Anything after '?' is cut from the base, so query parameters are signed only when they
		// are also passed in params.
		int q = url.indexOf('?');
		// The joined parameters are encoded a second time, so "a=1&b=2" appears in the base as
		// "a%3D1%26b%3D2".
		String base = method.toUpperCase() + "&" + encode(q < 0 ? url : url.substring(0, q)) + "&"
				+ encode(normalized.toString());
		// Without a token secret, the key still ends with '&', because the signing key always has
		// two parts.
		String key = encode(CONSUMER_SECRET) + "&"
				+ encode(token == null || token.getTokenSecret() == null ? "" : token.getTokenSecret());
		try {
			Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(new SecretKeySpec(key.getBytes("UTF-8"), "HmacSHA1"));
			info.signature = new BASE64Encoder().encode(mac.doFinal(base.getBytes("UTF-8")));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		oauth.add(new PostParameter("oauth_signature", info.signature));
		Collections.sort(oauth);
		StringBuilder header = new StringBuilder("OAuth ");
		for (PostParameter p : oauth) {
			// "OAuth " is six characters long, so the first pair gets no leading comma.
			if (header.length() > 6) header.append(", ");
			header.append(encode(p.getName())).append("=\"").append(encode(p.getValue())).append('"');
		}
		info.authorization = header.toString();
		return info;
	}

	/** RFC 3986 percent-encoding, as OAuth 1.0 asks. */
	static String encode(String s) {
		try {
			// URLEncoder does form encoding; the replacements turn its output into RFC 3986 form,
			// so "a b*~" becomes "a%20b%2A~" instead of "a+b*%7E", and null encodes as "".
			return URLEncoder.encode(s == null ? "" : s, "UTF-8").replace("+", "%20")
					.replace("*", "%2A").replace("%7E", "~");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
