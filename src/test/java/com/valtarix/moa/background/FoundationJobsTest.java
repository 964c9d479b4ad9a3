/*
 * Checks the app's foundation jobs: foreground and background tracking by started screens, with
 * the launch event it logs, the finish-all broadcast, queued toasts and tips on a screen, and the
 * image cache's disk copy. Time is driven by idling Robolectric's main looper for set durations,
 * so delayed work such as the one-second background switch or the toast's two seconds runs at a
 * known point. Statistics are checked by reading the files the statistics manager writes under the
 * app's files folder.
 */
package com.valtarix.moa.background;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valtarix.android.foundation.framework.OBTips;
import com.valtarix.android.foundation.framework.OBToast;
import com.valtarix.android.foundation.utility.OBImageCache;
import com.valtarix.moa.MOAReloginActivity;
import com.valtarix.moa.MainApplication;
import com.valtarix.moa.MoaTestEnv;
import com.valtarix.moa.config.AppConfig;
import com.valtarix.moa.diagnostics.StatisticsManager;
import com.valtarix.moa.personal.settings.AboutUsActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class FoundationJobsTest {

	@BeforeClass
	public static void server() {
		MoaTestEnv.server();
	}

	/** Drops the toasts' timer, started by the app's start, whose ticks Robolectric's next test would not see. */
	@After
	public void releaseToast() {
		OBToast.releaseToast();
	}

	/**
	 * The app is in the foreground while any of its screens is started: moving between screens or
	 * a return within a second changes nothing and logs no new launch; the last screen stopped
	 * sends it to the background a second later.
	 */
	@Test
	public void foregroundAndBackgroundFollowTheScreens() throws Exception {
		MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
		// setup() takes the first screen to resumed; idling lets the app record that it is in the
		// foreground.
		ActivityController<MOAReloginActivity> first = Robolectric.buildActivity(MOAReloginActivity.class).setup();
		MoaTestEnv.idle();
		assertTrue(app.isInForground());
		ActivityController<AboutUsActivity> second = Robolectric.buildActivity(AboutUsActivity.class).setup();
		// Both screens are stopped and the second is restarted before any idling, so the gap stays
		// under the one-second grace and no switch to the background happens.
		first.pause().stop();
		second.pause().stop();
		second.restart().resume();
		// Two seconds of idling, well past the grace, leave the app in the foreground, and
		// last_launch_time still at 0 shows that no launch was recorded.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(app.isInForground());
		assertEquals(0, AppConfig.sharedPreferences.getLong("last_launch_time", 0));

		second.pause().stop();
		// With no started screen left, the delayed switch fires within these two seconds: the app
		// goes to the background and a launch time is stored.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertFalse(app.isInForground());
		assertTrue(AppConfig.sharedPreferences.getLong("last_launch_time", 0) > 0);
		StatisticsManager.getInstance().logEvent("tab_me");
		final File events = new File(app.getFilesDir(), "statistics/statistics.tmp");
		// The file is polled until it holds the tab_me event logged after the switch, and only
		// then are the launch events counted.
		MoaTestEnv.waitFor("the events", () -> events.exists() && read(events).contains("\"ei\":\"tab_me\""));
		// split with limit -1 keeps trailing empty pieces, so pieces minus one counts the matches
		// even when the file ends with one; "aXbX" gives 3 pieces, so 2 matches. Exactly one
		// launch must be logged.
		assertEquals(1, read(events).split("\"ei\":\"launch\"", -1).length - 1);
	}

	/** The finish-all broadcast closes every open screen. */
	@Test
	public void finishAllBroadcastClosesEveryScreen() {
		MOAReloginActivity first = Robolectric.buildActivity(MOAReloginActivity.class).setup().get();
		AboutUsActivity second = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
		((MainApplication) RuntimeEnvironment.getApplication()).clearActivityTaskStack();
		MoaTestEnv.idle();
		assertTrue(first.isFinishing());
		assertTrue(second.isFinishing());
	}

	/** A toast shows on its screen at the next tick and goes after its two seconds; a repeat in the queue is dropped; tips show and hide. */
	@Test
	public void toastsAndTipsShowOnTheScreenAndGo() {
		AboutUsActivity screen = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
		FrameLayout root = (FrameLayout) screen.findViewById(android.R.id.content);
		// The toast is set up for this screen before anything is shown.
		OBToast.initToast(screen);
		OBToast.showToast(root, "已保存");
		// The second identical toast is queued while the first still waits for its tick, and it is
		// dropped.
		OBToast.showToast(root, "已保存");
		// At 500 ms one toast shows, at 2500 ms it has gone after its two seconds, and at 3500 ms
		// there is still none, which shows the repeat never appeared later.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals(1, countText(root, "已保存"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		assertEquals(0, countText(root, "已保存"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertEquals(0, countText(root, "已保存"));

		RelativeLayout container = new RelativeLayout(screen);
		OBTips tips = new OBTips(screen, android.R.layout.simple_list_item_1);
		// show returns true when it adds the tips view and false when the view is already showing,
		// so the container keeps exactly one child until dismiss removes it.
		assertTrue(tips.show(container));
		assertFalse(tips.show(container));
		assertEquals(1, container.getChildCount());
		tips.dismiss();
		assertEquals(0, container.getChildCount());
	}

	/** A downloaded image is kept on disk and found there once the memory cache is cleared. */
	@Test
	public void imageCacheKeepsDownloadsOnDisk() {
		final String url = MoaTestEnv.server().url() + "/static/img/notice.png";
		final Bitmap[] loaded = new Bitmap[1];
		OBImageCache.ImageCacheDelegate delegate = new OBImageCache.ImageCacheDelegate() {
			@Override
			public void imageLoaded(Bitmap bmp, String u) {
				loaded[0] = bmp;
			}

			@Override
			public void imageFailed(String u) {
			}
		};
		// The stub server serves this image, and the delegate stores the bitmap once it is loaded.
		OBImageCache.shared().asyncGetImageByUrl(url, true, delegate);
		MoaTestEnv.waitFor("the image", () -> loaded[0] != null);
		// The file at the cache's path for this URL must be non-empty once the load is done.
		assertTrue(new File(OBImageCache.shared().getFilePathByUrl(url)).length() > 0);
		OBImageCache.shared().clearMemoryCache();
		assertNull(OBImageCache.shared().getBitmapFromMemCache(url));
		// With the memory cache emptied, getCacheBitmapByUrl still returns the image, so it comes
		// from the disk copy.
		assertNotNull(OBImageCache.shared().getCacheBitmapByUrl(url));
	}

	/**
	 * Counts only direct children that are TextViews with exactly this text; views nested deeper
	 * are not searched.
	 */
	private static int countText(ViewGroup group, String text) {
		int count = 0;
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (child instanceof TextView && text.contentEquals(((TextView) child).getText())) {
				count++;
			}
		}
		return count;
	}

	/**
	 * The whole file is decoded as UTF-8, the encoding the statistics JSON is matched in.
	 */
	private static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}
}
