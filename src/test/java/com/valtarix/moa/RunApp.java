/*
 * Drives the app from its launcher intent through at most ten screens, breadth first. Each screen
 * is built, then idled for up to 3 s until it starts others. The app's intents that the screen
 * started are queued, and its visible view tree is printed. Only the last screen built is rendered
 * to a PNG. The system properties moa.login and moa.build.dir choose an optional returning user
 * and the output root.
 */
package com.valtarix.moa;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valtarix.moa.appguide.GuideStatus;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Not a test: the app's start. Starts the backend stand-in on a free loopback port, points the app at it,
 * starts the manifest's launcher activity and follows each activity it starts, printing each screen's
 * view tree and writing a PNG of the last one under target/run/. Run: mvn -q test -Dtest=RunApp
 * (-Dmoa.login=PHONE first logs that seeded user in, as a returning user, so the start reaches MainActivity)
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class RunApp {

	/**
	 * Runs before the app is created for the test, so moa.server is set when the app reads it.
	 */
	@BeforeClass
	public static void startServer() {
		System.out.println("backend stand-in at " + MoaTestEnv.server().url());
	}

	@Test
	public void run() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// The empty default means no login; any other value is taken as a seeded user's phone.
		String phone = System.getProperty("moa.login", "");
		if (!phone.isEmpty()) {
			// a returning user: logged in, the guide seen
			MoaTestEnv.login(phone);
			GuideStatus.setShown(true);
			System.out.println("logged in as " + phone);
		}
		// a device whose user has granted the app's runtime permissions
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE);
		Deque<Intent> pending = new ArrayDeque<>();
		// The launcher entry of the app's own package starts the queue on its own.
		pending.add(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		Activity activity = null;
		// The cap of 10 bounds screens that keep opening one another; a screen that starts none
		// empties the queue and ends the run early.
		for (int step = 0; !pending.isEmpty() && step < 10; step++) {
			Intent intent = pending.poll();
			// Built directly, not through MoaTestEnv.start, so OBActivityHelper's repeat guard is
			// not reset between screens here.
			Class<? extends Activity> cls = Class.forName(
					app.getPackageManager().resolveActivity(intent, 0).activityInfo.name).asSubclass(Activity.class);
			activity = Robolectric.buildActivity(cls, intent).setup().get();
			// the screen's requests answer on worker threads: idle until it starts other screens, at most 3 s
			List<Intent> started = new ArrayList<>();
			// Stops at the first pass that collects any intent; intents started after that pass
			// are not read.
			for (long end = System.currentTimeMillis() + 3000; started.isEmpty() && System.currentTimeMillis() < end; ) {
				MoaTestEnv.idle();
				for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
					if (app.getPackageManager().resolveActivity(next, 0) == null) {
						System.out.println("-- started outside the app: " + next);
					} else {
						// Adding each at the front reverses the newest-first order, so started
						// ends oldest first and screens are visited in the order they were
						// started.
						started.add(0, next); // the host hands the latest first
					}
				}
				Thread.sleep(20);
			}
			// Queued behind the screens already pending, which makes the walk breadth first.
			pending.addAll(started);
			System.out.println("== " + cls.getName());
			// Printed after the wait, so the tree shows what answered requests filled in.
			dump(activity.getWindow().getDecorView(), "");
		}
		// activity is the last screen built; it is not null here because the loop always runs once
		// for the launch intent.
		View root = activity.getWindow().getDecorView();
		// Sized to the decor view's laid-out size; for a full-screen decor view under
		// w360dp-h640dp-hdpi that is 540x960 pixels (360x640 dp at a 1.5 scale). A zero width or
		// height would make createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// With the defaults, a last screen of class X is written to target/run/X.png, and a later
		// run overwrites it.
		File png = new File(System.getProperty("moa.build.dir", "target"), "run/" + activity.getClass().getSimpleName() + ".png");
		// mkdirs returns false when run/ already exists, which is ignored here.
		png.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(png)) {
			// Quality 100 has no effect on PNG, which is lossless.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot " + png.getAbsolutePath());
	}

	private static void dump(View v, String indent) {
		// A hidden or gone view is skipped together with its whole subtree.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		// A view without an id has View.NO_ID, which is -1, so only positive ids are looked up by
		// entry name.
		String id = v.getId() > 0 ? " @" + v.getResources().getResourceEntryName(v.getId()) : "";
		// Also covers EditText and Button, which are TextViews.
		String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
		System.out.println(indent + v.getClass().getSimpleName() + id + text
				+ " " + v.getWidth() + "x" + v.getHeight());
		if (v instanceof ViewGroup) {
			// Children print two spaces deeper than their parent.
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				dump(((ViewGroup) v).getChildAt(i), indent + "  ");
			}
		}
	}
}
