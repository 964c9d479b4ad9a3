/*
 * Helpers that start the main screen for a given phone's user and reach the Me tab. main() first
 * ends any earlier login, and meTab() builds on main() by tapping the tab and draining pending
 * work.
 */
package com.valtarix.moa.personal;

import android.support.v4.app.Fragment;
import android.view.View;

import com.valtarix.moa.MainActivity;
import com.valtarix.moa.MoaTestEnv;
import com.valtarix.moa.R;
import com.valtarix.moa.account.AccountInfoManager;

/**
 * The app's start for a logged-in user (MoaTestEnv.startMain), after the previous user's logout, and the Me tab.
 */
final class MeStart {

	private MeStart() {
	}

	static MainActivity main(String phone) {
		if (AccountInfoManager.INSTANCE.isLogin()) {
			// The previous user's data goes with the logout, so the start pulls the new user's.
			AccountInfoManager.INSTANCE.logout();
		}
		return MoaTestEnv.startMain(phone);
	}

	/** The Me tab's view. */
	static View meView(MainActivity main) {
		// Returns the view of the first PersonalFragment found, or null when the fragment manager
		// holds none.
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
		// Idling after the tap lets the work it posted run before the caller reads the tab.
		MoaTestEnv.idle();
		return main;
	}
}
