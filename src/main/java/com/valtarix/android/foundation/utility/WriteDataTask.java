/*
 * Writes one object to a file on a background thread through OBFileSysUtil, reporting success as a
 * Boolean.
 */
package com.valtarix.android.foundation.utility;

import android.os.AsyncTask;

public class WriteDataTask extends AsyncTask<String, Integer, Boolean>
{
	private Object mObject = null;

	public void setWriteObject(Object object)
	{
		mObject = object;
	}

	@Override
	protected Boolean doInBackground(String... textToFileName)
	{
		// Default is FALSE
		boolean strResult = false;

		// Returns false when no file name is given, no object was set, or the write throws.
		if ((textToFileName.length > 0) && (mObject != null))
		{
			try
			{
				strResult = OBFileSysUtil.writeObjectToFile(mObject, textToFileName[0]);
			}
			catch (Exception e)
			{
			}
		}

		return strResult;
	}

}
