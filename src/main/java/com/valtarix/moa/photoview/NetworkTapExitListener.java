/*
 * Closes the network preview with no exit animation whenever the photo view reports a tap, whether
 * it lands on the drawn image or outside it.
 */
package com.valtarix.moa.photoview;

import android.view.View;

class NetworkTapExitListener implements PhotoViewAttacher.PhotoTapListener {
    final NetworkPicturePreviewActivity.NetworkPagerAdapter adapter;

    NetworkTapExitListener(NetworkPicturePreviewActivity.NetworkPagerAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onViewTap(View view, float x, float y) {
        this.adapter.activity.finish();
        this.adapter.activity.overridePendingTransition(0, 0);
    }

    @Override
    public void onOutsideTap() {
        this.adapter.activity.finish();
        this.adapter.activity.overridePendingTransition(0, 0);
    }
}
