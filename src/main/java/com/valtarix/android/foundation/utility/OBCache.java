/*
 * Stores strings in files under a "datacache" folder in the cache path, naming each file by the
 * lowercase MD5 of its key. getCacheFileNameByKey hashes the key and getFullPathByFileName fans
 * files out into two nested subfolders named after the hash's first two characters, creating each
 * folder on demand. putString, getString and getKeyStringTick all locate their file this way, then
 * write, read or stat it through OBFileSysUtil.
 */
package com.valtarix.android.foundation.utility;

import com.valtarix.android.foundation.cipher.OBMD5;

import java.util.Locale;

public class OBCache {
	private static final String kFolderName = "datacache";
	public static void initEnv() {
	}
	
    public static String getFullPathByFileName(String fileName){
		String dirPath = OBPathUtil.getFullPath(kFolderName, OBPathUtil.PATH_TO_CACHE);
		OBFileSysUtil.createDir(dirPath);
		dirPath = dirPath + "/";
		// Only a 32-character name, the length of an MD5 hex string, gets the two-level layout; a
		// name starting "3f" ends up in datacache/3/f/<name>. Any other name, including null,
		// returns only the folder path with its trailing slash.
		if(fileName !=null && fileName.length()==32){
			char dir1 = fileName.charAt(0);
			dirPath = dirPath + dir1 + "/";
			OBFileSysUtil.createDir(dirPath);
			char dir2 = fileName.charAt(1);
			dirPath =dirPath + dir2 + "/";
			OBFileSysUtil.createDir(dirPath);
			dirPath = dirPath + fileName;
		}
		return dirPath;
    }
    
    public static String getCacheFileNameByKey(String key) {
    	// A null or empty key has no file, so null is returned instead of a hashed path.
    	if(key == null || key.length() == 0) return null;
    	String fileName = OBMD5.md5String(key).toLowerCase(Locale.US);
    	return getFullPathByFileName(fileName);
    }
    
    
    public static boolean putString(String key, String value){
    	String fileName = getCacheFileNameByKey(key);
    	return OBFileSysUtil.writeObjectToFile(value, fileName);
    }
    
    public static String getString(String key){
    	String value = null;
    	String fileName = getCacheFileNameByKey(key);
    	try {
			// The stored object is cast to String, so a file holding another type throws here and
			// the result stays null.
			value = (String) OBFileSysUtil.readObjectFromFile(fileName);
		} catch (Exception e) {
			e.printStackTrace();
		}
    	return value;
    }
    
    public static long getKeyStringTick(String key){
    	String fileName = getCacheFileNameByKey(key);
    	// The tick is 0 when the lookup throws.
    	long lastModificationTime = 0;
    	try{
    		lastModificationTime = OBFileSysUtil.getFileModifiedDate(fileName);
    	}catch (Exception e) {
    		e.printStackTrace();
		}
    	return lastModificationTime;
    }
}
