/*
 * Adapts android.widget.OverScroller to the ScrollEngine interface by forwarding flings, animation
 * steps, position reads and stopping to one scroller the engine owns. Callers start with fling,
 * then call computeScrollOffset each frame and read getCurrX and getCurrY while it returns true.
 */
package com.renvevex.cropview.scroll;

import android.content.Context;
import android.widget.OverScroller;

public class OverScrollerEngine extends ScrollEngine {
	/**
	 * Protected so that subclasses can drive the same scroller directly.
	 */
	protected final OverScroller scroller;

	// when set, computeScrollOffset() advances the scroller once more before reporting
	private boolean pendingReset = false;
	
	public OverScrollerEngine(Context context) {
		scroller = new OverScroller(context);
	}
	
	@Override
	public void fling(int x, int y, int vx, int vy, int minX, int maxX, int minY, int maxY, int overScrollX, int overScrollY) {
		// Unlike the legacy engine, the overscroll distances are passed through, so the fling can
		// travel past the bounds and spring back.
		scroller.fling(x, y, vx, vy, minX, maxX, minY, maxY, overScrollX, overScrollY);
	}
	
	@Override
	public boolean computeScrollOffset() {
		if (pendingReset) {
			scroller.computeScrollOffset();
			pendingReset = false;
		}
		return scroller.computeScrollOffset();
	}
	
	@Override
	public boolean isFinished() {
		return scroller.isFinished();
	}
	
	@Override
	public void forceFinished(boolean finished) {
		scroller.forceFinished(finished);
	}

	@Override
	public int getCurrX() {
		return scroller.getCurrX();
	}

	@Override
	public int getCurrY() {
		return scroller.getCurrY();
	}
}
