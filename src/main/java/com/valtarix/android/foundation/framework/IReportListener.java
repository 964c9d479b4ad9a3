/*
 * Declares callbacks for reporting plain events, server errors with attributes and an exception,
 * timed request results with a success flag, and host resume and pause.
 */
package com.valtarix.android.foundation.framework;

import android.content.Context;

import java.util.Hashtable;

public interface IReportListener {
	public void onReportEvent(String type);

	public void onReportServerErrorEvent(String type, Hashtable<String, String> attr,
			Exception ex);

	public void onSpeedReportEvent(String type, long start, long end, 
			int reqTotalCount, boolean isSuccess, Hashtable<String, String> attr,
			String unSuccessfullMsg);

	public void onResume(Context ctx);

	public void onPause(Context ctx);
}
