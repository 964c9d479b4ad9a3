package com.valtarix.moa.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.client.android.CaptureActivity;
import com.valtarix.moa.MainActivity;
import com.valtarix.moa.MoaTestEnv;
import com.valtarix.moa.R;
import com.valtarix.moa.im.ui.ConversationActivity;
import com.valtarix.moa.im.ui.GroupDetailActivity;
import com.valtarix.moa.im.ui.GroupQRCodeActivity;
import com.valtarix.moa.im.ui.JoinGroupByQRCodeActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class JoinGroupTest {

	@BeforeClass
	public static void server() {
		MoaTestEnv.server();
	}

	/** A group's QR card, scanned from the main screen, shows the group; joining makes the user a member and opens its chat. */
	@Test
	public void scannedGroupCodeJoinsTheGroupAndOpensItsChat() throws Exception {
		// 赵敏 shows the card of 华东区销售群; the camera of 周婷 sees it
		MoaTestEnv.login("13900139006");
		GroupDetailActivity detail = GroupDetailTest.detail("20002", "华东区销售群");
		detail.findViewById(R.id.ll_group_code).performClick();
		GroupQRCodeActivity card = (GroupQRCodeActivity) MoaTestEnv.follow(detail);
		ImageView code = (ImageView) card.findViewById(R.id.iv_code);
		MoaTestEnv.waitFor("the code", () -> code.getDrawable() instanceof BitmapDrawable);
		try (OutputStream out = new FileOutputStream(new File(RuntimeEnvironment.getApplication().getCacheDir(), "capture.png"))) {
			((BitmapDrawable) code.getDrawable()).getBitmap().compress(Bitmap.CompressFormat.PNG, 100, out);
		}

		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		MainActivity main = ChatScreens.main("13700137008");
		main.findViewById(R.id.main_activity_header_qrcode).performClick();
		Intent scan = shadowOf(main).getNextStartedActivityForResult().intent;
		CaptureActivity scanner = MoaTestEnv.start(CaptureActivity.class, scan);
		shadowOf(main).receiveResult(scan, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
		JoinGroupByQRCodeActivity join = (JoinGroupByQRCodeActivity) MoaTestEnv.follow(main);
		TextView name = (TextView) join.findViewById(R.id.group_info);
		MoaTestEnv.waitFor("the group", () -> "华东区销售群".equals(name.getText().toString()));

		join.findViewById(R.id.btn_join_group_chat).performClick();
		MoaTestEnv.waitFor("the join", () -> join.isFinishing());
		assertTrue(GroupDetailTest.members("20002").contains("10008"));
		ConversationActivity chat = (ConversationActivity) MoaTestEnv.follow(join);
		assertEquals("20002", chat.getIntent().getData().getQueryParameter("targetId"));
		assertEquals("华东区销售群", chat.getIntent().getData().getQueryParameter("title"));
	}
}
