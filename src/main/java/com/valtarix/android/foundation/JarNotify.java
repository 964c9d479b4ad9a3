/*
 * Holds one process-wide report listener: setBossReportListener replaces it, and
 * bossReportListener returns it, which is null until it is set.
 */
package com.valtarix.android.foundation;

import com.valtarix.android.foundation.framework.IReportListener;

/**
* notify system interface
*/
public class JarNotify {
	private static IReportListener mReportListener = null;

	public static void setBossReportListener(IReportListener listener) {
        mReportListener = listener;
	}

    public static IReportListener bossReportListener() {
        return mReportListener;
    }
}
