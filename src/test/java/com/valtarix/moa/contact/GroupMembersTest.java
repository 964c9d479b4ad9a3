/*
 * Tests SortedUserListActivity as a group's member list, started directly with the group id, page
 * title and owner id after a login. The members load asynchronously, so the test waits until the
 * list is visible before reading it, then checks the grouping, the tags and where a tap on a
 * member leads.
 */
package com.valtarix.moa.contact;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.valtarix.moa.MoaTestEnv;
import com.valtarix.moa.R;
import com.valtarix.moa.account.AccountInfoManager;
import com.valtarix.moa.contact.ui.SortedUserListActivity;

import java.util.Arrays;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A group's members, as the group's detail screen opens them. */
@RunWith(RobolectricTestRunner.class)
public class GroupMembersTest {

	@BeforeClass
	public static void server() {
		MoaTestEnv.server();
	}

	@After
	public void logout() {
		AccountInfoManager.INSTANCE.logout();
	}

	/** Members are sorted by pinyin under their initials, the owner and oneself tagged; a member opens their details. */
	@Test
	public void membersAreSortedByInitialWithOwnerAndSelfTagged() {
		MoaTestEnv.startMain("13800138001");
		Intent intent = new Intent().putExtra("param_intent_from_groupid", "20001")
				.putExtra("param_intent_page_title", "移动端项目组").putExtra("param_intent_group_owner_id", "10003");
		SortedUserListActivity members = MoaTestEnv.start(SortedUserListActivity.class, intent);
		RecyclerView list = (RecyclerView) members.findViewById(R.id.recyclerview_select_group);
		MoaTestEnv.waitFor("the members", () -> list.getVisibility() == View.VISIBLE);

		assertEquals("移动端项目组", ((TextView) members.findViewById(R.id.tv_title)).getText().toString());
		// Each initial gets its own header row before its members. The owner tag follows from the
		// owner id in the intent, and the self tag marks the logged-in user.
		assertEquals(Arrays.asList("L", "李娜", "刘洋", "W", "王强 群主", "Z", "张伟 我"), ContactScreens.rows(list));
		ContactScreens.click(ContactScreens.row(list, "刘洋"));
		// A tap on a member starts the details screen with that member's id.
		assertEquals("10004", shadowOf(members).getNextStartedActivity().getStringExtra("param_intent_person_id"));
	}
}
