/*
 * Records the selected page in the activity for the touch listener and moves the indicator dot to
 * it. The scroll callbacks are left empty.
 */
package com.valtarix.moa.appguide;

/**
 * 记录当前页并更新指示器
 */
class WelcomePageChangeListener implements ViewPager.OnPageChangeListener {
	final WelcomeGuideActivity activity;

	WelcomePageChangeListener(WelcomeGuideActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(final int position) {
		if (activity.indicator != null) {
			// The indicator has one dot fewer than the pages, so selecting the exit page is
			// ignored and the previous dot stays lit.
			activity.indicator.setSelectedIndex(position);
		}
		activity.currentPosition = position;
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}
}
