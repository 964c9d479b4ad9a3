/*
 * Hands an object and target path to a WriteDataTask and returns true without reporting whether
 * the write succeeds.
 */
package com.valtarix.android.foundation.utility;

public class OBAsyncObject2File {

	public static boolean write(Object oWriteObject, String sFileFullPath) {

		assert (oWriteObject != null && sFileFullPath != null && sFileFullPath.length() > 0);

		WriteDataTask task = new WriteDataTask();
		task.setWriteObject(oWriteObject);
		task.execute(new String[] { sFileFullPath });

		return true;

	}

}
