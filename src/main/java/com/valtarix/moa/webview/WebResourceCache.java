/*
 * Turns a URL into a web resource response served from local files. The MIME type is chosen from
 * the extension of the path. The file is looked up first in the app's web cache directory, under
 * the MD5 of a cache key. If it is not there, the image loader's disk cache is checked under the
 * full URL. Null means neither place holds the file or opening it failed.
 */
package com.valtarix.moa.webview;

import android.text.TextUtils;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.valtarix.android.foundation.cipher.OBMD5;
import com.valtarix.android.foundation.utility.OBPathUtil;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;

import java.io.File;
import java.io.FileInputStream;

public class WebResourceCache {
    public static WebResourceResponse createResponse(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        String[] names = url.split("\\?");
        String filepath = url;
        if (names != null && names.length > 0) {
            filepath = names[0];
        }
        WebResourceResponse w;
        // endsWith is case-sensitive, so "photo.PNG", like any URL without a listed extension,
        // falls through to text/html.
        if (filepath.endsWith(".png")) {
            w = loadCachedFile(url, "image/png", ".png");
        } else if (filepath.endsWith(".gif")) {
            w = loadCachedFile(url, "image/gif", ".gif");
        } else if (filepath.endsWith(".jpg")) {
            w = loadCachedFile(url, "image/jpeg", ".jpg");
        } else if (filepath.endsWith(".jpeg")) {
            w = loadCachedFile(url, "image/jpeg", ".jpeg");
        } else if (filepath.endsWith(".js")) {
            w = loadCachedFile(url, "application/javascript", ".cache");
        } else if (filepath.endsWith(".css")) {
            w = loadCachedFile(url, "text/css", ".cache");
        } else {
            w = loadCachedFile(url, "text/html", ".cache");
        }
        return w;
    }

    private static WebResourceResponse loadCachedFile(String url, String mime, String endfix) {
        OBMD5.md5String(url);
        try {
            // HTML pages are cached without their query string
            String cacheKey = url;
            if (mime.equals("text/html")) {
                String[] names = url.split("\\?");
                if (names != null && names.length > 0) {
                    cacheKey = names[0];
                }
            }
            // Non-HTML keys keep their query, so "a.js?v=1" and "a.js?v=2" map to different cache
            // files.
            File csFile = new File(OBPathUtil.getFullPath(OBMD5.md5String(cacheKey), OBPathUtil.PATH_TO_WEBCACHE));
            WebResourceResponse w;
            if (csFile != null && csFile.exists()) {
                // The opened stream is handed to the response and is not closed here.
                w = new WebResourceResponse(mime, "UTF-8", new FileInputStream(csFile));
                return w;
            }
            File f = ImageLoader.getInstance().getDiskCache().get(url);
            if (f == null || !f.exists()) {
                return null;
            }
            w = new WebResourceResponse(mime, "UTF-8", new FileInputStream(f));
            return w;
        } catch (Exception e) {
            // Any failure, including a file vanishing between exists() and opening, is printed and
            // ends in a null result.
            e.printStackTrace();
        }
        return null;
    }
}
