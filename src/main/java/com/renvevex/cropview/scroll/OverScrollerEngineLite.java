package com.renvevex.cropview.scroll;

import android.content.Context;

// Same as OverScrollerEngine, but computes the scroll offset only once per call.
public class OverScrollerEngineLite extends OverScrollerEngine {

	public OverScrollerEngineLite(Context context) {
		super(context);
	}
	
	/**
	 * Advances the scroller exactly once per call and ignores pendingReset.
	 */
	@Override
	public boolean computeScrollOffset() {
		return scroller.computeScrollOffset();
	}
	
}
