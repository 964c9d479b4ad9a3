/*
 * Stand-in for the X5 SDK's WebResourceResponse (a locally served resource): it is an
 * android.webkit.WebResourceResponse, so com.tencent.smtt.sdk.WebView hands it to android.webkit as is.
 */
package com.tencent.smtt.export.external.interfaces;

import java.io.InputStream;

public class WebResourceResponse extends android.webkit.WebResourceResponse {

	public WebResourceResponse(String mimeType, String encoding, InputStream data) {
		super(mimeType, encoding, data);
	}
}
