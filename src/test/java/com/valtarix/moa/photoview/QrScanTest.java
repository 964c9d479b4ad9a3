/*
 * Feeds the barcode scanner a generated picture instead of a camera frame and follows a scan from
 * the me tab to the group-join screen. showCamera writes a QR code to a PNG and sets
 * CaptureActivity's picture property to its path. scan then runs the scanner the main screen asked
 * for and passes its result back by hand. The property is cleared after every test, so a later
 * scanner never finds a stale picture.
 */
package com.valtarix.moa.photoview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.client.android.CaptureActivity;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.valtarix.moa.MainActivity;
import com.valtarix.moa.MoaTestEnv;
import com.valtarix.moa.R;
import com.valtarix.moa.im.ui.JoinGroupByQRCodeActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/** Scanning a code that is no group's from the me tab (a group's code from the main screen: im.JoinGroupTest). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QrScanTest {

	@BeforeClass
	public static void startServer() {
		MoaTestEnv.server();
	}

	@After
	public void noPicture() {
		System.clearProperty(CaptureActivity.PICTURE_PROPERTY);
	}

	/** What the camera sees: a QR code of the text. */
	private static void showCamera(String text) throws Exception {
		// A 240 by 240 matrix painted one pixel per cell: set cells fully opaque black, the others
		// white.
		BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
		Bitmap bitmap = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888);
		for (int y = 0; y < 240; y++) {
			for (int x = 0; x < 240; x++) {
				bitmap.setPixel(x, y, matrix.get(x, y) ? 0xff000000 : 0xffffffff);
			}
		}
		File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "qr.png");
		try (OutputStream out = new FileOutputStream(picture)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// The path goes into the property that CaptureActivity names, and the camera permission is
		// granted along with it.
		System.setProperty(CaptureActivity.PICTURE_PROPERTY, picture.getPath());
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
	}

	/** Runs the scanner that the main screen started and hands its result back; returns the screen it opened. */
	private static Activity scan(MainActivity main) {
		// main must already have started the scanner for result. The scanner runs with that same
		// intent, and its code and result intent are handed back because Robolectric does not
		// deliver them.
		Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(CaptureActivity.class.getName(), intent.getComponent().getClassName());
		CaptureActivity capture = MoaTestEnv.start(CaptureActivity.class, intent);
		shadowOf(main).receiveResult(intent, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
		return MoaTestEnv.follow(main);
	}

	@Test
	public void meTabScanOfAnotherCodeShowsTheError() throws Exception {
		MoaTestEnv.login("13800138003");
		showCamera("https://example.com/not-a-group");
		MainActivity main = MoaTestEnv.start(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
		main.findViewById(R.id.main_activity_me_rl).performClick();
		MoaTestEnv.idle();
		// Index 3 of the fragment list is the me tab, whose header holds the scan button.
		android.support.v4.app.Fragment me = main.getSupportFragmentManager().getFragments().get(3);
		me.getView().findViewById(R.id.main_activity_header_qrcode).performClick();
		JoinGroupByQRCodeActivity join = (JoinGroupByQRCodeActivity) scan(main);
		// Waits for a dialog that is showing and contains the custom prompt's content view, not
		// merely for any latest dialog.
		MoaTestEnv.waitFor("the error", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.custom_prompt_dialog_content) != null);
		assertEquals("二维码已失效", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.custom_prompt_dialog_content)).getText().toString());
		// The join screen stays open under the error.
		assertTrue(!join.isFinishing());
	}
}
