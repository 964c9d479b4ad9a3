/*
 * Moves the tab strip's indicator to the pager's current page once, after the first layout pass
 * has sized the tabs.
 */
package com.valtarix.moa.widget;

import android.view.ViewTreeObserver;

/**
 * Runs once after the tabs are laid out: moves the indicator to the pager's current page.
 */
class LayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final PagerSlidingTabStrip strip;

    LayoutListener(PagerSlidingTabStrip strip) {
        this.strip = strip;
    }

    @Override
    public void onGlobalLayout() {
        // It unregisters itself first, so later layout passes do not jump the indicator back while
        // the user scrolls.
        strip.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        strip.updateScrollPosition(strip.viewPager.getCurrentItem(), 0f);
    }
}
