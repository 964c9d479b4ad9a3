/*
 * Tests MainActivity's own controls: the four-tab bar, the "+" popup menu, and two ways an intent
 * reaches it, a push's extras and the conversation-list link. Intents the activity starts are read
 * from its Robolectric shadow, and the popup from the application shadow's latest popup window, so
 * each action is checked by what it launches. The push test starts a second MainActivity, while
 * the first one receives the link.
 */
package com.valtarix.moa.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.valtarix.moa.MainActivity;
import com.valtarix.moa.MoaTestEnv;
import com.valtarix.moa.R;
import com.valtarix.moa.account.AccountInfoManager;
import com.valtarix.moa.contact.ui.SelectContactActivity;
import com.valtarix.moa.personal.settings.CustomServiceActivity;

import java.util.Arrays;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The main screen: its tab bar, the "+" menu, the chat-list deep link and push extras (scan: photoview.QrScanTest; badge: background.BadgeTest). */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	@BeforeClass
	public static void server() {
		MoaTestEnv.server();
	}

	@After
	public void logout() {
		AccountInfoManager.INSTANCE.logout();
	}

	/** Each tab of the bar shows its page and marks itself; the "me" page has no title bar. */
	@Test
	public void tabBarSwitchesTheFourPages() {
		MainActivity main = MoaTestEnv.startMain("13800138002");
		ViewPager pager = (ViewPager) main.findViewById(R.id.moa_main_viewpager);
		int selected = main.getResources().getColor(R.color.bottombar_text_color_selected);
		int[] tabs = {R.id.main_activity_chat_rl, R.id.main_activity_contact_rl, R.id.main_activity_workflow_rl, R.id.main_activity_me_rl};
		int[] texts = {R.id.tab_text_chats, R.id.tab_text_contact, R.id.tab_text_find, R.id.tab_text_me};
		// Going from the last tab to the first makes every tap a move from another page, including
		// the tap on tab 0.
		for (int i = tabs.length - 1; i >= 0; i--) {
			ContactScreens.click(main.findViewById(tabs[i]));
			assertEquals(i, pager.getCurrentItem());
			for (int t = 0; t < texts.length; t++) {
				// Exactly one label, the tapped tab's, has the selected colour.
				assertEquals(t == i, ((TextView) main.findViewById(texts[t])).getCurrentTextColor() == selected);
			}
			// The title bar is hidden only on index 3, and the workflow indicator is shown only on
			// index 2.
			assertEquals(i == 3 ? View.GONE : View.VISIBLE, main.findViewById(R.id.title).getVisibility());
			assertEquals(i == 2 ? View.VISIBLE : View.GONE, main.findViewById(R.id.indicator_workflow_tab).getVisibility());
		}
		assertEquals(4, pager.getAdapter().getCount());
	}

	/** "+" drops a menu: "create group" opens the picker with oneself chosen, "customer service" the service chat. */
	@Test
	public void plusMenuCreatesGroupOrOpensCustomerService() {
		MainActivity main = MoaTestEnv.startMain("13800138002");
		ContactScreens.click(main.findViewById(R.id.main_activity_header_add));
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(menu.isShowing());
		ContactScreens.click(menu.getContentView().findViewById(R.id.rl_popwindow_creategroup));
		// Choosing an item closes the menu as well as starting its screen.
		assertTrue(!menu.isShowing());
		Intent pick = shadowOf(main).getNextStartedActivity();
		assertEquals(SelectContactActivity.class.getName(), pick.getComponent().getClassName());
		// The picker is asked for result type 0, with the logged-in user's id already selected.
		assertEquals(0, pick.getIntExtra("param_intent_result_type", -1));
		assertEquals(Arrays.asList("10002"), pick.getStringArrayListExtra("param_intent_has_selected_ids"));

		ContactScreens.click(main.findViewById(R.id.main_activity_header_add));
		// The menu is looked up again after reopening rather than reusing the closed window.
		menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ContactScreens.click(menu.getContentView().findViewById(R.id.rl_popwindow_customservice));
		Intent service = shadowOf(main).getNextStartedActivity();
		assertEquals(CustomServiceActivity.class.getName(), service.getComponent().getClassName());
		assertTrue(service.getBooleanExtra("bundle_goto_im_customservice", false));
	}

	/** A push's extras open its conversation; the chat-list link brings the chats page back. */
	@Test
	public void pushExtrasOpenTheChatAndTheListLinkShowsChats() {
		MainActivity main = MoaTestEnv.startMain("13800138002");
		Intent push = new Intent(main, MainActivity.class)
				.putExtra("PUSH_CONVERSATIONTYPE", "PRIVATE").putExtra("PUSH_TARGETID", "10003");
		MainActivity pushed = MoaTestEnv.start(MainActivity.class, push);
		Intent chat = shadowOf(pushed).getNextStartedActivity();
		// Other activities may start first, so started intents are skipped until one with the rong
		// scheme, the chat URI.
		while (chat != null && !"rong".equals(chat.getScheme())) {
			chat = shadowOf(pushed).getNextStartedActivity();
		}
		assertEquals("/conversation/private", chat.getData().getPath());
		assertEquals("10003", chat.getData().getQueryParameter("targetId"));

		ViewPager pager = (ViewPager) main.findViewById(R.id.moa_main_viewpager);
		ContactScreens.click(main.findViewById(R.id.main_activity_contact_rl));
		// The link must resolve to MainActivity through the package manager.
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("rong://com.valtarix.moa/conversationlist?isFromPush=false"));
		assertEquals(MainActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
				.resolveActivity(link, 0).activityInfo.name);
		// It is then handed to the running main screen as a new intent, which must switch it from
		// the contact tab back to page 0.
		new Instrumentation().callActivityOnNewIntent(main, link);
		assertEquals(0, pager.getCurrentItem());
	}
}
