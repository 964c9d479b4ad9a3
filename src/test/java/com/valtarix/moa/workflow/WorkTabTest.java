/*
 * Checks the work tab against the stub server's companies: one pager page per company, each with
 * an approval entry, sections of tiles, and the screens those tiles and entries open. The second
 * test edits a company's worktable in server state before its user logs in, so the app loads the
 * changed section. logout after each test clears the account for the next one.
 */
package com.valtarix.moa.workflow;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.valtarix.moa.MainActivity;
import com.valtarix.moa.MoaTestEnv;
import com.valtarix.moa.R;
import com.valtarix.moa.account.AccountInfoManager;
import com.valtarix.moa.webview.CustomBrowserActivity;
import com.valtarix.moa.workflow.manager.BacklogManager;
import com.valtarix.moa.workflow.ui.MoreWorkflowActivity;
import com.valtarix.moa.workflow.ui.MyApplicationActivity;

import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.server.State;

@RunWith(RobolectricTestRunner.class)
public class WorkTabTest {

	@BeforeClass
	public static void server() {
		MoaTestEnv.server();
	}

	@After
	public void logout() {
		AccountInfoManager.INSTANCE.logout();
	}

	/** One page per company, entries and the company's tiles; the approval entry counts the to-dos. */
	@Test
	public void pagePerCompanyWithTilesThatOpenTheirPages() {
		MainActivity main = MoaTestEnv.startMain("13800138001");
		// The approval entry counts the to-dos, so they must be loaded before the tab opens.
		MoaTestEnv.waitFor("the to-dos", () -> BacklogManager.getInstance().getBacklog() != null);
		ViewPager pager = WorkScreens.workTab(main);
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals("华信科技", pager.getAdapter().getPageTitle(0));
		assertEquals("瑞丰商贸", pager.getAdapter().getPageTitle(1));

		// Company 101 is the first page; it is found by tag rather than by position.
		View page = WorkScreens.page(pager, "101");
		assertEquals("我的审批(4)", WorkScreens.text(page, R.id.tv_workflow_my_approval));
		ViewGroup sections = (ViewGroup) page.findViewById(R.id.ll_workflow_view_container);
		// The container holds two children, and the second is the 办公 section.
		assertEquals(2, sections.getChildCount());
		assertEquals("办公", WorkScreens.text(sections.getChildAt(1), R.id.tv_workflow_section_title));
		RecyclerView tiles = (RecyclerView) sections.getChildAt(1).findViewById(R.id.recyclerview_workflow_section);
		assertEquals(3, tiles.getAdapter().getItemCount());
		// Adapter position 1 is the section's second tile.
		View tile = WorkScreens.row(tiles, 1);
		assertEquals("考勤", WorkScreens.text(tile, R.id.tv_workflow_funtion_text));

		tile.performClick();
		Intent browser = shadowOf(main).getNextStartedActivity();
		assertEquals(CustomBrowserActivity.class.getName(), browser.getComponent().getClassName());
		assertEquals("考勤", browser.getStringExtra("title"));
		// The tile opens the browser at /web/app with the company id and the tile's typeId, and it
		// passes the tile's title as the screen title.
		assertEquals(MoaTestEnv.server().url() + "/web/app?companyId=101&typeId=22", browser.getStringExtra("url"));

		// The my-applications entry opens its screen with the page's company id.
		Activity applications = WorkScreens.open(main, page.findViewById(R.id.rl_workflow_my_apply));
		assertEquals(MyApplicationActivity.class, applications.getClass());
		assertEquals("101", applications.getIntent().getStringExtra("param_company_id"));
	}

	/** A section with more tiles than its lines hold ends in "更多", which lists the whole section. */
	@Test
	public void foldedSectionOpensWholeSectionInMore() {
		State st = MoaTestEnv.server().state();
		synchronized (st) {
			// Section 1 of company 102 is set to one line and given four more tiles. This is done
			// under the state's lock, before login loads it.
			@SuppressWarnings("unchecked")
			Map<String, Object> section = (Map<String, Object>) st.companies.get("102").worktable.get(1);
			section.put("showLines", 1);
			@SuppressWarnings("unchecked")
			List<Object> data = (List<Object>) section.get("data");
			for (int i = 0; i < 4; i++) {
				// The added tiles have typeIds 40 to 43 and titles 报表0 to 报表3.
				data.add(WorkScreens.item("typeId", "4" + i, "title", "报表" + i, "navtitle", "销售报表", "icon", "report"));
			}
		}
		MainActivity main = MoaTestEnv.startMain("13900139006");
		ViewPager pager = WorkScreens.workTab(main);
		// This account belongs to one company only, so there is one page.
		assertEquals(1, pager.getAdapter().getCount());
		ViewGroup sections = (ViewGroup) WorkScreens.page(pager, "102").findViewById(R.id.ll_workflow_view_container);
		RecyclerView tiles = (RecyclerView) sections.getChildAt(1).findViewById(R.id.recyclerview_workflow_section);
		// One line shows four items: three tiles and, last, 更多 in place of the rest.
		assertEquals(4, tiles.getAdapter().getItemCount());
		View more = WorkScreens.row(tiles, 3);
		assertEquals("更多", WorkScreens.text(more, R.id.tv_workflow_funtion_text));

		MoreWorkflowActivity all = (MoreWorkflowActivity) WorkScreens.open(main, more);
		RecyclerView allTiles = (RecyclerView) all.findViewById(R.id.recyclerview_workflow_more);
		// The more screen lists all six: the section's two tiles plus the four added, so position
		// 5 is 报表3.
		assertEquals(6, allTiles.getAdapter().getItemCount());
		assertEquals("报表3", WorkScreens.text(WorkScreens.row(allTiles, 5), R.id.tv_workflow_funtion_text));
	}
}
