// Stand-in for the IM SDK (io.rong.*): file helpers.
package io.rong.common;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {
	/**
	 * Copies src into dir (a path ending with a separator) under fileName, creating dir when missing.
	 * Returns the copy, or null when src can't be read or the copy can't be written.
	 */
	public static File copyFile(File src, String dir, String fileName) {
		if (src == null || !src.isFile() || dir == null || fileName == null) {
			return null;
		}
		File folder = new File(dir);
		if (!folder.isDirectory() && !folder.mkdirs()) {
			return null;
		}
		File dest = new File(folder, fileName);
		try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dest)) {
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
			return dest;
		} catch (IOException e) {
			RLog.e("FileUtils", "copyFile " + src + " -> " + dest + ": " + e.getMessage());
			return null;
		}
	}
}
