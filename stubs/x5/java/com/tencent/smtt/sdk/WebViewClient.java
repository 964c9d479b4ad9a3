/*
 * Stand-in for the X5 SDK's WebViewClient, with only the callbacks the app overrides; the X5
 * WebView stand-in calls them from android.webkit's client. The defaults are those of
 * android.webkit.WebViewClient.
 */
package com.tencent.smtt.sdk;

import android.graphics.Bitmap;

import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;

public class WebViewClient {

	public void onPageStarted(WebView view, String url, Bitmap favicon) {
	}

	public void onPageFinished(WebView view, String url) {
	}

	/** A page whose certificate is not trusted is not loaded. */
	public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
		handler.cancel();
	}

	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
	}

	/** false: the WebView itself loads the URL. */
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		return false;
	}

	/** null: the WebView fetches the resource from the network. */
	public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
		return null;
	}
}
