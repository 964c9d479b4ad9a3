// Stand-in for the IM SDK (io.rong.*): its logger, handing on to android.util.Log.
package io.rong.common;

import android.util.Log;

public class RLog {
	public static int d(String tag, String msg) {
		return Log.d(tag, msg);
	}

	public static int i(String tag, String msg) {
		return Log.i(tag, msg);
	}

	public static int w(String tag, String msg) {
		return Log.w(tag, msg);
	}

	public static int e(String tag, String msg) {
		return Log.e(tag, msg);
	}
}
