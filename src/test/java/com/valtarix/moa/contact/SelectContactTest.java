/*
 * Drives SelectContactActivity under Robolectric against the stub server, which is started once
 * per class. Each test logs a user in, and logout clears it afterwards. A picker opens either
 * through the main screen's "create group" menu or directly from intent extras that set the result
 * type, group id, excluded or already chosen ids and display type. Persons and groups are picked
 * through the organisation tree, the collected lists and search. The outcome is then read from the
 * server's State under its lock or from the IM client's conversations. The helpers page and back
 * let the main looper run so a list has its rows before they are looked up.
 */
package com.valtarix.moa.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.valtarix.moa.MainActivity;
import com.valtarix.moa.MoaTestEnv;
import com.valtarix.moa.R;
import com.valtarix.moa.account.AccountInfoManager;
import com.valtarix.moa.contact.ui.SelectContactActivity;
import com.valtarix.moa.im.data.CollectedFileMessage;
import com.valtarix.moa.im.data.MImageInfo;
import com.valtarix.moa.im.data.ShareWorkflowMessage;
import com.valtarix.moa.workflow.data.MWorkflowInfo;
import com.valtarix.moa.workflow.myfiles.data.MFileInfo;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.message.ImageMessage;
import io.rong.message.TextMessage;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stub.server.State;

/** The contact picker: picking from the organisation, collected persons and groups, a group and search, and what it does with the choice. */
@RunWith(RobolectricTestRunner.class)
public class SelectContactTest {

	/**
	 * Starts the stub server once for the whole class; later calls to MoaTestEnv.server() give the
	 * same server so its State can be read.
	 */
	@BeforeClass
	public static void server() {
		MoaTestEnv.server();
	}

	/**
	 * Each test logs in a different user, so the account is cleared to keep one test's login out
	 * of the next.
	 */
	@After
	public void logout() {
		AccountInfoManager.INSTANCE.logout();
	}

	/**
	 * Pending main-looper work runs first, so the list shown after a click is bound before rows
	 * are searched in it.
	 */
	private static RecyclerView page(SelectContactActivity picker, int id) {
		MoaTestEnv.idle();
		return (RecyclerView) picker.findViewById(id);
	}

	private static String text(SelectContactActivity picker, int id) {
		return ((TextView) picker.findViewById(id)).getText().toString();
	}

	/**
	 * Back inside the picker leaves a sub-page (tree, collected persons) for the first page;
	 * idling lets that page come back before the next lookup.
	 */
	private static void back(SelectContactActivity picker) {
		picker.onBackPressed();
		MoaTestEnv.idle();
	}

	/**
	 * "Create group" from the main screen: persons picked in the tree (one by one and a whole
	 * department), among the collected persons and by search make the group, whose chat opens.
	 */
	@Test
	public void createsGroupFromTreeCollectedAndSearch() {
		MainActivity main = MoaTestEnv.startMain("13800138001");
		ContactScreens.click(main.findViewById(R.id.main_activity_header_add));
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ContactScreens.click(menu.getContentView().findViewById(R.id.rl_popwindow_creategroup));
		SelectContactActivity picker = MoaTestEnv.follow(main, SelectContactActivity.class);
		// Nothing is picked yet, so the ok button starts disabled.
		assertFalse(picker.findViewById(R.id.select_contact_ok).isEnabled());

		ContactScreens.click(ContactScreens.row(page(picker, R.id.contact_list), "北京华信科技有限公司"));
		RecyclerView tree = page(picker, R.id.select_organization_list_list);
		ContactScreens.click(ContactScreens.row(tree, "研发中心"));
		// Ticking the checkbox of "后端开发组" picks the whole department, while clicking the row
		// itself opens it, as with "研发中心" and "移动开发组".
		ContactScreens.click(ContactScreens.row(tree, "后端开发组").findViewById(R.id.checkbox_select_contact));
		ContactScreens.click(ContactScreens.row(tree, "移动开发组"));
		ContactScreens.click(ContactScreens.row(tree, "王强"));
		// The count reads picked persons over the limit 999: the department's persons and 王强 give
		// 2.
		assertEquals("(2/999)", text(picker, R.id.select_contact_count));
		back(picker);

		ContactScreens.click(ContactScreens.row(page(picker, R.id.contact_list), "收藏的联系人"));
		RecyclerView collected = page(picker, R.id.recyclerview_sellected_persons);
		// The collected persons load asynchronously, so the test polls until all three rows are
		// there.
		MoaTestEnv.waitFor("the collected persons", () -> collected.getAdapter().getItemCount() == 3);
		// 王强, picked in the tree, shows ticked here too: one selection is shared by all pages of
		// the picker.
		assertTrue(((CheckBox) ContactScreens.row(collected, "王强").findViewById(R.id.checkbox_select_contact)).isChecked());
		ContactScreens.click(ContactScreens.row(collected, "李娜"));
		back(picker);

		ContactScreens.click(picker.findViewById(R.id.search_bar));
		((EditText) picker.findViewById(R.id.contact_search_edit)).setText("chenj");
		ContactScreens.click(ContactScreens.row(page(picker, R.id.contact_search_list), "陈静"));
		// 4 = the two picked in the tree, 李娜 among the collected persons and 陈静 from the search.
		assertEquals("(4/999)", text(picker, R.id.select_contact_count));

		ContactScreens.click(picker.findViewById(R.id.select_contact_ok));
		// Confirming creates the group on the server and finishes the picker only once that is
		// done, so the test polls isFinishing.
		MoaTestEnv.waitFor("the group's chat", () -> picker.isFinishing());
		// The chat is opened by an intent whose data path names the conversation type and whose
		// targetId query parameter carries the new group's id.
		Intent chat = shadowOf(picker).getNextStartedActivity();
		assertEquals("/conversation/group", chat.getData().getPath());
		State st = MoaTestEnv.server().state();
		// The State is shared with the stub server's threads, so it is read under its own lock.
		synchronized (st) {
			State.Group made = st.groups.get(chat.getData().getQueryParameter("targetId"));
			// The creator 10001 comes first, then the picked persons in the order they were
			// picked. The name joins the first four members' names with "、", so 陈静, the fifth, is
			// not in it.
			assertEquals(Arrays.asList("10001", "10004", "10003", "10002", "10005"), made.members);
			assertEquals("张伟、刘洋、王强、李娜", made.name);
		}
	}

	/** The owner removing members picks among the group's members, without himself, after a confirmation. */
	@Test
	public void ownerRemovesMembersPickedFromTheGroup() {
		MoaTestEnv.startMain("13900139006");
		ArrayList<String> self = new ArrayList<String>(Arrays.asList("10006"));
		// Result type 3 with the group id lists that group's members. Excluding 10006, the
		// logged-in owner, keeps him off the list. num_style 1 shows the count without a limit, as
		// "(1)". The title and the ok text come from the extras.
		Intent intent = new Intent().putExtra("param_intent_result_type", 3).putExtra("param_intent_from_groupid", "20002")
				.putStringArrayListExtra("param_intent_exclude_person_ids", self).putExtra("param_intent_page_title", "删除成员")
				.putExtra("param_intent_ok_text", "删除").putExtra("param_intent_num_style", 1);
		SelectContactActivity picker = MoaTestEnv.start(SelectContactActivity.class, intent);
		RecyclerView members = page(picker, R.id.recyclerview_select_group);
		MoaTestEnv.waitFor("the members", () -> members.getVisibility() == View.VISIBLE);
		// Members are sorted under letter headers, here S and Z, which count as rows too.
		assertEquals(Arrays.asList("S", "孙磊", "Z", "张伟"), ContactScreens.rows(members));

		ContactScreens.click(ContactScreens.row(members, "孙磊"));
		assertEquals("(1)", text(picker, R.id.select_contact_count));
		assertEquals("删除", text(picker, R.id.select_contact_ok));
		ContactScreens.click(picker.findViewById(R.id.select_contact_ok));
		// The removal waits on a confirmation dialog; it goes on only through that dialog's
		// positive button.
		Dialog confirm = ShadowDialog.getLatestDialog();
		ContactScreens.click(confirm.findViewById(R.id.custom_prompt_dialog_positive_btn));
		MoaTestEnv.waitFor("the removal", () -> picker.isFinishing());
		State st = MoaTestEnv.server().state();
		synchronized (st) {
			// Only 孙磊 leaves; the owner, who was not pickable, and 张伟 stay in their order.
			assertEquals(Arrays.asList("10006", "10001"), st.groups.get("20002").members);
		}
	}

	/** Adding members shows those already in the group, and departments of only them, as not pickable; the others join. */
	@Test
	public void addsMembersLeavingThoseAlreadyIn() {
		MoaTestEnv.startMain("13800138003");
		// These ids are already in group 20001. Passing them as has_selected shows them as chosen
		// and not pickable.
		ArrayList<String> in = new ArrayList<String>(Arrays.asList("10003", "10001", "10004", "10002"));
		Intent intent = new Intent().putExtra("param_intent_result_type", 1).putExtra("param_intent_from_groupid", "20001")
				.putStringArrayListExtra("param_intent_has_selected_ids", in).putExtra("param_intent_select_contact_display_type", 4);
		SelectContactActivity picker = MoaTestEnv.start(SelectContactActivity.class, intent);
		RecyclerView first = page(picker, R.id.contact_list);
		// With display type 4 the first page lists the departments directly under the organisation
		// header, each with its head count.
		assertEquals(Arrays.asList("收藏的联系人", "组织架构 北京华信科技有限公司", "总经办 (1人)", "研发中心 (2人)", "人力资源部 (1人)", "财务部 (1人)"),
				ContactScreens.rows(first));
		// Every person of 人力资源部 is already in the group, so the department's checkbox is disabled.
		assertFalse(ContactScreens.row(first, "人力资源部").findViewById(R.id.checkbox_select_contact).isEnabled());
		ContactScreens.click(ContactScreens.row(first, "研发中心"));
		RecyclerView tree = page(picker, R.id.select_organization_list_list);
		// The same holds one level down, for "后端开发组" inside 研发中心.
		assertFalse(ContactScreens.row(tree, "后端开发组").findViewById(R.id.checkbox_select_contact).isEnabled());
		back(picker);

		ContactScreens.click(ContactScreens.row(page(picker, R.id.contact_list), "财务部"));
		ContactScreens.click(ContactScreens.row(page(picker, R.id.select_organization_list_list), "陈静"));
		ContactScreens.click(picker.findViewById(R.id.select_contact_ok));
		MoaTestEnv.waitFor("the members added", () -> picker.isFinishing());
		State st = MoaTestEnv.server().state();
		synchronized (st) {
			// Only 陈静, the one new pick, is added; the existing members keep their order and the
			// new one is appended.
			assertEquals(Arrays.asList("10003", "10001", "10004", "10002", "10005"), st.groups.get("20001").members);
		}
	}

	/** A file goes to a person of the tree and a workflow to a collected person, each after the share dialog. */
	@Test
	public void sharesFileAndWorkflowToAPerson() {
		MoaTestEnv.startMain("13800138001");
		MFileInfo file = new MFileInfo();
		file.name = "季度报告.pdf";
		file.url = "http://files.example/report.pdf";
		file.fileSize = "2048";
		file.type = "pdf";
		// maxnum 1 allows a single pick; result type 4 with the file sends it to the chosen
		// person.
		Intent share = new Intent().putExtra("param_intent_choice_maxnum", 1).putExtra("param_intent_select_contact_display_type", 2)
				.putExtra("param_intent_from_mfile", file).putExtra("param_intent_result_type", 4);
		SelectContactActivity picker = MoaTestEnv.start(SelectContactActivity.class, share);
		// With a single pick there is no bottom bar holding the count and ok button.
		assertEquals(View.GONE, picker.findViewById(R.id.select_contact_bottom).getVisibility());
		ContactScreens.click(ContactScreens.row(page(picker, R.id.contact_list), "北京华信科技有限公司"));
		RecyclerView tree = page(picker, R.id.select_organization_list_list);
		ContactScreens.click(ContactScreens.row(tree, "人力资源部"));
		// The rows have no checkbox in this mode: clicking a person picks him and goes straight to
		// the share dialog.
		assertEquals(View.GONE, ContactScreens.row(tree, "李娜").findViewById(R.id.checkbox_select_contact).getVisibility());
		ContactScreens.click(ContactScreens.row(tree, "李娜"));
		// The share dialog names the content as "[文件]" followed by the file name.
		send(picker, "[文件] 季度报告.pdf");
		assertTrue(latest(Conversation.ConversationType.PRIVATE, "10002") instanceof CollectedFileMessage);

		MWorkflowInfo flow = new MWorkflowInfo();
		flow.processName = "请假申请";
		flow.summary = "张伟 年假 3天";
		flow.url = "http://flows.example/1";
		// The second picker has no maxnum, yet clicking a collected person still leads straight to
		// the dialog.
		picker = MoaTestEnv.start(SelectContactActivity.class, new Intent()
				.putExtra("param_intent_from_mworkflow", flow).putExtra("param_intent_select_contact_display_type", 2));
		ContactScreens.click(ContactScreens.row(page(picker, R.id.contact_list), "收藏的联系人"));
		RecyclerView collected = page(picker, R.id.recyclerview_sellected_persons);
		MoaTestEnv.waitFor("the collected persons", () -> collected.getAdapter().getItemCount() == 3);
		ContactScreens.click(ContactScreens.row(collected, "王强"));
		// A workflow is named as "[流程]" followed by its processName.
		send(picker, "[流程] 请假申请");
		assertTrue(latest(Conversation.ConversationType.PRIVATE, "10003") instanceof ShareWorkflowMessage);
	}

	/** A picture goes to a collected group after the dialog; a text to a person found by search at once. */
	@Test
	public void sharesImageToACollectedGroupAndTextToASearchedPerson() throws Exception {
		MoaTestEnv.startMain("13800138001");
		File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "shared.jpg");
		try (FileOutputStream out = new FileOutputStream(picture)) {
			out.write(new byte[] {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
		}
		MImageInfo image = new MImageInfo();
		image.mLocalUri = "file://" + picture.getPath();
		image.mThumUri = image.mLocalUri;
		SelectContactActivity picker = MoaTestEnv.start(SelectContactActivity.class, new Intent()
				.putExtra("param_intent_from_mimage", image).putExtra("param_intent_select_contact_display_type", 2));
		ContactScreens.click(ContactScreens.row(page(picker, R.id.contact_list), "收藏的群组"));
		RecyclerView groups = page(picker, R.id.recyclerview_sellected_groups);
		// The collected groups load asynchronously; the test waits for both of them.
		MoaTestEnv.waitFor("the collected groups", () -> groups.getAdapter().getItemCount() == 2);
		ContactScreens.click(ContactScreens.row(groups, "移动端项目组"));
		// null skips the check of the dialog's content text, since a picture is not named there.
		send(picker, null);
		assertTrue(latest(Conversation.ConversationType.GROUP, "20001") instanceof ImageMessage);

		picker = MoaTestEnv.start(SelectContactActivity.class, new Intent()
				.putExtra("param_intent_from_mtext", "周五例会改到下午三点").putExtra("param_intent_select_contact_display_type", 2));
		ContactScreens.click(picker.findViewById(R.id.search_bar));
		((EditText) picker.findViewById(R.id.contact_search_edit)).setText("liuy");
		ContactScreens.click(ContactScreens.row(page(picker, R.id.contact_search_list), "刘洋"));
		// A text is sent with no dialog: picking the search result finishes the picker at once.
		assertTrue(picker.isFinishing());
		// The message reaches the conversation asynchronously, so the test polls until the latest
		// message is a TextMessage.
		MoaTestEnv.waitFor("the text", () -> latest(Conversation.ConversationType.PRIVATE, "10004") instanceof TextMessage);
		assertEquals("周五例会改到下午三点", ((TextMessage) latest(Conversation.ConversationType.PRIVATE, "10004")).getContent());
	}

	/** Confirms the share dialog (showing the content when given) and waits for the picker to close. */
	private static void send(SelectContactActivity picker, String content) {
		// The dialog shown last is the share dialog opened by the final pick.
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (content != null) {
			assertEquals(content, ((TextView) dialog.findViewById(R.id.share_dialog_content_tv)).getText().toString());
		}
		ContactScreens.click(dialog.findViewById(R.id.share_prompt_dialog_positive_btn));
		MoaTestEnv.waitFor("the share", () -> picker.isFinishing());
	}

	private static Object latest(Conversation.ConversationType type, String target) {
		Conversation c = RongIMClient.getInstance().getConversation(type, target);
		// Gives null when the conversation does not exist yet or has no latest message. The
		// instanceof checks then fail and the waitFor polls keep going, rather than throwing.
		return c == null || c.getLatestMessage() == null ? null : c.getLatestMessage();
	}
}
