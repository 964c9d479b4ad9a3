/*
 * Stand-in for the X5 SDK's JsResult (the answer to a page's alert/confirm/prompt), with only the
 * member the app calls; com.tencent.smtt.sdk.WebView hands it on to android.webkit.JsResult.
 */
package com.tencent.smtt.export.external.interfaces;

public interface JsResult {

	/** Tells the page that the dialog was confirmed. */
	void confirm();
}
