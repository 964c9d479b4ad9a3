/*
 * Scroller that ignores whatever duration the caller passes and always animates for its own
 * duration, which is 5000 ms unless setDuration changes it.
 */
package com.valtarix.moa.appguide;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * Scroller that always uses a fixed duration.
 */
public class FixedDurationScroller extends Scroller {
    private int duration = 5000;
    public FixedDurationScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }
    public void setDuration(int duration) {
        this.duration = duration;
    }
    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // The caller's duration argument is dropped on purpose, so a pager cannot shorten or
        // lengthen the animation.
        super.startScroll(startX, startY, dx, dy, this.duration);
    }
    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        // The four-argument form would normally use the Scroller default, but here it also uses
        // the fixed value.
        super.startScroll(startX, startY, dx, dy, duration);
    }
}
