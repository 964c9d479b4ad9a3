/*
 * Copies each animated value into the bubble's progress field and invalidates the bubble so it
 * redraws. The animator must produce Integer values, or the cast fails.
 */
package com.valtarix.moa.widget;

import android.animation.ValueAnimator;

class DragPointOffsetListener implements ValueAnimator.AnimatorUpdateListener {
    final DragPointView.BubbleView owner;

    DragPointOffsetListener(DragPointView.BubbleView bubbleView) {
        owner = bubbleView;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animator) {
        owner.progress = ((Integer) animator.getAnimatedValue())
                .intValue();
        owner.invalidate();
    }
}
