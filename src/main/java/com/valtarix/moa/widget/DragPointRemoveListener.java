/*
 * When the animation ends, detaches the bubble from its parent. The parent must still be a
 * ViewGroup at that point, or the cast fails.
 */
package com.valtarix.moa.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.ViewGroup;

class DragPointRemoveListener extends AnimatorListenerAdapter {
    final DragPointView.BubbleView owner;

    DragPointRemoveListener(DragPointView.BubbleView bubbleView) {
        owner = bubbleView;
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        ((ViewGroup) owner.getParent()).removeView(owner);
    }
}
