/*
 * Tracks page loading for CustomBrowserActivity. Each page start records the URL's domain in
 * mCurrentDomain. Finishing moves the activity to state 1 and an error moves it to state 2, both
 * through setState. Every resource request first tries WebResourceCache. All navigation stays
 * inside this WebView.
 */
package com.valtarix.moa.webview;

import android.graphics.Bitmap;

import com.valtarix.android.foundation.utility.QLog;
import com.valtarix.moa.R;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

class BrowserWebViewClient extends WebViewClient {
    final CustomBrowserActivity activity;

    BrowserWebViewClient(CustomBrowserActivity customBrowserActivity) {
        this.activity = customBrowserActivity;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        QLog.d("CustomBrowserActivity", "onPageStarted -- " +url);
        // Set on every start, so mCurrentDomain follows the page that most recently began loading.
        activity.mCurrentDomain = CustomBrowserActivity.getDomain(url);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        QLog.d("CustomBrowserActivity", "onPageFinished -- " +url);
        activity.setState(1,0);
    }

    @Override
    public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
        super.onReceivedSslError(webView, sslErrorHandler, sslError);
    }

    @Override
    public void onReceivedError(WebView webView, int i, String s, String s1) {
        super.onReceivedError(webView, i, s, s1);
        QLog.d("CustomBrowserActivity", "onReceivedError -- " +s);
        // Unlike the finish path, an error passes the load-error string resource along with its
        // state.
        activity.setState(2, R.string.custombrowser_detail_data_load_error);
    }

    /**
     * 重定向回调
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        QLog.d("CustomBrowserActivity", "shouldOverrideUrlLoading -- " +url);
        // Returning false lets the WebView load every URL itself; nothing is handed to another
        // app.
        return false;
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String s) {
        // A non-null response replaces the network fetch and is counted in mHitNum; null lets the
        // WebView load the resource normally.
        WebResourceResponse response = WebResourceCache.createResponse(s);
        if (response != null) {
            activity.mHitNum++;
        }
        return response;
    }
}
