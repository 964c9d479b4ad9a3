/*
 * Keeps a process-wide table of URL prefix rewrites and applies the first matching one to a URL.
 * Both methods are synchronized on the class, so rebinding and mapping never interleave.
 */
package com.valtarix.android.foundation.connection;

import android.text.TextUtils;

import com.valtarix.android.foundation.JarConfig;
import com.valtarix.android.foundation.utility.QLog;

import java.util.Hashtable;
import java.util.Set;

public class OBHostDelegate {
	private static Hashtable<String, String> mHostTable = new Hashtable<String, String>();
	private static Set<String> mHostSet = null;

	public synchronized static void bindHostRules(Hashtable<String, String> ht) {
		if (ht != null) {
			// The table is cleared and refilled rather than replaced. mHostSet is a live key view
			// of the same table, so it stays current.
			mHostTable.clear();
			mHostTable.putAll(ht);
			mHostSet = mHostTable.keySet();
			for (String key : mHostSet) {
				QLog.dd("[table]HostRules", key + " => " + mHostTable.get(key));
			}
		} else {
			// Clearing also empties the key view, if one exists, so urlMapping returns URLs
			// unchanged.
			mHostTable.clear();
		}
	}

	public synchronized static String urlMapping(String oldUrl) {
		String cookedUrl = oldUrl;
		do {
			// The URL is returned as given when it is empty, when no rules are bound, or when the
			// host-agent flag is off.
			if (TextUtils.isEmpty(oldUrl)
					|| mHostSet == null
					|| mHostSet.isEmpty()
					|| JarConfig.__collection_host_agent == false)
				break;

			Set<String> hostSet = mHostSet;
			// only the first matching host prefix is replaced
			for (String host : hostSet) {
				if (oldUrl.startsWith(host)) {
					String newHost = mHostTable.get(host);
					cookedUrl = newHost + oldUrl.substring(host.length());
					QLog.dd("HostRules", host + " ==> " + newHost);
					break;
				}
			}
		} while (false);
		return cookedUrl;
	}
}
