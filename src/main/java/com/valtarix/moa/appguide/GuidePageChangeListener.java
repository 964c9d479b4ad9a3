/*
 * Keeps GuideActivity in step with the pager by storing the newly selected page and calling
 * showPage for it. The scroll callbacks are left empty.
 */
package com.valtarix.moa.appguide;

import android.support.v4.view.ViewPager.OnPageChangeListener;

/**
 * 切换到特定视图
 */
class GuidePageChangeListener implements OnPageChangeListener {

    final GuideActivity activity;

    GuidePageChangeListener(GuideActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageSelected(int index) {
        activity.currentPage = index;
        activity.showPage(activity.currentPage);
    }

}
