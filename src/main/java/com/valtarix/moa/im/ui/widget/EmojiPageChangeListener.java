/*
 * Keeps the EmojiPanel's dot indicator and currentPage in step with the ViewPager as the user
 * swipes between emoji pages.
 */
package com.valtarix.moa.im.ui.widget;

import android.support.v4.view.ViewPager;

class EmojiPageChangeListener implements ViewPager.OnPageChangeListener {

    final EmojiPanel pager;

    EmojiPageChangeListener(EmojiPanel pager) {
        this.pager = pager;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // The old page must be read before currentPage is overwritten so its dot can be reset.
        this.pager.updateIndicator(this.pager.currentPage, position);
        this.pager.currentPage = position;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
