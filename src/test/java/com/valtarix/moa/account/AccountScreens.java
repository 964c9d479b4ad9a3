/*
 * Gives the account tests a way to open AccountMainActivity, to reach views inside the fragment
 * that shows a given step, and to read the newest CustomPromptDialog. Every login screen opened
 * here is kept, so closeAll can destroy it after a test.
 */
package com.valtarix.moa.account;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.valtarix.moa.MoaTestEnv;
import com.valtarix.moa.R;
import com.valtarix.moa.SplashActivity;
import com.valtarix.moa.appguide.GuideStatus;
import com.valtarix.moa.widget.CustomPromptDialog;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** What the account tests share: the login screen reached from the app's start, the views of a step, the prompt shown. */
final class AccountScreens {

	private AccountScreens() {
	}

	/**
	 * Holds every controller from open, in order, until closeAll takes each one through pause,
	 * stop and destroy.
	 */
	private static final List<ActivityController<AccountMainActivity>> opened = new ArrayList<ActivityController<AccountMainActivity>>();

	/** The app's start with the guide seen and nobody logged in: the splash screen opens the login screen. */
	static AccountMainActivity openLogin() {
		GuideStatus.setShown(true);
		// start has already idled the splash screen, so the intent it started last is the login
		// screen, which is built here directly rather than through follow.
		return open(shadowOf(MoaTestEnv.start(SplashActivity.class, new Intent())).getNextStartedActivity());
	}

	/**
	 * The login screen started by itself, for a test of a class whose other test opened it from the
	 * app's start: the app ignores a second start of the same screen within a second (OBActivityHelper).
	 */
	static AccountMainActivity loginScreen() {
		return open(new Intent());
	}

	private static AccountMainActivity open(Intent intent) {
		// Built directly rather than through MoaTestEnv.start, so the repeat guard in
		// OBActivityHelper is left as it is.
		ActivityController<AccountMainActivity> screen = Robolectric.buildActivity(AccountMainActivity.class, intent).setup();
		opened.add(screen);
		// Runs what the new screen queued on the main looper, so its first fragment is attached
		// before a caller looks it up.
		MoaTestEnv.idle();
		return screen.get();
	}

	/** Ends the login screens a test opened, as leaving them does, so none of them waits for a later test's IM login. */
	static void closeAll() {
		for (ActivityController<AccountMainActivity> screen : opened) {
			// Drives the activity through onPause, onStop and onDestroy, as leaving it would.
			screen.pause().stop().destroy();
		}
		opened.clear();
	}

	/** The view with this id on the step (fragment tag) the login screen shows. */
	@SuppressWarnings("unchecked")
	static <T extends View> T view(AccountMainActivity screen, String step, int id) {
		// Idles first, so a fragment switch made by a click is committed before the lookup; an
		// unknown tag gives a null fragment and the call throws.
		MoaTestEnv.idle();
		return (T) screen.getSupportFragmentManager().findFragmentByTag(step).getView().findViewById(id);
	}

	static void type(AccountMainActivity screen, String step, int id, String text) {
		// The explicit type argument fixes T to EditText so setText can be called on the result.
		AccountScreens.<EditText>view(screen, step, id).setText(text);
	}

	static void click(AccountMainActivity screen, String step, int id) {
		view(screen, step, id).performClick();
		// Runs what the click queued, such as a fragment switch or a dialog.
		MoaTestEnv.idle();
	}

	/** The text of the prompt dialog shown last, null when none was shown. */
	static String prompt() {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		// Walked from the end, so the newest prompt dialog wins over older ones and over other
		// kinds of dialog.
		for (int i = shown.size() - 1; i >= 0; i--) {
			if (shown.get(i) instanceof CustomPromptDialog) {
				return ((TextView) shown.get(i).findViewById(R.id.custom_prompt_dialog_content)).getText().toString();
			}
		}
		return null;
	}
}
