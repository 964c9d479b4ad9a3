/*
 * Closes the pager activity on any tap, whether inside or outside the photo; passing 0, 0 to
 * overridePendingTransition right after finish suppresses the exit animation.
 */
package com.valtarix.moa.photoview;

import android.view.View;

class PhotoTapExitListener implements PhotoViewAttacher.PhotoTapListener {
    final PicturePagerActivity.PagerAdapter owner;

    PhotoTapExitListener(PicturePagerActivity.PagerAdapter owner) {
        this.owner = owner;
    }

    @Override
    public void onViewTap(View view, float x, float y) {
        owner.activity.finish();
        owner.activity.overridePendingTransition(0, 0);
    }

    @Override
    public void onOutsideTap() {
        owner.activity.finish();
        owner.activity.overridePendingTransition(0, 0);
    }
}
