package com.valtarix.moa.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.valtarix.moa.MainActivity;
import com.valtarix.moa.MoaTestEnv;
import com.valtarix.moa.R;
import com.valtarix.moa.contact.api.CompanyOrderManager;
import com.valtarix.moa.contact.data.Company;
import com.valtarix.moa.contact.ui.ContactInfoCache;
import com.valtarix.moa.personal.registcompany.CompanyListActivity;
import com.valtarix.moa.personal.registcompany.RegistCompanyActivity;
import com.valtarix.moa.personal.registcompany.RegistCompanyResultFragment;

import java.time.Duration;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.server.State;

@RunWith(RobolectricTestRunner.class)
public class CompaniesTest {

	@BeforeClass
	public static void startServer() {
		MoaTestEnv.server();
	}

	static void layout(ListView list) {
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
	}

	@Test
	public void aRegisteredCompanyShowsInContactsAndOnTheMeTab() {
		MainActivity main = MeStart.meTab("13700137008");
		View me = MeStart.meView(main);
		assertEquals("个人用户", ((TextView) me.findViewById(R.id.fragment_personal_mycompany_tv1)).getText().toString());
		me.findViewById(R.id.fragment_personal_mycompany_container).performClick();
		final RegistCompanyActivity regist = (RegistCompanyActivity) MoaTestEnv.follow(main);

		((EditText) regist.findViewById(R.id.regist_company_name_et)).setText("杭州云帆信息技术有限公司");
		assertEquals(View.VISIBLE, regist.findViewById(R.id.regist_company_abbr_dot).getVisibility());
		assertTrue(!regist.findViewById(R.id.btn_registcompany_nextstep).isEnabled());
		((EditText) regist.findViewById(R.id.regist_company_abbr_et)).setText("云帆信息");
		regist.findViewById(R.id.registcompany_hangye_container).performClick();
		MoaTestEnv.idle();
		ListView industries = (ListView) regist.findViewById(R.id.lv_jobs);
		industries.performItemClick(null, 2, 2);
		regist.getBtn_right_text().performClick();
		MoaTestEnv.idle();
		regist.findViewById(R.id.registcompany_diqu_container).performClick();
		MoaTestEnv.idle();
		ListView provinces = (ListView) regist.findViewById(R.id.lv_province);
		layout(provinces);
		provinces.performItemClick(null, 4, 4);
		ListView areas = (ListView) regist.findViewById(R.id.lv_area);
		layout(areas);
		areas.performItemClick(null, 1, 1);
		regist.getBtn_right_text().performClick();
		MoaTestEnv.idle();
		assertEquals("软件和互联网", ((TextView) regist.findViewById(R.id.registcompany_hangye_tv)).getText().toString());
		assertEquals("浙江省-杭州市", ((TextView) regist.findViewById(R.id.registcompany_diqu_tv)).getText().toString());

		regist.findViewById(R.id.btn_registcompany_nextstep).performClick();
		MoaTestEnv.waitFor("the registration", () -> regist.getSupportFragmentManager()
				.findFragmentByTag("RegistCompanyResultFragment") instanceof RegistCompanyResultFragment);
		State st = MoaTestEnv.server().state();
		String id = null;
		synchronized (st) {
			for (State.Company c : st.companies.values()) {
				if (c.fullName.equals("杭州云帆信息技术有限公司")) {
					id = c.id;
					assertEquals("云帆信息", c.name);
					assertEquals("I64", c.industry);
					assertEquals("330100", c.area);
				}
			}
			assertEquals(id, st.users.get("10008").members.get(0).companyId);
		}
		assertEquals(id, ContactInfoCache.getInstance().getContactInfo().mCompanies.get(0).mCompanyId);
		regist.findViewById(R.id.btn_registcompany_finish).performClick();
		assertTrue(regist.isFinishing());
		main.findViewById(R.id.main_activity_contact_rl).performClick();
		main.findViewById(R.id.main_activity_me_rl).performClick();
		MoaTestEnv.idle();
		assertEquals("杭州云帆信息技术有限公司", ((TextView) me.findViewById(R.id.fragment_personal_mycompany_tv2)).getText().toString());
	}

	@Test
	public void myCompaniesAreReorderedByDragAndKeepTheirOrder() {
		MainActivity main = MeStart.meTab("13800138001");
		MeStart.meView(main).findViewById(R.id.fragment_personal_mycompany_container).performClick();
		CompanyListActivity list = (CompanyListActivity) MoaTestEnv.follow(main);
		ListView rows = (ListView) list.findViewById(R.id.mystocks_edit_stock_listview);
		layout(rows);
		assertEquals("北京华信科技有限公司", ((TextView) rows.getChildAt(1).findViewById(R.id.company_item_name_tv)).getText().toString());

		// Long-press the first company, drag it below the second and let go.
		View first = rows.getChildAt(1), second = rows.getChildAt(2);
		float x = 100, from = first.getTop() + first.getHeight() / 2, to = second.getBottom() - 2;
		long t = SystemClock.uptimeMillis();
		rows.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, from, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		rows.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, to, 0));
		rows.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, to, 0));
		list.getBtn_left().performClick();
		assertTrue(list.isFinishing());

		assertEquals("[102, 101]", CompanyOrderManager.getInstance().getCompanyOrder(list).toString());
		CompanyOrderManager.getInstance().clear();
		CompanyListActivity again = MoaTestEnv.start(CompanyListActivity.class, null);
		ListView rowsAgain = (ListView) again.findViewById(R.id.mystocks_edit_stock_listview);
		layout(rowsAgain);
		assertEquals("上海瑞丰商贸有限公司", ((TextView) rowsAgain.getChildAt(1).findViewById(R.id.company_item_name_tv)).getText().toString());
	}
}
