/*
 * Drives the picture viewer over a private chat holding three image messages. Each message has a
 * small local thumbnail from MediaStorePictures and a remote URI on the stub server. The viewer is
 * opened on the receiver's copy of the middle message. The test then checks the page count and
 * start page, double-tap zoom, the save and collect rows of the long-press sheet, paging, and that
 * the viewer still shows the tapped picture when the IM history can't be read. Touches go to the
 * centre of a 480×800 layout, and the main looper is advanced by the test so gesture timeouts
 * pass.
 */
package com.valtarix.moa.photoview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.valtarix.moa.MoaTestEnv;
import com.valtarix.moa.R;
import com.valtarix.moa.im.data.UIMessage;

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
import java.util.ArrayList;
import java.util.List;

import io.rong.imlib.RongStore;
import stub.server.State;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.ImageMessage;

/** The chat's picture viewer: the conversation's pictures page by page, zoom, save and collect. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PicturePagerActivityTest {

	@BeforeClass
	public static void startServer() {
		MoaTestEnv.server();
	}

	@Test
	public void pagesZoomsSavesAndCollectsTheConversationsPictures() throws Exception {
		MoaTestEnv.login("13800138001");
		List<Message> sent = new ArrayList<Message>();
		for (String name : new String[] {"plan", "site", "team"}) {
			// Thumbnails are 32×24 grey PNGs; the full pictures are fetched from the server URIs
			// set next.
			File thumb = MediaStorePictures.add("thumbs", name + ".png", 32, 24, 0xff888888);
			ImageMessage picture = ImageMessage.obtain(Uri.fromFile(thumb), null, false);
			picture.setRemoteUri(Uri.parse(MoaTestEnv.server().url() + "/static/img/" + name + ".png"));
			sent.add(RongStore.send("10002", Conversation.ConversationType.PRIVATE, "10001", picture));
		}
		MoaTestEnv.idle();
		// the chat opens the viewer on the middle picture, as ImageMessageProvider.showPicture does
		Message middle = received(sent.get(1));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PicturePagerActivity.class)
				.putExtra("message", UIMessage.obtain(middle));
		final PicturePagerActivity activity = MoaTestEnv.start(PicturePagerActivity.class, intent);
		final ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager);
		MoaTestEnv.waitFor("the pictures", () -> pager.getAdapter() != null && pager.getAdapter().getCount() == 3);
		// The viewer starts on the tapped picture, index 1 of the three.
		assertEquals(1, pager.getCurrentItem());

		// The middle page is looked up by view id 1, its position in the pager.
		final ImageView photo = (ImageView) pager.findViewById(1).findViewById(R.id.rc_photoView);
		// Layout gives the photo a size, so the fitted matrix read below has a real scale.
		layout(pager);
		final String full = MoaTestEnv.server().url() + "/static/img/site.png";
		// The full picture counts as loaded once the view has a drawable and the image loader's
		// disk cache holds a file for its URL.
		MoaTestEnv.waitFor("the full picture", () -> photo.getDrawable() != null && ImageLoader.getInstance().getDiskCache().get(full).exists());
		float fitted = scale(photo);
		doubleTap(photo);
		// One double tap zooms to 1.75 times the fitted scale, and the next returns to it; 0.01
		// allows for float rounding.
		assertEquals(fitted * 1.75f, scale(photo), 0.01f);
		doubleTap(photo);
		assertEquals(fitted, scale(photo), 0.01f);

		longPress(photo);
		ViewGroup rows = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.bottom_sheet_dialog_ll);
		// The long-press sheet has three rows: index 2 saves and index 1 collects.
		assertEquals(3, rows.getChildCount());
		rows.getChildAt(2).performClick();
		File dir = new File(Environment.getExternalStorageDirectory(), "MOA/Image");
		// Saving writes exactly one file under MOA/Image in external storage and names its path in
		// the toast.
		assertEquals(1, dir.listFiles().length);
		assertEquals("图片已保存至 " + dir.listFiles()[0].getPath(), ShadowToast.getTextOfLatestToast());

		// collect: the picture goes to the user's files on the server
		longPress(photo);
		((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.bottom_sheet_dialog_ll)).getChildAt(1).performClick();
		MoaTestEnv.waitFor("the collected picture", () -> "已收藏至我的文件!".equals(ShadowToast.getTextOfLatestToast()));
		State st = MoaTestEnv.server().state();
		synchronized (st) {
			boolean collected = false;
			// The picture counts as collected when some stored file is owned by user 10001, is
			// listed, and carries the picture name prefix.
			for (State.StoredFile f : st.files.values()) {
				collected |= "10001".equals(f.owner) && f.listed && f.name.startsWith("图片_");
			}
			assertTrue(collected);
		}

		pager.setCurrentItem(2);
		MoaTestEnv.idle();
		// Paging updates the activity's currentPosition field.
		assertEquals(2, activity.currentPosition);

		// when the chat history can't be read, the viewer still shows the tapped picture
		io.rong.imlib.RongIMClient.getInstance().logout();
		MoaTestEnv.idle();
		// With the IM client logged out, the history can't be read, and the viewer falls back to a
		// single page holding the message from the intent.
		final ViewPager offline = (ViewPager) MoaTestEnv.start(PicturePagerActivity.class, intent).findViewById(R.id.viewpager);
		MoaTestEnv.waitFor("the tapped picture", () -> offline.getAdapter() != null && offline.getAdapter().getCount() == 1);
	}

	/** The recipient's copy of a message sent to user 10001. */
	private static Message received(Message sent) {
		final List<Message> found = new ArrayList<Message>();
		io.rong.imlib.RongIMClient.getInstance().getHistoryMessages(Conversation.ConversationType.PRIVATE, "10002", null,
				-1, 20, io.rong.imlib.RongCommonDefine.GetMessageDirection.FRONT, new io.rong.imlib.RongIMClient.ResultCallback<List<Message>>() {
					@Override
					public void onSuccess(List<Message> messages) {
						found.addAll(messages);
					}

					@Override
					public void onError(io.rong.imlib.RongIMClient.ErrorCode e) {
					}
				});
		// Waits for all three pictures, then matches by remote URI, since the recipient's copy is
		// a different Message object.
		MoaTestEnv.waitFor("the received pictures", () -> found.size() == 3);
		for (Message m : found) {
			if (((ImageMessage) m.getContent()).getRemoteUri().equals(((ImageMessage) sent.getContent()).getRemoteUri())) {
				return m;
			}
		}
		// Reached only when no received picture has the sent picture's remote URI.
		throw new AssertionError("not received");
	}

	private static void layout(View view) {
		view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 480, 800);
	}

	private static float scale(ImageView view) {
		float[] values = new float[9];
		view.getImageMatrix().getValues(values);
		// MSCALE_X of the image matrix is the horizontal zoom factor.
		return values[Matrix.MSCALE_X];
	}

	private static void touch(View view, int action, long down) {
		// Events land at (240, 400), the centre of the 480×800 layout, with the given down time so
		// that a DOWN and its UP belong to one gesture.
		MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, 240, 400, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	private static void doubleTap(View view) {
		long down = SystemClock.uptimeMillis();
		touch(view, MotionEvent.ACTION_DOWN, down);
		touch(view, MotionEvent.ACTION_UP, down);
		// The 100 ms between taps keeps the second tap within the double-tap timeout; the final
		// 500 ms lets the gesture's delayed work run before the matrix is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		down = SystemClock.uptimeMillis();
		touch(view, MotionEvent.ACTION_DOWN, down);
		touch(view, MotionEvent.ACTION_UP, down);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	private static void longPress(View view) {
		long down = SystemClock.uptimeMillis();
		touch(view, MotionEvent.ACTION_DOWN, down);
		// The looper is advanced past the long-press timeout while the finger is down, so the long
		// press fires before the UP.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
		touch(view, MotionEvent.ACTION_UP, down);
		MoaTestEnv.idle();
	}
}
