/*
 * Checks the unread total that drives both the chat tab's badge and the launcher icon's badge. A
 * fake launcher receiver is registered for the badge action, and the broadcasts Robolectric
 * records are scanned for the last one with a given action, whose count is then read. The tests
 * either seed unread items on the stub server before the main screen starts or call the count
 * listener directly. The session is logged out after each test, so every test starts without a
 * user.
 */
package com.valtarix.moa.background;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.view.View;

import com.valtarix.moa.MainActivity;
import com.valtarix.moa.MoaTestEnv;
import com.valtarix.moa.R;
import com.valtarix.moa.account.AccountInfoManager;
import com.valtarix.moa.shortcutbadger.ShortcutBadgeUpdater;
import com.valtarix.moa.widget.BadgeView;

import io.rong.imlib.RongStore;
import io.rong.imlib.model.Conversation;
import io.rong.message.TextMessage;

import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.server.State;

@RunWith(RobolectricTestRunner.class)
public class BadgeTest {
	/**
	 * Action of the generic launcher badge broadcast; lastLauncherCount reads its count from the
	 * badge_count extra.
	 */
	private static final String BADGE_ACTION = "android.intent.action.BADGE_COUNT_UPDATE";

	@BeforeClass
	public static void server() {
		MoaTestEnv.server();
	}

	@After
	public void logout() {
		AccountInfoManager.INSTANCE.logout();
	}

	/** Unread chats, to-dos and messages add up on the chat tab's badge and on the launcher icon. */
	@Test
	public void chatTabAndLauncherBadgesAddUpChatsToDosAndMessages() {
		Application app = RuntimeEnvironment.getApplication();
		ComponentName receiver = new ComponentName("com.example.launcher", "com.example.launcher.BadgeReceiver");
		// The receiver and its filter for the badge action are registered before any count is
		// sent, in the same way in both badge tests.
		shadowOf(app.getPackageManager()).addReceiverIfNotPresent(receiver);
		shadowOf(app.getPackageManager()).addIntentFilterForReceiver(receiver, new IntentFilter(BADGE_ACTION));
		State st = MoaTestEnv.server().state();
		// The stub server's thread reads the same task list, so the to-do is added while its state
		// is locked.
		synchronized (st) {
			Map<String, Object> task = new HashMap<String, Object>();
			task.put("id", "32101");
			task.put("companyId", "101");
			task.put("userId", "10002");
			task.put("appId", "12");
			task.put("name", "审核合同");
			task.put("summary", "请审核与华东客户的年度合同");
			task.put("createTime", st.startSec);
			st.tasks.add(task);
		}
		// one chat from 王强; 李娜 has four messages in the box of 华信科技
		RongStore.send("10003", Conversation.ConversationType.PRIVATE, "10002", TextMessage.obtain("下午开会"));

		MainActivity main = MoaTestEnv.startMain("13800138002");

		final BadgeView badge = (BadgeView) main.findViewById(R.id.badgeview_chat);
		// Expected 6 = 1 unread chat + the 1 to-do added above + 4 unread messages in the box; the
		// text is polled because the three counts arrive separately.
		MoaTestEnv.waitFor("the badge", () -> "6".contentEquals(badge.getText()));
		assertEquals(View.VISIBLE, badge.getVisibility());
		assertEquals(6, lastLauncherCount(app));
	}

	/** Past 99 the tab shows dots and the launcher the number; none unread hides the tab badge; logout clears the launcher's. */
	@Test
	public void badgeShowsDotsPastNinetyNineHidesAtZeroAndClearsOnLogout() {
		final Application app = RuntimeEnvironment.getApplication();
		ComponentName receiver = new ComponentName("com.example.launcher", "com.example.launcher.BadgeReceiver");
		shadowOf(app.getPackageManager()).addReceiverIfNotPresent(receiver);
		shadowOf(app.getPackageManager()).addIntentFilterForReceiver(receiver, new IntentFilter(BADGE_ACTION));
		MainActivity main = MoaTestEnv.startMain("13700137008");
		BadgeView badge = (BadgeView) main.findViewById(R.id.badgeview_chat);
		// lastLauncherCount gives -1 until a badge broadcast exists, so waiting for 0 waits for
		// the first real count, which is zero for this account.
		MoaTestEnv.waitFor("the badge counted", () -> lastLauncherCount(app) == 0);
		assertEquals(View.GONE, badge.getVisibility());

		// Calling the listener directly sets a total of 150 without seeding the server: past 99
		// the tab shows dots, while the launcher still gets the exact 150.
		main.mCountListener.onUnreadCountChanged(150);
		assertEquals("···", badge.getText().toString());
		assertEquals(150, lastLauncherCount(app));

		AccountInfoManager.INSTANCE.logout();
		// Logging out alone, with no screen action, sends a launcher badge of 0.
		assertEquals(0, lastLauncherCount(app));
	}

	/** The badger of the launcher in use is chosen: a Sony home gets its own badge broadcast. */
	@Test
	public void launcherWithItsOwnBadgerGetsItsBroadcast() {
		Application app = RuntimeEnvironment.getApplication();
		ResolveInfo home = new ResolveInfo();
		home.activityInfo = new ActivityInfo();
		home.activityInfo.packageName = "com.sonymobile.home";
		home.activityInfo.name = "com.sonymobile.home.HomeActivity";
		// The activity resolved for the main/home intent decides which badger updateCount picks,
		// so it is registered before the update.
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), home);

		ShortcutBadgeUpdater.updateCount(app, 3);

		// the app's start thread sends its own broadcast (the IM's init) at a time of its own
		Intent sony = lastSent(app, "com.sonyericsson.home.action.UPDATE_BADGE");
		assertNotNull("the Sony badge broadcast", sony);
		// That badger sends the count as the string "3", not as an int, and names the app's splash
		// screen class as the activity.
		assertEquals("3", sony.getStringExtra("com.sonyericsson.home.intent.extra.badge.MESSAGE"));
		assertEquals("com.valtarix.moa.SplashActivity", sony.getStringExtra("com.sonyericsson.home.intent.extra.badge.ACTIVITY_NAME"));
	}

	/**
	 * Returns the count of the last generic badge broadcast, or -1 when none was sent or it lacks
	 * the badge_count extra, so -1 stays apart from a real count of 0.
	 */
	private static int lastLauncherCount(Application app) {
		Intent last = lastSent(app, BADGE_ACTION);
		return last == null ? -1 : last.getIntExtra("badge_count", -1);
	}

	/** The broadcast with this action sent last, null when none was sent. */
	private static Intent lastSent(Application app, String action) {
		// Walks every recorded broadcast in send order and overwrites on each match, so the latest
		// one wins and earlier ones are ignored.
		Intent last = null;
		for (Intent intent : shadowOf(app).getBroadcastIntents()) {
			if (action.equals(intent.getAction())) {
				last = intent;
			}
		}
		return last;
	}
}
