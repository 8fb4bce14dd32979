/*
 * Collects request parameters in two parallel lists that share indexes and encodes them for
 * HttpManager, which uses the package-private encodeUrl.
 */
package com.sellelia.netutils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Request parameters in the order they were added. A null value is sent as an empty one.
 */
public class ReqParameters {

	private final List<String> keys = new ArrayList<String>();

	private final List<String> values = new ArrayList<String>();

	public void add(String key, String value) {
		// Duplicate keys are kept as separate pairs.
		keys.add(key);
		values.add(value == null ? "" : value);
	}

	public void add(String key, int value) {
		add(key, String.valueOf(value));
	}

	/** key=value&... with both URL-encoded as UTF-8. */
	String encodeUrl() {
		StringBuilder sb = new StringBuilder();
		try {
			for (int i = 0; i < keys.size(); i++) {
				// For example, q with "a b" and n with 3 give q=a+b&n=3, because URLEncoder turns
				// a space into a plus.
				sb.append(i == 0 ? "" : "&").append(URLEncoder.encode(keys.get(i), "UTF-8")).append('=')
						.append(URLEncoder.encode(values.get(i), "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
		return sb.toString();
	}
}
