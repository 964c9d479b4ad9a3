/*
 * Fades pages by their offset from the centre, with alpha 1 - |position| inside [-1, 1] and 0
 * outside.
 */
package com.valtarix.moa.appguide;

import android.view.View;

public class FadePageTransformer implements ViewPager.PageTransformer {
	@Override
	public void transformPage(View page, float position) {
		if (position < -1) {
			page.setAlpha(0);
		} else if (position <= 1) {
			// A page a quarter of the way off centre (position 0.25 or -0.25) is drawn at alpha
			// 0.75.
			page.setAlpha(1 - Math.abs(position));
		} else {
			page.setAlpha(0);
		}
	}
}
