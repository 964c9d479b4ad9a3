/*
 * Computes MD5 digests of strings, byte arrays or whole files and writes them as 32 lower-case hex
 * characters through toHex. Every method returns null instead of throwing, so callers must check
 * for null.
 */
package com.valtarix.android.foundation.cipher;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * MD5 digests as 32 lower-case hex characters.
 */
public class OBMD5 {

	/**
	 * Digest of the UTF-8 bytes of text.
	 */
	public static String md5String(String text) {
		try {
			// A null text throws inside the try and so gives null.
			return md5String(text.getBytes("UTF-8"));
		} catch (Exception e) {
			return null;
		}
	}

	public static String md5String(byte[] data) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			return toHex(digest.digest(data));
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Digest of the file's content, or null when it cannot be read.
	 */
	public static String getFileMD5(File file) {
		InputStream in = null;
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			in = new FileInputStream(file);
			byte[] buffer = new byte[8192];
			int len;
			// read returns -1 at the end of the file, which ends the loop.
			while ((len = in.read(buffer)) > 0) {
				digest.update(buffer, 0, len);
			}
			// The whole file was fed in 8 KiB pieces, so a large file is never held in memory at
			// once.
			return toHex(digest.digest());
		} catch (Exception e) {
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
				}
			}
		}
	}

	private static String toHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			// The mask undoes the sign that shifting a negative byte brings in: 0xA5 gives 'a' and
			// then '5'.
			sb.append(Character.forDigit((b >> 4) & 0xf, 16));
			sb.append(Character.forDigit(b & 0xf, 16));
		}
		return sb.toString();
	}
}
