/*
 * Tests the contact tab of the main screen under three accounts: one in two companies, one in a
 * single company and one in none. contactTab switches to the tab and returns its list. started
 * reads the class of the next activity the main screen started, so each click is checked by where
 * it leads, without opening that screen. Rows are compared as the texts ContactScreens joins for
 * each row.
 */
package com.valtarix.moa.contact;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;

import com.valtarix.moa.MainActivity;
import com.valtarix.moa.MoaTestEnv;
import com.valtarix.moa.R;
import com.valtarix.moa.account.AccountInfoManager;
import com.valtarix.moa.contact.ui.CollectedGroupActivity;
import com.valtarix.moa.contact.ui.CollectedPersonsActivity;
import com.valtarix.moa.contact.ui.ContactSearchActivity;
import com.valtarix.moa.contact.ui.OrganizationListActivity;
import com.valtarix.moa.personal.registcompany.RegistCompanyActivity;

import java.util.Arrays;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The contact tab: collected entries, the user's companies (one expanded, or an "add company" row), the search bar. */
@RunWith(RobolectricTestRunner.class)
public class ContactTabTest {

	@BeforeClass
	public static void server() {
		MoaTestEnv.server();
	}

	@After
	public void logout() {
		AccountInfoManager.INSTANCE.logout();
	}

	private static RecyclerView contactTab(MainActivity main) {
		ContactScreens.click(main.findViewById(R.id.main_activity_contact_rl));
		return (RecyclerView) main.findViewById(R.id.contact_list);
	}

	private static String started(MainActivity main) {
		return shadowOf(main).getNextStartedActivity().getComponent().getClassName();
	}

	/** Two companies are listed closed under the organisation header; the entries and the search bar open their screens. */
	@Test
	public void severalCompaniesAreListedAndEntriesOpenTheirScreens() {
		MainActivity main = MoaTestEnv.startMain("13800138001");
		RecyclerView list = contactTab(main);
		// With two companies, the header row carries the first company's name and the second
		// company follows as its own row; neither is expanded into departments.
		assertEquals(Arrays.asList("收藏的联系人", "收藏的群组", "组织架构 北京华信科技有限公司", "上海瑞丰商贸有限公司"), ContactScreens.rows(list));

		ContactScreens.click(ContactScreens.row(list, "收藏的联系人"));
		assertEquals(CollectedPersonsActivity.class.getName(), started(main));
		ContactScreens.click(ContactScreens.row(list, "收藏的群组"));
		assertEquals(CollectedGroupActivity.class.getName(), started(main));
		ContactScreens.click(main.findViewById(R.id.search_bar));
		assertEquals(ContactSearchActivity.class.getName(), started(main));
	}

	/** A single company is expanded into its departments; a department opens the tree at that department. */
	@Test
	public void singleCompanyIsExpandedIntoItsDepartments() {
		MainActivity main = MoaTestEnv.startMain("13800138002");
		RecyclerView list = contactTab(main);
		// With one company, its departments appear right under the header, each with its head
		// count.
		assertEquals(Arrays.asList("收藏的联系人", "收藏的群组", "组织架构 北京华信科技有限公司",
				"总经办 (1人)", "研发中心 (2人)", "人力资源部 (1人)", "财务部 (1人)"), ContactScreens.rows(list));

		ContactScreens.click(ContactScreens.row(list, "研发中心"));
		OrganizationListActivity tree = MoaTestEnv.follow(main, OrganizationListActivity.class);
		// The tree opens at the tapped department: the breadcrumb ends with it, and the list shows
		// its subdepartments.
		assertEquals(Arrays.asList("北京华信科技有限公司 >", "研发中心"),
				ContactScreens.rows((RecyclerView) tree.findViewById(R.id.organization_list_navigation)));
		assertEquals(Arrays.asList("移动开发组 (1人)", "后端开发组 (1人)"),
				ContactScreens.rows((RecyclerView) tree.findViewById(R.id.organization_list_list)));
	}

	/** Without a company the tab offers to register one. */
	@Test
	public void withoutCompanyTheAddRowOpensRegistration() {
		MainActivity main = MoaTestEnv.startMain("13700137008");
		RecyclerView list = contactTab(main);
		assertEquals(Arrays.asList("收藏的联系人", "收藏的群组", "还没有加入任何企业 创建企业"), ContactScreens.rows(list));
		// The register button sits inside the row, so the click goes to that view and not to the
		// row.
		ContactScreens.click(ContactScreens.row(list, "创建企业").findViewById(R.id.add_btn));
		assertEquals(RegistCompanyActivity.class.getName(), started(main));
	}
}
