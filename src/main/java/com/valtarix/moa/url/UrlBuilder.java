/*
 * Adds a fixed set of query parameters describing the app, device, screen, OS and network to
 * request URLs. appendCommonParams first fixes the URL's separator and then appends the string
 * built by buildCommonParams, which can also be called on its own to get the bare parameter
 * string.
 */
package com.valtarix.moa.url;

import com.valtarix.android.foundation.JarEnv;
import com.valtarix.android.foundation.connection.OBNetworkMonitor;
import com.valtarix.android.foundation.utility.OBRandom;
import com.valtarix.moa.config.AppConfig;
import com.valtarix.moa.diagnostics.DeviceInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class UrlBuilder {
    /**
     * Appends the common parameters to the given url; returns null for a null url.
     */
    public static String appendCommonParams(String url) {
        if (url == null) {
            return null;
        }

        StringBuffer sbUrl = new StringBuffer(url);
        // A URL that already has a query gets an & unless it already ends with one. Example:
        // a/b?x=1 becomes a/b?x=1&, followed by the parameters.
        if (url.contains("?")) {
            if (!url.endsWith("&")) {
                sbUrl.append("&");
            }
        } else {
            // Without a query, one trailing slash or & is dropped before adding ?. Example: a/b/
            // becomes a/b?, followed by the parameters.
            if (url.endsWith("/") || url.endsWith("&")) {
                sbUrl.setLength(url.length() - 1);
            }
            sbUrl.append("?");
        }

        sbUrl.append(UrlBuilder.buildCommonParams());
        return sbUrl.toString();
    }

    public static String buildCommonParams() {
        StringBuilder sbParam = new StringBuilder();
        // Pairs are joined with &, and the last pair has no trailing &, so the result can be
        // appended directly after a separator.
        try {
            // Statistical parameters
            sbParam.append("_plt=").append("app").append("&");
            sbParam.append("_app=").append("android").append("&");
            // Only the free-text values (device name, OS version and network description) are
            // URL-encoded as UTF-8. The other values are numbers or fixed strings.
            sbParam.append("_dev=").append(URLEncoder.encode(JarEnv.sDeviceName, "UTF-8")).append("&");
            sbParam.append("_appver=").append("1.0").append("&");
            sbParam.append("_devId=").append(DeviceInfo.getDeviceId(AppConfig.appContext)).append("&");
            sbParam.append("_ifChId=").append("01018").append("&");
            sbParam.append("_screenW=").append((int) JarEnv.sScreenWidth).append("&");
            sbParam.append("_screenH=").append((int) JarEnv.sScreenHeight).append("&");
            sbParam.append("_osVer=").append(URLEncoder.encode(JarEnv.sOsVersionString, "UTF-8")).append("&");
            sbParam.append("_net=").append(URLEncoder.encode(OBNetworkMonitor.getNetworkTypeDesc(), "UTF-8")).append("&");
            // The random value differs between calls, so each generated URL is different.
            sbParam.append("__random_suffix=").append(OBRandom.getRandomNum(100000));
        } catch (UnsupportedEncodingException e) {
            // UTF-8 support is required on every Java platform. If encoding ever failed, the pairs
            // appended so far would be returned.
            e.printStackTrace();
        }

        return sbParam.toString();
    }
}
