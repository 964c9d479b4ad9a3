/*
 * Wraps PackageManager and ActivityManager queries used to check for, install and launch other
 * apps, and to inspect what is running or on screen. Installing and launching hand an Intent to
 * the given Context. The running-state checks use the shared JarConfig.sApplicationContext
 * instead.
 */
package com.valtarix.android.foundation.utility;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.valtarix.android.foundation.JarConfig;

import java.io.File;
import java.util.List;

public class OBApkUtil {

	/**
	 * 判断是否安装指定的APK
	 */
	public static boolean isAppInstalled(Context ctx, String sPackage, String sVersionName) {
		List<PackageInfo> pakageinfos = ctx.getPackageManager().getInstalledPackages(0);
		if (pakageinfos != null) {
			for (int i = 0; i < pakageinfos.size(); i++) {
				String packageName = pakageinfos.get(i).packageName;
				String versionName = pakageinfos.get(i).versionName;
				// Returns on the first package with the requested name. A null or empty
				// sVersionName accepts any version; otherwise the installed versionName must match
				// ignoring case, so "1.2.0" matches "1.2.0" but not "1.2.1".
				if (packageName != null && packageName.equals(sPackage)) {
					QLog.d("Package[" + sPackage + "]:is installed.");

					if (sVersionName != null && !sVersionName.equals("")
							&& !sVersionName.equalsIgnoreCase(versionName)) {
						QLog.d("Package versionName [" + versionName + "]");
						return false;
					} else {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * 安装PAHT位置的apk
	 */
	public static void installApp(Context ctx, String sPATH) {
		Intent intent = new Intent();
		// The path is wrapped as a file URI and tagged with the APK MIME type, so the system
		// package installer can handle it.
		intent.setDataAndType(Uri.fromFile(new File(sPATH)), "application/vnd.android.package-archive");
		ctx.startActivity(intent);
	}

	public static void startApkActivity(Context ctx, String pack) {
		// Defaults to the NEW_TASK | RESET_TASK_IF_NEEDED launch flags.
		startApkActivity(ctx, pack, false);
	}

	public static void startApkActivity(Context ctx, String sPackName, boolean bIsOnTop) {
		PackageManager pManager = ctx.getPackageManager();
		PackageInfo pInfo;
		try {
			// Throws NameNotFoundException for an unknown package; that exception is logged below,
			// and nothing is launched.
			pInfo = pManager.getPackageInfo(sPackName, 0);
			Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
			resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);

			if (bIsOnTop) {
				resolveIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				resolveIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			} else {
				resolveIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			}

			// The MAIN/LAUNCHER query is limited to this package, then an explicit component is
			// set, so the app's first launcher activity is started; if the app has none, nothing
			// is started.
			resolveIntent.setPackage(pInfo.packageName);
			List<ResolveInfo> apps = pManager.queryIntentActivities(resolveIntent, 0);
			ResolveInfo ri = apps.isEmpty() ? null : apps.iterator().next();
			if (ri != null) {
				String sClassName = ri.activityInfo.name;
				resolveIntent.setComponent(new ComponentName(sPackName, sClassName));
				ctx.startActivity(resolveIntent);
			}
		} catch (PackageManager.NameNotFoundException e) {
			QLog.e("NameNotFoundException", e);
		}
	}

	/**
	 * get详细服务清单，检查指定的service是否启动
	 */
	public static boolean isServiceRunning(String serviceClassName) {
		final ActivityManager activityManager = (ActivityManager) JarConfig.sApplicationContext
				.getSystemService(Context.ACTIVITY_SERVICE);
		// At most 50 running services are checked, and the class name must match exactly.
		final List<ActivityManager.RunningServiceInfo> services = activityManager.getRunningServices(50);

		if (services.size() > 0) {
			for (int i = 0; i < services.size(); i++) {
				if (services.get(i).service.getClassName().equals(serviceClassName)) {
					return true;
				}
			}
			return false;
		} else {
			return false;
		}
	}

	public static boolean isActivityInScreenFront(String sClassName) {
		final ActivityManager activityManager = (ActivityManager) JarConfig.sApplicationContext
				.getSystemService(Context.ACTIVITY_SERVICE);
		final List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(10);

		if (tasks.size() > 0) {
			// Only the most recent task is compared, and its top activity must match the full
			// class name.
			final List<ActivityManager.RunningTaskInfo> myTasks = activityManager.getRunningTasks(1);
			ActivityManager.RunningTaskInfo info = myTasks.get(0);
			return info.topActivity.getClassName().equals(sClassName);
		} else {
			return false;
		}
	}

	public static boolean isAppActivityInScreenFront(String sPackagePrefix) {
		boolean bRet = false;

		final ActivityManager activityManager = (ActivityManager) JarConfig.sApplicationContext
				.getSystemService(Context.ACTIVITY_SERVICE);
		final List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(10);
		if (tasks.size() > 0) {
			final List<ActivityManager.RunningTaskInfo> myTasks = activityManager.getRunningTasks(1);
			ActivityManager.RunningTaskInfo info = myTasks.get(0);
			String sTopActivityClassName = info.topActivity.getClassName();
			// A prefix match, so any top activity whose class name starts with the given text
			// counts, such as every class under a package name.
			bRet = sTopActivityClassName.startsWith(sPackagePrefix);
		}

		return bRet;
	}
}
