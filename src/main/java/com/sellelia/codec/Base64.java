/*
 * Both methods call android.util.Base64; decoding uses the DEFAULT flag, so it expects the
 * standard alphabet rather than the URL-safe one.
 */
package com.sellelia.codec;

/**
 * Base64 without line breaks, as commons-codec's encodeBase64String gives it.
 */
public class Base64 {

	public static String encodeBase64String(byte[] data) {
		return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
	}

	public static byte[] decodeBase64(String data) {
		return android.util.Base64.decode(data, android.util.Base64.DEFAULT);
	}
}
