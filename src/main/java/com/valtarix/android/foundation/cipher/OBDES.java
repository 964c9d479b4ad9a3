/*
 * Encrypts and decrypts bytes with DES in CBC mode and PKCS5 padding, with the result carried as
 * Base64. Both methods build a new Cipher through cipher each time, so calls share no state.
 */
package com.valtarix.android.foundation.cipher;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * DES/CBC/PKCS5Padding. The key and the iv use the first 8 bytes of the given strings. encode
 * gives Base64 text, so the result can be written to a text file and read back by lines; decode
 * takes that text (line breaks are ignored).
 */
public class OBDES {

	public static byte[] encode(String key, String iv, byte[] plain) throws Exception {
		// NO_WRAP keeps the result on a single line.
		return Base64.encode(cipher(Cipher.ENCRYPT_MODE, key, iv).doFinal(plain), Base64.NO_WRAP);
	}

	public static byte[] decode(String key, String iv, byte[] cipherText) throws Exception {
		// DEFAULT decoding accepts text with or without line breaks.
		return cipher(Cipher.DECRYPT_MODE, key, iv).doFinal(Base64.decode(cipherText, Base64.DEFAULT));
	}

	private static Cipher cipher(int mode, String key, String iv) throws Exception {
		SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
		Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
		// DESKeySpec reads the first 8 bytes of the key and throws if the UTF-8 key has fewer; the
		// iv likewise needs at least 8 bytes.
		cipher.init(mode, factory.generateSecret(new DESKeySpec(key.getBytes("UTF-8"))),
				new IvParameterSpec(iv.getBytes("UTF-8"), 0, 8));
		return cipher;
	}
}
