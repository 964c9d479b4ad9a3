/*
 * Drives the picture picker under Robolectric against three pictures put into the media store
 * before each test, two in a Camera folder and one in Screenshots. Each test opens the picker
 * through open and reaches grid cells through cell, which finds only cells that are laid out. A
 * click on a cell's checkbox ticks it. A click on the cell itself previews it, or crops it in
 * avatar mode. After each test the thumbnail pool is drained, so its background loads never
 * overlap the next test's setup.
 */
package com.valtarix.moa.photoview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.valtarix.moa.MoaTestEnv;
import com.valtarix.moa.R;
import com.valtarix.moa.personal.settings.CropPictureActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.ThreadPoolExecutor;

/** Picking pictures: as the chat's picture button, the avatar and the page's chooseImg open it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PictureSelectorActivityTest {
	/**
	 * Kept so that the returned file URIs and the crop intent's data can be checked against these
	 * absolute paths.
	 */
	private File beach;
	private File hill;
	private File receipt;

	@BeforeClass
	public static void startServer() {
		MoaTestEnv.server();
	}

	@Before
	public void pictures() throws Exception {
		MediaStorePictures.install();
		beach = MediaStorePictures.add("Camera", "beach.png", 64, 48, 0xff2d8cf0);
		hill = MediaStorePictures.add("Camera", "hill.png", 48, 64, 0xff4caf50);
		receipt = MediaStorePictures.add("Screenshots", "receipt.png", 40, 40, 0xfff44336);
	}

	/** Lets the grid's thumbnail loads end, so that none of them runs on into the next test's start. */
	@After
	public void thumbnailsLoaded() {
		// Both checks are needed: a load still waiting in the queue is pending work even while no
		// thread is active.
		ThreadPoolExecutor loads = AlbumBitmapCacheHelper.getInstance().executor;
		MoaTestEnv.waitFor("the thumbnails", () -> loads.getActiveCount() == 0 && loads.getQueue().isEmpty());
	}

	private static PictureSelectorActivity open(Intent intent) {
		// Granted before the start, so the activity's first creation already sees the permission.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
		intent.setClass(RuntimeEnvironment.getApplication(), PictureSelectorActivity.class);
		return MoaTestEnv.start(PictureSelectorActivity.class, intent);
	}

	/** The grid's cell at position (0 is the camera). */
	private static View cell(PictureSelectorActivity activity, int position) {
		GridView grid = (GridView) activity.findViewById(R.id.gridlist);
		// A GridView has children only for visible rows, so the adapter position is shifted by the
		// first visible one.
		View cell = grid.getChildAt(position - grid.getFirstVisiblePosition());
		// Fails with the position in the message when the cell is not laid out, for example right
		// after the adapter changes.
		assertNotNull("cell " + position, cell);
		return cell;
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void ticksPicturesAndSendsThem() {
		PictureSelectorActivity activity = open(new Intent());
		// Four cells: the camera cell plus the three pictures.
		assertEquals(4, ((GridView) activity.findViewById(R.id.gridlist)).getAdapter().getCount());
		assertFalse(activity.findViewById(R.id.send).isEnabled());
		final View picture = cell(activity, 1).findViewById(R.id.image);
		// Thumbnails arrive in the background as the image view's background, so the test waits
		// before reading the bitmap.
		MoaTestEnv.waitFor("the thumbnail", () -> picture.getBackground() instanceof BitmapDrawable);
		Bitmap thumbnail = ((BitmapDrawable) picture.getBackground()).getBitmap();
		assertEquals(thumbnail.getWidth(), thumbnail.getHeight());

		// The clicks go to the checkboxes, because a click on the cell itself opens the preview
		// instead, as previewTicksAndSends shows.
		cell(activity, 1).findViewById(R.id.checkbox).performClick();
		cell(activity, 3).findViewById(R.id.checkbox).performClick();
		assertTrue(cell(activity, 3).findViewById(R.id.checkbox).isSelected());
		// With no limit extra the send label counts ticks against 9, and the preview label repeats
		// the count of 2.
		assertEquals("发送(2/9)", text(activity, R.id.send));
		assertEquals("预览(2)", text(activity, R.id.preview));

		activity.findViewById(R.id.send).performClick();
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		// contains is used, so the order in which the two ticked pictures come back does not
		// matter.
		ArrayList<Uri> uris = shadowOf(activity).getResultIntent().getParcelableArrayListExtra(Intent.EXTRA_RETURN_RESULT);
		assertEquals(2, uris.size());
		assertTrue(uris.contains(Uri.parse("file://" + receipt.getAbsolutePath())));
		assertTrue(uris.contains(Uri.parse("file://" + beach.getAbsolutePath())));
	}

	@Test
	public void avatarModeCropsTheTappedPicture() {
		// With param_type 2 the send button and the checkboxes are hidden, so tapping a cell is
		// the only way to choose.
		PictureSelectorActivity activity = open(new Intent().putExtra("param_type", 2));
		assertEquals(View.GONE, activity.findViewById(R.id.send).getVisibility());
		assertEquals(View.GONE, cell(activity, 2).findViewById(R.id.checkbox).getVisibility());

		GridView grid = (GridView) activity.findViewById(R.id.gridlist);
		grid.performItemClick(cell(activity, 2), 2, 2);
		// The picked picture goes to CropPictureActivity as the intent's data, and the picker
		// finishes instead of returning a list.
		Intent crop = shadowOf(activity).getNextStartedActivity();
		assertEquals(CropPictureActivity.class.getName(), crop.getComponent().getClassName());
		assertEquals(hill.getAbsolutePath(), crop.getData().getPath());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void previewTicksAndSends() {
		PictureSelectorActivity selector = open(new Intent().putExtra("limit", 2));
		GridView grid = (GridView) selector.findViewById(R.id.gridlist);
		grid.performItemClick(cell(selector, 2), 2, 2);
		// The label 2/3 counts pictures only, so the camera cell is left out of both numbers.
		PicturePreviewActivity preview = (PicturePreviewActivity) MoaTestEnv.follow(selector);
		assertEquals("2/3", text(preview, R.id.index_total));
		assertFalse(preview.findViewById(R.id.send).isEnabled());

		preview.findViewById(R.id.select_check).performClick();
		assertEquals("发送(1/2)", text(preview, R.id.send));
		preview.findViewById(R.id.send).performClick();
		// The preview reports with result code 1, not RESULT_OK.
		assertEquals(1, shadowOf(preview).getResultCode());

		// Robolectric does not deliver results by itself, so the preview's code and intent are
		// handed to the selector against the request it started.
		shadowOf(selector).receiveResult(shadowOf(selector).getNextStartedActivityForResult().intent, 1, shadowOf(preview).getResultIntent());
		assertTrue(selector.isFinishing());
		ArrayList<Uri> uris = shadowOf(selector).getResultIntent().getParcelableArrayListExtra(Intent.EXTRA_RETURN_RESULT);
		assertEquals(Uri.parse("file://" + hill.getAbsolutePath()), uris.get(0));
	}

	/** At the limit a further tick is refused; a folder shows only its own pictures, and ticks stay. */
	@Test
	public void limitAndFolders() {
		PictureSelectorActivity activity = open(new Intent().putExtra("limit", 1));
		cell(activity, 2).findViewById(R.id.checkbox).performClick();
		cell(activity, 3).findViewById(R.id.checkbox).performClick();
		// The second tick is refused with a toast naming the limit, its checkbox stays unselected
		// and the label stays at 1/1.
		assertEquals("您最多只能选择1张图片", ShadowToast.getTextOfLatestToast());
		assertFalse(cell(activity, 3).findViewById(R.id.checkbox).isSelected());
		assertEquals("发送(1/1)", text(activity, R.id.send));

		activity.findViewById(R.id.pic_type).performClick();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.catalog_window).getVisibility());
		ListView folders = (ListView) activity.findViewById(R.id.catalog_listview);
		// Three entries for the two folders the setup made; Camera is at index 2 and counts its 2
		// pictures.
		assertEquals(3, folders.getAdapter().getCount());
		View camera = folders.getAdapter().getView(2, null, folders);
		assertEquals("Camera", ((TextView) camera.findViewById(R.id.name)).getText().toString());
		assertEquals("2张", ((TextView) camera.findViewById(R.id.number)).getText().toString());
		folders.performItemClick(camera, 2, 2);
		assertEquals(View.GONE, activity.findViewById(R.id.catalog_window).getVisibility());
		assertEquals("Camera", text(activity, R.id.type_text));

		// After the adapter changes the grid has no laid-out children, so it is measured and laid
		// out at a fixed 480 by 800 before cell can find them.
		MoaTestEnv.idle();
		GridView grid = (GridView) activity.findViewById(R.id.gridlist);
		grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		grid.layout(0, 0, 480, 800);
		assertEquals(3, grid.getAdapter().getCount());
		// The only tick was hill at position 2 of the full list; here it is at position 1 and
		// still ticked.
		assertTrue(cell(activity, 1).findViewById(R.id.checkbox).isSelected());
	}
}
