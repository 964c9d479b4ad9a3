/*
 * Keeps the network preview activity's current index in step with the pager and rebinds the newly
 * selected page's view through the adapter.
 */
package com.valtarix.moa.photoview;

import android.support.v4.view.ViewPager;
import android.view.View;

import io.rong.common.RLog;

class NetworkPageChangeListener implements ViewPager.OnPageChangeListener {
    final NetworkPicturePreviewActivity activity;

    NetworkPageChangeListener(NetworkPicturePreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPix) {
    }

    @Override
    public void onPageSelected(int position) {
        RLog.i("PicturePagerActivity", "onPageSelected. position:" + position);
        this.activity.currentIndex = position;
        // A page view is found only if its view id equals its position; a page not created yet
        // gives null and is skipped.
        View view = this.activity.viewPager.findViewById(position);
        if (view != null) {
            this.activity.adapter.bindPage(position, view);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
