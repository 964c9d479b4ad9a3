package com.valtarix.moa.appguide;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * Layout that takes every touch away from its children by intercepting it. Its own onTouchEvent
 * returns false, so the event is not consumed here and goes back up to the parent.
 */
public class NotouchLayout extends RelativeLayout {

	public NotouchLayout(Context context) {
		super(context);
	}

	public NotouchLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return true;
	}

}
