/*
 * Runs RSA with PKCS#1 padding in ECB mode and carries the encrypted side as Base64 text. The mode
 * argument chooses the direction of each call.
 */
package com.valtarix.android.foundation.plugin.utils;

import android.util.Base64;

import java.security.Key;

import javax.crypto.Cipher;

/**
 * RSA with PKCS#1 padding over Base64 text, as the plugin certificate holds it.
 */
public class SignatureUtil {

	/**
	 * mode 0 decrypts the Base64 text in data; any other mode encrypts data and returns Base64
	 * text.
	 */
	public static byte[] handleData(Key key, byte[] data, int mode) throws Exception {
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		if (mode == 0) {
			cipher.init(Cipher.DECRYPT_MODE, key);
			// Base64 DEFAULT decoding accepts the text with or without line breaks.
			return cipher.doFinal(Base64.decode(data, Base64.DEFAULT));
		}
		cipher.init(Cipher.ENCRYPT_MODE, key);
		// PKCS#1 padding limits one call to the key size in bytes minus 11; the result is Base64
		// on a single line.
		return Base64.encode(cipher.doFinal(data), Base64.NO_WRAP);
	}
}
