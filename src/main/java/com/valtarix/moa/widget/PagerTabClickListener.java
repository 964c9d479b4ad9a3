/*
 * Handles a tap on one tab of PagerSlidingTabStrip. It hides the soft keyboard, switches the
 * strip's viewPager to this tab's position without smooth scrolling, and calls
 * updateScrollPosition with that position and an offset of 0.
 */
package com.valtarix.moa.widget;

import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.valtarix.moa.config.AppConfig;

class PagerTabClickListener implements View.OnClickListener {
    final PagerSlidingTabStrip strip;
    final int position;

    PagerTabClickListener(PagerSlidingTabStrip tabStrip, int position) {
        strip = tabStrip;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        ((InputMethodManager) AppConfig.appContext.getSystemService("input_method"))
                .hideSoftInputFromWindow(strip.viewPager.getWindowToken(), 0);
        strip.viewPager.setCurrentItem(position, false);
        strip.updateScrollPosition(position, 0.0F);
    }
}
