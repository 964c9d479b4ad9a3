/*
 * Checks two full-screen picture viewers against the test server: a pager over web picture URLs,
 * and a contact's avatar opened from the profile screen. Both tests wait for the picture to load
 * in the background, then long-press it through longPress. They click the first row of the bottom
 * sheet that appears and expect exactly one file in MOA/Image under external storage, with a toast
 * naming its path.
 */
package com.valtarix.moa.photoview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.valtarix.moa.MoaTestEnv;
import com.valtarix.moa.R;
import com.valtarix.moa.contact.ui.PersonInfoActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

/** The page's picture preview (the bridge's imgPriview) and the avatar viewer (a contact's portrait). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PictureViewersTest {

	@BeforeClass
	public static void startServer() {
		MoaTestEnv.server();
	}

	@Test
	public void webPicturesPageAndSave() {
		MoaTestEnv.login("13800138001");
		// Two pictures from the test server; index 1 makes the second one current.
		String[] urls = {MoaTestEnv.server().url() + "/static/img/invoice.png", MoaTestEnv.server().url() + "/static/img/contract.png"};
		NetworkPicturePreviewActivity activity = MoaTestEnv.start(NetworkPicturePreviewActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), NetworkPicturePreviewActivity.class).putExtra("infos", urls).putExtra("index", 1));
		ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager);
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(1, pager.getCurrentItem());
		// The page for position 1 is looked up by the view id 1.
		final ImageView photo = (ImageView) pager.findViewById(1).findViewById(R.id.rc_photoView);
		MoaTestEnv.waitFor("the picture", () -> photo.getDrawable() != null);

		longPress(photo);
		((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.bottom_sheet_dialog_ll)).getChildAt(0).performClick();
		File[] saved = new File(Environment.getExternalStorageDirectory(), "MOA/Image").listFiles();
		// Exactly one file is expected, so the folder must start empty.
		assertEquals(1, saved.length);
		assertEquals("图片已保存至 " + saved[0].getPath(), ShadowToast.getTextOfLatestToast());

		pager.setCurrentItem(0);
		MoaTestEnv.idle();
		// currentIndex follows the pager only after the main looper has run.
		assertEquals(0, activity.currentIndex);
		activity.findViewById(R.id.back).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void contactsAvatarShowsFullSizeAndSaves() {
		MoaTestEnv.login("13800138002");
		PersonInfoActivity person = MoaTestEnv.start(PersonInfoActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), PersonInfoActivity.class).putExtra("param_intent_person_id", "10004"));
		MoaTestEnv.waitFor("the contact", () -> "刘洋".equals(((android.widget.TextView) person.findViewById(R.id.person_info_nickname)).getText().toString()));
		person.findViewById(R.id.person_info_avatar).performClick();
		PortraitPictureActivity viewer = (PortraitPictureActivity) MoaTestEnv.follow(person);
		// Both a URL and its cached copy must exist before the long-press.
		MoaTestEnv.waitFor("the full-size avatar", () -> viewer.imageUrl != null && viewer.isCachedFile(viewer.imageUrl));
		assertTrue(viewer.imageUrl.contains("userId=10004&thumb="));

		longPress(viewer.findViewById(R.id.rc_photoView));
		((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.bottom_sheet_dialog_ll)).getChildAt(0).performClick();
		File[] saved = new File(Environment.getExternalStorageDirectory(), "MOA/Image").listFiles();
		assertEquals(1, saved.length);
		// A length above zero shows that bytes were written, not just an empty file created.
		assertTrue(saved[0].length() > 0);
		assertEquals("图片已保存至 " + saved[0].getPath(), ShadowToast.getTextOfLatestToast());
	}

	private static void longPress(View view) {
		// Holds a press at 100,100 by moving the paused main looper 100 ms past the long-press
		// timeout, which fires the view's long-press callback. The up event reuses the down time,
		// so the two events form one gesture.
		long down = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 100, 100, 0);
		view.dispatchTouchEvent(event);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
		event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 100, 100, 0);
		view.dispatchTouchEvent(event);
		// Lets the dialog that the long-press opens show before the caller reads it.
		MoaTestEnv.idle();
	}
}
