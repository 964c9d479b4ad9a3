/*
 * Loads a native library by name. If System.loadLibrary fails, it loads a copy of lib<name>.so
 * instead: first from the app's files folder, then from the external cache folder. Each copy is
 * taken from the APK's lib/armeabi, and an existing copy is reused when its MD5 matches.
 */
package com.valtarix.android.foundation.utility;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.valtarix.android.foundation.cipher.OBMD5;

import java.io.File;
import java.io.IOException;

public class OBLibraryUtil {
	public static void loadLibrary (Context context, String libName, String md5) {
		try {
			// On a load failure, the library is loaded from a copy extracted from the APK's
			// lib/armeabi. An existing copy is reused only when its MD5 matches.
			System.loadLibrary(libName);
		} catch (Throwable e) {
			ApplicationInfo info = context.getApplicationInfo();
			String soName = "lib" + libName + ".so";
			String path = context.getFilesDir().toString();
			String soPath = path + File.separator + soName; 
			
			try {
				File soFile = new File(soPath);
				// md5 is compared case-insensitively with the file's digest; a missing or
				// mismatched copy is deleted and extracted again.
				if (soFile.exists() && md5.equalsIgnoreCase(OBMD5.getFileMD5(soFile))) {
					System.load(context.getFilesDir().toString() + File.separator + soName);
				} else {
					if (soFile.exists())
						soFile.delete();
					
					OBZipUtil.extractFile(info.sourceDir, "lib/armeabi/" + soName, path);
					// In the files folder a freshly extracted copy is loaded without checking its
					// MD5; only the external-cache path checks after extracting.
					System.load(soPath);
				}
				
			} catch (IOException e1) {
				// Fall back to the external cache directory
				if (context.getExternalCacheDir() != null) {
					String cachePath = context.getExternalCacheDir().toString();
					soPath = cachePath + File.separator + soName;
					File soFile = new File(soPath);
					if (soFile.exists() && md5.equalsIgnoreCase(OBMD5.getFileMD5(soFile))) {
						System.load(soPath);
					} else {
						if (soFile.exists())
							soFile.delete();
						
						try {
							OBZipUtil.extractFile(info.sourceDir, "lib/armeabi/" + soName, cachePath);
							if (soFile.exists() && md5.equalsIgnoreCase(OBMD5.getFileMD5(soFile))) {
								System.load(soPath);
							} else if (soFile.exists()) {
								soFile.delete();
							}
						} catch (IOException e2) {
							e2.printStackTrace();
						}
					}
				}
			} catch(Exception e2) {
				e2.printStackTrace();
			}
		}
	}
}
