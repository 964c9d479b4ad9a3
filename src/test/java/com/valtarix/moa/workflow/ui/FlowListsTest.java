/*
 * Checks the workflow list screens reached from the work tab: approvals waiting and dealt with,
 * flows copied to the user, the user's own applications and reimbursements by status, and the
 * error, retry and paging behaviour. Each test logs in as a different stub-server account, opens a
 * screen through its work-page entry or directly with a company id extra, waits on the screen's
 * loading flag and list size, then reads rows through WorkScreens.
 */
package com.valtarix.moa.workflow.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.valtarix.moa.MainActivity;
import com.valtarix.moa.MoaTestEnv;
import com.valtarix.moa.R;
import com.valtarix.moa.account.AccountInfoManager;
import com.valtarix.moa.config.AppConfig;
import com.valtarix.moa.webview.CustomBrowserActivity;
import com.valtarix.moa.workflow.WorkScreens;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stub.server.State;

@RunWith(RobolectricTestRunner.class)
public class FlowListsTest {

	@BeforeClass
	public static void server() {
		MoaTestEnv.server();
	}

	@After
	public void logout() {
		// Logging out after each test makes every test start from its own login.
		AccountInfoManager.INSTANCE.logout();
	}

	/** "我的审批" lists the flows waiting for the user, then those dealt with; a tap opens the flow. */
	@Test
	public void approvalsToDealAndDealtWith() {
		MainActivity main = MoaTestEnv.startMain("13800138001");
		// The work page of company 101, from which each list is opened.
		View page = WorkScreens.page(WorkScreens.workTab(main), "101");
		final MyApprovalActivity screen = (MyApprovalActivity) WorkScreens.open(main, page.findViewById(R.id.rl_workflow_my_approval));
		// Waiting on both the loading flag and the size keeps the check from passing on items from
		// an earlier load.
		MoaTestEnv.waitFor("the approvals", () -> !screen.isLoading && screen.items.size() == 2);
		assertEquals("李娜的请假申请（年假）", WorkScreens.text(WorkScreens.row(screen.recyclerView, 0), R.id.tv_my_application_title));
		assertEquals("审批中", WorkScreens.text(WorkScreens.row(screen.recyclerView, 1), R.id.tv_my_application_status));

		// The dealt-with tab reloads the list, so the wait again needs the load finished and two
		// items.
		screen.findViewById(R.id.rl_my_approval_status_dealed).performClick();
		MoaTestEnv.waitFor("the approvals dealt with", () -> !screen.isLoading && screen.items.size() == 2);
		assertEquals("已通过", WorkScreens.text(WorkScreens.row(screen.recyclerView, 0), R.id.tv_my_application_status));
		assertEquals("已撤销", WorkScreens.text(WorkScreens.row(screen.recyclerView, 1), R.id.tv_my_application_status));

		WorkScreens.row(screen.recyclerView, 1).performClick();
		Intent flow = shadowOf(screen).getNextStartedActivity();
		assertEquals(CustomBrowserActivity.class.getName(), flow.getComponent().getClassName());
		// A tapped flow opens in the in-app browser at the server's flow page for that id.
		assertEquals(MoaTestEnv.server().url() + "/web/flow?id=30006", flow.getStringExtra("url"));
	}

	/** "抄送我的" lists the company's flows copied to the user, without the status tabs. */
	@Test
	public void sentToMe() {
		MainActivity main = MoaTestEnv.startMain("13800138001");
		View page = WorkScreens.page(WorkScreens.workTab(main), "101");
		final MyApprovalActivity screen = (MyApprovalActivity) WorkScreens.open(main, page.findViewById(R.id.rl_workflow_send_me));
		MoaTestEnv.waitFor("the flows sent to me", () -> !screen.isLoading && screen.items.size() == 1);
		assertEquals("陈静的请假申请（病假）", screen.items.get(0).name);
		// The copied-to-me list hides the status tab bar.
		assertEquals(View.GONE, screen.findViewById(R.id.ll_my_approval_tab).getVisibility());
	}

	/** "我的申请" lists the user's own flows, filtered by the status tabs. */
	@Test
	public void applicationsByStatus() {
		MainActivity main = MoaTestEnv.startMain("13800138003");
		View page = WorkScreens.page(WorkScreens.workTab(main), "101");
		final MyApplicationActivity screen = (MyApplicationActivity) WorkScreens.open(main, page.findViewById(R.id.rl_workflow_my_apply));
		MoaTestEnv.waitFor("the applications", () -> !screen.loading && screen.applications.size() == 2);

		// The rejected tab narrows the two applications down to one.
		screen.findViewById(R.id.rl_my_application_status_reject).performClick();
		MoaTestEnv.waitFor("the rejected ones", () -> !screen.loading && screen.applications.size() == 1);
		assertEquals("王强的请假申请（调休）", WorkScreens.text(WorkScreens.row(screen.recyclerView, 0), R.id.tv_my_application_title));
		assertEquals("已驳回", WorkScreens.text(WorkScreens.row(screen.recyclerView, 0), R.id.tv_my_application_status));

		screen.findViewById(R.id.rl_my_application_status_revoke).performClick();
		// With no revoked applications the empty view shows that tab's own message.
		MoaTestEnv.waitFor("no revoked one", () -> !screen.loading && screen.emptyView.getVisibility() == View.VISIBLE);
		assertEquals("暂无已撤销的申请", screen.emptyMessage.getText().toString());
	}

	/** The reimbursements, one tab per status, each row with its amount and status. */
	@Test
	public void reimbursementsByStatus() {
		MoaTestEnv.startMain("13800138003");
		// Without the company id extra the reimbursement screen finishes at once.
		assertTrue(Robolectric.buildActivity(ReimburseActivity.class, new Intent()).create().get().isFinishing());
		Intent intent = new Intent().putExtra("param_company_id", "101");
		ReimburseActivity screen = MoaTestEnv.start(ReimburseActivity.class, intent);
		// Each status tab has its own fragment that loads on its own, so each is waited for
		// separately: three in all, then one to pay.
		final ReimburseFragment all = screen.fragments.get(0);
		MoaTestEnv.waitFor("all reimbursements", () -> !all.loading && all.items.size() == 3);
		final ReimburseFragment toPay = screen.fragments.get(1);
		MoaTestEnv.waitFor("those to pay", () -> !toPay.loading && toPay.items.size() == 1);
		View row = WorkScreens.row(toPay.recyclerView, 0);
		assertEquals("王强的招待费报销", WorkScreens.text(row, R.id.tv_reimburse_title));
		// The amount is shown with two decimals and a yuan suffix.
		assertEquals("856.50元", WorkScreens.text(row, R.id.tv_reimburse_amount));
		assertEquals("待支付", WorkScreens.text(row, R.id.tv_reimburse_status));
		assertEquals("待支付", ((ViewPager) screen.findViewById(R.id.viewpager_reimburse_content)).getAdapter().getPageTitle(1));
	}

	/** A failed first page shows the error and a retry; pages follow on scrolling until the last one. */
	@Test
	public void failedPageRetriesAndPagingStopsAtTheEnd() {
		State st = MoaTestEnv.server().state();
		synchronized (st) {
			// Adds 25 pending flows for approver 10005, each one second older than the last, so
			// they fill more than one page.
			for (int i = 0; i < 25; i++) {
				st.flows.add(WorkScreens.item("id", String.valueOf(35000 + i), "companyId", "101", "appId", "1", "name", "请假" + i,
						"summary", "事假", "applicant", "10002", "approver", "10005", "cc", new java.util.ArrayList<Object>(),
						"status", 1, "createTime", st.startSec - i));
			}
		}
		MoaTestEnv.startMain("13800138005");
		// The session is removed on the server so the first request is rejected, then restored for
		// the retry.
		String session = AppConfig.sharedPreferences.getString("user_session", "");
		synchronized (st) {
			st.sessions.remove(session);
		}
		Intent intent = new Intent().putExtra("param_company_id", "101");
		final MyApprovalActivity screen = MoaTestEnv.start(MyApprovalActivity.class, intent);
		MoaTestEnv.waitFor("the failure", () -> !screen.isLoading);
		assertEquals(View.VISIBLE, screen.emptyView.getVisibility());
		// The failure shows the empty view with the network error text.
		assertEquals(screen.getString(R.string.error_net), screen.emptyMessage.getText().toString());

		synchronized (st) {
			// Mapping the session back to user 10005 lets the retry succeed.
			st.sessions.put(session, "10005");
		}
		// Tapping the loading layout retries the first page.
		screen.loadingLayout.performClick();
		// The first page holds 20 of the 25 flows.
		MoaTestEnv.waitFor("the first page", () -> !screen.isLoading && screen.items.size() == 20);
		assertFalse(screen.requesting);

		WorkScreens.scrollToEnd(screen.recyclerView);
		// Scrolling to the end loads the remaining 5, giving 25.
		MoaTestEnv.waitFor("the last page", () -> !screen.isLoading && screen.items.size() == 25);
		assertTrue(screen.requesting);
		WorkScreens.scrollToEnd(screen.recyclerView);
		// A further scroll at the end starts no load, since the last page is already in.
		assertFalse(screen.isLoading);
		// The oldest added flow comes last.
		assertEquals("请假24", screen.items.get(24).name);
	}
}
