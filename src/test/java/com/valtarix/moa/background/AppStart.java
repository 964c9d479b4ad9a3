package com.valtarix.moa.background;

import com.valtarix.moa.MOAInitActivity;
import com.valtarix.moa.MainActivity;
import com.valtarix.moa.MoaTestEnv;
import com.valtarix.moa.appguide.GuideStatus;
import com.valtarix.moa.contact.ui.ContactInfoCache;

/**
 * The app's start for a logged-in user, as MainActivity joins it: with no remote-control data yet
 * the main screen opens MOAInitActivity, which pulls that data and the organisation and opens the
 * main screen again.
 */
final class AppStart {

	private AppStart() {
	}

	static MainActivity main(String phone) {
		MoaTestEnv.login(phone);
		GuideStatus.setShown(true);
		MainActivity first = MoaTestEnv.start(MainActivity.class, null);
		final MOAInitActivity init = (MOAInitActivity) MoaTestEnv.follow(first);
		MoaTestEnv.waitFor("the first data pull", () -> init.isFinishing() && ContactInfoCache.getInstance().getContactInfo() != null);
		return (MainActivity) MoaTestEnv.follow(init);
	}
}
