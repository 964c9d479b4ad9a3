/*
 * Checks the collected persons and groups lists opened from the contact tab: 20 rows per page plus
 * a trailing footer item, with the next page fetched when the list is scrolled near its end. It
 * also checks that switching collection off on a person's or group's detail screen removes the
 * item on the stub server and in the list. Data is seeded into the stub server's state under its
 * lock before the main screen starts, and the session is logged out after each test.
 */
package com.valtarix.moa.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.valtarix.moa.MainActivity;
import com.valtarix.moa.MoaTestEnv;
import com.valtarix.moa.R;
import com.valtarix.moa.account.AccountInfoManager;
import com.valtarix.moa.contact.ui.CollectedGroupActivity;
import com.valtarix.moa.contact.ui.CollectedPersonsActivity;
import com.valtarix.moa.contact.userinfo.UserInfoManager;
import com.valtarix.moa.im.ui.FriendDetailActivity;
import com.valtarix.moa.im.ui.GroupDetailActivity;
import com.valtarix.moa.widget.SwitchButton;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.server.State;

/** The collected persons and groups, page by page, and leaving them from the person's and group's detail screens. */
@RunWith(RobolectricTestRunner.class)
public class CollectedListsTest {

	@BeforeClass
	public static void server() {
		MoaTestEnv.server();
	}

	@After
	public void logout() {
		AccountInfoManager.INSTANCE.logout();
	}

	/**
	 * Opens the contact tab, clicks the row with this entry's text, and returns the screen that
	 * was started, cast to the expected class.
	 */
	private static <T extends Activity> T openFromContactTab(MainActivity main, String entry, Class<T> cls) {
		ContactScreens.click(main.findViewById(R.id.main_activity_contact_rl));
		ContactScreens.click(ContactScreens.row((RecyclerView) main.findViewById(R.id.contact_list), entry));
		return MoaTestEnv.follow(main, cls);
	}

	/** 25 collected persons come 20 at a time; scrolling near the end fetches the rest; a row opens the person. */
	@Test
	public void collectedPersonsLoadPageByPage() {
		State st = MoaTestEnv.server().state();
		synchronized (st) {
			for (int i = 1; i <= 25; i++) {
				State.User u = new State.User();
				// Zero-padding keeps the ids at six digits: i = 5 gives 190005, i = 25 gives
				// 190025.
				u.id = "1900" + (i < 10 ? "0" : "") + i;
				u.name = "同事" + i;
				// i = 1 gives 13600001001, so every mobile number is distinct.
				u.mobile = "1360000" + (1000 + i);
				// sex alternates: odd i gives 2, even i gives 1.
				u.sex = 1 + i % 2;
				st.users.put(u.id, u);
				st.users.get("10004").collectedUsers.add(u.id);
			}
		}
		MainActivity main = MoaTestEnv.startMain("13800138004");
		CollectedPersonsActivity persons = openFromContactTab(main, "收藏的联系人", CollectedPersonsActivity.class);
		RecyclerView list = (RecyclerView) persons.findViewById(R.id.recyclerview_sellected_persons);
		// 21 = the first 20 persons + the footer item.
		MoaTestEnv.waitFor("the first page", () -> list.getAdapter().getItemCount() == 21);
		assertEquals("收藏的联系人", ((TextView) persons.findViewById(R.id.tv_title)).getText().toString());
		assertTrue(ContactScreens.rows(list).contains("同事20"));

		// Scrolling to row 18, near the end of the 20, triggers the fetch of the next page.
		ContactScreens.scrollTo(list, 18);
		// 26 = all 25 persons + the footer.
		MoaTestEnv.waitFor("the second page", () -> list.getAdapter().getItemCount() == 26);
		assertTrue(ContactScreens.rows(list).contains("同事25"));
		ContactScreens.click(ContactScreens.row(list, "同事25"));
		// A row's click starts the person screen with its id in param_intent_person_id, here
		// 190025.
		assertEquals("190025", shadowOf(persons).getNextStartedActivity().getStringExtra("param_intent_person_id"));
	}

	/** 42 collected groups come 20 at a time; scrolling fetches the rest; a group opens its chat. */
	@Test
	public void collectedGroupsLoadPageByPageAndOpenTheChat() {
		State st = MoaTestEnv.server().state();
		synchronized (st) {
			for (int i = 1; i <= 42; i++) {
				State.Group g = new State.Group();
				// The same padding as the persons: i = 42 gives 290042.
				g.id = "2900" + (i < 10 ? "0" : "") + i;
				g.name = "兴趣小组" + i;
				g.owner = "10005";
				g.members.add("10005");
				st.groups.put(g.id, g);
				st.users.get("10005").collectedGroups.add(g.id);
			}
		}
		MainActivity main = MoaTestEnv.startMain("13800138005");
		CollectedGroupActivity groups = openFromContactTab(main, "收藏的群组", CollectedGroupActivity.class);
		RecyclerView list = (RecyclerView) groups.findViewById(R.id.recyclerview_sellected_groups);
		MoaTestEnv.waitFor("the first page", () -> list.getAdapter().getItemCount() == 21);

		ContactScreens.scrollTo(list, 18);
		// 41 = 40 groups + the footer.
		MoaTestEnv.waitFor("the second page", () -> list.getAdapter().getItemCount() == 41);
		// a jump straight to the footer loads the next page too
		ContactScreens.scrollTo(list, 40);
		// Position 40 is the footer itself; 43 = all 42 groups + the footer.
		MoaTestEnv.waitFor("the third page", () -> list.getAdapter().getItemCount() == 43);
		ContactScreens.click(ContactScreens.row(list, "兴趣小组42"));
		Intent chat = shadowOf(groups).getNextStartedActivity();
		// A group row opens its chat by URI, with the conversation path and the group id as
		// targetId.
		assertEquals("/conversation/group", chat.getData().getPath());
		assertEquals("290042", chat.getData().getQueryParameter("targetId"));
	}

	/** The detail screens show a collected person or group as collected; switching off removes it from the lists. */
	@Test
	public void uncollectingOnDetailScreensLeavesTheLists() {
		MainActivity main = MoaTestEnv.startMain("13800138001");
		FriendDetailActivity friend = MoaTestEnv.start(FriendDetailActivity.class, new Intent().putExtra("TargetId", "10003"));
		SwitchButton personSwitch = (SwitchButton) friend.findViewById(R.id.sw_freind_collection);
		// The switch's collected state arrives asynchronously, so it is polled before the click.
		MoaTestEnv.waitFor("the collected state", personSwitch::isChecked);
		personSwitch.performClick();
		// The removal is checked on the server's list, not on the screen.
		MoaTestEnv.waitFor("王强 uncollected", () -> !collected("10001", false).contains("10003"));

		// the group's chat knows the group before its detail screen opens
		MoaTestEnv.waitFor("the group", () -> UserInfoManager.getInstance().getGroupInfo("20001", false) != null);
		GroupDetailActivity group = MoaTestEnv.start(GroupDetailActivity.class, new Intent().putExtra("TargetId", "20001"));
		SwitchButton groupSwitch = (SwitchButton) group.findViewById(R.id.sw_group_collection);
		MoaTestEnv.waitFor("the collected state", groupSwitch::isChecked);
		groupSwitch.performClick();
		MoaTestEnv.waitFor("the group uncollected", () -> !collected("10001", true).contains("20001"));

		CollectedPersonsActivity persons = openFromContactTab(main, "收藏的联系人", CollectedPersonsActivity.class);
		RecyclerView list = (RecyclerView) persons.findViewById(R.id.recyclerview_sellected_persons);
		// 2 = the one person still collected + the footer.
		MoaTestEnv.waitFor("the list", () -> list.getAdapter().getItemCount() == 2);
		assertEquals("[李娜]", ContactScreens.rows(list).subList(0, 1).toString());
	}

	/**
	 * Copies the list while the state is locked, so the caller can iterate it while the stub
	 * server changes the original.
	 */
	private static List<String> collected(String userId, boolean groups) {
		State st = MoaTestEnv.server().state();
		synchronized (st) {
			return new ArrayList<String>(groups ? st.users.get(userId).collectedGroups : st.users.get(userId).collectedUsers);
		}
	}
}
