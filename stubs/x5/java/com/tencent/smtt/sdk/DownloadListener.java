/*
 * Stand-in for the X5 SDK's DownloadListener: the same callback as android.webkit.DownloadListener,
 * so the X5 WebView stand-in hands it to android.webkit as is.
 */
package com.tencent.smtt.sdk;

public interface DownloadListener extends android.webkit.DownloadListener {
}
