/*
 * Gives the app's Robolectric tests one shared harness. It starts a StubServer lazily and
 * publishes its URL through the moa.server system property. It idles the main looper and polls for
 * work that finishes on other threads. It logs a user in by writing a session straight into the
 * server's State and the app's account store. It starts activities and follows the intents a
 * screen fires. Both login and start touch native graphics first, and start clears
 * OBActivityHelper's repeat guard before building each screen.
 */
package com.valtarix.moa;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.os.Looper;

import com.valtarix.android.foundation.framework.OBActivityHelper;
import com.valtarix.moa.account.AccountInfoManager;
import com.valtarix.moa.appguide.GuideStatus;
import com.valtarix.moa.contact.ui.ContactInfoCache;
import com.valtarix.moa.im.ImManager;
import com.valtarix.moa.im.IMModule;

import io.rong.message.TextMessage;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.util.concurrent.Callable;

import stub.server.State;
import stub.server.StubServer;

/**
 * What the app's job tests share: the backend stand-in, started once per test JVM on a free loopback
 * port, with the setting that points the app at it (call {@link #server()} from @BeforeClass, before the
 * app is created); waiting for requests that run on worker threads; a seeded user logged in as the app
 * logs one in; and following the activities a screen starts.
 */
public final class MoaTestEnv {

	/**
	 * Shared by every test class in the JVM; set once under the class lock by server() and never
	 * stopped or replaced here.
	 */
	private static StubServer server;

	private MoaTestEnv() {
	}

	public static synchronized StubServer server() {
		if (server == null) {
			try {
				// Port 0 lets the OS pick a free port; the address actually bound is read back
				// through url().
				server = StubServer.start(0);
			} catch (Exception e) {
				// A failed start is rethrown unchecked, so a @BeforeClass caller needs no throws
				// clause; server stays null and the next call tries again.
				throw new IllegalStateException(e);
			}
			// Set only after a successful start, and only once, since later calls return before
			// reaching here.
			System.setProperty("moa.server", server.url());
		}
		return server;
	}

	/**
	 * Robolectric's native graphics sets up its JNI class constants on first use, keeping the calling
	 * thread's JNIEnv in one global while it does. Two threads that first reach it at once (the picture
	 * grid's two thumbnail loaders, say) swap their envs under it, and the JVM aborts with "JniConstants:
	 * Class not found". Reached here, on the main thread before a login or a screen, it is set up before
	 * any of the app's threads decodes a picture.
	 */
	private static void setUpNativeGraphics() {
		// The bitmap is 1x1 at 4 bytes a pixel, so a 4-byte buffer is just large enough for
		// copyPixelsToBuffer, which throws on a smaller one.
		Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(ByteBuffer.allocate(4));
	}

	public static void idle() {
		// Runs every task already queued on the main looper, including ones that worker threads
		// posted before this call; tasks posted later wait for the next idle.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Idles the main looper until the condition holds (requests answer on worker threads); fails after 10 s. */
	public static void waitFor(String what, Callable<Boolean> condition) {
		// Measured in wall-clock time, since the work being awaited runs on real threads.
		long end = System.currentTimeMillis() + 10000;
		try {
			while (true) {
				// Idling before each check lets callbacks that workers posted to the main looper
				// run, so the condition sees their effect.
				idle();
				// A null from the condition counts as false rather than failing on unboxing.
				if (Boolean.TRUE.equals(condition.call())) {
					return;
				}
				// Checked after the condition, so the last poll happens past the deadline before
				// the failure is raised.
				if (System.currentTimeMillis() > end) {
					throw new AssertionError("timed out waiting for " + what);
				}
				// A 20 ms pause between polls gives the worker threads time to run; about 500
				// polls fit in the 10 s.
				Thread.sleep(20);
			}
		} catch (AssertionError e) {
			throw e;
		} catch (Exception e) {
			// An exception thrown by the condition, or an interrupt during the sleep, becomes an
			// assertion failure labelled with what was awaited.
			throw new AssertionError(what, e);
		}
	}

	/**
	 * Logs a seeded user in as the app does after a login: a new session, stored, and the IM connected,
	 * once the app's IM setup (run at its start on a worker thread) is done.
	 */
	public static void login(String phone) {
		// Done before the wait, while the app's own threads may not yet have decoded a picture.
		setUpNativeGraphics();
		// The first null check keeps the provider lookup from running before ImManager has an
		// instance.
		waitFor("the IM setup", () -> ImManager.getInstance() != null
				&& ImManager.getInstance().getMessageProvider(TextMessage.class) != null);
		// Calls server() rather than reading the field, so a login also works in a class whose
		// @BeforeClass did not start the server.
		State st = server().state();
		String userId, session, name;
		int sex;
		// Locked on State, as the tests also do, so the lookup and the session insert happen as
		// one step; the user's fields are copied out so nothing from State is read after the lock
		// is released.
		synchronized (st) {
			State.User u = st.userByPhone(phone);
			userId = u.id;
			name = u.name;
			sex = u.sex;
			// A new token is made on each call, so two logins of one user hold different sessions;
			// sessions maps the token to the user id.
			session = st.randomHex(16);
			st.sessions.put(session, userId);
		}
		// Stores phone, id, session, the IM token that State derives from the user id, name, sex
		// and an avatar URL served by the StubServer.
		AccountInfoManager.INSTANCE.setLoginInfo(phone, userId, session, State.imToken(userId), name, sex,
				server().url() + "/user/avatar?userId=" + userId);
		// Runs after the account is stored, because the connect takes its data from
		// getAccountData().
		IMModule.getInstance(RuntimeEnvironment.getApplication())
				.connectIM(AccountInfoManager.INSTANCE.getAccountData());
		// Lets the connect callbacks queued on the main looper run before the test continues.
		idle();
	}

	/**
	 * The main screen of a logged-in user as the app's start joins it: with no remote-control data yet,
	 * MainActivity opens MOAInitActivity, which pulls it and the organisation and opens the main screen again.
	 */
	public static MainActivity startMain(String phone) {
		login(phone);
		// Marks the guide as seen, so the start does not route to it.
		GuideStatus.setShown(true);
		MainActivity main = start(MainActivity.class, null);
		// follow returns null when MainActivity started no MOAInitActivity; the first main is then
		// returned as built.
		final MOAInitActivity init = follow(main, MOAInitActivity.class);
		if (init != null) {
			// The wait ends only when init is finishing and the contact cache holds data.
			waitFor("the first data pull", () -> init.isFinishing() && ContactInfoCache.getInstance().getContactInfo() != null);
			// The MainActivity that init opened replaces the first one as the result, or null if
			// init started none.
			main = follow(init, MainActivity.class);
		}
		return main;
	}

	public static <T extends Activity> T start(Class<T> cls, Intent intent) {
		setUpNativeGraphics();
		// The app drops a second start of one screen within a second (OBActivityHelper); a test's next
		// screen comes sooner than a person's tap, so the guard starts afresh with each screen.
		try {
			// The field is static, hence the null target in set; resetting it to null makes the
			// next start count as the first.
			Field last = OBActivityHelper.class.getDeclaredField("mLastClass");
			last.setAccessible(true);
			last.set(null, null);
		} catch (ReflectiveOperationException e) {
			// A renamed or removed field fails the test at once, instead of leaving the guard in
			// place to drop screens.
			throw new AssertionError(e);
		}
		// setup() runs create, start, post-create, resume and visible, so the screen is fully
		// shown before its queued work is idled.
		T activity = Robolectric.buildActivity(cls, intent).setup().get();
		idle();
		return activity;
	}

	/**
	 * Starts the activity of the app that {@code from} started last, as Android would; null when it
	 * started none. Screens started outside the app (a permission request) are passed over.
	 */
	public static Activity follow(Activity from) {
		return follow(from, Activity.class);
	}

	/** As {@link #follow(Activity)}, for the last started screen of class {@code cls}; the others are dropped. */
	public static <T extends Activity> T follow(Activity from, Class<T> cls) {
		// Each intent read here is consumed, newest first; intents passed over before a match are
		// gone for later calls.
		for (Intent next; (next = shadowOf(from).getNextStartedActivity()) != null; ) {
			// Resolved against the app's manifest; null means none of the app's activities handles
			// the intent.
			ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(next, 0);
			if (target == null) {
				continue;
			}
			try {
				Class<?> c = Class.forName(target.activityInfo.name);
				// Returning on the first match leaves any older intents still queued on from.
				if (cls.isAssignableFrom(c)) {
					// Built through start(), so the repeat guard is reset and native graphics are
					// set up for this screen too.
					return start(c.asSubclass(cls), next);
				}
			} catch (ClassNotFoundException e) {
				throw new AssertionError(e);
			}
		}
		// Reached when the queue runs out without an intent of class cls; every intent read on the
		// way is gone.
		return null;
	}
}
