/*
 * Tracks the selected page in the picture pager, refreshes that page's photo view and asks for
 * more history at either end. Reaching the last page requests messages BEHIND that item's message
 * id, and reaching the first page requests them FRONT. The results come back through
 * MessagesCallback.
 */
package com.valtarix.moa.photoview;

import android.support.v4.view.ViewPager;
import android.view.View;

import io.rong.common.RLog;
import io.rong.imlib.RongCommonDefine;

class PageChangeListener implements ViewPager.OnPageChangeListener {


    final PicturePagerActivity activity;

    PageChangeListener(PicturePagerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        RLog.i("PicturePagerActivity", "onPageSelected. position:" + position);
        activity.currentPosition = position;

        // Looks the page view up by an id equal to its position; if none is found, the refresh is
        // skipped.
        View current = activity.viewPager.findViewById(position);
        if (current != null) {
            activity.adapter.updatePhotoView(position, current);
        }

        //load more
        if (position == activity.adapter.getCount() - 1) {
            activity.loadMessages(activity.adapter.getItem(position).getMessageId(),
                    RongCommonDefine.GetMessageDirection.BEHIND);
        } else if (position == 0) {
            activity.loadMessages(activity.adapter.getItem(position).getMessageId(),
                    RongCommonDefine.GetMessageDirection.FRONT);
        }
    }
}
