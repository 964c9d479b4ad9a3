/*
 * Declares callbacks for activity push and pop between named classes, a two-step finish broadcast,
 * and foreground or background moves.
 */
package com.valtarix.android.foundation.framework;

public interface IFoundationBroadCast {
	public void onPushActivity(String fromClsName, String toClsName);

	public void onPreBroadcastFinishMe();

	public void onDoBroadcastFinishMe();

	public void onPopActivity(String fromClsName, String toClsName);

	public void onActivityGoingFront();

	public void onActivityGoingBack();
}
