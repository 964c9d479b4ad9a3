/*
 * Hands the web view's download requests to another installed app through an ACTION_VIEW intent,
 * started from the owning CustomBrowserActivity, instead of downloading inside the browser.
 */
package com.valtarix.moa.webview;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.tencent.smtt.sdk.DownloadListener;

/**
 * A link that the page offers as a download is handed to the system (ACTION_VIEW), which downloads
 * or opens it.
 */
class BrowserDownloadListener implements DownloadListener {
    final CustomBrowserActivity activity;

    BrowserDownloadListener(CustomBrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        try {
            // Only the URL is used: user agent, content disposition, MIME type and length are
            // dropped, so the receiving app decides how to fetch and store the file.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException ignored) {
            // No installed app handles this link; the download is not started.
        }
    }
}
