/*
 * Keeps the preview screen in step with the pager. On each page selection it stores the index,
 * shows a one-based "n/total" label, and sets the select checkbox from that picture's flag.
 */
package com.valtarix.moa.photoview;

import android.support.v4.view.ViewPager;

class PreviewPageChangeListener implements ViewPager.OnPageChangeListener {
    final PicturePreviewActivity activity;

    PreviewPageChangeListener(PicturePreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        activity.index = position;
        // For example, position 2 of 5 items shows "3/5".
        activity.pageIndexText.setText(String.format("%d/%d", position + 1, activity.picItems.size()));
        activity.selectBox.setChecked(activity.picItems.get(position).selected);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
