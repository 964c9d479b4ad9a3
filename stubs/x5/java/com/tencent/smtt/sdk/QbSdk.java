/*
 * Stand-in for the X5 SDK's QbSdk. The X5 core is a browser engine that the SDK fetches and loads at
 * run time; it can't be had, and android.webkit renders the X5 WebView stand-in instead, so there is
 * nothing to set up: initX5Environment is a plain stand-in.
 */
package com.tencent.smtt.sdk;

import android.content.Context;

/**
 * initX5Environment does nothing and never calls the callback, unlike the X5 SDK, which prepares
 * its core and reports back through the callback.
 */
public class QbSdk {

	/** Would prepare the X5 core; the system WebView needs no preparation. */
	public static void initX5Environment(Context context, PreInitCallback callback) {
	}

	/** The type of initX5Environment's callback; the app passes none. */
	public interface PreInitCallback {
	}
}
