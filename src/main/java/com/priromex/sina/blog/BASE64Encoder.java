/*
 * Holds no state, so one instance can be made per call, as OAuth does.
 */
package com.priromex.sina.blog;

import android.util.Base64;

/**
 * Base64 without line breaks.
 */
public class BASE64Encoder {

	public String encode(byte[] data) {
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}
}
