package com.valtarix.moa.personal;

import android.support.v4.app.Fragment;
import android.view.View;

import com.valtarix.moa.MOAInitActivity;
import com.valtarix.moa.MainActivity;
import com.valtarix.moa.MoaTestEnv;
import com.valtarix.moa.R;
import com.valtarix.moa.account.AccountInfoManager;
import com.valtarix.moa.appguide.GuideStatus;
import com.valtarix.moa.contact.ui.ContactInfoCache;

/**
 * The app's start for a logged-in user as MainActivity joins it: the first data pull through
 * MOAInitActivity, then the main screen again.
 */
final class MeStart {

	private MeStart() {
	}

	static MainActivity main(String phone) {
		if (AccountInfoManager.INSTANCE.isLogin()) {
			// The previous user's data goes with the logout, so the start pulls the new user's.
			AccountInfoManager.INSTANCE.logout();
		}
		MoaTestEnv.login(phone);
		GuideStatus.setShown(true);
		MainActivity first = MoaTestEnv.start(MainActivity.class, null);
		final MOAInitActivity init = (MOAInitActivity) MoaTestEnv.follow(first);
		MoaTestEnv.waitFor("the first data pull", () -> init.isFinishing() && ContactInfoCache.getInstance().getContactInfo() != null);
		return (MainActivity) MoaTestEnv.follow(init);
	}

	/** The Me tab's view. */
	static View meView(MainActivity main) {
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f instanceof PersonalFragment) {
				return f.getView();
			}
		}
		return null;
	}

	static MainActivity meTab(String phone) {
		MainActivity main = main(phone);
		main.findViewById(R.id.main_activity_me_rl).performClick();
		MoaTestEnv.idle();
		return main;
	}
}
