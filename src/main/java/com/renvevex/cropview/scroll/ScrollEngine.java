/*
 * Picks a fling scroller suited to the platform version and puts it behind one abstract interface,
 * which CropView drives the same way on every version. getScroller returns one of three
 * subclasses, chosen by SDK_INT. The fling bounds and overscroll ranges follow the Scroller and
 * OverScroller fling arguments.
 */
package com.renvevex.cropview.scroll;

import android.content.Context;
import android.os.Build;

/**
 * The fling scroller a CropView uses, over whichever scroller the platform offers.
 */
public abstract class ScrollEngine {

	/**
	 * Scroller before API 9, OverScroller before API 14, then the lighter OverScroller engine.
	 */
	public static ScrollEngine getScroller(Context context) {
		if (Build.VERSION.SDK_INT < 9) {
			return new LegacyScrollerEngine(context);
		} else if (Build.VERSION.SDK_INT < 14) {
			return new OverScrollerEngine(context);
		} else {
			return new OverScrollerEngineLite(context);
		}
	}

	/**
	 * Starts a fling from x, y; the position stays within the min and max bounds, plus overX and
	 * overY of overscroll.
	 */
	public abstract void fling(int x, int y, int velocityX, int velocityY, int minX, int maxX, int minY, int maxY,
			int overX, int overY);

	/**
	 * Advances the scroll; true while it still runs.
	 */
	public abstract boolean computeScrollOffset();

	public abstract boolean isFinished();

	public abstract void forceFinished(boolean finished);

	public abstract int getCurrX();

	public abstract int getCurrY();
}
