/*
 * Writes each animated value into the y coordinate of the bubble's dragCircle and invalidates the
 * bubble so it redraws there. The animator must produce Float values, or the cast fails.
 */
package com.valtarix.moa.widget;

import android.animation.ValueAnimator;

class DragPointYListener implements ValueAnimator.AnimatorUpdateListener {
    final DragPointView.BubbleView owner;

    DragPointYListener(DragPointView.BubbleView bubbleView) {
        owner = bubbleView;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animator) {
        owner.dragCircle.y = ((Float) animator.getAnimatedValue())
                .floatValue();
        owner.invalidate();
    }
}
