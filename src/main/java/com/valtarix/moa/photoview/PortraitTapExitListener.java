/*
 * Finishes the portrait activity with no exit animation on any photo tap, whether it lands inside
 * or outside the drawn image.
 */
package com.valtarix.moa.photoview;

import android.view.View;

class PortraitTapExitListener implements PhotoViewAttacher.PhotoTapListener {
    final PortraitPictureActivity activity;

    PortraitTapExitListener(PortraitPictureActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onViewTap(View view, float x, float y) {
        this.activity.finish();
        // overridePendingTransition(0, 0) right after finish suppresses the closing transition.
        this.activity.overridePendingTransition(0, 0);
    }

    @Override
    public void onOutsideTap() {
        this.activity.finish();
        this.activity.overridePendingTransition(0, 0);
    }
}
