/*
 * When the animation ends, removes the bubble from its parent and shows the bubble's outer view
 * again. The parent must still be a ViewGroup at that point, or the cast fails.
 */
package com.valtarix.moa.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.ViewGroup;

class DragPointRestoreListener extends AnimatorListenerAdapter {
    final DragPointView.BubbleView owner;

    DragPointRestoreListener(DragPointView.BubbleView bubbleView) {
        owner = bubbleView;
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        ((ViewGroup) owner.getParent()).removeView(owner);
        owner.outer.setVisibility(View.VISIBLE);
    }
}
