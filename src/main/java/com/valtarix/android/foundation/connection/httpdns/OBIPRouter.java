/*
 * Rewrites plain http URLs so the host is replaced by a cached IP, keyed by network tag, DNS
 * server tag and lowercased host. getHttpDNSValue first checks the feature flag and that the
 * stored network tag matches the live connection. On a mismatch it notifies the executer once and
 * returns null until setCurrentNetEnvTag is called. A missing or expired entry triggers the
 * executer's syncRouterTable, and answers come back through setHostIpUnderRouterTag, all under a
 * lock on mRouterData.
 */
package com.valtarix.android.foundation.connection.httpdns;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.valtarix.android.foundation.JarConfig;
import com.valtarix.android.foundation.utility.QLog;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.LinkedList;

public enum  OBIPRouter{
    INSTANCE;

    // log tags.
    private static final String TAG = "HttpDNS";

    // dns executer
    private OBHttpDNSValueExecuter mDnsExecuter = null;

    /**
     * Middle part of every router tag; while it is null, keys contain the text "null" there.
     */
    private String mCurrentDNSServerTag = null;
    private String mNetEnvTag = "";
    /**
     * Set once notifyEnvChanged has been sent, so later mismatching lookups return null silently;
     * only setCurrentNetEnvTag clears it.
     */
    private boolean mIsSyncingEnvTag = false;

    /**
     * Every access to the route table and pending list below locks on this object.
     */
    private IPRouterData mRouterData = new IPRouterData();

    public void setIPRouterDNSExecuter(OBHttpDNSValueExecuter dns_executer) {
        mDnsExecuter = dns_executer;
    }
    public void setCurrentDNSServerTag(String tag) { mCurrentDNSServerTag = tag; }
    public void setCurrentNetEnvTag(String netEnvTag){
        mNetEnvTag = netEnvTag;
        mIsSyncingEnvTag = false;
    }
    public void removeSyncRouterTableTag(String tag) {
        if (mRouterData != null && tag != null) {
            synchronized (mRouterData) {
                mRouterData.mThisRunSyncedHostTable.remove(tag);
            }
        }
    }
    public void removeRouterTableItemByTag(String tag) {
        if (mRouterData != null && tag != null) {
            synchronized (mRouterData) {
                mRouterData.mRouters.remove(tag);
            }
        }
    }

    /**
     * Result of a rewrite: ipUrl is oriUrl with the host text swapped for the IP.
     */
    public static class IPRouterPair {
        public String		oriUrl		= null;
        public String		host		= null;
        public String		ipUrl		= null;
        public String		thisRouterTag = null;
    }
    /**
     * Returns null when the feature is off, no network tag is set, or the live tag differs. On the
     * first mismatch it calls notifyEnvChanged and marks syncing, even with no executer set.
     */
    public IPRouterPair getHttpDNSValue(String url) {
        if (JarConfig._use_http_dns == false || TextUtils.isEmpty(mNetEnvTag)) {
            return null;
        }

        String nowTag = getCurrentNetTag();

        if ((mNetEnvTag.equals(nowTag)) == false) {
            if (mIsSyncingEnvTag)
                return null;

            if (mDnsExecuter != null)
                mDnsExecuter.notifyEnvChanged();
            mIsSyncingEnvTag = true;
        }
        else {
            return _getHttpDNSValue(nowTag, mCurrentDNSServerTag, url);
        }

        return null;
    }
    private IPRouterPair _getHttpDNSValue(String nettag, String dnstag, String url) {
        if ((url == null)
                || (url.length() == 0)) {
            return null;
        }

        String lowerUrl = url.toLowerCase();
        if (lowerUrl.startsWith("http://") == false) {
            return null;
        }

        int nHostEndIdx = lowerUrl.indexOf("/", "http://".length());
        if (nHostEndIdx <= "http://".length())
            return null;

        String host = url.substring("http://".length(), nHostEndIdx);
        int nPortIdx = host.lastIndexOf(':');
        // Strips a port only when the last colon lies after any closing bracket, so "[::1]" keeps
        // its colons while "[::1]:80" loses ":80".
        if (nPortIdx > host.lastIndexOf(']'))
            host = host.substring(0, nPortIdx);
        if (host != null) {
            if (host.matches("((?:(?:25[0-5]|2[0-4]\\d|((1\\d{2})|([1-9]?\\d)))\\.){3}(?:25[0-5]|2[0-4]\\d|((1\\d{2})|([1-9]?\\d))))") == true) {
                // it is an IP Address!
                return null;
            }

            String router_tag = getCurrentRouterTag(nettag, dnstag, host);
            String ip = _getIpByHost(nettag, dnstag, host, router_tag);
            if (ip != null) {
                IPRouterPair result = new IPRouterPair();
                result.oriUrl	= url;
                result.host		= host;
                result.ipUrl	= url.replace(host, ip);
                result.thisRouterTag = router_tag;
                return result;
            }
        }

        return null;
    }

    /**
     * Joins the type name with the SSID on Wi-Fi or the subtype on mobile, e.g. "MOBILE" and "LTE"
     * give "MOBILELTE". Returns "UNKNOWN" without active info, or if the lookup throws. Returns
     * "NONET" when not connected or connecting.
     */
    public String getCurrentNetTag() {
        ConnectivityManager manager = (ConnectivityManager) JarConfig.sApplicationContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = null;

        try {
            info = manager.getActiveNetworkInfo();
        }
        catch (Exception e) {
        }

        if (info == null)
            return "UNKNOWN";

        // now is connected or connecting ?
        if (info == null || info.isConnectedOrConnecting() == false)
            return "NONET";

        // Simple type name.
        String connection_type = info.getTypeName();
        String extra_add = "";

        // Connecting, Format:
        // MOBILE(CMNET, UMTS, ...), WIFI(SSID), MOBILE_DUN,
        // MOBILE_HIPRI, MOBILE_MMS, MOBILE_SUPL, WIMAX
        int type = info.getType();
        if (type == ConnectivityManager.TYPE_WIFI) {
            try {
                WifiManager wifi_manager = (WifiManager)JarConfig.sApplicationContext.getSystemService(Context.WIFI_SERVICE);
                extra_add = wifi_manager.getConnectionInfo().getSSID();
            }
            catch (Exception e) {
            }
        }
        else if (type == ConnectivityManager.TYPE_MOBILE) {
            extra_add = info.getSubtypeName();
        }

        return connection_type + extra_add;
    }
    /**
     * Example: "MOBILELTE", "dns1", "Api.Example.com" give "MOBILELTE::dns1::api.example.com", so
     * hosts differing only in case share one entry.
     */
    public String getCurrentRouterTag(String nettag, String dnstag, String host) {
        return nettag + "::" + dnstag + "::" + host.toLowerCase();
    }
    /**
     * Missing entry: if it is not already pending and an executer exists, marks it pending,
     * requests a sync and returns null; otherwise returns null. Expired entry: requests a sync on
     * every call without marking it pending, and returns null.
     */
    private String _getIpByHost(String nettag, String dnstag, String host, String router_tag) {
        if (host == null)
            return null;

        synchronized (mRouterData) {
            HostIPPair value = mRouterData.mRouters.get(router_tag);
            if (value == null) {
                if ((mRouterData.mThisRunSyncedHostTable.contains(router_tag) == false) && (mDnsExecuter != null)) {
                    mRouterData.mThisRunSyncedHostTable.push(router_tag);
                    mDnsExecuter.syncRouterTable(host, router_tag);
                    QLog.dd(TAG, host + " not found in connection routers!");
                    return null;
                }
            }
            else {
                long nowtimeInSec = System.currentTimeMillis()/1000;
                // With setTime 1000 and ttl 60, a call at second 1030 returns the cached IP; one
                // at 1060 counts as expired.
                if ((int) (nowtimeInSec - value.setTime) < value.ttl) {
                    // 检查上次同步过的host，更新路由表数据
                    if (((int) (nowtimeInSec - value.setTime) - value.ttl < 10) && (mRouterData.mThisRunSyncedHostTable.contains(host.toLowerCase()) == false) && (mDnsExecuter != null)) {
                        mRouterData.mThisRunSyncedHostTable.push(host);
                        mDnsExecuter.syncRouterTable(host, router_tag);
                    }
                    return value.ip;
                }
                else if (mDnsExecuter != null) {
                    mDnsExecuter.syncRouterTable(host, router_tag);
                    QLog.dd(TAG, host + " router-ip is over time!");
                    return null;
                }
            }
        }

        return null;
    }

    /**
     * Cached answer for one host; ttl is in seconds and setTime in epoch seconds, as _getIpByHost
     * compares them.
     */
    public static class HostIPPair implements Serializable {
        public String		host		= "";
        public String		ip			= "";
        public int			ttl			= 0;
        public long			setTime		= 0;

        @Override
        public String toString() {
            String result = "";
            result += "host = " + host;
            result += " ip = " + ip;
            result += " ttl = " + ttl;
            result += " setTime = " + setTime;
            return result;
        }

        private static final long serialVersionUID = 58230728L;
    };
    /**
     * mRouters maps router tags to answers; the list holds keys whose sync is already requested.
     */
    public static class IPRouterData implements Serializable {
        public Hashtable<String, HostIPPair> mRouters = new Hashtable<String, HostIPPair>();
        public LinkedList<String> mThisRunSyncedHostTable = new LinkedList<String>();

        private static final long serialVersionUID = 1340976L;
    };
    /**
     * Ignores an empty tag, a null pair or an empty host, and raises a ttl below 10 to 10 on the
     * caller's object. An empty ip stores nothing, marks the tag pending and requests another sync
     * when an executer exists. Otherwise the pair replaces the tag's entry and its pending marker
     * is removed.
     */
    public void setHostIpUnderRouterTag(String router_tag, HostIPPair pair) {
        if (TextUtils.isEmpty(router_tag) || (pair == null) || TextUtils.isEmpty(pair.host) ) {
            return;
        }
        if (pair.ttl < 10) {
            pair.ttl = 10;
        }
        synchronized (mRouterData) {
            if (TextUtils.isEmpty(pair.ip) == true) {
                if (mDnsExecuter != null) {
                    mRouterData.mThisRunSyncedHostTable.push(router_tag);
                    mDnsExecuter.syncRouterTable(pair.host, router_tag);
                    QLog.dd(TAG, router_tag + "\n" + "setHostIpUnderRouterTag(pair.ip is null) Failed! \n" + pair.toString());
                }
            }
            else {
                mRouterData.mRouters.put(router_tag, pair);
                mRouterData.mThisRunSyncedHostTable.remove(router_tag);
                QLog.dd(TAG, router_tag + "\n" + "setHostIpUnderRouterTag : " + pair.toString());
            }
        }
    }
}
