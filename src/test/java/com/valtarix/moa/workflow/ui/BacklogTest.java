/*
 * Robolectric tests of the to-do (backlog) screen and its per-user cache. Each test signs in with
 * MoaTestEnv, opens BacklogActivity or reads BacklogManager, and polls with waitFor until the
 * server's to-dos have arrived. It then checks the rows shown, the page a tap starts, and what
 * survives a logout and another login.
 */
package com.valtarix.moa.workflow.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.valtarix.moa.MoaTestEnv;
import com.valtarix.moa.R;
import com.valtarix.moa.account.AccountInfoManager;
import com.valtarix.moa.webview.CustomBrowserActivity;
import com.valtarix.moa.workflow.WorkScreens;
import com.valtarix.moa.workflow.manager.BacklogManager;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.server.State;

@RunWith(RobolectricTestRunner.class)
public class BacklogTest {

	@BeforeClass
	public static void server() {
		MoaTestEnv.server();
	}

	@After
	public void logout() {
		// Runs after every test, so the next test starts signed out and must log in itself.
		AccountInfoManager.INSTANCE.logout();
	}

	/** A page per company lists its to-dos, newest first, the reimbursement with its amount; a tap opens the page. */
	@Test
	public void listsToDosPerCompanyAndOpensOne() {
		MoaTestEnv.startMain("13800138001");
		BacklogActivity screen = MoaTestEnv.start(BacklogActivity.class, null);
		final BacklogFragment huaxin = (BacklogFragment) screen.fragments.get(0);
		// The first company page should get exactly four to-dos for this user; waitFor keeps
		// polling because the fetch completes asynchronously.
		MoaTestEnv.waitFor("the to-dos", () -> huaxin.items.size() == 4);
		assertEquals(1, ((BacklogFragment) screen.fragments.get(1)).items.size());

		RecyclerView list = (RecyclerView) huaxin.getView().findViewById(R.id.recyclerview_backlog);
		// Row 0 is the urged to-do, so its hurry marker must be visible.
		View urged = WorkScreens.row(list, 0);
		assertEquals("李娜的请假申请（年假）", WorkScreens.text(urged, R.id.tv_backlog_title));
		assertEquals("待审批", WorkScreens.text(urged, R.id.tv_backlog_status));
		assertEquals(View.VISIBLE, urged.findViewById(R.id.tv_backlog_hurry).getVisibility());
		View reimbursement = WorkScreens.row(list, 1);
		// Row 1 is a reimbursement, and its fields use the reimbursement layout's ids rather than
		// the backlog ones.
		assertEquals("2380.00元", WorkScreens.text(reimbursement, R.id.tv_reimburse_amount));
		assertEquals("审批中", WorkScreens.text(reimbursement, R.id.tv_reimburse_status));
		assertEquals("待完成", WorkScreens.text(WorkScreens.row(list, 3), R.id.tv_backlog_status));

		urged.performClick();
		Intent page = shadowOf(screen).getNextStartedActivity();
		assertEquals(CustomBrowserActivity.class.getName(), page.getComponent().getClassName());
		// The page URL is the test server's base URL followed by the flow page for this to-do's
		// id.
		assertEquals(MoaTestEnv.server().url() + "/web/flow?id=30001", page.getStringExtra("url"));
	}

	/** The to-dos are kept per user; the cached ones show at once and the list is fetched again on start. */
	@Test
	public void cachedPerUserAndRefreshedOnStart() {
		MoaTestEnv.startMain("13800138003");
		// startMain alone triggers the backlog fetch, so the test waits on the manager rather than
		// on a screen.
		MoaTestEnv.waitFor("the to-dos", () -> BacklogManager.getInstance().getBacklog() != null);
		assertEquals(1, BacklogManager.getInstance().getBacklog().mCompanyBacklogMaps.get("101").size());
		State st = MoaTestEnv.server().state();
		synchronized (st) {
			// The task is added only on the server, after the first fetch, so a later count of 1
			// shows the value came from the cache.
			st.tasks.add(WorkScreens.item("id", "32101", "companyId", "101", "userId", "10003", "appId", "12", "name", "提交月报",
					"summary", "请提交本月工作总结", "createTime", st.startSec));
		}
		AccountInfoManager.INSTANCE.logout();

		MoaTestEnv.login("13800138002");
		// A different user gets no backlog at all, which shows the cache is kept per user.
		assertNull(BacklogManager.getInstance().getBacklog());
		AccountInfoManager.INSTANCE.logout();

		MoaTestEnv.login("13800138003");
		assertEquals(1, BacklogManager.getInstance().getBacklog().mCompanyBacklogMaps.get("101").size());
		BacklogActivity screen = MoaTestEnv.start(BacklogActivity.class, null);
		final BacklogFragment page = (BacklogFragment) screen.fragments.get(0);
		// Starting the screen fetches again; the new task comes first because its createTime,
		// startSec, is the newest.
		MoaTestEnv.waitFor("the new to-do", () -> page.items.size() == 2);
		assertEquals("提交月报", page.items.get(0).name);
	}
}
