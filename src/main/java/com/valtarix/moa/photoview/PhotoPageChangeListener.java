/*
 * Tracks the photo fragment's current page, rebinds the selected page and fetches more history at
 * the edges. Reaching the last page loads messages BEHIND its message id, and reaching the first
 * loads messages FRONT of it; the results come back through PhotoHistoryCallback.
 */
package com.valtarix.moa.photoview;

import android.support.v4.view.ViewPager;
import android.view.View;

import io.rong.common.RLog;
import io.rong.imlib.RongCommonDefine;

class PhotoPageChangeListener implements ViewPager.OnPageChangeListener {
    final PhotoFragment fragment;

    PhotoPageChangeListener(PhotoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPix) {
    }

    @Override
    public void onPageSelected(int position) {
        RLog.i("PhotoFragment", "onPageSelected. position:" + position);
        this.fragment.currentIndex = position;
        // A page view is found only if its view id equals its position; a page not built yet is
        // skipped.
        View view = this.fragment.viewPager.findViewById(position);
        if (view != null) {
            this.fragment.pagerAdapter.bindPage(position, view, this.fragment.pageLoadCallback);
        }
        // The last-page test comes first, so with a single page only BEHIND is requested, never
        // FRONT.
        if (position == this.fragment.pagerAdapter.getCount() - 1) {
            this.fragment.loadHistory(this.fragment.pagerAdapter.getItem(position).getMessageId(), RongCommonDefine.GetMessageDirection.BEHIND);
        } else if (position == 0) {
            this.fragment.loadHistory(this.fragment.pagerAdapter.getItem(position).getMessageId(), RongCommonDefine.GetMessageDirection.FRONT);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
