/*
 * Drives the in-app browser's JavaScript bridge end to end under Robolectric. Each test logs in,
 * opens CustomBrowserActivity on a page of the stub server, feeds prompt messages straight into
 * the web view's chrome client, and reads the reply from the last URL the web view loaded. send
 * builds the message and allots the callback id; answer parses the reply for that id; ask chains
 * the two for actions that answer during send. For actions that open a screen, dialog or picker,
 * the test sends, acts on what appeared, and only then calls answer, so the reply checked is the
 * one that action produced.
 */
package com.valtarix.moa.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.widget.GridView;
import android.widget.TextView;

import com.tencent.smtt.sdk.WebView;
import com.valtarix.moa.MoaTestEnv;
import com.valtarix.moa.R;
import com.valtarix.moa.account.AccountInfoManager;
import com.valtarix.moa.contact.ui.PersonInfoActivity;
import com.valtarix.moa.contact.ui.SelectContactActivity;
import com.valtarix.moa.photoview.MediaStorePictures;
import com.valtarix.moa.photoview.NetworkPicturePreviewActivity;
import com.valtarix.moa.photoview.PictureSelectorActivity;
import com.valtarix.moa.workflow.data.MWorkflowInfo;
import com.valtarix.moa.workflow.myfiles.CollectedFilePreviewActivity;
import com.valtarix.moa.workflow.myfiles.MyCollectedFilesActivity;
import com.valtarix.moa.workflow.myfiles.data.MFileInfo;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.server.State;

/**
 * The page's bridge: the page sends prompt({action, callbackId, option}) through the X5 web view's
 * chrome client and reads the answer that the browser loads as window.hyCallback(id, result).
 * Actions are grouped by the path they take: answered at once, by opening a screen, from a dialog
 * or picker, and from what another screen chose (a contact, pictures to upload, a file).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class JsBridgeTest {
	/**
	 * Path on the stub server. openPage appends it to the server's base URL, and send passes the
	 * same full URL as the prompt's origin.
	 */
	private static final String PAGE = "/web/question?id=0";
	/**
	 * Reassigned before every test by openPage, together with web, which is looked up inside it by
	 * id.
	 */
	private CustomBrowserActivity browser;
	private WebView web;
	/**
	 * Counter behind callback ids. JUnit makes a new instance for each test, so every test's ids
	 * start again at cb1.
	 */
	private int ids;

	/**
	 * Calls MoaTestEnv.server() once before any test, ahead of the page loads and state reads that
	 * need it.
	 */
	@BeforeClass
	public static void startServer() {
		MoaTestEnv.server();
	}

	/**
	 * Logs in before the browser starts, so the page and getUserInfo see that account; the page
	 * URL is passed in the "url" extra.
	 */
	@Before
	public void openPage() {
		MoaTestEnv.login("13800138001");
		browser = MoaTestEnv.start(CustomBrowserActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				CustomBrowserActivity.class).putExtra("url", MoaTestEnv.server().url() + PAGE));
		web = (WebView) browser.findViewById(R.id.browser_detail_webview);
	}

	/** Sends the page's prompt and returns its callback id; the prompt is confirmed at once. */
	private String send(String action, String option) {
		// Pre-increment gives cb1 for a test's first call and cb2 for the next, so an answer left
		// by an earlier action never matches a later id.
		String id = "cb" + (++ids);
		// option is spliced in raw, so callers pass JSON text such as {} and not a quoted string.
		// For example, send("toast", "{}") yields
		// {"action":"toast","callbackId":"cb1","option":{}}.
		String message = "{\"action\":\"" + action + "\",\"callbackId\":\"" + id + "\",\"option\":" + option + "}";
		// A one-element array, because the lambda cannot assign a local variable; the result's
		// listener sets it when the prompt is confirmed.
		final boolean[] confirmed = new boolean[1];
		JsPromptResult result = new JsPromptResult(r -> confirmed[0] = true);
		// Calls the chrome client as the web view does for prompt(). true means the client handled
		// the prompt itself.
		assertTrue(shadowOf(web).getWebChromeClient().onJsPrompt(web, MoaTestEnv.server().url() + PAGE, message, "", result));
		// The prompt must be released at once for every action, even one that waits on a dialog or
		// another screen before it answers.
		assertTrue(confirmed[0]);
		// Runs before returning, so whatever the action queued has run by the time the caller
		// checks the screen or the answer.
		MoaTestEnv.idle();
		return id;
	}

	/** What the browser last sent to the page, which must be the answer for the callback id. */
	private JSONObject answer(String id) throws Exception {
		// Only the last loaded URL is read, so an answer must be checked before another load
		// replaces it.
		String url = shadowOf(web).getLastLoadedUrl();
		String head = "javascript:window.hyCallback(\"" + id + "\", ";
		// For id cb1 the URL must read javascript:window.hyCallback("cb1", {...}); and a failure
		// message shows the URL actually loaded.
		assertTrue(url, url.startsWith(head) && url.endsWith(");"));
		// length - 2 drops the trailing ); and leaves only the result object between the head and
		// it.
		return new JSONObject(url.substring(head.length(), url.length() - 2));
	}

	/**
	 * For actions whose answer is loaded during send itself.
	 */
	private JSONObject ask(String action, String option) throws Exception {
		return answer(send(action, option));
	}

	@Test
	public void answersAtOnce() throws Exception {
		// The user info carries the logged-in account's id, its session as cookie, and a network
		// type.
		JSONObject user = ask("getUserInfo", "{}");
		assertEquals(0, user.getInt("code"));
		assertEquals("10001", user.getJSONObject("data").getString("userId"));
		assertEquals("张伟", user.getJSONObject("data").getString("name"));
		assertEquals(AccountInfoManager.INSTANCE.getUserSession(), user.getJSONObject("data").getString("cookie"));
		assertEquals(1, user.getJSONObject("data").getInt("netType"));

		// setTitle sets the title text, paints the web view with bg, and shows a right-hand button
		// labelled with rightText.
		assertEquals(0, ask("setTitle", "{\"title\":\"报销申请\",\"rightText\":\"提交\",\"bg\":\"#336699\"}").getInt("code"));
		assertEquals("报销申请", ((TextView) browser.findViewById(R.id.tv_title)).getText().toString());
		// #336699 is parsed with full alpha, which gives 0xff336699.
		assertEquals(0xff336699, shadowOf(web).getBackgroundColor());
		TextView right = (TextView) browser.findViewById(R.id.btn_text_right);
		assertEquals(View.VISIBLE, right.getVisibility());
		assertEquals("提交", right.getText().toString());
		// Tapping the right button calls into the page through invokeHyFunc with a fixed handler
		// name, not through a callback id.
		right.performClick();
		assertEquals("javascript:window.invokeHyFunc('rightTextHandle');", shadowOf(web).getLastLoadedUrl());

		assertEquals(0, ask("toast", "{\"content\":\"已保存草稿\"}").getInt("code"));
		assertEquals("已保存草稿", ShadowToast.getTextOfLatestToast());
		// showLoading and hideLoading act on the same dialog, which is why the latest dialog is
		// first showing and then not.
		assertEquals(0, ask("showLoading", "{}").getInt("code"));
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(0, ask("hideLoading", "{}").getInt("code"));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(0, ask("writeLog", "{\"event\":\"submit_application\",\"data\":{\"company_id\":\"1\",\"item_id\":\"2\",\"up_img\":1}}").getInt("code"));

		// scanQRCode answers at once with code 2, not 0.
		assertEquals(2, ask("scanQRCode", "{}").getInt("code"));
	}

	@Test
	public void opensScreens() throws Exception {
		// index 1 selects the second of the two URLs, and the whole list is passed in the "infos"
		// extra.
		assertEquals(0, ask("imgPriview", "{\"url\":[\"http://a/1.png\",\"http://a/2.png\"],\"index\":1}").getInt("code"));
		// getNextStartedActivity hands back the started intents in start order, one per call, so
		// each check reads the intent of the action just sent.
		Intent next = shadowOf(browser).getNextStartedActivity();
		assertEquals(NetworkPicturePreviewActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("http://a/2.png", next.getStringArrayExtra("infos")[1]);
		assertEquals(1, next.getIntExtra("index", 0));

		assertEquals(0, ask("staffPriview", "{\"userId\":\"10002\"}").getInt("code"));
		next = shadowOf(browser).getNextStartedActivity();
		assertEquals(PersonInfoActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("10002", next.getStringExtra("param_intent_person_id"));

		assertEquals(0, ask("makePhoneCall", "{\"tel\":\"13800138002\"}").getInt("code"));
		next = shadowOf(browser).getNextStartedActivity();
		// A phone call opens the dialer with a tel: URI and does not place the call.
		assertEquals(Intent.ACTION_DIAL, next.getAction());
		assertEquals("tel:13800138002", next.getDataString());

		assertEquals(0, ask("filePriview", "{\"data\":{\"name\":\"方案.pdf\",\"url\":\"http://a/f.pdf\",\"md5\":\"00\",\"type\":\"pdf\",\"fileSize\":\"12\"}}").getInt("code"));
		next = shadowOf(browser).getNextStartedActivity();
		assertEquals(CollectedFilePreviewActivity.class.getName(), next.getComponent().getClassName());
		// The file option's data object arrives at the preview screen as a serialized MFileInfo.
		assertEquals("方案.pdf", ((MFileInfo) next.getSerializableExtra(CollectedFilePreviewActivity.BUNDLE_FILE_INFO)).name);

		// share is sent without reading an answer. The test checks only that the contact picker
		// starts with the workflow info built from data.
		send("share", "{\"data\":{\"processName\":\"请假\",\"summary\":\"3天\",\"url\":\"http://a/f\",\"processImage\":\"http://a/i.png\"}}");
		next = shadowOf(browser).getNextStartedActivity();
		assertEquals(SelectContactActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("请假", ((MWorkflowInfo) next.getSerializableExtra("param_intent_from_mworkflow")).processName);

		// back answers code 0 and then finishes the browser.
		assertEquals(0, ask("back", "{}").getInt("code"));
		assertTrue(browser.isFinishing());
	}

	/**
	 * btnIndex is -1 for the cancel button, 0 for the confirm button, and the row's index in an
	 * action sheet.
	 */
	@Test
	public void dialogsAnswerWithTheButtonPressed() throws Exception {
		String id = send("confirm", "{\"title\":\"提交\",\"content\":\"确认提交申请？\",\"btnConfirmText\":\"提交\",\"btnCancelText\":\"取消\"}");
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("确认提交申请？", ((TextView) dialog.findViewById(R.id.custom_prompt_dialog_content)).getText().toString());
		// Pressing the negative button answers the confirm with -1.
		dialog.findViewById(R.id.custom_prompt_dialog_negative_btn).performClick();
		assertEquals(-1, answer(id).getJSONObject("data").getInt("btnIndex"));
		id = send("alert", "{\"content\":\"已提交\",\"btnConfirmText\":\"知道了\"}");
		ShadowDialog.getLatestDialog().findViewById(R.id.custom_prompt_dialog_positive_btn).performClick();
		assertEquals(0, answer(id).getJSONObject("data").getInt("btnIndex"));
		// An alert with a title and no content still shows.
		id = send("alert", "{\"title\":\"提示\",\"btnConfirmText\":\"知道了\"}");
		dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.findViewById(R.id.custom_prompt_dialog_positive_btn).performClick();
		assertEquals(0, answer(id).getJSONObject("data").getInt("btnIndex"));

		id = send("actionSheet", "{\"title\":\"上传\",\"btns\":[\"拍照\",\"从相册选择\"]}");
		ViewGroup rows = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.bottom_sheet_dialog_ll);
		// Two btns give two rows in the sheet's container; tapping the second answers 1.
		assertEquals(2, rows.getChildCount());
		rows.getChildAt(1).performClick();
		assertEquals(1, answer(id).getJSONObject("data").getInt("btnIndex"));
	}

	@Test
	public void pickersAnswerWithTheChoice() throws Exception {
		String data = "[{\"text\":\"事假\",\"value\":\"1\"},{\"text\":\"病假\",\"value\":\"2\"},{\"text\":\"年假\",\"value\":\"3\"}]";
		// default selects the item whose text matches, so pressing OK without a tap answers that
		// item's text and value.
		String id = send("singleSelect", "{\"data\":" + data + ",\"default\":\"病假\"}");
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_choice_dialog_ok).performClick();
		JSONObject chosen = answer(id).getJSONObject("data").getJSONObject("seletedData");
		assertEquals("病假", chosen.getString("text"));
		assertEquals("2", chosen.getString("value"));

		id = send("multiSelect", "{\"data\":" + data + ",\"default\":[\"事假\"]}");
		Dialog dialog = ShadowDialog.getLatestDialog();
		RecyclerView list = (RecyclerView) dialog.findViewById(R.id.recyclerview_choice_dialog);
		// The dialog's list is not laid out by a window here, so it is measured and laid out by
		// hand at 480 by 800 before its rows exist as children.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		// Child 2 is the third item. The default first item stays selected, so the answer holds
		// both items in list order.
		list.getChildAt(2).performClick();
		dialog.findViewById(R.id.tv_choice_dialog_ok).performClick();
		JSONArray chosenAll = answer(id).getJSONObject("data").getJSONArray("seletedData");
		assertEquals(2, chosenAll.length());
		assertEquals("事假", chosenAll.getJSONObject(0).getString("text"));
		assertEquals("3", chosenAll.getJSONObject(1).getString("value"));

		// Confirming without a change answers the default value exactly as it was given.
		id = send("datePicker", "{\"format\":\"yy-mm-dd\",\"default\":\"2024-03-15\"}");
		// The date picker is a popup window, not a dialog, so it is found through the
		// application's latest popup.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_confirm).performClick();
		assertEquals("2024-03-15", answer(id).getJSONObject("data").getString("value"));
	}

	@Test
	public void chosenContactIsAnsweredWithTheServersRecord() throws Exception {
		// The picker's result carries only a person id. The bridge then fetches that person's
		// record from the server, so the test waits for a load that contains the expected name.
		String id = send("chooseContact", "{\"companyId\":\"1\"}");
		Intent picker = shadowOf(browser).getNextStartedActivityForResult().intent;
		assertEquals(SelectContactActivity.class.getName(), picker.getComponent().getClassName());
		shadowOf(browser).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("param_intent_person_id", "10004"));
		MoaTestEnv.waitFor("the contact's record", () -> shadowOf(web).getLastLoadedUrl().contains("刘洋"));
		JSONObject contact = answer(id).getJSONObject("data");
		assertEquals("10004", contact.getString("id"));
		// The record's image URL is built with the chosen userId.
		assertTrue(contact.getString("imgurl").contains("userId=10004"));

		id = send("chooseContact", "{\"companyId\":\"1\"}");
		// A cancelled picker answers code 1.
		shadowOf(browser).receiveResult(shadowOf(browser).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		assertEquals(1, answer(id).getInt("code"));
	}

	@Test
	public void chosenPicturesAreResizedUploadedAndAnsweredWithTheirUrls() throws Exception {
		// A 1080 by 1920 picture is put in the media store. The uploaded bytes must decode to no
		// more than 540 by 960, which is half of each side.
		MediaStorePictures.install();
		MediaStorePictures.add("Camera", "whiteboard.png", 1080, 1920, 0xff2d8cf0);
		// Read permission is granted before chooseImg, so the selector can list the media store.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
		final String id = send("chooseImg", "{\"limit\":2}");
		Intent pick = shadowOf(browser).getNextStartedActivityForResult().intent;
		// The selector is started by hand from the intent the browser asked for, and its result is
		// fed back with receiveResult.
		PictureSelectorActivity selector = MoaTestEnv.start(PictureSelectorActivity.class, pick);
		((GridView) selector.findViewById(R.id.gridlist)).getChildAt(1).findViewById(R.id.checkbox).performClick();
		selector.findViewById(R.id.send).performClick();
		// The selector's own result code and intent are passed through unchanged, as the system
		// would deliver them.
		shadowOf(browser).receiveResult(pick, shadowOf(selector).getResultCode(), shadowOf(selector).getResultIntent());

		// The answer comes only after the upload, so the test waits until the last load mentions
		// this callback id.
		MoaTestEnv.waitFor("the uploaded picture's url", () -> shadowOf(web).getLastLoadedUrl().contains(id));
		JSONArray urls = answer(id).getJSONArray("data");
		assertEquals(1, urls.length());
		State st = MoaTestEnv.server().state();
		// Server state is read under its own lock, as everywhere in these tests.
		synchronized (st) {
			// The stored file's key is the URL segment after /file/download/. For example,
			// .../file/download/7/a.png gives 7.
			State.StoredFile stored = st.files.get(urls.getString(0).replaceAll("^.*/file/download/(\\d+)/.*$", "$1"));
			assertEquals("10001", stored.owner);
			Bitmap sent = BitmapFactory.decodeByteArray(stored.bytes, 0, stored.bytes.length);
			assertTrue(sent.getWidth() <= 540 && sent.getHeight() <= 960);
		}
	}

	@Test
	public void chosenFileIsAnsweredWithItsRecord() throws Exception {
		// chooseFile opens my files. Tapping the first row finishes that screen, and the bridge
		// answers with an array holding the file's record.
		String id = send("chooseFile", "{}");
		MyCollectedFilesActivity files = (MyCollectedFilesActivity) MoaTestEnv.follow(browser);
		final RecyclerView list = (RecyclerView) files.findViewById(R.id.recyclerview_collected_myfiles);
		// Rows load from the server, so the test waits until the adapter has items and at least
		// one row view exists.
		MoaTestEnv.waitFor("my files", () -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0 && list.getChildCount() > 0);
		list.getChildAt(0).performClick();
		assertTrue(files.isFinishing());
		JSONObject file = answer(id).getJSONArray("data").getJSONObject(0);
		assertTrue(file.getString("url").contains("/file/download/"));
		assertFalse(file.getString("name").isEmpty());
	}
}
