/*
 * End-to-end tests of ContactSearchActivity opened from three places: the contact tab, a company's
 * organisation tree and a group's member list. Each test reaches the search screen by clicking the
 * real entry point and then following the started activity with MoaTestEnv.follow, so the search
 * scope comes from the caller's intent rather than from test setup. type enters a query, waits and
 * returns the result list, which ContactScreens reads as row texts.
 */
package com.valtarix.moa.contact;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.valtarix.moa.MainActivity;
import com.valtarix.moa.MoaTestEnv;
import com.valtarix.moa.R;
import com.valtarix.moa.account.AccountInfoManager;
import com.valtarix.moa.contact.ui.ContactSearchActivity;
import com.valtarix.moa.contact.ui.OrganizationListActivity;
import com.valtarix.moa.contact.ui.SortedUserListActivity;

import java.util.Arrays;
import java.util.Collections;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Searching contacts by name and pinyin: over all companies, in one company, over a given list. */
@RunWith(RobolectricTestRunner.class)
public class ContactSearchTest {

	@BeforeClass
	public static void server() {
		MoaTestEnv.server();
	}

	@After
	public void logout() {
		AccountInfoManager.INSTANCE.logout();
	}

	/**
	 * Setting the text starts the search; idle waits for its result before the list is returned.
	 */
	private static RecyclerView type(ContactSearchActivity search, String text) {
		((EditText) search.findViewById(R.id.contact_search_edit)).setText(text);
		MoaTestEnv.idle();
		return (RecyclerView) search.findViewById(R.id.contact_search_list);
	}

	/**
	 * From the contact tab's search bar: initials and full pinyin find people in every company under
	 * its header; an empty query shows nothing; a miss says so; a result opens the person, its
	 * message button the chat.
	 */
	@Test
	public void searchesAllCompaniesByPinyinAndOpensPersonOrChat() {
		MainActivity main = MoaTestEnv.startMain("13800138001");
		ContactScreens.click(main.findViewById(R.id.main_activity_contact_rl));
		ContactScreens.click(main.findViewById(R.id.search_bar));
		ContactSearchActivity search = MoaTestEnv.follow(main, ContactSearchActivity.class);

		// Results across companies show the company header joined with the person's name. zm is a
		// set of initials, and Wang Q shows that capitals and a space are accepted.
		assertEquals(Arrays.asList("上海瑞丰商贸有限公司 赵敏"), ContactScreens.rows(type(search, "zm")));
		assertEquals(Arrays.asList("北京华信科技有限公司 王强"), ContactScreens.rows(type(search, "Wang Q")));
		// An empty query shows no rows and also no empty message.
		assertEquals(Collections.emptyList(), ContactScreens.rows(type(search, "")));
		assertEquals(View.GONE, search.findViewById(R.id.empty_view).getVisibility());
		// A miss hides the list and writes the query into the empty message.
		RecyclerView list = type(search, "xyz");
		assertEquals(View.GONE, list.getVisibility());
		assertEquals("没有找到“xyz”相关的联系人", ((TextView) search.findViewById(R.id.tv_empty_msg)).getText().toString());

		list = type(search, "李");
		ContactScreens.click(ContactScreens.row(list, "李娜"));
		// A tap on the row starts the details screen with the person's id. A tap on its message
		// button starts a chat whose URI carries the same id as targetId.
		assertEquals("10002", shadowOf(search).getNextStartedActivity().getStringExtra("param_intent_person_id"));
		ContactScreens.click(ContactScreens.row(list, "李娜").findViewById(R.id.person_msg));
		assertEquals("10002", shadowOf(search).getNextStartedActivity().getData().getQueryParameter("targetId"));
	}

	/** The organisation tree's search bar searches its company only. */
	@Test
	public void treeSearchStaysInsideItsCompany() {
		MainActivity main = MoaTestEnv.startMain("13800138001");
		ContactScreens.click(main.findViewById(R.id.main_activity_contact_rl));
		RecyclerView contacts = (RecyclerView) main.findViewById(R.id.contact_list);
		ContactScreens.click(ContactScreens.row(contacts, "上海瑞丰商贸有限公司"));
		OrganizationListActivity tree = MoaTestEnv.follow(main, OrganizationListActivity.class);
		ContactScreens.click(tree.findViewById(R.id.search_bar));
		ContactSearchActivity search = MoaTestEnv.follow(tree, ContactSearchActivity.class);

		assertEquals(Arrays.asList("孙磊"), ContactScreens.rows(type(search, "sunl")));
		// The other company's person is not found from this tree, though the tab's search finds
		// them.
		assertEquals(Collections.emptyList(), ContactScreens.rows(type(search, "wangqiang")));
	}

	/** The group member list's search looks among the members only, without call or message buttons. */
	@Test
	public void memberListSearchLooksAmongTheMembers() {
		MoaTestEnv.startMain("13800138001");
		Intent members = new Intent().putExtra("param_intent_from_groupid", "20002")
				.putExtra("param_intent_page_title", "华东区销售群").putExtra("param_intent_group_owner_id", "10006");
		SortedUserListActivity list = MoaTestEnv.start(SortedUserListActivity.class, members);
		// The search box shows only once the members have loaded, so the test waits for it before
		// clicking.
		MoaTestEnv.waitFor("the members", () -> list.findViewById(R.id.common_search_box).getVisibility() == View.VISIBLE);
		ContactScreens.click(list.findViewById(R.id.common_search_box));
		ContactSearchActivity search = MoaTestEnv.follow(list, ContactSearchActivity.class);

		RecyclerView found = type(search, "s");
		assertEquals(Arrays.asList("孙磊"), ContactScreens.rows(found));
		// Rows in the member search hide the message button.
		assertEquals(View.GONE, ContactScreens.row(found, "孙磊").findViewById(R.id.person_msg).getVisibility());
		assertEquals(Collections.emptyList(), ContactScreens.rows(type(search, "wangqiang")));
	}
}
