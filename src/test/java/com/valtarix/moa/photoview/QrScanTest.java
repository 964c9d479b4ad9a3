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
import com.valtarix.moa.im.data.QrCodeInfo;
import com.valtarix.moa.im.group.GroupRequestManager;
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

/** Scanning a group's QR code from the main screen's header and from the me tab. */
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
		System.setProperty(CaptureActivity.PICTURE_PROPERTY, picture.getPath());
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
	}

	/** Runs the scanner that the main screen started and hands its result back; returns the screen it opened. */
	private static Activity scan(MainActivity main) {
		Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(CaptureActivity.class.getName(), intent.getComponent().getClassName());
		CaptureActivity capture = MoaTestEnv.start(CaptureActivity.class, intent);
		shadowOf(main).receiveResult(intent, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
		return MoaTestEnv.follow(main);
	}

	@Test
	public void mainScreenScanShowsTheGroupToJoin() throws Exception {
		MoaTestEnv.login("13800138002");
		final QrCodeInfo[] made = new QrCodeInfo[1];
		GroupRequestManager.getInstance().getQrCode("20001", new GroupRequestManager.QrCodeCallback() {
			@Override
			public void onError(int connectionCode, int requestCode, int errorCode, String errorMsg) {
			}

			@Override
			public void onSuccess(QrCodeInfo qrCodeInfo) {
				made[0] = qrCodeInfo;
			}
		});
		MoaTestEnv.waitFor("the group's code", () -> made[0] != null);
		showCamera(made[0].code);

		MainActivity main = MoaTestEnv.start(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
		main.findViewById(R.id.main_activity_header_qrcode).performClick();
		final JoinGroupByQRCodeActivity join = (JoinGroupByQRCodeActivity) scan(main);
		MoaTestEnv.waitFor("the group", () -> join.findViewById(R.id.group_info) != null
				&& "移动端项目组".equals(((TextView) join.findViewById(R.id.group_info)).getText().toString()));
	}

	@Test
	public void meTabScanOfAnotherCodeShowsTheError() throws Exception {
		MoaTestEnv.login("13800138003");
		showCamera("https://example.com/not-a-group");
		MainActivity main = MoaTestEnv.start(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
		main.findViewById(R.id.main_activity_me_rl).performClick();
		MoaTestEnv.idle();
		android.support.v4.app.Fragment me = main.getSupportFragmentManager().getFragments().get(3);
		me.getView().findViewById(R.id.main_activity_header_qrcode).performClick();
		JoinGroupByQRCodeActivity join = (JoinGroupByQRCodeActivity) scan(main);
		MoaTestEnv.waitFor("the error", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.custom_prompt_dialog_content) != null);
		assertEquals("二维码已失效", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.custom_prompt_dialog_content)).getText().toString());
		assertTrue(!join.isFinishing());
	}
}
