/*
 * Holds a root view set by onCreate, resolves view lookups and the context through it, and returns
 * null for both before onCreate.
 */
package com.valtarix.android.foundation.framework;

import android.content.Context;
import android.view.View;

public class OBActivityImpl {
	private View mRootView = null;
	
	protected View findViewById(int id) {
		return mRootView == null ? null : mRootView.findViewById(id);
	}
	
	protected Context getContext() {
		return mRootView == null ? null : mRootView.getContext();
	}
	
	public void onCreate(View root) {
		mRootView = root;
	}
	
}
