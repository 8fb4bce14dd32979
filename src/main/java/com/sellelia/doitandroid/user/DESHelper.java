/*
 * Holds one DES key built at construction; each encrypt call makes its own Cipher and returns
 * single-line Base64.
 */
package com.sellelia.doitandroid.user;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES (ECB, PKCS5 padding) with the key's first 8 bytes; the result is Base64. This is how the
 * registration protocol sends the password.
 */
public class DESHelper {
	private SecretKey key;

	public DESHelper(String key) throws Exception {
		// DESKeySpec throws when the key's UTF-8 form is shorter than 8 bytes; bytes after the
		// eighth are ignored.
		this.key = SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key.getBytes("UTF-8")));
	}

	public String encrypt(String text) throws Exception {
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, key);
		return Base64.encodeToString(cipher.doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
	}
}
