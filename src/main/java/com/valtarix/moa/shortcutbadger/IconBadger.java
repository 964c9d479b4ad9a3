/*
 * Contract for launcher-specific badge writers: setting an icon's badge count and naming the
 * launchers each one supports.
 */
package com.valtarix.moa.shortcutbadger;

import android.content.ComponentName;
import android.content.Context;

import java.util.List;

public interface IconBadger {
	public void setBadgeCount(Context context, ComponentName componentName, int badgeCount)
			throws ShortcutBadgeException;
	public List<String> getSupportedLaunchers();

}
