/*
 * Exercises the register step, which is reached from the password step. A new phone gets a code
 * and registers with a password, after which the user is logged in and MainActivity opens. The
 * service and privacy links open CustomBrowserActivity on the matching URL, and a short password
 * or a taken phone is refused. After each test the screens close, the user logs out and the shared
 * task scheduler is released.
 */
package com.valtarix.moa.account;

import static com.valtarix.moa.account.AccountScreens.click;
import static com.valtarix.moa.account.AccountScreens.prompt;
import static com.valtarix.moa.account.AccountScreens.type;
import static com.valtarix.moa.account.AccountScreens.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.TextView;

import com.valtarix.android.foundation.framework.OBTaskScheduler;
import com.valtarix.moa.MainActivity;
import com.valtarix.moa.MoaTestEnv;
import com.valtarix.moa.R;
import com.valtarix.moa.account.api.ApiUrls;
import com.valtarix.moa.webview.CustomBrowserActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.server.State;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

	private static final String STEP = "UserRegisterFragment";

	@BeforeClass
	public static void startServer() {
		MoaTestEnv.server();
	}

	/** Logs out, and drops the countdown's timer, whose ticks Robolectric's next test would not see. */
	@After
	public void logout() {
		AccountScreens.closeAll();
		AccountInfoManager.INSTANCE.logout();
		OBTaskScheduler.dealloc_shared();
	}

	private static AccountMainActivity openRegister(AccountMainActivity screen) {
		// The register step opens from the password step's register button.
		click(screen, "UserPwdLoginFragment", R.id.account_pwdlogin_registbtn);
		return screen;
	}

	@Test
	public void registersWithCodeAndPasswordThenLoggedIn() {
		AccountMainActivity screen = openRegister(AccountScreens.openLogin());
		type(screen, STEP, R.id.et_phonenumber_inputbox, "13600136001");
		click(screen, STEP, R.id.btn_vertifycode_acquire);
		TextView getCode = view(screen, STEP, R.id.btn_vertifycode_acquire);
		// The countdown reading 60s shows the code request was accepted.
		MoaTestEnv.waitFor("code sent", () -> "60s".equals(getCode.getText().toString()));
		// The code the server issued to this phone.
		type(screen, STEP, R.id.et_vertifycode_inputbox, MoaTestEnv.server().lastCode("13600136001"));
		type(screen, STEP, R.id.et_password1_inputbox, "abc1234");
		click(screen, STEP, R.id.btn_checkphone_submit);
		MoaTestEnv.waitFor("login", () -> AccountInfoManager.INSTANCE.isLogin());

		// The new user is read from the server's state under its lock: the stored hash must be md5
		// of the password with State.SALT appended, and the id must be the logged-in one.
		State st = MoaTestEnv.server().state();
		synchronized (st) {
			State.User u = st.userByPhone("13600136001");
			assertEquals(State.md5("abc1234" + State.SALT), u.pwdHash);
			assertEquals(u.id, AccountInfoManager.INSTANCE.getUserID());
		}
		assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void linksOpenServiceAndPrivacyPagesInTheBrowser() {
		AccountMainActivity screen = openRegister(AccountScreens.loginScreen());
		// Each link click starts the browser; follow builds it from the intent so its WebView can
		// be read.
		click(screen, STEP, R.id.tv_service_agreement);
		// follow returns null if the click started nothing, which then fails the instanceof check
		// in pageShownBy.
		assertEquals(ApiUrls.serviceProtocolUrl, pageShownBy(MoaTestEnv.follow(screen)));
		click(screen, STEP, R.id.tv_privacy_policy);
		assertEquals(ApiUrls.privacyProtocolUrl, pageShownBy(MoaTestEnv.follow(screen)));
	}

	private static String pageShownBy(Activity browser) {
		// instanceof is false for null, so a missing browser also fails here.
		assertTrue(browser instanceof CustomBrowserActivity);
		// The shadow's last loaded URL is the page the browser handed to its WebView; nothing is
		// fetched.
		return shadowOf((WebView) browser.findViewById(R.id.browser_detail_webview)).getLastLoadedUrl();
	}

	/** Before a request: a password shorter than 6 is refused; a number already registered gets no code. */
	@Test
	public void refusesShortPasswordAndTakenPhone() {
		AccountMainActivity screen = openRegister(AccountScreens.loginScreen());
		// Phone, code and password are all filled, so only the password length can be refused;
		// five characters is one short.
		type(screen, STEP, R.id.et_phonenumber_inputbox, "13600136002");
		type(screen, STEP, R.id.et_vertifycode_inputbox, "123456");
		type(screen, STEP, R.id.et_password1_inputbox, "abc12");
		click(screen, STEP, R.id.btn_checkphone_submit);
		assertEquals("密码长度不足6位", prompt());

		// A phone the server already has.
		type(screen, STEP, R.id.et_phonenumber_inputbox, "13800138001");
		click(screen, STEP, R.id.btn_vertifycode_acquire);
		// This refusal comes from the server's reply, so it is polled.
		MoaTestEnv.waitFor("refusal", () -> "该手机号已注册".equals(prompt()));
		assertFalse(AccountInfoManager.INSTANCE.isLogin());
	}
}
