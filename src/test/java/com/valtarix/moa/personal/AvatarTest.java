package com.valtarix.moa.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.valtarix.moa.MoaTestEnv;
import com.valtarix.moa.R;
import com.valtarix.moa.account.AccountInfoManager;
import com.valtarix.moa.personal.api.PersonalUrls;
import com.valtarix.moa.personal.persiondetail.PersionDetailActivitiy;
import com.valtarix.moa.personal.settings.CropPictureActivity;
import com.valtarix.moa.photoview.MediaStorePictures;
import com.valtarix.moa.photoview.PictureSelectorActivity;
import com.valtarix.moa.photoview.PortraitPictureActivity;

import java.io.File;
import java.net.URLEncoder;
import java.time.Duration;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import stub.server.State;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AvatarTest {

	@BeforeClass
	public static void startServer() {
		MoaTestEnv.server();
	}

	@Test
	public void pickedPictureIsCroppedSquareUploadedShownAndSavedLarge() throws Exception {
		MoaTestEnv.login("13800138003");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
		MediaStorePictures.install();
		MediaStorePictures.add("DCIM", "beach.png", 300, 200, Color.rgb(30, 144, 255));

		PersionDetailActivitiy detail = MoaTestEnv.start(PersionDetailActivitiy.class, new Intent());
		detail.findViewById(R.id.ll_head).performClick();
		PictureSelectorActivity selector = (PictureSelectorActivity) MoaTestEnv.follow(detail);
		GridView grid = (GridView) selector.findViewById(R.id.gridlist);
		grid.performItemClick(null, 1, 1);
		final CropPictureActivity crop = (CropPictureActivity) MoaTestEnv.follow(selector);
		String before = AccountInfoManager.INSTANCE.getUserPortrait();
		crop.findViewById(R.id.tv_crop_picture_ok).performClick();
		MoaTestEnv.waitFor("the upload", crop::isFinishing);

		State st = MoaTestEnv.server().state();
		byte[] avatar;
		synchronized (st) {
			avatar = st.users.get("10003").avatar;
		}
		Bitmap uploaded = BitmapFactory.decodeByteArray(avatar, 0, avatar.length);
		assertEquals(uploaded.getWidth(), uploaded.getHeight());
		assertEquals(Color.rgb(30, 144, 255), uploaded.getPixel(uploaded.getWidth() / 2, uploaded.getHeight() / 2));
		String portrait = AccountInfoManager.INSTANCE.getUserPortrait();
		assertTrue(portrait, !portrait.equals(before) && portrait.endsWith("/user/avatar?userId=10003&v=1"));

		Bundle bundle = new Bundle();
		bundle.putString("bundle_picture_userid", "10003");
		bundle.putString("bundle_picture_thumburl", portrait);
		PortraitPictureActivity large = MoaTestEnv.start(PortraitPictureActivity.class, new Intent().putExtras(bundle));
		final String largeUrl = PersonalUrls.avatarUrl + "10003&thumb=" + URLEncoder.encode(portrait, "UTF-8");
		MoaTestEnv.waitFor("the large avatar", () -> {
			File f = ImageLoader.getInstance().getDiskCache().get(largeUrl);
			return f != null && f.exists();
		});
		View photo = large.findViewById(R.id.rc_photoView);
		long now = SystemClock.uptimeMillis();
		photo.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 50, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		photo.dispatchTouchEvent(MotionEvent.obtain(now, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 50, 50, 0));
		ViewGroup sheet = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.bottom_sheet_dialog_ll);
		assertEquals("保存图片", ((TextView) sheet.getChildAt(0).findViewById(R.id.bottom_sheet_dialog_item)).getText().toString());
		sheet.getChildAt(0).performClick();
		MoaTestEnv.idle();
		File[] saved = new File(Environment.getExternalStorageDirectory(), "MOA/Image").listFiles();
		assertNotNull(saved);
		assertEquals(1, saved.length);
		assertEquals(avatar.length, saved[0].length());
	}
}
