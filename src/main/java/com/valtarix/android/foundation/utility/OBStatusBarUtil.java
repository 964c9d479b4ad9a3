/*
 * Tints the status bar of an activity, choosing the method by API level; below API 19 both methods
 * leave the status bar as it is. setColor gives the bar a solid colour. setSelfDefineView instead
 * lets the given root draw under a transparent bar. From API 21 the translucent flag is cleared
 * because it would override the window's bar colour. On API 19 and 20 a tagged view of the bar's
 * height is added to the decor view, where later calls find it and only recolour it.
 */
package com.valtarix.android.foundation.utility;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * Status bar tinting. From API 21 the window colours the bar itself; on API 19 and 20 the bar is
 * made translucent and a view of the bar's height, in the colour, is laid under it.
 */
public class OBStatusBarUtil {

	/**
	 * Tags the added bar view so that repeated calls find and reuse it instead of stacking new
	 * ones.
	 */
	private static final String TAG_STATUS_BAR_VIEW = "OBStatusBarUtil.statusBar";

	public static void setColor(Activity activity, int color) {
		Window window = activity.getWindow();
		if (Build.VERSION.SDK_INT >= 21) {
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			// The window paints the bar only with this flag set, so setStatusBarColor needs it.
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(color);
		} else if (Build.VERSION.SDK_INT >= 19) {
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			ViewGroup decorView = (ViewGroup) window.getDecorView();
			View statusBar = decorView.findViewWithTag(TAG_STATUS_BAR_VIEW);
			if (statusBar == null) {
				statusBar = new View(activity);
				statusBar.setTag(TAG_STATUS_BAR_VIEW);
				decorView.addView(statusBar, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						getStatusBarHeight(activity)));
			}
			statusBar.setBackgroundColor(color);
			// The content keeps clear of the bar, which now lies over it.
			ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
			if (content.getChildCount() > 0) {
				// The first child of the content view must be a ViewGroup that lets children fit
				// system windows; with no child yet, nothing is padded.
				content.getChildAt(0).setFitsSystemWindows(true);
			}
		}
	}

	/**
	 * Sets root as the content view and lets it draw under a transparent status bar; the caller
	 * chooses which view fits the system windows.
	 */
	public static void setSelfDefineView(Activity activity, View root) {
		activity.setContentView(root);
		Window window = activity.getWindow();
		if (Build.VERSION.SDK_INT >= 21) {
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			// LAYOUT_FULLSCREEN lets the content extend under the bar, and LAYOUT_STABLE keeps the
			// insets the same when the bars show or hide.
			window.getDecorView().setSystemUiVisibility(
					View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
			window.setStatusBarColor(Color.TRANSPARENT);
		} else if (Build.VERSION.SDK_INT >= 19) {
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
	}

	private static int getStatusBarHeight(Activity activity) {
		int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
		// Zero when the platform has no such dimension, which leaves the added view with no
		// height.
		return resourceId > 0 ? activity.getResources().getDimensionPixelSize(resourceId) : 0;
	}
}
