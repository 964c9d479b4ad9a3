/*
 * One long test that walks a company's organisation tree from the contact tab, using the account
 * in two companies. It reads the tree's list and its breadcrumb as separate RecyclerViews: each
 * tap on a department changes both, and a tap on a breadcrumb cuts the path back. The buttons on a
 * person row are checked through the intents the tree activity starts, read one at a time from its
 * shadow.
 */
package com.valtarix.moa.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.valtarix.moa.MainActivity;
import com.valtarix.moa.MoaTestEnv;
import com.valtarix.moa.R;
import com.valtarix.moa.account.AccountInfoManager;
import com.valtarix.moa.contact.ui.OrganizationListActivity;

import java.util.Arrays;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A company's organisation tree. */
@RunWith(RobolectricTestRunner.class)
public class OrganizationTreeTest {

	@BeforeClass
	public static void server() {
		MoaTestEnv.server();
	}

	@After
	public void logout() {
		AccountInfoManager.INSTANCE.logout();
	}

	/**
	 * From a company on the contact tab into its tree: departments with their head counts, down a
	 * level by tapping, back by the breadcrumb; a colleague's call button opens the dialer with the
	 * mobile, the message button the private chat, and the row the person's details.
	 */
	@Test
	public void companyTreeOpensDepartmentsPersonsDialerChatAndDetails() {
		MainActivity main = MoaTestEnv.startMain("13800138001");
		ContactScreens.click(main.findViewById(R.id.main_activity_contact_rl));
		RecyclerView contacts = (RecyclerView) main.findViewById(R.id.contact_list);
		ContactScreens.click(ContactScreens.row(contacts, "北京华信科技有限公司"));
		OrganizationListActivity tree = MoaTestEnv.follow(main, OrganizationListActivity.class);

		RecyclerView list = (RecyclerView) tree.findViewById(R.id.organization_list_list);
		RecyclerView crumbs = (RecyclerView) tree.findViewById(R.id.organization_list_navigation);
		assertEquals(Arrays.asList("总经办 (1人)", "研发中心 (2人)", "人力资源部 (1人)", "财务部 (1人)"), ContactScreens.rows(list));
		ContactScreens.click(ContactScreens.row(list, "研发中心"));
		ContactScreens.click(ContactScreens.row(list, "移动开发组"));
		// Two levels down, the breadcrumb shows every level, and each level but the last is
		// followed by the > marker.
		assertEquals(Arrays.asList("北京华信科技有限公司 >", "研发中心 >", "移动开发组"), ContactScreens.rows(crumbs));
		assertEquals(Arrays.asList("王强"), ContactScreens.rows(list));

		// The call button starts a dial intent, not a call, with the person's mobile as a tel:
		// URI.
		ContactScreens.click(ContactScreens.row(list, "王强").findViewById(R.id.person_call));
		Intent dial = shadowOf(tree).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:13800138003", dial.getDataString());
		ContactScreens.click(ContactScreens.row(list, "王强").findViewById(R.id.person_msg));
		Intent chat = shadowOf(tree).getNextStartedActivity();
		assertEquals("rong", chat.getData().getScheme());
		assertEquals("10003", chat.getData().getQueryParameter("targetId"));
		ContactScreens.click(ContactScreens.row(list, "王强"));
		assertEquals("10003", shadowOf(tree).getNextStartedActivity().getStringExtra("param_intent_person_id"));

		// The tap goes to the breadcrumb's name view. The path shrinks to the company alone, and
		// the top-level departments are back in the list.
		ContactScreens.click(ContactScreens.row(crumbs, "北京华信科技有限公司").findViewById(R.id.navigator_name));
		assertEquals(Arrays.asList("北京华信科技有限公司"), ContactScreens.rows(crumbs));
		assertTrue(ContactScreens.rows(list).contains("财务部 (1人)"));
	}
}
