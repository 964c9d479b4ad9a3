package com.valtarix.moa.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.valtarix.android.foundation.cipher.OBMD5;
import com.valtarix.moa.MoaTestEnv;
import com.valtarix.moa.R;
import com.valtarix.moa.account.AccountInfoManager;
import com.valtarix.moa.personal.settings.SettingAccountActivity;
import com.valtarix.moa.personal.settings.UpdateLoginPwdSuccess;
import com.valtarix.moa.personal.settings.UpdatePhoneNumActivity4;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.server.State;

@RunWith(RobolectricTestRunner.class)
public class AccountSettingsTest {

	@BeforeClass
	public static void startServer() {
		MoaTestEnv.server();
	}

	static Activity next(Activity from, int clicked) {
		from.findViewById(clicked).performClick();
		MoaTestEnv.idle();
		return MoaTestEnv.follow(from);
	}

	@Test
	public void phoneChangesInFourStepsWithCodesToTheOldAndTheNewPhone() {
		MoaTestEnv.login("13800138004");
		SettingAccountActivity account = MoaTestEnv.start(SettingAccountActivity.class, new Intent());
		assertEquals("13800138004", ((TextView) account.findViewById(R.id.tv_phone_num)).getText().toString());
		Activity intro = next(account, R.id.ll_phone_modify);
		final Activity step2 = next(intro, R.id.btn_change_phone);

		step2.findViewById(R.id.btn_get_code).performClick();
		MoaTestEnv.waitFor("the code to the old phone", () -> MoaTestEnv.server().lastCode("13800138004") != null);
		((EditText) step2.findViewById(R.id.et_verfy_code)).setText(MoaTestEnv.server().lastCode("13800138004"));
		((com.valtarix.moa.BaseActivity) step2).getBtn_right_text().performClick();
		MoaTestEnv.waitFor("the code check", () -> shadowOf(step2).peekNextStartedActivity() != null);
		final Activity step3 = MoaTestEnv.follow(step2);

		((EditText) step3.findViewById(R.id.et_phonenumber_inputbox)).setText("13600136004");
		step3.findViewById(R.id.btn_get_code).performClick();
		MoaTestEnv.waitFor("the code to the new phone", () -> MoaTestEnv.server().lastCode("13600136004") != null);
		((EditText) step3.findViewById(R.id.et_verfy_code)).setText(MoaTestEnv.server().lastCode("13600136004"));
		((com.valtarix.moa.BaseActivity) step3).getBtn_right_text().performClick();
		MoaTestEnv.waitFor("the phone change", () -> shadowOf(step3).peekNextStartedActivity() != null);
		UpdatePhoneNumActivity4 done = (UpdatePhoneNumActivity4) MoaTestEnv.follow(step3);

		assertTrue(((TextView) done.findViewById(R.id.tv_phone_msg)).getText().toString().contains("13600136004"));
		assertEquals("13600136004", AccountInfoManager.INSTANCE.getmUserPhone());
		State st = MoaTestEnv.server().state();
		synchronized (st) {
			assertEquals("13600136004", st.users.get("10004").mobile);
		}
		done.findViewById(R.id.btn_r_loging).performClick();
		assertFalse(AccountInfoManager.INSTANCE.isLogin());
	}

	@Test
	public void passwordChangeShowsItsSuccessPageWhichLogsOut() {
		MoaTestEnv.login("13800138005");
		SettingAccountActivity account = MoaTestEnv.start(SettingAccountActivity.class, new Intent());
		final Activity form = next(account, R.id.ll_pwd_modify);
		((EditText) form.findViewById(R.id.et_pwd_old)).setText("cj2024");
		((EditText) form.findViewById(R.id.et_pwd_new)).setText("cj2025new");
		form.findViewById(R.id.btn_submit_update).performClick();
		MoaTestEnv.waitFor("the password change", () -> shadowOf(form).peekNextStartedActivity() != null);
		UpdateLoginPwdSuccess success = (UpdateLoginPwdSuccess) MoaTestEnv.follow(form);

		State st = MoaTestEnv.server().state();
		synchronized (st) {
			assertEquals(OBMD5.md5String("cj2025new" + "YOUR_PASSWORD_SALT").toLowerCase(), st.users.get("10005").pwdHash);
		}
		success.findViewById(R.id.btn_r_loging).performClick();
		assertFalse(AccountInfoManager.INSTANCE.isLogin());
	}
}
