/*
 * Checks the input rules of the personal settings screens: the new-phone step and its code, the
 * server's refusal of a wrong code in the current-phone step, the new password's length, quiet
 * hours with equal ends, and the per-user company order. Most checks read the prompt dialog that a
 * click raised through prompt(), which also dismisses it so the next check sees a new one. The
 * quiet-hours case reuses SettingsTest.pickTime to drive the time wheels.
 */
package com.valtarix.moa.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.valtarix.moa.MoaTestEnv;
import com.valtarix.moa.R;
import com.valtarix.moa.contact.api.CompanyOrderManager;
import com.valtarix.moa.contact.data.Company;
import com.valtarix.moa.personal.settings.SettingNoDisturbActivity;
import com.valtarix.moa.personal.settings.UpdateLoginPwd;
import com.valtarix.moa.personal.settings.UpdatePhoneNumActivity2;
import com.valtarix.moa.personal.settings.UpdatePhoneNumActivity3;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stub.server.State;

@RunWith(RobolectricTestRunner.class)
public class PersonalRulesTest {

	@BeforeClass
	public static void startServer() {
		MoaTestEnv.server();
	}

	/**
	 * Reads the prompt text of the latest dialog and dismisses the dialog; callers must make sure
	 * the latest dialog is a prompt holding the content view.
	 */
	private static String prompt() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		String text = ((TextView) dialog.findViewById(R.id.custom_prompt_dialog_content)).getText().toString();
		dialog.dismiss();
		return text;
	}

	@Test
	public void aCodeGoesOnlyToAPhoneNumberAndTheStepsNeedTheirCodes() {
		MoaTestEnv.login("13900139006");
		UpdatePhoneNumActivity3 step3 = MoaTestEnv.start(UpdatePhoneNumActivity3.class, new Intent());
		EditText phone = (EditText) step3.findViewById(R.id.et_phonenumber_inputbox);
		EditText code = (EditText) step3.findViewById(R.id.et_verfy_code);
		// Submitting with an empty phone is refused with a prompt before anything else happens.
		step3.getBtn_right_text().performClick();
		assertEquals("新手机号不能为空", prompt());
		// Ten digits, and eleven digits not starting with 1, both leave the get-code button
		// disabled.
		for (String wrong : new String[]{"1360013600", "23600136006"}) {
			phone.setText(wrong);
			assertFalse(wrong, step3.findViewById(R.id.btn_get_code).isEnabled());
		}
		phone.setText("13600136006");
		assertTrue(step3.findViewById(R.id.btn_get_code).isEnabled());
		// A valid number alone is not enough: the submit button stays disabled until a code is
		// entered too.
		assertFalse(step3.getBtn_right_text().isEnabled());
		code.setText("123456");
		assertTrue(step3.getBtn_right_text().isEnabled());

		// A wrong code for the current phone is refused by the server and the step stays.
		final UpdatePhoneNumActivity2 step2 = MoaTestEnv.start(UpdatePhoneNumActivity2.class, new Intent());
		assertFalse(step2.getBtn_right_text().isEnabled());
		((EditText) step2.findViewById(R.id.et_verfy_code)).setText("000000");
		step2.getBtn_right_text().performClick();
		// The refusal comes back from the server, so the test polls for a dialog carrying the
		// prompt view instead of reading one at once.
		MoaTestEnv.waitFor("the refusal", () -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.custom_prompt_dialog_content) != null);
		assertTrue(prompt().length() > 0);
		// No next step is started after the refusal.
		assertNull(shadowOf(step2).getNextStartedActivity());
	}

	@Test
	public void aNewPasswordShorterThanSixIsNotSent() {
		MoaTestEnv.login("13900139007");
		UpdateLoginPwd form = MoaTestEnv.start(UpdateLoginPwd.class, new Intent());
		((EditText) form.findViewById(R.id.et_pwd_old)).setText("sunlei666");
		((EditText) form.findViewById(R.id.et_pwd_new)).setText("abc12");
		form.findViewById(R.id.btn_submit_update).performClick();
		assertEquals("新密码不足6位", prompt());
		((EditText) form.findViewById(R.id.et_pwd_old)).setText("");
		form.findViewById(R.id.btn_submit_update).performClick();
		assertEquals("原密码不能为空", prompt());
		// Idling lets any posted work run; neither refused submission starts an activity
		// afterwards.
		MoaTestEnv.idle();
		assertNull(shadowOf(form).getNextStartedActivity());
	}

	@Test
	public void quietHoursMustNotStartAndEndAtTheSameTime() {
		MoaTestEnv.login("13800138002");
		SettingNoDisturbActivity screen = MoaTestEnv.start(SettingNoDisturbActivity.class, new Intent());
		SettingsTest.pickTime(screen, R.id.ll_from_time, 8, 0);
		SettingsTest.pickTime(screen, R.id.ll_to_time, 12, 0);
		TextView from = (TextView) screen.findViewById(R.id.tv_from_time), to = (TextView) screen.findViewById(R.id.tv_to_time);
		assertEquals("08:00", from.getText().toString());
		assertEquals("12:00", to.getText().toString());
		// Picking 08:00 as the end, equal to the start, is refused, and the end keeps its 12:00.
		SettingsTest.pickTime(screen, R.id.ll_to_time, 8, 0);
		assertEquals("开始时段与结束时段不能相同！", prompt());
		assertEquals("12:00", to.getText().toString());
	}

	@Test
	public void theSavedCompanyOrderComesFirstAndIsKeptPerUser() {
		MeStart.main("13800138001");
		// The saved order lists 999, which is not among the user's companies, and then 102. The
		// result keeps only the user's two companies: the saved 102 first and the unsaved 101
		// after it.
		CompanyOrderManager.getInstance().saveCompanyOrder(RuntimeEnvironment.getApplication(),
				new ArrayList<String>(Arrays.asList("999", "102")));
		CompanyOrderManager.getInstance().clear();
		List<Company> ordered = CompanyOrderManager.getInstance().getOrderedCompanies(RuntimeEnvironment.getApplication());
		assertEquals(2, ordered.size());
		assertEquals("102", ordered.get(0).mCompanyId);
		assertEquals("101", ordered.get(1).mCompanyId);

		// The next user's saved order is empty, so the order saved above is kept for the first
		// user only.
		MoaTestEnv.login("13900139006");
		CompanyOrderManager.getInstance().clear();
		assertTrue(CompanyOrderManager.getInstance().getCompanyOrder(RuntimeEnvironment.getApplication()).isEmpty());
	}
}
