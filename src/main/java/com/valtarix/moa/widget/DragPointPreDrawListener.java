/*
 * Before the first draw, gives the view a background from DragPointView.createBackground, using
 * the view's bubble color and a radius derived from its measured size. It then sets dragging, so
 * later passes just let drawing go ahead.
 */
package com.valtarix.moa.widget;

import android.view.ViewTreeObserver;

class DragPointPreDrawListener implements
        ViewTreeObserver.OnPreDrawListener {
    final DragPointView view;

    DragPointPreDrawListener(DragPointView pointView) {
        view = pointView;
    }

    @Override
    public boolean onPreDraw() {
        if (!view.dragging) {
            int height = view.getMeasuredHeight();
            int width = view.getMeasuredWidth();
            int size;
            // A view 40 wide and 20 tall gets size 40 and radius 20. A view 20 wide and 40 tall
            // gets size 20 and radius 10.
            if (height > view.getMeasuredWidth())
                size = height / 2;
            else
                size = width;
            int radius = size / 2;
            view.setBackgroundDrawable(DragPointView.createBackground(radius,
                    view.bubbleColor));
            view.dragging = true;
            // Returning false cancels this draw pass, so the view is drawn again with the new
            // background.
            return false;
        } else {
            return true;
        }
    }
}
