/*
 * Sends a question through the customer-service chat and rates the service's reply. The reply is a
 * text message whose JSON carries a session id in its extra. The rating row under it sends an
 * evaluation that the IM client logs, and the test finds that log line in Robolectric's ShadowLog.
 */
package com.valtarix.moa.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.valtarix.moa.MoaTestEnv;
import com.valtarix.moa.R;
import com.valtarix.moa.personal.settings.CustomServiceActivity;

import io.rong.imlib.model.Conversation;
import io.rong.message.TextMessage;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class CustomServiceTest {
	/**
	 * Target id of the customer-service conversation; the received answer comes from it, and the
	 * logged evaluation must name it.
	 */
	private static final String SERVICE = "YOUR_CUSTOMER_SERVICE_ID";

	@BeforeClass
	public static void server() {
		MoaTestEnv.server();
	}

	/** The customer service tab sends the question; the service's answer carries the rating row, and a rating is sent and thanked for. */
	@Test
	public void questionIsSentAndTheAnswerIsRated() throws Exception {
		MoaTestEnv.login("13800138002");
		// The extra asks the settings screen to open straight into the customer-service chat.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CustomServiceActivity.class)
				.putExtra(CustomServiceActivity.BUNDLE_GOTO_IM_CUSTOMSERVICE, true);
		CustomServiceActivity service = MoaTestEnv.start(CustomServiceActivity.class, intent);
		ChatScreens.layout(service.getWindow().getDecorView());
		MoaTestEnv.idle();
		((EditText) service.findViewById(R.id.rc_edit_text)).setText("报销单怎么填");
		service.findViewById(R.id.rc_send).performClick();
		MoaTestEnv.idle();

		// The extra is itself a JSON string; its sid is the session that the rating later reports,
		// S100 here.
		JSONObject answerJson = new JSONObject().put("content", "在“我的”里选择报销，按提示填写").put("extra", "{\"sid\":\"S100\"}");
		// The TextMessage is decoded from the JSON bytes, so content and extra arrive as an
		// incoming message would carry them.
		TextMessage answer = new TextMessage(answerJson.toString().getBytes(StandardCharsets.UTF_8));
		ChatScreens.receive(SERVICE, Conversation.ConversationType.CUSTOMER_SERVICE, "10002", answer);
		ListView list = (ListView) service.findViewById(R.id.rc_list);
		assertEquals("报销单怎么填", ChatScreens.texts(MessageMenuTest.content(list, 0)));
		View answerRow = MessageMenuTest.content(list, 1);
		assertEquals("在“我的”里选择报销，按提示填写|您对我的回答", ChatScreens.texts(answerRow));

		answerRow.findViewById(R.id.iv_yes).performClick();
		MoaTestEnv.idle();
		assertEquals("在“我的”里选择报销，按提示填写|感谢您的评价", ChatScreens.texts(MessageMenuTest.content(list, 1)));
		assertEquals(View.VISIBLE, MessageMenuTest.content(list, 1).findViewById(R.id.iv_complete).getVisibility());
		boolean rated = false;
		// Any matching log line counts; |= keeps rated true once one has been found.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("RongIMClient")) {
			rated |= item.msg.equals("evaluateCustomService: user 10002, service " + SERVICE + ", session S100, resolved true");
		}
		assertTrue(rated);
	}
}
