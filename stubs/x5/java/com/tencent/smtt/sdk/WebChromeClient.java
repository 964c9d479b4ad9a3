/*
 * Stand-in for the X5 SDK's WebChromeClient, with only the callbacks the app overrides; the X5
 * WebView stand-in calls them from android.webkit's chrome client. The defaults are those of
 * android.webkit.WebChromeClient.
 */
package com.tencent.smtt.sdk;

import com.tencent.smtt.export.external.interfaces.JsPromptResult;
import com.tencent.smtt.export.external.interfaces.JsResult;

public class WebChromeClient {

	public void onProgressChanged(WebView view, int newProgress) {
	}

	/** false: the WebView shows the page's alert itself. */
	public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
		return false;
	}

	/** false: the WebView shows the page's prompt itself. */
	public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
		return false;
	}
}
