/*
 * Adapts the older android.widget.Scroller to the ScrollEngine interface by forwarding each call
 * to one scroller it creates. Callers start a fling, then poll computeScrollOffset and read the
 * current position while it returns true.
 */
package com.renvevex.cropview.scroll;

import android.content.Context;
import android.widget.Scroller;

@SuppressWarnings("deprecation")
public class LegacyScrollerEngine extends ScrollEngine {
    private final Scroller scroller;

    public LegacyScrollerEngine(Context context) {
        scroller = new Scroller(context);
    }

    @Override
    public void fling(int x, int y, int velocityX, int velocityY, int minX, int maxX, int minY, int maxY, int overX, int overY) {
        // Scroller has no overscroll support, so overX and overY are ignored and the fling stops
        // at the given bounds.
        scroller.fling(x, y, velocityX, velocityY, minX, maxX, minY, maxY);
    }

    @Override
    public boolean computeScrollOffset() {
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
