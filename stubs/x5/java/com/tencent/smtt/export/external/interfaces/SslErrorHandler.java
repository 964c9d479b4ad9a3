/*
 * Stand-in for the X5 SDK's SslErrorHandler, with only the member that the default
 * WebViewClient.onReceivedSslError uses; com.tencent.smtt.sdk.WebView hands it on to
 * android.webkit.SslErrorHandler.
 */
package com.tencent.smtt.export.external.interfaces;

public interface SslErrorHandler {

	/** Refuses the certificate: the page is not loaded. */
	void cancel();
}
